/*
 * Adding a plan from the day list: the plain form when the family has recommendations off, the
 * recommended plans (WorkPlanTuiJianAct) filling the form when on; from a hand while signed out,
 * the form asks once for sign-in and lists the members after it.
 */
package com.fenvilio.daydayup.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanTuiJianAct;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Saved plans are checked in the server's store, not only on screen, so each test also proves what
 * the form sent.
 */
public class WorkPlanAddTest extends WorkTestBase {
    /**
     * store.first takes a table name and a predicate over each row as a JsonObject; this picks the
     * plan whose content equals the text typed in the form.
     */
    static JsonObject planNamed(String content) {
        return server.store.first("work_plans", p -> content.equals(p.get("content").getAsString()));
    }

    @Test
    public void theFormAddsAPlanOfTheFamilyForTheDay() throws Exception {
        // User 10002's family 2 goes straight from the add button to the plain form, with no
        // recommendation screen in between.
        WorkPlanListAct list = openList("10002", "lord456", 2);
        click(list, R.id.workplan_icon_button_task_add);
        AddWorkplanAct form = next(AddWorkplanAct.class);
        // No day was tapped, so the form is dated on the list's current day, day(0).
        assertEquals(day(0), ((TextView) form.findViewById(R.id.add_workplan_date)).getText().toString());
        click(form, R.id.add_workplan_save);
        // Saving without content only shows this toast; the form stays open, and the rest of the
        // test depends on that.
        assertEquals("请填写家务事内容", toast());

        // Members load asynchronously. Family 2 shows exactly one checkbox, and checking it makes
        // the saved plan list that member's id, 6.
        waitFor("the members", () -> ((android.view.ViewGroup) form.findViewById(R.id.add_workplan_members)).getChildCount() == 1);
        ((CheckBox) ((android.view.ViewGroup) form.findViewById(R.id.add_workplan_members)).getChildAt(0)).setChecked(true);
        type(form, R.id.add_workplan_content, "清理车库");
        type(form, R.id.add_workplan_time, "18:00");
        click(form, R.id.add_workplan_save);
        // The form finishes only after the save, so the store can be read right after.
        waitFor("the form to close", form::isFinishing);
        JsonObject plan = planNamed("清理车库");
        assertEquals(2, plan.get("family_id").getAsInt());
        assertEquals(day(0), plan.get("date").getAsString());
        // to_user_ids is stored as a JSON array, so a single checked member prints as "[6]".
        assertEquals("[6]", plan.get("to_user_ids").toString());
    }

    @Test
    public void aRecommendedPlanFillsTheFormForTheDay() throws Exception {
        WorkPlanListAct list = openList("10001", "lord123", 1);
        // Tapping tomorrow first makes day(1) flow into the recommendation screen and on into the
        // form.
        tapDay(list, day(1));
        // Three pending rows for day(1) show that the list has switched days before add is
        // pressed.
        waitFor("tomorrow's plans", () -> rows(list, PENDING).size() == 3);
        click(list, R.id.workplan_icon_button_task_add);
        WorkPlanTuiJianAct tuijian = next(WorkPlanTuiJianAct.class);
        // The recommendation screen receives the family id 1 of the signed-in user 10001.
        assertEquals(1, tuijian.getIntent().getIntExtra("id", 0));
        waitFor("the recommendations", () -> texts(tuijian).contains("拖地"));
        // The top bar's next text skips the recommendations: it starts the plain form for result,
        // dated day(1) and without a model extra.
        click(tuijian, R.id.topbar_next_txt);
        Intent plain = shadowOf(tuijian).getNextStartedActivityForResult().intent;
        assertEquals(AddWorkplanAct.class.getName() + " " + day(1), plain.getComponent().getClassName() + " " + plain.getStringExtra("date"));
        assertFalse(plain.hasExtra("model"));
        // A recommendation's add button starts the form for result with that recommendation, so
        // its content is filled in.
        row(tuijian, R.id.work_plan_tuijian_recy, "拖地").findViewById(R.id.item_work_plan_tuijian_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(tuijian).getNextStartedActivityForResult();
        AddWorkplanAct form = launch(AddWorkplanAct.class, add.intent);
        assertEquals("拖地", ((TextView) form.findViewById(R.id.add_workplan_content)).getText().toString());
        click(form, R.id.add_workplan_save);
        waitFor("the form to close", form::isFinishing);
        // Robolectric does not deliver results between activities by itself, so the form's result
        // is handed back here, and the recommendation screen then finishes.
        shadowOf(tuijian).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(tuijian.isFinishing());
        JsonObject plan = planNamed("拖地");
        assertEquals(day(1), plan.get("date").getAsString());
        // The saved plan keeps its source from the recommendation: hand 2 and loop value "2".
        assertEquals(2, plan.get("from_hand_id").getAsInt());
        assertEquals("2", plan.get("loop").getAsString());
    }

    @Test
    public void signedOutFromAHandTheFormAsksOnceForSignInThenListsTheMembers() throws Exception {
        // The session was cleared before the test, so the form is built signed out and opened as
        // from obj_detail.
        ActivityController<AddWorkplanAct> form = Robolectric.buildActivity(AddWorkplanAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AddWorkplanAct.class).putExtra("from", "obj_detail")).setup();
        // Creating the form while signed out starts the sign-in screen at once, passing the same
        // from value on.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserRegisterLoginAct.class.getName() + " obj_detail", login.getComponent().getClassName() + " " + login.getStringExtra("from"));
        form.pause().resume(); // back from the sign-in screen without signing in
        // A second resume while still signed out starts nothing, so sign-in is asked only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        signIn("10002", "lord456");
        // Resuming after signIn makes the form load the members of family 2, one checkbox.
        form.pause().resume();
        waitFor("the members", () -> ((ViewGroup) form.get().findViewById(R.id.add_workplan_members)).getChildCount() == 1);
    }
}
