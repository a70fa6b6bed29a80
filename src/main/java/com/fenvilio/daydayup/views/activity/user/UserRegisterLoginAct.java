/*
 * Drives a sign-in screen that switches one layout between several modes: Ayi account-and-password
 * login (the mode it opens in), Ayi phone binding by SMS code, SMS-code login, WeChat
 * authorization with a follow-up phone binding, and a password login/registration path tracked by
 * regFlag. Each submit reads the EditTexts and posts JSON, either through the Retrofit Call helper
 * (HttpRequestHelper) or the RxJava helper (HttpRequestHelper2). On success the token goes into
 * CurrentUser and the "user" SharedPreferences, and getUserInfo2 then routes to the next screen
 * according to the from extra. The flags isAyiLogin, isAyiBindPhone, isRegLogin and isBindPhone
 * decide, in that order, what the submit button does.
 */
package com.fenvilio.daydayup.views.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyModel;
import com.fenvilio.daydayup.models.FamilyUserList2;
import com.fenvilio.daydayup.models.FamilyUserModel;
import com.fenvilio.daydayup.models.LogModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.WebViewActQR;
import com.fenvilio.daydayup.views.activity.discover.FirstLoginObjListAct;
import com.fenvilio.daydayup.views.activity.food.FoodBasketAct3;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * token, pd and toastMsg come from BaseActivity; the inherited token field is what doAyiBindPhone
 * sends, so every login callback writes the new token there as well as into CurrentUser.
 */
public class UserRegisterLoginAct extends BaseActivity {
    private ImageView backImg1;
    private ImageView back_img;
    private CheckBox cb_butler;
    private CheckBox cb_owner;
    private CheckBox cb_pwd_hide;
    private CheckBox cb_tips;
    /**
     * Latest SMS code: getAuthCode stores a code here when the server returns one, and bindPhone,
     * doAyiBindPhone, doLogin2 and checkInput overwrite it with the typed value before they use
     * it.
     */
    private String code;
    private RelativeLayout code_layout;
    /**
     * Seconds left on the resend button; getAuthCode sets it to 60 and each handler message counts
     * it down by one.
     */
    private int count_down;
    String date;
    private EditText et_code;
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_pwd2;
    /**
     * List from the "foodidlist" extra, passed on unchanged to FoodBasketAct3 when from is
     * "foodlist".
     */
    private ArrayList<Integer> foodIdList;
    private ArrayList<Integer> foodIdList2;
    /**
     * Intent extra that picks where the screen goes after sign-in; getUserInfo2 checks "qrscan",
     * "invite", "obj_detail", "usercenter", "main" and "foodlist", doLogin2 and getFamilyInfo check
     * "foodlist", onResume checks "main_not_bind_phone", and any other value, null included, takes
     * the default branch in getUserInfo2.
     */
    String from;
    /**
     * Set when the WeChat auth request goes out and cleared in onResume just before doWeixinLogin,
     * so a returned code is used for one login only.
     */
    boolean fromWeixin;
    int hand_id;
    private SimpleDraweeView img_head;
    private Button mButtonAyi;
    private Button mButtonGetCode;
    private Button mButtonSubmit;
    int period_id;
    int period_id2;
    private String phone;
    private RelativeLayout protocol_layout;
    private String pwd;
    private RelativeLayout pwd2_layout;
    private RelativeLayout pwd_layout;
    /**
     * Raw scanned text from the "qr" extra; getUserInfo2 and joinFamiylyByQrCode split it on "|"
     * and need at least four parts.
     */
    String qr;
    /**
     * Either "lord" or "other", set only by the role checkboxes; it stays null until one is
     * touched, and checkInput in register mode rejects it then.
     */
    private String role;
    private RelativeLayout role_layout;
    /**
     * The private "user" preferences file, holding "usertoken" after any login and the
     * "firstCreate" flag read in getUserInfo2.
     */
    SharedPreferences sp;
    private TextView tv_reg;
    private TextView tv_tips;
    private ImageView weixin_img;
    private RelativeLayout weixin_layout;
    /**
     * Mode for checkInput: 0 is password login (showLoginView), -1 is the register pre-step
     * (showRegPreView), 2 is full registration (showRegView); 1 is checked by checkInput but not
     * set by the view methods.
     */
    private int regFlag = 0;
    /**
     * Anchored 11-digit mobile pattern: two prefix digits from 13, 14, 15, 17, 18 or 19 and eight
     * more digits, so "13812345678" matches while "16812345678" or a 10-digit string does not.
     */
    String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
    /**
     * Created on the main thread with the activity, so its messages run there and may touch the
     * views. Each message redraws the resend button and, while count_down is above zero, posts the
     * next one a second later; this is the countdown loop that getAuthCode starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//验证码按钮倒计时
            super.handleMessage(msg);
            // Trace: getAuthCode sets 60 and posts after 1000 ms, so the button shows "(60s)" then
            // "(59s)" down to "(1s)"; the next message sees 0, stops posting and restores the
            // orange "send code" button, about 61 seconds in all.
            if (count_down != 0) {
                mButtonGetCode.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this, R.drawable.button_background_grey_dede));
                mButtonGetCode.setText("(" + count_down + "s)重新发送");
                count_down--;
                handler.sendEmptyMessageDelayed(1, 1000);
                // Re-applied on every tick so the button stays unclickable for the whole
                // countdown, even if something re-enabled it.
                mButtonGetCode.setClickable(false);
            } else {
                mButtonGetCode.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this, R.drawable.button_background_orange));
                mButtonGetCode.setText("发送验证码");
                mButtonGetCode.setClickable(true);
            }
        }
    };
    /**
     * True once WeChat reports the account has no phone (or bindPhone's reply still says not
     * logged in); the submit button then calls bindPhone, but only when no other mode flag is set.
     */
    boolean isBindPhone = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initView();
        // Assigned after initView; initView's simulated Ayi click does not touch sp, and every
        // write to it happens later in network callbacks.
        sp=getSharedPreferences("user", MODE_PRIVATE);
        from=getIntent().getStringExtra("from");
        date=getIntent().getStringExtra("date");
        // period_id is -1 when the extra is absent, and is forwarded as is to FoodBasketAct3.
        period_id=getIntent().getIntExtra("period_id",-1);
        foodIdList=getIntent().getIntegerArrayListExtra("foodidlist");
        qr=getIntent().getStringExtra("qr");//qr参数
        LDebug.o(this,"from =  "+from);
    }

    private void initView() {
        img_head= findViewById(R.id.user_register_img_uhead1);//头像控件
        backImg1= findViewById(R.id.activity_user_register_back_img1);//返回按钮控件
        back_img= findViewById(R.id.activity_user_register_back_img);//返回按钮控件
        back_img.setOnClickListener(this);
        backImg1.setOnClickListener(this);
        tv_reg= findViewById(R.id.activity_user_register_tv_reg);//注册或登录按钮控件
        tv_reg.setOnClickListener(this);
        et_phone= findViewById(R.id.activity_user_register_et_phone);//用户名输入控件
        et_pwd= findViewById(R.id.activity_user_register_et_pwd);//密码输入控件
        et_pwd2= findViewById(R.id.activity_user_register_et_pwd2);//确认密码控件
        et_code= findViewById(R.id.activity_user_register_et_code);//验证码控件
        weixin_layout= findViewById(R.id.activity_user_login_with_weixin_layout);
        mButtonSubmit = findViewById(R.id.activity_user_register_submit_button);//登录或注册按钮控件
        mButtonSubmit.setOnClickListener(this);
        mButtonAyi= findViewById(R.id.activity_user_register_ayi_login_button);
        mButtonAyi.setOnClickListener(this);
        code_layout= findViewById(R.id.activity_user_register_et_code_layout);//验证码布局控件
        protocol_layout= findViewById(R.id.activity_user_register_tips_layout);//用户同意协议布局
        role_layout= findViewById(R.id.activity_user_register_role_select_layout);//角色选择布局
        pwd_layout= findViewById(R.id.activity_user_register_et_layout_pwd);//密码布局
        pwd2_layout= findViewById(R.id.activity_user_register_et_layout_pwd2);//确认密码布局
        // The confirm-password row stays hidden; every view-switching method below also sets it
        // GONE.
        pwd2_layout.setVisibility(View.GONE);
        weixin_img= findViewById(R.id.activity_user_login_with_weixin_img);//微信登录按钮
        mButtonGetCode= findViewById(R.id.activity_user_register_btn_get_code);//发送验证码按钮
        mButtonGetCode.setOnClickListener(this);
        weixin_img.setOnClickListener(this);
        cb_pwd_hide= findViewById(R.id.activity_user_register_cb_hide_pwd);//显示密明文密码按钮
        cb_butler= findViewById(R.id.activity_user_register_role_cb_butler);//角色选择
        cb_owner= findViewById(R.id.activity_user_register_role_cb_owner);//角色选择
        // Checking this box unchecks the owner box, whose listener then fires with false and sets
        // role to "other", after which this listener sets "other" again. Unchecking this box
        // leaves role unchanged.
        cb_butler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//选中后取消另一角色
                if (b) {
                    cb_owner.setChecked(false);
                    role = "other";
                }
            }
        });
        // Checking owner sets "lord" and unchecks the other box, whose listener ignores a false
        // state; unchecking owner sets role back to "other".
        cb_owner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//选中后取消另一角色
                if (b) {
                    cb_butler.setChecked(false);
                    role = "lord";
                } else {
                    role = "other";
                }
            }
        });
        // HideReturnsTransformationMethod shows the password as plain text;
        // PasswordTransformationMethod masks it again. Only et_pwd is affected.
        cb_pwd_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//控制密码显示明文或密文
                if (b) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        tv_tips= findViewById(R.id.activity_user_register_tips_tv2);//智能管家用户协议控件
        cb_tips= findViewById(R.id.activity_user_register_tips_checkbox);//协议选择控件
        // Only recolours the submit button as a hint; onClick runs its own checks, so a grey
        // button still submits.
        cb_tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//协议选择后执行业务，改变登录与注册按钮状态
                // Orange needs all four: a code of exactly 4 characters, a non-empty phone, a
                // phone matching checkTv, and the box just checked; for example code "1234", phone
                // "13812345678" and checked gives orange, while a 10-digit phone gives grey.
                if (et_code.getText().toString().trim().length()==4 && !StringUtil.isStrEmpty(et_phone.getText().toString().trim()) && checkTv(et_phone.getText().toString().trim()) && b) {

                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_orange_30));
                }else {
                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_grey_de_30));
                }
            }
        });
        tv_tips.setText("\"智能管家\"用户协议");
        tv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//点击协议名称后执行业务，跳转至相应页面
                Intent intent= new Intent(UserRegisterLoginAct.this,WebViewActQR.class);
                intent.putExtra("weburl",Constants.BASE_URL +"/app/privacy.html");
                intent.putExtra("title","智能管家用户协议");
                startActivity(intent);
            }
        });
        // Same colour rule as the agreement checkbox, re-evaluated on every edit of the code
        // field, reading the agreement state from cb_tips.
        et_code.addTextChangedListener(new TextWatcher() {
            CharSequence codeText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//输入验证码时改变登录与注册按钮状态
                codeText=s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code of length 4 with a valid phone and the agreement ticked turns the button
                // orange; a fifth digit turns it grey again.
                if (codeText.length()==4 && !StringUtil.isStrEmpty(et_phone.getText().toString().trim()) && checkTv(et_phone.getText().toString().trim()) && cb_tips.isChecked()) {
                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_orange_30));
                }else {
                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_grey_de_30));
                }
            }
        });
        // Colour hint for the password modes: it needs only 4 or more characters and a non-empty
        // phone, without the phone pattern or the agreement box.
        et_pwd.addTextChangedListener(new TextWatcher() {
            CharSequence pwdText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//输入密码时改变登录与注册按钮状态
                pwdText=s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pwdText.length()>=4 &&  !StringUtil.isStrEmpty(et_phone.getText().toString().trim()) ) {
                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_orange_30));
                }else {
                    mButtonSubmit.setBackground(ContextCompat.getDrawable(UserRegisterLoginAct.this,R.drawable.background_grey_de_30));
                }
            }
        });
        // Simulates a tap on the Ayi button, so the screen always opens in Ayi password-login mode
        // with isAyiLogin set.
        mButtonAyi.callOnClick();
    }

    /**
     * Both the anchored regex and the length of 11 must hold; empty or spaced input fails.
     */
    private boolean checkTv(String s) {//判断电话号码长度和格式是否正确
        if (Pattern.compile(regex).matcher(s).find() && s.length() == 11) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user returns from the WeChat authorization screen: a code must be present
        // in App and this screen must have sent the request.
        if (!StringUtil.isStrEmpty(App.getInstance().weixinCode) && fromWeixin) {
            // Cleared before the login call so a later resume does not reuse the same code.
            fromWeixin=false;
            doWeixinLogin();
        }
        // In this mode the screen is forced into Ayi phone binding when it is not in it yet (first
        // resume, or after the label link), as showAyiBindPhone also empties the phone field.
        if ("main_not_bind_phone".equals(from) && !isAyiBindPhone) {
            isAyiBindPhone = true;
            isAyiLogin = false;
            showAyiBindPhone();
        }
    }

    /**
     * Sends the WeChat code and either logs in at once or, when the account has no phone yet,
     * keeps the returned unionid and switches the screen to phone binding.
     */
    private void doWeixinLogin() {//微信登录接口
        JSONObject json = new JSONObject();
        try {
           json.put("code",App.getInstance().weixinCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed; the body is still sent with whatever was put
        // before it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        HttpRequestHelper2.getInstance().getApiServes().weixinLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> objectResponseData) {
                        // Any status other than "success" shows the server message and leaves the
                        // screen as it was.
                        if ("success".equals(objectResponseData.getStatus()) ) {
                            JsonObject jro =new JsonParser().parse(objectResponseData.getData().toString()).getAsJsonObject();
                            // login_status true means the WeChat account is already linked; the
                            // token is stored in the inherited field, CurrentUser and prefs, then
                            // getUserInfo2 decides the next screen.
                            if (jro.get("login_status").getAsBoolean()) {
                                token = jro.get("token").getAsString();
                                CurrentUser.getInstance().setToken(token);
                                tv_reg.setVisibility(View.GONE);
                                toastMsg("登录成功");
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("usertoken", token);
                                editor.apply();
                                getUserInfo2(token);
                                backImg1.setVisibility(View.GONE);
                                back_img.setVisibility(View.VISIBLE);
                                protocol_layout.setVisibility(View.VISIBLE);
                            } else {
                                // The unionid is kept in App so bindPhone can send it with the
                                // phone and code.
                                App.getInstance().weixinUnionid = jro.get("unionid").getAsString();
                                isBindPhone = true;
                                tv_reg.setVisibility(View.VISIBLE);
                                tv_reg.setText("绑定手机号");
                                backImg1.setVisibility(View.VISIBLE);
                                back_img.setVisibility(View.GONE);
                                protocol_layout.setVisibility(View.GONE);
                            }
                        } else {
                            toastMsg(objectResponseData.getMessage());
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

    /**
     * Sends phone, typed code and the stored unionid; on success it stores the token the same way
     * as the other logins and hands off to getUserInfo2.
     */
    private void bindPhone() {//微信登录后绑定手机号
        phone=et_phone.getText().toString().trim();
        code=et_code.getText().toString().trim();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
            json.put("unionid", App.getInstance().weixinUnionid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        HttpRequestHelper2.getInstance().getApiServes().weixinBindPhone(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<JsonObject>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                    }

                    @Override
                    public void onNext(ResponseData<JsonObject> objectResponseData) {
                        // Only a "success" status with login_status true completes binding;
                        // otherwise isBindPhone stays true so the next submit retries.
                        if ("success".equals(objectResponseData.getStatus())) {
                            JsonObject jro = new JsonParser().parse(objectResponseData.getData().toString()).getAsJsonObject();
                            boolean login_status = jro.get("login_status").getAsBoolean();
                            if (login_status) {
                                String token = jro.get("token").getAsString();
                                CurrentUser.getInstance().setToken(token);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("usertoken", CurrentUser.getInstance().getToken());
                                editor.commit();
                                getUserInfo2(CurrentUser.getInstance().getToken());
                                // Shows the status string itself, which here is "success".
                                toastMsg(objectResponseData.getStatus());
                            }else {
                                isBindPhone=true;
                            }

                        }else {
                            toastMsg(objectResponseData.getMessage());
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

    /**
     * isAyiLogin is set by the Ayi button (including the simulated click in initView) and cleared
     * by doAyiLogin's success or the label link; isAyiBindPhone is set there or in onResume and
     * cleared when doAyiBindPhone succeeds or by the label link.
     */
    boolean isAyiBindPhone = false;
    boolean isAyiLogin = false;
    /**
     * Set by the label link, which leaves the Ayi modes for password login or registration; the
     * submit then follows regFlag.
     */
    boolean isRegLogin = false;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Submit precedence: Ayi login first, then Ayi binding, then password login or
            // registration by regFlag, then the empty-field check, then WeChat binding, then the
            // agreement check, and finally SMS-code login.
            case R.id.activity_user_register_submit_button://登录或注册按钮控件
                // In Ayi login mode neither field is checked here; doAyiLogin sends whatever is
                // typed.
                if (isAyiLogin) {//阿姨登录选中后，采用密码登录
                    doAyiLogin();
                }else if (isAyiBindPhone) {//阿姨绑定手机号选中后，完成绑定
                    doAyiBindPhone();
                }else if (isRegLogin) {//密码登录或注册，按regFlag提交
                    if (!checkInput()) {
                        toastMsg("请输入所有必填项");
                    }else if (regFlag == 0) {
                        doLogin();
                    }else if (regFlag == -1) {
                        doRegisterPre();
                    }else {
                        doRegister();
                    }
                }else if (StringUtil.isStrEmpty(et_phone.getText().toString().trim())||StringUtil.isStrEmpty(et_code.getText().toString().trim())) {
                    toastMsg("请输入所有必填项");
                }else {
                    // WeChat binding does not require the agreement box; it is hidden in that
                    // mode.
                    if (isBindPhone) {//微信登录后，绑定手机号
                        bindPhone();
                    }else if (!cb_tips.isChecked() ) {//验证码登录时，未勾选用户协议
                        toastMsg("请阅读并同意智能管家用户协议");
                    }else{
                        doLogin2();
                    }
                }
                break;
            case R.id.activity_user_register_back_img://返回按钮
                finish();
                break;
            case R.id.activity_user_register_back_img1:
                finish();
                break;
            case R.id.activity_user_register_tv_reg://注册或登录按钮
                // The label decides the action: "注册" opens the register pre-step, and any other
                // text, including "登录" and "绑定手机号", opens password login. Either way the
                // submit leaves the Ayi modes.
                isAyiLogin = false;
                isAyiBindPhone = false;
                isRegLogin = true;
                if ("注册".equals(tv_reg.getText())) {//根据当前控件的文本判断显示注册预览页面或登录界面
                    showRegPreView();
                }else{
                    showLoginView();
                }
                break;
            case R.id.activity_user_register_btn_get_code://获取验证码按钮
                // An empty phone and a malformed phone give different prompts; only a phone
                // passing checkTv triggers a request.
                if (StringUtil.isStrEmpty(et_phone.getText().toString().trim())) {
                    toastMsg("请输入手机号");
                }else {
                    if (!checkTv(et_phone.getText().toString().trim())) {
                        toastMsg("请输入正确手机号");
                    }else {
                        // Focus moves to the code field so the user can type the code while it is
                        // sent.
                        et_phone.clearFocus();
                        et_code.requestFocus();
                        phone=et_phone.getText().toString().trim();
                        // Disabled at once to block duplicate requests; getAuthCode re-enables it
                        // on any failure, while success leaves it to the countdown.
                        mButtonGetCode.setClickable(false);
                        getAuthCode();
                    }
                }
                break;
            case R.id.activity_user_register_ayi_login_button://阿姨登录按钮
                // Switches to Ayi password login: shows the password row, hides the code, WeChat,
                // agreement and send-code parts, and relabels the fields; the Ayi button hides
                // itself so it runs once.
                isAyiLogin = true;
                pwd_layout.setVisibility(View.VISIBLE);
                code_layout.setVisibility(View.GONE);
                weixin_layout.setVisibility(View.GONE);
                weixin_img.setVisibility(View.GONE);
                protocol_layout.setVisibility(View.GONE);
                mButtonGetCode.setVisibility(View.GONE);
                mButtonSubmit.setText("阿姨登录");
                et_pwd.setHint("输入密码");
                et_phone.setHint("输入智能管家号");
                mButtonAyi.setVisibility(View.GONE);
                break;
            case R.id.activity_user_login_with_weixin_img://微信登录按钮
                // Builds a WeChat OpenSDK authorization request and sends it through the app-wide
                // api instance; the result comes back through App.weixinCode and is picked up in
                // onResume.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "daydayup_weixin";
                App.getInstance().api.sendReq(req);
                // Set after sending so onResume knows the code it finds belongs to this screen.
                fromWeixin=true;
                break;
        }
    }
    /**
     * Logs in with the account number typed in the phone field as "uid" and the password; on
     * success the screen moves into phone-binding mode before user info is fetched.
     */
    private void doAyiLogin() {//阿姨登录使用接口
        phone=et_phone.getText().toString().trim();
        pwd=et_pwd.getText().toString().trim();
        JSONObject requestJO = new JSONObject();
        try {
            // The phone field holds the Ayi account number in this mode, not a phone number.
            requestJO.put("uid", phone);
            requestJO.put("password", pwd);
        }catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJO.toString());
        HttpRequestHelper2.getInstance().getApiServes().doAyiLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true).subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<String>>() {
            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(ResponseData<String> stringResponseData) {
                // A non-success status shows the server message; onError below shows nothing.
                if ("success".equals(stringResponseData.getStatus())) {
                    token = stringResponseData.getData();
                    CurrentUser.getInstance().setToken(token);
                    // Flags change before getUserInfo2 so that, if the account has no phone and
                    // the bind view appears, the next submit goes to doAyiBindPhone.
                    isAyiBindPhone = true;
                    isAyiLogin = false;
                    // If a push device token is already known it is sent to the server for this
                    // user; otherwise the push channel is initialised first.
                    if (!TextUtils.isEmpty(App.getInstance().getDeviceToken())) {
                        App.getInstance().updateUserPushToken(App.getInstance().getDeviceToken());
                    }else {
                        App.getInstance().initCloudChannel(getApplicationContext());
                    }
                    // getUserInfo2 reads the token from CurrentUser, set a few lines above.
                    getUserInfo2(CurrentUser.getInstance().getToken());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("usertoken", token);
                    editor.commit();
                }else {
                    toastMsg(stringResponseData.getMessage());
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
     * Only changes views; it leaves isAyiLogin and isAyiBindPhone alone, so what the next submit
     * does depends on the flags already set.
     */
    private void showAyiBindPhone() {
        pwd_layout.setVisibility(View.GONE);
        code_layout.setVisibility(View.VISIBLE);
        weixin_layout.setVisibility(View.GONE);
        weixin_img.setVisibility(View.GONE);
        protocol_layout.setVisibility(View.GONE);
        mButtonGetCode.setVisibility(View.VISIBLE);
        mButtonSubmit.setText("阿姨绑定手机号");
        tv_reg.setText("绑定手机号");
        // Cleared because in Ayi login mode this field held the account number rather than a
        // phone.
        et_phone.setText("");
        et_phone.setHint("请输入手机号");
        mButtonAyi.setVisibility(View.GONE);
    }

    /**
     * Binds a phone to the Ayi account already logged in, authorising with the inherited token
     * field that doAyiLogin filled.
     */
    private void doAyiBindPhone() {
        phone=et_phone.getText().toString().trim();
        pwd=et_pwd.getText().toString().trim();
        code = et_code.getText().toString().trim();
        JSONObject requestJO = new JSONObject();
        try {
            // Only phone and code are sent; the Ayi account is identified by the token passed with
            // the request.
            requestJO.put("phone", phone);
            requestJO.put("code", code);
        }catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJO.toString());
        // token must already be set, by doAyiLogin or another login callback in this class, before
        // this call.
        HttpRequestHelper2.getInstance().getApiServes().doAyiBindPhone(requestBody,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true).subscribe(new ProgressSubscriber<>(true, this, new Subscriber<ResponseData<CurrentUser>>() {
            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(ResponseData<CurrentUser> currentUserResponseData) {
                if ("success".equals(currentUserResponseData.getStatus())) {
                    toastMsg("绑定手机成功");
                    isAyiBindPhone = false;
                    // The returned user replaces the stored user info, and the token is applied
                    // again so CurrentUser keeps the one this request used.
                    CurrentUser.setCurrentUserInfo(currentUserResponseData.getData());
                    CurrentUser.getInstance().setToken(token);
                    Intent intent = new Intent(UserRegisterLoginAct.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    toastMsg(currentUserResponseData.getMessage());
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
     * SMS-code login: it shows the inherited progress dialog, and the dialog is dismissed by
     * getFamilyInfo's callback, getUserInfo2's failure or this method's other branches.
     */
    private void doLogin2() {//验证码登录使用接口
        pd.show();
        phone=et_phone.getText().toString().trim();
        code=et_code.getText().toString().trim();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // Retrofit delivers these callbacks on the main thread, so they can update views and start
        // activities directly.
        HttpRequestHelper.getInstance().getApiServes().doNewLogin(requestBody).enqueue(new Callback<LogModel>() {
            @Override
            public void onResponse(Call<LogModel> call, Response<LogModel> response) {
                try {
                    // A null body throws NullPointerException here, which the catch below turns
                    // into a failure toast.
                    if ("success".equals(response.body().getStatus())) {
                        boolean login_status = response.body().getData().isLogin_status();
                        // login_status true: the token goes into CurrentUser, the inherited field
                        // and prefs, and then two requests run in parallel, user info for routing
                        // and family info for App state.
                        if (login_status) {
                            String token = response.body().getData().getToken();
                            LDebug.o(UserRegisterLoginAct.this, "login---" + response.body().toString());
                            CurrentUser.getInstance().setPhone(phone);
                            CurrentUser.getInstance().setToken(token);
                            UserRegisterLoginAct.this.token = token;
                            if (!TextUtils.isEmpty(App.getInstance().getDeviceToken())) {
                                App.getInstance().updateUserPushToken(App.getInstance().getDeviceToken());
                            }else {
                                App.getInstance().initCloudChannel(getApplicationContext());
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("usertoken", token);
                            editor.commit();
                            // getUserInfo2 and getFamilyInfo do not wait for each other, so either
                            // callback may finish first; for the food list getUserInfo2 calls
                            // getFamilyInfo itself, so that only the food basket opens.
                            getUserInfo2(UserRegisterLoginAct.this.token);
                            if (!"foodlist".equals(from)) {
                                getFamilyInfo();
                            }
                            toastMsg("登录成功，正在获取用户信息");
                        } else {
                            // When the server reports no login and the caller was the food list,
                            // it opens FoodBasketAct3 with the list, date and period carried in,
                            // without storing any token.
                            if (!StringUtil.isStrEmpty(from) && from.equals("foodlist")) {
                                Intent intent = new Intent(UserRegisterLoginAct.this, FoodBasketAct3.class);
                                intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                                intent.putExtra("date", date);
                                intent.putExtra("period_id", period_id);
                                startActivity(intent);
                            } else {
                                toastMsg("登录失败");
                            }
                            pd.dismiss();
                        }
                    } else {
                        toastMsg("登录失败:" + response.body().getMessage());
                        LDebug.o(UserRegisterLoginAct.this, "login error---" + response.body().getStatus());
                        pd.dismiss();
                    }
                } catch (NullPointerException e) {
                    toastMsg("登录失败:" + response.code() + " " + response.message());
                    pd.dismiss();
                }
            }
            @Override
            public void onFailure(Call<LogModel> call, Throwable t) {
                toastMsg("登录失败");
                pd.dismiss();
            }
        });
    }

    /**
     * Loads the user profile with the given token and routes to the next screen. With a phone on
     * file the from extra picks the route; without one the Ayi bind view is shown. The callers in
     * this class ignore the returned flag.
     */
    public boolean getUserInfo2(final String token) {//获取用户信息
        HttpRequestHelper.getInstance().getApiServes().getUserInfo(token).enqueue(new Callback<ResponseData<CurrentUser>>() {
            @Override
            public void onResponse(Call<ResponseData<CurrentUser>> call, Response<ResponseData<CurrentUser>> response) {
                // A null body or non-success status skips routing and marks hasUserInfo false; a
                // message is shown only when a body exists.
                if (response.body() != null && "success".equals(response.body().getStatus())) {
                    CurrentUser.setCurrentUserInfo(response.body().getData());//保存至本地静态数据
                    CurrentUser.getInstance().setToken(token);
                    LDebug.o(UserRegisterLoginAct.this, "getUserInfo2 user info---" + CurrentUser.getInstance().toString());
                    App.getInstance().hasUserInfo = true;
                    // A phone on file means the account is complete, so routing by from starts;
                    // otherwise the phone must be bound first.
                    if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getPhone())) {//如果用户已绑定手机号，
                        // For a scanned family code, qr must be non-null and split into at least
                        // four "|" parts, or the indexing below throws.
                        if ("qrscan".equals(from)) {//扫码加入家庭，从qr字段解析角色
                            // Example trace with a made-up text "a?id=12|x|LORD|abcd": info[0]
                            // after its last "=" gives family_id "12", info[2] gives role "LORD",
                            // info[3] gives code "abcd". These locals shadow the role and code
                            // fields and leave them unchanged.
                            String[] info = qr.split("\\|");
                            String role = info[2];
                            String family_id = info[0].substring(info[0].lastIndexOf("=") + 1);
                            String code = info[3];
                            // A USER with no name first goes to FamilyCreateAct, which receives
                            // qr, from and role.
                            if ("USER".equals(role) && StringUtil.isStrEmpty(CurrentUser.getInstance().getName())) {
                                Toast.makeText(UserRegisterLoginAct.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserRegisterLoginAct.this, FamilyCreateAct.class);
                                intent.putExtra("qr", qr);
                                intent.putExtra("from", from);
                                intent.putExtra("role", role);
                                startActivity(intent);
                                finish();
                            } else if ("LORD".equals(role) || "USER".equals(role)) {//LORD角色或已有姓名的USER直接加入扫码家庭
                                joinFamiylyByQrCode(qr);
                            }
                        } else if ("invite".equals(from)) {
                            if (CurrentUser.getInstance().getRole() != null && "USER".equals(CurrentUser.getInstance().getRole().getName()) && StringUtil.isStrEmpty(CurrentUser.getInstance().getName())) {
                                Toast.makeText(UserRegisterLoginAct.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserRegisterLoginAct.this, FamilyCreateAct.class);
                                intent.putExtra("from", from);
                                intent.putExtra("role", "USER");
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(UserRegisterLoginAct.this, MainActivity.class));
                                finish();
                            }
                        } else if ("obj_detail".equals(from)) {
                            finish();
                        } else if ("usercenter".equals(from)) {
                            finish();
                        } else if ("main".equals(from)) {
                            getGuanjiaList();
                        } else if ("foodlist".equals(from)) {//getFamilyInfo打开菜篮
                            getFamilyInfo();
                        } else {//其他情况，需要判断是否有真实姓名，如无需补充
                            if (CurrentUser.getInstance().getRole() != null && "USER".equals(CurrentUser.getInstance().getRole().getName()) && StringUtil.isStrEmpty(CurrentUser.getInstance().getName())) {
                                Toast.makeText(UserRegisterLoginAct.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserRegisterLoginAct.this, FamilyCreateAct.class);
                                intent.putExtra("from", from);
                                intent.putExtra("role", "USER");
                                startActivity(intent);
                                finish();
                            } else {//所有跳转均进入首页
                                // firstCreate defaults to false, so on the first login it is
                                // stored as true and MainActivity gets the firstCreate extra;
                                // later logins start MainActivity without it.
                                if (sp.getBoolean("firstCreate", false)) {
                                    startActivity(new Intent(UserRegisterLoginAct.this, MainActivity.class));
                                    finish();
                                } else {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("firstCreate", true);
                                    editor.commit();
                                    Intent intent = new Intent(UserRegisterLoginAct.this, MainActivity.class);
                                    intent.putExtra("firstCreate", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else {//如果手机号为空，显示绑定手机号界面
                        // Shows the Ayi bind layout for any login path that yields an account
                        // without a phone.
                        toastMsg("登录成功，请绑定手机号");
                        showAyiBindPhone();
                    }
                } else {
                    // A null body gives no message here, only the flag reset; the dialog of a
                    // password or SMS-code login is closed as in onFailure.
                    if (response.body() != null) {
                        toastMsg(response.body().getMessage());
                    }
                    App.getInstance().hasUserInfo = false;
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseData<CurrentUser>> call, Throwable t) {
                App.getInstance().hasUserInfo = false;
                toastMsg("update user info fail " + t.getMessage());
                pd.dismiss();
            }
        });

        // The flag is set inside the asynchronous callbacks above.
        return App.getInstance().hasUserInfo;
    }

    /**
     * Combined lords and users from the last member-list reply, cleared before each fill.
     */
    List<FamilyUserModel> useritems = new ArrayList<>();
    /**
     * Fetches the family member list and chooses between FirstLoginObjListAct and MainActivity;
     * the screen closes on every outcome, error included.
     */
    private void getGuanjiaList() {
        HttpRequestHelper2.getInstance().getApiServes().getFamilyMemberList2(CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber<>(false, this,new Subscriber<ResponseData<FamilyUserList2>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<FamilyUserList2> familyUserListResponseData) {
                        if ("success".equals(familyUserListResponseData.getStatus())) {
                            useritems.clear();
                            // Either part may be null; only non-null lists are added, lords first.
                            if (familyUserListResponseData.getData().getLords() != null) {
                                useritems.addAll(familyUserListResponseData.getData().getLords());
                            }
                            if (familyUserListResponseData.getData().getUsers() != null) {
                                useritems.addAll(familyUserListResponseData.getData().getUsers());
                            }
                            // Exactly one member opens FirstLoginObjListAct; zero or two or more
                            // members open MainActivity. For example 1 lord and 0 users gives 1.
                            if (useritems.size() == 1) {
                                startActivity(new Intent(UserRegisterLoginAct.this, FirstLoginObjListAct.class));
                                finish();
                            }
                            else {
                                startActivity(new Intent(UserRegisterLoginAct.this, MainActivity.class));
                                finish();
                            }
                        }else {
                            toastMsg(familyUserListResponseData.getMessage());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Overrides the BaseActivity method to load the family into App.myFamily and to finish the
     * food-list redirect; it does nothing if CurrentUser has no token.
     */
    @Override
    public void getFamilyInfo() {//获取家庭信息
        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            HttpRequestHelper.getInstance().getApiServes().getFamilyInfo(CurrentUser.getInstance().getToken()).enqueue(new Callback<ResponseData<FamilyModel>>() {
                @Override
                public void onResponse(Call<ResponseData<FamilyModel>> call, Response<ResponseData<FamilyModel>> response) {
                    // Dismissed first because this is the callback doLogin2 relies on to close the
                    // dialog it opened.
                    pd.dismiss();
                    try {
                        // hasFamilyInfo is true only when the status is "success" and data is
                        // non-null; every other case, including exceptions, leaves it false.
                        if (response.body() !=null && "success".equals(response.body().getStatus())) {
                            if (response.body().getData() != null) {
                                App.getInstance().myFamily=response.body().getData();
                                App.getInstance().hasFamilyInfo = true;
                                LDebug.o(UserRegisterLoginAct.this, "get family info = " + App.getInstance().myFamily.toString());
                            }else{
                                App.getInstance().hasFamilyInfo = false;
                                LDebug.o(UserRegisterLoginAct.this, "get family info : response.body().getData()==null");
                            }
                        }else{
                            App.getInstance().hasFamilyInfo = false;
                            LDebug.o(UserRegisterLoginAct.this, "get family info status error=" + response.body().getMessage());
                        }
                        // The food-list redirect runs after either outcome of the family request,
                        // as long as no exception was thrown before it.
                        if (!StringUtil.isStrEmpty(from) && from.equals("foodlist")) {
                            Intent intent = new Intent(UserRegisterLoginAct.this, FoodBasketAct3.class);
                            intent.putIntegerArrayListExtra("foodidlist", foodIdList);
                            intent.putExtra("date", date);
                            intent.putExtra("period_id", period_id);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        // Any exception in the block above, including reading a message from a
                        // null body, lands here: the flag goes false and the redirect is skipped.
                        App.getInstance().hasFamilyInfo = false;
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseData<FamilyModel>> call, Throwable t) {
                    App.getInstance().hasFamilyInfo = false;
                    pd.dismiss();
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Joins the family named in the scanned text with the role and code taken from it, then closes
     * the screen.
     */
    private void joinFamiylyByQrCode(String qr) {//从qr中解析家庭ID、code和角色，加入家庭
        // An empty or null qr returns before the split, so nothing is sent and the screen stays
        // open.
        if (StringUtil.isStrEmpty(qr)) {
            return;
        }
        // Same layout as in getUserInfo2: family id after the last "=" of part 0, role in part 2,
        // code in part 3; fewer than four parts throws.
        String [] info=qr.split("\\|");
        String role=info[2];
        String family_id = info[0].substring(info[0].lastIndexOf("=")+1);
        String code = info[3];
        LDebug.o(this, "code =" + code+",role =" + role+",family id =" + family_id);
        JSONObject json = new JSONObject();
        try {
            json.put("role", role);
            json.put("family_id", family_id);
            json.put("code", code);
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // Authorised with the token already stored in CurrentUser by the login that led here.
        HttpRequestHelper2.getInstance().getApiServes().joinFamilyByQr(requestBody,CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true).subscribe(new ProgressSubscriber<>(false, this, new Subscriber<ResponseData<JsonObject>>() {
            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(ResponseData<JsonObject> jsonObjectResponseData) {
                // On success the status string is shown and the inherited getUserInfo refreshes
                // the profile.
                if ("success".equals(jsonObjectResponseData.getStatus())) {
                    toastMsg(jsonObjectResponseData.getStatus());
                    getUserInfo(CurrentUser.getInstance().getToken());
                }else {
                    toastMsg(jsonObjectResponseData.getMessage());
                }
                // Runs after both success and failure, so the screen closes either way; onError
                // below does not close it.
                finish();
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

    /**
     * Requests an SMS code for the phone field, which onClick fills just before the call.
     */
    private void getAuthCode() {//获取验证码使用接口
        HttpRequestHelper.getInstance().getApiServes().getAuthCode(phone).enqueue(new Callback<ResponseData<String>>() {
            @Override
            public void onResponse(Call<ResponseData<String>> call, Response<ResponseData<String>> response) {
                try {
                    // A null body throws NullPointerException here and is handled by the catch
                    // below, which re-enables the button.
                    if ("success".equals(response.body().getStatus())) {
                        if (!StringUtil.isStrEmpty(response.body().getData())) {
                            String code = response.body().getData();
                            // When the reply carries a code it is kept in the code field and shown
                            // in a long toast; an empty reply just reports that the code was sent.
                            UserRegisterLoginAct.this.code = code;
                            Toast.makeText(UserRegisterLoginAct.this, code, Toast.LENGTH_LONG).show();
                        } else {
                            toastMsg("验证码已发送");
                        }
                        // The countdown starts only after a successful request; its first tick
                        // comes a second later and shows 60.
                        count_down = 60;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }else {
                        // Failure re-enables the button right away so the user can retry; no
                        // countdown runs.
                        mButtonGetCode.setClickable(true);
                        toastMsg("获取验证码失败:" + response.body().getMessage());
                        LDebug.o(UserRegisterLoginAct.this, "get auth code error---" + response.body().getMessage());
                    }
                } catch (NullPointerException e) {
                    // The toast adds the HTTP status line from the response to the failure text.
                    mButtonGetCode.setClickable(true);
                    toastMsg("获取验证码失败:" + response.code() + " " + response.message());
                }
            }
            @Override
            public void onFailure(Call<ResponseData<String>> call, Throwable t) {
                mButtonGetCode.setClickable(true);
                t.printStackTrace();
                toastMsg("请求验证码错误");
            }
        });
    }

    /**
     * Copies the three EditTexts into the phone, pwd and code fields and checks that those needed
     * by the current regFlag are non-empty; doLogin, doRegisterPre and doRegister read those
     * fields.
     */
    private boolean checkInput() {//判断用户输入是否正确
        phone=et_phone.getText().toString().trim();
        pwd=et_pwd.getText().toString().trim();
        code=et_code.getText().toString().trim();
        // Required per mode: 0 needs phone and password, -1 needs phone only, 1 needs phone and
        // code, and any other value (2 after showRegView) needs phone, password, code and role.
        if (regFlag == 0) {//regFlag作用：根据标识判断登录界面，注册界面，验证界面完成后续操作
            if (StringUtil.isStrEmpty(phone)||StringUtil.isStrEmpty(pwd)) {
                return false;
            }
        }else if (regFlag == -1) {
            // The pre-step asks only for the phone; the code is checked by the server in
            // doRegisterPre.
            if (StringUtil.isStrEmpty(phone)) {
                return false;
            }
        }else if (regFlag == 1) {
            if (StringUtil.isStrEmpty(phone)||StringUtil.isStrEmpty(code)) {
                return false;
            }
        }else {
            // role must be set by a checkbox first; an untouched role is null and fails here.
            if (StringUtil.isStrEmpty(phone)||StringUtil.isStrEmpty(pwd)||StringUtil.isStrEmpty(code)||StringUtil.isStrEmpty(role)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Password login that reads the phone and pwd fields, not the EditTexts, so those fields must
     * be filled first, for example by checkInput.
     */
    private void doLogin() {//密码登录接口
        pd.show();
        JSONObject json = new JSONObject();
        try {
            // JSON errors are ignored silently; the request goes out with whatever was put.
            json.put("phone", phone);
            json.put("password", pwd);
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The reply data is the token string itself.
        HttpRequestHelper.getInstance().getApiServes().doLogin(requestBody).enqueue(new Callback<ResponseData<String>>() {
            @Override
            public void onResponse(Call<ResponseData<String>> call, Response<ResponseData<String>> response) {
                try {
                    // A null body throws, and the catch turns it into a failure toast and closes
                    // the dialog.
                    if ("success".equals(response.body().getStatus())) {
                        String token = response.body().getData();
                        LDebug.o(UserRegisterLoginAct.this, "login---" + response.body().toString());
                        CurrentUser.getInstance().setPhone(phone);
                        CurrentUser.getInstance().setToken(token);
                        UserRegisterLoginAct.this.token = token;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("usertoken", token);
                        editor.commit();
                        toastMsg("登录成功，正在获取用户信息");
                        // The dialog opened above stays up on success; getUserInfo2 closes it only
                        // if its request fails.
                        getUserInfo2(UserRegisterLoginAct.this.token);
                    } else {
                        toastMsg("登录失败:" + response.body().getMessage());
                        LDebug.o(UserRegisterLoginAct.this, "login error---" + response.body().getMessage());
                        pd.dismiss();
                    }
                } catch (NullPointerException e) {
                    toastMsg("登录失败:" + response.code() + " " + response.message());
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseData<String>> call, Throwable t) {
                toastMsg("登录失败");
                pd.dismiss();
            }
        });
    }

    /**
     * Sends the phone and code fields for checking; only after a success does the screen move to
     * the full register form.
     */
    private void doRegisterPre() {//注册前验证验证码接口
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        HttpRequestHelper.getInstance().getApiServes().doRegisterPre(requestBody).enqueue(new Callback<ResponseData<String>>() {
            @Override
            public void onResponse(Call<ResponseData<String>> call, Response<ResponseData<String>> response) {
                // A reply without a body (an HTTP error) shows its status line.
                if (response.body() == null) {
                    toastMsg("验证验证码失败:" + response.code() + " " + response.message());
                    return;
                }
                if ("success".equals(response.body().getStatus())) {
                    toastMsg("验证验证码成功");
                    // Moves regFlag to 2, so checkInput then needs phone, password, code and role.
                    showRegView();
                } else {
                    toastMsg("验证验证码失败:" + response.body().getMessage());
                    LDebug.o(UserRegisterLoginAct.this, "reg error---" + response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseData<String>> call, Throwable t) {
                toastMsg("注册失败");
            }
        });
    }

    /**
     * Registers with the phone, pwd, code and role fields, so checkInput should run first to fill
     * them.
     */
    private void doRegister() {//注册接口
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("password", pwd);
            json.put("code", code);
            // role is "lord" or "other" from the checkboxes; an untouched role stays null.
            json.put("role", role);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        HttpRequestHelper.getInstance().getApiServes().doRegister(requestBody).enqueue(new Callback<ResponseData<String>>() {
            @Override
            public void onResponse(Call<ResponseData<String>> call, Response<ResponseData<String>> response) {
                // A reply without a body (an HTTP error) shows its status line. On success the reply
                // data is the token, stored the same way as in doLogin before getUserInfo2 routes on.
                if (response.body() == null) {
                    toastMsg("注册失败:" + response.code() + " " + response.message());
                    return;
                }
                if ("success".equals(response.body().getStatus())) {
                    String token = response.body().getData();
                    LDebug.o(UserRegisterLoginAct.this, "register---" + response.body().toString());
                    CurrentUser.getInstance().setPhone(phone);
                    CurrentUser.getInstance().setToken(token);
                    UserRegisterLoginAct.this.token = token;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("usertoken", token);
                    editor.commit();
                    toastMsg("注册成功，正在获取用户信息");
                    getUserInfo2(UserRegisterLoginAct.this.token);
                } else {
                    toastMsg("注册失败:" + response.body().getMessage());
                    LDebug.o(UserRegisterLoginAct.this, "reg error---" + response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseData<String>> call, Throwable t) {
                toastMsg("注册失败");
            }
        });
    }


    /**
     * First registration step: only phone and code rows remain, and the label flips to "登录" so a
     * tap on it returns to password login.
     */
    private void showRegPreView() {//显示注册验证码界面
        role_layout.setVisibility(View.GONE);
        pwd_layout.setVisibility(View.GONE);
        pwd2_layout.setVisibility(View.GONE);
        tv_reg.setText("登录");
        code_layout.setVisibility(View.VISIBLE);
        mButtonSubmit.setText("下一步");
        // The Ayi mode hid the send-code button, which this step needs for its code.
        mButtonGetCode.setVisibility(View.VISIBLE);
        // -1 makes checkInput require just the phone.
        regFlag=-1;
    }

    /**
     * Second registration step, shown after doRegisterPre succeeds: role, agreement and password
     * rows appear, and the code row and avatar are hidden.
     */
    private void showRegView() {//显示注册界面
        code_layout.setVisibility(View.GONE);
        role_layout.setVisibility(View.VISIBLE);
        protocol_layout.setVisibility(View.VISIBLE);
        pwd_layout.setVisibility(View.VISIBLE);
        pwd2_layout.setVisibility(View.GONE);
        mButtonSubmit.setText("注册");
        tv_reg.setText("登录");
        // The avatar image is hidden in this step; the other view methods do not show it again.
        img_head.setVisibility(View.GONE);
        regFlag=2;
    }

    /**
     * Password login layout; the label becomes "注册" so the next tap goes to the register pre-step.
     */
    private void showLoginView() {//显示密码登录界面
        code_layout.setVisibility(View.GONE);
        role_layout.setVisibility(View.GONE);
        protocol_layout.setVisibility(View.GONE);
        pwd_layout.setVisibility(View.VISIBLE);
        pwd2_layout.setVisibility(View.GONE);
        mButtonSubmit.setText("登录");
        tv_reg.setText("注册");
        regFlag=0;
    }

    /**
     * Starts at construction time, so the first back press is measured from when the screen was
     * created.
     */
    private long exitTimeMillis = System.currentTimeMillis();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled here; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LDebug.o(this, "onKeyDown");
            long curTimeMillis = System.currentTimeMillis();
            // Two presses within 1500 ms exit. Trace: a press 5000 ms after the stored time resets
            // it and shows the prompt; a second press 800 ms later falls through to the exit
            // branch. A difference of exactly 0 counts as a first press.
            if (curTimeMillis - exitTimeMillis == 0 || curTimeMillis - exitTimeMillis > 1500) {
                exitTimeMillis = System.currentTimeMillis();
                toastMsg("再按一次退出程序");
                // Returns without calling super, so this first press does not reach the default
                // onKeyDown handling.
                return false;
            } else {
                // Every tracked activity in App.activities is finished, skipping null entries,
                // before the process ends.
                for (Activity ins :
                        App.getInstance().activities) {
                    if (ins != null) {
                        ins.finish();
                    }
                }
                // Ends the whole process, not just this screen, so nothing after this line runs.
                System.exit(0);
            }
        }
        // Reached for other keys, for back key-up events, or when the exit branch's loop has no
        // effect.
        return super.onKeyDown(keyCode, event);
    }
}
