/*
 * Preview of a work-plan template ("from" = "work", extra "detailModel") or a notice template
 * ("from" = "notice", extra "itemsBean") from a hand: its text, repeat rule or pictures, and
 * steps. The add button opens AddWorkplanAct or SendAnnouncementAct with the template as "model"
 * and the same "byself", "from_hand_id" and "action" extras, and closes the preview.
 */
package com.fenvilio.daydayup.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.workplan.AddWorkplanAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WorkAndNoticePreViewAct extends BaseActivity {
    /**
     * Chooses the kind of template: "work" uses detailModel and "notice" uses itemsBean; any other
     * value leaves the page as the layout draws it, and the add button then opens
     * SendAnnouncementAct.
     */
    private String from;
    private WorkDetailModel detailModel;
    private NoticeObjModel.DataBean.ItemsBean itemsBean;
    private LinearLayout stepsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_notice_preview);
        from = getIntent().getStringExtra("from");
        // Both extras are read whatever "from" says; only the one matching it is used below.
        detailModel = (WorkDetailModel) getIntent().getSerializableExtra("detailModel");
        itemsBean = (NoticeObjModel.DataBean.ItemsBean) getIntent().getSerializableExtra("itemsBean");

        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.topbar_title_txt);
        TextView content = (TextView) findViewById(R.id.preview_content);
        TextView info = (TextView) findViewById(R.id.preview_info);
        stepsLayout = (LinearLayout) findViewById(R.id.preview_steps);
        findViewById(R.id.preview_add).setOnClickListener(this);

        // A work template shows its repeat label in info at once; if App has no loop table yet and
        // there is a token, the table is fetched and the label is rewritten when it arrives.
        if ("work".equals(from) && detailModel != null) {
            title.setText("家务事");
            content.setText(detailModel.getContent());
            info.setText(loopText(detailModel));
            if (App.getInstance().getWorkLoop() == null && !StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                getLoopTable(info);
            }
            addSteps(detailModel.getSteps());
        } else if ("notice".equals(from) && itemsBean != null) {
            title.setText("家庭要求");
            content.setText(itemsBean.getContent());
            // Notices have no repeat rule, so the info row is hidden; their pictures go into the
            // steps layout ahead of the numbered steps.
            info.setVisibility(View.GONE);
            if (itemsBean.getPics() != null) {
                for (String pic : itemsBean.getPics()) {
                    addPic(pic);
                }
            }
            addSteps(itemsBean.getSteps());
        }
    }

    /**
     * The repeat label: the work-loop table's text for codes it knows, "每N天/周/月/年" for the
     * "day-N" style codes, else plain "重复"; "无重复" for a one-off.
     */
    private String loopText(WorkDetailModel model) {
        // A plan that does not repeat, or that has no loop code, is shown as a one-off.
        if (!model.is_loop() || StringUtil.isStrEmpty(model.getLoop())) {
            return "无重复";
        }
        String loop = model.getLoop();
        // The table loaded by getLoopTable wins: its text for the code is shown with "重复"
        // appended.
        if (App.getInstance().getWorkLoop() != null && App.getInstance().getWorkLoop().get(loop) != null) {
            return App.getInstance().getWorkLoop().get(loop) + "重复";
        }
        // Pairs of code prefix and label: index i is the prefix and i + 1 is its label, so the
        // loop steps by 2.
        String[] units = {"day", "天", "week", "周", "month", "月", "year", "年"};
        for (int i = 0; i < units.length; i += 2) {
            if (loop.startsWith(units[i] + "-")) {
                // Takes the number after the last "-": "week-2" gives "每2周重复" and "day-3" gives
                // "每3天重复".
                return "每" + loop.substring(loop.lastIndexOf("-") + 1) + units[i + 1] + "重复";
            }
        }
        // Loop codes that are neither in the table nor of the prefix form still say the plan
        // repeats.
        return "重复";
    }

    /**
     * Loads the work-loop table into App, then rewrites the repeat label.
     */
    private void getLoopTable(final TextView info) {
        // No dialog for this background load; errors are ignored, so the label keeps the text
        // loopText gave without the table.
        HttpRequestHelper2.getInstance().getApiServes().getWorkPlanLoop(CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber<>(false, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> data) {
                        if ("success".equals(data.getStatus()) && data.getData() != null) {
                            // Each JSON value is read as a string, giving a map from loop code to
                            // label text.
                            HashMap<String, String> map = new HashMap<>();
                            for (Map.Entry<String, JsonElement> e : data.getData().entrySet()) {
                                map.put(e.getKey(), e.getValue().getAsString());
                            }
                            // Kept in App, so the check in onCreate skips this request on later
                            // previews.
                            App.getInstance().setWorkLoop(map);
                            // detailModel is set here, since this request is only made in the work
                            // branch of onCreate.
                            info.setText(loopText(detailModel));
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

    private void addSteps(ArrayList<WorkDetailModel.StepsBean> steps) {
        // Templates without steps add nothing to the layout.
        if (steps == null) {
            return;
        }
        for (int i = 0; i < steps.size(); i++) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_preview_step, stepsLayout, false);
            // Numbered from 1, with each picture placed right after its own step's text.
            tv.setText((i + 1) + ". " + steps.get(i).getContent());
            stepsLayout.addView(tv);
            if (!StringUtil.isStrEmpty(steps.get(i).getPic())) {
                addPic(steps.get(i).getPic());
            }
        }
    }

    private void addPic(String pic) {
        ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.item_preview_pic, stepsLayout, false);
        // The path is relative and appended to Constants.BASE_URL, as in FoodDetailAct2.
        Glide.with(this).load(Constants.BASE_URL + pic).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(img);
        stepsLayout.addView(img);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick sees every click before the two ids here are handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.preview_add:
                Intent intent;
                // Any "from" other than "work" opens the notice form, which also gets "from" set
                // to "objdetail".
                if ("work".equals(from)) {
                    intent = new Intent(this, AddWorkplanAct.class);
                    intent.putExtra("model", detailModel);
                } else {
                    intent = new Intent(this, SendAnnouncementAct.class);
                    intent.putExtra("model", itemsBean);
                    intent.putExtra("from", "objdetail");
                }
                // These three extras are passed on unchanged, as 0 or null when the preview was
                // opened without them.
                intent.putExtra("byself", getIntent().getIntExtra("byself", 0));
                intent.putExtra("from_hand_id", getIntent().getIntExtra("from_hand_id", 0));
                intent.putExtra("action", getIntent().getStringExtra("action"));
                startActivity(intent);
                // The preview closes behind the form, so leaving the form does not come back here.
                finish();
                break;
            default:
                break;
        }
    }
}
