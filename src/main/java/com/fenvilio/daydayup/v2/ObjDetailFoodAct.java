/*
 * Shows the detail page for the item whose id arrives in the "id" extra, reloading it on every
 * onResume through two requests: one for the detail, one for related recipes. Both run on an io
 * thread and report on the main thread. The detail's fingers list feeds MyAdapter, which picks one
 * of eight row layouts per finger from its type and pic_show. addSubTitle turns the "subtitle"
 * fingers into tappable chips that scroll the page to a row offset worked out by getHeight. The
 * recipe answer replaces the activity field items, which MyRecyclerAdapter's two-column grid and
 * the grid click listener both read. A Glide-loaded poster bitmap and the detail's desc are kept
 * for the share pop window.
 */
package com.fenvilio.daydayup.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FoodRecipeList;
import com.fenvilio.daydayup.models.FoodRecipeModel;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.models.ObjFingerModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.viewcustom.SharePopWindow;
import com.fenvilio.daydayup.views.viewcustom.SpaceItemDecoration;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Fields below are written by the request callbacks and the Glide target, and read by click
 * handlers and both adapters. The requests observe on the Android main thread and Glide delivers
 * onResourceReady there too, so all of this state is touched from one thread and needs no locking.
 */
public class ObjDetailFoodAct extends BaseActivity {
    private ImageView back_bt, poster, shareImg;
    private RecyclerView mRecyclerView, foodRecy;
    /**
     * Adapter for mRecyclerView. It renders the fingers of the loaded detail, one row per finger,
     * and gets new data only through setData from getObjDetail.
     */
    private MyAdapter mAdapter;
    /**
     * Adapter for foodRecy, the related-recipe grid. It holds no list of its own and binds
     * straight from the activity field items.
     */
    private MyRecyclerAdapter mAdapter2;
    private TextView title, foodTitle;
    FlexboxLayout flexboxLayout;
    ScrollView scrollView;
    /**
     * foodLayout wraps the whole related-recipe section. getFoodList makes it visible only when
     * the answer holds at least one recipe.
     */
    private RelativeLayout topbarLayout2, foodLayout;
    /**
     * Stays null until the first successful detail answer. The share branch of onClick tests it,
     * and addSubTitle iterates its fingers, so addSubTitle must only run after this is set.
     */
    private ObjDetailModel mObjDetailModel;
    private ArrayList<ObjFingerModel> subTitleList = new ArrayList<>();
    private ArrayList<ObjFingerModel> fingers;
    private LinearLayoutManager manager, manager2;
    /**
     * Comes from the "id" extra and is 0 when the extra is missing. It keys both requests and the
     * share link built in onClick.
     */
    private int obj_id;
    /**
     * One list shared by every recipe row. Each basket tap clears it and adds just that row's
     * obj_id before handing it to FoodBasketAct3 as "foodidlist".
     */
    private ArrayList<Integer> foodIdList = new ArrayList<Integer>();
    /**
     * desc is taken from the loaded detail and passed to the share window. food_title comes from
     * the "titile" extra and fills foodTitle until the detail answer overwrites it.
     */
    private String desc, food_title;
    /**
     * Null until Glide delivers the poster. The share window gets whatever value is here at tap
     * time, so a tap before the image arrives passes null.
     */
    Bitmap shareBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail);
        // getIntExtra returns the supplied default 0 when no "id" extra was put, so a missing id
        // still issues requests, with id 0.
        obj_id = getIntent().getIntExtra("id",0);
        food_title=getIntent().getStringExtra("titile");
        // Views and both adapters must exist before onResume runs, because the request callbacks
        // write to title, foodTitle, foodLayout and both adapters.
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The requests run on every resume, not only at creation. Returning from a screen this
        // activity opened therefore refetches the detail, and rows show whatever family_picked and
        // loop state the server now returns.
        getObjDetail();
        getFoodList();
    }

    /**
     * Fetches the recipes linked to obj_id with the current user's token and publishes them
     * through the activity field items. ProgressSubscriber wraps the inner subscriber. Only onNext
     * acts: a failed status or an error leaves the previous list and section visibility as they
     * were.
     */
    private void getFoodList() {
        // observeOn with true sets delayError, so an error is delivered only after any items
        // already queued have reached onNext on the main thread.
        HttpRequestHelper2
                .getInstance()
                .getApiServes()
                .getFoodListByObjHandId(obj_id, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<FoodRecipeList>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<FoodRecipeList> responseData) {
                        // Only the exact status string "success" counts. Any other status is
                        // dropped without a message.
                        if ("success".equals(responseData.getStatus())) {
                            // Swaps the activity's items reference. MyRecyclerAdapter reads this
                            // field on every bind and count, so the notify call below makes the
                            // grid re-read the new list.
                            items = responseData.getData().getItems();
                            // An empty answer only hides the section. A non-empty one refreshes
                            // the grid first and then shows it.
                            if (items.size() > 0) {
                                mAdapter2.notifyDataSetChanged();
                                foodLayout.setVisibility(View.VISIBLE);
                            } else
                                foodLayout.setVisibility(View.GONE);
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

    /**
     * Fetches the detail for obj_id. On success it fills the titles, keeps desc, starts the poster
     * download for sharing, and pushes the fingers into mAdapter and the chip row. A failed status
     * shows the server's message, and an error shows the throwable's message.
     */
    private void getObjDetail() {
        HttpRequestHelper2
                .getInstance()
                .getApiServes()
                .getObjDetail(obj_id, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<ObjDetailModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<ObjDetailModel> responseData) {
                        if ("success".equals(responseData.getStatus())) {
                            // Stored before anything else here, because the share handler and
                            // addSubTitle both read the field rather than the local answer.
                            mObjDetailModel = responseData.getData();
                            title.setText(mObjDetailModel.getTitle());
                            // Overwrites the food_title shown from the intent. The recipe section
                            // heading becomes the detail title plus a fixed suffix string.
                            foodTitle.setText(mObjDetailModel.getTitle() + "相关的菜");
                            desc=mObjDetailModel.getDesc();
                            // The poster is a relative path, so BASE_URL is put in front. The
                            // download is asynchronous and only sets shareBitmap when it
                            // completes.
                            getShareBitmap(Constants.BASE_URL + mObjDetailModel.getPoster());
                            // Fingers are pushed to the adapter whenever the answer has a list, so
                            // an empty one also clears the rows and chips of an earlier load.
                            if (mObjDetailModel != null && mObjDetailModel.getFingers() != null) {
                                mAdapter.setData(mObjDetailModel.getFingers());
                                addSubTitle();
                            }
                        } else {
                            // A non-success status shows the server's message and leaves the
                            // previous detail, rows and chips in place.
                            toastMsg(responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network or parsing failures surface as a toast of the throwable's
                        // message. No retry is made; the next onResume requests again.
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Rebuilds the chip row from mObjDetailModel's fingers, making one chip per finger of type
     * "subtitle" in list order. Each chip scrolls the page to the offset getHeight gives for that
     * finger's order.
     */
    private void addSubTitle() {
        // Clearing first keeps chips from piling up, since every onResume load calls this again.
        flexboxLayout.removeAllViews();
        // One LayoutParams object is shared by all chips. They therefore all get the same
        // wrap-content size rule and 5 dp margins.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels through AppUtil.dip2px. The padding
        // below, by contrast, is passed to setPadding as raw pixels.
        int paddingPx = AppUtil.dip2px(5);
        params.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);
        // Reads the fingers from the stored model, not from the adapter. getObjDetail calls this
        // only after checking that getFingers() is non-null.
        for (ObjFingerModel finger : mObjDetailModel.getFingers()) {
            if ("subtitle".equals(finger.getType())) {
                TextView textView = new TextView(this);
                textView.setPadding(15, 8, 15, 8);
                // setTextSize(float) takes scaled pixels (sp), so the chip text follows the user's
                // font scale.
                textView.setTextSize(17.28f);
                textView.setText(finger.getText());
                textView.setBackground(getResources().getDrawable(R.drawable.background_shape_origin_lable));
                textView.setLayoutParams(params);
                // The enhanced-for variable finger is effectively final, so each listener captures
                // its own finger and its own order value.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scrolls only vertically, to the y offset worked out from the heights of
                        // the rows laid out before this finger.
                        scrollView.smoothScrollTo(0, getHeight(finger.getOrder()));
                    }
                });
                flexboxLayout.addView(textView);
            }
        }
    }

    /**
     * Sums the heights of the first order child views of mRecyclerView, then adds 15 dp. Example:
     * with order 2, first rows 300 px and 120 px tall, and dip2px(15) giving 45 px, the result is
     * 300 + 120 + 45 = 465. It returns 0 when the list has no children yet, such as before any
     * rows are laid out.
     */
    private int getHeight(int order) {
        int num = mRecyclerView.getChildCount();
        int height = 0;
        if (num > 0) {
            // order counts rows laid out ahead of the target, so it is expected to be no greater
            // than the number of laid-out children that getChildAt can return.
            for (int i = 0; i < order; i++) {
                height = height + mRecyclerView.getChildAt(i).getHeight();
            }
            return height + AppUtil.dip2px(15);
        } else {
            return 0;
        }

    }

    /**
     * Downloads the share poster into memory instead of into a view.
     * Glide.with(getApplicationContext()) ties the load to the application's lifecycle, so leaving
     * this screen does not cancel it.
     */
    private void getShareBitmap(String url) {
        Glide.with(getApplicationContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null resource keeps whatever bitmap was stored before, so a reload
                        // that yields nothing does not erase an earlier poster.
                        if (resource != null) {
                            shareBitmap=resource;
                        }
                    }
                });
    }

    /**
     * Binds views and sets up both lists. It must run before any request callback, since those
     * write into the views and adapters created here.
     */
    private void initView() {
        back_bt = findViewById(R.id.activity_obj_detail_back_bt);
        shareImg = findViewById(R.id.activity_obj_detail_share_img);
        // The activity itself is the listener for back and share. Its onClick override dispatches
        // on the view id.
        back_bt.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        poster = findViewById(R.id.activity_obj_detail_poster);
        title = findViewById(R.id.activity_obj_detail_title);
        //活动列表
        mRecyclerView = findViewById(R.id.activity_obj_detail_recyclerView);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the list size itself to all its rows inside the enclosing ScrollView
        // instead of to a fixed viewport.
        manager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(manager);
        // Declares that adapter changes do not change the RecyclerView's own size, so RecyclerView
        // can skip re-measuring itself on those updates.
        mRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the outer ScrollView moves the whole page, including this
        // list. That is the same ScrollView the subtitle chips scroll.
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        topbarLayout2 = findViewById(R.id.activity_obj_detail_bopbar_layout2);
        // The second top bar is always shown on this screen.
        topbarLayout2.setVisibility(View.VISIBLE);
        flexboxLayout = findViewById(R.id.flexbox_layout);
        scrollView = findViewById(R.id.activity_obj_detail_scrollview);
        foodLayout = findViewById(R.id.activity_obj_food_list_layout);
        foodTitle= findViewById(R.id.activity_obj_food_detail_title);
        // Shows the intent title through string concatenation until getObjDetail replaces it with
        // the detail title and suffix.
        foodTitle.setText(""+food_title);
        //相关的菜
        foodRecy = findViewById(R.id.activity_obj_food_detail_recyclerView);
        // Two columns per row for the related recipes.
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        foodRecy.setLayoutManager(gridManager);
        foodRecy.setNestedScrollingEnabled(false);
        mAdapter2 = new MyRecyclerAdapter(this);
        foodRecy.setAdapter(mAdapter2);
        // Adds 10 dp of spacing, converted to pixels, through SpaceItemDecoration.
        foodRecy.addItemDecoration(new SpaceItemDecoration(AppUtil.dip2px(10)));
        // The grid reports positions that index the activity field items, the same list the grid
        // adapter binds, so position maps straight to a recipe.
        mAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ObjDetailFoodAct.this, FoodDetailAct2.class);
                // Passes the recipe's id as "recipe_id" to FoodDetailAct2.
                intent.putExtra("recipe_id", items.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the two top-bar buttons by view id: back finishes the activity, and share opens the
     * share window once the detail has loaded.
     */
    @Override
    public void onClick(View v) {
        // The base class's onClick runs first, for any handling BaseActivity does with the same
        // click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_obj_detail_back_bt:
                finish();
                break;
            case R.id.activity_obj_detail_share_img:
                // nothing to share until the detail has loaded
                if (mObjDetailModel == null) break;
                // Share data is the full poster URL, the cached bitmap (null if not yet
                // downloaded) and a page link. For example, obj_id 42 gives CURRENT_URL +
                // "/hand/detail/42". The current title text and desc complete it.
                popWindow = new SharePopWindow(this, Constants.BASE_URL + mObjDetailModel.getPoster(),
                        shareBitmap,true,
                        Constants.CURRENT_URL+"/hand/detail/"+obj_id,title.getText().toString(),desc);
                // Anchored to the root layout, at the bottom and centred horizontally with no
                // offset.
                popWindow.showAtLocation(findViewById(R.id.activity_obj_detail),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    //分享
    private SharePopWindow popWindow;
    //菜
    List<FoodRecipeModel> items = new ArrayList<>();

    //adapter
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Inside MyAdapter this field hides the activity's recipe list of the same name. Every
         * items reference in this class means the finger list, not the recipes.
         */
        private ArrayList<ObjFingerModel> items = new ArrayList<ObjFingerModel>();
        Activity mActivity;
        private LayoutInflater mLayoutInflater;

        /**
         * Keeps the activity for inflating rows. The LayoutInflater is created once here and
         * reused for every row type.
         */
        public MyAdapter(Activity activity) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Takes the caller's list as is instead of copying it, then redraws all rows. getObjDetail
         * checks for null before calling, which getItemCount relies on.
         */
        public void setData(ArrayList<ObjFingerModel> data) {
            items = data;
            notifyDataSetChanged();
        }

        /**
         * Maps a finger to a layout code. "pic" and "text" give 1 whatever pic_show is. "work",
         * "notice" and "recipe" give 2, 3, 4 when pic_show is 1 and 5, 6, 7 otherwise. "subtitle"
         * with pic_show not 1 gives 8. Example: "recipe" with pic_show 0 gives 7, which becomes
         * RecipeVH2.
         */
        @Override
        public int getItemViewType(int position) {
            if ("pic".equals(items.get(position).getType()) ||
                    "text".equals(items.get(position).getType())) {
                return 1;
            } else if ("work".equals(items.get(position).getType())
                    && items.get(position).getPic_show() == 1) {
                return 2;
            } else if ("notice".equals(items.get(position).getType())
                    && items.get(position).getPic_show() == 1) {
                return 3;
            } else if ("recipe".equals(items.get(position).getType())
                    && items.get(position).getPic_show() == 1) {
                return 4;
            } else if ("work".equals(items.get(position).getType())

                    && items.get(position).getPic_show() != 1) {
                return 5;
            } else if ("notice".equals(items.get(position).getType())

                    && items.get(position).getPic_show() != 1) {
                return 6;
            } else if ("recipe".equals(items.get(position).getType())

                    && items.get(position).getPic_show() != 1) {
                return 7;
            } else if ("subtitle".equals(items.get(position).getType()) && items.get(position).getPic_show() != 1) {
                return 8;
            }
            // Any other combination, such as "subtitle" with pic_show 1 or an unknown type,
            // returns RecyclerView's default 0 and is handled by the fallback in
            // onCreateViewHolder.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view-type code picks a layout and holder class. Codes 1 and 8 share the
            // text-and-picture layout and TxtPicVH.
            if (viewType == 1) {
                //手指上的文字和图片
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                return new TxtPicVH(view);
            } else if (viewType == 2) {
                //清单类型 大图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work3, parent, false);
                return new WorkVH(view);
            } else if (viewType == 3) {
                //通知类型 大图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice3, parent, false);
                return new NoticeVH(view);
            } else if (viewType == 4) { //食谱大图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_meals3, parent, false);
                return new RecipeVH(view);
            } else if (viewType == 5) {//清单类型 无图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_work4, parent, false);
                return new WorkVH2(view);
            } else if (viewType == 6) {//通知类型 无图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_notice4, parent, false);
                return new NoticeVH2(view);
            } else if (viewType == 7) { //食谱无图
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_meals4, parent, false);
                return new RecipeVH2(view);
            } else if (viewType == 8) {   //手指上的文字和图片
                View view = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                return new TxtPicVH(view);
            }
            // Fallback for code 0 and any unmatched code. It uses the same layout and holder as 1
            // and 8, so binding tells them apart by the finger's type string.
            View view = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
            return new TxtPicVH(view);
        }

        public void jumpToLogin() {
            Intent intent = new Intent(ObjDetailFoodAct.this, UserRegisterLoginAct.class);
            intent.putExtra("from","obj_detail");
            startActivity(intent);
        }



        /**
         * Binds by holder class, not by view-type code. Only TxtPicVH checks the type string
         * again, because three view-type codes create it. Work and notice rows parse the finger's
         * obj JSON into a model for the screens they open, and recipe rows send the obj_id to the
         * basket.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Read once and captured by the click listeners below, so a listener always acts on
            // the finger that was bound here.
            final ObjFingerModel obj = items.get(position);
            LDebug.o(ObjDetailFoodAct.this, "pos=" + position + ";obj=" + obj);
            // A null entry in the finger list skips binding entirely.
            if (obj == null) {
                return;
            }
            //手指上的文字和图片
            if (holder instanceof TxtPicVH) {
                // Each text-and-picture row shows exactly one of its two views. That matters
                // because recycled holders keep the visibility set by their last bind.
                if ("pic".equals(items.get(position).getType())) { //pic
                    TxtPicVH vh = (TxtPicVH) holder;
                    vh.txt.setVisibility(View.GONE);
                    vh.pic.setVisibility(View.VISIBLE);
                    // Requests a sized image through query parameters. A pic of "/a.jpg" becomes
                    // BASE_URL + "/a.jpg?width=965&height=596", and the placeholder shows while it
                    // loads.
                    Glide.with(ObjDetailFoodAct.this).
                            load(Constants.BASE_URL + obj.getPic() + "?width=965&height=596").
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            placeholder(HolderPicUtil.getInstance().getHolderPic()).
                            into(vh.pic);
                } else if ("text".equals(items.get(position).getType())) {//text
                    TxtPicVH vh = (TxtPicVH) holder;
                    vh.pic.setVisibility(View.GONE);
                    vh.txt.setVisibility(View.VISIBLE);
                    vh.txt.setText(obj.getText());
                } else if ("subtitle".equals(items.get(position).getType())) {
                    TxtPicVH vh = (TxtPicVH) holder;
                    vh.pic.setVisibility(View.GONE);
                    // Subtitle rows hide both views, so their text appears only as chips in the
                    // flexbox row.
                    vh.txt.setVisibility(View.GONE);
                }

            } else {
                //清单类型
                if (holder instanceof WorkVH) {
                    // obj is the finger's JSON object payload. Rows without one are returned from
                    // before anything is set on them.
                    if (obj.getObj() == null) {
                        return;
                    }
                    // Gson maps the payload's fields onto WorkDetailModel. The hand_id is then
                    // copied from the finger, so AddWorkplanAct and the preview receive it both
                    // inside the model and as "from_hand_id".
                    final WorkDetailModel detailModel = new Gson().fromJson(obj.getObj(), WorkDetailModel.class);
                    detailModel.setHand_id(obj.getHand_id());
                    WorkVH vh = (WorkVH) holder;
                    vh.title.setText(obj.getText());
                    // "loop" is read as a string and parsed as an int. 1 to 5 map to daily,
                    // workday, weekly, monthly and yearly, each followed by "重复1次"; other codes
                    // leave title2 empty.
                    vh.title2.setText("");
                    // is_loop must be present and true for the loop label. Otherwise the else
                    // branch labels the row as having no repeat.
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                        try {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        vh.title2.setText("无重复");
                    }
                    // Defaults to false when the key is absent, which puts the row in the
                    // not-yet-picked state below.
                    boolean family_picked = false; //家庭成员是否选过
                    if (obj.getObj().has("family_picked")) {
                        family_picked = obj.getObj().get("family_picked").getAsBoolean();
                    }

                    if (family_picked) {
                        // When picked and loopable, only the label and background change here, and
                        // the row's click listeners are cleared.
                        if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) { //可被循环
                            vh.mButton.setText("已选过");
                            vh.mButton.setOnClickListener(null);
                            vh.itemView.setOnClickListener(null);
                        } else {
                            // A picked row that does not loop can still be chosen again. It keeps
                            // both listeners and only its label changes.
                            vh.mButton.setText("再选一次");
                            // Button tap opens AddWorkplanAct to add a plan from this row, passing
                            // the parsed model, action "add", "from" "obj_detail" and the hand id.
                            vh.mButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                        intent.putExtra("from","obj_detail");
                                        intent.putExtra("model", detailModel);
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                        intent.putExtra("from","obj_detail");
                                        intent.putExtra("model", detailModel);
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        startActivity(intent);
                                    }
                                }
                            });
                            // Tapping the row body opens WorkAndNoticePreViewAct in "work" mode
                            // with the same model, byself 0 and action "add".
                            vh.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("from", "work");
                                        intent.putExtra("detailModel", detailModel);
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("from", "work");
                                        intent.putExtra("detailModel", detailModel);
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // Both picked states share the purple background, set after the branch so
                        // it applies to either.
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_f6_corner5));
                    } else { //家庭成员未选过
                        // Not-yet-picked rows are made clickable explicitly, get the default label
                        // and background, and both the button and the whole row get listeners.
                        vh.mButton.setText("选择");
                        // Resetting text, background and clickability on every bind clears the
                        // picked look a recycled holder may still carry.
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                        vh.mButton.setClickable(true);
                        vh.itemView.setClickable(true);
                        vh.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from","obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from","obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                //通知类型
                else if (holder instanceof NoticeVH) {
                    // Notice rows follow the same pattern as work rows, but parse the payload into
                    // NoticeObjModel.DataBean.ItemsBean and open announcement screens.
                    if (obj.getObj() == null) {
                        return;
                    }
                    final NoticeObjModel.DataBean.ItemsBean itemsBean = new Gson().fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                    // The finger's hand_id is copied onto the parsed bean, which the launched
                    // screens read through getHand_id.
                    itemsBean.setHand_id(obj.getHand_id());
                    NoticeVH vh = (NoticeVH) holder;
                    vh.title.setText(obj.getText());
                    // "where" and "what" are optional. When a key is absent, the TextView is
                    // empty.
                    vh.title2.setText("");
                    vh.title3.setText("");
                    if (obj.getObj().has("where")) {
                        vh.title2.setText(obj.getObj().get("where").getAsString());
                    }
                    if (obj.getObj().has("what")) {
                        vh.title3.setText(obj.getObj().get("what").getAsString());
                    }
                    // The picked check is done inline. A missing "family_picked" key evaluates to
                    // false and takes the not-picked branch.
                    if (obj.getObj().has("family_picked") && obj.getObj().get("family_picked").getAsBoolean()) {
                        if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) { //可被循环
                            vh.mButton.setText("已选过");
                            vh.mButton.setOnClickListener(null);
                            vh.itemView.setOnClickListener(null);
                        } else { //不可被循环
                            // Picked but not looping: the row stays selectable with the "choose
                            // again" label.
                            vh.mButton.setText("再选一次");
                            // Button tap opens SendAnnouncementAct with the bean, "from"
                            // "objdetail", action "add" and the hand id.
                            vh.mButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                        intent.putExtra("model", itemsBean);
                                        intent.putExtra("from", "objdetail");
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                        intent.putExtra("from","obj_detail");
                                        intent.putExtra("model", itemsBean);
                                        // putExtra with a key already set replaces the earlier
                                        // value, so "from" arrives as "objdetail" rather than
                                        // "obj_detail".
                                        intent.putExtra("from", "objdetail");
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                        startActivity(intent);
                                    }
                                }
                            });
                            // Row tap opens the preview in "notice" mode, passing the bean under
                            // "itemsBean".
                            vh.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("itemsBean", itemsBean);
                                        intent.putExtra("from", "notice");
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("itemsBean", itemsBean);
                                        intent.putExtra("from", "notice");
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // Notice rows use a different purple background from work rows for both
                        // picked states.
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_cf_corner5));
                    } else { //家庭成员未选过
                        // Not-picked notice rows reset label, background and clickability on every
                        // bind, as work rows do.
                        vh.mButton.setText("选择");
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                        vh.mButton.setClickable(true);
                        vh.itemView.setClickable(true);
                        vh.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("from","obj_detail");
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                //食谱类型
                else if (holder instanceof RecipeVH) {
                    // Recipe rows with a picture. The cover is requested at 230 by 230 before the
                    // obj check, so the image loads even when the payload is missing.
                    RecipeVH vh = (RecipeVH) holder;
                    vh.title.setText(obj.getText());
                    Glide.with(ObjDetailFoodAct.this).
                            load(Constants.BASE_URL + obj.getPic() + "?width=230&height=230").
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            placeholder(HolderPicUtil.getInstance().getHolderPic()).
                            into(vh.coverImg);
                    // Without a payload the category label and both listeners are left unset.
                    if (obj.getObj() == null) {
                        return;
                    }
                    // Only the first entry of "cates" is shown. An empty or missing array leaves
                    // title2 empty.
                    vh.title2.setText("");
                    if (obj.getObj().has("cates") && obj.getObj().getAsJsonArray("cates").size() > 0) {
                        vh.title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                    }

                    // The button and the row body do the same thing: open FoodBasketAct3 with this
                    // recipe as the only id, its hand id and a fixed period_id of 1.
                    vh.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                // Each tap puts only this recipe's obj_id in the activity-wide
                                // foodIdList, so the basket gets this recipe and none tapped
                                // before.
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                // The shared foodIdList is passed by reference to the intent
                                // extra. Its contents at this moment, the single id just added,
                                // are what the basket receives.
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            } else {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                // Only this branch adds "from" "obj_detail". The other branch
                                // sends no "from" extra.
                                intent.putExtra("from","obj_detail");
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            }
                        }
                    });

                    // Same launch as the button above, bound to the whole row.
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            } else {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putExtra("from","obj_detail");
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (holder instanceof WorkVH2) {
                    // Work rows without the big picture. The payload check comes first, so neither
                    // the cover nor the title is touched when obj is null.
                    if (obj.getObj() == null) {
                        return;
                    }
                    WorkVH2 vh = (WorkVH2) holder;
                    // Parsed the same way as in WorkVH, with the finger's hand_id copied onto the
                    // model for the launched screens.
                    final WorkDetailModel detailModel = new Gson().fromJson(obj.getObj(), WorkDetailModel.class);
                    detailModel.setHand_id(obj.getHand_id());
                    // A cover image is loaded only when pic is non-empty. Otherwise the view is
                    // hidden.
                    if (!StringUtil.isStrEmpty(obj.getPic())) {
                        // A non-empty pic is loaded at 965 by 596. An empty one collapses the view
                        // with GONE so it takes no space.
                        vh.coverImg.setVisibility(View.VISIBLE);
                        Glide.with(ObjDetailFoodAct.this).
                                load(Constants.BASE_URL + obj.getPic() + "?width=965&height=596").
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                placeholder(HolderPicUtil.getInstance().getHolderPic()).
                                into(vh.coverImg);
                    } else {
                        vh.coverImg.setVisibility(View.GONE);
                    }
                    vh.title.setText(obj.getText());

                    // Cleared first, so a loop code outside 1 to 5 or a parse error inside the try
                    // leaves the label blank.
                    vh.title2.setText("");
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                        try {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        vh.title2.setText("无重复");
                    }
                    boolean family_picked = false; //家庭成员是否选过
                    if (obj.getObj().has("family_picked")) {
                        family_picked = obj.getObj().get("family_picked").getAsBoolean();
                    }

                    // Picked rows that loop lose both listeners. Picked rows that do not loop keep
                    // them with the "choose again" label.
                    if (family_picked) {
                        if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) { //可被循环
                            vh.mButton.setText("已选过");
                            vh.mButton.setOnClickListener(null);
                            vh.itemView.setOnClickListener(null);
                        } else {
                            vh.mButton.setText("再选一次");
                            vh.mButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        // In this holder the logged-in intent carries no "from"
                                        // extra. Only the logged-out branch adds "obj_detail".
                                        Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                        intent.putExtra("model", detailModel);
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                        intent.putExtra("from","obj_detail");
                                        intent.putExtra("model", detailModel);
                                        intent.putExtra("action", "add");
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        startActivity(intent);
                                    }
                                }
                            });
                            vh.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("from", "work");
                                        intent.putExtra("detailModel", detailModel);
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                        intent.putExtra("from", "work");
                                        intent.putExtra("detailModel", detailModel);
                                        intent.putExtra("byself", 0);
                                        intent.putExtra("from_hand_id", detailModel.getHand_id());
                                        intent.putExtra("action", "add");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_f6_corner5));
                    } else {
                        // Not-picked state: default label and background, and both views
                        // clickable, so a recycled picked row is returned to normal.
                        vh.mButton.setText("选择");
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                        vh.mButton.setClickable(true);
                        vh.itemView.setClickable(true);
                        vh.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from","obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } else if (holder instanceof NoticeVH2) {

                    // Notice rows without the big picture. They bind the same fields as NoticeVH,
                    // plus an optional cover.
                    if (obj.getObj() == null) {
                        return;
                    }
                    // The bean is final because both listeners below capture it after this method
                    // returns.
                    final NoticeObjModel.DataBean.ItemsBean itemsBean = new Gson().fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                    itemsBean.setHand_id(obj.getHand_id());
                    NoticeVH2 vh = (NoticeVH2) holder;
                    vh.title.setText(obj.getText());
                    // Same optional-cover rule as WorkVH2: an empty pic hides the cover view.
                    if (!StringUtil.isStrEmpty(obj.getPic())) {
                        vh.coverImg.setVisibility(View.VISIBLE);
                        Glide.with(ObjDetailFoodAct.this).
                                load(Constants.BASE_URL + obj.getPic() + "?width=965&height=596").
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                placeholder(HolderPicUtil.getInstance().getHolderPic()).
                                into(vh.coverImg);
                    } else {
                        vh.coverImg.setVisibility(View.GONE);
                    }
                    vh.title2.setText("");
                    vh.title3.setText("");
                    if (obj.getObj().has("where")) {
                        vh.title2.setText(obj.getObj().get("where").getAsString());
                    }
                    if (obj.getObj().has("what")) {
                        vh.title3.setText(obj.getObj().get("what").getAsString());
                    }

                    boolean family_picked = false; //家庭成员是否选过
                    if (obj.getObj().has("family_picked")) {
                        family_picked = obj.getObj().get("family_picked").getAsBoolean();
                    }

                    // Here the picked branch only chooses label and background. The listeners
                    // attached after it apply whatever family_picked is.
                    if (family_picked) {
                        if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) { //可被循环
                            vh.mButton.setText("已选过");
                        } else { //不可被循环
                            vh.mButton.setText("再选一次");
                        }
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_cf_corner5));
                    } else { //家庭成员未选过
                        vh.mButton.setText("选择");
                        vh.mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                        vh.mButton.setClickable(true);
                        vh.itemView.setClickable(true);

                    }

                    // Button tap opens SendAnnouncementAct with the bean, action "add" and the
                    // hand id.
                    vh.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("from", "objdetail");
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailFoodAct.this, SendAnnouncementAct.class);
                                intent.putExtra("from","obj_detail");
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            }
                        }
                    });
                    // Row tap opens the notice preview with byself 0 and action "add".
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("itemsBean", itemsBean);
                                intent.putExtra("from", "notice");
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailFoodAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("itemsBean", itemsBean);
                                intent.putExtra("from", "notice");
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            }
                        }
                    });
                } else if (holder instanceof RecipeVH2) {

                    // Recipe rows without the big picture. Nothing is bound, not even the title,
                    // when the payload is missing.
                    if (obj.getObj() == null) {
                        return;
                    }
                    RecipeVH2 vh = (RecipeVH2) holder;
                    // The recipe text is shown as the row title.
                    vh.title.setText(obj.getText());
                    if (!StringUtil.isStrEmpty(obj.getPic())) {
                        vh.coverImg.setVisibility(View.GONE);
                    } else {
                        vh.coverImg.setVisibility(View.GONE);
                    }
                    // Cleared first, then set to the first entry of "cates" when that array has
                    // one.
                    vh.title2.setText("");
                    if (obj.getObj().has("cates") && obj.getObj().getAsJsonArray("cates").size() > 0) {
                        vh.title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                    }

                    // Sends this recipe's obj_id as the only entry of foodIdList, with period_id
                    // 1, to FoodBasketAct3.
                    vh.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            } else {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putExtra("from","obj_detail");
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            }
                        }
                    });

                    // The whole row triggers the same basket launch as its button.
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            } else {
                                foodIdList.clear();
                                foodIdList.add(obj.getObj_id());
                                Intent intent = new Intent(ObjDetailFoodAct.this, FoodBasketAct3.class);
                                intent.putExtra("from","obj_detail");
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("hand_id", obj.getHand_id());
                                intent.putExtra("period_id", 1);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the current finger list. Before setData runs it is the empty list created
            // with the adapter.
            return items.size();
        }

        /**
         * 文字和图片
         */
        class TxtPicVH extends RecyclerView.ViewHolder {
            TextView txt;
            ImageView pic;

            /**
             * Text-and-picture holder, shared by view codes 0, 1 and 8. Binding shows one of the
             * two views, or neither for subtitles.
             */
            public TxtPicVH(View itemView) {
                super(itemView);
                txt = itemView.findViewById(R.id.item_obj_detail_meals_cover_bigtv);
                pic = itemView.findViewById(R.id.item_obj_detail_meals_cover_bigimg);
            }
        }

        /**
         * 清单
         */
        class WorkVH extends RecyclerView.ViewHolder {
            TextView title, title2;
            Button mButton;

            /**
             * The work holder uses the same view ids as the recipe and notice layouts, so the
             * title and button lookups match across those layouts.
             */
            public WorkVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);

            }
        }

        /**
         * 通知
         */
        class NoticeVH extends RecyclerView.ViewHolder {
            TextView title, title2, title3;
            Button mButton;

            /**
             * Notice holder. title3 holds the optional "what" text, title2 the optional "where".
             */
            public NoticeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }

        /**
         * 食谱
         */
        class RecipeVH extends RecyclerView.ViewHolder {
            TextView title, title2;
            Button mButton;
            ImageView coverImg;

            /**
             * Recipe holder with a cover image, which binding loads from the finger's pic.
             */
            public RecipeVH(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }


        /**
         * 无图清单
         */
        class WorkVH2 extends RecyclerView.ViewHolder {
            TextView title, title2;
            Button mButton;
            ImageView coverImg;

            /**
             * Work holder for rows whose pic_show is not 1. Its cover is shown only when pic is
             * non-empty.
             */
            public WorkVH2(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * 无图通知
         */
        class NoticeVH2 extends RecyclerView.ViewHolder {
            TextView title, title2, title3;
            Button mButton;
            ImageView coverImg;

            /**
             * Notice holder for rows whose pic_show is not 1. It adds a cover view to the NoticeVH
             * fields.
             */
            public NoticeVH2(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * 无图食谱
         */
        class RecipeVH2 extends RecyclerView.ViewHolder {
            TextView title, title2;
            Button mButton;
            ImageView coverImg;

            /**
             * Recipe holder for rows whose pic_show is not 1.
             */
            public RecipeVH2(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = itemView.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

    }


    /**
     * Binds the activity's recipe list, items, into the two-column grid. It keeps no copy, so
     * getFoodList's reassignment plus notifyDataSetChanged is all it needs to show new data.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
        LayoutInflater mLayoutInflater;
        Context mContext;
        OnItemClickListener mOnItemClickListener;

        /**
         * The context is kept only to build the LayoutInflater used for every cell.
         */
        public MyRecyclerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every cell uses the same layout whatever the view type.
            View item = mLayoutInflater.inflate(R.layout.item_fragment_food_list_1_vlist, viewGroup, false);
            return new MyViewHolder(item);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // With an empty list no position is ever bound. The guard only stops the items.get
            // call.
            if (items.size() > 0) {
                // Read by position from the activity's list at bind time.
                final FoodRecipeModel model = items.get(pos);

                // A poster is loaded only when present. Without one, the recycled image view is
                // cleared so it does not keep an earlier row's picture.
                if (!TextUtils.isEmpty(model.getPoster())) {
                    Glide.
                            with(ObjDetailFoodAct.this).
                            load(Constants.BASE_URL + model.getPoster()).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(holder.img);
                } else {
                    Glide.clear(holder.img);
                    holder.img.setImageDrawable(null);
                }
                if (!TextUtils.isEmpty(model.getTitle())) {

                    // The title may contain HTML tags and non-breaking-space entities, which
                    // pattern removes before display.
                    holder.tv_title.setText(pattern(model.getTitle()));
                }

                // The listener is attached only if one was registered before this bind. initView
                // registers it right after creating the adapter, before any data can arrive.
                if (mOnItemClickListener != null) {
                    holder.item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pos is the position captured at bind time. The activity's listener
                            // uses it to index items.
                            mOnItemClickListener.onItemClick(holder.itemView, pos);
                        }
                    });
                }
                // Both checkboxes are made non-clickable, so taps cannot toggle them in this grid.
                holder.cb1.setClickable(false);
                holder.cb2.setClickable(false);
            }
        }

        // strips HTML tags and &nbsp; from the title
        private String pattern(String s) {
            // Non-greedy, so each tag is matched on its own. Example: "<b>Egg</b>&nbsp;soup"
            // becomes "Eggsoup".
            Pattern pattern = Pattern.compile("<(.*?)>");
            // The matcher scans the original string. Reassigning s below does not change what
            // find() walks over.
            Matcher matcher = pattern.matcher(s);
            while (matcher.find()) {
                // String.replace removes every occurrence of the matched tag text. A repeated tag
                // such as "</b>" is gone after its first match, and later matches of it find
                // nothing left to remove.
                s = s.replace(matcher.group(), "");
            }
            // Removes every non-breaking-space entity after the tags are gone. Other entities are
            // kept.
            s = s.replace("&nbsp;", "");
            return s;
        }

        @Override
        public int getItemCount() {
            // Counts the activity's recipe list, which starts empty and is replaced by
            // getFoodList.
            return items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView img;
            private CheckBox cb1, cb2;
            private TextView tv_title;
            private TextView tv_num1; //编号
            private TextView tv_num2; //成人 / 宝宝
            private RelativeLayout item_layout;
            private LinearLayout pfImgLayout;

            /**
             * Looks up the cell's views by id. The checkboxes are looked up so binding can disable
             * them.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                item_layout = itemView.findViewById(R.id.food_list_item_v1);
                pfImgLayout = itemView.findViewById(R.id.food_list_item_pfimg_layout);
                img = itemView.findViewById(R.id.food_list_item_cover_image);
                tv_title = itemView.findViewById(R.id.food_list_item_tv_title);
                tv_num1 = itemView.findViewById(R.id.food_list_item_tv_num1);
                tv_num2 = itemView.findViewById(R.id.food_list_item_tv_num2);
                cb1 = itemView.findViewById(R.id.food_list_item_select_cb1);
                cb2 = itemView.findViewById(R.id.food_list_item_select_cb2);
            }
        }

        /**
         * Must be called before cells bind, because onBindViewHolder reads the field when it
         * attaches cell click handlers.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
    }

}
