/*
 * The "me" tab and what it opens: real name, invitations (shared, and joined through the QR
 * sign-in), about.
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.user.AboutUsAct;
import com.fenvilio.daydayup.views.activity.user.FamilyCreateAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.util.List;

import org.junit.Test;

/**
 * Exercises the "me" tab of the main screen and the screens it opens, and checks the role extra
 * each one carries. It also covers the invitation flow end to end. A signed-in lord produces a QR
 * text, the test checks that sharing sends it to WeChat through the recorder from weChat(), and
 * the QR is fed to the sign-in screen as "from"=qrscan. The test then checks that the invitee's
 * member record joins family 1 with the role the invitation named.
 */
public class UserCenterTest extends SignInTestBase {

    /**
     * Clicks the view and returns the intent of the activity this started, as taken by started().
     */
    static Intent clickAndGet(MainActivity main, int id) throws InterruptedException {
        click(main, id);
        return started();
    }

    @Test
    public void meTabOpensRealNameInvitationsAndAbout() throws Exception {
        // main() returns the controller, and get() unwraps the live MainActivity.
        MainActivity main = main("10001", "lord123").get();
        tab(main, -1);
        waitFor("the user", () -> texts(main).contains("王大明"));
        // Account 10001 already has a family, so the create-family entry is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_user_center_create_family).getVisibility());
        Intent realName = clickAndGet(main, R.id.fragment_user_center_real_name);
        assertEquals(FamilyCreateAct.class.getName(), realName.getComponent().getClassName());
        // The real-name entry passes the role "USER" in upper case, while the two invite entries
        // pass "user" for a carer and "lord" for a family member.
        assertEquals("USER", realName.getStringExtra("role"));
        Intent inviteCarer = clickAndGet(main, R.id.fragment_user_center_invite_user);
        assertEquals(UserRegisterInviteUserAct.class.getName(), inviteCarer.getComponent().getClassName());
        assertEquals("user", inviteCarer.getStringExtra("role"));
        assertEquals("lord", clickAndGet(main, R.id.fragment_user_center_invite_lord).getStringExtra("role"));

        click(main, R.id.fragment_user_center_about);
        AboutUsAct about = next(AboutUsAct.class);
        assertTrue(texts(about).contains("关于阿姨助手"));
        assertTrue(texts(about).contains("V1.0(20181030)_ release_ip_139"));
        // The top bar's back image finishes the about screen.
        click(about, R.id.topbar_back_img);
        assertTrue(about.isFinishing());
    }

    @Test
    public void invitationIsSharedAndJoinsTheInviteeThroughTheQrSignIn() throws Exception {
        // Installed before anything sends, so that every WeChat request is captured from the
        // start.
        List<BaseReq> sent = weChat();
        signIn("10001", "lord123");
        UserRegisterInviteUserAct invite = launch(UserRegisterInviteUserAct.class, intent(UserRegisterInviteUserAct.class).putExtra("role", "lord"));
        TextView text = invite.findViewById(R.id.activity_invite_user_text);
        waitFor("the invitation", () -> text.getText().length() > 0);
        String qr = text.getText().toString();
        // The invitation text ends with the family id 1, the family name, the invited role LORD
        // and a run of digits, each separated by "|".
        assertTrue(qr, qr.matches(".*=1\\|幸福之家\\|LORD\\|\\d+"));
        click(invite, R.id.activity_invite_user_share);
        // Sharing sends one text message whose body is exactly the QR text.
        assertEquals(qr, ((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);

        // Removing member record 6 takes user 6 (account 10002) out of the family. Clearing the
        // app's cached family makes hasFamilyInfo turn true only once the family is reloaded after
        // the join.
        server.store.remove("members", 6);
        App.getInstance().setMyFamily(null);
        UserRegisterLoginAct login = launch(UserRegisterLoginAct.class, intent(UserRegisterLoginAct.class).putExtra("from", "qrscan").putExtra("qr", qr));
        SignInTest.submit(login, "10002", "lord456");
        // The QR sign-in both finishes the screen and reloads the family, so the test waits for
        // both.
        waitFor("the join and the reloaded family", () -> login.isFinishing() && App.getInstance().hasFamilyInfo);
        // The new member record for user 6 is found by user id, because its record id is assigned
        // by the server.
        JsonObject member = server.store.first("members", m -> m.get("user_id").getAsInt() == 6);
        assertEquals(1, member.get("family_id").getAsInt());
        assertTrue(member.get("is_lord").getAsBoolean());

        // Frees user 2 (account 20001) so the carer's invitation can join it again.
        server.store.remove("members", 2);
        invite = launch(UserRegisterInviteUserAct.class, intent(UserRegisterInviteUserAct.class).putExtra("role", "user"));
        TextView carerQr = invite.findViewById(R.id.activity_invite_user_text);
        waitFor("the carer's invitation", () -> carerQr.getText().length() > 0);
        UserRegisterLoginAct carer = launch(UserRegisterLoginAct.class, intent(UserRegisterLoginAct.class).putExtra("from", "qrscan").putExtra("qr", carerQr.getText().toString()));
        SignInTest.submit(carer, "20001", "ayi123");
        waitFor("the carer's join", carer::isFinishing);
        // An invitation made with role "user" joins the carer as a non-lord member.
        assertFalse(server.store.first("members", m -> m.get("user_id").getAsInt() == 2).get("is_lord").getAsBoolean());
    }
}
