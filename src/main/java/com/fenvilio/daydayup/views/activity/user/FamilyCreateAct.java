/*
 * One screen does two jobs depending on the "role" extra. For "LORD" it asks for a family name and
 * creates a family; for any other role it asks for a real name and updates the user's name. The
 * text watcher only changes the submit button's background to show whether any text was entered.
 * Submit checks again that the trimmed text is non-empty before sending anything. Back and skip
 * both open MainActivity.
 */
package com.fenvilio.daydayup.views.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 创建家庭
 */

public class FamilyCreateAct extends BaseActivity {

    private ImageView back;
    private TextView skip;
    private TextView title;
    private EditText edt;
    private Button submit;
    /**
     * Read once in onCreate; it chooses both the labels in initView and the request submit sends.
     */
    private String role;
    /**
     * Set from the create reply and copied to the App object for other screens.
     */
    private FamilyModel myFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_create);
        role = getIntent().getStringExtra("role");
        initView();
    }

    /**
     * 根据角色不同，跳转过来，显示的东西不同
     */
    private void initView() {
        back = findViewById(R.id.activity_family_create_back);
        skip = findViewById(R.id.activity_family_create_skip);
        title = findViewById(R.id.activity_family_create_title);
        edt = findViewById(R.id.activity_family_create_edt);
        submit = findViewById(R.id.activity_family_create_submit);

        // An empty or missing role leaves the title, hint and skip link as the layout defines
        // them.
        if (!StringUtil.isStrEmpty(role)) {
            if (role.equals("LORD")) {
                // Only the family owner may skip; the skip link is hidden in the real-name mode.
                skip.setVisibility(View.VISIBLE);
                title.setText("为你的家庭取个名字吧");
                edt.setHint("请输入你的家庭名称");
            } else {
                skip.setVisibility(View.GONE);
                title.setText("加入家庭需要填写真实姓名");
                edt.setHint("请填写您的真实姓名");
            }
        }

        back.setOnClickListener(this);
        skip.setOnClickListener(this);
        submit.setOnClickListener(this);

        /**
         *  监听输入框内容变化
         */
        edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the background changes; the button stays clickable, and empty input is
                // caught later in updateName and createFamily.
                if (s.toString().trim().length() > 0) {
                    submit.setBackground(ContextCompat.getDrawable(FamilyCreateAct.this, R.drawable.background_orange_30));
                } else {
                    submit.setBackground(ContextCompat.getDrawable(FamilyCreateAct.this, R.drawable.background_grey_de_30));
                }
            }
        });

    }

    /**
     * 修改用户姓名
     */
    private void updateName() {
        // Whitespace-only input sends nothing and gives no feedback.
        if (!StringUtil.isStrEmpty(edt.getText().toString().trim())) {
            pd.show();

            JSONObject jsonObject = new JSONObject();
            try {
                // The same trimmed text is sent as both name and nickname in a JSON body.
                jsonObject.put("name", edt.getText().toString().trim());
                jsonObject.put("nickname", edt.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            HttpRequestHelper.getInstance().getApiServes().modifyNickname(body, CurrentUser.getInstance().getToken()).enqueue(new Callback<ResponseData<JsonObject>>() {
                @Override
                public void onResponse(Call<ResponseData<JsonObject>> call, Response<ResponseData<JsonObject>> response) {
                    // The reply counts as success only when the response and its body are present
                    // and the status is "success".
                    if (response != null && response.body() != null && "success".equals(response.body().getStatus())) {
                        toastMsg("修改成功");
                    } else {
                        Toast.makeText(FamilyCreateAct.this, "网络出现错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    pd.dismiss();
                    // Goes home after any reply, successful or not; only onFailure leaves the user
                    // on this screen.
                    goToHome();
                }

                @Override
                public void onFailure(Call<ResponseData<JsonObject>> call, Throwable t) {
                    t.printStackTrace();
                    toastMsg("error=onFailure");
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * 跳转回首页
     */
    private void goToHome() {
        Intent intent = new Intent(FamilyCreateAct.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 创建家庭
     */
    private void createFamily() {
        if (!StringUtil.isStrEmpty(edt.getText().toString().trim())) {
            pd.show();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // The form field sends the same trimmed text that the non-empty check used.
            builder.addFormDataPart("name", edt.getText().toString().trim());
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            HttpRequestHelper.getInstance().getApiServes().createFamily(multipartBody, CurrentUser.getInstance().getToken())
                    .enqueue(new Callback<ResponseData<FamilyModel>>() {
                        @Override
                        public void onResponse(Call<ResponseData<FamilyModel>> call, Response<ResponseData<FamilyModel>> response) {
                            try {
                                // A missing body makes getStatus throw NullPointerException, which
                                // the catch below turns into the generic network-error toast.
                                if ("success".equals(response.body().getStatus())) {
                                    myFamily = response.body().getData();
                                    if (myFamily != null) {
                                        LDebug.o(this, "create sucess , myFamily=" + myFamily.toString());
                                        App.getInstance().setMyFamily(myFamily);
                                    }
                                    Intent intent = new Intent(FamilyCreateAct.this, MainActivity.class);
                                    // The "firstCreate" flag tells MainActivity that this user has
                                    // just created a family.
                                    intent.putExtra("firstCreate", true);
                                    startActivity(intent);
                                } else {
                                    LDebug.o(this, "error=" + response.body().getMessage());
                                    toastMsg("error=" + response.body().getMessage());
                                }
                            } catch (NullPointerException e) {
                                Toast.makeText(FamilyCreateAct.this, "网络出现错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both the success and error branches and after the catch.
                            pd.dismiss();
                        }

                        @Override
                        public void onFailure(Call<ResponseData<FamilyModel>> call, Throwable t) {
                            t.printStackTrace();
                            toastMsg("error=onFailure");
                            pd.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_family_create_back:
                // Neither back nor skip finishes this activity; they only start MainActivity on
                // top of it.
                goToHome();     //返回  将进入首页
                break;
            case R.id.activity_family_create_skip:
                goToHome();     //跳过创建
                break;
            case R.id.activity_family_create_submit:
                // Only the exact string "LORD" creates a family; every other role goes to the name
                // update.
                if ("LORD".equals(role)) {
                    createFamily();     //创建家庭
                } else {
                    updateName();       //修改用户名
                }
                break;
        }
    }



}
