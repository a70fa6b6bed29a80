/*
 * Shows the detail of one stored object and its work and notice lists, and offers sharing and
 * adding new entries. onCreate reads the title and id extras, builds the views and fetches the
 * loop-format map once, while onResume fetches the detail every time the screen returns. The
 * detail response fills the shared fields hand, desc and shareBitmap and rebuilds two lists of
 * ObjFingerModel, one for work and one for notices, which feed two adapters that are created once
 * and then reused. initView must run before any detail response arrives, because that response
 * attaches adapters to the RecyclerViews it finds.
 */
package com.fenvilio.daydayup.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.ObjDetailHNPModel;
import com.fenvilio.daydayup.models.ObjDetailModel;
import com.fenvilio.daydayup.models.ObjFingerModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;
import com.fenvilio.daydayup.views.adapter.objdetail.ObjDetailStorageRecyAdapter;
import com.fenvilio.daydayup.views.viewcustom.SharePopWindow;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 类描述：object for 存储 详情
 */

public class ObjDetailStorageAct extends BaseActivity {
    private ImageView topbar_back_img;
    private TextView topbar_title;
    private ImageView topbar_next_img;
    private LinearLayout workplan_add_layout,announcement_add_layout;
    private RecyclerView recyclerWorkPlan,recyclerAnnouncement;
    private String title;
    /**
     * Reused for every load: it is cleared and refilled in place, and the same instance is handed
     * to the work adapter.
     */
    private ArrayList<ObjFingerModel> workFingerModels=new ArrayList<>();
    private ArrayList<ObjFingerModel> noticeFingerModels=new ArrayList<>();
    private ObjDetailStorageRecyAdapter workAdapter,noticeAdapter;
    /**
     * Stays null until the first successful detail load; the share button and the add intents
     * check it before using it.
     */
    private ObjDetailModel hand;
    /**
     * Holds 0 when the intent carries no id, and then initData never sends a request.
     */
    private int id;
    private SharePopWindow popWindow;
    /**
     * Filled later by the Glide callback, so it may still be null when the share popup is opened.
     */
    private Bitmap shareBitmap;
    private String desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_detail_storage);
        title=getIntent().getStringExtra("title");
        // The default of 0 is the value initData treats as "nothing to load".
        id=getIntent().getIntExtra("id",0);
        initView();
        // The loop format is fetched only once here, while the detail is fetched again on every
        // onResume.
        getLoopFormat();
    }

    /**
     * Loads the poster as a bitmap through the application context. Only a non-null result
     * replaces shareBitmap, so a failed load keeps the previous bitmap or null.
     */
    private void getShareBitmap(String pic_url){
        Glide
                .with(this.getApplicationContext())
                .load(pic_url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                        if (resource!=null){
                            shareBitmap=resource;
                        }
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again after returning from the add screens opened in
        // onClick, so new entries appear without handling onActivityResult.
        initData();
    }

    /**
     * 获取周期格式模型
     */
    private void getLoopFormat(){
        // With no token the request is skipped and the global loop map stays as it was.
        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
            HttpRequestHelper2.getInstance()
                    .getApiServes()
                    .getWorkPlanLoop(CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new ProgressSubscriber<>(false, this, new Subscriber<ResponseData<JsonObject>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                        }
                        @Override
                        public void onNext(ResponseData<JsonObject> model) {
                            if ("success".equals(model.getStatus())) {
                                JsonObject object = model.getData();
                                Gson gson=new Gson();
                                HashMap<String, String> map=new HashMap<>();
                                // The JSON object is turned into a flat map by Gson and stored
                                // application-wide, then both lists are redrawn.
                                map=gson.fromJson(object,map.getClass());
                                App.getInstance().setWorkLoop(map);
                                // This response may arrive before the detail response has created
                                // the adapters, so each adapter is checked for null.
                                if (workAdapter!=null)workAdapter.notifyDataSetChanged();
                                if (noticeAdapter!=null)noticeAdapter.notifyDataSetChanged();
                            }else
                              toastMsg(model.getMessage());
                        }
                        @Override
                        public void onError(Throwable t) {
                        }
                        @Override
                        public void onComplete() {
                        }
                    }));
        }
    }
    private void initData(){
        // The detail is requested only for a real id; 0 means the intent had none.
        if (id!=0){
            HttpRequestHelper2
                    .getInstance()
                    .getApiServes()
                    .getObjWorkNP(id,CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber<ResponseData<ObjDetailHNPModel>>(true, this, new Subscriber<ResponseData<ObjDetailHNPModel>>() {

                        @Override
                        public void onSubscribe(Subscription s) {

                        }

                        @Override
                        public void onNext(ResponseData<ObjDetailHNPModel> mData) {
                            if ("success".equals(mData.getStatus())){
                                ObjDetailHNPModel model=mData.getData();
                                hand=model.getHand();
                                desc=hand.getDesc();
                                // The poster path is appended to BASE_URL; the bitmap arrives
                                // asynchronously through getShareBitmap.
                                getShareBitmap(Constants.BASE_URL+hand.getPoster());
                                //几个work 和 notice的共有数据
                                ArrayList<ObjFingerModel> fingers=hand.getFingers();
                                // Both lists are cleared first so that repeated onResume loads do
                                // not duplicate rows.
                                workFingerModels.clear();
                                noticeFingerModels.clear();
                                for (int i = 0; i <fingers.size() ; i++) {
                                    ObjFingerModel fingerModel=fingers.get(i);
                                    // Fingers are split by their type string; any type other than
                                    // "work" or "notice" is dropped.
                                    if (fingerModel.getType().equals("work")){
                                        workFingerModels.add(fingerModel);
                                    }else if (fingerModel.getType().equals("notice")){
                                        noticeFingerModels.add(fingerModel);
                                    }
                                }
                                // Work entries are appended after the matching fingers. For
                                // example, fingers holding 2 work items and 1 notice, plus 3 work
                                // entries, give a work list of 5 rows and a notice list of 1 plus
                                // the notice entries.
                                if (model.getWork()!=null&&model.getWork().size()>0){
                                    for (int i = 0; i <model.getWork().size(); i++) {
                                        WorkDetailModel work=model.getWork().get(i);
                                        ObjFingerModel objFingerModel=new ObjFingerModel();
                                        Gson gson=new Gson();
                                        // Each WorkDetailModel is converted to JSON and parsed
                                        // back into a JsonObject, so that work rows carry their
                                        // data in the same obj field as fingers.
                                        String json=gson.toJson(work);
                                        JsonParser parser=new JsonParser();
                                        JsonObject o=parser.parse(json).getAsJsonObject();
                                        objFingerModel.setObj(o);
                                        workFingerModels.add(objFingerModel);
                                    }
                                }
                                if (model.getNotice()!=null&&model.getNotice().size()>0){
                                    for (int i = 0; i <model.getNotice().size(); i++) {
                                        NoticeModel2 notice=model.getNotice().get(i);
                                        // Each notice is copied into a WorkDetailModel (photos to
                                        // pics, title to content, id, and hand_id taken from the
                                        // hand), so notice rows are stored as the same JsonObject
                                        // shape as work rows.
                                        WorkDetailModel workModel=new WorkDetailModel();
                                        workModel.setPics(notice.getPhotos());
                                        workModel.setContent(notice.getTitle());
                                        workModel.setId(notice.getId());
                                        workModel.setHand_id(model.getHand().getId());

                                        ObjFingerModel objFingerModel=new ObjFingerModel();
                                        Gson gson=new Gson();
                                        String json=gson.toJson(workModel);
                                        JsonParser parser=new JsonParser();
                                        JsonObject o=parser.parse(json).getAsJsonObject();
                                        objFingerModel.setObj(o);
                                        noticeFingerModels.add(objFingerModel);
                                    }
                                }

                                // The first load creates and attaches the adapters; later loads
                                // pass the refilled lists to the existing adapters through
                                // setData.
                                if (workAdapter!=null){
                                    workAdapter.setData(workFingerModels);
                                }else {
                                    workAdapter=new ObjDetailStorageRecyAdapter(ObjDetailStorageAct.this,workFingerModels,"work");
                                    recyclerWorkPlan.setAdapter(workAdapter);
                                }
                                if (noticeAdapter!=null){
                                    noticeAdapter.setData(noticeFingerModels);
                                }else {
                                    noticeAdapter=new ObjDetailStorageRecyAdapter(ObjDetailStorageAct.this,noticeFingerModels,"notice");
                                    recyclerAnnouncement.setAdapter(noticeAdapter);
                                }
                            }else {
                                // The server message is shown when present; otherwise a generic
                                // retry message is shown.
                                if (!StringUtil.isStrEmpty(mData.getMessage())){
                                    toastMsg(mData.getMessage());
                                }else
                                    toastMsg("发生未知错误，请重试");
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                         // The error is only logged, so the lists keep whatever they showed
                         // before.
                         t.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
    }
    private void initView(){
        topbar_back_img= findViewById(R.id.topbar_back_img);
        topbar_title= findViewById(R.id.topbar_title_txt);
        topbar_next_img= findViewById(R.id.topbar_next_img);
        topbar_back_img.setVisibility(View.VISIBLE);
        topbar_back_img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_back_btn_normal));
        // A missing or empty title leaves the bar blank.
        topbar_title.setText(StringUtil.isStrEmpty(title)?"":title);
        topbar_next_img.setVisibility(View.VISIBLE);
        topbar_next_img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_share_btn_normal));
        topbar_back_img.setOnClickListener(this);
        topbar_next_img.setOnClickListener(this);
        workplan_add_layout= findViewById(R.id.act_obj_detail_storage_workplan_add_layout);
        announcement_add_layout= findViewById(R.id.act_obj_detail_storage_announcement_add_layout);
        recyclerWorkPlan= findViewById(R.id.act_obj_detail_storage_workplan_recy);
        recyclerAnnouncement= findViewById(R.id.act_obj_detail_storage_announcement_recy);

        workplan_add_layout.setOnClickListener(this);
        announcement_add_layout.setOnClickListener(this);

        // Each RecyclerView gets its own LayoutManager, because one LayoutManager instance cannot
        // be attached to two RecyclerViews.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerWorkPlan.setLayoutManager(layoutManager);
        recyclerWorkPlan.setHasFixedSize(true);
        // Nested scrolling is turned off so that this list does not take part in nested scrolling
        // with its parent.
        recyclerWorkPlan.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager2=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager2.setOrientation(OrientationHelper.VERTICAL);
        layoutManager2.setSmoothScrollbarEnabled(true);
        layoutManager2.setAutoMeasureEnabled(true);
        recyclerAnnouncement.setLayoutManager(layoutManager2);
        recyclerAnnouncement.setHasFixedSize(true);
        // The notice list uses the same settings as the work list.
        recyclerAnnouncement.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.topbar_back_img://返回键
                finish();
                break;
            case R.id.topbar_next_img://next
                // nothing to share until the detail has loaded
                if (hand==null)break;
                // The share link is CURRENT_URL plus "/hand/storage/detail/" plus the hand id; the
                // bitmap passed in may still be null if Glide has not finished.
                popWindow=new SharePopWindow(this,Constants.BASE_URL+hand.getPoster(),shareBitmap, true, com.fenvilio.daydayup.common.Constants.CURRENT_URL + "/hand/storage/detail/" + hand.getId(), hand.getTitle().toString(), desc);
                popWindow.showAtLocation(findViewById(R.id.activity_obj_detail_storage), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.act_obj_detail_storage_workplan_add_layout://添加日程
                Intent intent=new Intent(ObjDetailStorageAct.this, AddWorkplanAct.class);
                // Both add screens receive "obj_detail2", byself 1 and action "add"; the hand id
                // is sent only once the detail has loaded.
                intent.putExtra("from", "obj_detail2");
                intent.putExtra("byself",1);
                if (hand!=null)intent.putExtra("from_hand_id",hand.getId());
                intent.putExtra("action", "add");
                // Request codes 1 and 2 tell the two add screens apart, but the lists are
                // refreshed by onResume.
                startActivityForResult(intent,1);
                break;
            case R.id.act_obj_detail_storage_announcement_add_layout://添加公告
                Intent noticeIntent = new Intent(this, SendAnnouncementAct.class);
                noticeIntent.putExtra("from", "obj_detail2");
                noticeIntent.putExtra("byself",1);
                if (hand!=null)noticeIntent.putExtra("from_hand_id",hand.getId());
                noticeIntent.putExtra("action", "add");
                startActivityForResult(noticeIntent,2);
                break;
        }
    }
}
