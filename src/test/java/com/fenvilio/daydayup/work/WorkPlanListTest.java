/*
 * The day list (WorkPlanListAct): the day's plans in two sections, another day, pull to refresh
 * (reloads the shown day), ticking a plan done (at once, or with a photo through WorkPlanFinishAct),
 * the row pencil, the first-use guide.
 */
package com.fenvilio.daydayup.work;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.views.activity.ActiveDetail.ActiveWorkDetailAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanFinishAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;
import com.fenvilio.daydayup.views.viewcustom.album.PickOrTakeImageActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class WorkPlanListTest extends WorkTestBase {
    static String count(Activity list, int id) {
        // Reads the text of any TextView by id; besides the two section counts it also reads the
        // title date, whose last characters are checked against the weekday name.
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    static View doneBox(View row) {
        // The tick box of a row; only rows where it is VISIBLE can be ticked by the signed-in
        // user.
        return row.findViewById(R.id.workpan_list_checkbox_done);
    }

    @Test
    public void todayShowsUnfinishedAndOverdueAboveFinished() throws Exception {
        // Opens the list the way a user does, through the home tab's button, rather than by
        // launching it with an intent.
        WorkPlanListAct list = fromHome("20001", "ayi123", R.id.fragment_gujia2_workplan, WorkPlanListAct.class);
        // The home button passes the family as the "id" extra; this user's family is 1.
        assertEquals(1, list.getIntent().getIntExtra("id", 0));
        // Rows arrive from the server after the screen opens, so nothing is read until this row
        // shows its repeat label.
        waitFor("the repeat label", () -> texts(row(list, PENDING, "擦拭茶几和电视柜")).contains("每天重复"));
        assertEquals("6", count(list, R.id.fragment_today_report_list_tv_pending_num));
        // The second count matches the finished list, which holds one row here and two after one
        // plan is ticked.
        assertEquals("1", count(list, R.id.fragment_today_report_list_tv_pending_num1));
        // Whole row texts are matched, so a missing time, reminder, repeat or assignee label fails
        // the test.
        assertTrue(texts(row(list, PENDING, "擦拭茶几和电视柜")).containsAll(asList("09:00", "前15分提醒", "每天重复", "我")));
        assertTrue(texts(row(list, PENDING, "买菜")).containsAll(asList("全天", "张阿姨")));
        assertTrue(texts(row(list, PENDING, "给阳台的花浇水")).contains("已延时2天"));
        assertTrue(texts(row(list, PENDING, "整理衣柜")).containsAll(asList("每周重复", "阿姨")));
        assertTrue(texts(row(list, COMPLETE, "倒垃圾")).contains("张阿姨"));
        // The plan showing "我" can be ticked; the one showing another assignee keeps its tick box
        // INVISIBLE, so the space stays but nothing can be tapped.
        assertEquals(View.VISIBLE, doneBox(row(list, PENDING, "擦拭茶几和电视柜")).getVisibility());
        assertEquals(View.INVISIBLE, doneBox(row(list, PENDING, "买菜")).getVisibility());
        // getValue() runs from 1 for Monday to 7 for Sunday, so minus one indexes calendar_week
        // Monday first; on a Wednesday, 3 - 1 = 2 picks the third name.
        assertTrue(count(list, R.id.activity_meals_titledate).endsWith(list.getResources().getStringArray(R.array.calendar_week)[(java.time.LocalDate.now().getDayOfWeek().getValue() - 1)]));

        // Each section header folds its own list; after both clicks both lists are GONE.
        click(list, R.id.today_report_cb_food);
        assertEquals(View.GONE, list.findViewById(R.id.workplan_list_recyclerview_layout).getVisibility());
        click(list, R.id.today_report_cb_food1);
        assertEquals(View.GONE, list.findViewById(R.id.workplan_list_recyclerview_layout2).getVisibility());
    }

    @Test
    public void tappingADayInTheMonthOrWeekShowsThatDay() throws Exception {
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        // day(1) is tomorrow as yyyy-MM-dd, the form DayCell uses for its content description,
        // which is how tapDay finds the cell.
        tapDay(list, day(1));
        waitFor("tomorrow's plans", () -> rows(list, PENDING).size() == 3);
        assertEquals("0", count(list, R.id.fragment_today_report_list_tv_pending_num1));
        // Exact equality: this row shows only these two texts, with no time, reminder, repeat or
        // assignee label.
        assertEquals(asList("全天", "取快递"), texts(row(list, PENDING, "取快递")));
        assertEquals(View.INVISIBLE, doneBox(row(list, PENDING, "熨烫衬衫")).getVisibility());

        // Folding hides the month grid, so the next tapDay skips its hidden cell and taps the week
        // row's cell with the same date.
        click(list, R.id.activity_meals_collapse_layout);
        assertEquals(View.GONE, list.findViewById(R.id.activity_meals_monthcalendar).getVisibility());
        tapDay(list, day(0));
        waitFor("today's plans", () -> rows(list, PENDING).size() == 6);
    }

    @Test
    public void pullingDownReloadsTheShownDay() throws Exception {
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        tapDay(list, day(1));
        waitFor("tomorrow's plans", () -> rows(list, PENDING).size() == 3);
        // Written straight into the server's store, so the list can only learn of it by loading
        // again.
        server.store.insert("work_plans", JsonParser.parseString("{\"family_id\":1,\"user_id\":1,\"day\":1,\"time\":\"\",\"content\":\"擦冰箱\","
                + "\"remind\":0,\"is_attach\":false,\"is_loop\":false,\"to_user_ids\":[2],\"pics\":[],\"steps\":[]}").getAsJsonObject());
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeToLoad);
        pullToRefresh(swipe);
        // Three earlier rows plus the inserted one, proving the refresh reloaded tomorrow and not
        // today, which has six.
        waitFor("the new plan", () -> rows(list, PENDING).size() == 4);
        // row() fails the test when no row shows this text, so the call itself is the check.
        row(list, PENDING, "擦冰箱");
        // SwipeToLoadLayout can post the stop of the spinner after a refresh-complete delay, so
        // the main looper is run 500 ms ahead before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse("the spinner stops", swipe.isRefreshing());
    }

    @Test
    public void afterAnEmptyDayRowsStillOpenTheDetail() throws Exception {
        // openList waits for a non-empty list, so this family must have a plan today for the call
        // to return.
        WorkPlanListAct list = openList("10002", "lord456", 2);
        tapDay(list, day(1));
        // An empty day is waited for directly, since openList's wait would never end on it.
        waitFor("an empty day", () -> rows(list, PENDING).isEmpty());
        assertEquals("0", count(list, R.id.fragment_today_report_list_tv_pending_num));
        tapDay(list, day(0));
        waitFor("today's plan", () -> rows(list, PENDING).size() == 1);
        // Tapping a row after the empty day must still reach the detail screen, with the plan id,
        // the shown date and "list" as the source.
        row(list, PENDING, "修剪草坪").performClick();
        ActiveWorkDetailAct detail = next(ActiveWorkDetailAct.class);
        assertEquals(9, detail.getIntent().getIntExtra("id", 0));
        assertEquals(day(0), detail.getIntent().getStringExtra("date"));
        assertEquals("list", detail.getIntent().getStringExtra("from"));
    }

    @Test
    public void tickingAPlanFinishesItAtOnceAndVibrates() throws Exception {
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        doneBox(row(list, PENDING, "擦拭茶几和电视柜")).performClick();
        // One row was finished already, so two finished rows means the ticked plan moved over.
        waitFor("the plan among the finished", () -> rows(list, COMPLETE).size() == 2);
        row(list, COMPLETE, "擦拭茶几和电视柜");
        // The server keeps a finish of plan 1 dated today, found by finished().
        assertNotNull(finished(1, day(0)));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow reports the requested duration, not whether the vibration still runs.
        assertEquals(200, shadowOf(vibrator).getMilliseconds()); // the 200 ms vibration asked for; it may have ended by now

        // An overdue plan ticked today moves to today's finished plans too.
        doneBox(row(list, PENDING, "给阳台的花浇水")).performClick();
        // The overdue plan lands among today's finished rows, making three.
        waitFor("the overdue plan among the finished", () -> rows(list, COMPLETE).size() == 3);
        row(list, COMPLETE, "给阳台的花浇水");
    }

    @Test
    public void tickingAPlanThatNeedsAPhotoFinishesItWithThePhoto() throws Exception {
        WorkPlanListAct list = openList("20002", "ayi456", 1);
        doneBox(row(list, PENDING, "清洗油烟机滤网")).performClick();
        WorkPlanFinishAct finish = next(WorkPlanFinishAct.class);
        // The finish screen receives the plan id 2 in its "id" extra.
        assertEquals(2, finish.getIntent().getIntExtra("id", 0));
        click(finish, R.id.work_plan_finish_submit);
        // Submitting with no photo only shows this toast; the screen stays open.
        assertEquals("请先拍照", toast());

        click(finish, R.id.work_plan_finish_add);
        ShadowActivity.IntentForResult pick = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(PickOrTakeImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A small real file, so the chosen path points at something that exists and can be read.
        File photo = File.createTempFile("done", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<String> paths = new ArrayList<>(asList(photo.getPath()));
        // The cast selects putExtra's Serializable overload, so the list reaches the screen under
        // "path" as the picker's answer.
        shadowOf(finish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", (ArrayList<String>) paths));
        click(finish, R.id.work_plan_finish_submit);
        // The screen closes only after the finish is sent, so waiting for isFinishing orders the
        // server check after it.
        waitFor("the finish screen to close", finish::isFinishing);
        JsonObject done = finished(2, day(0));
        assertEquals(1, done.getAsJsonArray("attach").size());
    }

    @Test
    public void thePencilOpensTheFormForTheCreatorOrAnOwnerOnly() throws Exception {
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        // This user sees no pencil on the "买菜" row, and tapping the pencil of "擦窗户" only shows the
        // no-permission toast.
        assertEquals(View.GONE, row(list, PENDING, "买菜").findViewById(R.id.workpan_list_img_edit).getVisibility());
        row(list, PENDING, "擦窗户").findViewById(R.id.workpan_list_img_edit).performClick();
        assertEquals("您没有权限编辑家务事", toast());

        // Another user opens the same family's list; for that user the pencil on the same row
        // opens the form.
        WorkPlanListAct lordList = openList("10003", "lord789", 1);
        row(lordList, PENDING, "买菜").findViewById(R.id.workpan_list_img_edit).performClick();
        AddWorkplanAct form = next(AddWorkplanAct.class);
        // The form is told it edits, and is filled from the plan before any typing.
        assertEquals("edit", form.getIntent().getStringExtra("from"));
        assertEquals("买菜", ((TextView) form.findViewById(R.id.add_workplan_content)).getText().toString());
        type(form, R.id.add_workplan_content, "买菜和水果");
        click(form, R.id.add_workplan_save);
        waitFor("the form to close", form::isFinishing);
        // Saving writes through to the server; plan 3 is the "买菜" row.
        assertEquals("买菜和水果", plan(3).get("content").getAsString());
    }

    // An owner's own plan with no assignees opens for editing too.
    @Test
    public void thePencilOpensTheFormForAnOwnersPlanWithoutAssignees() throws Exception {
        WorkPlanListAct list = openList("10001", "lord123", 1);
        tapDay(list, day(1));
        waitFor("tomorrow's plans", () -> rows(list, PENDING).size() == 3);
        // This row shows no assignee, as the exact match in
        // tappingADayInTheMonthOrWeekShowsThatDay shows, yet the owner's pencil still opens the
        // form.
        row(list, PENDING, "取快递").findViewById(R.id.workpan_list_img_edit).performClick();
        assertEquals("取快递", ((TextView) next(AddWorkplanAct.class).findViewById(R.id.add_workplan_content)).getText().toString());
    }

    @Test
    public void theGuideShowsOnce() throws Exception {
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        // Dismissing the cover removes its views from the screen, not just hides them, so
        // findViewById gives null.
        click(list, R.id.item_cover_act_work_cancel);
        assertNull(list.findViewById(R.id.item_cover_act_work_cancel));
        // A fresh list for the same user shows no cover, so the dismissal outlives the activity.
        assertNull(openList("20001", "ayi123", 1).findViewById(R.id.item_cover_act_work_cancel));
    }
}
