/*
 * The form to add or edit a work plan: content, day, time (empty = all day) and the family members
 * who do it, prefilled from the "model" extra (a plan being edited with from=edit, or a template,
 * whose other fields such as is_attach pass through unchanged) and the "date" extra. Saving adds a
 * new plan of the family for that day (from a hand: linked to "from_hand_id"), or updates the plan
 * being edited (or the arranged plan "unique_id"), then closes with RESULT_OK and, for an edit,
 * "exit"=true. Opened from a hand without a session (from=obj_detail), it sends the user to sign
 * in first.
 */
package com.fenvilio.daydayup.views.activity.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyUserList2;
import com.fenvilio.daydayup.models.FamilyUserModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.WorkDetailModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class AddWorkplanAct extends BaseActivity {
    private WorkDetailModel model;
    /**
     * "edit" switches the title and makes save update the model's plan. "obj_detail" means members
     * are loaded only once there is a session.
     */
    private String from;
    /**
     * 0 means no hand, and the plan then gets no hand_id.
     */
    private int fromHandId;
    /**
     * Used as the update target only when not editing; 0 means a new plan is added.
     */
    private int uniqueId;
    /**
     * Ensures the sign-in screen is opened at most once per instance, so coming back without
     * signing in does not reopen it on every onResume.
     */
    private boolean askedLogin;
    private EditText contentEdt, dateEdt, timeEdt;
    private LinearLayout memberLayout;
    /**
     * Parallel to memberBoxes: index i in both lists is the same person. save relies on this to
     * map ticked boxes to users.
     */
    private final ArrayList<CurrentUser> members = new ArrayList<>();
    private final ArrayList<CheckBox> memberBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_workplan);
        Intent intent = getIntent();
        // This object is edited in place and sent whole in save, which is how its untouched fields
        // pass through.
        model = (WorkDetailModel) intent.getSerializableExtra("model");
        from = intent.getStringExtra("from");
        fromHandId = intent.getIntExtra("from_hand_id", 0);
        uniqueId = intent.getIntExtra("unique_id", 0);
        String date = intent.getStringExtra("date");

        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("edit".equals(from) ? "编辑家务事" : "添加家务事");
        contentEdt = (EditText) findViewById(R.id.add_workplan_content);
        dateEdt = (EditText) findViewById(R.id.add_workplan_date);
        timeEdt = (EditText) findViewById(R.id.add_workplan_time);
        memberLayout = (LinearLayout) findViewById(R.id.add_workplan_members);
        findViewById(R.id.add_workplan_save).setOnClickListener(this);

        if (model != null) {
            contentEdt.setText(model.getContent());
            timeEdt.setText(model.getTime());
            // When editing, the plan's own date wins over the extra. Otherwise the extra wins, and
            // the model's date is used only when the extra is empty.
            if (StringUtil.isStrEmpty(date) || "edit".equals(from)) {
                date = model.getDate();
            }
        }
        if (StringUtil.isStrEmpty(date)) {
            // Last fallback is today's date in yyyy-MM-dd.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        }
        dateEdt.setText(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No members are requested while there is no token. After sign-in, onResume runs again and
        // loads them, because the list is still empty.
        if ("obj_detail".equals(from) && StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            if (!askedLogin) {
                askedLogin = true;
                Intent intent = new Intent(this, UserRegisterLoginAct.class);
                intent.putExtra("from", "obj_detail");
                startActivity(intent);
            }
        } else if (members.isEmpty()) {
            // Loads only while the list is empty, so coming back from another screen keeps the
            // user's ticks.
            getMembers();
        }
    }

    /**
     * One check box per family member (owners first), ticked for the plan's assignees.
     */
    private void getMembers() {
        // A non-success reply or an error shows nothing and leaves members empty, so the next
        // onResume asks again.
        HttpRequestHelper2.getInstance().getApiServes().getFamilyMemberList2(CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(false, this, new Subscriber<ResponseData<FamilyUserList2>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<FamilyUserList2> result) {
                        if (!"success".equals(result.getStatus()) || result.getData() == null) {
                            return;
                        }
                        // Clearing members, memberBoxes and the layout together keeps all three
                        // aligned whenever a reply rebuilds them.
                        members.clear();
                        memberBoxes.clear();
                        memberLayout.removeAllViews();
                        ArrayList<FamilyUserModel> all = new ArrayList<>();
                        // Owners (lords) come before other users, and either group may be absent.
                        if (result.getData().getLords() != null) all.addAll(result.getData().getLords());
                        if (result.getData().getUsers() != null) all.addAll(result.getData().getUsers());
                        for (FamilyUserModel member : all) {
                            CurrentUser user = member.getUser();
                            CheckBox box = new CheckBox(AddWorkplanAct.this);
                            box.setText(nameOf(user));
                            // Pre-ticks people already assigned in the model; a new plan starts
                            // with nobody ticked.
                            box.setChecked(isAssignee(user));
                            members.add(user);
                            memberBoxes.add(box);
                            memberLayout.addView(box);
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
     * Same naming rule as the daily report rows: "我", a nickname for role "LORD", otherwise the
     * name, and the phone number when that is empty.
     */
    private String nameOf(CurrentUser user) {
        String name;
        if (user.getId() == CurrentUser.getInstance().getId()) {
            name = "我";
        } else if (user.getRole() != null && "LORD".equals(user.getRole().getName())) {
            name = user.getNickname();
        } else {
            name = user.getName();
        }
        return StringUtil.isStrEmpty(name) ? user.getPhone() : name;
    }

    /**
     * Matches by id only and skips null entries; with no model or no assignees, nobody matches.
     */
    private boolean isAssignee(CurrentUser user) {
        if (model != null && model.getTo_user_obj() != null) {
            for (CurrentUser u : model.getTo_user_obj()) {
                if (u != null && u.getId() == user.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.add_workplan_save:
                save();
                break;
        }
    }

    private void save() {
        String content = contentEdt.getText().toString().trim();
        String date = dateEdt.getText().toString().trim();
        if (StringUtil.isStrEmpty(content)) {
            toastMsg("请填写家务事内容");
            return;
        }
        if (StringUtil.isStrEmpty(date)) {
            toastMsg("请填写日期");
            return;
        }
        // Reuses the model object, so fields this form does not touch are sent back unchanged.
        WorkDetailModel plan = model != null ? model : new WorkDetailModel();
        plan.setContent(content);
        plan.setDate(date);
        // An empty time is sent as an empty string, which stands for all day.
        plan.setTime(timeEdt.getText().toString().trim());
        // If the member list never loaded, the model's assignees are left as they were instead of
        // being cleared to nobody.
        if (!members.isEmpty()) {
            ArrayList<CurrentUser> assignees = new ArrayList<>();
            // Ticks map by index: with members [A, B, C] and boxes 0 and 2 ticked, the plan gets
            // [A, C].
            for (int i = 0; i < members.size(); i++) {
                if (memberBoxes.get(i).isChecked()) {
                    assignees.add(members.get(i));
                }
            }
            plan.setTo_user_obj(assignees);
        }
        if (fromHandId != 0) {
            plan.setHand_id(fromHandId);
        }
        // "edit" without a model falls back to the non-edit path.
        final boolean edit = "edit".equals(from) && model != null;
        // Editing a plan with work_id 0 and id 42 updates 42. A new plan with unique_id 0 goes to
        // addWorkPlan, and with unique_id 9 it updates 9.
        int id = edit ? (model.getWork_id() != 0 ? model.getWork_id() : model.getId()) : uniqueId;
        // Gson serialises the whole plan object as the JSON request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(plan));
        String token = CurrentUser.getInstance().getToken();
        Flowable<ResponseData<WorkDetailModel>> call = id != 0
                ? HttpRequestHelper2.getInstance().getApiServes().updateWorkPlan(id, body, token)
                : HttpRequestHelper2.getInstance().getApiServes().addWorkPlan(body, token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new ProgressSubscriber(true, this, new Subscriber<ResponseData<WorkDetailModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<WorkDetailModel> result) {
                        if ("success".equals(result.getStatus())) {
                            toastMsg("保存成功");
                            Intent data = new Intent();
                            // Tells the caller whether this was an edit; RESULT_OK is set in both
                            // cases.
                            data.putExtra("exit", edit);
                            setResult(RESULT_OK, data);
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
