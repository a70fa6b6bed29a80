/*
 * Shows one detail screen for the id passed in the launching intent: a title, a poster, a
 * description with a click count, and a vertical list of typed rows. Each onResume fetches the
 * detail through the Rx API service and fills the header on the main thread. It also caches the
 * poster as a bitmap for the share popup and hands the row list to the inner adapter. The adapter
 * turns each row's type and pic_show flag into one of eight view types. Bound rows parse their
 * JSON payload and route taps to the add-plan, announcement, preview or food basket screens.
 */
package com.fenvilio.daydayup.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeObjModel;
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
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.viewcustom.SharePopWindow;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import static com.fenvilio.daydayup.common.Constants.BASE_URL;
import static com.fenvilio.daydayup.common.Constants.CURRENT_URL;

/**
 * The activity holds the views found in initView, the last loaded detail model and the bitmap used
 * by the share popup. The Rx result callback, the Glide target callback and the click handlers all
 * read and write these fields on the main thread, so they need no locking.
 */
public class ObjDetailSceneAct extends BaseActivity {
    private ImageView back_bt;
    private ImageView shareImg;
    /**
     * Read once in onCreate from the "id" extra, and 0 when that extra is absent. The same value
     * goes with every detail request and forms the tail of the share link.
     */
    private int obj_id;
    private ImageView poster;
    private TextView descTv;
    private TextView title;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager manager;
    /**
     * Description text from the last successful load, kept apart from descTv because that view
     * also carries the click count. The share popup receives this plain text, not the text shown
     * on screen.
     */
    private String desc;
    private ArrayList<ObjFingerModel> fingers;
    private MyAdapter mAdapter;
    /**
     * A new popup is built on every share tap, so this field holds only the latest one.
     */
    private SharePopWindow popWindow;
    /**
     * Null until the first successful response. The share handler tests it before building the
     * popup, and each later successful load replaces it.
     */
    private ObjDetailModel mObjDetailModel;
    /**
     * One list of food ids for the whole activity, handed to FoodBasketAct3 as the "foodidlist"
     * extra. Each recipe tap, on the button or on the row body, refills it right before the
     * launch.
     */
    private ArrayList<Integer> foodIdList = new ArrayList<>();
    /**
     * Filled asynchronously by getShareBitmap after each successful load. It stays null until the
     * first bitmap arrives, and a load that never delivers a bitmap keeps the earlier one. The
     * share popup gets whatever value is current at tap time.
     */
    Bitmap shareBitmap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail);
        // A missing "id" extra gives 0, and that 0 is still sent as the object id in the request.
        obj_id = getIntent().getIntExtra("id", 0);
        // initView must run here, before the first onResume, because the response callback writes
        // into title, poster, descTv and mAdapter. No data is fetched in onCreate; loading is left
        // to onResume.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the add-plan, announcement, preview and
        // basket screens that rows start. The list and its picked flags are therefore requested
        // again each time the screen shows. Several resumes issue several requests, and each
        // success overwrites the model and the adapter data.
        getObjDetail();
    }

    /**
     * Requests the detail for obj_id together with the current user token. The call is subscribed
     * on the io scheduler and observed on the main thread, where the header views are filled and
     * the rows are handed to mAdapter. A non-success status only toasts the server message, and a
     * transport error toasts the throwable message. Neither failure path clears what an earlier
     * load put on screen.
     */
    private void getObjDetail() {
        // observeOn with delayError set to true means an error is delivered after any values
        // already queued, instead of cutting those values off. The inner Subscriber is wrapped in
        // ProgressSubscriber, which receives this activity and the flag true.
        HttpRequestHelper2.getInstance().getApiServes().getObjDetail(obj_id, CurrentUser.getInstance().getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true).subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<ObjDetailModel>>() {
            @Override
            public void onError(Throwable t) {
                // Only a toast. The header and the list keep whatever an earlier successful load
                // showed.
                toastMsg(t.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Subscription s) {
            }

            @Override
            public void onNext(ResponseData<ObjDetailModel> responseData) {
                // Only the exact string "success" counts. Any other status, including null, goes
                // to the else branch and toasts the response message.
                if ("success".equals(responseData.getStatus())) {
                    mObjDetailModel = responseData.getData();
                    // The title view is read back by the share handler as the popup title, so it
                    // must be set before any share tap can use it.
                    title.setText(mObjDetailModel.getTitle());
                    desc = mObjDetailModel.getDesc();
                    // As on ObjDetailAct: the poster, the description and the click count show.
                    Glide.with(ObjDetailSceneAct.this).load(BASE_URL + mObjDetailModel.getPoster()).into(poster);
                    // The click count goes on its own line after the description, followed by a
                    // fixed suffix. For example, the description "Spring menu" with a count of 12
                    // shows "Spring menu", a line break, then 12 and the suffix.
                    descTv.setText(desc + "\n" + mObjDetailModel.getClick() + "人看过");
                    // Made visible on each successful load. No path in this class hides it again.
                    descTv.setVisibility(View.VISIBLE);
                    // Same URL as the poster load above, fetched a second time as a Bitmap so the
                    // share popup has an image object and not only a URL.
                    getShareBitmap(BASE_URL + mObjDetailModel.getPoster());
                    // The list is replaced whenever the response has one, so an empty list clears
                    // the rows of an earlier load. mObjDetailModel is already dereferenced above,
                    // so the null test here never guards those earlier calls.
                    if (mObjDetailModel != null && mObjDetailModel.getFingers() != null) {
                        mAdapter.setData(mObjDetailModel.getFingers());
                    }
                } else {
                    // A server-side failure shows the response message and changes nothing else:
                    // the model, the texts and the adapter data stay as they were.
                    toastMsg(responseData.getMessage());
                }
            }
        }));
    }

    /**
     * Loads the URL as a Bitmap through Glide with the application context, so the request is tied
     * to the application rather than to this activity's lifecycle. The result arrives later in
     * onResourceReady and replaces shareBitmap. If loading fails, no callback here runs and the
     * older bitmap stays.
     */
    private void getShareBitmap(String url) {
        Glide.with(getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null resource leaves the earlier bitmap in place rather than clearing it.
                if (resource != null) {
                    shareBitmap = resource;
                }
            }
        });
    }

    /**
     * Binds the header views and configures the list. It must run after setContentView, because
     * every lookup searches that layout. It must also run before the first load, which writes into
     * these fields.
     */
    private void initView() {
        back_bt = findViewById(R.id.activity_obj_detail_back_bt);
        shareImg = findViewById(R.id.activity_obj_detail_share_img);
        // The activity itself listens for the back and share icons. Both ids are handled in
        // onClick below.
        back_bt.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        poster = findViewById(R.id.activity_obj_detail_poster);
        descTv = findViewById(R.id.activity_obj_detail_desc);
        title = findViewById(R.id.activity_obj_detail_title);
        mRecyclerView = findViewById(R.id.activity_obj_detail_recyclerView);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        // Vertical list with a smooth scrollbar. Auto-measure lets the layout manager measure
        // wrap_content sizes from its children.
        manager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(manager);
        // Declares that adapter changes do not change the RecyclerView's own size, so item updates
        // do not force a relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass scroll deltas on to a nested-scrolling
        // parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        // One adapter for the activity's lifetime. Each successful load swaps its data through
        // setData instead of building a new adapter.
        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every id. Only the back and share ids are handled here; the
        // default case ignores all others.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_obj_detail_back_bt:
                // Back closes the screen without setting a result.
                finish();
                break;
            case R.id.activity_obj_detail_share_img:
                // nothing to share until the detail has loaded
                if (mObjDetailModel == null) break;
                // The link is CURRENT_URL plus "/hand/detail/" plus obj_id, so id 42 gives
                // CURRENT_URL + "/hand/detail/42". The popup title comes from the title view, the
                // body from desc, and the image from shareBitmap, which may still be null if the
                // poster bitmap has not arrived yet. The poster URL is passed as well, with the
                // flag true.
                popWindow = new SharePopWindow(ObjDetailSceneAct.this, BASE_URL + mObjDetailModel.getPoster(), shareBitmap, true, CURRENT_URL + "/hand/detail/" + obj_id, title.getText().toString(), desc);
                // Anchored to the root view with id activity_obj_detail and shown centred at the
                // bottom, with no x or y offset.
                popWindow.showAtLocation(findViewById(R.id.activity_obj_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the rows of the loaded detail. getItemViewType turns each row's type string and
     * pic_show flag into a view type, and onCreateViewHolder inflates the matching layout and
     * holder. onBindViewHolder then branches on the holder class, not on the view type, so the
     * view types and holder classes must stay in step whenever a type is added.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * The inflater is built from the activity passed in, so inflated rows use that activity's
         * context and theme.
         */
        private LayoutInflater mLayoutInflater;
        Activity mActivity;

        public MyAdapter(Activity activity) {
            this.mActivity = activity;
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        /**
         * Starts empty, so getItemCount is 0 and nothing binds until setData is called. It is
         * declared after the constructor but, like any field initialiser, still runs before the
         * constructor body.
         */
        private ArrayList<ObjFingerModel> items = new ArrayList<ObjFingerModel>();

        public void setData(ArrayList<ObjFingerModel> items) {
            // The adapter keeps the list reference it is given. The activity only passes a
            // non-null list, since getItemCount and getItemViewType call methods on it.
            this.items = items;
            // notifyDataSetChanged rebinds every visible row. This is how a reload in onResume
            // refreshes titles, buttons and picked states.
            notifyDataSetChanged();
        }

        // view type from the item's type and whether it shows a picture
        @Override
        public int getItemViewType(int position) {
            // pic and text rows share type 1 whatever their pic_show value. A null type string
            // matches none of these tests and falls through to the base value.
            if ("pic".equals(items.get(position).getType()) || "text".equals(items.get(position).getType())) {
                return 1;
            } else if ("work".equals(items.get(position).getType()) && items.get(position).getPic_show() == 1) {
                return 2;
            } else if ("notice".equals(items.get(position).getType()) && items.get(position).getPic_show() == 1) {
                return 3;
            } else if ("recipe".equals(items.get(position).getType()) && items.get(position).getPic_show() == 1) {
                return 4;
            } else if ("work".equals(items.get(position).getType()) && items.get(position).getPic_show() != 1) {
                return 5;
            } else if ("notice".equals(items.get(position).getType()) && items.get(position).getPic_show() != 1) {
                return 6;
            } else if ("recipe".equals(items.get(position).getType()) && items.get(position).getPic_show() != 1) {
                return 7;
            } else if ("subtitle".equals(items.get(position).getType()) && items.get(position).getPic_show() != 1) {
                // subtitle is type 8 only when pic_show is not 1. A subtitle with pic_show 1, or
                // any type string not listed here, falls through.
                return 8;
            }
            // The base adapter returns 0 here, and onCreateViewHolder sends 0 to its final branch.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // vh always ends up assigned, because the final else covers every value not matched
            // above.
            RecyclerView.ViewHolder vh = null;
            if (viewType == 1) {
                // Types 1, 8 and every unlisted value, including 0, inflate the same
                // text-and-picture layout with TxtPicVH. A row of any unknown type therefore still
                // gets a holder.
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                vh = new TxtPicVH(view1);
            } else if (viewType == 2) {
                // The pic_show 1 variants, types 2 to 4, use the work3, notice3 and meals3 layouts
                // with the plain holders.
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_work3, parent, false);
                vh = new WorkVH(view1);
            } else if (viewType == 3) {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_notice3, parent, false);
                vh = new NoticeVH(view1);
            } else if (viewType == 4) {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_meals3, parent, false);
                vh = new RecipeVH(view1);
            } else if (viewType == 5) {
                // The other variants, types 5 to 7, use the work4, notice4 and meals4 layouts with
                // the holders whose names end in 2.
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_work4, parent, false);
                vh = new WorkVH2(view1);
            }else if (viewType == 6) {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_notice4, parent, false);
                vh = new NoticeVH2(view1);
            }else if (viewType == 7) {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_meals4, parent, false);
                vh = new RecipeVH2(view1);
            }else if (viewType == 8) {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                vh = new TxtPicVH(view1);
            }else {
                View view1 = mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic, parent, false);
                vh = new TxtPicVH(view1);
            }
            return vh;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // Holders are recycled across item types with the same view type, so each branch shows
            // the views it uses and resets the texts, labels and listeners it may have set before.
            final ObjFingerModel obj = items.get(pos);
            // Logs the position and the row before the null check, so a null row is still logged.
            LDebug.o(ObjDetailSceneAct.this, "pos=" + pos + ";obj=" + obj);
            // A null row binds nothing and leaves the holder's views as they were.
            if (obj == null) return;
            // For a pic row the text is hidden and the image is loaded. For a text row the image
            // is hidden and the row text is shown. For a subtitle row both are hidden.
            if (holder instanceof TxtPicVH) {//文章模版
                if ("pic".equals(items.get(pos).getType())) {
                    ((TxtPicVH) holder).txt.setVisibility(View.GONE);
                    ((TxtPicVH) holder).pic.setVisibility(View.VISIBLE);
                    // The image is requested at 965 by 596 through the width and height query,
                    // with disk caching of both source and result. The placeholder from
                    // HolderPicUtil shows until the load completes.
                    Glide.with(ObjDetailSceneAct.this).load(BASE_URL + obj.getPic() + "?width=965&height=596").diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(((TxtPicVH) holder).pic);
                } else if ("text".equals(items.get(pos).getType())) {
                    ((TxtPicVH) holder).pic.setVisibility(View.GONE);
                    ((TxtPicVH) holder).txt.setVisibility(View.VISIBLE);
                    ((TxtPicVH) holder).txt.setText(obj.getText());
                }else if ("subtitle".equals(items.get(pos).getType())) {
                    ((TxtPicVH) holder).pic.setVisibility(View.GONE);
                    ((TxtPicVH) holder).txt.setVisibility(View.GONE);
                }

            } else if (holder instanceof WorkVH) {//任务模版
                // A work row without a payload returns before any text or listener is set.
                if (obj.getObj() == null) return;
                // The payload object is mapped onto WorkDetailModel with Gson. The row's hand_id
                // is then set on the model, and this model is what every click listener below
                // captures and sends on.
                final WorkDetailModel detailModel = new Gson().fromJson(obj.getObj(), WorkDetailModel.class);
                detailModel.setHand_id(obj.getHand_id());
                ((WorkVH) holder).title.setText(obj.getText());
                // A payload without is_loop does not repeat, as in the guarded reads further down.
                ((WorkVH) holder).title2.setText("");
                if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                    try {
                        // The loop value arrives as a string and is parsed to an int. The codes 1
                        // to 5 pick daily, workday, weekly, monthly or yearly text. Any other
                        // number leaves title2 empty, and a value that will not parse is only
                        // logged by the catch.
                        int loop_id = Integer.parseInt(obj.getObj().get("loop").getAsString());
                        // For example, is_loop true with "loop": "2" shows the workday repeat text
                        // followed by a fixed suffix.
                        switch (loop_id) {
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
                    } catch (Exception e) {
                        // The catch also covers a missing loop key: get returns null and
                        // getAsString then throws, so title2 stays empty.
                        e.printStackTrace();
                    }


                } else {
                    ((WorkVH) holder).title2.setText("无重复");
                }


                // Defaults to false when the payload has no family_picked key, which selects the
                // unpicked button further down.
                boolean family_picked = false;

                if (obj.getObj().has("family_picked")) {
                    family_picked = obj.getObj().get("family_picked").getAsBoolean();
                }
                // When the item is already picked and repeats, the button only reads "已选过" and
                // its listeners are cleared. A picked non-repeating item can be picked again.
                if (family_picked) {
                    // Picked rows split on is_loop here. After either sub-branch, the button gets
                    // a purple background, and the drawable differs between work rows and notice
                    // rows.
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean() == true) {
                        ((WorkVH) holder).mButton.setText("已选过");
                        ((WorkVH) holder).mButton.setOnClickListener(null);
                        ((WorkVH) holder).itemView.setOnClickListener(null);
                    } else {
                        ((WorkVH) holder).mButton.setText("再选一次");
                        ((WorkVH) holder).mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With or without a token, AddWorkplanAct receives the same
                                // extras: from set to obj_detail, the parsed model, action add,
                                // and the row's hand_id as from_hand_id.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        ((WorkVH) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row body opens WorkAndNoticePreViewAct with from set
                                // to work, the model under detailModel, byself 0, action add and
                                // from_hand_id. The token test leads to the same extras either
                                // way.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
                    ((WorkVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_f6_corner5));
                } else {
                    ((WorkVH) holder).mButton.setText("选择");
                    ((WorkVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                    ((WorkVH) holder).mButton.setClickable(true);
                    ((WorkVH) holder).itemView.setClickable(true);
                    ((WorkVH) holder).mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unpicked rows get the primary background, both views set clickable,
                            // and the same two launches as a picked non-repeating row; only the
                            // button text differs.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", detailModel);
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", detailModel);
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                startActivity(intent);
                            }
                        }
                    });
                    ((WorkVH) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row body opens the preview screen with the same extras as the
                            // preview launch above.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("from", "work");
                                intent.putExtra("detailModel", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
            } else if (holder instanceof NoticeVH) {//通知模版
                // As with work rows, a notice row without a payload stops here with nothing bound.
                if (obj.getObj() == null) return;
                // The payload is parsed into the notice item bean, and the row's hand_id is set on
                // it. The bean is sent as "model" to SendAnnouncementAct and as "itemsBean" to the
                // preview screen.
                final NoticeObjModel.DataBean.ItemsBean itemsBean = new Gson().fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                itemsBean.setHand_id(obj.getHand_id());
                ((NoticeVH) holder).title.setText(obj.getText());
                // where and what are optional. When they are absent, the text views are empty.
                ((NoticeVH) holder).title2.setText("");
                ((NoticeVH) holder).title3.setText("");
                if (obj.getObj().has("where")) {
                    ((NoticeVH) holder).title2.setText(obj.getObj().get("where").getAsString());
                }
                if (obj.getObj().has("what")) {
                    ((NoticeVH) holder).title3.setText(obj.getObj().get("what").getAsString());
                }

                // Defaults to false when the payload lacks the key, which selects the unpicked
                // button.
                boolean family_picked = false;

                if (obj.getObj().has("family_picked")) {
                    family_picked = obj.getObj().get("family_picked").getAsBoolean();
                }
                if (family_picked) {
                    // Same pick rules as for work rows. A picked row that repeats loses both
                    // listeners, and any other picked row offers another pick.
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean() == true) {
                        ((NoticeVH) holder).mButton.setText("已选过");
                        ((NoticeVH) holder).mButton.setOnClickListener(null);
                        ((NoticeVH) holder).itemView.setOnClickListener(null);
                    } else {
                        ((NoticeVH) holder).mButton.setText("再选一次");
                        ((NoticeVH) holder).mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With a token, the announcement screen gets model, from set to
                                // objdetail, action add and from_hand_id. Without a token, from is
                                // first put as obj_detail and then overwritten by the second
                                // putExtra with the same key, so it also ends as objdetail.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        ((NoticeVH) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row body opens the preview with the bean under itemsBean,
                                // from set to notice, byself 0, action add and from_hand_id, with
                                // or without a token.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
                    ((NoticeVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_cf_corner5));
                } else {
                    ((NoticeVH) holder).mButton.setText("选择");
                    ((NoticeVH) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                    ((NoticeVH) holder).mButton.setClickable(true);
                    ((NoticeVH) holder).itemView.setClickable(true);
                    ((NoticeVH) holder).mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same launch as the button of a picked non-repeating notice,
                            // including the overwritten from extra when no token is present.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("from", "objdetail");
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("from", "objdetail");
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            }
                        }
                    });
                    ((NoticeVH) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row body opens the notice preview with the same extras as in the
                            // picked case.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("itemsBean", itemsBean);
                                intent.putExtra("from", "notice");
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
            } else if (holder instanceof RecipeVH) {//菜品模版
                ((RecipeVH) holder).title.setText(obj.getText());
                // The title and the 230 by 230 cover are set before the payload check, so a recipe
                // row without a payload still shows them. The category line and the clicks need
                // the payload.
                Glide.with(ObjDetailSceneAct.this).load(BASE_URL + obj.getPic() + "?width=230&height=230").diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(((RecipeVH) holder).coverImg);
                if (obj.getObj() == null) return;
                // Only the first category is shown.
                ((RecipeVH) holder).title2.setText("");
                // The category needs a cates key holding a non-empty array. For example, cates
                // ["soup", "cold"] shows soup.
                if (obj.getObj().has("cates") && obj.getObj().getAsJsonArray("cates").size() > 0) {
                    ((RecipeVH) holder).title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                }
                ((RecipeVH) holder).mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            // foodIdList is an activity field, cleared on every recipe click, so
                            // the basket gets only the recipe clicked. FoodBasketAct3 always gets
                            // period_id 1.
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            ObjDetailSceneAct.this.startActivity(new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class).putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1));
                        } else {
                            // Without a token, the same list, hand_id and period_id go out, plus a
                            // from extra of obj_detail.
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            Intent intent = new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1);
                            startActivity(intent);
                        }
                    }
                });
                ((RecipeVH) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row body launches the food basket exactly as the button
                        // does, with the list refilled first.
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            ObjDetailSceneAct.this.startActivity(new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class).putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1));
                        } else {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            Intent intent = new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
            else if(holder instanceof WorkVH2) {//任务模版   变更样式
                // Same parsing, loop text and pick rules as the WorkVH branch. This layout adds a
                // cover image, and the from extra sent to AddWorkplanAct differs.
                if (obj.getObj() == null) return;
                final WorkDetailModel detailModel = new Gson().fromJson(obj.getObj(), WorkDetailModel.class);
                detailModel.setHand_id(obj.getHand_id());
                // An empty pic hides the cover for this row.
                if(!StringUtil.isStrEmpty(obj.getPic())){
                    ((WorkVH2)holder).coverImg.setVisibility(View.VISIBLE);
                    // Loads the cover at 965 by 596 with full disk caching. The view is set
                    // visible first because a recycled holder may have had it hidden by the branch
                    // below.
                    Glide.with(ObjDetailSceneAct.this).load(BASE_URL + obj.getPic()+"?width=965&height=596").diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(((WorkVH2)holder).coverImg);
                }
                else{
                    ((WorkVH2)holder).coverImg.setVisibility(View.GONE);
                }

                ((WorkVH2) holder).title.setText(obj.getText());
                ((WorkVH2) holder).title2.setText("");
                // Same loop decoding as for WorkVH. Codes 1 to 5 pick the repeat text, and other
                // values, a missing loop key or a failed parse leave title2 empty. A row that does
                // not repeat gets the fixed no-repeat text.
                if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean()) {
                    try {
                        int loop_id = Integer.parseInt(obj.getObj().get("loop").getAsString());
                        switch (loop_id) {
                            case 1:
                                ((WorkVH2) holder).title2.setText(getResources().getString(R.string.repeat_everyday) + "重复1次");
                                break;
                            case 2:
                                ((WorkVH2) holder).title2.setText(getResources().getString(R.string.repeat_work_day) + "重复1次");
                                break;
                            case 3:
                                ((WorkVH2) holder).title2.setText(getResources().getString(R.string.repeat_every_week) + "重复1次");
                                break;
                            case 4:
                                ((WorkVH2) holder).title2.setText(getResources().getString(R.string.repeat_every_month) + "重复1次");
                                break;
                            case 5:
                                ((WorkVH2) holder).title2.setText(getResources().getString(R.string.repeat_every_year) + "重复1次");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    ((WorkVH2) holder).title2.setText("无重复");
                }


                // Defaults to false without the key, as in the other payload branches.
                boolean family_picked = false;

                if (obj.getObj().has("family_picked")) {
                    family_picked = obj.getObj().get("family_picked").getAsBoolean();
                }
                if (family_picked) {
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean() == true) {
                        ((WorkVH2) holder).mButton.setText("已选过");
                        ((WorkVH2) holder).mButton.setOnClickListener(null);
                        ((WorkVH2) holder).itemView.setOnClickListener(null);
                    } else {
                        ((WorkVH2) holder).mButton.setText("再选一次");
                        ((WorkVH2) holder).mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the WorkVH branch, no from extra is sent when a token is
                                // present. Without a token, from is obj_detail.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", detailModel);
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        ((WorkVH2) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preview launch matches the WorkVH branch: from set to work,
                                // detailModel, byself 0, from_hand_id and action add.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("from", "work");
                                    intent.putExtra("detailModel", detailModel);
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", detailModel.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
                    ((WorkVH2) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_f6_corner5));
                } else {
                    ((WorkVH2) holder).mButton.setText("选择");
                    ((WorkVH2) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                    ((WorkVH2) holder).mButton.setClickable(true);
                    ((WorkVH2) holder).itemView.setClickable(true);
                    ((WorkVH2) holder).mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same token split as in the picked case: the from extra is added only
                            // when no token is present.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                intent.putExtra("model", detailModel);
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, AddWorkplanAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", detailModel);
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                startActivity(intent);
                            }
                        }
                    });
                    ((WorkVH2) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("from", "work");
                                intent.putExtra("detailModel", detailModel);
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", detailModel.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
            else if(holder instanceof NoticeVH2){//通知模版  变更样式
                // Same as the NoticeVH branch, plus a cover image.
                if (obj.getObj() == null) return;
                final NoticeObjModel.DataBean.ItemsBean itemsBean = new Gson().fromJson(obj.getObj(), NoticeObjModel.DataBean.ItemsBean.class);
                itemsBean.setHand_id(obj.getHand_id());
                ((NoticeVH2) holder).title.setText(obj.getText());
                // When StringUtil.isStrEmpty reports the pic empty, the cover is hidden. Otherwise
                // it is made visible and loaded at 965 by 596.
                if(!StringUtil.isStrEmpty(obj.getPic())){
                    ((NoticeVH2)holder).coverImg.setVisibility(View.VISIBLE);
                    Glide.with(ObjDetailSceneAct.this).load(BASE_URL + obj.getPic()+"?width=965&height=596").diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(((NoticeVH2)holder).coverImg);
                }
                else{
                    ((NoticeVH2)holder).coverImg.setVisibility(View.GONE);
                }
                ((NoticeVH2) holder).title2.setText("");
                ((NoticeVH2) holder).title3.setText("");
                if (obj.getObj().has("where")) {
                    ((NoticeVH2) holder).title2.setText(obj.getObj().get("where").getAsString());
                }
                if (obj.getObj().has("what")) {
                    ((NoticeVH2) holder).title3.setText(obj.getObj().get("what").getAsString());
                }

                // Defaults to false when the payload has no family_picked key.
                boolean family_picked = false;

                if (obj.getObj().has("family_picked")) {
                    family_picked = obj.getObj().get("family_picked").getAsBoolean();
                }
                if (family_picked) {
                    // Picked and repeating disables both listeners, and picked otherwise offers
                    // another pick, as for every payload row type.
                    if (obj.getObj().has("is_loop") && obj.getObj().get("is_loop").getAsBoolean() == true) {
                        ((NoticeVH2) holder).mButton.setText("已选过");
                        ((NoticeVH2) holder).mButton.setOnClickListener(null);
                        ((NoticeVH2) holder).itemView.setOnClickListener(null);
                    } else {
                        ((NoticeVH2) holder).mButton.setText("再选一次");
                        ((NoticeVH2) holder).mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a token, the second putExtra for from replaces
                                // obj_detail, so SendAnnouncementAct sees objdetail on both paths.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                    intent.putExtra("from", "obj_detail");
                                    intent.putExtra("model", itemsBean);
                                    intent.putExtra("from", "objdetail");
                                    intent.putExtra("action", "add");
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    startActivity(intent);
                                }
                            }
                        });
                        ((NoticeVH2) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row body opens the notice preview with itemsBean, from set
                                // to notice, byself 0, from_hand_id and action add.
                                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                    intent.putExtra("itemsBean", itemsBean);
                                    intent.putExtra("from", "notice");
                                    intent.putExtra("byself", 0);
                                    intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                    intent.putExtra("action", "add");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
                    ((NoticeVH2) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_purple_cf_corner5));
                } else {
                    ((NoticeVH2) holder).mButton.setText("选择");
                    ((NoticeVH2) holder).mButton.setBackground(getResources().getDrawable(R.drawable.button_background_primary_corner5));
                    ((NoticeVH2) holder).mButton.setClickable(true);
                    ((NoticeVH2) holder).itemView.setClickable(true);
                    ((NoticeVH2) holder).mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unpicked notice rows launch the announcement screen with the same
                            // extras as the picked non-repeating case.
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("from", "objdetail");
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, SendAnnouncementAct.class);
                                intent.putExtra("from", "obj_detail");
                                intent.putExtra("model", itemsBean);
                                intent.putExtra("from", "objdetail");
                                intent.putExtra("action", "add");
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                startActivity(intent);
                            }
                        }
                    });
                    ((NoticeVH2) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
                                intent.putExtra("itemsBean", itemsBean);
                                intent.putExtra("from", "notice");
                                intent.putExtra("byself", 0);
                                intent.putExtra("from_hand_id", itemsBean.getHand_id());
                                intent.putExtra("action", "add");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ObjDetailSceneAct.this, WorkAndNoticePreViewAct.class);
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
            else if(holder instanceof RecipeVH2){//菜品模版  变更样式
                // Unlike RecipeVH, the payload check comes first, so a row without a payload sets
                // no title either.
                if (obj.getObj() == null) return;
                ((RecipeVH2) holder).title.setText(obj.getText());
                if(!StringUtil.isStrEmpty(obj.getPic())){
                    ((RecipeVH2)holder).coverImg.setVisibility(View.GONE);
                }
                else{
                    ((RecipeVH2)holder).coverImg.setVisibility(View.GONE);
                }

                ((RecipeVH2) holder).title2.setText("");
                // Shows only the first entry of a non-empty cates array. A missing key or an empty
                // array leaves title2 empty.
                if (obj.getObj().has("cates") && obj.getObj().getAsJsonArray("cates").size() > 0) {
                    ((RecipeVH2) holder).title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                }
                ((RecipeVH2) holder).mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refills the shared list with this row's obj_id and opens the basket with
                        // hand_id and period_id 1. The from extra is added only without a token.
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            ObjDetailSceneAct.this.startActivity(new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class).putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1));
                        } else {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            Intent intent = new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1);
                            startActivity(intent);
                        }
                    }
                });
                ((RecipeVH2) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row body repeats the button's launch.
                        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            ObjDetailSceneAct.this.startActivity(new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class).putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1));
                        } else {
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            Intent intent = new Intent(ObjDetailSceneAct.this, FoodBasketAct3.class);
                            intent.putExtra("from", "obj_detail");
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList).putExtra("hand_id", obj.getHand_id()).putExtra("period_id", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        public void jumpToLogin() {
            // Opens the register/login screen with from set to obj_detail.
            Intent intent = new Intent(ObjDetailSceneAct.this, UserRegisterLoginAct.class);
            intent.putExtra("from", "obj_detail");
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // Counts the current list. setData replaces that list, so the count follows the last
            // successful load.
            return items.size();
        }

        /**
         * Holder for text, picture and subtitle rows and for any unmatched view type. It looks up
         * both a text view and an image view, and binding decides which one shows.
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

        /**
         * Holds the title, category line, button and cover from the meals3 layout. RecipeVH2 looks
         * up the same ids in the meals4 layout.
         */
        class RecipeVH extends RecyclerView.ViewHolder {//菜品模版
            TextView title;
            TextView title2;
            Button mButton;
            ImageView coverImg;

            public RecipeVH(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * Same lookups as RecipeVH, applied to the meals4 layout used for recipe rows whose
         * pic_show is not 1.
         */
        class RecipeVH2 extends RecyclerView.ViewHolder {//变更样式   菜品模版
            TextView title;
            TextView title2;
            Button mButton;
            ImageView coverImg;

            public RecipeVH2(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * Holder for work rows with pic_show 1 (work3 layout). It has no cover field, and its
         * binding shows no image.
         */
        class WorkVH extends RecyclerView.ViewHolder {//任务模版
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
         * Holder for work rows with any other pic_show (work4 layout): the WorkVH lookups plus a
         * cover image.
         */
        class WorkVH2 extends RecyclerView.ViewHolder {//变更样式   任务模版
            TextView title;
            TextView title2;
            Button mButton;
            ImageView coverImg;

            public WorkVH2(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }

        /**
         * Notice holder with a third text line. Binding puts the payload's where into title2 and
         * what into title3.
         */
        class NoticeVH extends RecyclerView.ViewHolder {//通知模版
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
         * Notice holder for rows whose pic_show is not 1 (notice4 layout): the NoticeVH fields
         * plus a cover image.
         */
        class NoticeVH2 extends RecyclerView.ViewHolder {//变更样式   通知模版
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;
            ImageView coverImg;

            public NoticeVH2(View view) {
                super(view);
                title = view.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2 = view.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3 = view.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton = view.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg = view.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }
    }
}
