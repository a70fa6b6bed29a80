/*
 * Shared steps of the work-plan and report tests: days relative to today, opening a family's day
 * list signed in, finding list rows by their text, tapping a calendar day, the server's plans.
 */
package com.fenvilio.daydayup.work;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.TestBase;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanListAct;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

abstract class WorkTestBase extends TestBase {
    static final int PENDING = R.id.workplan_list_recyclerview, COMPLETE = R.id.workplan_list_recyclerview2;

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Signs in and opens the family's day list, as the home tab does, once its rows are shown. */
    static WorkPlanListAct openList(String uid, String password, int family) throws Exception {
        signIn(uid, password);
        WorkPlanListAct list = launch(WorkPlanListAct.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkPlanListAct.class).putExtra("id", family));
        waitFor("the day's plans", () -> !rows(list, PENDING).isEmpty());
        return list;
    }

    /** Signs in and taps a button of the main screen's home tab, as a user opens the list or the report. */
    static <T extends Activity> T fromHome(String uid, String password, int button, Class<T> screen) throws Exception {
        signIn(uid, password);
        MainActivity main = launch(MainActivity.class);
        waitFor("the home tab", () -> main.findViewById(button) != null && main.findViewById(button).isShown());
        click(main, button);
        return next(screen);
    }

    static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /** The row of the list that shows this text. */
    static View row(Activity activity, int recyclerId, String text) {
        for (View row : rows(activity, recyclerId)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        fail("no row showing " + text + " in " + rows(activity, recyclerId).size() + " rows");
        return null;
    }

    /** Taps the shown calendar cell of the day. */
    static void tapDay(Activity activity, String date) {
        ArrayList<View> cells = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(cells, date, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View cell : cells) {
            if (cell.isShown()) {
                cell.performClick();
                idle();
                return;
            }
        }
        fail("no calendar cell for " + date);
    }

    static JsonObject plan(int id) {
        return server.store.find("work_plans", id);
    }

    /** The server's finish of the plan on that day, or null. */
    static JsonObject finished(int planId, String date) {
        return server.store.first("work_done", d -> d.get("work_id").getAsInt() == planId && d.has("date") && d.get("date").getAsString().equals(date));
    }
}
