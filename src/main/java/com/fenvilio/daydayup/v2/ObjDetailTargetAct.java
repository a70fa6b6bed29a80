/*
 * Builds a detail page for the record whose id comes in the "id" extra. The page has an add
 * button, a list of the record's own work or notice entries, a list of the response's work or
 * notice entries, and a list of related records. onResume() calls getObjDetail(), which fetches
 * everything in one request; its onNext splits the record's fingers into work and notice lists and
 * passes them to the inner adapters. changeTab() switches between the work side and the notice
 * side. tabType holds the side the next call will show and lastTabType the side on screen, and
 * onResume() and onActivityResult() copy lastTabType back so a refetch keeps the user's side. A
 * two-step guide popup, over the add button and then over the tab toggle, appears until it has
 * been dismissed once.
 */
package com.fenvilio.daydayup.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FoodRecipeModel;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.ObjDetailHNPModel;
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.models.ObjFingerModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.adapter.discover.discoverobj.ObjListAdapter2;
import com.fenvilio.daydayup.views.viewcustom.GuidePopWindow;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ObjDetailTargetAct extends BaseActivity {

    /**
     * Caller tag from the "from" extra. Only "jujiawork" and "mynotice" are acted on: they choose
     * the starting side in initTabType() and decide whether onNext fills mRecyclerView and calls
     * changeTab(). Any other value, including a missing extra, leaves mRecyclerView with no
     * adapter.
     */
    private String from;
    private ImageView img_back;
    private WorkDetailModel workDetailModel;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;
    private RecyclerView mRecyclerView3;
    /**
     * Record id sent to getObjWorkNP. It is 0 when the extra is missing, because getIntExtra
     * returns the default it is given.
     */
    private int hand_id;
    /**
     * Body of the last successful response. hand and the four lists below are copied out of it on
     * each fetch.
     */
    private ObjDetailHNPModel hnpModel;
    /**
     * The loaded record. It is null until a fetch succeeds with data, which is why addAction() and
     * MyAdapter2 check it before reading its id.
     */
    private ObjDetailModel hand;
    private String handTitle;
    private TextView title;
    private RelativeLayout tab1;
    private ImageView addImg;
    private TextView title1, title2, title3, title4, addTv;
    private ImageView tabImg1, addIcon;
    private TextView tabTv1;
    /**
     * Shared by MyAdapter4's click handler. The handler clears the list and adds one id before
     * each launch, so the extra always carries a single recipe id.
     */
    private ArrayList<Integer> foodIdList = new ArrayList<>();
    private MyAdapter mAdapter;
    private MyAdapter2 mAdapter2;
    private MyAdapter3 mAdapter3;
    private LinearLayoutManager manager;
    private LinearLayoutManager manager2;
    private LinearLayoutManager manager3;
    /**
     * Starts as an empty list so relatedHandAdapter can be built in initView() before any data
     * exists. Each successful fetch replaces the reference with the list from the response.
     */
    private ArrayList<ObjDetailModel> related_hand = new ArrayList<>();
    /**
     * work and notice are replaced by each fetch. Their sizes decide whether onNext builds a new
     * mAdapter2 or mAdapter3.
     */
    private ArrayList<WorkDetailModel> work = new ArrayList<>();
    private ArrayList<NoticeModel2> notice = new ArrayList<>();
    private ArrayList<FoodRecipeModel> recipe = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingers;
    /**
     * The record's fingers of type work and notice. These two instances are kept for the
     * activity's life, and each fetch clears and refills them, so mAdapter keeps pointing at the
     * same lists it was given.
     */
    private ArrayList<ObjFingerModel> fingerWorks = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingerNotice = new ArrayList<>();
    /**
     * Side the next changeTab() call will show: 1 for work, 2 for notice. After any matching
     * changeTab() branch it is the opposite of lastTabType, so one tap on the toggle shows the
     * other side.
     */
    private int tabType = 1;
    /**
     * Second switch read by changeTab(). Every matching branch there leaves it at 1 on exit;
     * onActivityResult() copies lastTabTypeRecipe back into it.
     */
    private int tabTypeRecipe = 1;
    /**
     * Chooses what addAction() opens: 1 opens AddWorkplanAct, 2 opens SendAnnouncementAct.
     * changeTab() sets it together with the side, so the add button always matches the side the
     * labels show.
     */
    private int addType = 1;

    /**
     * Side currently on screen, written by changeTab(). onResume() and onActivityResult() read it
     * back into tabType.
     */
    private int lastTabType = 1;
    /**
     * Written by changeTab() and copied back into tabTypeRecipe by onActivityResult().
     */
    private int lastTabTypeRecipe = 1;
    /**
     * Adapter of the bottom list. It is built once in initView() and given new data by each
     * successful fetch.
     */
    ObjListAdapter2 relatedHandAdapter;
    /**
     * Outer scroller holding all the lists. The guide's dismiss handler scrolls it so tab1 can
     * anchor the second guide.
     */
    ScrollView scrollview;
    boolean isRecipe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail2_1);
        hand_id = getIntent().getIntExtra("id", 0);
        handTitle = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        // This must run before initView() only for the log line. The side it chooses is the first
        // one onResume() shows.
        initTabType();
        LDebug.o(this, "init" + "  tabType = " + tabType);
        // initView() must run before the first fetch, because onNext and changeTab() write to
        // relatedHandAdapter, mAdapter and the header views it looks up.
        initView();
        // The popup must exist before onResume() starts the fetch, since onNext ends in
        // showFirstPopup(), which needs popWindow and the showed flag read here.
        initPopWindow();
    }

    /**
     * Picks the starting side from the "from" extra. Any other value keeps the field defaults of 1
     * for tabType, lastTabType and addType, which is the work side.
     */
    private void initTabType() {

        if ("jujiawork".equals(from)) {
            lastTabType = 1;  //默认是家务事
            tabType = 1;
            addType = 1;
        } else if ("mynotice".equals(from)) {
            // For "mynotice", addType 2 makes the add button open SendAnnouncementAct even before
            // the first fetch has finished.
            tabType = 2;
            addType = 2;
            lastTabType = 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The side last shown is put back before the refetch, so changeTab() inside onNext shows it
        // again: first the side initTabType() chose from "from", later the one the user was on.
        tabType = lastTabType;
        // Runs on every resume, including the return from the add and preview screens, so the
        // lists are reloaded after the user adds something elsewhere.
        getObjDetail();
    }

    /**
     * Loads the record, its related records and its work, notice and recipe lists in one request,
     * then rebuilds the lists and labels from the response.
     */
    private void getObjDetail() {
        // The request runs on an io thread, and the result is observed on the main thread, where
        // the views are touched. The true passed to observeOn is RxJava's delayError flag, so an
        // error is delivered only after items already queued.
        HttpRequestHelper2.getInstance().getApiServes()
                .getObjWorkNP(hand_id, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<ResponseData<ObjDetailHNPModel>>(true, this, new Subscriber<ResponseData<ObjDetailHNPModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<ObjDetailHNPModel> objDetailModelResponseData) {
                        // A non-success status only shows the server's message. The page keeps
                        // what the last successful fetch put on screen.
                        if ("success".equals(objDetailModelResponseData.getStatus())) {

                            hnpModel = objDetailModelResponseData.getData();
                            // A success without data returns before any field or view changes, so
                            // the earlier content stays in place.
                            if (hnpModel == null) {
                                return;
                            }
                            // These lines replace the previous lists by reference. Adapters that
                            // still hold the old lists get the new ones through the setData calls
                            // below or in changeTab().
                            hand = hnpModel.getHand();
                            related_hand = hnpModel.getRelated_hand();
                            work = hnpModel.getWork();
                            notice = hnpModel.getNotice();
                            recipe = hnpModel.getRecipe();

                            // The related list is refreshed on every successful fetch, whatever
                            // the "from" value.
                            relatedHandAdapter.setData(related_hand);
                            // A new adapter is built on each fetch that has entries. When a list
                            // is empty, the field keeps what an earlier fetch set, or stays null,
                            // and the code below then falls back to a fresh empty adapter.
                            if (work.size() > 0) {
                                mAdapter2 = new MyAdapter2(ObjDetailTargetAct.this);
                            }
                            if (notice.size() > 0) {
                                mAdapter3 = new MyAdapter3(ObjDetailTargetAct.this);
                            }
                            // Only work and notice fingers are kept; pic, text and other types are
                            // dropped, and matching is exact and case-sensitive. When hand is null
                            // or has no fingers, both lists keep what an earlier fetch put in
                            // them. For example, fingers of types work, text, notice, work give
                            // fingerWorks two entries and fingerNotice one.
                            if (hand != null && hand.getFingers().size() > 0) {
                                fingerWorks.clear();
                                fingerNotice.clear();
                                for (int i = 0; i < hand.getFingers().size(); i++) {
                                    ObjFingerModel finger = hand.getFingers().get(i);
                                    if ("work".equals(finger.getType())) {
                                        fingerWorks.add(finger);
                                    } else if ("notice".equals(finger.getType())) {
                                        fingerNotice.add(finger);
                                    }
                                }
                            }

                            // The jujiawork path shows the work side and then, like the mynotice
                            // path, goes through changeTab(), which sets the work labels and flips
                            // tabType to 2, so the next tab click shows notices.
                            if ("jujiawork".equals(from)) {
                                // The work side is filled first, but changeTab() then redraws for
                                // whichever side tabType holds. With lastTabType 2, because the
                                // user had switched to notices, this path ends on the notice side.
                                mAdapter.setData(fingerWorks);
                                if (mAdapter2 != null) {
                                    mRecyclerView.setAdapter(mAdapter2);
                                    mAdapter2.setData(work);
                                } else {
                                    // A fresh empty adapter makes sure no rows from an earlier
                                    // side stay in mRecyclerView when the response has no work
                                    // entries.
                                    MyAdapter2 adapter2Null = new MyAdapter2(ObjDetailTargetAct.this);
                                    adapter2Null.setData(new ArrayList<WorkDetailModel>());
                                    mRecyclerView.setAdapter(adapter2Null);
                                }
                                changeTab();
                            } else if ("mynotice".equals(from)) {
                                mAdapter.setData(fingerNotice);
                                if (mAdapter3 != null) {
                                    mRecyclerView.setAdapter(mAdapter3);
                                    mAdapter3.setData(notice);
                                } else {
                                    MyAdapter3 adapter3Null = new MyAdapter3(ObjDetailTargetAct.this);
                                    adapter3Null.setData(new ArrayList<NoticeModel2>());
                                    mRecyclerView.setAdapter(adapter3Null);
                                }
                                changeTab();
                            }
                            // The guide shows once the page is drawn, on the first use only.
                            showFirstPopup();

                        } else {
                            toastMsg(objDetailModelResponseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network and parsing failures show the throwable's message. As with a
                        // failed status, the page keeps its earlier content.
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LDebug.o("ObjDetailTargetAct onActivityResult");
        // This runs before onResume(), which puts back the same side.
        tabType = lastTabType;
        tabTypeRecipe = lastTabTypeRecipe;
    }

    /**
     * Looks up the views, routes their clicks to this activity's onClick() and sets up the three
     * lists. mRecyclerView gets its adapter only later, in onNext or changeTab().
     */
    private void initView() {
        img_back = findViewById(R.id.topbar_back_img);
        img_back.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
        img_back.setVisibility(View.VISIBLE);
        // Clicks from the back image, the add image and tab1 all reach onClick() below, which
        // routes them by view id.
        img_back.setOnClickListener(this);

        title = findViewById(R.id.topbar_title_txt);
        title.setText(handTitle);

        scrollview = findViewById(R.id.activity_obj_detail2_scrollview);

        addIcon = findViewById(R.id.activity_obj_detail2_top_layout_type_img);
        addTv = findViewById(R.id.activity_obj_detail2_top_layout_type_title);
        addImg = findViewById(R.id.activity_obj_detail2_top_layout_add_img);
        addImg.setOnClickListener(this);

        title4 = findViewById(R.id.activity_obj_detail2_bottom_title);
        title3 = findViewById(R.id.activity_obj_detail2_middle3_title);
        title2 = findViewById(R.id.activity_obj_detail2_middle2_title);
        title1 = findViewById(R.id.activity_obj_detail2_middle_title);
        // The two lower headings depend only on the title extra. title1 and title2 are set per
        // side by changeTab().
        title3.setText(handTitle + "相关内容");
        title4.setText(handTitle + "主题文章");

        tab1 = findViewById(R.id.activity_obj_detail2_middle3_layout_left1);
        tabImg1 = findViewById(R.id.activity_obj_detail2_middle3_layout_img1);
        tabTv1 = findViewById(R.id.activity_obj_detail2_middle3_layout_tv1);
        tab1.setOnClickListener(this);

        // mRecyclerView shows the response's work or notice list, mRecyclerView2 shows the
        // record's fingers through mAdapter, and mRecyclerView3 shows the related records.
        mRecyclerView = findViewById(R.id.activity_obj_detail2_middle_recyclerView);
        mRecyclerView2 = findViewById(R.id.activity_obj_detail2_middle2_recyclerView);
        mRecyclerView3 = findViewById(R.id.activity_obj_detail2_bottom_recyclerView);
        // Each list gets its own LinearLayoutManager, because a RecyclerView layout manager can be
        // attached to only one RecyclerView at a time.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets each list take the height of its content, so the three lists stack at
        // full length inside the ScrollView.
        manager.setAutoMeasureEnabled(true);
        manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        manager2.setSmoothScrollbarEnabled(true);
        manager2.setAutoMeasureEnabled(true);
        manager3 = new LinearLayoutManager(this);
        manager3.setOrientation(LinearLayoutManager.VERTICAL);
        manager3.setSmoothScrollbarEnabled(true);
        manager3.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off on all three lists so drags scroll the outer ScrollView
        // instead of the list under the finger.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView2.setLayoutManager(manager2);
        mRecyclerView2.setHasFixedSize(true);
        mRecyclerView2.setNestedScrollingEnabled(false);
        mRecyclerView3.setLayoutManager(manager3);
        mRecyclerView3.setHasFixedSize(true);
        mRecyclerView3.setNestedScrollingEnabled(false);

        // Built with the initial empty list so each fetch can simply call setData on it.
        relatedHandAdapter = new ObjListAdapter2(this, related_hand);
        mRecyclerView3.setAdapter(relatedHandAdapter);

        // mAdapter starts empty. onNext and changeTab() later give it fingerWorks or fingerNotice.
        mAdapter = new MyAdapter(this);
        mRecyclerView2.setAdapter(mAdapter);

    }

    //控制改变tab按钮样式
    public void changeTab() {

        // Shows the side named by tabType, records it in lastTabType and flips tabType, so calls
        // alternate. Trace: tabType 1 shows the work lists and sets addType 1, lastTabType 1 and
        // tabType 2; the next call shows the notice lists and sets addType 2, lastTabType 2 and
        // tabType 1. A pair of values that matches no branch changes nothing.
        LDebug.o(this, "on click before" + "  tabType = " + tabType);
        // Work side: mAdapter gets the work fingers, mRecyclerView gets the response's work list,
        // and the header and add button show the work labels.
        if (tabType == 1 && tabTypeRecipe == 1) {
            lastTabType = 1;
            lastTabTypeRecipe = 1;
            tabType = 2;
            isRecipe = false;
            addType = 1;
            if (mAdapter != null) {
                mAdapter.setData(fingerWorks);
            }

            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_houswork_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            addTv.setText("家务事");
            // The toggle's icon and text name the other side, the one a tap switches to. The add
            // button, addTv, title1 and title2 name the side on screen.
            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            tabTv1.setText("家庭要求");
            title1.setText("安排过的家务事");
            title2.setText("精选家务事");
            // When the fetch had no work entries and mAdapter2 is still null, a fresh empty
            // adapter replaces whatever mRecyclerView showed before.
            if (mAdapter2 != null) {
                mRecyclerView.setAdapter(mAdapter2);
                mAdapter2.setData(work);
            } else {
                MyAdapter2 adapter2Null = new MyAdapter2(ObjDetailTargetAct.this);
                adapter2Null.setData(new ArrayList<WorkDetailModel>());
                mRecyclerView.setAdapter(adapter2Null);
            }

        } else if (tabType == 1 && tabTypeRecipe == 2) {
            lastTabType = 1;
            lastTabTypeRecipe = 2;
            isRecipe = false;
            tabTypeRecipe = 1;
            addType = 2;
            if (mAdapter != null) {
                mAdapter.setData(fingerNotice);
            }
            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_house_require_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            addTv.setText("家庭要求");
            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            tabTv1.setText("家务事");
            title1.setText("安排过的家庭要求");
            title2.setText("精选家庭要求");
            if (mAdapter3 != null) {
                mRecyclerView.setAdapter(mAdapter3);
                mAdapter3.setData(notice);
            } else {
                MyAdapter3 adapter3Null = new MyAdapter3(ObjDetailTargetAct.this);
                adapter3Null.setData(new ArrayList<NoticeModel2>());
                mRecyclerView.setAdapter(adapter3Null);
            }

        } else if (tabType == 2 && tabTypeRecipe == 1) {
            lastTabType = 2;
            lastTabTypeRecipe = 1;
            tabType = 1;
            isRecipe = false;
            addType = 2;
            if (mAdapter != null) {
                mAdapter.setData(fingerNotice);
            }

            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_house_require_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            addTv.setText("家庭要求");
            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            tabTv1.setText("家务事");
            title1.setText("安排过的家庭要求");
            title2.setText("精选家庭要求");
            // Same empty-adapter fallback as the work side, used when the fetch had no notice
            // entries.
            if (mAdapter3 != null) {
                mRecyclerView.setAdapter(mAdapter3);
                mAdapter3.setData(notice);
            } else {
                MyAdapter3 adapter3Null = new MyAdapter3(ObjDetailTargetAct.this);
                adapter3Null.setData(new ArrayList<NoticeModel2>());
                mRecyclerView.setAdapter(adapter3Null);
            }

        }
        LDebug.o(this, "on click after" + "  tabType = " + tabType);
    }


    @Override
    public void onClick(View v) {
        // super.onClick(v) runs first. The switch then handles only the three views that
        // initView() registered with this activity as listener; other ids fall through without
        // action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.activity_obj_detail2_top_layout_add_img:
                addAction();
                break;
            case R.id.activity_obj_detail2_middle3_layout_left1:
                changeTab();
                break;
        }
    }


    /**
     * Opens the add screen for the side on screen, with addType kept in step by changeTab().
     * from_hand_id is added only once the record has loaded. Request codes 1 and 2 bring control
     * back through onActivityResult(), which restores the side before onResume() refetches.
     */
    private void addAction() {
        if (addType == 1) {
            Intent intent = new Intent(this, AddWorkplanAct.class);
            intent.putExtra("from", "obj_detail2");
            intent.putExtra("byself", 1);
            if (hand != null) {
                intent.putExtra("from_hand_id", hand.getId());
            }
            intent.putExtra("action", "add");
            startActivityForResult(intent, 1);
        } else if (addType == 2) {
            Intent intent = new Intent(this, SendAnnouncementAct.class);
            intent.putExtra("from", "obj_detail2");
            intent.putExtra("byself", 1);
            if (hand != null) {
                intent.putExtra("from_hand_id", hand.getId());
            }
            intent.putExtra("action", "add");
            startActivityForResult(intent, 2);
        }
    }

    GuidePopWindow popWindow;

    /**
     * Builds the guide popup once and reads whether it has already been seen. A single popup and a
     * single image view serve both guides: the dismiss listener swaps the image and shows the
     * popup again over tab1.
     */
    private void initPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_guid_discover_home1, null);
        popImg = popView.findViewById(R.id.popwindow_guid_discover_home1_img);
        popImg.setImageDrawable(getResources().getDrawable(R.drawable.guideline_add_housework_test_img));
        // A tap anywhere on the guide view closes it while it is showing, which runs the dismiss
        // listener below.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow.getPopupWindow().isShowing()) {
                    popWindow.dissmiss();
                }
            }
        });
        // The popup is not focusable, closes on touches outside it, and does not darken the page
        // behind it.
        popWindow = new GuidePopWindow.PopupWindowBuilder(this)
                .setView(popView)
                .setFocusable(false)
                .setOutsideTouchable(true)
                .enableBackgroundDark(false)
                .enableOutsideTouchableDissmiss(true)
                .create();

        popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The seen flag is stored through popWindow.sp under this class's simple name on
                // the first dismissal. Later instances therefore read showed as true and skip both
                // guides.
                popWindow.sp.edit().putBoolean(ObjDetailTargetAct.class.getSimpleName(), true).apply();
                // showOrder 2 means the first guide has just closed: the order moves to 3 and the
                // second guide is shown over tab1. Later dismissals find 3 and only store the flag
                // again.
                if (showOrder == 2) {
                    showOrder = 3;
                    Rect rect = new Rect();
                    // getGlobalVisibleRect returns false when no part of tab1 is visible on
                    // screen, which decides whether to scroll before showing.
                    boolean visible = tab1.getGlobalVisibleRect(rect);
                    if (!visible) {
                        //屏幕外,先滚到可视区域再显示
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls the outer view down by the combined heights of the two
                                // upper lists. For example, 600 and 900 pixels put the scroll
                                // position at 1500, before the popup is anchored to tab1.
                                scrollview.scrollTo(0, mRecyclerView.getHeight() + mRecyclerView2.getHeight());
                                popImg.setImageDrawable(getResources().getDrawable(R.drawable.guideline_add_family_requirement_img));
                                // The y offset is measured from tab1's bottom edge. With tab1 120
                                // pixels tall, the offset is -500, which places the popup's top
                                // 380 pixels above tab1's top, unless PopupWindow moves it to fit
                                // the screen.
                                popWindow.showAsDropDown(tab1, 0, -(tab1.getHeight() + 380));
                            }
                        }, 100);
                    } else {
                        //可视区域内的直接显示
                        popImg.setImageDrawable(getResources().getDrawable(R.drawable.guideline_add_family_requirement_img));
                        popWindow.showAsDropDown(tab1, 0, -(tab1.getHeight() + 380));
                    }
                }
            }
        });
        // Read once per activity instance. showFirstPopup() checks this copy, so a dismissal does
        // not change it until the activity is created again.
        showed = popWindow.sp.getBoolean(ObjDetailTargetAct.class.getSimpleName(), false);
    }

    /**
     * Guide step: 1 means none shown yet, 2 means the first guide is up over addImg, and 3 means
     * the second guide has been shown over tab1.
     */
    int showOrder = 1;
    /**
     * True when the flag stored through popWindow.sp says a guide was dismissed before.
     */
    boolean showed = false;

    /**
     * Called after every successful fetch. The showOrder check keeps later resumes of the same
     * instance from showing the first guide again.
     */
    private void showFirstPopup() {
        if (showOrder == 1 && !showed) {
            showOrder = 2;
            // Anchored directly below the add button with no offset.
            popWindow.showAsDropDown(addImg, 0, 0);
        }
    }

    /**
     * Image inside the guide view. It is set to the first guide's picture in initPopWindow() and
     * swapped to the second guide's picture before the second show.
     */
    ImageView popImg;


    /**
     * Lists the response's notices in mRecyclerView. Each row shows only the title, and its button
     * is given an empty listener.
     */
    class MyAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NoticeModel2> items = new ArrayList();
        private LayoutInflater mLayoutInflater;
        Activity mActivity;

        public MyAdapter3(Activity activity) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Stores the given list itself rather than a copy, then redraws every row.
         */
        public void setData(ArrayList<NoticeModel2> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice2, parent, false);
            return new NoticeVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null entry returns before anything is bound.
            final NoticeModel2 obj = items.get(position);
            if (obj == null) {
                return;
            }

            NoticeVH holder2 = (NoticeVH) holder;
            holder2.title.setText(obj.getTitle());
            // The empty listener replaces any listener the recycled row had, so a tap on the
            // button does nothing.
            holder2.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row views looked up by id. onBindViewHolder above sets only title and mButton.
         */
        class NoticeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;

            public NoticeVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = view.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }
    }

    /**
     * Lists the response's work entries in mRecyclerView. Each row shows the content, a repeat
     * label and a button, and both the button and the row open AddWorkplanAct filled with the
     * entry.
     */
    class MyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WorkDetailModel> items = new ArrayList();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter2(Activity activity) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Stores the given list reference and redraws every row, as MyAdapter3 does.
         */
        public void setData(ArrayList<WorkDetailModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work2, parent, false);
            return new WorkVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null entry returns before the label and listeners are set.
            final WorkDetailModel obj = items.get(position);
            if (obj == null) {
                return;
            }

            // Looping items read "已安排好"; other rows get the layout's "安排" back, as a recycled
            // row may show another item's text.
            ((WorkVH) holder).mButton.setText("安排");
            if (obj.is_loop()) {
                WorkVH holder2 = (WorkVH) holder;
                holder2.mButton.setText("已安排好");
            }
            if (obj.is_loop()) {
                ((WorkVH) holder).title2.setText("");
                ((WorkVH) holder).title2.setVisibility(View.VISIBLE);
                // loop is a numeric string, 1 to 5, for daily, workday, weekly, monthly and yearly
                // repeat. Other values (such as "week-2") leave title2 empty.
                switch (obj.getLoop().matches("[1-5]") ? Integer.parseInt(obj.getLoop()) : 0) {
                    // For example, loop "2" gives repeat_work_day followed by "重复1次". Loop "12"
                    // fails matches(), which needs the whole string to be a single digit from 1 to
                    // 5, so it maps to 0 and no case runs.
                    case 1:
                        ((WorkVH) holder).title2.setText(getResources().getString(R.string.repeat_everyday) + "重复1次");
                        break;
                    case 2:
                        ((WorkVH) holder).title2.setText(getResources().getString(R.string.repeat_work_day) + "重复1次");
                        break;
                    case 3:
                        ((WorkVH) holder).title2.setText(getResources().getString(R.string.repeat_every_week) + "重复1次");
                        break;
                    case 4:
                        ((WorkVH) holder).title2.setText(getResources().getString(R.string.repeat_every_month) + "重复1次");
                        break;
                    case 5:
                        ((WorkVH) holder).title2.setText(getResources().getString(R.string.repeat_every_year) + "重复1次");
                        break;
                }
            } else {
                WorkVH holder2 = (WorkVH) holder;
                holder2.title2.setText("无重复");
                // The non-loop row hides title2; a looping row shows it again.
                holder2.title2.setVisibility(View.GONE);
            }

            // The title comes from the entry's content. The listeners are set on every bind, so a
            // recycled row opens its current entry.
            WorkVH holder2 = (WorkVH) holder;
            holder2.title.setText(obj.getContent());
            // Both branches of the token check build the same intent: AddWorkplanAct with the
            // entry as model, its id as unique_id, the record id once loaded, and action add. It
            // is started without a request code, so no onActivityResult() follows.
            holder2.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                        //如果是已经登陆
                        Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                        intent.putExtra("from", "obj_detail2");
                        intent.putExtra("model", obj);
                        intent.putExtra("unique_id", obj.getId());
                        if (hand != null) {
                            intent.putExtra("from_hand_id", hand.getId());
                        }
                        intent.putExtra("action", "add");
                        startActivity(intent);
                    } else {
                        //没有登陆
                        Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                        intent.putExtra("from", "obj_detail2");
                        intent.putExtra("unique_id", obj.getId());
                        intent.putExtra("model", obj);
                        if (hand != null) {
                            intent.putExtra("from_hand_id", hand.getId());
                        }
                        intent.putExtra("action", "add");
                        startActivity(intent);
                    }
                }
            });
            // The whole row opens the same add screen with the same extras as the button.
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                        //如果是已经登陆
                        Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                        intent.putExtra("from", "obj_detail2");
                        intent.putExtra("model", obj);
                        intent.putExtra("unique_id", obj.getId());
                        if (hand != null) {
                            intent.putExtra("from_hand_id", hand.getId());
                        }
                        intent.putExtra("action", "add");
                        startActivity(intent);
                    } else {
                        //没有登陆
                        Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                        intent.putExtra("from", "obj_detail2");
                        intent.putExtra("unique_id", obj.getId());
                        intent.putExtra("model", obj);
                        if (hand != null) {
                            intent.putExtra("from_hand_id", hand.getId());
                        }
                        intent.putExtra("action", "add");
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row views looked up by id: the content line, the repeat label and the action
         * button.
         */
        class WorkVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            Button mButton;

            public WorkVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }
    }

    /**
     * Lists recipes; each row shows the title and a button that opens FoodBasketAct3 for that
     * recipe.
     */
    class MyAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FoodRecipeModel> items = new ArrayList();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter4(Activity activity) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        public void setData(ArrayList<FoodRecipeModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_meals2, parent, false);
            return new RecipeVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FoodRecipeModel obj = items.get(position);
            if (obj == null) {
                return;
            }

            RecipeVH holder2 = (RecipeVH) holder;
            holder2.title.setText(obj.getTitle());
            // Both token branches build the same intent. They read hand.getId() without a null
            // check, so the record must already be loaded when a row is tapped.
            holder2.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                        //如果是已经登陆
                        foodIdList.clear();
                        foodIdList.add(obj.getId());
                        Intent intent = new Intent(ObjDetailTargetAct.this, FoodBasketAct3.class);
                        intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                        intent.putExtra("hand_id", hand.getId());
                        // period_id 1 and byself 0 are fixed for every recipe launched from this
                        // list.
                        intent.putExtra("period_id", 1);
                        intent.putExtra("byself", 0);
                        intent.putExtra("unique_id", obj.getId());
                        intent.putExtra("from", "obj_detail2");
                        startActivity(intent);
                    } else {
                        //没有登陆
                        foodIdList.clear();
                        foodIdList.add(obj.getId());
                        Intent intent = new Intent(ObjDetailTargetAct.this, FoodBasketAct3.class);
                        intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                        intent.putExtra("hand_id", hand.getId());
                        intent.putExtra("period_id", 1);
                        intent.putExtra("byself", 0);
                        intent.putExtra("unique_id", obj.getId());
                        intent.putExtra("from", "obj_detail2");
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class RecipeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            ImageView coverImg;
            Button mButton;

            public RecipeVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }
    }

    /**
     * Lists the record's fingers in mRecyclerView2. Each finger picks one of three row layouts by
     * its type. Work and notice fingers carry a JSON object that is parsed on each bind into the
     * model the add and preview screens take.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ObjFingerModel> items = new ArrayList<>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Activity activity) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Keeps the given list itself. onNext and changeTab() pass fingerWorks or fingerNotice,
         * whose instances stay the same across fetches.
         */
        public void setData(ArrayList<ObjFingerModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // 1: text/picture, 2: work, 3: notice
        @Override
        public int getItemViewType(int position) {
            if ("pic".equals(items.get(position).getType()) || "text".equals(items.get(position).getType())) {
                return 1;
            } else if ("work".equals(items.get(position).getType())) {
                return 2;
            } else if ("notice".equals(items.get(position).getType())) {
                return 3;
            } else {
                // Any other type, including null, gets the default 0. onCreateViewHolder builds
                // the text/picture layout for it, and onBindViewHolder then sets nothing on that
                // row.
                return super.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 2 and 3 get their own layouts; type 1 and the default share the text/picture
            // layout.
            if (viewType == 2) {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work3, parent, false);
                return new WorkVH(view);
            } else if (viewType == 3) {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice3, parent, false);
                return new NoticeVH(view);
            } else {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                return new TxtPicVH(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ObjFingerModel obj = items.get(position);
            LDebug.o(ObjDetailTargetAct.this, "pos=" + position + ";obj=" + obj);
            if (obj == null) {
                return;
            }
            if (holder instanceof TxtPicVH) {
                // The picture path is appended directly to Constants.BASE_URL. Glide caches the
                // result on disk and shows the shared placeholder while it loads.
                if ("pic".equals(items.get(position).getType())) {
                    TxtPicVH holder3 = (TxtPicVH) holder;
                    holder3.txt.setVisibility(View.GONE);
                    holder3.pic.setVisibility(View.VISIBLE);
                    Glide.with(ObjDetailTargetAct.this)
                            .load(Constants.BASE_URL + obj.getPic())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(HolderPicUtil.getInstance().getHolderPic())
                            .into(holder3.pic);
                } else if ("text".equals(items.get(position).getType())) {
                    TxtPicVH holder3 = (TxtPicVH) holder;
                    // Each text or picture row shows the view it uses and hides the other.
                    holder3.pic.setVisibility(View.GONE);
                    holder3.txt.setVisibility(View.VISIBLE);
                    holder3.txt.setText(obj.getText());
                }
            } else if (holder instanceof WorkVH) {

                // Parses the finger's JSON object into a WorkDetailModel. Gson returns null for a
                // null element, and the check below then stops the bind before any field is read.
                Gson gson = new GsonBuilder().serializeNulls().create();
                final WorkDetailModel detailModel = gson.fromJson(obj.getObj(), WorkDetailModel.class);
                if (obj.getObj() == null) {
                    return;
                }
                if (detailModel != null) {
                    // Copies the finger's hand_id into the model, so the model passed to the add
                    // and preview screens carries it.
                    detailModel.setHand_id(obj.getHand_id());
                    WorkVH holder2 = (WorkVH) holder;
                    // The row title is the finger's own text, not a field of the parsed object.
                    // The label is cleared first so a recycled row drops its old repeat text.
                    holder2.title.setText(obj.getText());
                    // A work object without is_loop does not repeat, as in the notice branch below.
                    // A loop other than 1 to 5 (such as "month-3") leaves title2 empty.
                    holder2.title2.setText("");
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                        // Same loop mapping as MyAdapter2, read straight from the JSON. For
                        // example, {"is_loop":true,"loop":"4"} gives repeat_every_month followed
                        // by "重复1次".
                        switch (obj.getObj().get("loop").getAsString().matches("[1-5]") ? Integer.parseInt(obj.getObj().get("loop").getAsString()) : 0) {
                            case 1:
                                holder2.title2.setText(getResources().getString(R.string.repeat_everyday) + "重复1次");
                                break;
                            case 2:
                                holder2.title2.setText(getResources().getString(R.string.repeat_work_day) + "重复1次");
                                break;
                            case 3:
                                holder2.title2.setText(getResources().getString(R.string.repeat_every_week) + "重复1次");
                                break;
                            case 4:
                                holder2.title2.setText(getResources().getString(R.string.repeat_every_month) + "重复1次");
                                break;
                            case 5:
                                holder2.title2.setText(getResources().getString(R.string.repeat_every_year) + "重复1次");
                                break;
                        }
                    } else {
                        holder2.title2.setText("无重复");
                    }
                }

                // If family_picked is missing, it is treated as not picked. A picked, looping item
                // only gets the "已选过" label, and its listeners are cleared.
                if (obj.getObj().has("family_picked") ? obj.getObj().get("family_picked").getAsBoolean() : false) {
                    // Examples: {"family_picked":true,"is_loop":true} gives "已选过" with no actions;
                    // {"family_picked":true,"is_loop":false} gives "再选一次"; an object without
                    // family_picked takes the else branch and gets "选择".
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                        WorkVH holder2 = (WorkVH) holder;
                        holder2.mButton.setText("已选过");
                        holder2.mButton.setOnClickListener(null);
                        holder2.itemView.setOnClickListener(null);
                    } else {
                        WorkVH holder2 = (WorkVH) holder;
                        holder2.mButton.setText("再选一次");
                        // The button opens AddWorkplanAct to add the entry again, and the row
                        // opens WorkAndNoticePreViewAct with the same model. The two token
                        // branches differ only in that the empty-token branch of the button adds
                        // from "obj_detail".
                        holder2.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    //如果是已经登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    //没有登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }
                            }
                        });
                        holder2.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    //如果是已经登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    //如果是没有登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }
                            }
                        });
                    }


                    ((WorkVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_f6_corner5));
                } else {
                    WorkVH holder2 = (WorkVH) holder;
                    // An item not yet picked gets the default label and background and the same add
                    // and preview actions as "再选一次". The clickable flags make sure taps reach the
                    // listeners.
                    holder2.mButton.setText("选择");
                    holder2.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                    holder2.mButton.setClickable(true);
                    holder2.itemView.setClickable(true);
                    holder2.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                //如果是已经登陆
                                Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                                intent.putExtra("model", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", hand.getId());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                //没有登陆
                                Intent intent = new Intent(ObjDetailTargetAct.this, AddWorkplanAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", hand.getId());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            }
                        }
                    });
                    holder2.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                //如果是已经登陆
                                Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("from", "work");
                                intent.putExtra("detailModel", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", hand.getId());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                //没有登陆
                                Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("from", "work");
                                intent.putExtra("detailModel", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", hand.getId());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            }
                        }
                    });
                }

            } else if (holder instanceof NoticeVH) {
                // Same parse-and-check as the work branch, this time into the notice item model.
                Gson gson = new GsonBuilder().serializeNulls().create();
                final NoticeObjModel.DataBean.ItemsBean itemsBean = gson.fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                if (obj.getObj() == null) {
                    return;
                }
                if (itemsBean != null) {
                    // hand_id is copied from the finger, as in the work branch, so the preview and
                    // announcement screens receive it with the item.
                    itemsBean.setHand_id(obj.getHand_id());
                    NoticeVH holder2 = (NoticeVH) holder;
                    holder2.title.setText(obj.getText());
                    // where and what are optional. When a key is missing, that field is empty.
                    holder2.title2.setText("");
                    holder2.title3.setText("");
                    // For example, {"where":"kitchen"} with no "what" key sets title2 to kitchen
                    // and leaves title3 empty.
                    if (obj.getObj().has("where")) {
                        holder2.title2.setText(obj.getObj().get("where").getAsString());
                    }
                    if (obj.getObj().has("what")) {
                        holder2.title3.setText(obj.getObj().get("what").getAsString());
                    }

                    if (obj.getObj().has("family_picked") ? obj.getObj().get("family_picked").getAsBoolean() : false) {
                        // As in the work branch, is_loop is checked with has() first, so a picked
                        // notice without it is treated as non-looping and gets "再选一次".
                        if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                            NoticeVH holder3 = (NoticeVH) holder;
                            holder3.mButton.setText("已选过");
                            holder3.mButton.setOnClickListener(null);
                            holder3.itemView.setOnClickListener(null);
                        } else {
                            NoticeVH holder3 = (NoticeVH) holder;
                            holder3.mButton.setText("再选一次");
                            // The button opens SendAnnouncementAct with the notice as model and
                            // from "objdetail". The row opens WorkAndNoticePreViewAct with it as
                            // itemsBean and from "notice". Both token branches put the same
                            // extras.
                            holder3.mButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        //如果是已经登陆
                                        Intent intent = new Intent(ObjDetailTargetAct.this, SendAnnouncementAct.class);
                                        intent.putExtra("model", itemsBean);
                                        intent.putExtra("from", "objdetail");
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", hand.getId());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    } else {
                                        //没有登陆
                                        Intent intent = new Intent(ObjDetailTargetAct.this, SendAnnouncementAct.class);
                                        intent.putExtra("model", itemsBean);
                                        intent.putExtra("from", "objdetail");
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", hand.getId());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    }

                                }
                            });
                            holder3.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        //如果是已经登陆
                                        Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("itemsBean", itemsBean);
                                        intent.putExtra("from", "notice");
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", hand.getId());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    } else {
                                        //没有登陆
                                        Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("from", "notice");
                                        intent.putExtra("itemsBean", itemsBean);
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", hand.getId());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    }

                                }
                            });

                        }
                        ((NoticeVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_cf_corner5));
                    } else {
                        NoticeVH holder3 = (NoticeVH) holder;
                        // Not picked: the default label and background, with the same two actions
                        // as "再选一次", opening SendAnnouncementAct from the button and the preview
                        // from the row.
                        holder3.mButton.setText("选择");
                        holder3.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                        holder3.mButton.setClickable(true);
                        holder3.itemView.setClickable(true);
                        holder3.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    //如果是已经登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    //没有登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }

                            }
                        });
                        holder3.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    //如果是已经登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    //没有登陆
                                    Intent intent = new Intent(ObjDetailTargetAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", hand.getId());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }

                            }
                        });

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Row views for notice fingers: the finger's text, the where and what fields, and the
         * action button.
         */
        class NoticeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;

            public NoticeVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = view.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }

        /**
         * Row views for work fingers: the finger's text, the repeat label and the action button.
         */
        class WorkVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            Button mButton;

            public WorkVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }

        /**
         * Holds a title, a second line, a cover image and a button, looked up by the same ids the
         * recipe rows use.
         */
        class RecipeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            ImageView coverImg;
            Button mButton;

            public RecipeVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * One layout holds both a text view and an image view. onBindViewHolder shows the one that
         * matches the finger's type and hides the other.
         */
        class TxtPicVH extends RecyclerView.ViewHolder {
            TextView txt;
            ImageView pic;

            public TxtPicVH(View view) {
                super(view);
                txt = view.findViewById(R.id.item_obj_detail_meals_cover_bigtv);
                pic = view.findViewById(R.id.item_obj_detail_meals_cover_bigimg);
            }
        }
    }

}
