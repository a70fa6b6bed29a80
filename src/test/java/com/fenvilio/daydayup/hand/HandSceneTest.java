/*
 * ObjDetailSceneAct (a scene hand, opened from the home tab): template rows open the preview,
 * whose add button opens the add screen with the template; row buttons add directly; the family's
 * picks; work rows without an is_loop key don't repeat; a recipe row fills the basket with itself
 * only; a row the family no longer has picked is drawn again as not picked, and rows that change
 * places show their text or picture; a notice sent with a template picks it; the preview's repeat
 * label from the loop table or the "month-N" style code; no share window before the hand has
 * loaded.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.v2.ObjDetailSceneAct;
import com.fenvilio.daydayup.v2.WorkAndNoticePreViewAct;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HandSceneTest extends HandTestBase {
    private static final int LIST = R.id.activity_obj_detail_recyclerView;
    /**
     * BUTTON is each row's add button. Its label tells the family's pick state.
     */
    private static final int BUTTON = R.id.item_obj_detail_meals_cover_button;

    /**
     * Returns the row's add button label, such as 选择, 已选过 or 再选一次.
     */
    private static String button(View row) {
        return ((Button) row.findViewById(BUTTON)).getText().toString();
    }

    /**
     * Signs in, adds two work rows without is_loop to hand 1, and opens it from the home tab. Taps
     * on template rows go through the preview, while the button taps add directly.
     */
    @Test
    public void templateRowsPreviewAndAddTheirTemplate() throws Exception {
        signIn("20001", "ayi123");
        server.store.insert("work_templates", JsonParser.parseString("{\"id\":30,\"content\":\"擦窗台\"}").getAsJsonObject()); // no is_loop key
        server.store.insert("fingers", JsonParser.parseString("{\"hand_id\":1,\"order\":9,\"type\":\"work\",\"pic_show\":1,\"text\":\"擦窗台\",\"obj_id\":30}").getAsJsonObject());
        server.store.insert("fingers", JsonParser.parseString("{\"hand_id\":1,\"order\":10,\"type\":\"work\",\"pic_show\":0,\"text\":\"擦窗框\",\"obj_id\":30}").getAsJsonObject());
        ObjDetailSceneAct act = fromHome("客厅", ObjDetailSceneAct.class);
        assertTrue(texts(row(act, LIST, "擦窗台")).contains("无重复"));
        assertTrue(texts(row(act, LIST, "擦窗框")).contains("无重复"));
        // From the seed picks, 擦拭茶几和电视柜 reads 已选过 and 看电视不超过两小时 reads 再选一次.
        assertEquals("已选过", button(row(act, LIST, "擦拭茶几和电视柜")));
        assertEquals("再选一次", button(row(act, LIST, "看电视不超过两小时")));
        assertShows(act, "客厅的日常打理：除尘、整理沙发与茶几、开窗通风。\n128人看过", "客厅是一家人待得最久的地方，每天花十分钟就能保持整洁。", "番茄炒蛋", "家常菜");

        // Passing 0 instead of BUTTON taps the template row. That opens the preview, marked
        // from=work.
        clickIn(row(act, LIST, "清洗沙发套"), 0);
        Intent preview = started(WorkAndNoticePreViewAct.class);
        assertEquals("work", preview.getStringExtra("from"));
        WorkAndNoticePreViewAct workPreview = launch(WorkAndNoticePreViewAct.class, preview);
        assertShows(workPreview, "清洗沙发套", "无重复", "1. 拆下沙发套", "2. 放入洗衣机轻柔洗");
        // The preview's add button passes the template on with from_hand_id 1 and action=add.
        click(workPreview, R.id.preview_add);
        Intent add = started(AddWorkplanAct.class);
        assertEquals("清洗沙发套", ((WorkDetailModel) add.getSerializableExtra("model")).getContent());
        assertEquals(1, add.getIntExtra("from_hand_id", 0));
        assertEquals("add", add.getStringExtra("action"));

        clickIn(row(act, LIST, "客人来访前整理客厅"), 0);
        // next() checks the started preview and launches it with its intent.
        WorkAndNoticePreViewAct noticePreview = next(WorkAndNoticePreViewAct.class);
        assertShows(noticePreview, "家庭要求", "客人来访前请把客厅收拾干净");
        click(noticePreview, R.id.preview_add);
        Intent send = started(SendAnnouncementAct.class);
        // The notice template with id 1 is passed on, marked from=objdetail.
        assertEquals(1, ((NoticeObjModel.DataBean.ItemsBean) send.getSerializableExtra("model")).getId());
        assertEquals("objdetail", send.getStringExtra("from"));

        // On a row already marked 再选一次, the button still adds directly. The template sent carries
        // hand id 1.
        clickIn(row(act, LIST, "看电视不超过两小时"), BUTTON);
        NoticeObjModel.DataBean.ItemsBean again = (NoticeObjModel.DataBean.ItemsBean) started(SendAnnouncementAct.class).getSerializableExtra("model");
        assertEquals("孩子看电视每天不超过两小时", again.getContent());
        assertEquals(1, again.getHand_id());

        // Each recipe button fills the basket with its own id only: 1 for 红烧肉, then 2 for 番茄炒蛋.
        clickIn(row(act, LIST, "红烧肉"), BUTTON);
        assertEquals(Arrays.asList(1), started(FoodBasketAct3.class).getIntegerArrayListExtra("foodidlist"));
        clickIn(row(act, LIST, "番茄炒蛋"), BUTTON);
        assertEquals(Arrays.asList(2), started(FoodBasketAct3.class).getIntegerArrayListExtra("foodidlist"));
    }

    /**
     * With no user, no picks are loaded. The row reads 选择, no row reads 再选一次, and the work button
     * only asks AddWorkplanAct for sign in.
     */
    @Test
    public void signedOutNothingIsPickedAndWorkAsksForSignIn() throws Exception {
        ObjDetailSceneAct act = launch(ObjDetailSceneAct.class, intent(ObjDetailSceneAct.class, "id", 1));
        View row = row(act, LIST, "擦拭茶几和电视柜");
        assertEquals("选择", button(row));
        assertFalse(texts(act).contains("再选一次"));
        clickIn(row, BUTTON);
        assertEquals("obj_detail", started(AddWorkplanAct.class).getStringExtra("from"));
    }

    @Test
    public void reloadedRowNoLongerPickedGetsItsButtonBack() throws Exception {
        signIn("20001", "ayi123");
        // Keeps the controller so that pause then resume reloads the same activity.
        ActivityController<ObjDetailSceneAct> controller = Robolectric.buildActivity(ObjDetailSceneAct.class,
                intent(ObjDetailSceneAct.class, "id", 1)).setup();
        assertEquals("已选过", button(row(controller.get(), LIST, "擦拭茶几和电视柜")));
        assertEquals("选择", button(row(controller.get(), LIST, "客人来访前整理客厅")));
        // Pick 1 is removed, so 擦拭茶几和电视柜 must fall back to 选择. A notice of hand 1 for family 1
        // with prompt_ids "1" makes template 1, 客人来访前整理客厅, count as picked.
        server.store.remove("hand_picks", 1);
        server.store.insert("notices", JsonParser.parseString("{\"family_id\":1,\"from_hand_id\":1,\"prompt_ids\":\"1\"}").getAsJsonObject());
        server.store.find("fingers", 1).addProperty("order", 2); // the text and picture rows change places
        server.store.find("fingers", 2).addProperty("order", 1);
        // Reload through pause and resume; the rows are found again by text with rowNow.
        controller.pause().resume();
        waitFor("a notice sent with the template counts as picked", () -> "再选一次".equals(button(rowNow(controller.get(), "客人来访前整理客厅"))));
        waitFor("the row redrawn", () -> "选择".equals(button(rowNow(controller.get(), "擦拭茶几和电视柜"))));
        // After the swap the first child is the picture row, so its big image must be shown. The
        // text row's text must still be on the page.
        assertTrue(((RecyclerView) controller.get().findViewById(LIST)).getChildAt(0).findViewById(R.id.item_obj_detail_meals_cover_bigimg).isShown());
        assertShows(controller.get(), "客厅是一家人待得最久的地方，每天花十分钟就能保持整洁。");
        clickIn(rowNow(controller.get(), "擦拭茶几和电视柜"), BUTTON);
        // The redrawn button still sends work template 1, not a stale model.
        assertEquals(1, ((WorkDetailModel) started(AddWorkplanAct.class).getSerializableExtra("model")).getId());
    }

    /**
     * Wraps row for waitFor's lambdas, since BooleanSupplier can't throw the checked
     * InterruptedException. An interrupt becomes an IllegalStateException that fails the test.
     */
    private static View rowNow(ObjDetailSceneAct act, String text) {
        try {
            return row(act, LIST, text);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For loop "1" the label 每天重复 needs waitFor before it appears. For "month-3" the label 每3月重复
     * is checked as soon as the launch returns.
     */
    @Test
    public void previewRepeatLabelComesFromTheLoopTableOrTheCode() throws Exception {
        signIn("20001", "ayi123");
        WorkAndNoticePreViewAct daily = preview("{\"content\":\"擦拭灶台\",\"is_loop\":true,\"loop\":\"1\"}");
        waitFor("the loop table's label", () -> texts(daily).contains("每天重复"));
        assertTrue(texts(preview("{\"content\":\"换季收纳\",\"is_loop\":true,\"loop\":\"month-3\"}")).contains("每3月重复"));
    }

    /**
     * Gson turns the JSON into a WorkDetailModel, which goes in the detailModel extra with
     * from=work.
     */
    private static WorkAndNoticePreViewAct preview(String work) {
        return launch(WorkAndNoticePreViewAct.class, intent(WorkAndNoticePreViewAct.class, "from", "work", "detailModel", new Gson().fromJson(work, WorkDetailModel.class)));
    }

    @Test
    public void shareOpensNothingBeforeTheHandHasLoaded() throws Exception {
        // Hand 999 never loads, so tapping share after the toast must leave no popup window.
        ObjDetailSceneAct act = launch(ObjDetailSceneAct.class, intent(ObjDetailSceneAct.class, "id", 999));
        waitFor("the message", () -> "没有这个主题".equals(toast()));
        click(act, R.id.activity_obj_detail_share_img);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
