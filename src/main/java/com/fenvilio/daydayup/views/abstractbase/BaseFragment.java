/*
 * Base of the app's fragments: a click listener with nothing of its own, a short toast, and the
 * sign-in check.
 */
package com.fenvilio.daydayup.views.abstractbase;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.utils.StringUtil;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    public void toastMsg(String msg) {
        if (getActivity() != null && !StringUtil.isStrEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when a user is signed in, that is when a session token is present.
     */
    public boolean checklogin() {
        return !StringUtil.isStrEmpty(CurrentUser.getInstance().getToken());
    }
}
