/*
 * Shows the family members' report for one day and links to pages for planning tomorrow's work and
 * recipes. onCreate reads the intent's "id" and "from" extras and builds the list, buttons and
 * back arrow. onResume then sets the day each time the screen comes forward: from push extras,
 * from a "reportDate" extra when "from" is "report", or from the device clock. getMemberList then
 * fetches the members for that day and hands them to the adapter. The back arrow and the hardware
 * back key both finish, and they first open MainActivity when "from" was set.
 */
package com.fenvilio.daydayup.views.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ReportMemberItemModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.utils.TimeUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.food.FoodListAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanTuiJianAct;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class TodayReportAct2 extends BaseActivity {
    private static final String TAG="TodayReportAct2";

    private ReportTodayMemberAdapter mAdapter;
    private RecyclerView mRecyclerView_report_score;
    private Button today_report_btn_add_work, today_report_btn_add_recipe;
    /**
     * Starts empty so the adapter has a list at creation; onNext later replaces it with the list
     * from the server.
     */
    ArrayList<ReportMemberItemModel> memberList = new ArrayList<>();
    /**
     * Report day as a zero-padded "year-month-day" string; it is null until onResume runs, so
     * anything built in onCreate sees no date yet.
     */
    String date;
    /**
     * The day after date, in the same format; both buttons send it as the "date" extra.
     */
    String tomorrowDate;
    /**
     * Caller tag from the intent; "push" and "report" choose how the date is found, and any
     * non-empty value makes back open MainActivity.
     */
    private String from;
    private String value;
    private String id;
    private ImageView back_img;
    int firstShow = 0;
    int familyId;//报告详情家庭id
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_report2);
        // Defaults to 0 when the caller passes no "id" extra; it is passed on only to the
        // work-recommendation page.
        familyId = getIntent().getIntExtra("id", 0);//点选详情表
        from = getIntent().getStringExtra("from");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("push".equals(from)) {
            getPushDate();
        }
        else if("report".equals(from)){
            date = getIntent().getStringExtra("reportDate");//点选详情表
            setDates(TimeUtil.DataStringToLong(date));
        }
        else {
            getTodayDate();
        }
        getMemberList();
    }

    /**
     * 获取推送自定义参数
     */
    private void getPushDate() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extramap = intent.getStringExtra("extraMap");
        LDebug.o(this, "title=" + title + ";summary=" + summary + ";extramap=" + extramap);
        // The "extraMap" extra holds a JSON object; Gson maps it to a plain HashMap, and a null or
        // missing extra leaves map null so the whole block is skipped.
        Map<String, String> map = new Gson().fromJson(extramap, new HashMap<String, String>().getClass());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Only a "u" entry whose value starts with "/j/" is used; other keys leave id and
                // date as they were.
                if("u".equals(entry.getKey()) && entry.getValue().startsWith("/j/") ){
                    value  = entry.getValue();
                    if(value.contains("?")){
                        int start = value.indexOf("?");
                        // Takes the text between the three-character "/j/" prefix and the first
                        // "?", so "/j/12?x=abc" gives id "12".
                        id = value.substring(3,start);
                    }
                    else {
                        id = value.substring(3);
                    }
                    if(value.contains("=")){
                        int start = value.indexOf("=");
                        // Everything after the first "=" becomes the raw date, so "/j/12?x=abc"
                        // gives "abc"; without an "=" the earlier date is kept.
                        date = value.substring(start+1);
                    }
                    LDebug.o(this, "@推送自定义参数 Get diy param : id=" + id + " , date=" + date);
                }
            }
            setDates(TimeUtil.DataStringToLong(date));
            // Stores the day on the App object as well, so other screens can read the same date.
            App.getInstance().setTodayDate(date);
            LDebug.o(this, "push  date=" + date + ";tomorrow date=" + tomorrowDate);
        }
    }

    /**
     * Sets date to the day of the given time (a push's or a report's day as TimeUtil reads it, or
     * now) in the padded "year-month-day" form built below, and tomorrowDate to the day after it.
     */
    private void setDates(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);

        int month = calendar.get(Calendar.MONTH) + 1;
        String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayStr;
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }

        // 明天可能跨月、跨年
        Calendar tomorrowCalendar = (Calendar) calendar.clone();
        // Calendar.add rolls the month and year forward, so the last day of a month becomes
        // day 01 of the next month.
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        int tomorrowMonth = tomorrowCalendar.get(Calendar.MONTH) + 1;
        int tomorrow = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        String tomorrowDayStr;
        if (tomorrow < 10) {
            tomorrowDayStr = "0" + tomorrow;
        } else {
            tomorrowDayStr = tomorrow + "";
        }

        // Month and day are padded to two digits, so month 3, day 7 gives "-03-07".
        date = year + "-" + monthStr + "-" + dayStr;
        tomorrowDate = tomorrowCalendar.get(Calendar.YEAR) + "-"
                + (tomorrowMonth < 10 ? "0" + tomorrowMonth : tomorrowMonth + "") + "-" + tomorrowDayStr;
    }

    /**
     * Builds today's and tomorrow's dates from the device clock in the same padded form as
     * getPushDate.
     */
    private void getTodayDate() {
        setDates(System.currentTimeMillis());
        App.getInstance().setTodayDate(date);
        LDebug.o(this, "today date=" + date + ";tomorrow date=" + tomorrowDate);
    }


    /**
     * Runs from onCreate, before onResume sets date, so the adapter starts with a null date and
     * gets the real one only through setData.
     */
    private void initView() {
        back_img = findViewById(R.id.topbar_back_img);
        back_img.setOnClickListener(this);

        mRecyclerView_report_score = findViewById(R.id.recyclerView_report_score);
        // Nested scrolling is off, so the list scrolls with its parent and not on its own.
        mRecyclerView_report_score.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView_report_score.setLayoutManager(linearLayoutManager);
        mRecyclerView_report_score.setHasFixedSize(true);
        mRecyclerView_report_score.setNestedScrollingEnabled(false);

        mAdapter = new ReportTodayMemberAdapter(this, memberList, date);
        mRecyclerView_report_score.setAdapter(mAdapter);

        today_report_btn_add_work = findViewById(R.id.today_report_btn_add_work);
        today_report_btn_add_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到推荐工作页面
                Intent intent = new Intent(TodayReportAct2.this, WorkPlanTuiJianAct.class);
                // The recommended-work page gets tomorrow's date and the family id from the
                // intent.
                intent.putExtra("date", tomorrowDate);
                intent.putExtra("id", familyId);
                startActivity(intent);
            }
        });

        today_report_btn_add_recipe = findViewById(R.id.today_report_btn_add_recipe);
        today_report_btn_add_recipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到加菜谱页面
                Intent intent = new Intent(TodayReportAct2.this, FoodListAct.class);
                // The recipe page gets only tomorrow's date, with no family id.
                intent.putExtra("date", tomorrowDate);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back_img:
                // 未指定来源
                if (StringUtil.isStrEmpty(from)) {
                    finish();
                }
                // 指定了来源，回到首页
                else {
                    // With a "from" value (for example a push) there may be no page behind, so the
                    // home screen is opened first.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    /**
     * 获取成员列表
     */
    private void getMemberList() {
        // Fetches the members for the current date with the user's token; the call runs on the io
        // scheduler.
        HttpRequestHelper2.getInstance().getApiServes().getReportMember(date, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<ArrayList<ReportMemberItemModel>>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<ArrayList<ReportMemberItemModel>> data) {
                        LDebug.o(TodayReportAct2.this, data.toString());
                        if ("success".equals(data.getStatus())) {
                            // The response list replaces the field and the adapter's rows, so an
                            // empty reply clears the earlier rows too.
                            memberList = data.getData();
                            if (memberList != null) {
                                mAdapter.setData(memberList, date);
                            }
                        } else {
                            // On any status other than "success", the server's message is shown as
                            // a toast.
                            toastMsg(data.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LDebug.o(this, "onKeyDown");
            // 未指定来源
            if (StringUtil.isStrEmpty(from)) {
                finish();
            }
            // 指定了来源，回到首页
            else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
