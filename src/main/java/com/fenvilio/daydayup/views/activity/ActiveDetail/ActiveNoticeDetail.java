/*
 * Shows the detail of one notice, either taken from the "data" extra or, when "from" is "push",
 * fetched from the server by an id parsed out of the push's "extraMap" JSON. onCreate reads the
 * extras, then sets the layout and calls initData directly, or calls getData, which sets the
 * layout and calls initData only after a "success" response. initData binds the views through
 * initView, fills the time, reminded users, creator and title, and passes the photos to
 * showNoticeImg, which lays them out in rows. The back image and back key return to MainActivity
 * when "from" is set. The edit bar opens an editing screen, and that screen's result can close
 * this one.
 */
package com.fenvilio.daydayup.views.activity.ActiveDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.utils.TimeUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.picshow.PicSingleShowAct;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * data传到这里可能为空
 */
public class ActiveNoticeDetail extends BaseActivity {
    private ImageView topbar_back;
    private TextView topbar_title;
    /**
     * The notice being shown. It comes from the intent or is replaced by the server response, and
     * it is handed to the edit screen unchanged.
     */
    private NoticeModel2 model2;
    private TextView time, maker, creator, content;
    private LinearLayout picLayout;
    private RelativeLayout edtLayout, makerLayout;
    /**
     * "push" triggers a server fetch in onCreate, and any non-empty value makes back navigation
     * open MainActivity before finishing.
     */
    String from;
    /**
     * Stays -1 when the intent has no "family_id". It is only forwarded to the edit screen.
     */
    private int familyId;

    //------------------ 处理推送自定义参数————————————————
    private String value;
    /**
     * id and date are cut out of value, the raw "u" entry of the push parameters. They stay null
     * when no entry matches.
     */
    private String id, date;
    //---------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //----------------  解析推送自定义参数————————————————
        model2 = (NoticeModel2) getIntent().getSerializableExtra("data");
        familyId = getIntent().getIntExtra("family_id", -1);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");           //推送标题
        String summary = intent.getStringExtra("summary");       //推送概要
        String extramap = intent.getStringExtra("extraMap");     //推送自定义参数
        from = intent.getStringExtra("from");
        LDebug.o(this, "title=" + title + ";summary=" + summary + ";extramap=" + extramap);

        if (extramap != null) {
            // The extra map is parsed as a JSON object. Only an entry keyed "u" whose value starts
            // with "/n/" is used, and if several matched, the last one would win.
            Map<String, String> map = new Gson().fromJson(extramap, new HashMap<String, String>().getClass());
            if (map != null) {
                Set<Map.Entry<String, String>> entries = map.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if ("u".equals(entry.getKey()) && entry.getValue().startsWith("/n/")) {
                        value = entry.getValue();
                        if (value.contains("?")) {
                            int index = value.indexOf("?");
                            // The id runs from index 3, just past "/n/", up to the first '?'. For
                            // example, "/n/42?d=5" gives id "42", and "/n/42" with no '?' also
                            // gives "42".
                            id = value.substring(3, index);
                        } else {
                            id = value.substring(3);
                        }
                        if (value.contains("=")) {
                            int indexDate = value.indexOf("=");
                            // The date is everything after the first '='. For "/n/42?d=5" it is
                            // "5". It is only logged here.
                            date = value.substring(indexDate + 1);
                        }
                        LDebug.o(this, "@推送自定义参数 Get diy param : id=" + id + " , date=" + date);
                    }
                }
            }
        }

        // On the push path no layout is set until the response arrives, because getData sets it
        // itself before initData looks up views.
        if ("push".equals(from)) {
            getData();
        } else {
            setContentView(R.layout.activity_active_notice_detail);
            initData();
        }

    }

    private void getData() {
        // With no id parsed, nothing is requested and no layout is set.
        if (StringUtil.isStrEmpty(id)) return;
        //show progress dialog
        HttpRequestHelper2.getInstance().getApiServes().getNoticeDetail(id, CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<NoticeModel2>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        pd.show();
                    }

                    @Override
                    public void onNext(ResponseData<NoticeModel2> responseData) {
                        pd.dismiss();
                        if ("success".equals(responseData.getStatus())) {
                            // The layout must be set before initData, since initView finds its
                            // views in it.
                            setContentView(R.layout.activity_active_notice_detail);
                            model2 = responseData.getData();
                            initData();
                        } else {
                            // A non-success status only shows the server message, and no content
                            // is shown.
                            toastMsg(responseData.getMessage());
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

    private void initData() {
        initView();
        if (model2 != null) {
            // The view time, reminded users and creator are filled only when model2 is non-null.
            // Each row is looked up by initView just before.
            time.setText(TimeUtil.DataLongToString(model2.getCreate_time()));
            if (model2.getRemind_user() != null && model2.getRemind_user().size() > 0) {
                // The reminded users are joined with a trailing space after each one. For example,
                // a LORD user with nickname "A" and another user with an empty name and phone "B"
                // give "A B ".
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < model2.getRemind_user().size(); i++) {
                    NoticeModel2.RemindUserBean remindUser = model2.getRemind_user().get(i);
                    // LORD users are shown by nickname, and all others by name. Both fall back to
                    // the phone when the preferred field is empty.
                    if (remindUser.getRole().getName().equals("LORD")) {
                        if (!StringUtil.isStrEmpty(remindUser.getNickname())) {
                            stringBuffer.append(remindUser.getNickname());
                        } else {
                            stringBuffer.append(remindUser.getPhone());
                        }
                        stringBuffer.append(" ");
                    } else {
                        if (!StringUtil.isStrEmpty(remindUser.getName())) {
                            stringBuffer.append(remindUser.getName());
                        } else {
                            stringBuffer.append(remindUser.getPhone());
                        }
                        stringBuffer.append(" ");
                    }

                }
                maker.setText(stringBuffer.toString());
            } else {
                // The whole reminded-users row is hidden when the list is null or empty.
                makerLayout.setVisibility(View.GONE);
            }
            if (model2.getUser() != null) {
                // The creator uses the same naming rule. The text is left unchanged when the
                // notice has no user.
                if (model2.getUser().getRole().getName().equals("LORD")) {
                    if (!StringUtil.isStrEmpty(model2.getUser().getNickname())) {
                        creator.setText(model2.getUser().getNickname());
                    } else {
                        creator.setText(model2.getUser().getPhone());
                    }
                } else {
                    if (!StringUtil.isStrEmpty(model2.getUser().getName())) {
                        creator.setText(model2.getUser().getName());
                    } else {
                        creator.setText(model2.getUser().getPhone());
                    }
                }
            }
            // The notice title is shown in the content view, with an empty string when it is
            // empty.
            content.setText(StringUtil.isStrEmpty(model2.getTitle()) ? "" : model2.getTitle());
            //照片处理
            if (model2.getPhotos() != null && model2.getPhotos().size() > 0) {
                // size is the photo count, and the type picks the row count. For example, 1–3
                // photos give one row, 4–6 give two, and 7 or more give three.
                int size = model2.getPhotos().size();
                if (model2.getPhotos().size() <= 3) {
                    showNoticeImg(model2.getPhotos(), picLayout, size, 1);
                } else if (model2.getPhotos().size() > 3 && model2.getPhotos().size() <= 6) {
                    showNoticeImg(model2.getPhotos(), picLayout, size, 2);
                } else {
                    showNoticeImg(model2.getPhotos(), picLayout, size, 3);
                }
            }
        }
    }

    private void initView() {
        topbar_back = findViewById(R.id.topbar_back_img);
        topbar_title = findViewById(R.id.topbar_title_txt);
        time = findViewById(R.id.act_notice_detail_timelayout_time);
        maker = findViewById(R.id.act_notice_detail_maker_tv);
        makerLayout = findViewById(R.id.act_notice_detail_maker_layout);
        creator = findViewById(R.id.act_notice_detail_creator_tv);
        content = findViewById(R.id.act_notice_detail_content);
        picLayout = findViewById(R.id.act_notice_detail_pic_layout);
        edtLayout = findViewById(R.id.act_notice_detail_bottom_layout);

        // The edit bar is shown only when the current user's role is LORD. When the role or its
        // name is missing, the layout's default visibility stays.
        if (CurrentUser.getInstance().getRole() != null && !StringUtil.isStrEmpty(CurrentUser.getInstance().getRole().getName())) {
            if ("LORD".equals(CurrentUser.getInstance().getRole().getName())) {
                edtLayout.setVisibility(View.VISIBLE);
            } else {
                edtLayout.setVisibility(View.GONE);
            }
        }

        topbar_back.setVisibility(View.VISIBLE);
        topbar_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back_grey_button));
        // The back image and edit bar both route to this activity's onClick.
        topbar_back.setOnClickListener(this);
        topbar_title.setVisibility(View.VISIBLE);
        topbar_title.setText("家庭要求详情");

        edtLayout.setOnClickListener(this);
    }

    /**
     * 加载信息图片
     */
    private void showNoticeImg(ArrayList<String> imgs, LinearLayout llPics, int size, int type) {
        imgs = new ArrayList<>(imgs); // rows take photos from a copy, the notice keeps its list
        // Any previous picture rows are cleared so the rows are not stacked twice.
        llPics.removeAllViews();  //清除view
        //动态设置ImageView属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A single photo gets a larger 197dp square, and any other count gets 91.3dp squares. The
        // margins are raw pixel values.
        if (size == 1) {
            params.width = AppUtil.dip2px(197);
        } else {
            params.width = AppUtil.dip2px(91.3f);
        }
        params.height = params.width;
        params.leftMargin = 20;
        params.topMargin = 10;
        //动态加载线性布局
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLinear.topMargin = 10;
        paramsLinear.leftMargin = 10;
        // One row holds every photo, which callers limit to three.
        if (type == 1) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(paramsLinear);
            // Each view captures its own path, so a click opens that photo.
            for (final String path : imgs) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPic(Constants.BASE_URL + path);
                    }
                });
                Glide.with(this).load(Constants.BASE_URL + path).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(iv);
                linearLayout.addView(iv);
            }
            llPics.addView(linearLayout);
        } else if (type == 2) {
            // This removes photos from the front of the copy as the first row takes them.
            for (int i = 0; i < 2; i++) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(paramsLinear);
                // the last row shows all pictures left after the first row took its three
                int count = 3;
                for (int j = 0; j < count; j++) {
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(params);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    linearLayout.addView(iv);
                    // Row 0 always reads index 0 and then removes it, so three passes consume the
                    // first three photos. For example, with 5 photos it takes p1, p2 and p3 and
                    // leaves p4 and p5.
                    if (i == 0) {
                        Glide.with(this).load(Constants.BASE_URL + imgs.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(iv);
                        final String url = imgs.get(0);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL + url);
                            }
                        });
                        imgs.remove(0); //删除第一补充图片
                    } else {
                        // Row 1 reads by index j, and after the first image count becomes the
                        // number left. With p4 and p5 left, count is 2, so the loop stops after j
                        // = 1.
                        Glide.with(this).load(Constants.BASE_URL + imgs.get(j)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(iv);
                        final String url = imgs.get(j);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL + url);
                            }
                        });
                        count = imgs.size();
                    }
                }
                llPics.addView(linearLayout);
            }
        } else if (type == 3) {
            // The first two rows each take three photos from the front of the list, and the third
            // row shows whatever remains. For example, 8 photos give rows of 3, 3 and 2.
            for (int i = 0; i < 3; i++) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(paramsLinear);
                // the last row shows all pictures left after the first two rows
                int count = 3;
                for (int j = 0; j < count; j++) {
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(params);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    linearLayout.addView(iv);
                    // Rows 0 and 1 each consume three photos from the front of the copy, in the
                    // same way as row 0 of the two-row case.
                    if (i == 0 || i == 1) {
                        Glide.with(this).load(Constants.BASE_URL + imgs.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(iv);
                        final String url = imgs.get(0);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL + url);
                            }
                        });
                        imgs.remove(0); //删除第一补充图片
                    } else {
                        // The third row reads by index j, and count is reset to the remaining
                        // size, so this row may exceed three. For example, 11 photos leave 5 here,
                        // which gives a row of 5.
                        final String url = imgs.get(j);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPic(Constants.BASE_URL + url);
                            }
                        });
                        Glide.with(this).load(Constants.BASE_URL + imgs.get(j)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(iv);
                        count = imgs.size();
                    }
                }
                llPics.addView(linearLayout);
            }
        }
    }

    /**
     * 查看单张图片
     */
    private void showPic(String imgurl) {
        // The full image URL is passed under "weburl" to the single-picture screen.
        Intent intent = new Intent(this, PicSingleShowAct.class);
        intent.putExtra("weburl", imgurl);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                // With no "from", this screen just finishes. Otherwise MainActivity is started
                // first, so that the notice opened from outside does not leave an empty stack.
                if (StringUtil.isStrEmpty(from)) {
                    finish();
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case R.id.act_notice_detail_bottom_layout:
                // The edit screen gets the current model2 and familyId. The request code 10001 is
                // the one checked in onActivityResult.
                Intent intent = new Intent(this, SendAnnouncementAct.class);
                intent.putExtra("editModel", model2);
                intent.putExtra("family_id", familyId);
                startActivityForResult(intent, 10001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only on an OK result with data whose "exit" flag is true. Other
        // results leave it open and do not reload the notice.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 10001) {
                if (data.getBooleanExtra("exit", false)) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back image, then the key is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LDebug.o(this, "onKeyDown");
            if (StringUtil.isStrEmpty(from)) {
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
