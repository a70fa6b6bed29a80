/*
 * The dialog a screen keeps for a pending family invitation of the signed-in user; stopShow
 * closes it when it is showing.
 */
package com.fenvilio.daydayup.views.dialog;

import android.app.Dialog;
import android.content.Context;

public class InviteeDialog extends Dialog {
    public InviteeDialog(Context context) {
        super(context);
    }

    public void stopShow() {
        if (isShowing()) {
            dismiss();
        }
    }
}
