/*
 * FragmentGujia2, the home tab: the family's screens, the hands of the home tag by their type,
 * "more".
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.v2.ObjDetailFoodAct;
import com.fenvilio.daydayup.v2.ObjDetailSceneAct;
import com.fenvilio.daydayup.v2.ObjDetailStorageAct;
import com.fenvilio.daydayup.v2.ObjDetailTargetAct;
import com.fenvilio.daydayup.v2.ObjListAct2;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.announcement.MyFamilyNoticeAct;
import com.fenvilio.daydayup.views.activity.report.TodayReportAct2;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The 1000dp tall screen lays out all four home hands at once. openHand only looks at laid-out
 * children and never scrolls.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTabTest extends SignInTestBase {

    /**
     * Clicks the view and returns the started intent after checking that it targets the expected
     * screen.
     */
    static Intent open(MainActivity main, int id, Class<?> screen) throws InterruptedException {
        click(main, id);
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Searches only the rows already laid out, with no waiting or scrolling. Callers must first
     * wait for the hands to load.
     */
    static Intent openHand(MainActivity main, String title, Class<?> screen) throws InterruptedException {
        RecyclerView hands = main.findViewById(R.id.fragment_gujia2_recy);
        for (int i = 0; i < hands.getChildCount(); i++) {
            View row = hands.getChildAt(i);
            if (texts(row).contains(title)) {
                row.performClick();
                Intent intent = started();
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        // Failing with the title makes a missing or not yet loaded row plain in the report.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void homeTabOpensTheFamilyScreensAndEachHomeHandByItsType() throws Exception {
        MainActivity main = main("10001", "lord123").get();
        // Work plans and the report both open with the family's id 1.
        assertEquals(1, open(main, R.id.fragment_gujia2_workplan, WorkPlanListAct.class).getIntExtra("id", -1));
        assertEquals(1, open(main, R.id.fragment_gujia2_report, TodayReportAct2.class).getIntExtra("id", -1));
        open(main, R.id.fragment_gujia2_notice, MyFamilyNoticeAct.class);
        Intent more = open(main, R.id.fragment_gujia2_more, ObjListAct2.class);
        // More lists all hands tagged 居家 and passes jujiawork as from. That is the same from value
        // the target hand receives below.
        assertEquals(Arrays.asList("居家", "居家", "jujiawork"),
                Arrays.asList(more.getStringExtra("tag"), more.getStringExtra("title"), more.getStringExtra("from")));

        // The hands load asynchronously after the screen starts, so their rows are awaited before
        // any are clicked.
        waitFor("the home hands", () -> texts(main).containsAll(Arrays.asList("客厅", "地板", "家常菜", "衣柜")));
        assertEquals(1, openHand(main, "客厅", ObjDetailSceneAct.class).getIntExtra("id", 0));
        Intent target = openHand(main, "地板", ObjDetailTargetAct.class);
        assertEquals(2, target.getIntExtra("id", 0));
        assertEquals("jujiawork", target.getStringExtra("from"));
        Intent food = openHand(main, "家常菜", ObjDetailFoodAct.class);
        assertEquals(3, food.getIntExtra("id", 0));
        // The food hand screen reads its title from the extra key titile, while the storage hand
        // uses title.
        assertEquals("家常菜", food.getStringExtra("titile"));
        Intent storage = openHand(main, "衣柜", ObjDetailStorageAct.class);
        assertEquals(4, storage.getIntExtra("id", 0));
        assertTrue("衣柜".equals(storage.getStringExtra("title")));
    }
}
