/*
 * ObjDetailStorageAct (a storage hand, opened from the home tab): the hand's work and notice
 * templates and the family's own entries, repeat labels from the work-loop table, the select
 * buttons (the family's own rows keep their hand and pick no template; a picked repeating row
 * can't be picked again), the two add buttons, sharing.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.v2.ObjDetailFoodAct;
import com.fenvilio.daydayup.v2.ObjDetailStorageAct;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HandStorageTest extends HandTestBase {
    /**
     * WORK lists the work templates and plans, and NOTICE lists the notice templates and notices.
     * Both have a picture and a text select button per row.
     */
    private static final int WORK = R.id.act_obj_detail_storage_workplan_recy;
    private static final int NOTICE = R.id.act_obj_detail_storage_announcement_recy;

    @Test
    public void templatesOwnEntriesAddButtonsAndShare() throws Exception {
        signIn("20001", "ayi123");
        // The family's own repeating plan of hand 4, with loop week-2, to user 2 and for day 1. It
        // must show as 每2周重复.
        server.store.insert("work_plans", JsonParser.parseString("{\"family_id\":1,\"from_hand_id\":4,\"user_id\":1,\"day\":1,\"to_user_ids\":[2],\"content\":\"收拾冬季大衣\",\"is_loop\":true,\"loop\":\"week-2\"}").getAsJsonObject());
        server.store.insert("notices", JsonParser.parseString("{\"family_id\":1,\"from_hand_id\":4,\"user_id\":1,\"title\":\"外套挂在左边\",\"photos\":[],\"remind_ids\":[],\"create_time\":0}").getAsJsonObject());
        ObjDetailStorageAct act = fromHome("衣柜", ObjDetailStorageAct.class);
        // The checks wait for 每周重复 first, since the repeat labels from the work-loop table arrive
        // after the rows.
        waitForText(act, "每周重复");
        assertShows(act, "衣柜", "整理衣柜", "换季收纳", "每3月重复", "熨烫衬衫", "已选择", "收拾冬季大衣", "每2周重复",
                "衣物请按季节分类放置", "衣柜 · 按季节分类", "衣柜门随手关", "外套挂在左边");

        // 熨烫衬衫 is already picked, shows 已选择, and repeats, so its select button must start nothing.
        clickIn(row(act, WORK, "熨烫衬衫"), R.id.item_obj_detail_storage_pic_select);
        assertNull("a picked repeating row starts nothing", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        clickIn(row(act, WORK, "收拾冬季大衣"), R.id.item_obj_detail_storage_text_select);
        Intent work = started(AddWorkplanAct.class);
        assertEquals(4, work.getIntExtra("from_hand_id", 0));
        WorkDetailModel own = (WorkDetailModel) work.getSerializableExtra("model");
        // The family's own plan goes out as itself: content, tomorrow's date for day 1, and the
        // name of its first to-user. It also carries from_hand_id 4.
        assertEquals("收拾冬季大衣 " + LocalDate.now().plusDays(1) + " 李阿姨", own.getContent() + " " + own.getDate() + " " + own.getTo_user_obj().get(0).getName());

        clickIn(row(act, NOTICE, "外套挂在左边"), R.id.item_obj_detail_storage_text_select);
        Intent notice = started(SendAnnouncementAct.class);
        // Hand 4 comes back both inside the notice model and as the from_hand_id extra.
        assertEquals(4, ((NoticeObjModel.DataBean.ItemsBean) notice.getSerializableExtra("model")).getHand_id());
        assertEquals(4, notice.getIntExtra("from_hand_id", 0));

        // The work add layout asks for result code 1 and the notice add layout for code 2.
        assertAddsForResult(act, R.id.act_obj_detail_storage_workplan_add_layout, AddWorkplanAct.class, 1);
        assertAddsForResult(act, R.id.act_obj_detail_storage_announcement_add_layout, SendAnnouncementAct.class, 2);

        List<SendMessageToWX.Req> sent = recordWeChat();
        // This page's share opens from topbar_next_img, and its link uses the /hand/storage/detail
        // path.
        click(act, R.id.topbar_next_img);
        popup().findViewById(R.id.popwindow_share_wechat).performClick();
        assertEquals(Constants.CURRENT_URL + "/hand/storage/detail/4", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
    }

    // Choosing the family's own plan and notice rows sends their own ids (5), which don't pick
    // 家常菜's templates of that id: 周末采购食材 and 晚饭时间 stay 选择.
    @Test
    public void choosingOwnRowsPicksNoTemplateOfAnotherHand() throws Exception {
        signIn("20001", "ayi123");
        server.store.find("work_plans", 5).addProperty("content", "叠衣服"); // plan 5, of this hand, else shares template 6's name
        // The own notice is given id 5 and an empty prompt_ids, so sending it names no template.
        server.store.insert("notices", JsonParser.parseString("{\"id\":5,\"family_id\":1,\"from_hand_id\":4,\"user_id\":1,\"title\":\"外套挂在左边\",\"photos\":[],\"remind_ids\":[],\"prompt_ids\":\"\",\"create_time\":0}").getAsJsonObject());
        ObjDetailStorageAct act = fromHome("衣柜", ObjDetailStorageAct.class);
        clickIn(row(act, WORK, "叠衣服"), R.id.item_obj_detail_storage_text_select);
        AddWorkplanAct work = next(AddWorkplanAct.class);
        click(work, R.id.add_workplan_save);
        // The save and the send each finish their screen; waiting for isFinishing makes sure the
        // server has the records before hand 3 is opened.
        waitFor("the plan saved", work::isFinishing);
        clickIn(row(act, NOTICE, "外套挂在左边"), R.id.item_obj_detail_storage_text_select);
        SendAnnouncementAct notice = next(SendAnnouncementAct.class);
        click(notice, R.id.activity_send_btnadd);
        waitFor("the notice sent", notice::isFinishing);

        // Hand 3 is launched only after both saves, so its buttons reflect the store as it now
        // stands.
        ObjDetailFoodAct food = launch(ObjDetailFoodAct.class, intent(ObjDetailFoodAct.class, "id", 3));
        assertEquals("选择", ((Button) row(food, R.id.activity_obj_detail_recyclerView, "周末采购食材").findViewById(R.id.item_obj_detail_meals_cover_button)).getText().toString());
        assertEquals("选择", ((Button) row(food, R.id.activity_obj_detail_recyclerView, "晚饭时间").findViewById(R.id.item_obj_detail_meals_cover_button)).getText().toString());
    }

    /**
     * Taps an add layout and checks the request code from the activity's record of starts for
     * result. The intent the application recorded must then go to the given screen with
     * from=obj_detail2, from_hand_id 4 and byself 1.
     */
    private static void assertAddsForResult(Activity act, int button, Class<?> screen, int requestCode) throws Exception {
        click(act, button);
        assertEquals(requestCode, shadowOf(act).getNextStartedActivityForResult().requestCode);
        Intent add = started(screen);
        assertEquals("obj_detail2", add.getStringExtra("from"));
        assertEquals(4, add.getIntExtra("from_hand_id", 0));
        assertEquals(1, add.getIntExtra("byself", 0));
    }
}
