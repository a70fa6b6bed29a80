/*
 * The discover area as a LORD uses it: the discover tab of MainActivity (banner, entry
 * grid, feed, search, pull to refresh), the lists it opens (ObjListAct, WebViewAct) and the
 * three-column tag list ObjListAct2, against the server replacement's seeded hands and slots.
 */
package com.fenvilio.daydayup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.daydayup.v2.ObjDetailSceneAct;
import com.fenvilio.daydayup.v2.ObjDetailTargetAct;
import com.fenvilio.daydayup.v2.ObjListAct2;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.WebViewAct;
import com.fenvilio.daydayup.views.activity.WebViewActQR;
import com.fenvilio.daydayup.views.activity.discover.ObjDetailAct;
import com.fenvilio.daydayup.views.activity.discover.ObjListAct;
import com.fenvilio.daydayup.views.viewcustom.AutoScrollViewPager;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class DiscoverTest extends TestBase {
    /**
     * The MainActivity opened by openDiscover, read by count and by the tests.
     */
    private MainActivity main;

    /** A LORD signs in, opens MainActivity and its discover tab, and waits for grid and feed. */
    private void openDiscover() throws Exception {
        signIn("10001", "lord123");
        main = launch(MainActivity.class);
        // The discover tab is a LORD's second tab.
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // count gives 0 until a list has its adapter, so polling can start before either list
        // exists.
        waitFor("grid and feed", () -> count(R.id.fragment_obj_tag_recy) > 0 && count(R.id.fragment_obj_message_recy) > 0);
        // Empties the queue of started activities, so later checks that read or peek at it see
        // only what the test's own taps start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forgets what MainActivity itself started
        }
    }

    private int count(int recyclerId) {
        RecyclerView recy = main.findViewById(recyclerId);
        // 0 when the view is missing from the current layout or has no adapter yet.
        return recy == null || recy.getAdapter() == null ? 0 : recy.getAdapter().getItemCount();
    }

    /** Taps the shown text as a user would: the tap lands on the nearest view that handles it. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // Climbs from the text to its nearest ancestor with a click listener: for a title TextView
        // inside a card whose root handles taps, the card's root is clicked.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View root, String text) {
        // Depth-first in child order, matching only the whole text of a shown TextView; the first
        // match wins, and a hidden view or one inside a hidden parent never matches.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void removeSlot(String slot) {
        JsonArray items = server.store.all("discover_items");
        // Walks backward so a removal does not shift items still to check: with matches at 2 and
        // 3, a forward walk would remove 2 and then skip the old 3, now at 2.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (slot.equals(items.get(i).getAsJsonObject().get("slot").getAsString())) {
                items.remove(i);
            }
        }
    }

    @Test
    public void bannerPagesByItselfAndOpensItsHandOrPage() throws Exception {
        openDiscover();
        AutoScrollViewPager pager = main.findViewById(R.id.fragment_obj_autovp);
        // The banner's adapter is set only once its items have loaded.
        waitFor("banner", () -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_obj_banner_layout).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Moves the clock on by one interval so the pager's delayed runnable starts the move to
        // item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoScrollViewPager.INTERVAL));
        // Twenty rounds of 50 ms give the smooth scroll a second of frames to settle before the
        // page is read.
        for (int i = 0; i < 20; i++) {
            // Robolectric draws nothing: the smooth scroll advances as each drawn frame would make it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        assertEquals(1, pager.getCurrentItem());
        // The page indicator keeps its page in a private field, read by reflection; it must follow
        // the pager to 1.
        assertEquals(1, (int) ReflectionHelpers.getField(main.findViewById(R.id.fragment_obj_indicator), "mCurrentPage"));

        // The pager adds its pages in order: 0 (hand 客厅), 1 (the article), 2 (hand 宝宝房).
        pager.getChildAt(0).performClick();
        // A hand's banner page opens its detail with the hand's id, here 1.
        assertEquals(1, started(ObjDetailAct.class).getIntExtra("id", 0));
        pager.getChildAt(1).performClick();
        Intent web = started(WebViewActQR.class);
        // An article's banner page opens the QR web screen with the article's address on the test
        // server and its title.
        assertEquals(server.url() + "/app/article/1.html", web.getStringExtra("weburl"));
        assertEquals("精选文章", web.getStringExtra("title"));
    }

    @Test
    public void gridOpensTagListAndWebPage() throws Exception {
        openDiscover();
        RecyclerView grid = main.findViewById(R.id.fragment_obj_tag_recy);
        // The grid shows its six entries in this order.
        assertEquals(Arrays.asList("居家", "美食", "育儿", "收纳", "绿植", "营养食谱"), texts(grid));

        tap(grid, "美食");
        ObjListAct list = next(ObjListAct.class);
        RecyclerView rows = list.findViewById(R.id.activity_obj_list_recy);
        waitFor("the tag's items", () -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getItemCount()); // 家常菜, 厨房, 辅食, 早餐 and an article
        List<String> shown = texts(list);
        // The first texts are the list's title, the tag, then the first row's name, description
        // and family count.
        assertEquals(Arrays.asList("美食", "家常菜", "一家人的日常饭菜，荤素搭配。", "210个家庭的选择", "厨房"), shown.subList(0, 5));
        tap(rows, "家常菜");
        // The row for 家常菜 opens hand 3.
        assertEquals(3, started(ObjDetailAct.class).getIntExtra("id", 0));

        tap(grid, "营养食谱");
        WebViewAct web = next(WebViewAct.class);
        // A web entry of the grid opens the plain web screen, which loads the article's address
        // into its WebView.
        assertEquals(server.url() + "/app/article/2.html",
                shadowOf((WebView) web.findViewById(R.id.activity_web_view_webview)).getLastLoadedUrl());
    }

    @Test
    public void feedSectionsShowTheirTagsItems() throws Exception {
        openDiscover();
        RecyclerView feed = main.findViewById(R.id.fragment_obj_message_recy);
        // The first two feed rows each hold their own card list.
        RecyclerView home = feed.getChildAt(0).findViewById(R.id.item_obj_message_recy);
        RecyclerView food = feed.getChildAt(1).findViewById(R.id.item_obj_message_recy);
        waitFor("the sections' cards", () -> home.getAdapter() != null && food.getAdapter() != null);
        // The first section, 居家, holds six cards.
        assertEquals(6, home.getAdapter().getItemCount());
        List<String> shown = texts(home);
        assertEquals(Arrays.asList("客厅", "128个家庭的选择", "地板", "96个家庭的选择"), shown.subList(0, 4));

        tap(home, "客厅");
        assertEquals(1, started(ObjDetailSceneAct.class).getIntExtra("id", 0));
        // Brings the fifth card of the second section into its list so find can reach the article
        // card, which lies beyond the cards first laid out.
        food.scrollToPosition(4);
        idle();
        tap(food, "一周营养食谱");
        Intent web = started(WebViewActQR.class);
        assertEquals(server.url() + "/app/article/2.html", web.getStringExtra("weburl"));
        assertEquals("一周营养食谱", web.getStringExtra("title"));
        // Two more articles for 育儿: after scrolling down, up and down its list, the last
        // article's row, once a hand's, shows and opens no hand.
        server.store.find("articles", 1).getAsJsonArray("tags").add("育儿");
        server.store.find("articles", 2).getAsJsonArray("tags").add("育儿");
        // Tapping the section's tag opens its full list with the tag passed along.
        tap(feed, "育儿");
        ObjListAct list = next(ObjListAct.class);
        assertEquals("育儿", list.getIntent().getStringExtra("tag"));
        RecyclerView rows = list.findViewById(R.id.activity_obj_list_recy);
        waitFor("the tag's items", () -> rows.getAdapter() != null);
        for (int dy : new int[]{2000, -2000, 2000}) {
            rows.scrollBy(0, dy);
            idle();
        }
        View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(Arrays.asList("宝宝辅食添加时间表"), texts(last));
        last.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void searchListsTheHandsWhoseTitleHoldsTheText() throws Exception {
        openDiscover();
        EditText box = main.findViewById(R.id.fragment_obj_search_edt);
        // An empty box searched from the keyboard shows a prompt and starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(main, R.id.fragment_obj_search_edt, " 柜 ");
        click(main, R.id.fragment_obj_search);
        ObjListAct list = next(ObjListAct.class);
        assertEquals("search", list.getIntent().getStringExtra("from"));
        waitFor("the found hands", () -> ((RecyclerView) list.findViewById(R.id.activity_obj_list_recy)).getAdapter() != null);
        List<String> shown = texts(list);
        // The spaces around 柜 are dropped: the list's first text, its title, is the bare word.
        assertEquals("柜", shown.get(0));
        // containsAll rather than equality, so the order of the found hands does not matter; 冰箱 is
        // a hand whose title lacks the text.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("衣柜", "鞋柜")));
        assertFalse(shown.contains("冰箱"));
    }

    @Test
    public void pullToRefreshReloadsBannerGridAndFeed() throws Exception {
        openDiscover();
        waitFor("banner", () -> main.findViewById(R.id.fragment_obj_banner_layout).getVisibility() == View.VISIBLE);
        // Removing every banner item, grid entry 4 and feed section 10, and clearing section 11's
        // tag, changes every part the refresh must reload.
        removeSlot("app-发现-轮播图");
        server.store.remove("discover_items", 4); // the grid's first entry, 居家
        server.store.remove("discover_items", 10); // the feed's first section, 居家
        server.store.find("discover_items", 11).addProperty("tag", ""); // now first, 美食 without its tag
        pullToRefresh(main.findViewById(R.id.swipeToLoad));
        // The grid drops from six entries to five once the reload has arrived.
        waitFor("the new grid", () -> count(R.id.fragment_obj_tag_recy) == 5);

        // With no banner items the whole banner area hides.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_obj_banner_layout).getVisibility());
        assertEquals(2, count(R.id.fragment_obj_message_recy));
        // The untagged section, in the row that showed 居家, shows no tag and no cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View untagged = ((RecyclerView) main.findViewById(R.id.fragment_obj_message_recy)).getChildAt(0);
        // The row that held 居家 now belongs to the untagged section and must show nothing from
        // before.
        assertEquals(Arrays.asList(), texts(untagged));
        // The refresh spinner must be off after the reload.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeToLoad)).isRefreshing());
        // The grid's tap reads the new list: its first tile is now 美食.
        tap(main.findViewById(R.id.fragment_obj_tag_recy), "美食");
        // The first tile now maps to 美食, so the click must read the refreshed list rather than the
        // one bound at first.
        assertEquals("美食", started(ObjListAct.class).getStringExtra("tag"));
    }

    @Test
    public void refreshedBannerOpensTheNewBannersHands() throws Exception {
        openDiscover();
        AutoScrollViewPager pager = main.findViewById(R.id.fragment_obj_autovp);
        waitFor("banner", () -> pager.getAdapter() != null);
        // Drops hand 客厅's banner item, leaving two pages.
        server.store.remove("discover_items", 1); // the first banner, hand 客厅
        pullToRefresh(main.findViewById(R.id.swipeToLoad));
        waitFor("the new banner", () -> pager.getAdapter().getCount() == 2);

        List<Integer> hands = new ArrayList<>();
        // Clicks every page the pager holds and keeps the ids of the hand details opened; the
        // article page opens the web screen and is skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened.getComponent().getClassName().equals(ObjDetailAct.class.getName())) {
                hands.add(opened.getIntExtra("id", 0));
            }
        }
        // Only hand 7 remains: no page may still open hand 1 from the old banner.
        assertEquals(Arrays.asList(7), hands); // 宝宝房 only
    }

    /**
     * tag may be null to cover the missing-tag case; "from" is handed on to target details, as
     * tagListOpensSceneAndTargetHands checks.
     */
    private ObjListAct2 tagList(String tag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObjListAct2.class);
        intent.putExtra("tag", tag);
        intent.putExtra("title", "居家");
        intent.putExtra("from", "jujiawork");
        return launch(ObjListAct2.class, intent);
    }

    @Test
    public void tagListOpensSceneAndTargetHands() throws Exception {
        signIn("10001", "lord123");
        ObjListAct2 act = tagList("居家");
        RecyclerView grid = act.findViewById(R.id.activity_first_login_jujia_obj_parent_recy);
        waitFor("the tag's hands", () -> grid.getAdapter() != null);
        // Three columns, holding the tag's hands in this order.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("客厅", "地板", "家常菜", "衣柜", "厨房", "冰箱"), texts(grid));

        tap(grid, "客厅");
        // 客厅 opens the scene detail, while 地板 opens the target detail, which also receives "from".
        Intent scene = started(ObjDetailSceneAct.class);
        assertEquals(1, scene.getIntExtra("id", 0));
        tap(grid, "地板");
        Intent target = started(ObjDetailTargetAct.class);
        assertEquals(2, target.getIntExtra("id", 0));
        assertEquals("jujiawork", target.getStringExtra("from"));
        tap(grid, "家常菜");
        // 家常菜 in this list opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void tagListWithoutTagOrHandsStaysEmpty() throws Exception {
        signIn("10001", "lord123");
        ObjListAct2 act = tagList(null);
        // Without a tag no request is made, so no loading dialog appears and the grid gets no
        // adapter.
        assertNull("no request", ShadowDialog.getLatestDialog());
        assertNull(((RecyclerView) act.findViewById(R.id.activity_first_login_jujia_obj_parent_recy)).getAdapter());

        ObjListAct2 act2 = tagList("无此标签");
        // An unknown tag does make a request; the test waits for its dialog to close, and the
        // empty answer leaves the grid without an adapter.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) act2.findViewById(R.id.activity_first_login_jujia_obj_parent_recy)).getAdapter());
    }

    @Test
    public void tagListWithAStaleTokenShowsTheServersCode() throws Exception {
        // With a stale token and no sign-in, the screen must show the refusal as a toast.
        useToken("stale");
        tagList("居家");
        waitFor("the refusal", () -> "请先登录".equals(toast()));
    }
}
