/*
 * Invites someone into the signed-in user's family: "role" is "user" (a carer) or "lord" (a family
 * member). The server makes the invitation for that role, a text of the form the sign-in screen
 * parses for a QR join ("…=FAMILY_ID|family name|ROLE|CODE"); the screen shows it and shares it
 * to WeChat on request.
 */
package com.fenvilio.daydayup.views.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.SendToWX;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class UserRegisterInviteUserAct extends BaseActivity {
    private TextView inviteText;
    private Button shareButton;
    /**
     * The invitation as the server sent it; null until it has arrived.
     */
    private String invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        // Only "lord" gives the family title; any other value, including none, gives the carer
        // title. The raw value is still what goes to the server.
        String role = getIntent().getStringExtra("role");
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("lord".equals(role) ? "邀请家人" : "邀请阿姨");
        inviteText = (TextView) findViewById(R.id.activity_invite_user_text);
        shareButton = (Button) findViewById(R.id.activity_invite_user_share);
        // Sharing does nothing until the invitation has arrived; see onClick.
        shareButton.setOnClickListener(this);
        getInvitation(role);
    }

    private void getInvitation(String role) {
        // Sends the role exactly as it came in the intent, together with the user's token. On
        // "success" the text is stored and displayed. Otherwise, or when the request fails, the
        // message is shown and invitation stays as it was.
        HttpRequestHelper2.getInstance().getApiServes().getInviteCode(role, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<String>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<String> responseData) {
                        if ("success".equals(responseData.getStatus())) {
                            // Kept in a field as well as shown, because sharing sends this field
                            // rather than the TextView's text.
                            invitation = responseData.getData();
                            inviteText.setText(invitation);
                        } else {
                            toastMsg(responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        } else if (v.getId() == R.id.activity_invite_user_share && !StringUtil.isStrEmpty(invitation)) {
            new SendToWX(this).sendTxtToWx(invitation);
        }
    }
}
