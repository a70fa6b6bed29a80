/*
 * Shows one household work-plan item for one date and lets the viewer finish, edit or delete it.
 * onCreate takes the item id and date from intent extras, or from the path in a push "extraMap"
 * when one is present, and getData fetches the item. The layout is only inflated once the detail
 * response succeeds; initData then binds the views, fills them and sets which of the finish, edit
 * and delete buttons show. onResume calls getData again, so the screen reloads whenever it returns
 * to the front, and the fields mWorkDetailModel, mWorkWrapperModel, isU and from carry the loaded
 * state into onClick.
 */
package com.fenvilio.daydayup.views.activity.ActiveDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.models.WorkDetailWrapperModel;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.utils.TimeUtil;
import com.fenvilio.daydayup.utils.VibratorSoundUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.picshow.PicSingleShowAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.activity.workplan.WorkPlanFinishAct;
import com.fenvilio.daydayup.views.adapter.WorkPlanStepRecyAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Serves as the click listener for its own views: initView passes this activity to
 * setOnClickListener, and the onClick override below calls super.onClick before switching on the
 * view id.
 */
public class ActiveWorkDetailAct extends BaseActivity {
    private ImageView topbar_back;
    private TextView topbar_title;
    private TextView day,week,time,delay_day;//day=yyyy-MM-dd   week=周几    time=09:00第一次   delay_day
    private TextView maker;//执行者
    private TextView creator;//创建者
    private TextView content;
    private LinearLayout picLayout;
    private LinearLayout attachLayout;//附件布局
    private LinearLayout attachPicLayout;
    private LinearLayout stepLayout;//步骤布局
    private LinearLayout attachBottomLayout;//附件布局下面一条横线

    private TextView stepEdt;//格式化步骤
    private RecyclerView stepRecy;//格式化步骤Recycler

    private RelativeLayout stepEditLayout,stepTitleLayout;
    private ImageView stepIcon;

    private RelativeLayout cycleLayout;
    private TextView cycleTv;

    private LinearLayout delayLayout;

    private LinearLayout remindLayout;//提醒布局
    private TextView remindTv;//展示提醒时间

    /**
     * Day-name labels read from R.array.calendar_week. initData indexes them with the TimeUtil
     * weekday value minus 2 and wraps -1 to 6, so a value of 2 picks entry 0 and a value of 1
     * picks entry 6.
     */
    private String[] weeks;
    /**
     * The item itself, taken from the wrapper's obj. It is null until a detail response succeeds
     * and is replaced by each later success.
     */
    private WorkDetailModel mWorkDetailModel;
    /**
     * The whole detail response; its status ("complete", empty or anything else) drives the button
     * rules at the end of initData.
     */
    private WorkDetailWrapperModel mWorkWrapperModel;

    /**
     * id is the int extra "id" turned into text, so it is "0" when the extra is absent, unless the
     * push path overrides it. date comes from the "date" extra or the push path and may stay null.
     */
    private String id,date;
    /**
     * The raw "u" value from the push map, kept after id and date have been cut from it.
     */
    private String value;
    /**
     * initData and the finish click set this to true when the current user is an assignee; it is
     * cleared only after a finish click.
     */
    private boolean isU;//true 表示 自己——需要完成
    /**
     * The launch source. Only "push" and "list" load data in onCreate, fill the views in initData
     * and enable the finish, edit and delete clicks. It also decides whether back returns to
     * MainActivity.
     */
    String from;
    private Button workFinish,workEdt,workDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any request is made, so initData can index it whenever the detail arrives.
        weeks = getResources().getStringArray(R.array.calendar_week);
        //获取数据  分别是title  summary  extramap
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extramap = intent.getStringExtra("extraMap");
        from = intent.getStringExtra("from");
        // Appending "" turns the int into text. With no extra this gives "0", which is not empty
        // and so still passes getData's emptiness check.
        id = intent.getIntExtra("id",0)+"";
        date = intent.getStringExtra("date");
        System.out.print("ActiveWorkDetailAct title="+title+";summary="+summary+";extramap="+extramap+";id="+id+";date="+date+";from="+from);
        LDebug.o(this,"title="+title+";summary="+summary+";extramap="+extramap+";id="+id+";date="+date+";from="+from);
        Gson gson = new Gson();

        // Gson parses into a raw HashMap here, so each value is whatever Gson produced for that
        // JSON value; the loop below treats the values as strings.
        Map<String, String> map = new HashMap<>();
        if(!StringUtil.isStrEmpty(extramap)) {
            map = gson.fromJson(extramap, map.getClass());
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Only a "u" entry whose value begins with "/w/" is used. Example: "/w/15?d=X"
                    // gives id "15", the text between index 3 and the "?", and date "X",
                    // everything after the first "=". The value "/w/15" gives id "15" and keeps
                    // the date from the extras.
                    if ("u".equals(entry.getKey()) && entry.getValue().startsWith("/w/")) {
                        value = entry.getValue();
                        if(value.contains("?")){
                            int startIndex = value.indexOf("?");
                            id = value.substring(3,startIndex);

                        }else{
                            id = value.substring(3);
                        }
                        // This is checked separately from "?", so all text after the first "="
                        // becomes the date, including any further parameters.
                        if(value.contains("=")){
                            int dateIndex = value.indexOf("=");
                            date = value.substring(dateIndex+1);

                        }

                        LDebug.o(this,"@推送自定义参数 Get diy param : id="+id+" , date="+date);
                    }
                }
            }
        }
        // This is the only load onCreate starts. For any other source the first load comes from
        // onResume, and initData then leaves the views unfilled because it checks from again.
        if("push".equals(from) || "list".equals(from)){
            getData();
        }

    }

    /**
     * Does nothing while id or date is empty. Otherwise it fires two independent requests: the
     * loop-label table, only when a token exists, and the item detail, which is sent even without
     * a token. Nothing orders them, so if the detail answers first, initData reads the App-wide
     * loop table left by an earlier load, or finds it null and hides the cycle row.
     */
    private void getData() {
        if(StringUtil.isStrEmpty(id) || StringUtil.isStrEmpty(date)) {
        }else{
            if(!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken()))
            {
                // The true flag on observeOn delays an error until items already queued have been
                // delivered on the main thread.
                HttpRequestHelper2.getInstance().getApiServes().getWorkPlanLoop(CurrentUser.getInstance().getToken())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(),true)
                        .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<JsonObject>>() {
                            @Override
                            public void onSubscribe(Subscription s) {

                            }

                            @Override
                            public void onNext(ResponseData<JsonObject> result) {
                                if ("success".equals(result.getStatus())) {
                                    JsonObject jsonObject = result.getData();
                                    Gson gson = new Gson();
                                    Map<String, String> map = new HashMap<>();
                                    // The JSON object becomes a map from loop code to label,
                                    // stored on App. initData looks up loop codes that begin with
                                    // 1 to 5 in this map.
                                    map = gson.fromJson(jsonObject, map.getClass());
                                    App.getInstance().setWorkLoop(map);
                                } else {
                                    toastMsg(result.getMessage());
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

            // id must parse as an int here. A non-numeric id cut from the push path throws
            // NumberFormatException before any request is made.
            HttpRequestHelper2.getInstance().getApiServes().getWorkPlanDetail(Integer.parseInt(id),date,CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(),true)
                    .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<WorkDetailWrapperModel>>() {

                        @Override
                        public void onSubscribe(Subscription s) {
                            pd.show();
                        }

                        @Override
                        public void onNext(ResponseData<WorkDetailWrapperModel> result) {
                            pd.dismiss();
                            if("success".equals(result.getStatus())) {
                                mWorkWrapperModel = result.getData();
                                mWorkDetailModel = mWorkWrapperModel.getObj();

                                //数据获取完后再加载布局
                                setContentView(R.layout.activity_active_work_detail);
                                // initData must follow setContentView because initView looks its
                                // views up in the freshly inflated layout. Each successful
                                // response inflates the layout again and rebuilds every view from
                                // the new data.
                                initData();
                            }else{
                                toastMsg(result.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            toastMsg(t.getMessage());
                            pd.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            pd.dismiss();
                        }
                    }));
        }
    }

    /**
     * Binds the views first, then fills them only for the "push" and "list" sources. Filling the
     * fields is also skipped while mWorkDetailModel is null.
     */
    private void initData() {
        initView();
        if("push".equals(from) || "list".equals(from))
        {
            if(mWorkDetailModel!=null) {
                day.setText(date);
                String[] dates = date.split("-");
                // The month is passed zero-based (dates[1] - 1). The date text must be three
                // "-"-separated numbers with the year first, or parseInt and the array reads fail.
                int week_index = TimeUtil.getDayOfWeek2(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2])) - 2;
                if(week_index == -1){
                    week_index = 6;
                }
                week.setText(weeks[week_index]);
                time.setText(mWorkDetailModel.getTime());
                // A value of 3, for example, shows the delay row with "已延时3天"; a value of 0 hides
                // the row.
                if (mWorkDetailModel.getDays_overdue() == 0) {
                    delayLayout.setVisibility(View.GONE);
                } else {
                    delayLayout.setVisibility(View.VISIBLE);
                    delay_day.setText("已延时" + mWorkDetailModel.getDays_overdue() + "天");
                }
                //执行者
                if(mWorkDetailModel.getTo_user_obj()!=null)
                {
                    // Names at most the first three assignees, each followed by a space. The
                    // current user shows as "我". A LORD shows by nickname, or else as "业主" if they
                    // are the family's lord and as "家庭成员" otherwise. Any other role shows by name,
                    // or as "阿姨". An assignee with a null role adds nothing.
                    StringBuffer sb = new StringBuffer();
                    for(int i=0;i<mWorkDetailModel.getTo_user_obj().size();i++)
                    {
                        final CurrentUser user = mWorkDetailModel.getTo_user_obj().get(i);
                        if(i<=2){
                            if(user.getRole() != null){
                                if(user.getId() == CurrentUser.getInstance().getId()){
                                    sb.append("我");
                                    sb.append(" ");
                                }else {
                                    if (user.getRole().getName().equals("LORD")) {
                                        if (!StringUtil.isStrEmpty(user.getNickname())) {
                                            sb.append(user.getNickname());
                                        }else{
                                            if(App.getInstance().getMyFamily()!=null
                                                    && App.getInstance().getMyFamily().getLord_id() == user.getId()){
                                                sb.append("业主");
                                            }else {
                                                sb.append("家庭成员");
                                            }
                                        }
                                        sb.append(" ");

                                    }else{
                                        if(!StringUtil.isStrEmpty(user.getName())){
                                            sb.append(user.getName());
                                        }else{
                                            sb.append("阿姨");
                                        }
                                        sb.append(" ");
                                    }
                                }
                            }
                            // At the third assignee the trailing space is swapped for "...". So
                            // with three or more assignees, me, A and B show as "我 A B...", while
                            // two assignees show as "我 A " with the space kept.
                            if(i==2){
                                sb.deleteCharAt(sb.length()-1);
                                sb.append("...");
                            }
                        }
                    }
                    maker.setText(sb.toString());
                }

                // A LORD creator shows their nickname and other roles show their name, each
                // falling back to the phone number. The check below then replaces any of these
                // with "我" when the creator is the current user.
                if(mWorkDetailModel.getUser().getRole().getName().equals("LORD")) {
                    if (!StringUtil.isStrEmpty(mWorkDetailModel.getUser().getNickname())) {
                        creator.setText(mWorkDetailModel.getUser().getNickname());
                    } else {
                        creator.setText(mWorkDetailModel.getUser().getPhone());
                    }
                }else{
                    if (!StringUtil.isStrEmpty(mWorkDetailModel.getUser().getName())) {
                        creator.setText(mWorkDetailModel.getUser().getName());
                    } else {
                        creator.setText(mWorkDetailModel.getUser().getPhone());
                    }
                }
                if(mWorkDetailModel.getUser().getId() == CurrentUser.getInstance().getId()){
                    creator.setText("我");
                }
                content.setText(!StringUtil.isStrEmpty(mWorkDetailModel.getContent()) ? mWorkDetailModel.getContent() : "");

                // The image count picks the grid shape for showNoticeImg: 1–3 images are type 1
                // (one row), 4–6 are type 2 (two rows), and 7 or more are type 3 (three rows).
                if (mWorkDetailModel.getPics() != null && mWorkDetailModel.getPics().size() > 0) {
                    ArrayList<String> pics = mWorkDetailModel.getPics();
                    int size = mWorkDetailModel.getPics().size();
                    if (mWorkDetailModel.getPics().size() <= 3) {
                        showNoticeImg(pics, picLayout, size, 1);
                    } else if (mWorkDetailModel.getPics().size() > 3 && mWorkDetailModel.getPics().size() <= 6) {
                        showNoticeImg(pics, picLayout, size, 2);
                    } else {
                        showNoticeImg(pics, picLayout, size, 3);
                    }
                }

                /**
                 * attach 附件属性控制
                 */
                if (mWorkDetailModel.is_attach()) {
                    attachLayout.setVisibility(View.VISIBLE);
                    // When attachments are required, this divider stays visible even if there are
                    // no attachment images; in that case only the attachment header is hidden
                    // below.
                    attachBottomLayout.setVisibility(View.VISIBLE);
                    ArrayList<String> attach = mWorkDetailModel.getAttach();
                    if (attach != null && attach.size() > 0) {
                        int size = attach.size();
                        if (attach.size() <= 3) {
                            showNoticeImg(attach, attachPicLayout, size, 1);
                        } else if (attach.size() > 3 && attach.size() <= 6) {
                            showNoticeImg(attach, attachPicLayout, size, 2);
                        } else {
                            showNoticeImg(attach, attachPicLayout, size, 3);
                        }
                    } else {
                        //没有附件图片就不显示attachlayout【图标标题】了
                        attachLayout.setVisibility(View.GONE);
                    }
                } else {
                    attachLayout.setVisibility(View.GONE);
                    attachBottomLayout.setVisibility(View.GONE);
                }

                /**
                 * steps 属性控制
                 */
                //显示格式化步骤
                if (!StringUtil.isStrEmpty(mWorkDetailModel.getAddition())) {
                    // Formatted step text (addition) shows with its fold icon. Without it, the
                    // edit layout and the icon are hidden, but the step list below can still
                    // appear.
                    stepEdt.setVisibility(View.VISIBLE);
                    stepEdt.setText(mWorkDetailModel.getAddition());
                    stepIcon.setVisibility(View.VISIBLE);
                } else {
                    stepEditLayout.setVisibility(View.GONE);
                    stepIcon.setVisibility(View.GONE);
                }
                //显示没有格式化的步骤列表
                if (mWorkDetailModel.getSteps().size() > 0) {
                    // getSteps must not be null here. The step section as a whole is hidden only
                    // when both the step list and the formatted text are empty.
                    stepRecy.setVisibility(View.VISIBLE);
                    //Recycler
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    manager.setSmoothScrollbarEnabled(true);
                    manager.setAutoMeasureEnabled(true);
                    stepRecy.setLayoutManager(manager);
                    stepRecy.setHasFixedSize(true);
                    // Auto-measure with nested scrolling turned off lets the list lay out at its
                    // full height as part of the page, rather than scrolling on its own.
                    stepRecy.setNestedScrollingEnabled(false);
                    stepRecy.setAdapter(new WorkPlanStepRecyAdapter(this, mWorkDetailModel.getSteps()));
                } else {
                    //如果是空步骤列表，且也不是格式化步骤  就默认不显示步骤布局
                    if (StringUtil.isStrEmpty(mWorkDetailModel.getAddition())) {
                        stepLayout.setVisibility(View.GONE);
                    }
                }
                /**
                 * 提醒属性控制
                 */
                if (mWorkDetailModel.getRemind() != 0) {
                    // Remind is a count of minutes, so 30 shows "30分钟"; a value of 0 hides the
                    // reminder row.
                    remindTv.setText(mWorkDetailModel.getRemind() + "分钟");
                } else {
                    remindLayout.setVisibility(View.GONE);
                }
                /**
                 * 周期属性控制 默认不显示编辑重复
                 */
                if (mWorkDetailModel.is_loop()) {
                    // A looped item shows its repeat rule only once the App-wide loop table has
                    // loaded. While the table is null, the row is hidden even for a looped item.
                    cycleLayout.setVisibility(View.VISIBLE);

                    if(App.getInstance().getWorkLoop() != null){
                        // Codes starting with 1 to 5 are looked up whole in the loop table, and
                        // the label is shown with "重复" appended.
                        if(mWorkDetailModel.getLoop().startsWith("1")||mWorkDetailModel.getLoop().startsWith("2")||mWorkDetailModel.getLoop().startsWith("3")||mWorkDetailModel.getLoop().startsWith("4")||mWorkDetailModel.getLoop().startsWith("5")){
                            cycleTv.setText(App.getInstance().getWorkLoop().get(mWorkDetailModel.getLoop()).toString()+"重复");

                        }else{
                            // Unit codes take the text after the last "-" as the count, so "day-3"
                            // shows "每3天重复" and "month-2" shows "每2月重复". A code with any other
                            // prefix leaves cycleTv with whatever text it already had.
                            if(mWorkDetailModel.getLoop().startsWith("day")){
                                String loop = mWorkDetailModel.getLoop();
                                String substring = loop.substring(loop.lastIndexOf("-")+1, loop.length());
                                cycleTv.setText("每"+substring+"天重复");

                            }else if(mWorkDetailModel.getLoop().startsWith("month")){
                                String loop = mWorkDetailModel.getLoop();
                                String substring = loop.substring(loop.lastIndexOf("-")+1, loop.length());
                                cycleTv.setText("每"+substring+"月重复");

                            }else if(mWorkDetailModel.getLoop().startsWith("week")){
                                String loop = mWorkDetailModel.getLoop();
                                String substring = loop.substring(loop.lastIndexOf("-")+1, loop.length());
                                cycleTv.setText("每"+substring+"周重复");

                            }else if(mWorkDetailModel.getLoop().startsWith("year")){
                                String loop = mWorkDetailModel.getLoop();
                                String substring = loop.substring(loop.lastIndexOf("-")+1, loop.length());
                                cycleTv.setText("每"+substring+"年重复");

                            }
                        }
                    }else {
                        cycleLayout.setVisibility(View.GONE);
                    }

                }else {
                    cycleLayout.setVisibility(View.GONE);
                }
            }

            /**
             * finish 显示出完成按钮
             * {@link #isU}
             */

            for (int i = 0; mWorkDetailModel.getTo_user_obj() != null && i < mWorkDetailModel.getTo_user_obj().size(); i++) {
                if (mWorkDetailModel.getTo_user_obj().get(i) != null) {
                    if ((mWorkDetailModel.getTo_user_obj().get(i)).getId() == CurrentUser.getInstance().getId()) {
                        // initData only ever sets isU to true. It therefore holds across reloads
                        // until a finish click clears it.
                        isU = true;
                    }
                }
            }

            // Button rules. An assignee sees finish, and additionally edit and delete when they
            // are also the creator and the status is not "complete". A non-assignee creator
            // sees edit and delete while the status is not "complete". A "complete" or empty
            // status hides all three buttons.
            if (!isU) {
                // INVISIBLE keeps the button's space in the layout, while GONE collapses it; the
                // branches below may still change this.
                workFinish.setVisibility(View.INVISIBLE);

                if (!StringUtil.isStrEmpty(mWorkWrapperModel.getStatus())) {
                    if (!mWorkWrapperModel.getStatus().equals("complete")) {
                        if (mWorkDetailModel.getUser().getId() == CurrentUser.getInstance().getId()) {
                            workDel.setVisibility(View.VISIBLE);
                            workEdt.setVisibility(View.VISIBLE);
                            workFinish.setVisibility(View.INVISIBLE);
                        } else {
                            workDel.setVisibility(View.GONE);
                            workEdt.setVisibility(View.GONE);
                            workFinish.setVisibility(View.GONE);
                        }
                    } else {
                        workEdt.setVisibility(View.GONE);
                        workDel.setVisibility(View.GONE);
                        workFinish.setVisibility(View.GONE);
                    }

                } else {
                    workEdt.setVisibility(View.GONE);
                    workDel.setVisibility(View.GONE);
                    workFinish.setVisibility(View.GONE);
                }
            } else {
                workFinish.setVisibility(View.VISIBLE);
                if (mWorkDetailModel.getUser().getId() == CurrentUser.getInstance().getId()) {
                    if (!StringUtil.isStrEmpty(mWorkWrapperModel.getStatus())) {
                        if (!mWorkWrapperModel.getStatus().equals("complete")) {
                            workEdt.setVisibility(View.VISIBLE);
                            workDel.setVisibility(View.VISIBLE);
                        } else {
                            workEdt.setVisibility(View.GONE);
                            workDel.setVisibility(View.GONE);
                            workFinish.setVisibility(View.GONE);
                        }
                    } else {
                        workFinish.setVisibility(View.GONE);
                        workDel.setVisibility(View.GONE);
                        workEdt.setVisibility(View.GONE);
                    }
                } else {
                    workDel.setVisibility(View.GONE);
                    workEdt.setVisibility(View.GONE);
                    if (StringUtil.isStrEmpty(mWorkWrapperModel.getStatus()) || mWorkWrapperModel.getStatus().equals("complete")) {
                        workFinish.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Runs after onCreate on first start, and again each time the screen returns, for example from
     * WorkPlanFinishAct or AddWorkplanAct, so the item is fetched afresh. Unlike onCreate, it does
     * not check from.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Must run after setContentView, because every lookup here targets the inflated layout.
     */
    private void initView() {
        topbar_back = findViewById(R.id.topbar_back_img);
        topbar_title = findViewById(R.id.topbar_title_txt);
        day = findViewById(R.id.act_work_detail_day);
        week = findViewById(R.id.act_work_detail_week);
        time = findViewById(R.id.act_work_detail_time);
        delay_day = findViewById(R.id.act_work_detail_delay);
        delayLayout = findViewById(R.id.act_work_detail_delay_layout);

        maker = findViewById(R.id.act_work_detail_maker_tv);
        creator = findViewById(R.id.act_work_detail_creator_tv);
        content = findViewById(R.id.act_work_detail_content);
        picLayout = findViewById(R.id.act_work_detail_pic_layout);
        attachLayout = findViewById(R.id.act_work_detail_attach_layout);
        stepLayout = findViewById(R.id.act_work_detail_step_layout);
        attachPicLayout = findViewById(R.id.act_work_detail_attach_pic_layout);
        stepEdt = findViewById(R.id.act_work_detail_step_edt);
        stepRecy = findViewById(R.id.act_work_detail_step_recy);

        cycleLayout = findViewById(R.id.act_work_detail_cycle_layout);
        cycleTv = findViewById(R.id.act_work_detail_cycle_tv);

        attachBottomLayout = findViewById(R.id.act_work_detail_attach_bottom_layout);
        workFinish = findViewById(R.id.act_work_detail_bt_finish);
        workEdt = findViewById(R.id.act_work_detail_bt_edt);
        workDel = findViewById(R.id.act_work_detail_bt_del);

        stepEditLayout = findViewById(R.id.act_work_detail_step_edit_layout);
        stepTitleLayout = findViewById(R.id.act_work_detail_step_title_layout);
        stepIcon = findViewById(R.id.act_work_detail_step_icon);
        remindLayout = findViewById(R.id.act_work_detail_remind_layout);
        remindTv = findViewById(R.id.act_work_detail_remind_tv);

        topbar_back.setVisibility(View.VISIBLE);
        topbar_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back_grey_button));
        // This activity receives the clicks; onClick tells them apart by view id.
        topbar_back.setOnClickListener(this);
        topbar_title.setVisibility(View.VISIBLE);
        topbar_title.setText("家务事详情");

        workFinish.setOnClickListener(this);
        workEdt.setOnClickListener(this);
        workDel.setOnClickListener(this);
        stepEditLayout.setOnClickListener(this);
        stepTitleLayout.setOnClickListener(this);

        // Without a token, all three action buttons start hidden. initData runs right after this
        // and then applies its own button rules.
        if(StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
            workFinish.setVisibility(View.GONE);
            workEdt.setVisibility(View.GONE);
            workDel.setVisibility(View.GONE);
        }
    }

    /**
     * Only an edit result closes this screen: request 10001 from the edit click, with RESULT_OK
     * and an "exit" extra of true. Other results leave it to the reload in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            System.out.println((data==null)+"data是否为空");
            if(data != null){
                //edit return
                if(requestCode==10001){

                    if (data.getBooleanExtra("exit",false)) {
                        finish();
                    }

                }
            }

        }
    }


    /**
     * 重写返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no source, or from "list", just finishes. Any other source, such as "push",
        // opens MainActivity first. The key event is then still passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            LDebug.o(this,"onKeyDown");
            if(StringUtil.isStrEmpty(from)){
                finish();
            }else if("list".equals(from)){
                finish();
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_work_detail_bt_finish:
                    // Recomputes isU, since an earlier finish click cleared it. Only an assignee
                    // gets past the check below.
                    if(("push".equals(from) || "list".equals(from))){
                        if (mWorkDetailModel.getTo_user_obj() != null) {
                            for (int i = 0; i < mWorkDetailModel.getTo_user_obj().size(); i++) {
                                if (mWorkDetailModel.getTo_user_obj().get(i) != null) {
                                    if ((mWorkDetailModel.getTo_user_obj().get(i)).getId() == CurrentUser.getInstance().getId()) {
                                        isU = true;
                                    }
                                }
                            }
                        }

                        //判断是否需要上传，无论自己还是个人都可以完成
                        if (isU) {
                            //完成（attach is_attach）
                            if (mWorkDetailModel.is_attach()) {//需要上传图片
                                // Items that need photos go to WorkPlanFinishAct, and others are
                                // finished here through doFinish. Both paths send work_id when it
                                // is non-zero and the item id otherwise.
                                Intent finishIntent = new Intent(this, WorkPlanFinishAct.class);
                                if(mWorkDetailModel.getWork_id()!=0) {
                                    finishIntent.putExtra("id", mWorkDetailModel.getWork_id());
                                }else{
                                    finishIntent.putExtra("id", mWorkDetailModel.getId());
                                }
                                startActivity(finishIntent);
                            } else {//不需要上传，直接完成  执行者调用不需要图片的完成接口
                                if (mWorkDetailModel.getWork_id() != 0) {
                                    doFinish(mWorkDetailModel.getWork_id());
                                } else {
                                    doFinish(mWorkDetailModel.getId());
                                }
                            }
                            // Cleared after each attempt, so the next click recomputes it from the
                            // assignee list.
                            isU = false;
                            VibratorSoundUtil.getInstance(this).vibration();//震动
                        } else {
                            Toast.makeText(this, "执行者不是你无法完成任务", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                break;
            case R.id.act_work_detail_bt_del:
                //del
                if(("push".equals(from) || "list".equals(from))){
                    if(mWorkDetailModel!=null) {
                        // Deletes by the item id directly; work_id is not consulted here.
                        delWorkPlan(mWorkDetailModel.getId());
                    }
                }
                break;
            case R.id.act_work_detail_bt_edt:
                //edt
                if(("push".equals(from) || "list".equals(from))){
                    if(mWorkDetailModel!=null) {
                        Intent intent = new Intent(this, AddWorkplanAct.class);
                        // The model travels as an intent extra together with from set to "edit".
                        // Request code 10001 is the one onActivityResult checks.
                        intent.putExtra("model", mWorkDetailModel);
                        intent.putExtra("from","edit");
                        startActivityForResult(intent, 10001);
                    }
                }
                break;
            case R.id.act_work_detail_step_title_layout:
                // When the text is limited to 6 lines, the check is posted so that getLineCount
                // reads the laid-out text. The text expands only if it really fills all 6 lines.
                // Otherwise the text is cut back to 6 lines and the icon is reset.
                if(stepEdt.getMaxLines()==6){
                    stepEdt.post(new Runnable() {
                        @Override
                        public void run() {
                            if(stepEdt.getLineCount()==6){//实现了折叠的效果
                                stepEdt.setMaxLines(Integer.MAX_VALUE);
                                stepIcon.setBackground(ContextCompat.getDrawable(ActiveWorkDetailAct.this , R.drawable.ccells_button_down));
                            }
                        }
                    });
                }else{
                    stepEdt.setMaxLines(6);
                    stepIcon.setBackground(ContextCompat.getDrawable(ActiveWorkDetailAct.this ,R.drawable.ccells_button));
                }
                break;
            case R.id.act_work_detail_step_edit_layout:
                // The same fold toggle as the step title layout above, so tapping either area has
                // the same effect.
                if(stepEdt.getMaxLines()==6){
                    stepEdt.post(new Runnable() {
                        @Override
                        public void run() {
                            if(stepEdt.getLineCount()==6){//实现了折叠的效果
                                stepEdt.setMaxLines(Integer.MAX_VALUE);
                                stepIcon.setBackground(ContextCompat.getDrawable(ActiveWorkDetailAct.this , R.drawable.ccells_button_down));
                            }
                        }
                    });
                }else{
                    stepEdt.setMaxLines(6);
                    stepIcon.setBackground(ContextCompat.getDrawable(ActiveWorkDetailAct.this ,R.drawable.ccells_button));
                }
                break;
            case R.id.topbar_back_img:
                // The same routing as the hardware back key in onKeyDown.
                if(StringUtil.isStrEmpty(from)){
                    finish();
                }else if("list".equals(from)){
                    finish();
                }else{
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }



    //不需要上传图片时直接调用完成接口
    private void doFinish(int id) {
        // Completes an item that needs no photos. It posts a multipart form holding only the token
        // to the photo-upload endpoint, and also passes the token as its own argument.
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.addFormDataPart("token", CurrentUser.getInstance().getToken());
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        HttpRequestHelper2.getInstance().getApiServes().uploadWorkFinishImg(id,body,CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests an unbounded number of items, so the response is delivered to
                        // onNext.
                        s.request(Long.MAX_VALUE);

                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> result) {
                        // The raw status string is toasted for every response. Only "success"
                        // returns to MainActivity and closes this screen.
                        Toast.makeText(ActiveWorkDetailAct.this, result.getStatus(), Toast.LENGTH_SHORT).show();
                        if ("success".equals(result.getStatus())) {
                            LDebug.o(ActiveWorkDetailAct.this,"do finish result="+result.toString());
                            Intent intent = new Intent(ActiveWorkDetailAct.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(ActiveWorkDetailAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }




    //显示图片
    private void showNoticeImg(final ArrayList<String> pics,LinearLayout picLayout,final int size,int type){
        // A copy, so the rows' remove(0) calls below leave the model's lists whole.
        final ArrayList<String> urllist = new ArrayList<>(pics);
        ///增加布局
        picLayout.removeAllViews();
        //width  use size
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // A single image is shown as a 197dp square, and any other count as 91.3dp squares. The
        // margins of 20 and 10 are raw pixels. Every image view in the call shares this one
        // LayoutParams object.
        if(size==1){
            layoutParams.width = AppUtil.dip2px(197);
        }else{
            layoutParams.width = AppUtil.dip2px(91.3f);
        }
        layoutParams.height = layoutParams.width;
        layoutParams.leftMargin=20;
        layoutParams.topMargin=10;

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin=10;
        layoutParams2.leftMargin=10;

        // Type 1 puts every image in a single row.
        if(type==1){//1-3
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(layoutParams2);
            for(final String path : urllist) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//自适应裁剪保持图片比例
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPic(Constants.BASE_URL+path);
                    }
                });

                Glide.with(this).load(Constants.BASE_URL+path).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(imageView);
                layout.addView(imageView);
            }
            picLayout.addView(layout);
        }else if(type==2){//4-6
            // Type 2 builds two rows. Row 0 shows the head of the list and removes it three times,
            // using up the first three images.
            for(int i=0;i<2;i++){
                LinearLayout layout = new LinearLayout(this);
                layout.setLayoutParams(layoutParams2);
                int len = 3;
                for(int j=0;j<len;j++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//自适应裁剪保持图片比例
                    layout.addView(imageView);
                    if(i==0){
                        Glide.with(this).load(Constants.BASE_URL+urllist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(imageView);
                        final String s = urllist.get(0);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL+s);
                            }
                        });
                        urllist.remove(0);
                    }else{
                        Glide.with(this).load(Constants.BASE_URL+urllist.get(j)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(imageView);
                        final String s = urllist.get(j);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL+s);
                            }
                        });
                        // Row 1 reads by position and resets len to the number of images left, so
                        // it shows every leftover image. With 5 images, row 1 shows the 4th at j=0
                        // (len becomes 2) and the 5th at j=1, then stops.
                        len = urllist.size();
                    }
                }
                picLayout.addView(layout);
            }
        }else if(type==3){//7-9

            // Type 3 works the same way with three rows. Rows 0 and 1 use up six images from the
            // head, and row 2 shows all the rest, so 10 images put four in the last row.
            for(int i=0;i<3;i++){
                LinearLayout layout = new LinearLayout(this);
                layout.setLayoutParams(layoutParams2);
                int len = 3;
                for(int j=0;j<len;j++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//自适应裁剪保持图片比例
                    layout.addView(imageView);
                    if(i==0||i==1){
                        Glide.with(this).load(Constants.BASE_URL+urllist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(imageView);
                        final String s = urllist.get(0);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL+s);
                            }
                        });
                        urllist.remove(0);
                    }else{
                        final String s = urllist.get(j);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL+s);
                            }
                        });
                        Glide.with(this).load(Constants.BASE_URL+urllist.get(j)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(imageView);
                        len = urllist.size();
                    }
                }
        // Each row is added to the container once all of its images are in place.
        picLayout.addView(layout);
                }

        }

    }

    /**
     * Opens the single-picture viewer with the absolute image URL under "weburl". Every
     * thumbnail's click lands here with BASE_URL already prepended.
     */
    private void showPic(String url){
        Intent intent = new Intent(this,PicSingleShowAct.class);
        intent.putExtra("weburl",url);
        startActivity(intent);
    }

    /**
     * Deletes the item by its id. onError toasts the error message.
     */
    private void delWorkPlan(int id) {
        HttpRequestHelper2.getInstance().getApiServes().delWorkPlan(id,CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<String>>() {
                    @Override
                    public void onSubscribe(Subscription s) {}

                    @Override
                    public void onNext(ResponseData<String> result) {
                        // Only "success" toasts "删除成功" and closes the screen; any other status
                        // shows nothing.
                        if (result.getStatus().equals("success")) {
                            Toast.makeText(ActiveWorkDetailAct.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(ActiveWorkDetailAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
