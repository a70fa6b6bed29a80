/*
 * Hosts the app's bottom tab navigation and runs the start-up checks for a signed-in user.
 * onCreate first handles a share request. checkOther then sends users without a token, name or
 * phone to other screens, and when a token exists it starts the version check and the
 * storage-permission check and builds the invite dialogs. Only after that are the tab list and the
 * FragmentTabHost built from it. The version check can queue an APK download whose id and path are
 * kept in fields, so the completion receiver can match the broadcast and install the file only if
 * its signature matches the installed app.
 */
package com.fenvilio.daydayup.views.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.App;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.ResponseData;
import com.fenvilio.daydayup.models.VersionNewModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.utils.InstallUtil;
import com.fenvilio.daydayup.utils.LDebug;
import com.fenvilio.daydayup.utils.SendToWX;
import com.fenvilio.daydayup.utils.Server.WebService;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;
import com.fenvilio.daydayup.views.activity.user.FamilyCreateAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.fenvilio.daydayup.views.fragment.FragmentDownload;
import com.fenvilio.daydayup.views.fragment.FragmentGujia2;
import com.fenvilio.daydayup.views.fragment.FragmentObj;
import com.fenvilio.daydayup.views.fragment.FragmentUserCenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MainActivity extends BaseActivity {


    SharedPreferences sp;



    /**
     * Absolute path of the APK being downloaded, set in downloadNewApk and read by the receiver
     * once the download completes.
     */
    private String newApkPath;
    /**
     * Id returned by DownloadManager.enqueue; the receiver ignores completion broadcasts carrying
     * any other id.
     */
    private long enqueueId;
    private DownloadManager mDownloadManager;


    ImageView topbar_img_right;
    ImageView topbar_img_right2;
    ImageView topbar_img_left;

    private TextView topbarTitle;

    /**
     * Shared by the tab host and changeToFragment, so both swap fragments in the same tabcontent
     * container.
     */
    FragmentManager fm = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initTabData must run before initTabHost because the tab host is built from
        // mTableItemList; a finish() inside checkOther does not stop these calls, it only
        // schedules the activity's teardown.
        checkShare();
        checkOther();
        initTabData();
        initTabHost();

    }

    private void checkShare() {
        // Only a launch intent whose "from" extra is "shareToAyi" triggers sending; any other or
        // missing value skips it, and a missing shareTxt is passed on as null.
        String from = getIntent().getStringExtra("from");
        String shareTxt = getIntent().getStringExtra("shareTxt");
        if ("shareToAyi".equals(from)) {
            new SendToWX(this).sendTxtToWx(shareTxt);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LDebug.o(this, "MainAct.onResume.hasFamily=" + App.getInstance().hasFamilyInfo + ";hasUserInfo=" + App.getInstance().hasUserInfo + " app.token ="
                + App.getInstance().getToken() + "; current user token =" + CurrentUser.getInstance().getToken());
        // Refreshes icons and title each time the activity returns, so changes to hasUserInfo,
        // role or family made on other screens show up; it relies on fragmentTabHost, which
        // onCreate sets up earlier.
        setGujiaTopbar();
        mInviteeDialog.stopShow();
    }

    private void checkOther() {
        // The service is started on every creation, before any login check.
        startService(new Intent(this, WebService.class));

        // Opened with a data URI while signed in: reload the user profile for the current token.
        if (getIntent().getData() != null && !StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            getUserInfo(CurrentUser.getInstance().getToken());
        }

        // No token means not signed in: open login with from=main and finish; execution still
        // falls through the remaining checks, but the final token-gated block is skipped.
        if (StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            Intent mIntent = new Intent(this, UserRegisterLoginAct.class);
            mIntent.putExtra("from", "main");
            startActivity(mIntent);
            finish();
        }

        // A USER-role account with no name is sent to fill it in; the next check needs a non-empty
        // name, so at most one of these two screens opens per start.
        if (CurrentUser.getInstance().getRole() != null && "USER".equals(CurrentUser.getInstance().getRole().getName()) && StringUtil.isStrEmpty(CurrentUser.getInstance().getName())) {
            Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
            Intent mIntent = new Intent(this, FamilyCreateAct.class);
            mIntent.putExtra("from", "");
            mIntent.putExtra("role", "USER");
            startActivity(mIntent);
        }

        // A USER with a name but no phone is sent to the login screen in its phone-binding mode.
        if (CurrentUser.getInstance().getRole() != null && "USER".equals(CurrentUser.getInstance().getRole().getName()) && !StringUtil.isStrEmpty(CurrentUser.getInstance().getName()) && StringUtil.isStrEmpty(CurrentUser.getInstance().getPhone())) {
            Intent mIntent = new Intent(this, UserRegisterLoginAct.class);
            mIntent.putExtra("from", "main_not_bind_phone");
            startActivity(mIntent);
        }

        if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            //验证版本并进入下载
            checkVersion();

            // These three steps run only for a signed-in user, so otherwise the invite dialogs
            // stay null, which the null checks in onClick and onNewIntent allow for.
            checkAppPermission();

            //提供邀请管家,或者家人的模板
            initInviteDialog();
        }
    }

    /**
     * Fetches the newest version on an IO thread and handles the reply on the main thread, where
     * the update dialog is built; errors are only printed, so a failed check leaves the user on
     * the current build.
     */
    private void checkVersion() {
        HttpRequestHelper2.getInstance()
                .getApiServes().getVersionNew()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseData<VersionNewModel>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Unbounded demand, so the response is delivered without further request
                        // calls.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(final ResponseData<VersionNewModel> responseData) {
                        // Replies that are not status "success" or that carry no data are ignored;
                        // getStatus() must not be null here.
                        if (responseData != null && responseData.getStatus().equals("success") && responseData.getData() != null) {
                            //本地版本与最新版本不同才提示
                            final VersionNewModel versionNewModel = responseData.getData();
                            if (!StringUtil.isStrEmpty(versionNewModel.getVersion_number())) {
                                String localVersionName = App.getInstance().getAppVersionName(MainActivity.this);
                                String newVersionName = versionNewModel.getVersion_number();
                                // Both versions are split on dots and compared part by part; every
                                // part must parse as an integer for the loop below.
                                String[] localVersions = localVersionName.split("\\.");
                                String[] newVersions = newVersionName.split("\\.");

                                // A server version with more parts always counts as newer, e.g.
                                // local 1.2 against 1.2.1 prompts.
                                if (localVersions.length < newVersions.length) {
                                    new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本，请立即更新")
                                            .setMessage(StringUtil.isStrEmpty(versionNewModel.getContent()) ? "" : versionNewModel.getContent())
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirm starts the download; cancel only closes
                                                    // the dialog, and the check runs again on the next
                                                    // creation.
                                                    downloadNewApk(versionNewModel.getVersion_number());
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                } else if (localVersions.length == newVersions.length) {
                                    // Equal part counts: walk left to right and stop at the first
                                    // part that differs, prompting only when it is lower locally;
                                    // e.g. local 1.2.3 vs 1.3.0 gives 1 = 1, then 2 < 3, so it
                                    // prompts, while 2.0 vs 1.5 stops at 2 > 1 without a dialog.
                                    for (int i = 0; i < localVersions.length; i++) {
                                        if (Integer.parseInt(localVersions[i]) > Integer.parseInt(newVersions[i])) {
                                            break;
                                        }
                                        if (Integer.parseInt(localVersions[i]) < Integer.parseInt(newVersions[i])) {
                                            new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本，请立即更新")
                                                    .setMessage(StringUtil.isStrEmpty(versionNewModel.getContent()) ? "" : versionNewModel.getContent())
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            downloadNewApk(versionNewModel.getVersion_number());
                                                        }
                                                    })
                                                    .setNegativeButton("取消", null)
                                                    .show();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Queues the APK with the system DownloadManager into the app's own external Downloads folder,
     * names it after the version, and shows the system notification while it runs.
     */
    private void downloadNewApk(String version) {
        mDownloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        // The URL is fixed; the version argument only names the local file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Constants.BASE_URL + "/lastest.ayi.apk"));
        request.setDescription("智能管家更新中");

        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "智能管家" + version + ".apk");
        // Saved before enqueue so the receiver can find and check the file.
        newApkPath = apkFile.getAbsolutePath();
        request.setDestinationUri(Uri.fromFile(apkFile));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        enqueueId = mDownloadManager.enqueue(request);
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The same receiver object is registered on each call; it hears every completed download
        // and filters by enqueueId.
        registerReceiver(receiver, completeFilter);
    }

    /**
     * Shown from onNewIntent on a firstCreate launch; its two images open the invite screen with
     * role user or lord.
     */
    private Dialog inviteDialog;
    private ImageView inviteDialogClose, inviteButler, inviteFamily;

    private Dialog inviteAgainDialog;
    private Button inviteAgainConfirm;

    /**
     * Builds both dialogs without showing them; the activity is the click listener for their
     * buttons, so clicks arrive in onClick below, and touches outside do not close them.
     */
    private void initInviteDialog() {
        inviteDialog = new Dialog(this, R.style.CustomDialog);
        inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteDialog.setContentView(R.layout.item_dialog_invite2);
        inviteDialog.setCanceledOnTouchOutside(false);
        inviteButler = inviteDialog.findViewById(R.id.item_dialog_invite_butler);
        inviteFamily = inviteDialog.findViewById(R.id.item_dialog_invite_family);
        inviteDialogClose = inviteDialog.findViewById(R.id.item_dialog_invite_close);
        inviteButler.setOnClickListener(this);
        inviteFamily.setOnClickListener(this);
        inviteDialogClose.setOnClickListener(this);

        inviteAgainDialog = new Dialog(this);
        inviteAgainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteAgainDialog.setContentView(R.layout.item_dialog_invite_again);
        inviteAgainDialog.setCanceledOnTouchOutside(false);
        inviteAgainConfirm = inviteAgainDialog.findViewById(R.id.item_dialog_invite_again_confirm);
        inviteAgainConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; ids not listed here fall to default and do
        // nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_dialog_invite_butler:
                Intent intent = new Intent(this, UserRegisterInviteUserAct.class);
                intent.putExtra("role", "user");
                startActivity(intent);
                break;
            case R.id.item_dialog_invite_family:
                Intent intent2 = new Intent(this, UserRegisterInviteUserAct.class);
                intent2.putExtra("role", "lord");
                startActivity(intent2);
                break;
            case R.id.item_dialog_invite_close:
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                break;
            case R.id.item_dialog_invite_again_confirm:
                if (inviteAgainDialog != null) {
                    inviteAgainDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LDebug.o(this, "onNewIntent");
        // Sent when the activity is brought back with firstCreate=true: jump to the first tab and
        // show the invite dialog, which exists only if a token was present when onCreate ran.
        boolean firstCreate = intent.getBooleanExtra("firstCreate", false);
        if (firstCreate) {
            setTabCurrent(0);
            if (inviteDialog != null) {
                inviteDialog.show();
            }
        }
        // The new intent's data, as getIntent() would still return the intent that created the
        // activity.
        if (intent.getData() != null && !StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
            getUserInfo(CurrentUser.getInstance().getToken());
        }
    }

    private AlertDialog dialog;
    /**
     * Only the first entry is checked, both in checkAppPermission and in onActivityResult.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void checkAppPermission() {
        // Runtime permissions apply from API 23; below that the manifest grant is enough and
        // nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                //没有存储权限
                showDialogTipUserGoToAppSettting();
            }
        }
    }

    /**
     * Non-cancelable prompt: the user must either open settings or leave, since cancel finishes
     * the activity. The dialog is kept in the field so onActivityResult can close it.
     */
    private void showDialogTipUserGoToAppSettting() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 3333 ties the return from settings to the re-check in onActivityResult.
        startActivityForResult(intent, 3333);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the permission is checked again; while it is still denied the
        // prompt is rebuilt and shown, so the user loops until granting or cancelling.
        if (requestCode == 3333 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSettting();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tabs in display order; initTabHost's user-centre listener and setGujiaTopbar rely on these
     * index positions.
     */
    private List<TabItem> mTableItemList = new ArrayList<>();

    FragmentTabHost fragmentTabHost;
    RelativeLayout main_top;

    /**
     * Binds the top-bar views and rebuilds the tab list: home, then discovery only for role LORD,
     * then the user centre. The user centre therefore sits at index 2 for LORD (three tabs) and at
     * 1 otherwise (two tabs).
     */
    private void initTabData() {
        main_top = findViewById(R.id.Main_top_bar);
        topbarTitle = findViewById(R.id.topbar_title_txt);
        topbar_img_left = findViewById(R.id.topbar_back_img);
        topbar_img_right = findViewById(R.id.topbar_next_img);
        topbar_img_right2 = findViewById(R.id.topbar_next_img2);
        // Cleared first so a repeated call does not duplicate tabs.
        mTableItemList.clear();
        //当前页面的tab
        mTableItemList.add(new TabItem(R.drawable.icon_button_toolbar_home_normal, R.drawable.icon_button_toolbar_home_act, R
                .string.main_home_homepage_gujia, FragmentGujia2.class));
        if (CurrentUser.getInstance().getRole() != null && "LORD".equals(CurrentUser.getInstance().getRole().getName())) {
            mTableItemList.add(new TabItem(R.drawable.icon_button_toolbar_discovery_normal, R.drawable.icon_button_toolbar_discovery_act, R
                    .string.main_home_homepage_discover, FragmentObj.class));
        }
        mTableItemList.add(new TabItem(R.drawable.icon_button_toolbar_me_normal, R.drawable.icon_button_toolbar_me_act, R.string
                .main_home_homepage_my_course, FragmentUserCenter.class));
        LDebug.o(this, "initTabData tablist.size = " + mTableItemList.size());
    }

    /**
     * Puts the fragment straight into the tab content container through the fragment manager,
     * outside the tab host's own switching; the left top-bar icon is shown only for
     * FragmentDownload, and commit() applies the swap later, not at once.
     */
    public void changeToFragment(Fragment fragment) {
        if (fragment instanceof FragmentDownload) {
            topbar_img_left.setVisibility(View.VISIBLE);
        } else {
            topbar_img_left.setVisibility(View.GONE);
        }
        fm.beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
    }

    private void initTabHost() {
        fragmentTabHost = findViewById(android.R.id.tabhost);
        // Tabs use the activity's fragment manager and android.R.id.tabcontent, the same container
        // changeToFragment writes into.
        fragmentTabHost.setup(MainActivity.this, fm, android.R.id.tabcontent);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0, size = mTableItemList.size(); i < size; i++) {
            TabItem item = mTableItemList.get(i);
            // Each tab's tag is its localized title string, which onTabChanged and setTopbarTitle
            // compare against later; getView() builds the indicator views that setChecked
            // recolors.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(item.getTitleString())
                    .setIndicator(item.getView());
            fragmentTabHost.addTab(tabSpec, item.getFragmentClass(), null);
            LDebug.o(this, "initTabHost tabitem title = " + item.getTitleString() + ";tab item class = " + item.getFragmentClass().getSimpleName());
            // The first tab is shown first, so its icon starts in the selected state.
            if (i == 0) {
                item.setChecked(true);
            }
        }
        // 设置tab转换监听
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Only the tab whose title equals tabId gets the selected look and drives the top
                // bar; every other tab reverts to its normal icon and color.
                for (int i = 0; i < mTableItemList.size(); i++) {
                    TabItem item = mTableItemList.get(i);
                    if (tabId.equals(item.getTitleString())) {
                        item.setChecked(true);
                        setTopbarTitle(tabId);
                    } else {
                        item.setChecked(false);
                    }
                }
            }
        });

        //初始化点击“我的”的点击事件,如果当前为未登录状态，那么就跳转登录
        int position = 1;
        // Index of the user-centre tab, following the list order from initTabData: 2 when the
        // discovery tab is present for LORD, otherwise 1.
        if (CurrentUser.getInstance().getRole() != null && "LORD".equals(CurrentUser.getInstance().getRole().getName())) {
            position = 2;
        }
        final int finalPosition = position;

        // Replaces the default click for that tab: with a token it switches tabs and marks the tab
        // selected; without one it opens login with from=usercenter and the current tab stays.
        fragmentTabHost.getTabWidget().getChildTabViewAt(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isStrEmpty(CurrentUser.getInstance().getToken())) {
                    fragmentTabHost.setCurrentTab(finalPosition);
                    mTableItemList.get(finalPosition).setChecked(true);
                    setTopbarTitle("我的");
                } else {
                    Intent intent = new Intent(MainActivity.this, UserRegisterLoginAct.class);
                    intent.putExtra("from", "usercenter");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Picks top-bar content from the tab's title string, so the cases must match the string
     * resources' text. The icons are first reset to left shown and right hidden; home and user
     * centre then restore all three through setGujiaTopbar and leave full-screen mode, while
     * discovery hides the whole bar. Unmatched titles keep only that reset.
     */
    private void setTopbarTitle(String tabId) {
        topbar_img_left.setVisibility(View.VISIBLE);
        topbar_img_right.setVisibility(View.GONE);
        topbar_img_right2.setVisibility(View.GONE);
        switch (tabId) {
            case "智能管家":
                setGujiaTopbar();
                main_top.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case "我的":
                setGujiaTopbar();
                main_top.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case "分类":
                topbarTitle.setText("课程分类");
                break;
            case "补丁库":
                topbarTitle.setText("补丁库");
                break;
            case "发现":
                main_top.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets and shows the three top-bar icons. Once user info is loaded, the right icon stays only
     * for LORD, and the title becomes the user-centre label when that tab (2 for LORD, 1
     * otherwise) is current. On the first tab the title is the family name when family info
     * exists, else a default.
     */
    private void setGujiaTopbar() {
        topbar_img_left.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_qr));
        topbar_img_right.setImageDrawable(getResources().getDrawable(R.drawable.manage_set));
        topbar_img_right2.setImageDrawable(getResources().getDrawable(R.drawable.feedback_icon));
        topbar_img_left.setVisibility(View.VISIBLE);
        topbar_img_right.setVisibility(View.VISIBLE);
        topbar_img_right2.setVisibility(View.VISIBLE);
        if (App.getInstance().hasUserInfo) {
            if (CurrentUser.getInstance().getRole() != null && "LORD".equals(CurrentUser.getInstance().getRole().getName())) {
                topbar_img_right.setVisibility(View.VISIBLE);
                if (fragmentTabHost.getCurrentTab() == 2) {
                    topbarTitle.setText("我的");
                }
            } else {
                topbar_img_right.setVisibility(View.GONE);
                if (fragmentTabHost.getCurrentTab() == 1) {
                    topbarTitle.setText("我的");
                }
            }
        }
        if (fragmentTabHost.getCurrentTab() == 0) {
            if (App.getInstance().hasFamilyInfo) {
                topbarTitle.setText(App.getInstance().myFamily.getName());
            } else {
                topbarTitle.setText("首页");
            }
        }
    }

    /**
     * i is 1-based: changeTab(1, 5) selects tab index 0 and stores 5 for getLabelId.
     */
    public void changeTab(int i, int labelId) {
        fragmentTabHost.setCurrentTab(i - 1);
        setLabelId(labelId);
    }

    /**
     * Value passed through changeTab for a fragment to read back with getLabelId; starts at 0.
     */
    private int labelId = 0;

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public int getLabelId() {
        return labelId;
    }

    /**
     * Zero-based index, unlike changeTab.
     */
    public void setTabCurrent(int index) {
        fragmentTabHost.setCurrentTab(index);
    }


    /**
     * Completion handler for downloads queued by downloadNewApk; it is registered there, not at
     * creation, and unregistered at destroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an id yields 0 and is ignored unless enqueueId is also 0.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (enqueueId != id) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueueId);
            // Reads this download's row to check its final status; a download that failed or was
            // removed leads to no install.
            Cursor cursor = mDownloadManager.query(query);
            if (cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(statusIndex);
                // Installs only when the download succeeded, a path was recorded, and the file
                // carries this app's package name and signatures.
                if (DownloadManager.STATUS_SUCCESSFUL == status && !StringUtil.isStrEmpty(newApkPath)
                        && isSignedAsThisApp(newApkPath)) {
                    InstallUtil.install(MainActivity.this, newApkPath, false);
                }
            }
            cursor.close();
        }
    };

    /**
     * Compares the downloaded archive with the installed app. It returns false when the archive
     * cannot be parsed, has no signatures or names another package; otherwise it returns true only
     * when both signature arrays are equal element by element, in the same order.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download receiver is registered once an update was accepted (mDownloadManager set).
        if (mDownloadManager != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Holds one tab's icons, title resource and fragment class, plus its indicator views once
     * getView has built them.
     */
    class TabItem {
        public Class<? extends Fragment> fragmentClass;

        public TabItem(int imageNormal, int imagePress, int title, Class<? extends Fragment> fragmentClass) {
            this.imageNormal = imageNormal;
            this.imagePress = imagePress;
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        // default icon
        private int imageNormal;
        // selected icon
        private int imagePress;
        //标签
        private int title;
        private String titleString; // cache
        public View view;
        public ImageView imageView;
        public TextView textView;

        public int getImageNormal() {
            return imageNormal;
        }

        public int getImagePress() {
            return imagePress;
        }

        public int getTitle() {
            return title;
        }

        /**
         * Title resource 0 means no title and yields an empty string; otherwise the text is looked
         * up once and cached.
         */
        public String getTitleString() {
            if (title == 0) {
                return "";
            }
            if (TextUtils.isEmpty(titleString)) {
                this.titleString = getString(title);
            }
            return titleString;
        }

        /**
         * Inflates the indicator once and reuses it; with no title the text is hidden and
         * setChecked leaves its color alone.
         */
        public View getView() {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
                imageView = view.findViewById(R.id.tab_iv_image);
                textView = view.findViewById(R.id.tab_tv_text);
                if (title == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getTitleString());
                }
                imageView.setImageResource(imageNormal);
            }
            return view;
        }

        /**
         * Swaps icon and text color for the selected state; before getView has run, both views are
         * null and nothing changes.
         */
        public void setChecked(boolean checked) {
            if (imageView != null) {
                if (checked) {
                    imageView.setImageResource(imagePress);
                } else {
                    imageView.setImageResource(imageNormal);
                }
            }
            if (textView != null && title != 0) {
                if (checked) {
                    textView.setTextColor(getResources().getColor(R.color.main_botton_text_select));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.main_bottom_text_normal));
                }
            }
        }
    }

}
