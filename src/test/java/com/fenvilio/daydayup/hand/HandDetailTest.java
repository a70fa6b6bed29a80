/*
 * ObjDetailAct (a hand from the discover tab or a related hand): the hand and its fingers, each
 * row's add button, sharing; the empty and unknown hands; and ObjDetailAct2, the earlier target
 * page, started with its extras, keeping its tab when reloaded on return.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct2;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HandDetailTest extends HandTestBase {
    /**
     * LIST is the finger list of ObjDetailAct and FINGERS2 the finger list of ObjDetailAct2; the
     * tests find rows by text inside these two lists.
     */
    private static final int LIST = R.id.activity_obj_detail_recyclerView;
    private static final int FINGERS2 = R.id.activity_obj_detail2_middle2_recyclerView;

    /**
     * Signs in as 20001 and opens hand 1. Each kind of row's add button starts a different screen,
     * and each is checked through its intent without launching it: a work row sends a
     * WorkDetailModel, a notice row sends a template plus from=objdetail, and a recipe row sends a
     * basket of one id.
     */
    @Test
    public void handShowsItsFingersAndEachRowOpensItsScreen() throws Exception {
        signIn("20001", "ayi123");
        ObjDetailAct act = launch(ObjDetailAct.class, intent(ObjDetailAct.class, "id", 1));
        // The hand comes from the stub server asynchronously, so the page is read only once its
        // title is shown.
        waitForText(act, "客厅");
        assertShows(act, "客厅的日常打理：除尘、整理沙发与茶几、开窗通风。\n128人看过", "客厅是一家人待得最久的地方，每天花十分钟就能保持整洁。",
                "擦拭茶几和电视柜", "每天重复1次", "清洗沙发套", "无重复", "客人来访前整理客厅", "客厅", "收拾杂物", "红烧肉", "家常菜");

        clickIn(row(act, LIST, "擦拭茶几和电视柜"), R.id.item_obj_detail_meals_cover_button);
        // The model extra is the finger's work template, carrying hand id 1 and three steps.
        WorkDetailModel work = (WorkDetailModel) started(AddWorkplanAct.class).getSerializableExtra("model");
        assertEquals("擦拭茶几和电视柜", work.getContent());
        assertEquals(1, work.getHand_id());
        assertEquals(3, work.getSteps().size());

        clickIn(row(act, LIST, "客人来访前整理客厅"), R.id.item_obj_detail_meals_cover_button);
        Intent notice = started(SendAnnouncementAct.class);
        NoticeObjModel.DataBean.ItemsBean template = (NoticeObjModel.DataBean.ItemsBean) notice.getSerializableExtra("model");
        assertEquals("客人来访前请把客厅收拾干净", template.getContent());
        assertEquals(1, template.getHand_id());
        assertEquals("objdetail", notice.getStringExtra("from"));

        clickIn(row(act, LIST, "红烧肉"), R.id.item_obj_detail_meals_cover_button);
        Intent basket = started(FoodBasketAct3.class);
        // Only the tapped recipe's id, 1, goes into the list. Hand 1 here also gives both hand_id
        // and period_id the value 1.
        assertEquals(Arrays.asList(1), basket.getIntegerArrayListExtra("foodidlist"));
        assertEquals(1, basket.getIntExtra("hand_id", 0));
        assertEquals(1, basket.getIntExtra("period_id", 0));

        // From here on, sent collects each request passed to WeChat. The share image opens a
        // popup, and its wechat entry sends one request to a chat session, linking CURRENT_URL
        // plus /hand/detail/1.
        List<SendMessageToWX.Req> sent = recordWeChat();
        click(act, R.id.activity_obj_detail_share_img);
        popup().findViewById(R.id.popwindow_share_wechat).performClick();
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(Constants.CURRENT_URL + "/hand/detail/1", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
        assertEquals("客厅", sent.get(0).message.title);
    }

    /**
     * There is no signIn, and resetServerAndSession has cleared the user. The only check is that
     * the work row's button still starts AddWorkplanAct, marked from=obj_detail.
     */
    @Test
    public void signedOutWorkRowAsksTheWorkScreenForSignIn() throws Exception {
        ObjDetailAct act = launch(ObjDetailAct.class, intent(ObjDetailAct.class, "id", 1));
        clickIn(row(act, LIST, "清洗沙发套"), R.id.item_obj_detail_meals_cover_button);
        assertEquals("obj_detail", started(AddWorkplanAct.class).getStringExtra("from"));
    }

    @Test
    public void emptyHandShowsNoRowsAndUnknownHandSaysSo() throws Exception {
        // Hand 6, 冰箱, loads its title but has no rows, so the adapter counts 0. Hand 999 is
        // unknown and ends in the toast 没有这个主题.
        ObjDetailAct empty = launch(ObjDetailAct.class, intent(ObjDetailAct.class, "id", 6));
        waitForText(empty, "冰箱");
        assertEquals(0, ((RecyclerView) empty.findViewById(LIST)).getAdapter().getItemCount());

        ObjDetailAct unknown = launch(ObjDetailAct.class, intent(ObjDetailAct.class, "id", 999));
        waitFor("the message", () -> "没有这个主题".equals(toast()));
        click(unknown, R.id.activity_obj_detail_share_img); // nothing to share
        ObjDetailAct2 unknown2 = launch(ObjDetailAct2.class, intent(ObjDetailAct2.class, "id", 999, "from", "mynotice"));
        // Taps the add image only after the latest dialog has closed.
        waitFor("the message", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(unknown2, R.id.activity_obj_detail2_top_layout_add_img); // no hand to add to
        // Peeking leaves the queue as it is. A null result means neither tap on the unknown hand
        // started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void earlierTargetPageShowsNoticesAndGoesBack() throws Exception {
        // Hand 2, 地板, opened signed in from the mynotice side. The controller is kept so that
        // pause then resume can run the page's reload.
        ActivityController<ObjDetailAct2> page = earlierTargetPage("mynotice");
        ObjDetailAct2 act = page.get();
        row(act, FINGERS2, "拖地后提醒家人");
        assertShows(act, "精选家庭要求", "小心地滑", "地板相关内容");
        // From mynotice the list holds 拖地后提醒家人 but not the 拖地 row that the jujiawork side lists.
        assertFalse(texts(act).contains("拖地"));

        // Back on the page, its reload keeps the notices, and drops the fingers the hand lost.
        server.store.remove("fingers", 12);
        // Pause then resume makes the page ask the server again; the removed finger 12 is the row
        // whose text must disappear.
        page.pause().resume();
        waitFor("the reload", () -> !texts(act).contains("拖地后提醒家人"));
        assertShows(act, "精选家庭要求", "进门换拖鞋");
        assertFalse(texts(act).contains("拖地"));
        // Removing fingers 9, 10, 11 and 13 as well must leave the list's adapter at zero after
        // the next reload.
        for (int id : new int[]{9, 10, 11, 13}) {
            server.store.remove("fingers", id);
        }
        page.pause().resume();
        waitFor("no fingers", () -> ((RecyclerView) act.findViewById(FINGERS2)).getAdapter().getItemCount() == 0);
        click(act, R.id.topbar_back_img);
        assertTrue(act.isFinishing());
    }

    /**
     * Opened from jujiawork, the list shows 拖地. Tapping right1 chooses another tab, and the reload
     * must keep that tab.
     */
    @Test
    public void earlierTargetPageFromWorkKeepsTheChosenTabOnReturn() throws Exception {
        ActivityController<ObjDetailAct2> page = earlierTargetPage("jujiawork");
        ObjDetailAct2 act = page.get();
        row(act, FINGERS2, "拖地");
        click(act, R.id.activity_obj_detail2_middle3_layout_right1);
        server.store.find("fingers", 8).addProperty("hand_id", 2); // a recipe, 番茄炒蛋
        // Finger 8, now in hand 2, must appear under the kept tab, while 拖地 stays hidden.
        page.pause().resume();
        row(act, FINGERS2, "番茄炒蛋");
        assertShows(act, "精选膳食", "膳食");
        assertFalse(texts(act).contains("拖地"));
    }

    /** The earlier target page of 地板 for a signed-in carer, opened from the given side. */
    private ActivityController<ObjDetailAct2> earlierTargetPage(String from) throws Exception {
        // setup() creates, starts and resumes the page. The controller is returned rather than the
        // activity so the tests can pause and resume it.
        signIn("20001", "ayi123");
        return Robolectric.buildActivity(ObjDetailAct2.class,
                intent(ObjDetailAct2.class, "id", 2, "title", "地板", "from", from)).setup();
    }
}
