/*
 * The plan detail (ActiveWorkDetailAct) from a list row or a push: what it shows, the buttons the
 * user's role and the plan's state allow, finishing, editing and deleting.
 */
package com.fenvilio.daydayup.work;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.views.activity.ActiveDetail.ActiveWorkDetailAct;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.picshow.PicSingleShowAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanFinishAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Buttons are checked through their visibility: VISIBLE, INVISIBLE or GONE for finish, edit and
 * delete, in that order.
 */
public class WorkPlanDetailTest extends WorkTestBase {
    /** Opens the detail of the plan on that day as the list does, once it shows the content. */
    static ActiveWorkDetailAct detail(int id, String date, String content) throws Exception {
        // These extras match what a list row's tap sends: the plan id, its date and from "list".
        ActiveWorkDetailAct detail = launch(ActiveWorkDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), ActiveWorkDetailAct.class)
                .putExtra("id", id).putExtra("date", date).putExtra("from", "list"));
        return shown(detail, content);
    }

    /**
     * List.contains compares whole texts, so this waits until one TextView shows exactly content.
     */
    static ActiveWorkDetailAct shown(ActiveWorkDetailAct detail, String content) throws Exception {
        waitFor("the plan", () -> texts(detail).contains(content));
        return detail;
    }

    /**
     * The three visibilities are compared as one list, so a failing assertion shows all three at
     * once.
     */
    static void assertButtons(Activity detail, int finish, int edit, int delete) {
        assertEquals(asList(finish, edit, delete), asList(detail.findViewById(R.id.act_work_detail_bt_finish).getVisibility(),
                detail.findViewById(R.id.act_work_detail_bt_edt).getVisibility(), detail.findViewById(R.id.act_work_detail_bt_del).getVisibility()));
    }

    @Test
    public void aRowOpensThePlanInFull() throws Exception {
        // Signed in as assignee 20001 of family 1, whose pending rows include this plan.
        WorkPlanListAct list = openList("20001", "ayi123", 1);
        row(list, PENDING, "清洗油烟机滤网").performClick();
        ActiveWorkDetailAct detail = shown(next(ActiveWorkDetailAct.class), "清洗油烟机滤网");
        // The detail shows the date, time, creator and duration as separate texts; the assignees
        // share one text, separated by a space.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(asList(day(0), "10:30", "王先生", "30分钟")));
        assertTrue(texts(detail).toString(), texts(detail).toString().contains("我 张阿姨"));
        assertTrue(texts(detail).toString().contains("滤网拆下后用热水和洗洁精浸泡"));
        // To this assignee a pending plan offers finish only; edit and delete are GONE.
        assertButtons(detail, View.VISIBLE, View.GONE, View.GONE);

        // Each photo sits inside a child group of the picture layout, so the inner view of the
        // first child takes the click.
        ViewGroup pics = (ViewGroup) detail.findViewById(R.id.act_work_detail_pic_layout);
        ((ViewGroup) pics.getChildAt(0)).getChildAt(0).performClick();
        // The picture screen gets a full address: BASE_URL, which points at the test server,
        // followed by the stored path.
        assertEquals(Constants.BASE_URL + "/img/work_2.png", started(PicSingleShowAct.class).getStringExtra("weburl"));
    }

    @Test
    public void anAssigneeFinishesAtOnceOrThroughThePhotoScreen() throws Exception {
        signIn("20001", "ayi123");
        ActiveWorkDetailAct detail = detail(1, day(0), "擦拭茶几和电视柜");
        // The repeat text and the steps can appear after the content, so they are waited for
        // separately.
        waitFor("the repeat and the steps", () -> texts(detail).containsAll(asList("每天重复", "清空台面")));
        // Plan 1 finishes without the photo screen: the app returns to MainActivity, and a finish
        // for day(0) must then exist.
        click(detail, R.id.act_work_detail_bt_finish);
        started(MainActivity.class);
        assertNotNull(finished(1, day(0)));

        // Plan 2 instead opens the photo screen and passes its id, so it is not finished from
        // here.
        click(detail(2, day(0), "清洗油烟机滤网"), R.id.act_work_detail_bt_finish);
        assertEquals(2, next(WorkPlanFinishAct.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void theCreatorMayEditAndDeleteUntilDone() throws Exception {
        signIn("10001", "lord123");
        // To 10001, plans 8 and 3 on day(0) show no buttons; the overdue plan 4 offers edit and
        // delete, with finish INVISIBLE so it still takes its place in the layout.
        assertButtons(detail(8, day(0), "倒垃圾"), View.GONE, View.GONE, View.GONE);
        assertButtons(detail(3, day(0), "买菜"), View.GONE, View.GONE, View.GONE);
        ActiveWorkDetailAct overdue = detail(4, day(-2), "给阳台的花浇水");
        // Opened on day(-2), the plan shows a delay of two days.
        assertTrue(texts(overdue).contains("已延时2天"));
        assertButtons(overdue, View.INVISIBLE, View.VISIBLE, View.VISIBLE);
        click(overdue, R.id.act_work_detail_bt_del);
        waitFor("the detail to close", overdue::isFinishing);
        assertEquals("删除成功", toast());
        // The deletion reached the store: plan 4 is gone.
        assertNull(plan(4));
    }

    @Test
    public void editingClosesTheDetailOnceSaved() throws Exception {
        // User 10003 may edit plan 3, which showed no edit button to 10001 above.
        signIn("10003", "lord789");
        ActiveWorkDetailAct detail = detail(3, day(0), "买菜");
        click(detail, R.id.act_work_detail_bt_edt);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        // Edit starts the form for result with request code 10001, passing the plan as a
        // WorkDetailModel that carries all four pictures.
        assertEquals(10001, edit.requestCode);
        assertEquals(4, ((WorkDetailModel) edit.intent.getSerializableExtra("model")).getPics().size());
        AddWorkplanAct form = launch(AddWorkplanAct.class, edit.intent);
        type(form, R.id.add_workplan_time, "17:00");
        click(form, R.id.add_workplan_save);
        waitFor("the form to close", form::isFinishing);
        // Only the time is changed, so the stored plan must keep its four pictures.
        assertEquals("17:00", plan(3).get("time").getAsString());
        assertEquals(4, plan(3).getAsJsonArray("pics").size());
        // Handing back the form's result is what makes the detail finish.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPushOpensThePlanOfItsDayAndBackGoesHome() throws Exception {
        signIn("20001", "ayi123");
        // A push gives no id or date extras; plan 6 and day(1) come from the u path inside
        // extraMap.
        ActiveWorkDetailAct detail = shown(launch(ActiveWorkDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), ActiveWorkDetailAct.class)
                .putExtra("from", "push").putExtra("extraMap", "{\"u\":\"/w/6?date=" + day(1) + "\"}")), "熨烫衬衫");
        assertTrue(texts(detail).contains(day(1)));
        // The back key goes straight to onKeyDown; opened from a push, it starts MainActivity.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        started(MainActivity.class);
    }
}
