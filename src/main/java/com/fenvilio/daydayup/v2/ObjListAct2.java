/*
 * Shows a three-column grid of objects for a tag passed in the intent, and opens a detail screen
 * when one of them is tapped. onCreate reads the tag, from and title extras, sets up the grid and
 * the top bar, then requests the object list for that tag. On success the inner adapter is created
 * once and later given new data, and each cell routes its tap by hand type to the scene or target
 * detail activity.
 */
package com.fenvilio.daydayup.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ObjMessageModel;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ObjListAct2 extends BaseActivity {
    private RecyclerView recy;
    private ObjItemAdapter mAdapter;
    private Button mButtonOK;
    private ImageView back;
    /**
     * Required to load anything: an empty tag means no request is sent and the grid stays empty.
     */
    private String tag;
    private String from;
    private RelativeLayout topLayout;
    private String title;
    private TextView topbar_title;
    private ArrayList<Integer> hand_ids = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_jujia_obj);
        tag=getIntent().getStringExtra("tag");
        from=getIntent().getStringExtra("from");
        title=getIntent().getStringExtra("title");
        initView();
        getObjFromTag();
    }

    private void initView() {
        mButtonOK= findViewById(R.id.activity_first_login_jujia_obj_ok_button);
        mButtonOK.setOnClickListener(this);
        topbar_title= findViewById(R.id.topbar_title_txt);
        topbar_title.setText(title);
        back= findViewById(R.id.topbar_back_img);
        // The back image is set as a background and made visible here, because the layout's top
        // bar is shared with other screens.
        back.setBackgroundResource(R.drawable.back_button);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        topLayout= findViewById(R.id.user_home_layout_private2);
        // This part of the shared layout is hidden on this screen.
        topLayout.setVisibility(View.GONE);
        recy = findViewById(R.id.activity_first_login_jujia_obj_parent_recy);
        // Items fill three columns per row.
        GridLayoutManager manager=new GridLayoutManager(this,3);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are given in dp and converted to pixels, 15 on the left and 10 on the right.
        params.leftMargin= AppUtil.dip2px(15);
        params.rightMargin= AppUtil.dip2px(10);
        recy.setLayoutManager(manager);
        recy.setLayoutParams(params);
        // The grid is kept from taking focus.
        recy.setFocusable(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId()==R.id.topbar_back_img){
            finish();
        }
    }

    /**
     * An inner, non-static class, so it uses the activity's getResources and startActivity
     * directly.
     */
    public class ObjItemAdapter extends RecyclerView.Adapter<ObjItemAdapter.ViewHolder>{
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<ObjMessageModel.DataBean> models;
        /**
         * Replaces the list reference instead of copying it and redraws every cell.
         */
        public void setData(ArrayList<ObjMessageModel.DataBean> models){
            this.models=models;
            notifyDataSetChanged();
        }
        public ObjItemAdapter(Context mContext, ArrayList<ObjMessageModel.DataBean> models) {
            this.mContext = mContext;
            mLayoutInflater = LayoutInflater.from(mContext);
            this.models = models;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=mLayoutInflater.inflate(R.layout.item_first_login_jujia_obj_list_recy_item2,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ObjMessageModel.DataBean dataBean = models.get(position);
            holder.title.setText(StringUtil.isStrEmpty(dataBean.getTitle()) ? "" : dataBean.getTitle());
            // The checkbox is styled and made non-clickable, so a tap reaches only the row's click
            // listener.
            holder.mCheckBox.setBackground(getResources().getDrawable(R.drawable.background_znjw_item_button));
            holder.title.setTextColor(getResources().getColor(R.color.colorPrimary));
            holder.mCheckBox.setClickable(false);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hand type chooses the target screen: "scene" opens ObjDetailSceneAct,
                    // "target" opens ObjDetailTargetAct with from set to "jujiawork", and any
                    // other type ignores the tap.
                    if ("scene".equals(dataBean.getObj().getHand_type())) {
                        Intent intent = new Intent(ObjItemAdapter.this.mContext, ObjDetailSceneAct.class);
                        intent.putExtra("id", dataBean.getObj().getId());
                        intent.putExtra("title", dataBean.getObj().getTitle());
                        startActivity(intent);
                    } else if ("target".equals(dataBean.getObj().getHand_type())) {
                        Intent intent = new Intent(ObjItemAdapter.this.mContext, ObjDetailTargetAct.class);
                        intent.putExtra("id", dataBean.getObj().getId());
                        intent.putExtra("from","jujiawork");
                        intent.putExtra("title", dataBean.getObj().getTitle());
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as 0 items.
            return models!=null&&models.size()>0?models.size():0;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout rootView;
            SimpleDraweeView img;
            TextView title;
            CheckBox mCheckBox;
            public ViewHolder(View itemView) {
                super(itemView);
                title= itemView.findViewById(R.id.item_first_login_obj_list_item_title);
                mCheckBox= itemView.findViewById(R.id.item_first_login_obj_list_item_checkbox);
             rootView= itemView.findViewById(R.id.item_first_login_obj_list_item_parent_layout222);
            }
        }
    }
    private void getObjFromTag(){
        if (!StringUtil.isStrEmpty(tag)){
            HttpRequestHelper2.getInstance()
                    .getApiServes()
                    .getObjMessage(CurrentUser.getInstance().getToken(),tag,"1")
                    .subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ObjMessageModel>() {
                        @Override
                        public void onSubscribe(Subscription s) {

                        }

                        @Override
                        public void onNext(ObjMessageModel objMessageModel) {
                         if (objMessageModel!=null){
                             if (objMessageModel.getStatus().equals("success")){
                                 // A successful but empty list leaves the current adapter and grid
                                 // unchanged.
                                 if (  objMessageModel.getData().size()>0){
                                 // The first non-empty result creates and attaches the adapter;
                                 // later results go through setData.
                                 if (mAdapter!=null){
                                     mAdapter.setData(objMessageModel.getData());
                                 }else {
                                     mAdapter=new ObjItemAdapter(ObjListAct2.this,objMessageModel.getData());
                                     recy.setAdapter(mAdapter);}
                                 }
                             }else {
                                 // On failure the response's code, not a message, is shown, and
                                 // only when it is non-empty.
                                 if (!StringUtil.isStrEmpty(objMessageModel.getCode())){
                                     toastMsg(objMessageModel.getCode());
                                 }
                             }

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
    }
}
