/*
 * Finishes a work plan that needs a photo ("id" extra): the user picks or takes photos
 * (PickOrTakeImageActivity), sees them, and submits; the photos go with the token to
 * uploadWorkFinishImg, and the screen closes once the server has the plan finished.
 */
package com.fenvilio.daydayup.views.activity.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.viewcustom.album.PickOrTakeImageActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class WorkPlanFinishAct extends BaseActivity {
    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int PICK_IMAGE = 10000;
    /**
     * 0 when the extra is absent; it is sent to the server as it is.
     */
    private int id;
    /**
     * Every photo path picked so far, in order. Picks only add to this list, so it grows until the
     * screen closes.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private LinearLayout picLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_plan_finish);
        id = getIntent().getIntExtra("id", 0);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("完成家务事");
        picLayout = (LinearLayout) findViewById(R.id.work_plan_finish_pics);
        findViewById(R.id.work_plan_finish_add).setOnClickListener(this);
        findViewById(R.id.work_plan_finish_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.work_plan_finish_add:
                Intent intent = new Intent(this, PickOrTakeImageActivity.class);
                // Tells the picker how many photos are already chosen.
                intent.putExtra("currentPicNums", paths.size());
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.work_plan_finish_submit:
                // At least one photo is required before uploading.
                if (paths.isEmpty()) {
                    toastMsg("请先拍照");
                } else {
                    upload();
                }
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without extras, changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The picker returns its paths under "path". If that list is absent, paths stays as it
            // was but the strip is still redrawn.
            ArrayList<String> picked = (ArrayList<String>) data.getExtras().get("path");
            if (picked != null) {
                paths.addAll(picked);
            }
            // Redraws every thumbnail from the full list, not just the new ones, so the strip
            // always mirrors paths.
            picLayout.removeAllViews();
            for (String path : paths) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Thumbnails are 80dp squares, cropped to fill, with 8dp between them.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.dip2px(80), AppUtil.dip2px(80));
                params.rightMargin = AppUtil.dip2px(8);
                picLayout.addView(img, params);
                Glide.with(this).load(new File(path)).into(img);
            }
        }
    }

    private void upload() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The token is sent both as a form field here and as its own argument to the call.
        builder.addFormDataPart("token", CurrentUser.getInstance().getToken());
        for (String path : paths) {
            File file = new File(path);
            // Adds one "attach" part per photo under its file name, each labelled image/png
            // whatever the file's real format.
            builder.addFormDataPart("attach", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        }
        // On "success" it shows "已完成", returns RESULT_OK and closes. Otherwise the message is
        // shown and the chosen photos stay for another try.
        HttpRequestHelper2.getInstance().getApiServes().uploadWorkFinishImg(id, builder.build(), CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> result) {
                        if ("success".equals(result.getStatus())) {
                            toastMsg("已完成");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            toastMsg(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        toastMsg(t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
