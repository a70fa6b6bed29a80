/*
 * Shows the detail page for one item whose id comes from the "id" intent extra. The page has a
 * title, a poster, a description with a click count, and a vertical list of "fingers" drawn by the
 * inner adapter. Each onResume fetches the detail again on an IO thread and applies it on the main
 * thread: it fills the header views, starts loading a share bitmap and replaces the adapter rows.
 * The adapter picks one of four row layouts from each finger's type string. For work, notice and
 * recipe rows it reads the finger's JSON object into the model that the row's button passes to
 * another screen. Sharing uses the fetched model, the shown title, the stored description and
 * whatever share bitmap has loaded so far.
 */
package com.fenvilio.daydayup.views.activity.discover;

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
import com.fenvilio.daydayup.common.Constants;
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

/**
 * Clicks on the back and share views come back to onClick below, because initView registers the
 * activity itself as their listener.
 */
public class ObjDetailAct extends BaseActivity {
    private RecyclerView mRecyclerView;
    private ImageView back_bt;
    private ImageView shareImg;
    private ImageView poster;
    private TextView descTv;
    private TextView title;
    private LinearLayoutManager manager;
    private MyAdapter mAdapter;
    private SharePopWindow popWindow;
    /**
     * Set on every successful response before its null check, so a success without data makes this
     * null again and share stops working until a later fetch returns data.
     */
    private ObjDetailModel mObjDetailModel;
    private ArrayList<ObjFingerModel> fingers;
    /**
     * Reused across recipe taps instead of creating a new list each time.
     */
    private ArrayList<Integer> foodIdList = new ArrayList<>();
    /**
     * Zero when the intent has no "id" extra, and the fetch then asks for id 0.
     */
    private int obj_id;
    /**
     * Kept apart from the view text so the share window gets the description without the
     * click-count suffix.
     */
    private String desc;
    /**
     * Stays null until Glide delivers the poster, so a share tap before that passes null to the
     * share window.
     */
    Bitmap shareBitmap=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail);
        // Read before initView and before onResume's fetch, so the first request already uses the
        // right id.
        obj_id=getIntent().getIntExtra("id",0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the page each time it returns to the
        // foreground, for example after coming back from a screen opened by a row button.
        getObjDetail();
    }

    private void getObjDetail() {
        // The request runs on an IO thread and results are delivered on the main thread, where the
        // views can be touched. The true flag on observeOn delays an error until the items already
        // received have been delivered. ProgressSubscriber is given the activity, and the inner
        // subscriber does the actual work.
        HttpRequestHelper2.getInstance().getApiServes()
                .getObjDetail(this.obj_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber<ResponseData<ObjDetailModel>>(true, ObjDetailAct.this, new Subscriber<ResponseData<ObjDetailModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<ObjDetailModel> objDetailModelResponseData) {
                        // Only the exact status "success" shows data; any other status, including
                        // null, shows the server message as a toast.
                        if("success".equals(objDetailModelResponseData.getStatus())){
                            mObjDetailModel=objDetailModelResponseData.getData();
                            // A success without data leaves the screen as it was.
                            if(mObjDetailModel==null){
                                return;
                            }
                            // This code runs on the main thread after initView, so title, descTv
                            // and mAdapter are already bound.
                            title.setText(mObjDetailModel.getTitle());
                            desc=mObjDetailModel.getDesc();
                            // The poster is shown on the page and loaded as the share bitmap; the
                            // description and the click count are shown under it.
                            Glide.with(ObjDetailAct.this).load(Constants.BASE_URL+mObjDetailModel.getPoster()).into(poster);
                            descTv.setText(desc+"\n"+mObjDetailModel.getClick()+"人看过");
                            descTv.setVisibility(View.VISIBLE);
                            // The same poster URL is loaded a second time as a raw bitmap for
                            // sharing, separately from the ImageView load above.
                            getShareBitmap(Constants.BASE_URL+mObjDetailModel.getPoster());
                            // The finger list replaces the adapter contents, so an empty list
                            // clears the previous rows.
                            if(mObjDetailModel!=null&&mObjDetailModel.getFingers()!=null){
                                mAdapter.setData(mObjDetailModel.getFingers());
                            }
                        }else{
                            toastMsg(objDetailModelResponseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network and parsing failures only show a toast; the views and
                        // mObjDetailModel keep what the last success set.
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Loads asynchronously, and the bitmap is stored only when Glide reports it ready. Using the
     * application context ties the load to the application rather than to this activity. A failed
     * load leaves the earlier bitmap in place, and a later successful load replaces it.
     */
    private void getShareBitmap(String url){
        Glide.with(getApplicationContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap bmp, GlideAnimation glideAnimation) {
                              // Only a non-null bitmap overwrites the stored one.
                              if (bmp != null) {
                                  shareBitmap=bmp;
                              }
                          }
                      }
                );
    }

    /**
     * Must run after setContentView so the lookups find the views. It must also run before the
     * first fetch result arrives, because onNext writes to title, descTv and mAdapter; onCreate
     * calling it before onResume keeps that order.
     */
    private void initView() {
        back_bt=findViewById(R.id.activity_obj_detail_back_bt);
        shareImg=findViewById(R.id.activity_obj_detail_share_img);
        // setOnClickListener(this) requires the activity to be a View.OnClickListener, which comes
        // from BaseActivity.
        back_bt.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        poster=findViewById(R.id.activity_obj_detail_poster);
        descTv=findViewById(R.id.activity_obj_detail_desc);
        title=findViewById(R.id.activity_obj_detail_title);
        mRecyclerView=findViewById(R.id.activity_obj_detail_recyclerView);

        // A vertical list that measures itself to its content. With nested scrolling turned off,
        // the RecyclerView does not take part in nested scroll events itself.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list, so the list shows no rows until the first
        // successful fetch.
        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the two ids of this screen are checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_obj_detail_back_bt:
                finish();
                break;
            case R.id.activity_obj_detail_share_img:
                // mObjDetailModel is only set after a successful fetch. Tapping share before that
                // does nothing. The link is built from obj_id, e.g. obj_id 12 gives
                // CURRENT_URL + "/hand/detail/12".
                if(mObjDetailModel==null){
                    break;
                }
                // Passes the full poster URL, the loaded bitmap or null, a link built from obj_id,
                // the title currently on screen and the plain description.
                popWindow=new SharePopWindow(this, Constants.BASE_URL+mObjDetailModel.getPoster(),shareBitmap,true, Constants.CURRENT_URL+"/hand/detail/"+obj_id,title.getText().toString(),desc);
                // Anchored to the root view and shown at its bottom edge, centered horizontally,
                // with no offset.
                popWindow.showAtLocation(findViewById(R.id.activity_obj_detail),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
        }
    }

    /**
     * Renders the finger list. Each row's layout comes from the finger type, and each work, notice
     * or recipe row gets a button that opens the matching screen with data parsed from the
     * finger's JSON.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        Activity mActivity;
        private ArrayList<ObjFingerModel> items = new ArrayList();
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Activity mActivity) {
            this.mActivity = mActivity;
            mLayoutInflater = LayoutInflater.from(this.mActivity);
        }
        /**
         * Keeps the given list itself rather than a copy and redraws every row. The caller passes
         * a non-null list because getItemCount reads its size.
         */
        public void setData(ArrayList<ObjFingerModel> data) {
            this.items = data;
            notifyDataSetChanged();
        }

        /**
         * Maps type strings to view types: "pic" and "text" give 1, "work" gives 2, "notice" gives
         * 3 and "recipe" gives 4. Any other string, or a null type, falls to the base value 0,
         * which onCreateViewHolder treats like 1. For example, "subtitle" gives 0 and gets a
         * TxtPicVH with both children hidden.
         */
        @Override
        public int getItemViewType(int position) {
            if("pic".equals(items.get(position).getType())||"text".equals(items.get(position).getType())){
                return 1;
            }else if("work".equals(items.get(position).getType())){
                return 2;
            }else if("notice".equals(items.get(position).getType())){
                return 3;
            }else if("recipe".equals(items.get(position).getType())){
                return 4;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type decides the layout and holder class, and onBindViewHolder later
            // branches on that holder class, not on the type string.
            if(viewType==1){
                View rootView=mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic,parent,false);
                return new TxtPicVH(rootView);
            }else if(viewType==2){
                View rootView=mLayoutInflater.inflate(R.layout.item_obj_detail_work,parent,false);
                return new WorkVH(rootView);
            }else if(viewType==3){
                View rootView=mLayoutInflater.inflate(R.layout.item_obj_detail_notice,parent,false);
                return new NoticeVH(rootView);
            }else if(viewType==4){
                View rootView=mLayoutInflater.inflate(R.layout.item_obj_detail_meals,parent,false);
                return new RecipeVH(rootView);
            }
            // Unknown view types, including the default 0, get the text/picture layout so every
            // finger still has a row.
            View rootView=mLayoutInflater.inflate(R.layout.item_obj_detail_txt_pic,parent,false);
            return new TxtPicVH(rootView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ObjFingerModel obj=items.get(position);
            LDebug.o(ObjDetailAct.this,"pos="+position+";obj="+obj);
            if(obj==null){
                return;
            }
            // Holders are recycled, so each branch shows the child it needs and hides the other;
            // a finger of another type (such as "subtitle") hides both.
            if(holder instanceof TxtPicVH){
                if("pic".equals(items.get(position).getType())){
                    TxtPicVH tps=(TxtPicVH)holder;
                    tps.txt.setVisibility(View.GONE);
                    tps.pic.setVisibility(View.VISIBLE);
                    Glide.with(ObjDetailAct.this)
                            .load(Constants.BASE_URL+obj.getPic())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(HolderPicUtil.getInstance().getHolderPic())
                            .into(tps.pic);
                }else if("text".equals(items.get(position).getType())){
                    TxtPicVH tps=(TxtPicVH)holder;
                    tps.pic.setVisibility(View.GONE);
                    tps.txt.setVisibility(View.VISIBLE);
                    tps.txt.setText(obj.getText());
                }else{
                    ((TxtPicVH)holder).txt.setVisibility(View.GONE);
                    ((TxtPicVH)holder).pic.setVisibility(View.GONE);
                }

            }else if(holder instanceof WorkVH){
                // Gson turns the finger's JSON object into the model that the button passes on.
                // hand_id is copied from the finger rather than read from the JSON. A new model is
                // built on each bind, so the listener below always holds the current row's data.
                final WorkDetailModel model=new Gson().fromJson(obj.getObj(),WorkDetailModel.class);
                model.setHand_id(obj.getHand_id());
                WorkVH vh=(WorkVH)holder;
                vh.title.setText(obj.getText());
                // The work JSON must hold "is_loop" as a boolean, and, when it is true, "loop" as
                // a numeric string. A missing "is_loop" key or a non-numeric "loop" throws here
                // during binding.
                // Only loop codes 1 to 5 set a repeat text; any other code leaves title2 empty.
                vh.title2.setText("");
                if(obj.getObj().get("is_loop").getAsBoolean()){
                    switch (Integer.parseInt(obj.getObj().get("loop").getAsString())){
                        case 1:
                            vh.title2.setText(getResources().getString(R.string.repeat_everyday)+"重复1次");
                            break;
                        case 2:
                            vh.title2.setText(getResources().getString(R.string.repeat_work_day)+"重复1次");
                            break;
                        case 3:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_week)+"重复1次");
                            break;
                        case 4:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_month)+"重复1次");
                            break;
                        case 5:
                            vh.title2.setText(getResources().getString(R.string.repeat_every_year)+"重复1次");
                            break;
                    }
                }else{
                    vh.title2.setText("无重复");
                }
                // The listener is set again on every bind, so a recycled holder opens the model of
                // the row it now shows. With a non-empty token no "from" extra is sent; without
                // one, "from" is set to "obj_detail".
                vh.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
                            Intent i=new Intent(ObjDetailAct.this, AddWorkplanAct.class);
                            i.putExtra("model",model);
                            startActivity(i);
                        }else{
                            Intent i=new Intent(ObjDetailAct.this, AddWorkplanAct.class);
                            i.putExtra("from","obj_detail");
                            i.putExtra("model",model);
                            startActivity(i);
                        }
                    }
                });
            }else if(holder instanceof NoticeVH){
                // Same pattern as the work row: the finger JSON becomes a notice item carrying the
                // finger's hand_id, and the listener captures it.
                final NoticeObjModel.DataBean.ItemsBean itemsBean=new Gson().fromJson(obj.getObj(),NoticeObjModel.DataBean.ItemsBean.class);
                itemsBean.setHand_id(obj.getHand_id());
                NoticeVH mNoticeVH=(NoticeVH)holder;
                mNoticeVH.title.setText(obj.getText());
                // Both detail lines are cleared first, so a recycled holder shows no leftover text
                // when "where" or "what" is absent.
                mNoticeVH.title2.setText("");
                mNoticeVH.title3.setText("");
                // "where" and "what" are optional, and each is read as a string only when present.
                if(obj.getObj().has("where")){
                    mNoticeVH.title2.setText(obj.getObj().get("where").getAsString());
                }
                if(obj.getObj().has("what")){
                    mNoticeVH.title3.setText(obj.getObj().get("what").getAsString());
                }
                mNoticeVH.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whether or not there is a token, the "from" value that reaches the
                        // intent is "objdetail"; in the second branch the later putExtra with the
                        // same key replaces "obj_detail".
                        if(!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
                            Intent i=new Intent(ObjDetailAct.this,SendAnnouncementAct.class);
                            i.putExtra("model",itemsBean);
                            i.putExtra("from","objdetail");
                            startActivity(i);
                        }else{
                            Intent i=new Intent(ObjDetailAct.this,SendAnnouncementAct.class);
                            i.putExtra("from","obj_detail");
                            i.putExtra("model",itemsBean);
                            i.putExtra("from","objdetail");
                            startActivity(i);
                        }
                    }
                });
            }else if(holder instanceof RecipeVH){
                RecipeVH vh=(RecipeVH)holder;
                vh.title.setText(obj.getText());
                // The cover uses the same base URL, disk caching and placeholder as picture rows.
                Glide.with(ObjDetailAct.this)
                        .load(Constants.BASE_URL+obj.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(HolderPicUtil.getInstance().getHolderPic())
                        .into(vh.coverImg);
                StringBuilder sb=new StringBuilder();
                // Only the first category is shown. When "cates" is missing or empty, title2 is
                // empty.
                vh.title2.setText("");
                if(obj.getObj().has("cates")&&obj.getObj().getAsJsonArray("cates").size()>0){
                    vh.title2.setText(obj.getObj().getAsJsonArray("cates").get(0).getAsString());
                }
                // A token decides only whether "from" is added; both branches send the single-item
                // id list, the finger's hand_id, and period_id as 1.
                vh.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
                            // foodIdList belongs to the activity and is cleared on each tap, so
                            // FoodBasketAct3 gets only the tapped recipe.
                            foodIdList.clear();
                            // The recipe id comes from the finger's getObj_id, not from its JSON
                            // object.
                            foodIdList.add(obj.getObj_id());
                            Intent i=new Intent(ObjDetailAct.this,FoodBasketAct3.class);
                            i.putIntegerArrayListExtra("foodidlist",foodIdList);
                            i.putExtra("hand_id",obj.getHand_id());
                            i.putExtra("period_id",1);
                            startActivity(i);
                        }else{
                            foodIdList.clear();
                            foodIdList.add(obj.getObj_id());
                            Intent i=new Intent(ObjDetailAct.this,FoodBasketAct3.class);
                            i.putExtra("from","obj_detail");
                            i.putIntegerArrayListExtra("foodidlist",foodIdList);
                            i.putExtra("hand_id",obj.getHand_id());
                            i.putExtra("period_id",1);
                            startActivity(i);
                        }
                    }
                });
            }
        }
        public void jumpToLogin(){
            Intent i=new Intent(ObjDetailAct.this,UserRegisterLoginAct.class);
            i.putExtra("from","obj_detail");
            startActivity(i);
        }
        /**
         * Counts the current list, which is zero before any data arrives.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each holder looks up its child views once, when it is created, so binding only sets
         * their content. The recipe, work and notice layouts reuse the same view ids, so the
         * lookups match across the three holders.
         */
        class RecipeVH extends RecyclerView.ViewHolder{
            ImageView coverImg;
            TextView title;
            TextView title2;
            Button mButton;
            public RecipeVH(View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton=itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
                coverImg=itemView.findViewById(R.id.item_obj_detail_meals_cover_img);
            }
        }
        /**
         * Same ids as the recipe row without the cover image; title2 holds the repeat text.
         */
        class WorkVH extends RecyclerView.ViewHolder{
            TextView title;
            TextView title2;
            Button mButton;
            public WorkVH(View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                mButton=itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }
        /**
         * Holds both a text and an image child; binding shows one of them for each finger.
         */
        class TxtPicVH extends RecyclerView.ViewHolder{
            TextView txt;
            ImageView pic;
            public TxtPicVH(View itemView) {
                super(itemView);
                txt=itemView.findViewById(R.id.item_obj_detail_meals_cover_bigtv);
                pic=itemView.findViewById(R.id.item_obj_detail_meals_cover_bigimg);
            }
        }
        /**
         * Like the work row, with a third line; title2 and title3 hold the "where" and "what"
         * values.
         */
        class NoticeVH extends RecyclerView.ViewHolder{
            TextView title;
            TextView title2;
            TextView title3;
            Button mButton;
            public NoticeVH(View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv);
                title2=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv2);
                title3=itemView.findViewById(R.id.item_obj_detail_meals_cover_tv3);
                mButton=itemView.findViewById(R.id.item_obj_detail_meals_cover_button);
            }
        }
    }
}
