/*
 * Dialog of the notice editor that invites someone into the family: a carer (role "user") or a
 * family member (role "lord"); either choice opens UserRegisterInviteUserAct with that role.
 */
package com.fenvilio.daydayup.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;

/**
 * Builds its untitled content in the constructor and routes all three buttons to one click
 * handler. That handler starts the invite screen with the chosen role for the two role buttons,
 * then dismisses the dialog whichever button was pressed, so the close button needs no branch of
 * its own.
 */
public class InviteUserDialog extends Dialog implements View.OnClickListener {
    private final Context context;

    public InviteUserDialog(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView; Android throws when a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_dialog_invite2);
        findViewById(R.id.item_dialog_invite_butler).setOnClickListener(this);
        findViewById(R.id.item_dialog_invite_family).setOnClickListener(this);
        findViewById(R.id.item_dialog_invite_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_dialog_invite_butler:
                invite("user");
                break;
            case R.id.item_dialog_invite_family:
                invite("lord");
                break;
            default:
                break;
        }
        // Reached for the close button too, through the default branch.
        dismiss();
    }

    private void invite(String role) {
        Intent intent = new Intent(context, UserRegisterInviteUserAct.class);
        intent.putExtra("role", role);
        // Starts from the context given at construction, not from the dialog's own context.
        context.startActivity(intent);
    }
}
