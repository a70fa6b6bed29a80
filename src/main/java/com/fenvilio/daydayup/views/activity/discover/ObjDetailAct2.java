/*
 * Shows the detail screen for one hand record. It reloads that record from the server on every
 * resume, along with its related hands and its work, notice and recipe items, and fills three
 * lists. The bottom list holds related hands, the finger list holds the hand's own entries of the
 * chosen kind, and the middle list holds the response's items of that kind. Two tab buttons switch
 * between chores, family requests and meals through changeTab, which keeps its state in tabType,
 * tabTypeRecipe and their saved last values so a reload can redraw the same kind. The add button
 * and the row buttons open the work plan, announcement or food basket screens, passing either the
 * hand id or the row's model.
 */
package com.fenvilio.daydayup.views.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 对象详情页
 */

public class ObjDetailAct2 extends BaseActivity {

    private ImageView img_back;
    private TextView title;
    /**
     * Set by each successful load and null until the first one. addAction checks it before reading
     * the id.
     */
    private ObjDetailModel hand;
    private String handTitle;
    /**
     * Read once from the "id" extra in onCreate, with 0 when the extra is absent, and sent with
     * every load.
     */
    private int hand_id;
    /**
     * Entry marker from the launching intent. Only "jujiawork" and "mynotice" are acted on, and
     * getObjDetail draws the lists only for these two values.
     */
    private String from;
    /**
     * Shared by addAction and the meal rows of MyAdapter. This class only adds to it and never
     * clears it, so each food basket launch receives every id gathered since the activity was
     * created.
     */
    private ArrayList<Integer> foodIdList = new ArrayList<>();
    /**
     * Feeds mRecyclerView3. It is created in initView and given the new related list on every
     * load.
     */
    ObjListAdapter2 relatedHandAdapter;

    /**
     * Both tabs lead to changeTab. Their icons and labels are rewritten there to name the two
     * kinds not currently shown.
     */
    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private ImageView tabImg1;
    private ImageView tabImg2;
    private TextView tabTv1;
    private TextView tabTv2;

    /**
     * Header of the add area. changeTab sets its icon, label and button image to match the kind in
     * view.
     */
    private ImageView addIcon;
    private TextView addTv;
    private ImageView addImg;

    /**
     * Its adapter is swapped by changeTab and getObjDetail among MyAdapter2, MyAdapter3 and
     * MyAdapter4, depending on the kind shown.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;//手指现场的
    private RecyclerView mRecyclerView3;
    /**
     * The only finger adapter. It stays on mRecyclerView2 and is handed fingerWorks, fingerNotice
     * or fingerRecipe in turn.
     */
    private MyAdapter mAdapter;
    /**
     * mAdapter2 to mAdapter4 are created during a load only when that load returns items of their
     * kind. While one is still null, a fresh empty adapter is placed in its spot.
     */
    private MyAdapter2 mAdapter2;
    private MyAdapter3 mAdapter3;
    private MyAdapter4 mAdapter4;
    private LinearLayoutManager manager;
    private LinearLayoutManager manager2;
    private LinearLayoutManager manager3;

    /**
     * These four are replaced by the list objects in each successful response, not refilled in
     * place.
     */
    private ArrayList<ObjDetailModel> related_hand = new ArrayList<>();
    private ArrayList<WorkDetailModel> work = new ArrayList<>();
    private ArrayList<NoticeModel2> notice = new ArrayList<>();
    private ArrayList<FoodRecipeModel> recipe = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingers;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView title4;
    /**
     * Refilled in place on each load. mAdapter keeps the list object it was given, so it shows the
     * new content once setData notifies it.
     */
    private ArrayList<ObjFingerModel> fingerWorks = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingerNotice = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingerRecipe = new ArrayList<>();

    /**
     * tabType and tabTypeRecipe are the input to changeTab and describe where the next left-tab
     * click goes, not what is shown. Example: after chores are drawn, tabType is 2, so a left
     * click draws family requests. The right tab sets tabTypeRecipe to 3, or to 2 while meals are
     * shown, before calling changeTab.
     */
    private int tabType = 1;
    private int tabTypeRecipe = 1;
    private int addType = 1;//1:加家务事；2，加家庭要求；3，加膳食
    /**
     * Values that make changeTab redraw the current list, restored in onActivityResult and before
     * each reload's changeTab.
     */
    private int lastTabType=1;
    private int lastTabTypeRecipe=1;

    private ObjDetailHNPModel hnpModel;

    /**
     * Only the "jujiawork" and "mynotice" entries preset the tab state. For these, the first
     * load's changeTab reads lastTabType. Example: "mynotice" sets lastTabType to 2, and with
     * lastTabTypeRecipe at 1 the load reaches changeTab's third branch and shows family requests.
     * Views are built here, but data waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail2);
        hand_id = getIntent().getIntExtra("id", 0);
        handTitle = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        // When from matches neither value, tabType and addType keep their default of 1, and
        // nothing is drawn in the middle lists until a tab is clicked.
        if ("jujiawork".equals(from)) {
            lastTabType=tabType = 1;
            addType = 1;
        } else if ("mynotice".equals(from)) {
            lastTabType=tabType = 2;
            addType = 2;
        }
        LDebug.o(this, "init  tabType = " + tabType);
        initView();

    }

    /**
     * Reloads on every resume, including the return from an add screen, so an item added there
     * shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getObjDetail();
    }

    /**
     * Requests the hand with its related hands and its work, notice and recipe items, sending
     * hand_id and the current user's token. The call runs on the io scheduler and results arrive
     * on the main thread. With delayError true, an error is delivered after any items already
     * queued. ProgressSubscriber wraps the inner subscriber that handles the result.
     */
    private void getObjDetail() {
        HttpRequestHelper2.getInstance().getApiServes().getObjWorkNP(hand_id, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<ObjDetailHNPModel>(true, this,
                        new Subscriber<ResponseData<ObjDetailHNPModel>>() {
                            @Override
                            public void onSubscribe(Subscription s) {

                            }

                            @Override
                            public void onNext(ResponseData<ObjDetailHNPModel> dataResponseData) {
                                // Any status other than "success" only shows the server message.
                                // Fields and lists keep their values from the previous load.
                                if ("success".equals(dataResponseData.getStatus())) {
                                    hnpModel = dataResponseData.getData();
                                    hand = hnpModel.getHand();
                                    related_hand = hnpModel.getRelated_hand();
                                    work = hnpModel.getWork();
                                    notice = hnpModel.getNotice();
                                    recipe = hnpModel.getRecipe();

                                    // The adapter receives the new list object from the response.
                                    relatedHandAdapter.setData(related_hand);

                                    // An adapter is made only for a kind that has items. One made
                                    // by an earlier load stays non-null when a later load returns
                                    // none, and it then receives the empty list through setData.
                                    if (work.size() > 0) {
                                        mAdapter2 = new MyAdapter2(ObjDetailAct2.this);
                                    }
                                    if (notice.size() > 0) {
                                        mAdapter3 = new MyAdapter3(ObjDetailAct2.this);
                                    }
                                    if (recipe.size() > 0) {
                                        mAdapter4 = new MyAdapter4(ObjDetailAct2.this);
                                    }
                                    // Fingers are split by their type into the three lists fed to
                                    // the finger adapter. Types other than work, notice and recipe
                                    // are dropped here. The lists are cleared first, so a hand
                                    // without fingers shows none.
                                    fingerWorks.clear();
                                    fingerNotice.clear();
                                    fingerRecipe.clear();
                                    if (hand.getFingers().size() > 0) {
                                        for (int i = 0; i < hand.getFingers().size(); i++) {
                                            ObjFingerModel finger = hand.getFingers().get(i);
                                            if ("work".equals(finger.getType())) {
                                                fingerWorks.add(finger);
                                            } else if ("notice".equals(finger.getType())) {
                                                fingerNotice.add(finger);
                                            } else if ("recipe".equals(finger.getType())) {
                                                fingerRecipe.add(finger);
                                            }
                                        }

                                    }
                                    // The "jujiawork" and "mynotice" entries fill their lists, then
                                    // changeTab redraws the list that was showing from the restored
                                    // last values (a reload on resume keeps the user's tab). Any
                                    // other value of from fills neither middle list.
                                    if ("jujiawork".equals(from)) {
                                        // Chores go on both lists right away. The changeTab call
                                        // below then redraws from the restored state, which may be
                                        // another kind.
                                        mAdapter.setData(fingerWorks);
                                        if (mAdapter2 != null) {
                                            mRecyclerView.setAdapter(mAdapter2);
                                            mAdapter2.setData(work);

                                        } else {
                                            // With no chores adapter yet, an empty one replaces
                                            // whatever the middle list held, so no rows of another
                                            // kind remain.
                                            MyAdapter2 adapter2 = new MyAdapter2(ObjDetailAct2.this);
                                            adapter2.setData(new ArrayList<WorkDetailModel>());
                                            mRecyclerView.setAdapter(adapter2);
                                        }
                                        tabType = lastTabType;
                                        tabTypeRecipe = lastTabTypeRecipe;
                                        changeTab();
                                    } else if ("mynotice".equals(from)) {
                                        // Same pattern for family requests: the finger list and
                                        // the middle list are filled first, then changeTab redraws
                                        // from the restored state.
                                        mAdapter.setData(fingerNotice);
                                        if (mAdapter3 != null) {
                                            mRecyclerView.setAdapter(mAdapter3);
                                            mAdapter3.setData(notice);

                                        } else {
                                            MyAdapter3 adapter = new MyAdapter3(ObjDetailAct2.this);
                                            adapter.setData(new ArrayList<NoticeModel2>());
                                            mRecyclerView.setAdapter(adapter);
                                        }

                                        tabType = lastTabType;
                                        tabTypeRecipe = lastTabTypeRecipe;
                                        changeTab();
                                    }

                                } else {
                                    // toastMsg shows the server's message. The lists are not
                                    // touched.
                                    toastMsg(dataResponseData.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed request is reported only as a toast of the throwable's
                                // message. The screen keeps showing the last loaded data.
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
        LDebug.o("ObjDetailAct2 onActivityResult");
        // onActivityResult runs before onResume, which reloads the data. For the "jujiawork" and
        // "mynotice" entries that reload restores these values too and calls changeTab, so it
        // redraws the list that was showing rather than the other one. Example: chores were shown,
        // so tabType is 2 and lastTabType is 1. The restore sets tabType to 1, and changeTab's first
        // branch shows chores again. The request code is not checked.
        tabType=lastTabType;
        tabTypeRecipe=lastTabTypeRecipe;
    }

    /**
     * Binds the views, sets up the three vertical lists and attaches the adapters that exist
     * before any data arrives: relatedHandAdapter on the bottom list and mAdapter on the finger
     * list. mRecyclerView has no adapter until a load or a tab click chooses one.
     */
    private void initView() {
        img_back = findViewById(R.id.topbar_back_img);
        img_back.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
        img_back.setVisibility(View.VISIBLE);
        // The activity handles these clicks itself, and onClick dispatches them by view id.
        img_back.setOnClickListener(this);

        title = findViewById(R.id.topbar_title_txt);
        title.setText(handTitle);
        addIcon = findViewById(R.id.activity_obj_detail2_top_layout_type_img);
        addTv = findViewById(R.id.activity_obj_detail2_top_layout_type_title);
        addImg = findViewById(R.id.activity_obj_detail2_top_layout_add_img);
        addImg.setOnClickListener(this);

        title4 = findViewById(R.id.activity_obj_detail2_bottom_title);
        title3 = findViewById(R.id.activity_obj_detail2_middle3_title);
        title2 = findViewById(R.id.activity_obj_detail2_middle2_title);
        title1 = findViewById(R.id.activity_obj_detail2_middle_title);
        // Both headings are built once from the "title" extra. A missing extra makes Java
        // concatenation show "null" before the suffix.
        title3.setText(handTitle + "相关内容");
        title4.setText(handTitle + "主题文章");

        tab1 = findViewById(R.id.activity_obj_detail2_middle3_layout_left1);
        tab2 = findViewById(R.id.activity_obj_detail2_middle3_layout_right1);
        tabImg1 = findViewById(R.id.activity_obj_detail2_middle3_layout_img1);
        tabImg2 = findViewById(R.id.activity_obj_detail2_middle3_layout_img2);
        tabTv1 = findViewById(R.id.activity_obj_detail2_middle3_layout_tv1);
        tabTv2 = findViewById(R.id.activity_obj_detail2_middle3_layout_tv2);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);


        mRecyclerView = findViewById(R.id.activity_obj_detail2_middle_recyclerView);
        mRecyclerView2 = findViewById(R.id.activity_obj_detail2_middle2_recyclerView);
        mRecyclerView3 = findViewById(R.id.activity_obj_detail2_bottom_recyclerView);
        // Each list gets its own layout manager because a LinearLayoutManager can be attached to
        // only one RecyclerView at a time.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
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
        // Nested scrolling is turned off on all three lists, so they do not dispatch nested scroll
        // events to an enclosing parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView2.setLayoutManager(manager2);
        mRecyclerView2.setHasFixedSize(true);
        mRecyclerView2.setNestedScrollingEnabled(false);
        mRecyclerView3.setLayoutManager(manager3);
        mRecyclerView3.setHasFixedSize(true);
        mRecyclerView3.setNestedScrollingEnabled(false);

        // Built with the still-empty related_hand. Each load swaps in the response's list through
        // setData.
        relatedHandAdapter = new ObjListAdapter2(this, related_hand);
        mRecyclerView3.setAdapter(relatedHandAdapter);
        mAdapter = new MyAdapter(ObjDetailAct2.this);
        mRecyclerView2.setAdapter(mAdapter);

    }

    /**
     * True only while meals are drawn. onClick reads it to decide whether the right tab leads to
     * family requests or to meals.
     */
    boolean isRecipe = false;

    /**
     * Draws one kind chosen by tabType and tabTypeRecipe, then rewrites both so the next plain
     * call draws the kind the left tab now names. The pair (1,1) draws chores, (1,2) and (2,1)
     * draw family requests, and tabTypeRecipe 3 draws meals. Any other pair changes nothing. Each
     * branch also records lastTabType and lastTabTypeRecipe, so restoring them and calling again
     * redraws the same kind. Example: from chores, a right click sets tabTypeRecipe to 3 and meals
     * are drawn. Both values then end at 1, so the next left click draws chores.
     */
    public void changeTab() {
        LDebug.o(this, "on click before tabType = " + tabType);
        // Chores. The left tab now names family requests, and tabType 2 sends the next left click
        // there.
        if (tabType == 1 && tabTypeRecipe == 1) {
            lastTabType = 1;
            tabType = 2;
            lastTabTypeRecipe=tabTypeRecipe = 1;
            isRecipe = false;
            addType = 1;
            mAdapter.setData(fingerWorks);

            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_houswork_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            addTv.setText("家务事");

            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            tabTv1.setText("家庭要求");
            tabImg2.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_food));
            tabTv2.setText("膳食计划");
            title1.setText("安排过的家务事");
            title2.setText("精选家务事");
            // When this kind has no items, an empty adapter replaces the previous one, so rows of
            // another kind do not stay visible.
            if (mAdapter2 != null) {
                mRecyclerView.setAdapter(mAdapter2);
                mAdapter2.setData(work);
            } else {
                MyAdapter2 adapter2 = new MyAdapter2(ObjDetailAct2.this);
                adapter2.setData(new ArrayList<WorkDetailModel>());
                mRecyclerView.setAdapter(adapter2);
            }
        } else if (tabType == 1 && tabTypeRecipe == 2) {
            lastTabType=tabType = 1;
            lastTabTypeRecipe = 2;
            tabTypeRecipe = 1;
            isRecipe = false;
            addType = 2;
            mAdapter.setData(fingerNotice);
            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_house_require_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            addTv.setText("家庭要求");

            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            tabTv1.setText("家务事");
            tabImg2.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_food));
            tabTv2.setText("膳食计划");
            title1.setText("安排过的家庭要求");
            title2.setText("精选家庭要求");
            if (mAdapter3 != null) {
                mRecyclerView.setAdapter(mAdapter3);
                mAdapter3.setData(notice);
            } else {
                MyAdapter3 adapter3 = new MyAdapter3(ObjDetailAct2.this);
                adapter3.setData(new ArrayList<NoticeModel2>());
                mRecyclerView.setAdapter(adapter3);
            }
        } else if (tabType == 2 && tabTypeRecipe == 1) {
            lastTabType = 2;
            tabType = 1;
            lastTabTypeRecipe=tabTypeRecipe = 1;
            isRecipe = false;

            addType = 2;
            mAdapter.setData(fingerNotice);
            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_house_require_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            addTv.setText("家庭要求");

            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            tabTv1.setText("家务事");
            tabImg2.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_food));
            tabTv2.setText("膳食计划");
            title1.setText("安排过的家庭要求");
            title2.setText("精选家庭要求");
            if (mAdapter3 != null) {
                mRecyclerView.setAdapter(mAdapter3);
                mAdapter3.setData(notice);
            } else {
                MyAdapter3 adapter3 = new MyAdapter3(ObjDetailAct2.this);
                adapter3.setData(new ArrayList<NoticeModel2>());
                mRecyclerView.setAdapter(adapter3);
            }
        } else if (tabTypeRecipe == 3) {
            lastTabTypeRecipe=tabTypeRecipe = 3;
            tabType = 1;
            tabTypeRecipe = 1;
            isRecipe = true;
            addType = 3;

            mAdapter.setData(fingerRecipe);
            addImg.setImageDrawable(getResources().getDrawable(R.drawable.add_food_button_r));
            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_food));
            addTv.setText("膳食");

            tabImg1.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_homework));
            tabTv1.setText("家务事");
            tabImg2.setImageDrawable(getResources().getDrawable(R.drawable.icon_button_note));
            tabTv2.setText("家庭要求");
            title1.setText("安排过的膳食");
            title2.setText("精选膳食");

            if (mAdapter4 != null) {
                mRecyclerView.setAdapter(mAdapter4);
                mAdapter4.setData(recipe);
            } else {
                MyAdapter4 adapter4 = new MyAdapter4(ObjDetailAct2.this);
                adapter4.setData(new ArrayList<FoodRecipeModel>());
                mRecyclerView.setAdapter(adapter4);
            }
        }
        LDebug.o(this, "on click after tabType = " + tabType);

    }

    /**
     * super.onClick runs first for every click. The ids handled below are the ones wired in
     * initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;

            case R.id.activity_obj_detail2_middle3_layout_left1:
                changeTab();
                break;
            // The right tab names meals unless meals are shown, in which case it names family
            // requests. tabTypeRecipe 3 or 2 picks the matching changeTab branch.
            case R.id.activity_obj_detail2_middle3_layout_right1:
                if (isRecipe) {
                    tabTypeRecipe = 2;
                } else {
                    tabTypeRecipe = 3;
                }
                changeTab();
                break;

            case R.id.activity_obj_detail2_top_layout_add_img:
                addAction();
                break;
            default:
                break;
        }
    }

    /**
     * addType follows the shown list: 1 chores, 2 family requests, 3 meals. Each screen gets
     * hand.getId(), so before a load has set hand the button does nothing. Meals reuse request
     * code 2.
     */
    private void addAction() {
        if (hand == null) {
            return;
        }
        if (addType == 1) {
            Intent intent = new Intent(ObjDetailAct2.this, AddWorkplanAct.class);
            intent.putExtra("from", "obj_detail2");
            intent.putExtra("byself", 1);
            intent.putExtra("from_hand_id", hand.getId());

            startActivityForResult(intent,1);
        } else if (addType == 2) {
            Intent intent = new Intent(ObjDetailAct2.this, SendAnnouncementAct.class);
            intent.putExtra("from", "obj_detail2");
            intent.putExtra("byself", 1);
            intent.putExtra("from_hand_id", hand.getId());
            startActivityForResult(intent,2);
        } else if (addType == 3) {
            // The second "from" put replaces the first under the same key, so the basket receives
            // "obj_detail2". foodIdList is sent with whatever ids meal rows have already added to
            // it.
            Intent intent = new Intent(ObjDetailAct2.this, FoodBasketAct3.class);
            intent.putExtra("from", "obj_detail");
            intent.putIntegerArrayListExtra("foodidlist", foodIdList);
            intent.putExtra("hand_id", hand.getId());
            // hand_id and from_hand_id both carry this hand's id. period_id is fixed at 1.
            intent.putExtra("period_id", 1);
            intent.putExtra("from", "obj_detail2");
            intent.putExtra("byself", 1);
            intent.putExtra("from_hand_id", hand.getId());
            startActivityForResult(intent,2);
        }
    }

    /**
     * Middle-list adapter while meals are shown. Each row shows a FoodRecipeModel title.
     */
    class MyAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FoodRecipeModel> items = new ArrayList<>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter4(Activity mActivity) {
            this.mActivity = mActivity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Keeps the caller's list object rather than a copy and redraws every row, so later
         * changes to that list appear after the next notify.
         */
        public void setData(ArrayList<FoodRecipeModel> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_meals, parent, false);
            return new RecipeVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FoodRecipeModel model = items.get(position);
            // A null entry binds nothing, so a recycled row keeps what it showed before.
            if (model == null) return;

            final RecipeVH vh = (RecipeVH) holder;
            vh.title.setText(model.getTitle());

            vh.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StringUtil.isStrEmpty(CurrentUser.getInstance().getToken());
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
            Button mButton;
            ImageView coverImg;//food img

            public RecipeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);

            }

        }
    }

    /**
     * Middle-list adapter while family requests are shown. Each row shows a NoticeModel2 title.
     */
    class MyAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<NoticeModel2> items = new ArrayList<>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter3(Activity mActivity) {
            this.mActivity = mActivity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Keeps the given list object and redraws every row. getItemCount reads that list's size.
         */
        public void setData(ArrayList<NoticeModel2> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice, parent, false);
            return new NoticeVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final NoticeModel2 model = items.get(position);
            if (model == null) return;

            final NoticeVH vh = (NoticeVH) holder;
            vh.title.setText(model.getTitle());

            vh.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class NoticeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;

            public NoticeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);

            }

        }
    }


    /**
     * Middle-list adapter while chores are shown. Each row shows the item's content, and its
     * button opens the work plan screen with that item.
     */
    class MyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WorkDetailModel> items = new ArrayList<>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter2(Activity mActivity) {
            this.mActivity = mActivity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Keeps the given list object, as the other adapters here do, and redraws every row.
         */
        public void setData(ArrayList<WorkDetailModel> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work, parent, false);
            return new WorkVH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final WorkDetailModel obj = items.get(position);
            if (obj == null) return;

            final WorkVH vh = (WorkVH) holder;
            vh.title.setText(obj.getContent());

            vh.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches pass the row's model. When the current user has no token, the
                    // intent also carries "from" set to "obj_detail".
                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                        Intent intent = new Intent(ObjDetailAct2.this, AddWorkplanAct.class);
                        intent.putExtra("model", obj);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ObjDetailAct2.this, AddWorkplanAct.class);
                        intent.putExtra("from", "obj_detail");
                        intent.putExtra("model", obj);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class WorkVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            Button mButton;

            public WorkVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);

            }

        }
    }


    /**
     * Finger-list adapter. The view type, taken from each finger's type, chooses one of four row
     * layouts. Work, notice and recipe rows convert the finger's JSON object into the model their
     * button passes on.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ObjFingerModel> items = new ArrayList<>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Activity mActivity) {
            this.mActivity = mActivity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Receives one of the activity's three finger lists itself, so the activity's clear and
         * refill show here once this is called again.
         */
        public void setData(ArrayList<ObjFingerModel> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // "pic" and "text" share type 1. An unrecognized type falls back to the adapter
            // default of 0, which onCreateViewHolder also maps to the text/picture layout, and
            // onBindViewHolder then leaves that row's content unset.
            if ("pic".equals(items.get(position).getType()) || "text".equals(items.get(position).getType())) {
                return 1;//txtPic
            } else if ("work".equals(items.get(position).getType())) {
                return 2;//workplan
            } else if ("notice".equals(items.get(position).getType())) {
                return 3;//notice
            } else if ("recipe".equals(items.get(position).getType())) {
                return 4;//recipe
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            if (type == 2) {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work3, parent, false);
                return new WorkVH(view);
            } else if (type == 3) {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice3, parent, false);
                return new NoticeVH(view);
            } else if (type == 4) {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_meals3, parent, false);
                return new RecipeVH(view);
            } else {
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                return new TxtPicVH(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ObjFingerModel obj = items.get(position);
            LDebug.o(ObjDetailAct2.this,"pos="+position+";obj="+obj);
            if (obj == null) return;

            // A text/picture row whose type is neither "pic" nor "text" is left unbound. Rows are
            // recycled, so each branch shows the child it uses.
            if (holder instanceof TxtPicVH) {
                if ("pic".equals(items.get(position).getType())) {
                    TxtPicVH vh = (TxtPicVH) holder;
                    vh.txt.setVisibility(View.GONE);
                    vh.pic.setVisibility(View.VISIBLE);
                    // The picture path is appended to Constants.BASE_URL. Glide caches both the
                    // source and the resized image on disk and shows the shared placeholder until
                    // loading finishes.
                    Glide.with(ObjDetailAct2.this)
                            .load(Constants.BASE_URL + obj.getPic())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(HolderPicUtil.getInstance().getHolderPic())
                            .into(vh.pic);
                } else if ("text".equals(items.get(position).getType())) {
                    TxtPicVH vh = (TxtPicVH) holder;
                    vh.pic.setVisibility(View.GONE);
                    vh.txt.setVisibility(View.VISIBLE);
                    vh.txt.setText(obj.getText());
                }

            } else if (holder instanceof WorkVH) {
                // The finger's JSON object becomes a WorkDetailModel tagged with the finger's hand
                // id. The button passes this model, while the row title comes from the finger's
                // own text.
                final WorkDetailModel detailModel = new Gson().fromJson(obj.getObj(), WorkDetailModel.class);
                detailModel.setHand_id(obj.getHand_id());

                WorkVH vh = (WorkVH) holder;
                vh.title.setText(obj.getText());

                // obj must hold "is_loop" as a boolean. When it is true, "loop" must be a numeric
                // string, or parseInt throws. Codes 1 to 5 map to daily, workday, weekly, monthly
                // and yearly. Any other code leaves title2 empty.
                vh.title2.setText("");
                if (obj.getObj().get("is_loop").getAsBoolean()) {
                    switch (Integer.parseInt(obj.getObj().get("loop").getAsString())) {
                        case 1:
                            vh.title2.setText(getResources().getString(R.string.repeat_everyday) + "重复1次");
                            break;

                        case 2:
                            vh.title2.setText(getResources().getString(R.string.repeat_work_day) + "重复1次");
                            break;

                        case 3:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_week) + "重复1次");
                            break;

                        case 4:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_month) + "重复1次");
                            break;

                        case 5:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_year) + "重复1次");
                            break;
                    }
                } else {
                    vh.title2.setText("无重复");
                }

                vh.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The two branches differ only in the "from" extra, which is added when
                        // the user has no token.
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            Intent intent = new Intent(ObjDetailAct2.this, AddWorkplanAct.class);
                            intent.putExtra("model", detailModel);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ObjDetailAct2.this, AddWorkplanAct.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putExtra("model", detailModel);
                            startActivity(intent);
                        }
                    }
                });

            } else if (holder instanceof NoticeVH) {

                // Notices are converted the same way, into the announcement item bean, and tagged
                // with the finger's hand id.
                final NoticeObjModel.DataBean.ItemsBean itemsBean = new Gson().fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                itemsBean.setHand_id(obj.getHand_id());

                NoticeVH vh = (NoticeVH) holder;
                vh.title.setText(obj.getText());
                // "where" and "what" are optional. When a key is absent, the text view is empty.
                vh.title2.setText("");
                vh.title3.setText("");
                if (obj.getObj().has("where")) {
                    vh.title2.setText(obj.getObj().get("where").getAsString());
                }
                if (obj.getObj().has("what")) {
                    vh.title3.setText(obj.getObj().get("what").getAsString());
                }

                vh.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In the no-token branch "from" is put twice and the later "objdetail"
                        // replaces "obj_detail", so both branches start the screen with the same
                        // extras.
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            Intent intent = new Intent(ObjDetailAct2.this, SendAnnouncementAct.class);
                            intent.putExtra("model", itemsBean);
                            intent.putExtra("from", "objdetail");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ObjDetailAct2.this, SendAnnouncementAct.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putExtra("model", itemsBean);
                            intent.putExtra("from", "objdetail");
                            startActivity(intent);
                        }
                    }
                });

            } else if (holder instanceof RecipeVH) {

                final RecipeVH vh = (RecipeVH) holder;
                // Meal rows show the finger's text, and the cover image loads the same way as
                // picture rows.
                vh.title.setText(obj.getText());
                Glide.with(ObjDetailAct2.this)
                        .load(Constants.BASE_URL + obj.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(vh.coverImg);

                StringBuilder sb = new StringBuilder();
                // Only the first category is shown.
                vh.title2.setText("");
                // When "cates" is missing or empty, title2 stays empty. Its first element is read
                // as a string.
                if (obj.getObj().has("cates") &&obj.getObj().getAsJsonArray("cates").size() > 0)
                        vh.title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                vh.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            // foodIdList belongs to the activity and grows on every click,
                            // duplicates included. The basket screen receives every id added so
                            // far.
                            foodIdList.add(obj.getObj_id());
                            // The basket gets the finger's hand id rather than this screen's
                            // hand_id, along with the whole accumulated id list.
                            Intent intent = new Intent(ObjDetailAct2.this, FoodBasketAct3.class);
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                            intent.putExtra("hand_id", obj.getHand_id());
                            intent.putExtra("period_id", 1);
                            startActivity(intent);
                        } else {
                            // The no-token branch adds the id the same way and only adds "from"
                            // set to "obj_detail" to the intent.
                            foodIdList.add(obj.getObj_id());
                            Intent intent = new Intent(ObjDetailAct2.this, FoodBasketAct3.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                            intent.putExtra("hand_id", obj.getHand_id());
                            intent.putExtra("period_id", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * onBindViewHolder tells the row kinds apart by holder class, so each layout created in
         * onCreateViewHolder is paired with its own holder type.
         */
        class WorkVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            Button mButton;

            public WorkVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);

            }

        }

        /**
         * Besides the title fields, it holds the cover image that meal rows load through Glide.
         */
        class RecipeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            Button mButton;
            ImageView coverImg;

            public RecipeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);

            }

        }

        /**
         * Holds three text fields: the finger text and the optional "where" and "what" values.
         */
        class NoticeVH extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;

            public NoticeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);

            }

        }

        /**
         * Holds both a large text view and a large image view. A row uses one of them, depending
         * on whether the finger is text or a picture.
         */
        class TxtPicVH extends RecyclerView.ViewHolder {
            TextView txt;
            ImageView pic;

            public TxtPicVH(View itemView) {
                super(itemView);
                txt = itemView.findViewById(R.id.item_obj_detail_meals_cover_bigtv);
                pic = itemView.findViewById(R.id.item_obj_detail_meals_cover_bigimg);
            }

        }
    }
}
