/*
 * The daily report (TodayReportAct2): the members' report of today, of a push's day or of a
 * report date, and the buttons that plan tomorrow.
 */
package com.fenvilio.daydayup.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.food.FoodListAct;
import com.fenvilio.daydayup.views.activity.report.TodayReportAct2;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanTuiJianAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each report is opened for family id 1, and the tests that use report sign in as user 10001
 * first; the first test goes through fromHome instead.
 */
public class TodayReportTest extends WorkTestBase {
    /**
     * Reuses the caller's Intent: setClass points it at TodayReportAct2 while keeping its extras
     * and adds id 1. It returns once the window shows the text.
     */
    static TodayReportAct2 report(Intent extras, String shows) throws Exception {
        signIn("10001", "lord123");
        TodayReportAct2 report = launch(TodayReportAct2.class, extras.setClass(RuntimeEnvironment.getApplication(), TodayReportAct2.class).putExtra("id", 1));
        // texts(...).toString() joins the list as "[a, b, ...]", so shows is matched inside one
        // TextView's text, for example a date followed by its counts.
        waitFor("the members' report", () -> texts(report).toString().contains(shows));
        return report;
    }

    @Test
    public void todaysReportListsEachMemberAndPlansTomorrow() throws Exception {
        TodayReportAct2 report = fromHome("10001", "lord123", R.id.fragment_gujia2_report, TodayReportAct2.class);
        // The summary line has today's date, two spaces, then 0 finished, 2 unfinished and 1
        // delayed item, each part separated by two spaces.
        waitFor("the members' report", () -> texts(report).toString().contains(day(0) + "  已完成0项  未完成2项  已延时1项"));
        // containsAll ignores order, so this checks the member names, a phone number and two task
        // lines without fixing their layout.
        assertTrue(texts(report).containsAll(java.util.Arrays.asList("我", "李阿姨", "王太太", "张阿姨", "13800000005", "○ 擦拭茶几和电视柜", "! 给阳台的花浇水")));
        click(report, R.id.today_report_btn_add_work);
        Intent work = started(WorkPlanTuiJianAct.class);
        // From the day(0) report the button plans day(1), and the family id 1 from the intent is
        // passed on.
        assertEquals(day(1), work.getStringExtra("date"));
        assertEquals(1, work.getIntExtra("id", 0));
        click(report, R.id.today_report_btn_add_recipe);
        assertEquals(day(1), started(FoodListAct.class).getStringExtra("date"));
        // Opened from the home tab, back only finishes the report; the push case below starts
        // MainActivity instead.
        click(report, R.id.topbar_back_img);
        assertTrue(report.isFinishing());
    }

    @Test
    public void aPushShowsTheReportOfItsDayAndBackGoesHome() throws Exception {
        // A push carries no reportDate; the day comes from the date query parameter of the u path
        // inside the extraMap JSON, here day(-1), whose report shows one finished item.
        TodayReportAct2 report = report(new Intent().putExtra("from", "push").putExtra("extraMap", "{\"u\":\"/j/1?date=" + day(-1) + "\"}"),
                day(-1) + "  已完成1项");
        assertTrue(texts(report).contains("✓ 擦拭茶几和电视柜"));
        click(report, R.id.today_report_btn_add_work);
        // From the pushed day(-1) report the button plans day(0), the day after the report's date.
        assertEquals(day(0), started(WorkPlanTuiJianAct.class).getStringExtra("date"));
        click(report, R.id.topbar_back_img);
        // Opened from a push, back starts MainActivity rather than only finishing.
        started(MainActivity.class);
    }

    @Test
    public void aReportDateShowsThatDay() throws Exception {
        // Only the date and its count of one finished item are checked.
        report(new Intent().putExtra("from", "report").putExtra("reportDate", day(-1)), day(-1) + "  已完成1项");
    }

    // Opened for a report date, the buttons plan the day after that date.
    @Test
    public void aReportDatePlansTheDayAfterIt() throws Exception {
        // The expected text stops at 已完成, so any count of finished items on day(-3) matches.
        TodayReportAct2 report = report(new Intent().putExtra("from", "report").putExtra("reportDate", day(-3)), day(-3) + "  已完成");
        click(report, R.id.today_report_btn_add_work);
        // day(-3) plus one day gives day(-2), the date both buttons pass on.
        assertEquals(day(-2), started(WorkPlanTuiJianAct.class).getStringExtra("date"));
        click(report, R.id.today_report_btn_add_recipe);
        assertEquals(day(-2), started(FoodListAct.class).getStringExtra("date"));
    }
}
