/*
 * MainActivity: tabs per role, the start-up redirects, reopening, version check and update, storage
 * permission, share.
 */
package com.fenvilio.daydayup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TabHost;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.common.Constants;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.user.FamilyCreateAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterLoginAct;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen tests. Most start through main(phone, password), and the role of the account decides
 * the tabs and redirects.
 */
public class MainScreenTest extends SignInTestBase {

    /**
     * Returns the first shown dialog that is still showing and contains the text, or null. A null
     * result lets callers both wait for a dialog and check that none is up.
     */
    static Dialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The tabs come from the platform's TabHost id, not an app id.
     */
    static TabHost tabs(MainActivity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void lordHasHomeDiscoverAndMeTabsWithTheirTopBars() throws Exception {
        MainActivity main = main("10001", "lord123").get();
        waitFor("the family name as title", () -> texts(main).contains("幸福之家"));
        // A lord gets three tabs, while a carer (next test) gets only two, with no discover tab.
        assertEquals(3, tabs(main).getTabWidget().getTabCount());
        assertTrue(texts(main).containsAll(Arrays.asList("智能管家", "发现", "我的")));
        tab(main, 2);
        waitFor("the user", () -> texts(main).containsAll(Arrays.asList("我的", "王大明", "13800000001", "主人")));
        tab(main, 1);
        // Tab 1, discover, hides the shared top bar that the other tabs show.
        assertEquals(View.GONE, main.findViewById(R.id.Main_top_bar).getVisibility());
    }

    @Test
    public void carerHasHomeAndMeTabs() throws Exception {
        MainActivity main = main("20001", "ayi123").get();
        assertEquals(2, tabs(main).getTabWidget().getTabCount());
        tab(main, 1);
        waitFor("the user", () -> texts(main).containsAll(Arrays.asList("我的", "李阿姨", "阿姨", "幸福之家")));
    }

    @Test
    public void meTabWithoutTokenOpensSignIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Without a token MainActivity sends the user to sign-in with from=main as soon as it
        // starts.
        assertEquals("main", started().getStringExtra("from"));
        tab(main, -1);
        Intent signIn = started();
        assertEquals(UserRegisterLoginAct.class.getName(), signIn.getComponent().getClassName());
        assertEquals("usercenter", signIn.getStringExtra("from"));
    }

    @Test
    public void carerWithoutRealNameFillsItIn() throws Exception {
        // Carer 20003 has no real name, so the family form opens to collect one.
        main("20003", "ayi789");
        FamilyCreateAct fill = next(FamilyCreateAct.class);
        assertTrue(ShadowToast.showedToast("请填写真实姓名"));
        assertTrue(texts(fill).contains("加入家庭需要填写真实姓名"));
        // The spaces around the name are dropped: the server stores 陈阿姨 for user 5.
        type(fill, R.id.activity_family_create_edt, " 陈阿姨 ");
        click(fill, R.id.activity_family_create_submit);
        waitFor("the confirmation", () -> "修改成功".equals(toast()));
        next(MainActivity.class);
        assertEquals("陈阿姨", server.store.find("users", 5).get("name").getAsString());
    }

    @Test
    public void carerWithoutPhoneIsSentToBindOne() throws Exception {
        // Carer 20002 has no phone and is sent to sign-in with from=main_not_bind_phone, which
        // shows the bind form.
        main("20002", "ayi456");
        UserRegisterLoginAct bind = next(UserRegisterLoginAct.class);
        assertEquals("main_not_bind_phone", bind.getIntent().getStringExtra("from"));
        assertTrue(texts(bind).containsAll(Arrays.asList("阿姨绑定手机号", "发送验证码")));
    }

    @Test
    public void reopenedWithDataReloadsTheUser() throws Exception {
        ActivityController<MainActivity> main = main("10001", "lord123");
        // The nickname is changed on the server after the first load. It can only reach
        // CurrentUser if the reopen fetches the user again.
        server.store.find("users", 1).addProperty("nickname", "大明");
        // Reopening with a data Uri is the case that reloads the user.
        main.newIntent(intent(MainActivity.class).setData(Uri.parse("daydayup://main")));
        waitFor("the reloaded user", () -> "大明".equals(CurrentUser.getInstance().getNickname()));
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        // The update dialog shows for 1.1 here but not for 0.9 in the next test.
        JsonObject version = new JsonObject();
        version.addProperty("version_number", "1.1");
        version.addProperty("content", "修复了已知问题");
        server.store.root().add("version", version);
        MainActivity main = main("10001", "lord123").get();
        waitFor("the update dialog", () -> dialogShowing("发现新版本，请立即更新") != null);
        Dialog update = dialogShowing("发现新版本，请立即更新");
        assertTrue(texts(update.getWindow().getDecorView()).contains("修复了已知问题"));
        ((android.support.v7.app.AlertDialog) update).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // Only the success path is driven: the download is marked successful before the completion
        // broadcast is sent.
        assertEquals(Constants.BASE_URL + "/lastest.ayi.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        String path = shadowOf(request).getDestination().getPath();

        // The installed app and the downloaded archive get different signatures, so the first
        // completion broadcast must start no install.
        Signature appSignature = new Signature("0a0b");
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{appSignature};
        PackageInfo apk = new PackageInfo();
        apk.packageName = main.getPackageName();
        apk.signatures = new Signature[]{new Signature("0c0d")};
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(path, apk);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId());
        main.sendBroadcast(done);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Once the archive is signed like the app, the same broadcast starts the package installer
        // view.
        apk.signatures = new Signature[]{appSignature};
        main.sendBroadcast(done);
        idle();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void olderVersionOffersNoUpdate() throws Exception {
        JsonObject version = new JsonObject();
        version.addProperty("version_number", "0.9");
        server.store.root().add("version", version);
        main("10001", "lord123");
        settle();
        assertNull(dialogShowing("发现新版本，请立即更新"));
    }

    @Test
    public void storagePermissionIsAskedForUntilGranted() throws Exception {
        MainActivity main = main("10001", "lord123").get();
        // Storage permission is not granted at start, so the dialog is up as soon as the screen
        // is.
        Dialog ask = dialogShowing("存储权限不可用");
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + main.getPackageName(), settings.intent.getData().toString());
        // The settings screen is opened for result with request code 3333, which the results below
        // must reuse.
        assertEquals(3333, settings.requestCode);

        // Coming back without the permission shows a new dialog rather than the old one.
        shadowOf(main).callOnActivityResult(3333, Activity.RESULT_CANCELED, null);
        Dialog again = dialogShowing("存储权限不可用");
        assertTrue(again != null && again != ask);

        // With the permission granted, the same result code gives a success toast and dismisses
        // the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).callOnActivityResult(3333, Activity.RESULT_OK, null);
        assertEquals("权限获取成功", toast());
        assertFalse(again.isShowing());
    }

    @Test
    public void shareRequestSendsTheTextToWeChat() {
        // The list collects every request the WeChat stub receives, so the share can be checked
        // without the real app.
        List<BaseReq> sent = weChat();
        // No sign-in is needed: from=shareToAyi makes the screen share shareTxt as text as soon as
        // it starts.
        launch(MainActivity.class, intent(MainActivity.class).putExtra("from", "shareToAyi").putExtra("shareTxt", "今天的工作计划"));
        assertEquals(1, sent.size());
        assertEquals("今天的工作计划", ((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);
    }
}
