/*
 * ObjDetailTargetAct (a target hand, opened from the home tab): the work side with the family's
 * own plans and the hand's templates (one without an is_loop key, one repeating "month-3"), the
 * notice tab, the add button for a result, back from it on the same side, related hands, the
 * guide window on first use only; the empty hand.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.v2.ObjDetailTargetAct;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the target hand screen against the test server's store, each signed in as the carer
 * account 20001. Rows are inserted before the screen opens so that its first load already sees
 * them.
 */
public class HandTargetTest extends HandTestBase {
    /**
     * Parses a JSON object literal into a Gson JsonObject for store inserts. Text whose top level
     * is not an object makes getAsJsonObject throw.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void workAndNoticeSidesAddButtonRelatedHandsAndGuide() throws Exception {
        signIn("20001", "ayi123");
        // from_hand_id 2 is the id of the hand titled 地板, the one HomeTabTest opens from the home
        // tab. That link is what makes this plan, and the notice below, appear on this hand's
        // sides.
        server.store.insert("work_plans", json("{\"family_id\":1,\"from_hand_id\":2,\"user_id\":1,\"date\":\"2030-01-05\",\"to_user_ids\":[2],\"content\":\"周六拖一遍全屋\",\"is_loop\":true,\"loop\":\"week-2\"}"));
        server.store.insert("notices", json("{\"family_id\":1,\"from_hand_id\":2,\"user_id\":1,\"title\":\"拖地时请把拖鞋放好\",\"photos\":[],\"remind_ids\":[],\"create_time\":0}"));
        // The row omits the is_loop key, so its template row must still render, and it is expected
        // to read 无重复.
        server.store.insert("work_templates", json("{\"id\":30,\"content\":\"擦踢脚线\"}")); // no is_loop key
        // This pick marks template 30 as already chosen by family 1, so its row offers 再选一次.
        // Template 7 has no pick and keeps the plain 选择 button.
        server.store.insert("hand_picks", json("{\"family_id\":1,\"type\":\"work\",\"obj_id\":30}"));
        // The two fingers get orders 6 and 7, which puts them after the hand's seeded templates.
        // One points at the picked template 30 and the other at the unpicked template 7.
        server.store.insert("fingers", json("{\"hand_id\":2,\"order\":6,\"type\":\"work\",\"pic_show\":1,\"text\":\"擦踢脚线\",\"obj_id\":30}"));
        server.store.insert("fingers", json("{\"hand_id\":2,\"order\":7,\"type\":\"work\",\"pic_show\":1,\"text\":\"换季收纳\",\"obj_id\":7}"));
        // fromHome drains the activities MainActivity started on its own before clicking the row.
        // Because of that, the screen returned here is the one the click opened.
        ObjDetailTargetAct act = fromHome("地板", ObjDetailTargetAct.class);
        assertTrue(texts(row(act, R.id.activity_obj_detail2_middle2_recyclerView, "擦踢脚线")).containsAll(Arrays.asList("无重复", "再选一次")));
        assertTrue(texts(row(act, R.id.activity_obj_detail2_middle2_recyclerView, "换季收纳")).contains("选择"));
        assertTrue(texts(row(act, R.id.activity_obj_detail2_middle_recyclerView, "周六拖一遍全屋")).contains("已安排好"));
        assertShows(act, "安排过的家务事", "精选家务事", "拖地", "工作日重复1次", "木地板打蜡", "已选过");
        // The guide is a popup that shows the first time the hand opens, as checked at the end of
        // the test.
        assertTrue("guide shown", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        popup().performClick();
        // The first click replaces the latest popup with the guide's next window, which shows only
        // after a layout pass. The check therefore runs frames until that window is showing.
        waitFor("the second guide step", () -> {
            frame();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
        });
        popup().performClick();
        // On the work side the add button starts AddWorkplanAct for a result with request code 1
        // and from_hand_id 2. The intent is only checked here, never launched.
        click(act, R.id.activity_obj_detail2_top_layout_add_img);
        assertEquals(1, shadowOf(act).getNextStartedActivityForResult().requestCode);
        assertEquals(2, started(AddWorkplanAct.class).getIntExtra("from_hand_id", 0));

        // Switches to the notice side. The same two lists are reused, so their rows now hold
        // notices and the work template 木地板打蜡 is gone.
        click(act, R.id.activity_obj_detail2_middle3_layout_left1);
        row(act, R.id.activity_obj_detail2_middle2_recyclerView, "拖地后提醒家人");
        assertShows(act, "安排过的家庭要求", "拖地时请把拖鞋放好", "精选家庭要求", "小心地滑", "再选一次");
        assertFalse(texts(act).contains("木地板打蜡"));

        click(act, R.id.activity_obj_detail2_top_layout_add_img);
        // On the notice side the same add button uses request code 2 and adds byself=1. This is
        // how the two sides' results can be told apart.
        assertEquals(2, shadowOf(act).getNextStartedActivityForResult().requestCode);
        Intent add = started(SendAnnouncementAct.class);
        assertEquals(2, add.getIntExtra("from_hand_id", 0));
        assertEquals(1, add.getIntExtra("byself", 0));
        // Launches the notice screen with the exact intent the hand sent, so the new notice is
        // really posted to the test server.
        SendAnnouncementAct notice = launch(SendAnnouncementAct.class, add);
        type(notice, R.id.activity_send_tv, "拖完地开窗通风");
        click(notice, R.id.activity_send_btnadd);
        waitFor("the notice sent", notice::isFinishing);
        // back on the hand, which stays on the notice side and shows the new notice
        Instrumentation back = InstrumentationRegistry.getInstrumentation();
        // Simulates the return in the platform's order: pause, result, resume. The result is
        // cancelled and carries no data, so the new row can only come from data the hand fetches
        // again.
        back.callActivityOnPause(act);
        shadowOf(act).receiveResult(add, Activity.RESULT_CANCELED, null);
        back.callActivityOnResume(act);
        row(act, R.id.activity_obj_detail2_middle_recyclerView, "拖完地开窗通风");
        // The add button still opens the notice screen, which proves the hand stayed on the notice
        // side after the return.
        click(act, R.id.activity_obj_detail2_top_layout_add_img);
        started(SendAnnouncementAct.class);

        // The bottom list holds related hands. Clicking 客厅 opens the generic ObjDetailAct with
        // that hand's id 1.
        clickIn(row(act, R.id.activity_obj_detail2_bottom_recyclerView, "客厅"), 0);
        assertEquals(1, started(ObjDetailAct.class).getIntExtra("id", 0));

        // Opens the same hand a second time, this time directly rather than from the home tab. The
        // guide must not show again.
        ObjDetailTargetAct again = launch(ObjDetailTargetAct.class, intent(ObjDetailTargetAct.class, "id", 2, "title", "地板", "from", "jujiawork"));
        row(again, R.id.activity_obj_detail2_middle2_recyclerView, "拖地");
        assertFalse("guide only once", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void emptyHandHasNoRows() throws Exception {
        signIn("20001", "ayi123");
        // Hand 6 has no plans, notices, templates or related hands in the store.
        ObjDetailTargetAct act = launch(ObjDetailTargetAct.class, intent(ObjDetailTargetAct.class, "id", 6, "title", "冰箱", "from", "mynotice"));
        // The header text appears once loading is done. Waiting for it keeps the counts below from
        // reading lists that have not loaded yet.
        waitForText(act, "安排过的家庭要求");
        for (int list : new int[]{R.id.activity_obj_detail2_middle_recyclerView, R.id.activity_obj_detail2_middle2_recyclerView, R.id.activity_obj_detail2_bottom_recyclerView}) {
            assertEquals(0, ((RecyclerView) act.findViewById(list)).getAdapter().getItemCount());
        }
    }
}
