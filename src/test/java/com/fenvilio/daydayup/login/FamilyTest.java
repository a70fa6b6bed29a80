/*
 * FamilyCreateAct: a LORD names a new family (then MainActivity offers the invitations); a blank
 * name sends nothing.
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.user.FamilyCreateAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Family creation tests: one where the form succeeds, and ones where it stops at a blank name or
 * the server refuses.
 */
public class FamilyTest extends SignInTestBase {

    @Test
    public void lordWithoutFamilyCreatesOneAndIsOfferedTheInvitations() throws Exception {
        // Removing member row 6 leaves the lord account 10002 (user 6, the lord_id checked below)
        // without a family. That is what makes the create-family entry usable.
        server.store.remove("members", 6);
        ActivityController<MainActivity> main = main("10002", "lord456");
        // Selects the tab that holds the user-center views clicked next.
        tab(main.get(), -1);
        click(main.get(), R.id.fragment_user_center_create_family);
        FamilyCreateAct create = next(FamilyCreateAct.class);
        assertTrue(texts(create).contains("为你的家庭取个名字吧"));
        type(create, R.id.activity_family_create_edt, "赵家新居");
        click(create, R.id.activity_family_create_submit);
        // Submitting restarts the main screen with firstCreate=true rather than just closing the
        // form.
        Intent home = started();
        assertTrue(home.getBooleanExtra("firstCreate", false));
        JsonObject family = server.store.first("families", f -> f.get("name").getAsString().equals("赵家新居"));
        assertEquals(6, family.get("lord_id").getAsInt());
        assertEquals("赵家新居", App.getInstance().myFamily.getName());

        // Delivering that intent to the already running MainActivity is what brings up the
        // invitation dialog.
        main.newIntent(home);
        idle();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        // The butler choice invites with role user and the family choice with role lord. Each
        // starts UserRegisterInviteUserAct while the dialog stays up until close is clicked.
        invite.findViewById(R.id.item_dialog_invite_butler).performClick();
        Intent carer = started();
        assertEquals(UserRegisterInviteUserAct.class.getName(), carer.getComponent().getClassName());
        assertEquals("user", carer.getStringExtra("role"));
        invite.findViewById(R.id.item_dialog_invite_family).performClick();
        assertEquals("lord", started().getStringExtra("role"));
        invite.findViewById(R.id.item_dialog_invite_close).performClick();
        assertFalse(invite.isShowing());
    }

    @Test
    public void blankFamilyNameSendsNothing() throws Exception {
        signIn("10002", "lord456");
        // The form is tried both without a role extra and with role LORD. A name of only spaces
        // must stop before any request in both cases.
        FamilyCreateAct noRole = launch(FamilyCreateAct.class);
        type(noRole, R.id.activity_family_create_edt, "   ");
        click(noRole, R.id.activity_family_create_submit);
        FamilyCreateAct create = launch(FamilyCreateAct.class, intent(FamilyCreateAct.class).putExtra("role", "LORD"));
        type(create, R.id.activity_family_create_edt, "   ");
        click(create, R.id.activity_family_create_submit);
        settle();
        // No toast, no started activity and the seed's two families together show that nothing
        // reached the server.
        assertNull("a sent request's answer", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(2, server.store.all("families").size());

        // A real name does reach the server. Member 6 was not removed in this test, so the lord
        // already has a family and the server refuses.
        type(create, R.id.activity_family_create_edt, "第二个家");
        click(create, R.id.activity_family_create_submit);
        waitFor("the server's refusal", () -> "error=您已经有家庭了".equals(toast()));
        assertEquals(2, server.store.all("families").size());
    }
}
