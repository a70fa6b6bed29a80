/*
 * ObjDetailFoodAct (a food hand, opened from the home tab): the section chips scroll to their
 * section, the recipe rows fill the basket (with the recipe tapped only), work rows without an
 * is_loop key don't repeat, the related-recipe grid opens a recipe (FoodDetailAct2: poster,
 * materials, steps), and the hand is shared to WeChat Moments, once it has loaded.
 */
package com.fenvilio.daydayup.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.v2.FoodDetailAct2;
import com.fenvilio.daydayup.v2.ObjDetailFoodAct;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HandFoodTest extends HandTestBase {
    /**
     * On this page the same id holds the hand's rows; the related-recipe grid is
     * activity_obj_food_detail_recyclerView.
     */
    private static final int LIST = R.id.activity_obj_detail_recyclerView;

    /**
     * Signs in and opens hand 3, 家常菜, from the home tab, after adding two work rows. It then
     * checks the section chips, the basket contents, the recipe page and the Moments share.
     */
    @Test
    public void chipsRecipesGridAndShare() throws Exception {
        signIn("20001", "ayi123");
        // Template 30 has no is_loop key. One finger with pic_show 1 and one with pic_show 0 point
        // to it, so both row layouts must show 无重复.
        server.store.insert("work_templates", JsonParser.parseString("{\"id\":30,\"content\":\"买菜\"}").getAsJsonObject()); // no is_loop key
        server.store.insert("fingers", JsonParser.parseString("{\"hand_id\":3,\"order\":9,\"type\":\"work\",\"pic_show\":1,\"text\":\"买菜\",\"obj_id\":30}").getAsJsonObject());
        server.store.insert("fingers", JsonParser.parseString("{\"hand_id\":3,\"order\":10,\"type\":\"work\",\"pic_show\":0,\"text\":\"买米\",\"obj_id\":30}").getAsJsonObject());
        ObjDetailFoodAct act = fromHome("家常菜", ObjDetailFoodAct.class);
        assertTrue(texts(row(act, LIST, "买菜")).contains("无重复"));
        assertTrue(texts(row(act, LIST, "买米")).contains("无重复"));
        // Used for the related-recipe grid, where 清炒时蔬 must be present before the page texts are
        // checked.
        row(act, R.id.activity_obj_food_detail_recyclerView, "清炒时蔬");
        assertShows(act, "荤菜", "素菜", "红烧肉", "番茄炒蛋", "家常菜", "周末采购食材", "每周重复1次", "晚饭时间", "六点开饭", "家常菜相关的菜");

        ScrollView scroll = act.findViewById(R.id.activity_obj_detail_scrollview);
        ((ViewGroup) act.findViewById(R.id.flexbox_layout)).getChildAt(1).performClick();
        // The second chip's scroll is smooth. Each try advances frame() and then computeScroll,
        // and ends once the ScrollView has left its top.
        waitFor("the page scrolled to 素菜", () -> {
            frame();
            scroll.computeScroll(); // what drawing a frame does; nothing draws here
            return scroll.getScrollY() > 0;
        });

        clickIn(row(act, LIST, "红烧肉"), R.id.item_obj_detail_meals_cover_button);
        Intent basket = started(FoodBasketAct3.class);
        assertEquals(Arrays.asList(1), basket.getIntegerArrayListExtra("foodidlist"));
        // hand_id 3 is this food hand.
        assertEquals(3, basket.getIntExtra("hand_id", 0));
        clickIn(row(act, LIST, "番茄炒蛋"), R.id.item_obj_detail_meals_cover_button);
        // Tapping the second recipe sends only its own id, 2, not the earlier 1 as well.
        assertEquals(Arrays.asList(2), started(FoodBasketAct3.class).getIntegerArrayListExtra("foodidlist"));

        // The grid item, not a button, starts FoodDetailAct2. Its intent is then launched to check
        // the poster, materials and numbered steps.
        clickIn(row(act, R.id.activity_obj_food_detail_recyclerView, "番茄炒蛋"), R.id.food_list_item_v1);
        FoodDetailAct2 recipe = launch(FoodDetailAct2.class, started(FoodDetailAct2.class));
        waitForText(recipe, "番茄炒蛋");
        assertShows(recipe, "用料：番茄2个、鸡蛋3个、盐、糖", "1. 鸡蛋炒熟盛出", "3. 倒回鸡蛋翻匀");

        List<SendMessageToWX.Req> sent = recordWeChat();
        click(act, R.id.activity_obj_detail_share_img);
        popup().findViewById(R.id.popwindow_share_timeline).performClick();
        // The timeline entry sends to WXSceneTimeline, which is Moments.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals(Constants.CURRENT_URL + "/hand/detail/3", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
    }

    /**
     * Hand 999 never loads. The share tap must open no popup, so the latest popup window stays
     * null.
     */
    @Test
    public void shareOpensNothingBeforeTheHandHasLoaded() throws Exception {
        ObjDetailFoodAct act = launch(ObjDetailFoodAct.class, intent(ObjDetailFoodAct.class, "id", 999));
        waitFor("the message", () -> "没有这个主题".equals(toast()));
        click(act, R.id.activity_obj_detail_share_img);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
