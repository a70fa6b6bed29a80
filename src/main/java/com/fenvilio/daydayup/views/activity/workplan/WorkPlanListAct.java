/*
 * Shows the household tasks for one chosen day as two timeline lists, one for unfinished items and
 * one for finished items, under a month or week calendar. getWorkList posts the selected date and
 * replaces the shared pending, complete and fail lists, which both adapters read directly. It runs
 * after a calendar tap, a pull-to-refresh, each return to the screen and each successful finish.
 * getLoopFormat loads the repeat-label map into App, and getWorkTuijianIson decides which screen
 * the add button opens. Rows link to detail, edit and finish screens, and doFinish marks a plain
 * item done on the server before the list reloads.
 */
package com.fenvilio.daydayup.views.activity.workplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.models.WorkPlanAllList;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.NewbieGuide.HighLight;
import com.fenvilio.daydayup.utils.NewbieGuide.NewbieGuide;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.utils.VibratorSoundUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.ActiveDetail.ActiveWorkDetailAct;
import com.fenvilio.daydayup.views.activity.picshow.PicSingleShowAct;
import com.fenvilio.daydayup.views.viewcustom.FullyLinearLayoutManager;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import com.jeek.calendar.widget.calendar.WeekBarView;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * The inner adapters are non-static, so they read this activity's list fields and date directly
 * and call its toastMsg, pattern and doFinish methods.
 */
public class WorkPlanListAct extends BaseActivity {

    /**
     * Collapse toggles: checking cb1 hides the unfinished list layout mLayout1, and checking cb2
     * hides the finished list layout mLayout2.
     */
    CheckBox cb1;
    CheckBox cb2;
    RelativeLayout mLayout1;
    RelativeLayout mLayout2;
    private RecyclerView recyclerView, recyclerView2;
    private MyRecyclerAdapter mAdapter;
    private MyRecyclerAdapter2 mAdapter2;
    private SwipeToLoadLayout mSwipeLayout;
    /**
     * Family id taken from the launching intent's "id" extra, or -1 when it is absent. The edit
     * button refuses to open the edit screen while it is -1, and the value is forwarded to the add
     * and edit screens.
     */
    int familyId;
    private TextView tv_num, tv_num1;
    private RelativeLayout topbarLayout, calendarLayout, titleLayout, collapseLayout, countLayout;
    private ImageView back, collapse;
    private TextView title;
    private WeekBarView weekBarView;
    private MonthCalendarView monthCalendarView;
    private WeekCalendarView weekCalendarView;
    /**
     * One Calendar instance shared by the date listener, which overwrites it with each tapped day,
     * and by initData, which reads it once to build today's date string.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Week calendar row height in pixels, read from the week_calendar_height dimension resource.
     */
    private int mRowSize;
    /**
     * Selected day as year-month-day with two-digit month and day. It is the request key for
     * getWorkList and is handed to the add screen. Compared with App's today date, it also decides
     * whether finish checkboxes appear.
     */
    private String date;
    /**
     * Weekday names from R.array.calendar_week, indexed Monday first (index 0) through Sunday
     * (index 6) by the date listener below.
     */
    private String[] weeks;
    private TextView titleDate;
    private ImageView img_add_workplan;
    /**
     * Starts as true and is overwritten only by a success reply from getWorkTuijianIson, so a
     * failed or missing reply keeps the initial value.
     */
    boolean tuijian_ison = true;

    /**
     * One listener serves both the month and week calendars, so a tap in either view updates the
     * title and the date string and reloads the list.
     */
    private OnCalendarClickListener onCalendarClickListener = new OnCalendarClickListener() {
        @Override
        public void onClickDate(int year, int month, int day) {
            // The month arrives zero-based, as Calendar.set expects; both the title and the
            // request string add 1 to it.
            calendar.set(year, month, day);

            // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. Subtracting 2 maps Monday to
            // 0 and Saturday to 5, and Sunday's -1 is wrapped to 6, so weeks is indexed Monday
            // first.
            int weekIndex = (calendar.get(Calendar.DAY_OF_WEEK) - 2);
            if (weekIndex == -1) {
                weekIndex = 6;
            }
            // The title shows the year, the one-based month, the day and the weekday name picked
            // above.
            titleDate.setText(year + "年  " + (month + 1) + "月" + day + "  " + weeks[weekIndex]);
            String sm = "";
            String sd = "";
            // Zero-pads month and day to two digits. Month index 8 with day 7 becomes "09" and
            // "07"; month index 10 with day 21 becomes "11" and "21".
            if (month + 1 < 10) {
                sm = "0" + (month + 1);
            } else {
                sm = String.valueOf(month + 1);
            }
            if (day < 10) {
                sd = "0" + day;
            } else {
                sd = String.valueOf(day);
            }
            date = year + "-" + sm + "-" + sd;
            // Every tap sends a fresh server request for the newly chosen day.
            getWorkList();
        }

        // Paging the calendar without picking a day leaves the date and the list unchanged.
        @Override
        public void onPageChange(int year, int month, int day) {
        }
    };

    /**
     * Item lists for the selected day. Both adapters read these fields by reference on every bind
     * and count, so getWorkList can swap in new list objects and then only needs to notify or
     * reattach the adapters.
     */
    ArrayList<WorkDetailModel> complete = new ArrayList<>();
    ArrayList<WorkDetailModel> pending = new ArrayList<>();
    ArrayList<WorkDetailModel> fail = new ArrayList<>();

    /**
     * Order matters here. weeks is loaded before initView because the calendar listener wired
     * there indexes it. initView creates both adapters before getLoopFormat's reply calls
     * notifyDataSetChanged on them. The list itself is first loaded from onResume, which runs
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workplan_list);
        familyId = getIntent().getIntExtra("id", -1);
        weeks = getResources().getStringArray(R.array.calendar_week);
        mRowSize = getResources().getDimensionPixelSize(R.dimen.week_calendar_height);
        initView();
        getWorkTuijianIson();
        getLoopFormat();
        initData();
        // Guide overlay under the label act_work, built from item_cover_act_work. The view id
        // passed with the layout is the control that dismisses it, and tapping elsewhere does not.
        // alwaysShow(false) means it is not forced to appear on every visit.
        NewbieGuide.with(this)
                .setLabel("act_work")
                .addHighLight(null, HighLight.Type.CIRCLE)
                .setEveryWhereCancelable(false)
                .alwaysShow(false)
                .setLayoutRes(R.layout.item_cover_act_work, R.id.item_cover_act_work_cancel)
                .show();
    }

    /**
     * Builds today's date in the same padded year-month-day form the calendar listener uses. It
     * stores the result in App as today's date and also resets date to it. The unfinished list
     * later compares date with this stored value.
     */
    private void initData() {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        String sm = "";
        String sd = "";
        if (m < 10) sm = "0" + m;
        else sm = String.valueOf(m);

        if (d < 10) sd = "0" + d;
        else sd = String.valueOf(d);

        date = y + "-" + sm + "-" + sd;
        App.getInstance().setTodayDate(date);
    }

    /**
     * Binds views and listeners. Both lists use a FullyLinearLayoutManager with auto-measure on
     * and nested scrolling off. Each adapter gets a click listener that opens ActiveWorkDetailAct
     * for the tapped item.
     */
    private void initView() {
        topbarLayout = findViewById(R.id.activity_meals_topbar_layout);
        calendarLayout = findViewById(R.id.activity_meals_calendar_layout);
        titleLayout = findViewById(R.id.activity_meals_title_layout);
        title = findViewById(R.id.topbar_title_txt);
        back = findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        title.setText("家务事");
        back.setBackground(getResources().getDrawable(R.drawable.back_button));
        tv_num = findViewById(R.id.fragment_today_report_list_tv_pending_num);
        tv_num1 = findViewById(R.id.fragment_today_report_list_tv_pending_num1);
        cb1 = findViewById(R.id.today_report_cb_food);
        cb2 = findViewById(R.id.today_report_cb_food1);
        collapseLayout = findViewById(R.id.activity_meals_collapse_layout);
        collapse = findViewById(R.id.activity_meals_collapse);
        titleDate = findViewById(R.id.activity_meals_titledate);
        back.setOnClickListener(this);
        collapseLayout.setOnClickListener(this);
        mLayout1 = findViewById(R.id.workplan_list_recyclerview_layout);
        mLayout2 = findViewById(R.id.workplan_list_recyclerview_layout2);
        recyclerView = findViewById(R.id.workplan_list_recyclerview);
        recyclerView2 = findViewById(R.id.workplan_list_recyclerview2);

        mSwipeLayout = findViewById(R.id.swipeToLoad);
        // Pull-to-refresh is the swipe layout's only action: finishing the refresh is delayed 500
        // ms and load-more is turned off.
        mSwipeLayout.setRefreshCompleteDelayDuration(500);
        mSwipeLayout.setLoadMoreEnabled(false);  //关闭上拉加载

        mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {  //下拉刷新
            @Override
            public void onRefresh() {
                // A pull-down reloads the date currently selected, not today.
                getWorkList();
            }
        });
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new MyRecyclerAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // Opens the detail screen for an unfinished item. A nonzero work_id takes priority over id
        // as the "id" extra, and the item's own date plus "list" as "from" are sent along.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (pending.get(position) != null) {
                    Intent intent = new Intent(WorkPlanListAct.this, ActiveWorkDetailAct.class);
                    if (pending.get(position).getWork_id() != 0) {
                        intent.putExtra("id", pending.get(position).getWork_id());
                    } else {
                        intent.putExtra("id", pending.get(position).getId());
                    }
                    intent.putExtra("date", pending.get(position).getDate());
                    intent.putExtra("from", "list");
                    WorkPlanListAct.this.startActivity(intent);
                } else {
                    toastMsg("参数错误，请退出APP再重新打开");
                }
            }
        });

        FullyLinearLayoutManager linearLayoutManager2 = new FullyLinearLayoutManager(this);

        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager2.setSmoothScrollbarEnabled(true);
        linearLayoutManager2.setAutoMeasureEnabled(true);

        recyclerView2.setLayoutManager(linearLayoutManager2);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setNestedScrollingEnabled(false);
        mAdapter2 = new MyRecyclerAdapter2(this);
        recyclerView2.setAdapter(mAdapter2);
        // Same detail navigation for the finished list, reading from complete instead of pending.
        mAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (complete.get(position) != null) {
                    Intent intent = new Intent(WorkPlanListAct.this, ActiveWorkDetailAct.class);
                    if (complete.get(position).getWork_id() != 0) {
                        intent.putExtra("id", complete.get(position).getWork_id());
                    } else {
                        intent.putExtra("id", complete.get(position).getId());
                    }
                    intent.putExtra("date", complete.get(position).getDate());
                    intent.putExtra("from", "list");
                    WorkPlanListAct.this.startActivity(intent);
                } else {
                    toastMsg("参数错误，请退出APP再重新打开");
                }
            }
        });

        weekBarView = findViewById(R.id.activity_meals_weekbar);
        monthCalendarView = findViewById(R.id.activity_meals_monthcalendar);
        weekCalendarView = findViewById(R.id.activity_meals_weekcalendar);

        // Both calendar views share one listener, so taps in either view drive the same date
        // state.
        monthCalendarView.setOnCalendarClickListener(onCalendarClickListener);
        weekCalendarView.setOnCalendarClickListener(onCalendarClickListener);
        // clickSelf is called only after the listener is attached, so any click the month view
        // reports reaches onCalendarClickListener.
        monthCalendarView.clickSelf();

        img_add_workplan = findViewById(R.id.workplan_icon_button_task_add);
        img_add_workplan.setOnClickListener(this);

        // Checked means collapsed: the matching list layout goes GONE, and unchecking shows it
        // again.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLayout1.setVisibility(View.GONE);
                } else {
                    mLayout1.setVisibility(View.VISIBLE);
                }
            }
        });
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLayout2.setVisibility(View.GONE);
                } else {
                    mLayout2.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Adapter for unfinished items, backed by the activity's pending field rather than its own
     * copy. A row shows the content, time, attachment, reminder, repeat and overdue markers, a
     * picture and assignee chips. It also has an edit button for the item's creator and a finish
     * checkbox for the current user's own items on today's date.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private OnItemClickListener mOnItemClickListener;
        /**
         * Edit permission, decided on each tap of the edit icon. It is an adapter field and is
         * written only inside the assignee loop of that click handler.
         */
        boolean canEdit;

        public MyRecyclerAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public MyRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_workplan_vlist, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Each branch sets visibility explicitly both ways because RecyclerView reuses holders.
         * Without that, a view hidden for one item would stay hidden for the next item bound to
         * the same holder.
         */
        @Override
        public void onBindViewHolder(MyRecyclerAdapter.MyViewHolder holder, final int position) {
            if (pending.size() > 0) {
                final WorkDetailModel item = pending.get(position);
                // Forwards row taps, with the bound position, to the listener set in initView.
                holder.parent_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
//                do show top timeline bkg
                if (position == 0) {
                    // The first row hides the top timeline segment, so the line begins at the
                    // first item.
                    holder.timeline_top.setVisibility(View.GONE);
                } else {
                    holder.timeline_top.setVisibility(View.VISIBLE);
                }
//               ******************************************************************cotent
                if (!TextUtils.isEmpty(item.getContent())) {
                    // Content goes through pattern, which strips angle-bracket tags and &nbsp;
                    // entities before display.
                    holder.tv_content.setText(pattern(item.getContent()));
                } else {
                    holder.tv_content.setText("");
                }
// ********************************set time text
                if (TextUtils.isEmpty(item.getTime())) {
                    // An empty time shows a fixed all-day label instead of a clock time.
                    holder.tv_time.setText("全天");
                } else {
                    holder.tv_time.setText(item.getTime());
                }

//                do show tips pending content:Attachment,push,loop
                if (item.is_attach() || item.getRemind() > 0 || item.is_loop()) {
                    holder.tipsLayout.setVisibility(View.GONE);
                } else {
                    holder.tipsLayout.setVisibility(View.GONE);
                }
                holder.tipsLayout.setVisibility(View.GONE);

//                do show attachment
                if (item.is_attach()) {
                    holder.img_attach.setVisibility(View.VISIBLE);
                } else {
                    holder.img_attach.setVisibility(View.GONE);
                }

//                do show clock
                if (item.getRemind() > 0) {
                    // A positive remind value shows the bell icon and a label with that number
                    // inserted, so remind 15 puts 15 into the label. Zero or a negative value
                    // hides both.
                    holder.img_push.setVisibility(View.VISIBLE);
                    holder.tv_push.setVisibility(View.VISIBLE);
                    holder.tv_push.setText("前" + item.getRemind() + "分提醒");
                } else {
                    holder.img_push.setVisibility(View.GONE);
                    holder.tv_push.setVisibility(View.GONE);
                }
//                do show loop
                if (item.is_loop()) {
                    // The repeat text needs the map loaded by getLoopFormat. Until App holds it,
                    // the loop icon shows but the text stays hidden.
                    holder.img_loop.setVisibility(View.VISIBLE);
                    if (App.getInstance().getWorkLoop() != null) {

                        // Codes starting with 1 to 5 are looked up whole in the App map, and the
                        // value is shown with the repeat suffix. Codes starting with day, month,
                        // week or year carry their interval after the last dash, so a code like
                        // day-3 yields "3" and the every-3-days label.
                        if (item.getLoop().startsWith("1") || item.getLoop().startsWith("2") || item.getLoop().startsWith("3") || item.getLoop().startsWith("4") || item.getLoop().startsWith("5")) {
                            holder.tv_loop.setText(App.getInstance().getWorkLoop().get(item.getLoop()).toString() + "重复");
                        } else if (item.getLoop().startsWith("day")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "天重复");
                        } else if (item.getLoop().startsWith("month")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "月重复");
                        } else if (item.getLoop().startsWith("week")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "周重复");
                        } else if (item.getLoop().startsWith("year")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "年重复");
                        }
                        holder.tv_loop.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_loop.setVisibility(View.GONE);
                    }
                } else {
                    holder.img_loop.setVisibility(View.GONE);
                    holder.tv_loop.setVisibility(View.GONE);
                }

                // Overdue items show the delay banner, with days_overdue in its label.
                if (item.is_overdue()) {
                    holder.delay_layout.setVisibility(View.VISIBLE);
                    holder.tv_delay.setText("已延时" + item.getDays_overdue() + "天");
                } else {
                    holder.delay_layout.setVisibility(View.GONE);
                }


                // The edit icon appears only on items whose user_id equals the current user's id.
                if (item.getUser_id() == CurrentUser.getInstance().getId()) {
                    holder.img_edit.setVisibility(View.VISIBLE);
                } else {
                    holder.img_edit.setVisibility(View.GONE);
                }
                holder.img_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing requires a known family id; with -1 a toast is shown instead.
                        if (familyId != -1) {
                            // A LORD may edit whatever the assignees, so canEdit starts from that,
                            // also for an item with none.
                            canEdit = CurrentUser.getInstance().getRole() != null && CurrentUser.getInstance().getRole().getName().equals("LORD");
                            for (int i = 0; i < item.getTo_user_obj().size(); i++) {
                                // && binds tighter than ||, so this reads: (the current user has a
                                // role and it is LORD) or the current user's phone equals this
                                // assignee's phone. The first match sets canEdit and ends the
                                // scan, so a LORD passes on the first assignee.
                                if (CurrentUser.getInstance().getRole() != null && CurrentUser.getInstance().getRole().getName().equals("LORD") || CurrentUser.getInstance().getPhone().equals(item.getTo_user_obj().get(i).getPhone())) {
                                    canEdit = true;
                                    break;
                                } else {
                                    canEdit = false;
                                }
                            }
                            if (canEdit) {
                                Intent intent = new Intent(WorkPlanListAct.this, AddWorkplanAct.class);
                                intent.putExtra("id", familyId);
                                // The item goes to AddWorkplanAct as "model" with "from" set to
                                // "edit", so the add screen opens for editing this item.
                                if (pending.size() > 0) {
                                    intent.putExtra("model", pending.get(position));
                                    intent.putExtra("from", "edit");
                                }
                                WorkPlanListAct.this.startActivity(intent);
                            } else {
                                toastMsg("您没有权限编辑家务事");
                            }
                        } else {
                            toastMsg("family id is null");
                        }
                    }
                });
                // The finish checkbox starts INVISIBLE, so it still takes up its space. It is
                // shown only when the current user is an assignee, matched by id, and the selected
                // date equals App's today date, so items can be ticked only on today's view.
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                // With no assignees the checkbox stays invisible and gets no click handler.
                if (item.getTo_user_obj().size() > 0) {
                    for (int i = 0; i < item.getTo_user_obj().size(); i++) {
                        if (CurrentUser.getInstance().getId() == pending.get(position).getTo_user_obj().get(i).getId()) {
                            if (date.equals(App.getInstance().getTodayDate())) {
                                holder.mCheckBox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Reset to unchecked because holders are reused and a ticked box could carry
                    // over from another item.
                    holder.mCheckBox.setChecked(false);
                    holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Items that need an attachment are not finished here: the box is
                            // unticked again and WorkPlanFinishAct opens. Other items go straight
                            // to doFinish. Both paths send work_id when nonzero and id otherwise,
                            // and both vibrate.
                            if (item.is_attach()) {
                                holder.mCheckBox.setChecked(false);
                                Intent intent = new Intent(WorkPlanListAct.this, WorkPlanFinishAct.class);
                                intent.putExtra("id", pending.get(position).getWork_id() != 0 ? pending.get(position).getWork_id() : pending.get(position).getId());
                                WorkPlanListAct.this.startActivity(intent);
                            } else {
                                if (pending.get(position).getWork_id() != 0) {
                                    doFinish(pending.get(position).getWork_id());
                                } else {
                                    doFinish(pending.get(position).getId());
                                }
                            }
                            VibratorSoundUtil.getInstance(mContext).vibration();
                        }
                    });
                }
//     ****************************************************image

                if (item.getPics().size() > 0) {
                    // Only the first picture is loaded. Its path is appended to
                    // Constants.BASE_URL, with width and height query parameters of 500.
                    holder.pic.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(Constants.BASE_URL + item.getPics().get(0) + "?width=500&height=500").into(holder.pic);
                } else {
                    holder.pic.setVisibility(View.GONE);
                }

//                do show user header
                holder.userImgLayout.removeAllViews();
                if (item.getTo_user_obj().size() > 0) {
                    // Assignee chips: one single-line, end-ellipsized TextView per assignee. They
                    // are rebuilt from scratch after removeAllViews, so recycled rows don't keep
                    // old chips.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.leftMargin = 10;
                    params.topMargin = 10;
                    params.bottomMargin = 10;
                    for (int i = 0; i < item.getTo_user_obj().size(); i++) {
                        TextView tv = new TextView(WorkPlanListAct.this);
                        String name = "";
                        // A LORD assignee shows its nickname if one is set. Without one, it gets
                        // one fixed label when its id equals the family's lord_id and another for
                        // any other LORD. Other roles show their name, or a fixed fallback label
                        // when it is empty. The current user always shows as the fixed self label,
                        // which overrides both.
                        if ("LORD".equals(item.getTo_user_obj().get(i).getRole().getName())) {
                            if (!StringUtil.isStrEmpty(item.getTo_user_obj().get(i).getNickname())) {
                                name = item.getTo_user_obj().get(i).getNickname();
                            } else {
                                if (item.getTo_user_obj().get(i).getId() == App.getInstance().getMyFamily().getLord_id()) {
                                    name = "业主";
                                } else {
                                    name = "家庭成员";
                                }
                            }
                        } else {
                            if (!StringUtil.isStrEmpty(item.getTo_user_obj().get(i).getName())) {
                                name = item.getTo_user_obj().get(i).getName();
                            } else {
                                name = "阿姨";
                            }
                        }
                        if (item.getTo_user_obj().get(i).getId() == CurrentUser.getInstance().getId()) {
                            name = "我";
                        }
                        // Assignees flagged family_pending_delete get a suffix and the gray chip
                        // style; all others get the primary-colour chip.
                        if (item.getTo_user_obj().get(i).isFamily_pending_delete()) {
                            name += "-待交接";
                            tv.setBackground(getResources().getDrawable(R.drawable.background_b7_notice_manager));
                            tv.setTextColor(getResources().getColor(R.color.gray_b7));
                        } else {
                            tv.setBackground(getResources().getDrawable(R.drawable.background_shape_origin_lable2));
                            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                        tv.setText(name);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setMaxLines(1);
                        tv.setLayoutParams(params);
                        holder.userImgLayout.addView(tv);
                    }
                }
// properly set vertical line height
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.dip2px(1), RelativeLayout.LayoutParams.MATCH_PARENT);

                // The vertical timeline line is 1dp wide and must match the row's content height,
                // which is known only after layout. This one-shot pre-draw listener copies the
                // measured height into the line and centers it. It then removes itself and returns
                // false to skip the current frame, so the next draw uses the new size.
                holder.content_layout.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                params.height = holder.content_layout.getMeasuredHeight();
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                holder.img_middle_line.setLayoutParams(params);
                                holder.content_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });

            } else {
                toastMsg("列表为空");
            }
        }

        /**
         * Counts the live pending field, so the adapter sees the new size once it is notified
         * after getWorkList replaces the list.
         */
        @Override
        public int getItemCount() {
            return pending.size();
        }

        /**
         * Holds the row views of item_workplan_vlist, each looked up once per holder.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout pic_layout, delay_layout, tipsLayout;
            private ImageView pic;
            private TextView tv_time;
            private TextView tv_content;
            private TextView tv_push;
            private TextView tv_loop;
            private TextView tv_delay;
            private CheckBox mCheckBox;
            private LinearLayout userImgLayout;
            private RelativeLayout parent_layout, content_layout;
            private ImageView img_push;
            private ImageView img_attach;
            private ImageView img_loop;
            private ImageView timeline_top;
            private ImageView img_middle_line;
            private ImageView img_edit;

            public MyViewHolder(View itemView) {
                super(itemView);
                pic_layout = itemView.findViewById(R.id.workpan_list_pic_grid_layout);
                pic = itemView.findViewById(R.id.wokpan_list_pic);
                parent_layout = itemView.findViewById(R.id.workpan_list_item_layout);
                tv_time = itemView.findViewById(R.id.workpan_list_tv_time);
                tv_content = itemView.findViewById(R.id.workpan_list_tv_content);
                mCheckBox = itemView.findViewById(R.id.workpan_list_checkbox_done);
                userImgLayout = itemView.findViewById(R.id.workpan_list_executor_user_img_layout);
                img_push = itemView.findViewById(R.id.workpan_list_icon_cell_task_push);
                img_attach = itemView.findViewById(R.id.workpan_list_icon_cell_attachment);
                img_loop = itemView.findViewById(R.id.workpan_list_icon_cell_task_loop);
                timeline_top = itemView.findViewById(R.id.workpan_list_icon_work_timeline_top);
                img_middle_line = itemView.findViewById(R.id.workpan_list_icon_work_timeline_middle);
                content_layout = itemView.findViewById(R.id.workpan_list_icon_work_content_layout);
                img_edit = itemView.findViewById(R.id.workpan_list_img_edit);
                tv_push = itemView.findViewById(R.id.workpan_list_icon_cell_task_push_tv);
                tv_loop = itemView.findViewById(R.id.workpan_list_icon_cell_task_loop_tv);
                tv_delay = itemView.findViewById(R.id.workpan_list_item_tv_delay);
                delay_layout = itemView.findViewById(R.id.workpan_list_item_delay_layout);
                tipsLayout = itemView.findViewById(R.id.workpan_list_executor_layout);
            }
        }
    }

    /**
     * Adapter for finished items, backed by complete. Rows use the same view ids as unfinished
     * rows, with some differences. The content is struck through, the checkbox is a disabled
     * ticked marker, the edit icon is always hidden and assignee names fall back to phone numbers.
     */
    class MyRecyclerAdapter2 extends RecyclerView.Adapter<MyRecyclerAdapter2.MyViewHolder2> {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private OnItemClickListener mOnItemClickListener2;

        public MyRecyclerAdapter2(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener2 = listener;
        }

        @Override
        public MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_workplan_vlist2, parent, false);
            return new MyViewHolder2(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder2 holder, final int position) {
            if (complete.size() > 0) {
                WorkDetailModel item = complete.get(position);
                // A row tap opens ActiveWorkDetailAct for the finished item. It prefers a nonzero
                // work_id over id and passes the date and "from" set to "list".
                holder.parent_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (complete.get(position) != null) {
                            Intent intent = new Intent(WorkPlanListAct.this, ActiveWorkDetailAct.class);
                            if (complete.get(position).getWork_id() != 0) {
                                intent.putExtra("id", complete.get(position).getWork_id());
                            } else {
                                intent.putExtra("id", complete.get(position).getId());
                            }
                            intent.putExtra("date", complete.get(position).getDate());
                            intent.putExtra("from", "list");
                            WorkPlanListAct.this.startActivity(intent);
                        } else {
                            toastMsg("参数错误，请退出APP再重新打开");
                        }

                        if (mOnItemClickListener2 != null) {
                            mOnItemClickListener2.onItemClick(v, position);
                        }
                    }
                });

                if (position == 0) {
                    holder.timeline_top.setVisibility(View.GONE);
                } else {
                    holder.timeline_top.setVisibility(View.VISIBLE);
                }
                holder.mCheckBox.setVisibility(View.VISIBLE);
//            ***************************************************content
                if (!TextUtils.isEmpty(item.getContent())) {
                    holder.tv_content.setText(pattern(item.getContent()));
                    // setFlags makes the paint draw the finished content struck through.
                    holder.tv_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_content.setText("");
                }

//            *********************************************date1
                if (TextUtils.isEmpty(item.getTime())) {
                    // Same all-day fallback as the unfinished list when no time is set.
                    holder.tv_time.setText("全天");
                } else {
                    holder.tv_time.setText(item.getTime());
                }

                holder.tipsLayout.setVisibility(View.GONE);

//              do show attachment
                if (item.is_attach()) {
                    holder.img_attach.setVisibility(View.VISIBLE);
                } else {
                    holder.img_attach.setVisibility(View.GONE);
                }

//                do show clock
                if (item.getRemind() > 0) {
                    holder.img_push.setVisibility(View.VISIBLE);
                    holder.tv_push.setVisibility(View.VISIBLE);
                    holder.tv_push.setText("前" + item.getRemind() + "分提醒");
                } else {
                    holder.img_push.setVisibility(View.GONE);
                    holder.tv_push.setVisibility(View.GONE);
                }

//                do show loop
                if (item.is_loop()) {
                    holder.img_loop.setVisibility(View.VISIBLE);
                    holder.tv_loop.setVisibility(View.VISIBLE);
                    // The repeat label follows the same rules as the unfinished list: numbered
                    // codes come from the App map, and day, month, week or year codes use the part
                    // after the last dash.
                    if (App.getInstance().getWorkLoop() != null) {
                        if (item.getLoop().startsWith("1") || item.getLoop().startsWith("2") || item.getLoop().startsWith("3") || item.getLoop().startsWith("4") || item.getLoop().startsWith("5")) {
                            holder.tv_loop.setText(App.getInstance().getWorkLoop().get(item.getLoop()).toString() + "重复");
                        } else if (item.getLoop().startsWith("day")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "天重复");
                        } else if (item.getLoop().startsWith("month")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "月重复");
                        } else if (item.getLoop().startsWith("week")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "周重复");
                        } else if (item.getLoop().startsWith("year")) {
                            String loop = item.getLoop();
                            String s = loop.substring(loop.lastIndexOf("-") + 1, loop.length());
                            holder.tv_loop.setText("每" + s + "年重复");
                        }
                        holder.tv_loop.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_loop.setVisibility(View.GONE);
                    }

                } else {
                    holder.img_loop.setVisibility(View.GONE);
                    holder.tv_loop.setVisibility(View.GONE);
                }

                if (item.is_overdue()) {
                    holder.delay_layout.setVisibility(View.VISIBLE);
                    holder.tv_delay.setText("已延时" + item.getDays_overdue() + "天");
                } else {
                    holder.delay_layout.setVisibility(View.GONE);
                }

                // Finished rows are display only: no edit icon, and the checkbox is disabled and
                // always ticked.
                holder.img_edit.setVisibility(View.GONE);
                holder.mCheckBox.setEnabled(false);
                holder.mCheckBox.setChecked(true);

                if (item.getPics().size() > 0) {
                    holder.pic.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(Constants.BASE_URL + item.getPics().get(0) + "?width=500&height=500").into(holder.pic);
                } else {
                    holder.pic.setVisibility(View.GONE);
                }

                holder.userImgLayout.removeAllViews();
                if (item.getTo_user_obj().size() > 0) {
                    // Chips here have a fixed 60dp width and no bottom margin, unlike the
                    // full-width chips of the unfinished list.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.width = AppUtil.dip2px(60);
                    params.leftMargin = 10;
                    params.topMargin = 10;
                    for (int i = 0; i < item.getTo_user_obj().size(); i++) {
                        TextView tv = new TextView(WorkPlanListAct.this);
                        String name = "";
                        // Name order: the self label for the current user, the nickname for LORD,
                        // the name otherwise. An empty result falls back to the assignee's phone.
                        if (item.getTo_user_obj().get(i).getId() == CurrentUser.getInstance().getId()) {
                            name = "我";
                        } else if ("LORD".equals(item.getTo_user_obj().get(i).getRole().getName())) {
                            name = item.getTo_user_obj().get(i).getNickname();
                        } else {
                            name = item.getTo_user_obj().get(i).getName();
                        }
                        if (StringUtil.isStrEmpty(name)) {
                            name = item.getTo_user_obj().get(i).getPhone();
                        }
                        if (item.getTo_user_obj().get(i).isFamily_pending_delete()) {
                            name += "-待交接";
                            tv.setBackground(getResources().getDrawable(R.drawable.background_b7_notice_manager));
                            tv.setTextColor(getResources().getColor(R.color.gray_b7));
                        } else {
                            tv.setBackground(getResources().getDrawable(R.drawable.background_shape_origin_lable2));
                            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                        tv.setText(name);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setMaxLines(1);
                        tv.setBackground(getResources().getDrawable(R.drawable.background_b7_notice_manager));
                        tv.setTextColor(getResources().getColor(R.color.gray_b7));
                        tv.setLayoutParams(params);
                        holder.userImgLayout.addView(tv);
                    }
                }
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.dip2px(1), RelativeLayout.LayoutParams.MATCH_PARENT);

                // Same one-shot measurement as the unfinished list: it sizes the 1dp timeline line
                // to the content height before the next frame.
                holder.content_layout.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                params.height = holder.content_layout.getMeasuredHeight();
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                holder.img_middle_line.setLayoutParams(params);
                                holder.content_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });
            } else {
                toastMsg("列表为空");
            }
        }

        /**
         * Counts the live complete field.
         */
        @Override
        public int getItemCount() {
            return complete.size();
        }

        class MyViewHolder2 extends RecyclerView.ViewHolder {
            private LinearLayout pic_layout, delay_layout, tipsLayout;
            private ImageView pic;
            private TextView tv_time;
            private TextView tv_content, tv_push, tv_loop, tv_delay;
            private CheckBox mCheckBox;
            private LinearLayout userImgLayout;
            private RelativeLayout parent_layout, content_layout;
            private ImageView img_push;
            private ImageView img_attach;
            private ImageView img_loop;
            private ImageView timeline_top;
            private ImageView img_middle_line;
            private ImageView img_edit;

            public MyViewHolder2(View itemView) {
                super(itemView);
                pic_layout = itemView.findViewById(R.id.workpan_list_pic_grid_layout);
                pic = itemView.findViewById(R.id.wokpan_list_pic);
                parent_layout = itemView.findViewById(R.id.workpan_list_item_layout2);
                tv_time = itemView.findViewById(R.id.workpan_list_tv_time);
                tv_content = itemView.findViewById(R.id.workpan_list_tv_content);
                mCheckBox = itemView.findViewById(R.id.workpan_list_checkbox_done);
                userImgLayout = itemView.findViewById(R.id.workpan_list_executor_user_img_layout);
                img_push = itemView.findViewById(R.id.workpan_list_icon_cell_task_push);
                img_attach = itemView.findViewById(R.id.workpan_list_icon_cell_attachment);
                img_loop = itemView.findViewById(R.id.workpan_list_icon_cell_task_loop);
                timeline_top = itemView.findViewById(R.id.workpan_list_icon_work_timeline_top);
                img_middle_line = itemView.findViewById(R.id.workpan_list_icon_work_timeline_middle);
                content_layout = itemView.findViewById(R.id.workpan_list_icon_work_content_layout);
                img_edit = itemView.findViewById(R.id.workpan_list_img_edit);
                tv_push = itemView.findViewById(R.id.workpan_list_icon_cell_task_push_tv);
                tv_loop = itemView.findViewById(R.id.workpan_list_icon_cell_task_loop_tv);
                tv_delay = itemView.findViewById(R.id.workpan_list_item_tv_delay);
                delay_layout = itemView.findViewById(R.id.workpan_list_item_delay_layout);
                tipsLayout = itemView.findViewById(R.id.workpan_list_executor_layout);
            }
        }
    }

    /**
     * Posts {"date": date} as JSON with the user's token and, on a success status, rebuilds all
     * three lists for that day. Without a token no request is made. The subscriber wrapper is
     * created with true here, unlike the two settings requests. The refresh indicator is stopped
     * on success, on a server error and on a transport error.
     */
    private void getWorkList() {
        JSONObject object = new JSONObject();
        try {
            object.put("date", date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            HttpRequestHelper2.getInstance().getApiServes().getWorkPlanByDate(body, CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<WorkPlanAllList>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                        }

                        @Override
                        public void onNext(ResponseData<WorkPlanAllList> workAllResultModel) {
                            LDebug.o(WorkPlanListAct.this, workAllResultModel.toString());
                            if ("success".equals(workAllResultModel.getStatus())) {
                                LDebug.o(WorkPlanListAct.this, "workplan list ...........====" + workAllResultModel.toString());
                                // pending is replaced by the server's list object, which the
                                // adapter then reads directly.
                                pending = workAllResultModel.getData().getPending();
                                LDebug.o(WorkPlanListAct.this, "pending.size="+pending.size() + " ; pending...... =" + workAllResultModel.getData().getPending());
                                // A missing complete or fail list clears the old one instead, so
                                // the previous day's items do not linger.
                                if (workAllResultModel.getData().getComplete() != null) {
                                    complete = workAllResultModel.getData().getComplete();
                                    LDebug.o(WorkPlanListAct.this, "complete.size="+complete.size() + " ; complete...... =" + workAllResultModel.getData().getComplete());
                                } else {
                                    complete.clear();
                                }
                                if (workAllResultModel.getData().getFail() != null) {
                                    fail = workAllResultModel.getData().getFail();
                                    LDebug.o(WorkPlanListAct.this, "fail.size=" + fail.size() + " ; fail.........=" + workAllResultModel.getData().getFail());
                                    // Failed items are appended into pending, so the first list
                                    // and tv_num cover unfinished and failed items together; 3
                                    // pending and 2 failed give a count of 5.
                                    pending.addAll(fail);
                                } else {
                                    fail.clear();
                                }

                                tv_num.setText("" + pending.size());
                                tv_num1.setText("" + complete.size());
                                // The unfinished adapter is notified when it has items. When
                                // pending is empty, the adapter (with its click listener) is
                                // attached again so the RecyclerView drops its old rows.
                                if (pending.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                    LDebug.o(WorkPlanListAct.this, "pending size =" + pending.size());
                                } else {
                                    recyclerView.setAdapter(mAdapter);
                                }
                                // The finished list gets a new adapter in both branches, so its
                                // rows are always rebuilt from complete.
                                if (complete.size() > 0) {
                                    mAdapter2 = new MyRecyclerAdapter2(WorkPlanListAct.this);
                                    recyclerView2.setAdapter(mAdapter2);
                                    LDebug.o(WorkPlanListAct.this, "complete size =" + complete.size());
                                } else {
                                    mAdapter2 = new MyRecyclerAdapter2(WorkPlanListAct.this);
                                    recyclerView2.setAdapter(mAdapter2);
                                }
                                mSwipeLayout.setRefreshing(false);
                            } else {
                                // A non-success status shows the server message and stops
                                // refreshing, leaving the lists as they were.
                                toastMsg(workAllResultModel.getMessage());
                                mSwipeLayout.setRefreshing(false);
                            }
                        }

                        // Transport errors only stop the refresh indicator; the lists keep their
                        // previous contents.
                        @Override
                        public void onError(final Throwable e) {
                            mSwipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {
                        }

                    }));
        }
    }

    /**
     * Handles the views registered with this activity, after super.onClick has run for the base
     * activity. Back closes the screen, the collapse control swaps the calendars and the add
     * button opens the add flow.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.activity_meals_collapse_layout:
                // The month and week views are toggled as a pair, so exactly one is visible, and
                // the collapse icon switches to match.
                if (monthCalendarView.getVisibility() == View.VISIBLE) {
                    monthCalendarView.setVisibility(View.GONE);
                    weekCalendarView.setVisibility(View.VISIBLE);
                    collapse.setBackground(getResources().getDrawable(R.drawable.icon_button_calendar_normed));
                } else {
                    monthCalendarView.setVisibility(View.VISIBLE);
                    weekCalendarView.setVisibility(View.GONE);
                    collapse.setBackground(getResources().getDrawable(R.drawable.icon_button_calendar_highlight));
                }
                break;

            case R.id.workplan_icon_button_task_add:
                Intent intent;
                // tuijian_ison picks between WorkPlanTuiJianAct and AddWorkplanAct. Either one
                // receives the selected date and familyId.
                if (!tuijian_ison) {
                    intent = new Intent(this, AddWorkplanAct.class);
                } else {
                    intent = new Intent(this, WorkPlanTuiJianAct.class);
                }
                intent.putExtra("date", date);
                intent.putExtra("id", familyId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches the boolean setting that decides the add button's target. A success reply overwrites
     * tuijian_ison, and a non-success status toasts the message. Transport errors are ignored,
     * which leaves the previous value in place.
     */
    private void getWorkTuijianIson() {
        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            HttpRequestHelper2.getInstance().getApiServes().getWorkPlanTuijianIsOn(CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<Boolean>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                        }

                        @Override
                        public void onNext(ResponseData<Boolean> booleanResponseData) {
                            if ("success".equals(booleanResponseData.getStatus())) {
                                // getData is unboxed into the boolean field.
                                tuijian_ison = booleanResponseData.getData();
                            } else {
                                toastMsg(booleanResponseData.getMessage());
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }

                    }));
        }

    }

    /**
     * Fetches the table that maps numbered repeat codes to display text. Gson converts the
     * JsonObject into a HashMap, which is stored in App and read by the loop branch of both
     * adapters.
     */
    private void getLoopFormat() {
        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            HttpRequestHelper2.getInstance().getApiServes().getWorkPlanLoop(CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<JsonObject>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                        }

                        @Override
                        public void onNext(ResponseData<JsonObject> loopFormatResultModel) {
                            if ("success".equals(loopFormatResultModel.getStatus())) {
                                JsonObject map = loopFormatResultModel.getData();
                                Gson gson = new Gson();
                                HashMap<String, String> r = new HashMap<>();
                                // r only supplies the class, a plain HashMap with no type
                                // arguments, so Gson picks the value types from the JSON. The
                                // adapters only call toString on values they look up.
                                App.getInstance().setWorkLoop(gson.fromJson(map, r.getClass()));
                                // Rebinding both lists lets rows bound before the map arrived show
                                // their repeat text.
                                mAdapter.notifyDataSetChanged();
                                mAdapter2.notifyDataSetChanged();
                            } else {
                                toastMsg(loopFormatResultModel.getMessage());
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }

                    }));
        }

    }

    /**
     * Reloads the list every time the screen becomes visible. That covers the first show after
     * onCreate and every return from the detail, add, edit and finish screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWorkList();
    }

    /**
     * Marks one item done by posting, to uploadWorkFinishImg with the given id, a multipart form
     * whose only field is the token. The token is also passed as a separate argument. On success
     * the status string is toasted and getWorkList reloads, so the lists show what the server now
     * reports for the day.
     */
    private void doFinish(int id) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.addFormDataPart("token", CurrentUser.getInstance().getToken());
        // FORM type makes the body multipart/form-data.
        builder.setType(MultipartBody.FORM);
        MultipartBody requestBody = builder.build();
        HttpRequestHelper2.getInstance().getApiServes().uploadWorkFinishImg(id, requestBody, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests an unbounded number of items from upstream.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> jsonResultModel) {
                        if ("success".equals(jsonResultModel.getStatus())) {
                            LDebug.o(WorkPlanListAct.this, "do finish result=" + jsonResultModel.toString());
                            toastMsg(jsonResultModel.getStatus());
                            getWorkList();
                        } else {
                            toastMsg(jsonResultModel.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        // Transport errors show the exception message, and the list is not
                        // reloaded.
                        toastMsg(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                }));
    }

    /**
     * Strips every <...> tag and every &nbsp; entity from item content. The non-greedy .*? ends
     * each match at the first >. So "<p>Mop&nbsp;floor</p>" loses <p> and </p>, then &nbsp;, and
     * gives "Mopfloor"; entities are removed, not turned into spaces.
     */
    private String pattern(String from) {
        String to = from;
        Pattern r = Pattern.compile("<(.*?)>");
        Matcher m = r.matcher(from);
        while (m.find()) {
            // replace removes every copy of the matched tag from to at once. Later matches of the
            // same tag find nothing left to remove.
            to = to.replace(m.group(), "");
        }
        to = to.replace("&nbsp;", "");
        return to;
    }

    /**
     * Opens PicSingleShowAct for one picture URL, passed as the "weburl" extra.
     */
    private void showPic(String url) {
        Intent intent = new Intent(this, PicSingleShowAct.class);
        intent.putExtra("weburl", url);
        startActivity(intent);
    }


    /**
     * 显示图片 picWidthType 1 为全屏显示,其他为正常图片大小 layoutType 1为第一排显示，2为2排布局，3为3排布局
     */
    private void showNoticeImg(WorkDetailModel notice, LinearLayout noticeImageLayout, int picWidthType, int layoutType) {
        // pics is a new list filled by addAll, so the remove calls below shrink only this local
        // list and never the model's picture list.
        ArrayList pics = new ArrayList<>();
        pics.clear();
        pics.addAll(notice.getPics());
        noticeImageLayout.removeAllViews();
        LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Every slot is square: the height copies the chosen width, which is 197dp or 91.3dp
        // converted to pixels by AppUtil.dip2px.
        if (picWidthType == 1) {  //全屏显示图片 width: 197dp

            imgparams.width = AppUtil.dip2px(197);
        } else {
            imgparams.width = AppUtil.dip2px(91.3f);  //正常尺寸 为 width: 91.3dp
        }

        imgparams.height = imgparams.width;
        imgparams.leftMargin = 10;
        imgparams.topMargin = 10;

        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llparams.topMargin = 10;
        llparams.leftMargin = 10;
        // Layout 1 puts all the pictures in one horizontal row.
        if (layoutType == 1) {
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(llparams);

            for (int j = 0; j < pics.size(); j++) {
                ImageView img = new ImageView(this);

                img.setLayoutParams(imgparams);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide
                        .with(this)
                        .load(Constants.BASE_URL + pics.get(j))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(img);
                ll.addView(img);
            }
            noticeImageLayout.addView(ll);
        } else if (layoutType == 2) {
            // Layout 2 has two rows. The first row loads the head of pics three times, removing it
            // each time, so it takes the first three pictures. The second row loads by index and
            // resets count to the number of pictures left after its first load. With 5 pictures,
            // the first row shows pictures 1 to 3 and the second shows pictures 4 and 5.
            for (int j = 0; j < 2; j++) {
                LinearLayout ll = new LinearLayout(this);
                ll.setLayoutParams(llparams);

                int count = 3;
                for (int i = 0; i < count; i++) {
                    ImageView img = new ImageView(this);

                    img.setLayoutParams(imgparams);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Each ImageView is added to its row before Glide is asked to load into it.
                    ll.addView(img);
                    if (j == 0) {
                        Glide
                                .with(this)
                                .load(Constants.BASE_URL + pics.get(0))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(HolderPicUtil.getInstance().getHolderPic())
                                .into(img);
                        pics.remove(0);
                    } else {
                        Glide
                                .with(this)
                                .load(Constants.BASE_URL + pics.get(i))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(HolderPicUtil.getInstance().getHolderPic())
                                .into(img);
                        count = pics.size();
                    }

                }
                noticeImageLayout.addView(ll);
            }
        } else if (layoutType == 3) {
            // Layout 3 has three rows. Rows 0 and 1 each take three pictures from the head of
            // pics, and row 2 shows what is left, so 8 pictures split 3, 3 and 2.
            for (int j = 0; j < 3; j++) {
                LinearLayout ll = new LinearLayout(this);
                ll.setLayoutParams(llparams);

                int count = 3;
                for (int i = 0; i < count; i++) {
                    ImageView img = new ImageView(this);
                    img.setLayoutParams(imgparams);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ll.addView(img);
                    if (j == 0 || j == 1) {
                        Glide
                                .with(this)
                                .load(Constants.BASE_URL + pics.get(0))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(HolderPicUtil.getInstance().getHolderPic())
                                .into(img);
                        pics.remove(0);
                    } else {
                        Glide
                                .with(this)
                                .load(Constants.BASE_URL + pics.get(i))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(HolderPicUtil.getInstance().getHolderPic())
                                .into(img);
                        count = pics.size();
                    }

                }
                noticeImageLayout.addView(ll);
            }
        }

    }
}
