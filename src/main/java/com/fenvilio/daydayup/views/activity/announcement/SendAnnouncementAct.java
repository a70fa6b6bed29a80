/*
 * Lets the user write a family notice with text, photos and family members to remind, then post it
 * as a new notice, update an existing one, or delete it. The intent extras set the mode: a
 * NoticeModel2 under "editModel" means editing, and an item under "model" prefills the text and
 * adds its ids to a new post. Every onResume reloads the member list through getGuanjiaList, and
 * addUser draws it as toggle chips. Each toggle changes managers and then calls updateRemindId,
 * which rebuilds remindId, the value the multipart builders read when sending. The photo grid is
 * backed by models and ends with a "default" tile that opens the picker, and onActivityResult adds
 * the picked images and their local paths.
 */
package com.fenvilio.daydayup.views.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.FamilyUserList;
import com.fenvilio.daydayup.models.FamilyUserList2;
import com.fenvilio.daydayup.models.FamilyUserModel;
import com.fenvilio.daydayup.models.ImageModel;
import com.fenvilio.daydayup.models.NoticModel;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.utils.AppUtil;
import com.fenvilio.daydayup.utils.HttpRequestHelper;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.NewbieGuide.HighLight;
import com.fenvilio.daydayup.utils.NewbieGuide.NewbieGuide;
import com.fenvilio.daydayup.utils.ProgressSubscriber;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.fenvilio.daydayup.views.adapter.AlbumRecyAdapter;
import com.fenvilio.daydayup.views.dialog.InviteUserDialog;
import com.fenvilio.daydayup.views.viewcustom.album.ImageController;
import com.fenvilio.daydayup.views.viewcustom.album.PickOrTakeImageActivity;
import com.fenvilio.daydayup.views.viewlistener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One activity both writes new notices and edits existing ones. onClick sends the top-bar send
 * text and the bottom button to updateNotice when editBean is set, and to sendNotice otherwise.
 */
public class SendAnnouncementAct extends BaseActivity {

    private RelativeLayout rootLayout;
    private LayoutInflater inflater;
    private TextView tv_title;
    private TextView tv_send;
    private TextView tv_del;

    private ImageView img_back;
    private EditText editText;
    private LinearLayout addLayout;
    private RecyclerView photoRecy;
    private AlbumRecyAdapter photoRecyAdapter;
    /**
     * Backing list of the photo grid. The last entry is a placeholder whose path contains
     * "default" ("first_default" or "camera_default") until nine entries are reached.
     */
    private ArrayList<ImageModel> models = new ArrayList<>();
    private ArrayList<ImageModel> appendModels = new ArrayList<>();
    /**
     * Local file paths of pictures picked in this session, added to on each picker return.
     * sendNotice uploads these paths.
     */
    private ArrayList<String> path = new ArrayList<>();
    private ArrayList<String> appendPath = new ArrayList<>();
    /**
     * Number of pictures in the grid, without the placeholder tile. It is sent to the picker so it
     * knows how many are already there.
     */
    private int currentPicNums;
    private FlexboxLayout mFlex;
    /**
     * Family members from the latest successful response, lords first and then the other users.
     */
    List<FamilyUserModel> useritems = new ArrayList<>();
    /**
     * Users chosen for reminding. Membership is tested with contains/remove, so it depends on
     * CurrentUser equality. updateRemindId turns this list into remindId.
     */
    private ArrayList<CurrentUser> managers = new ArrayList<>();
    private RelativeLayout bottomLayout;
    ImageView maker;
    /**
     * Value of the "family_id" extra, or -1 when it is absent. Only initManagers uses it.
     */
    private int familyId;
    private FamilyUserList familyUserList;
    /**
     * Reused buffer for building remindId. updateRemindId empties it first each time.
     */
    private StringBuffer buffer;
    /**
     * Selected user ids joined with ";", for example "3;7". It is empty when nobody is selected
     * and null until updateRemindId first runs. Both multipart builders leave it out when it is
     * empty.
     */
    private String remindId;
    private LayoutInflater layoutInflater;
    private Button confirm;
    private TextView tv_num;
    /**
     * Tag naming the screen that launched this one. onResume checks it to force a login, and
     * sendNotice checks it to decide whether to open the notice list.
     */
    private String from;
    /**
     * Notice being edited. When it is non-null, the send actions update this notice instead of
     * creating a new one.
     */
    private NoticeModel2 editBean;
    private ImageModel firstModel;
    private ImageView noticeDel;

    /**
     * Height of the text field, recorded on each window focus change. The layout rule restores it
     * while the text fits in six lines.
     */
    private int mHeight;
    private ImageView refreshUser;
    /**
     * Item used as the source of a new notice. Its content prefills the text, and its id and hand
     * id go into the upload form.
     */
    private NoticeObjModel.DataBean.ItemsBean itemsBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_announcement2);
        inflater = LayoutInflater.from(this);

        // The extras are read before initView and initRecy because both branch on editBean and
        // itemsBean.
        editBean = (NoticeModel2) getIntent().getSerializableExtra("editModel");
        itemsBean = (NoticeObjModel.DataBean.ItemsBean) getIntent().getSerializableExtra("model");
        familyId = getIntent().getIntExtra("family_id",-1);
        from = getIntent().getStringExtra("from");
        layoutInflater = LayoutInflater.from(this);
        buffer = new StringBuffer();

        // initView runs first because it may seed models with existing photos. initRecy only adds
        // the first placeholder when no photos were seeded.
        initView();
        initRecy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When launched from "obj_detail" with no token, the login screen opens. The member
        // request below is still made with the empty token.
        if ("obj_detail".equals(from)){
            if (StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())){
                Intent intent = new Intent(SendAnnouncementAct.this, UserRegisterLoginAct.class);
                intent.putExtra("from","obj_detail");
                startActivity(intent);
            }
        }
        // The member list reloads on every resume, including returns from login, the picker or the
        // invite dialog. The reload check inside the response keeps this from resetting the
        // selection.
        getGuanjiaList();
    }



    /**
     * Loads family members on an IO thread and handles the result on the main thread. Passing true
     * as delayError to observeOn keeps an error from being delivered ahead of already queued
     * results.
     */
    private void getGuanjiaList(){
        HttpRequestHelper2.getInstance().getApiServes().getFamilyMemberList2(CurrentUser.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),true)
                .subscribe(new ProgressSubscriber<ResponseData<FamilyUserList2>>(true, this, new Subscriber<ResponseData<FamilyUserList2>>() {
                    @Override
                    public void onSubscribe(Subscription s) {

                    }

                    @Override
                    public void onNext(ResponseData<FamilyUserList2> data) {
                        // Only the success branch touches useritems and the selection. Any other
                        // status only shows the server message and leaves the current chips as
                        // they are.
                        if ("success".equals(data.getStatus())) {
                            // Replaced wholesale on each response. The selection is kept by user
                            // id: managers takes the new objects of the users chosen before.
                            boolean reload = !useritems.isEmpty();
                            useritems.clear();
                            if (data.getData().getLords() != null)
                                useritems.addAll(data.getData().getLords());
                            if (data.getData().getUsers() != null)
                                useritems.addAll(data.getData().getUsers());

                            LDebug.o("managers ————>> " + useritems);
                            // The selection is copied before managers is cleared, so every earlier
                            // choice can be matched to the new objects by id. For example, if user
                            // 5 was selected and the new response still contains user 5, managers
                            // now holds the new object for user 5. A user missing from the
                            // response drops out of the selection.
                            ArrayList<CurrentUser> chosen = new ArrayList<>(managers);
                            managers.clear();
                            for (CurrentUser user : chosen) {
                                for (FamilyUserModel m : useritems) {
                                    // The contains check stops one id from being added twice when
                                    // a user appears among both the lords and the users.
                                    if (m.getUser().getId() == user.getId() && !managers.contains(m.getUser())) {
                                        managers.add(m.getUser());
                                    }
                                }
                            }
                            // Rebuilds remindId so it holds only the users still present after the
                            // reload.
                            updateRemindId();
                            // In edit mode, users already reminded are preselected (on the first
                            // load) by matching ids. updateRemindId then rebuilds remindId so an
                            // unchanged update resends them.
                            if (editBean != null && !reload){
                                // Each reminded user that matches a member id adds that member's
                                // object. This branch runs only on the first load, when managers
                                // starts out empty.
                                if (editBean.getRemind_user().size() > 0){
                                    for (int i = 0; i < editBean.getRemind_user().size(); i++) {
                                        for (int j = 0; j < useritems.size(); j++) {
                                            if (editBean.getRemind_user().get(i).getId() == useritems.get(j).getUser().getId()){
                                                managers.add(useritems.get(j).getUser());
                                            }
                                        }
                                    }
                                    updateRemindId();
                                }
                            }
                            // A new notice preselects the first entry (on the first load), which is
                            // a lord when any exist. This needs at least one member in the response.
                            if (editBean==null && !reload){
                                managers.add(useritems.get(0).getUser());
                                updateRemindId();
                            }
                            int i = useritems.size();
                            // The guide overlay that highlights bottomLayout is only requested
                            // when at least one member came back.
                            if (useritems.size() > 0) {
                                NewbieGuide.with(SendAnnouncementAct.this)//传入activity
                                  .setLabel("act_sendnotice")
                                        .addHighLight(bottomLayout, HighLight.Type.RECTANGLE)
                                        .setEveryWhereCancelable(true)//是否点击任意位置跳转
                                        .alwaysShow(false)//总是显示，调试时可以打开
                                        .setLayoutRes(R.layout.item_cover_act_sendnotice)
                                        .show();
                            }
                            // Redraws the chips from the new useritems. Their highlighting comes
                            // from the managers selection restored above.
                            addUser();

                        } else {
                            toastMsg(data.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Older member lookup that pages by familyId (page 1, size "10"). It matches previously
     * reminded users by phone instead of id.
     */
    private void initManagers() {
        HttpRequestHelper.getInstance().getApiServes().getFamilyUserList(familyId, CurrentUser.getInstance().getToken(), 1, "10").enqueue(new Callback<ResponseData<FamilyUserList>>() {
            @Override
            public void onResponse(Call<ResponseData<FamilyUserList>> call, Response<ResponseData<FamilyUserList>> response) {
                // The status is checked before anything is assigned, so a refusal leaves
                // familyUserList and the chips unchanged.
                if ("success".equals(response.body().getStatus())) {
                    if (response.body().getData() != null) {
                        familyUserList = response.body().getData();
                        LDebug.o("managers ————>> " + familyUserList);
                        if (editBean != null) {
                            if (editBean.getRemind_user().size() > 0) {
                                for (int i = 0; i < editBean.getRemind_user().size(); i++) {
                                    for (int j = 0; j < familyUserList.getItems().size(); j++) {
                                        // Matching here uses phone strings, so each phone match
                                        // adds that member to managers.
                                        if (editBean.getRemind_user().get(i).getPhone().equals(familyUserList.getItems().get(j).getUser().getPhone()))
                                            managers.add(familyUserList.getItems().get(j).getUser());
                                    }
                                }
                                updateRemindId();
                            }
                        }
                        // addUser draws chips from useritems, not from familyUserList, so this
                        // path shows whatever the last getGuanjiaList load left there.
                        addUser();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseData<FamilyUserList>> call, Throwable t) {
                // Only a network or transport failure shows the connection error toast. A refused
                // status gives no feedback on this path.
                Toast.makeText(SendAnnouncementAct.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws one toggle chip per member into the flex layout and styles each one by whether it is
     * in managers.
     */
    private void addUser() {
        // With no members, the existing chips stay on screen instead of being cleared.
        if (useritems.size()>0) {
            // All chips share one LayoutParams with 6dp horizontal and 10dp vertical margins.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppUtil.dip2px(6), AppUtil.dip2px(10), AppUtil.dip2px(6), AppUtil.dip2px(10));
            // Clears the old chips first so that repeated reloads do not stack duplicates.
            mFlex.removeAllViews();
            for (int i = 0; i < useritems.size(); i++) {
                TextView textView = new TextView(this);
                textView.setTextSize(16);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(1);
                textView.setBackground(getResources().getDrawable(R.drawable.background_b7_rectangle));
                textView.setTextColor(getResources().getColor(R.color.gray_b7));
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);

                // Declared final so the click listener below can use this member.
                final FamilyUserModel familyUserModel = useritems.get(i);

                //设置显示规则
                if (familyUserModel.getUser().getRole().getName().equals("LORD")) {
                    // A member with the LORD role shows the nickname. Without one, it shows the
                    // owner label if its id equals the family's lord id, and otherwise the generic
                    // member label. Other roles show their name or a fixed fallback label.
                    if (!StringUtil.isStrEmpty(familyUserModel.getUser().getNickname())) {
                        textView.setText(familyUserModel.getUser().getNickname());
                    } else if (familyUserModel.getUser().getId() == App.getInstance().getMyFamily().getLord_id()) {
                        textView.setText("业主");
                    } else {
                        textView.setText("家庭成员");
                    }
                } else {
                    if (!StringUtil.isStrEmpty(familyUserModel.getUser().getName())) {
                        textView.setText(familyUserModel.getUser().getName());
                    } else {
                        textView.setText("阿姨");
                    }
                }

                // A tap toggles this member in managers, rebuilds remindId right away and restyles
                // only this chip.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!managers.contains(familyUserModel.getUser())) {
                            managers.add(familyUserModel.getUser());
                        } else {
                            managers.remove(familyUserModel.getUser());
                        }
                        updateRemindId();
                        selectGuanjia(textView, familyUserModel.getUser());
                    }
                });
                // Sets the first style so that members selected earlier appear highlighted as soon
                // as the chips are drawn.
                selectGuanjia(textView, familyUserModel.getUser());
                mFlex.addView(textView);
            }
        }
    }

    /**
     * A selected user gets the orange background with white text, and an unselected one the grey
     * outline with grey text. The check uses contains, so it relies on CurrentUser equality.
     */
    private void selectGuanjia(TextView tv,CurrentUser user){
        if (managers.contains(user)){
            tv.setBackground(getResources().getDrawable(R.drawable.background_shape_orange_click));
            tv.setTextColor(getResources().getColor(R.color.white));
        }else {
            tv.setBackground(getResources().getDrawable(R.drawable.background_b7_rectangle));
            tv.setTextColor(getResources().getColor(R.color.gray_b7));
        }
    }

    /**
     * Finds the views, wires the click targets and fills the screen from editBean or itemsBean.
     */
    private void initView() {
        rootLayout = findViewById(R.id.activity_send_announcement);
        tv_title = findViewById(R.id.topbar_title_txt);
        tv_title.setText(R.string.send_announcement);
        img_back = findViewById(R.id.topbar_back_img);
        img_back.setBackground(getResources().getDrawable(R.drawable.back_grey_button));
        img_back.setVisibility(View.VISIBLE);
        tv_send = findViewById(R.id.topbar_next_txt);
        tv_send.setText(R.string.send);
        tv_send.setVisibility(View.VISIBLE);
        // These views pass this activity as their listener, so their clicks reach the onClick
        // switch below.
        tv_send.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_del = findViewById(R.id.topbar_delete_tv);
        tv_del.setOnClickListener(this);

        addLayout = findViewById(R.id.activity_send_notice_addlayout);
        photoRecy = findViewById(R.id.activity_send_photo_recy);
        noticeDel = findViewById(R.id.topbar_delete);
        noticeDel.setOnClickListener(this);
        bottomLayout = findViewById(R.id.activity_send_bottom_layout);
        refreshUser = findViewById(R.id.activity_food_basket_refresh_executor);
        refreshUser.setOnClickListener(this);
        confirm = findViewById(R.id.activity_send_btnadd);
        confirm.setOnClickListener(this);
        mFlex = findViewById(R.id.activity_send_notice_flex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        tv_num = findViewById(R.id.activity_send_bottom_num);

        editText = findViewById(R.id.activity_send_tv);
        // itemsBean is checked first, so when both extras are given only the text is prefilled.
        // The delete controls keep their layout visibility, and onClick still treats the screen as
        // edit mode because it checks editBean.
        if (itemsBean != null){
            editText.setText(itemsBean.getContent());
            // Places the cursor after the prefilled text.
            editText.setSelection(itemsBean.getContent().length());
        }else if (editBean != null){
            noticeDel.setVisibility(View.VISIBLE);
            tv_del.setVisibility(View.VISIBLE);
            tv_title.setText("编辑小黑板");
            if (editBean.getPrompt_objs() != null){
                int size = editBean.getPrompt_objs().size();
            }

            editText.setText(editBean.getTitle());
            editText.setSelection(editBean.getTitle().length());

            // Every existing photo URL becomes a grid entry. With exactly one photo, the
            // single-entry branch adds it directly.
            if (editBean.getPhotos().size() > 0) {
                if (editBean.getPhotos().size()>1) {
                    StringBuffer buffer = new StringBuffer();
                    for (String string : editBean.getPhotos()) {
                        buffer.append(string);
                        buffer.append(";");
                        models.add(new ImageModel(string));
                    }
                }else {
                    models.add(new ImageModel(editBean.getPhotos().get(0)));
                }
                // The add tile is kept while there are fewer than nine entries. For example, 3
                // photos give 3 entries plus a camera tile (4 in all), while 9 photos leave no
                // tile, so the picker can't be opened.
                if (models.size() < 9) {
                    models.add(new ImageModel("camera_default"));
                }
                // Counts only the real photos, not the tile that may have been added just above.
                currentPicNums = editBean.getPhotos().size();
            }

        }else {
            // A new notice has nothing to delete, so both delete controls are hidden.
            noticeDel.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        }

        // The watcher is attached after the prefill, so setting the initial text does not run the
        // resize rule. onWindowFocusChanged covers the first layout instead.
        editText.addTextChangedListener(textWatcher);
        maker = findViewById(R.id.activity_food_basket_add_maker);
        // The add-member icon opens the invite dialog. Members who join show up on the next
        // reload, either by the refresh control or on resume.
        maker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               new InviteUserDialog(SendAnnouncementAct.this).show();
            }
        });
    }

    /**
     * Runs after layout, so getHeight returns the real height of the field.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The height is taken again on every focus change. If the field has already grown to
        // wrap_content, the grown height becomes the new mHeight.
        mHeight = editText.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        // Up to six lines keep a fixed height. Beyond six, the field switches to MATCH_PARENT by
        // WRAP_CONTENT with 10dp margins so it grows with the text.
        if (editText.getLineCount() <= 6){
            params.height = mHeight;
            editText.setLayoutParams(params);
        }else if (editText.getLineCount() > 6){
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(AppUtil.dip2px(10),AppUtil.dip2px(10),AppUtil.dip2px(10),AppUtil.dip2px(10));
            editText.setLayoutParams(params1);
        }

    }

    /**
     * Applies the same six-line rule as onWindowFocusChanged on every edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        CharSequence textBefore;
        private int num;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textBefore = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {



        }

        @Override
        public void afterTextChanged(Editable s) {
            // The line count comes from the layout produced for the text just edited.
            int line = editText.getLineCount();
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            // mHeight is 0 until the window has first gained focus, so this branch depends on
            // onWindowFocusChanged having run before typing starts.
            if (line <= 6){
                params.height = mHeight;
                editText.setLayoutParams(params);
            }else if (line > 6){
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(AppUtil.dip2px(10),AppUtil.dip2px(10),AppUtil.dip2px(10),AppUtil.dip2px(10));
                editText.setLayoutParams(params1);
            }

        }

    };

    /**
     * 初始化recycler并加载选择相片的第一张图
     */
    private void initRecy() {
        // A single "first_default" placeholder is added when there are no photos, either for a new
        // notice or for an edit without photos. When an edit does have photos, initView has
        // already added the camera tile.
        if (editBean == null){
                models.add(new ImageModel("first_default"));
        }else {
            if (editBean.getPhotos() == null || editBean.getPhotos().size() <= 0) {
                models.add(new ImageModel("first_default"));
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        photoRecy.setLayoutManager(layoutManager);
        // The size is fixed and nested scrolling is off, so the grid scrolls with the outer page
        // instead of on its own.
        photoRecy.setHasFixedSize(true);
        photoRecy.setNestedScrollingEnabled(false);
        photoRecyAdapter = new AlbumRecyAdapter(this, models);

        photoRecy.setAdapter(photoRecyAdapter);
        photoRecyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a tap on the trailing placeholder opens the picker. Taps on real photos do
                // nothing here.
                if (models.get(position).getPath().contains("default") && position == models.size() - 1) {
                    // Reads the count from the adapter rather than from the field, so the picker
                    // gets the number currently shown.
                    currentPicNums = photoRecyAdapter.getCurrentPicNums();
                    Intent intent = new Intent(SendAnnouncementAct.this, PickOrTakeImageActivity.class);
                    intent.putExtra("currentPicNums", currentPicNums);
                    // Request code 10000. onActivityResult does not check the request code, only
                    // resultCode.
                    startActivityForResult(intent, 10000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the grid and the paths untouched.
        if (RESULT_OK == resultCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The picked images are read from the ImageController singleton, not from the
                // result intent.
                appendModels = ImageController.getInstance().models;
                // Removes the last entry, which is the placeholder tile, before the new images are
                // added. For example, 2 photos plus the tile (3 entries) become 2, then picking 3
                // gives 5, so currentPicNums is 5, and adding the tile back makes 6 entries.
                models.remove(models.size() - 1);
                models.addAll(appendModels);
                currentPicNums = models.size();
                // Local paths come from the "path" extra and are added to path, the list
                // sendNotice uploads.
                appendPath = (ArrayList<String>) bundle.get("path");
                path.addAll(appendPath);
            }
            // The tile is added again only while there are fewer than nine entries, which matches
            // the rule used when seeding in initView.
            if (models.size() < 9) {
                models.add(new ImageModel("camera_default"));
            }
            if (photoRecyAdapter != null) {
                photoRecyAdapter.setData(models);
                photoRecyAdapter.notifyDataSetChanged();
            } else {
                photoRecyAdapter = new AlbumRecyAdapter(this, models);
                photoRecy.setAdapter(photoRecyAdapter);
            }
            // Gives the adapter the accumulated paths. updateNotice reads them back through
            // getPath.
            photoRecyAdapter.setPath(path);
        }
    }

    /**
     * 消息发送接口
     */
    public void sendNotice() {
        // The text is sent exactly as typed, without trimming.
        String title = editText.getText().toString();


        // Blocks sending when the text is empty and the grid holds no photo (only its add tile).
        if (StringUtil.isStrEmpty(title) && photoRecyAdapter.getCurrentPicNums() == 0) {
            Toast.makeText(this, "不能发布空内容", Toast.LENGTH_SHORT).show();
        } else {
            // Builds the form from the text and every picked local path, along with remindId and
            // the source ids.
            MultipartBody multipart = filesToMultipartBody(title, path);
            // The progress dialog is dismissed in both callbacks, after success or refusal and
            // after failure.
            pd.show();
            HttpRequestHelper.getInstance().getApiServes().uploadAnnouncement(CurrentUser.getInstance().getToken(), multipart).enqueue(new Callback<NoticModel>() {
                @Override
                public void onResponse(Call<NoticModel> call, Response<NoticModel> response) {
                    // A refusal shows the server's message; a non-2xx answer has no body, so its HTTP message.
                    if (response.body() != null && response.body().getStatus().equals("success")) {
                        Toast.makeText(SendAnnouncementAct.this, "发布成功", Toast.LENGTH_SHORT).show();
                        // Launched from "objdetail"/"obj_detail2", the screen simply closes.
                        // Otherwise it opens the notice list first.
                        if ("objdetail".equals(from) || "obj_detail2".equals(from)) {

                        } else {
                            Intent intent = new Intent(SendAnnouncementAct.this, MyFamilyNoticeAct.class);
                            startActivity(intent);
                        }
                        // Closes the screen only on success. On a refusal the text and photos stay
                        // so the user can retry.
                        finish();
                    } else {
                        toastMsg(response.body() != null ? response.body().getMessage() : response.message());
                    }
                    // Logs the parsed body, which is null for a non-2xx answer.
                    Log.e("send status", String.valueOf(response.body()));
                    pd.dismiss();
                }

                @Override
                public void onFailure(Call<NoticModel> call, Throwable t) {
                    // Only transport failures reach this toast.
                    Toast.makeText(SendAnnouncementAct.this, "发布失败,请重新发布", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            });
        }
    }
    /**
     * 消息更新接口
     */
    public void updateNotice() {
        // Uses the same empty-content check as sendNotice before building the update form.
        String title = editText.getText().toString();

        if (StringUtil.isStrEmpty(title) && photoRecyAdapter.getCurrentPicNums() == 0) {
            Toast.makeText(this, "不能发布空内容", Toast.LENGTH_SHORT).show();
        } else {
            // Uses the adapter's path list rather than the field path. The second builder also
            // sends the existing photos.
            MultipartBody multipart = filesToMultipartBody2(title, photoRecyAdapter.getPath());
            // The notice id comes from editBean, so this is only reachable in edit mode, where
            // onClick routes here.
            HttpRequestHelper2.getInstance().getApiServes().updateAnnouncement(editBean.getId(),CurrentUser.getInstance().getToken(), multipart)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber<ResponseData<NoticModel>>(true, this, new Subscriber<ResponseData<NoticModel>>() {
                        @Override
                        public void onSubscribe(Subscription s) {

                        }

                        @Override
                        public void onNext(ResponseData<NoticModel> data) {
                            // On success it opens the notice list and closes. Other statuses
                            // (which carry no data) show the server's message.
                            if (data.getStatus().equals("success")) {
                                Toast.makeText(SendAnnouncementAct.this, "更新小黑板", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(SendAnnouncementAct.this, MyFamilyNoticeAct.class);
                                    startActivity(intent);
                                finish();
                            } else {
                                toastMsg(data.getMessage());
                            }
                            Log.e("send status", String.valueOf(data.getData()));

                        }
                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed here, and the screen stays open.
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }

                    }));
        }
    }


    /**
     * Deletes the notice being edited. A zero id skips the request entirely.
     */
    public void delNotice(){
        if (editBean.getId() != 0) {
            HttpRequestHelper2.getInstance().getApiServes().deleteAnnoucenment(editBean.getId(),CurrentUser.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber<ResponseData<String>>(true, this, new Subscriber<ResponseData<String>>() {
                        @Override
                        public void onSubscribe(Subscription s) {

                        }

                        @Override
                        public void onNext(ResponseData<String> stringResponseData) {
                            // On success, returns RESULT_OK with "exit" set to true to the caller
                            // and closes. Any other status gives no feedback here.
                            if (stringResponseData.getStatus().equals("success")) {
                                Toast.makeText(SendAnnouncementAct.this, "删除成功", Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                data.putExtra("exit", true);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Shows the error message and keeps the screen open.
                            Toast.makeText(SendAnnouncementAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }
    }

    /**
     * 点击事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every clickable view wired in initView arrives here, identified by its view id.
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.topbar_delete:
                // Both delete controls act only when the current user's role is LORD. Other users'
                // taps do nothing.
                if (CurrentUser.getInstance().getRole() != null && "LORD".equals(CurrentUser.getInstance().getRole().getName())){
                    delNotice();
                }
                break;
            case R.id.topbar_delete_tv:
                if (CurrentUser.getInstance().getRole() != null && "LORD".equals(CurrentUser.getInstance().getRole().getName())){
                    delNotice();
                }
                break;
            // The top-bar send text and the bottom button do the same thing: update when editing,
            // post otherwise.
            case R.id.topbar_next_txt:
                if (editBean != null){
                    updateNotice();
            }else {
                    sendNotice();
                }
                break;
            case R.id.activity_food_basket_refresh_executor:

                // Reloads members. The reload check in the response keeps the current selection
                // instead of applying the defaults again.
                getGuanjiaList();
                break;
            case R.id.activity_send_btnadd:
                if (editBean != null){
                    updateNotice();
                }else {
                    sendNotice();
                }

                break;
            case R.id.activity_send_layout:
                // Makes the field focusable, focuses it, then toggles the soft keyboard.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    //封装filesToMultipartBody
    public MultipartBody filesToMultipartBody(String title, ArrayList<String> mPathList) {

        // Form for a new notice. The title is always sent, and each local file becomes one
        // "photos" part labelled image/png, whatever its real format.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("title", title);
        for (String path : mPathList) {
            File file = new File(path);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("photos", file.getName(), requestBody);
        }
        // remind_ids is left out when nobody is selected.
        if (!StringUtil.isStrEmpty(remindId))
        builder.addFormDataPart("remind_ids" ,remindId);
        // The source item adds its own id as prompt_ids.
        if (itemsBean != null){
            builder.addFormDataPart("prompt_ids" ,String.valueOf(itemsBean.getId()));
        }
        // from_hand_id comes from the source item when its hand id is nonzero. Without a source
        // item, it comes from the "from_hand_id" intent extra when that is nonzero. A zero value
        // in either case adds nothing.
        if (itemsBean != null){
            if (itemsBean.getHand_id() != 0){
                builder.addFormDataPart("from_hand_id" ,String.valueOf(itemsBean.getHand_id()));
            }
        }else if (getIntent().getIntExtra("from_hand_id", 0) != 0){
            builder.addFormDataPart("from_hand_id" ,String.valueOf(getIntent().getIntExtra("from_hand_id", 0)));
        }
        // FORM sets the body type to multipart/form-data.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
    //封装filesToMultipartBody
    public MultipartBody filesToMultipartBody2(String title, ArrayList<String> mPathList) {

        // Form for an update. Photos already on the notice go in as the adapter's "photos" string,
        // and new local files go in as "photos_file" parts.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("title", title);

        builder.addFormDataPart("photos", photoRecyAdapter.getPics());

        // A null path list simply sends no new files.
        if (mPathList != null){
            for (String path : mPathList) {
                File file = new File(path);
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                builder.addFormDataPart("photos_file", file.getName(), requestBody);
            }
        }
        if (!StringUtil.isStrEmpty(remindId))
            builder.addFormDataPart("remind_ids" ,remindId);
        // prompt_ids is sent as String.valueOf of editBean.getPrompt_ids().
        if (editBean != null){
            builder.addFormDataPart("prompt_ids" ,String.valueOf(editBean.getPrompt_ids()));
        }
        // Unlike the first builder, from_hand_id here comes only from the source item and never
        // from the intent extra.
        if (itemsBean != null && itemsBean.getHand_id() != 0){
            builder.addFormDataPart("from_hand_id" ,String.valueOf(itemsBean.getHand_id()));
        }
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    /**
     * Adapter over managers, showing each selected user with the same label rules as the chips.
     * Its count follows managers.size(), so it has to be notified whenever the selection changes.
     */
    class TopManagerAdapter extends RecyclerView.Adapter<TopManagerViewHolder> {

        @Override
        public TopManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_notice_send_top_manager, parent, false);
            return new TopManagerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TopManagerViewHolder holder, int position) {
            //设置头部显示规则
            final CurrentUser user = managers.get(position);
            // LORD users show their nickname, then the owner label when their id matches the
            // family's lord id, then the member label. Others show their name or the fallback
            // label.
            if (user.getRole().getName().equals("LORD")) {
                if (!StringUtil.isStrEmpty(user.getNickname())){
                    holder.tv.setText(user.getNickname());
                }else if (user.getId() == App.getInstance().getMyFamily().getLord_id()) {
                    holder.tv.setText("业主");
                } else {
                    holder.tv.setText("家庭成员");
                }
            } else {
                if (!StringUtil.isStrEmpty(user.getName())) {
                    holder.tv.setText(user.getName());
                } else {
                    holder.tv.setText("阿姨");
                }
            }
        }

        @Override
        public int getItemCount() {
            return managers.size();
        }
    }

    class TopManagerViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TopManagerViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.item_send_top_manager_tv);
        }
    }

    /**
     * Adapter over useritems that colours selected members and toggles selection on tap.
     */
    class ManagerAdapter extends RecyclerView.Adapter<ManagerViewHolder> {

        @Override
        public ManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_notice_send_manager, parent, false);
            return new ManagerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ManagerViewHolder holder, final int position) {
            final FamilyUserModel familyUserModel = useritems.get(position);
            //设置显示规则
            if (familyUserModel.getUser().getRole().getName().equals("LORD")) {
                if (!StringUtil.isStrEmpty(familyUserModel.getUser().getNickname())) {
                    holder.tv.setText(familyUserModel.getUser().getNickname());
                }else if (familyUserModel.getUser().getId() == App.getInstance().getMyFamily().getLord_id()) {
                    holder.tv.setText("业主");
                } else {
                    holder.tv.setText("家庭成员");
                }
            } else {
                if (!StringUtil.isStrEmpty(familyUserModel.getUser().getName())) {
                    holder.tv.setText(familyUserModel.getUser().getName());
                } else {
                    holder.tv.setText("阿姨");
                }
            }
            //设置选中效果
            if (managers.contains(familyUserModel.getUser())) {
                holder.tv.setTextColor(ContextCompat.getColor(SendAnnouncementAct.this,R.color.colorPrimary));
                holder.tv.setBackground(ContextCompat.getDrawable(SendAnnouncementAct.this,R.drawable.background_primary_notice_manager));
            } else {
                holder.tv.setTextColor(ContextCompat.getColor(SendAnnouncementAct.this,R.color.gray_b7));
                holder.tv.setBackground(ContextCompat.getDrawable(SendAnnouncementAct.this,R.drawable.background_b7_notice_manager));
            }
            //item点击监听
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle matches the chip behaviour: a member is added if absent and
                    // removed if present.
                    if (!managers.contains(familyUserModel.getUser())) {
                        managers.add(familyUserModel.getUser());
                    } else {
                        managers.remove(familyUserModel.getUser());
                    }
                    // The listener is the field below, and it rebuilds remindId after each toggle.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                    // Refreshes every row so that each row's selection colour follows the new
                    // managers.
                    ManagerAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return useritems.size();
        }
    }

    /**
     * Bridge for ManagerAdapter clicks. Every tap is followed by a rebuild of remindId, whatever
     * the position.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            updateRemindId();
        }
    };

    /**
     * Rebuilds remindId from managers in selection order. For example, ids 3 then 7 give "3;7;" in
     * the buffer and "3;7" after the last ";" is cut. An empty selection gives "".
     */
    private void updateRemindId() {
        if (managers.size()>0){
            // The shared buffer is emptied first, so earlier builds do not pile up.
            buffer.delete(0, buffer.length());
            for (int i = 0; i< managers.size(); i++){
                int id = managers.get(i).getId();
                buffer.append(id);
                buffer.append(";");
            }
            // Drops the trailing ";". Because managers is non-empty in this branch, the buffer has
            // at least one id and one ";", so the cut is always in range.
            remindId = buffer.substring(0, buffer.length() - 1);
        }else {
            remindId = "";
        }
    }

    /**
     * layout receives the row's taps, and tv shows the member's label and selection colour.
     */
    class ManagerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView tv;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_notice_send_manager_layout);
            tv = itemView.findViewById(R.id.item_notice_send_manager_tv);
        }
    }
}
