/*
 * Family notices as a user runs them: the list, the editor (send, edit, delete, photos from the
 * picker, members to remind, invite), the detail (from the list and from a push), against the
 * server replacement; then the rules they rest on.
 */
package com.fenvilio.daydayup.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.TestBase;
import com.fenvilio.daydayup.models.CurrentUser;
import com.fenvilio.daydayup.models.NoticeModel2;
import com.fenvilio.daydayup.models.NoticeObjModel;
import com.fenvilio.daydayup.utils.HttpRequestHelper2;
import com.fenvilio.daydayup.views.activity.ActiveDetail.ActiveNoticeDetail;
import com.fenvilio.daydayup.views.activity.MainActivity;
import com.fenvilio.daydayup.views.activity.announcement.MyFamilyNoticeAct;
import com.fenvilio.daydayup.views.activity.announcement.SendAnnouncementAct;
import com.fenvilio.daydayup.views.activity.picshow.PicSingleShowAct;
import com.fenvilio.daydayup.views.activity.user.UserRegisterInviteUserAct;
import com.fenvilio.daydayup.views.viewcustom.album.ImageController;
import com.fenvilio.daydayup.views.viewcustom.album.PickOrTakeImageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs family notices through the screens a user touches: the list, the editor, the detail and the
 * photo picker. Each test works against the test server's store, which holds four notices and
 * reads back what was saved. Notices are opened from the list, from a push payload or from a model
 * put in the intent. Photos reach the editor through the picker answering as the gallery would.
 * The helpers share one static editor controller, so pickPhotos can take the editor behind the
 * picker and back. A second group pins single rules: the guide, empty text, hand screens, delete
 * rights, push parsing, photo rows and the picker's limit.
 */
public class NoticeTest extends TestBase {

    // ---- jobs ----

    @Test
    public void sendNoticeWithPhotosAndMembersFromTheList() throws Exception {
        // Account 10001 is a lord, which gives the list its add button and the detail its edit
        // bar.
        signIn("10001", "lord123");
        MyFamilyNoticeAct list = launch(MyFamilyNoticeAct.class);
        // The store holds four notices, yet only three rows appear in this list.
        waitFor("the notices", () -> rows(list).size() == 3);
        // Rows run from notice 3 down to notice 1, so the newest notice comes first.
        assertEquals(Arrays.asList("洗衣液和洗洁精快用完了", "冰箱里的牛奶请在周三前喝完", "周六家里来客人，请提前把客厅收拾干净"), rows(list));
        click(list, R.id.topbar_next_txt);
        SendAnnouncementAct editor = openEditor();
        // On a new notice, the editor starts with the first member chip already chosen.
        assertEquals(Arrays.asList("王先生"), chosen(editor)); // the first member, preselected
        chip(editor, "李阿姨").performClick();
        type(editor, R.id.activity_send_tv, "下午三点接孩子");
        List<File> photos = pickPhotos(editor, 2);
        // Returning from the picker reloads the members, but the choices made before leaving
        // survive the reload.
        assertEquals(Arrays.asList("王先生", "李阿姨"), chosen(editor)); // kept over the reload on return
        click(editor, R.id.activity_send_btnadd);
        waitFor("sent", () -> "发布成功".equals(toast()));
        MyFamilyNoticeAct after = next(MyFamilyNoticeAct.class);
        waitFor("the new notice first", () -> rows(after).size() == 4 && rows(after).get(0).equals("下午三点接孩子"));
        // The store had four notices, so the new one gets id 5.
        JsonObject notice = server.store.find("notices", 5);
        assertEquals("下午三点接孩子", notice.get("title").getAsString());
        // Member ids are 1 for 王先生 and 2 for 李阿姨, in the order the chips were chosen.
        assertEquals("[1,2]", notice.get("remind_ids").toString());
        JsonArray stored = notice.getAsJsonArray("photos");
        for (int i = 0; i < 2; i++) {
            // Each stored photo path is fetched from the server, and its bytes must equal the file
            // handed to the picker, which proves the upload was not altered.
            try (InputStream in = new URL(server.url() + stored.get(i).getAsString()).openStream()) {
                assertTrue(Arrays.equals(Files.readAllBytes(photos.get(i).toPath()), in.readAllBytes()));
            }
        }
    }

    @Test
    public void editNoticeFromItsDetail() throws Exception {
        signIn("10001", "lord123");
        // Row 0 is the newest notice, which is notice 3.
        ActiveNoticeDetail detail = openDetailFromList(0); // notice 3: four photos, reminds 1 and 3
        // The detail shows the author and the reminded members joined by spaces, each followed by
        // one space.
        assertTrue(texts(detail).containsAll(Arrays.asList("洗衣液和洗洁精快用完了", "李阿姨", "王先生 王太太 ")));
        click(detail, R.id.act_notice_detail_bottom_layout);
        SendAnnouncementAct editor = openEditor();
        assertEquals("编辑小黑板", ((TextView) editor.findViewById(R.id.topbar_title_txt)).getText().toString());
        // Notice 3 reminds ids 1 and 3, so those two chips open as chosen.
        assertEquals(Arrays.asList("王先生", "王太太"), chosen(editor));
        chip(editor, "王太太").performClick();
        chip(editor, "张阿姨").performClick();
        type(editor, R.id.activity_send_tv, "洗衣液买好了");
        pickPhotos(editor, 1);
        click(editor, R.id.topbar_next_txt);
        waitFor("saved", () -> "更新小黑板".equals(toast()));
        next(MyFamilyNoticeAct.class);
        JsonObject notice = server.store.find("notices", 3);
        assertEquals("洗衣液买好了", notice.get("title").getAsString());
        // Unchoosing 王太太 (id 3) and choosing 张阿姨 (id 4) turns the list [1,3] into [1,4].
        assertEquals("[1,4]", notice.get("remind_ids").toString());
        String photos = notice.get("photos").toString();
        // The four photos already on the notice keep their paths and order, and the new one is
        // appended under "/upload/".
        assertTrue(photos, photos.matches("\\[\"/img/notice_shelf1.png\",\"/img/notice_shelf2.png\",\"/img/notice_shelf3.png\",\"/img/notice_shelf4.png\",\"/upload/[^\"]+\"]"));
    }

    @Test
    public void deleteNoticeClosesTheDetailToo() throws Exception {
        signIn("10003", "lord789");
        // Row 1 is notice 2.
        ActiveNoticeDetail detail = openDetailFromList(1); // notice 2
        click(detail, R.id.act_notice_detail_bottom_layout);
        // The request is peeked before next() consumes it, so that the editor's result can later
        // be routed back to the detail.
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SendAnnouncementAct editor = openEditor();
        click(editor, R.id.topbar_delete_tv);
        waitFor("deleted", () -> "删除成功".equals(toast()));
        assertNull(server.store.find("notices", 2));
        assertTrue(editor.isFinishing());
        // Handing the editor's delete result back to the detail makes the detail finish as well.
        shadowOf(detail).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void noticeFromAPushShowsItAndBackGoesToTheMainScreen() throws Exception {
        signIn("20001", "ayi123");
        // A push carries its target as JSON in "extraMap". The "u" link names notice 2, and the
        // query after it is ignored for the lookup.
        ActiveNoticeDetail detail = launch(ActiveNoticeDetail.class, push("{\"u\":\"/n/2?date=2026-05-01\"}"));
        waitFor("the notice", () -> texts(detail).contains("冰箱里的牛奶请在周三前喝完"));
        assertTrue(texts(detail).containsAll(Arrays.asList("王太太", "李阿姨 张阿姨 ")));
        // The bottom edit bar is hidden for a carer.
        assertEquals(View.GONE, detail.findViewById(R.id.act_notice_detail_bottom_layout).getVisibility()); // a carer
        ViewGroup row = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.act_notice_detail_pic_layout)).getChildAt(0);
        // Tapping the first photo opens the single-picture viewer with the photo's full server
        // URL.
        row.getChildAt(0).performClick();
        assertEquals(server.url() + "/img/notice_milk.png", started(PicSingleShowAct.class).getStringExtra("weburl"));
        // A detail opened from a push goes to the main screen on back instead of just closing.
        click(detail, R.id.topbar_back_img);
        started(MainActivity.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void inviteFromTheEditor() throws Exception {
        signIn("10001", "lord123");
        SendAnnouncementAct editor = launch(SendAnnouncementAct.class);
        // The add-member button opens a dialog with two invite choices: the butler one opens the
        // invite screen with the role "user", and the family one with "lord".
        click(editor, R.id.activity_food_basket_add_maker);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_invite_butler).performClick();
        assertEquals("user", started(UserRegisterInviteUserAct.class).getStringExtra("role"));
        click(editor, R.id.activity_food_basket_add_maker);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_invite_family).performClick();
        assertEquals("lord", started(UserRegisterInviteUserAct.class).getStringExtra("role"));
        // Making a choice dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textBoxTakesFocusOnTapAndGrowsPastSixLines() throws Exception {
        signIn("10001", "lord123");
        SendAnnouncementAct editor = launch(SendAnnouncementAct.class);
        EditText text = editor.findViewById(R.id.activity_send_tv);
        assertFalse(text.hasFocus());
        // A tap anywhere on the surrounding layout moves focus into the text box.
        click(editor, R.id.activity_send_layout);
        assertTrue(text.hasFocus());
        int height = text.getHeight();
        // The window focus callback is where the editor fixes the box's height. Up to six lines,
        // that measured height holds; at eight lines, the box switches to WRAP_CONTENT and grows.
        editor.onWindowFocusChanged(true);
        text.setText("1\n2\n3\n4\n5\n6");
        assertEquals(height, text.getLayoutParams().height);
        text.setText("1\n2\n3\n4\n5\n6\n7\n8");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.getLayoutParams().height);
    }

    // ---- rules and branches ----

    /** The editor's first-use guide shows once its members are in, on its first open only. */
    @Test
    public void theGuideShowsOnTheFirstOpenOnly() throws Exception {
        signIn("10001", "lord123");
        String guide = "点选家庭成员，发布后会提醒他们查看";
        // Each call builds a fresh editor. Only the first open shows the guide, so whatever
        // remembers the first open outlives the activity.
        assertTrue(texts(openEditorLoaded(new Intent())).contains(guide));
        assertFalse(texts(openEditorLoaded(new Intent())).contains(guide));
    }

    @Test
    public void emptyNoticeIsRefusedWhenNewAndWhenEdited() throws Exception {
        signIn("10001", "lord123");
        SendAnnouncementAct editor = openEditorLoaded(new Intent());
        click(editor, R.id.activity_send_btnadd);
        assertEquals("不能发布空内容", toast());
        ShadowToast.reset();
        // Notice 1 has no photos, so clearing its text leaves it empty.
        SendAnnouncementAct edit = openEditorLoaded(new Intent().putExtra("editModel", notice("1"))); // no photo
        type(edit, R.id.activity_send_tv, "");
        click(edit, R.id.activity_send_btnadd);
        assertEquals("不能发布空内容", toast());
        idle();
        // Neither refusal reached the server: the store still has four notices, and notice 1 keeps
        // its title.
        assertEquals(4, server.store.all("notices").size());
        assertEquals("周六家里来客人，请提前把客厅收拾干净", server.store.find("notices", 1).get("title").getAsString());
        // A single space passes the editor's own emptiness check, is sent, and is refused by the
        // server. The editor shows the same message and stays open.
        for (SendAnnouncementAct blank : Arrays.asList(editor, edit)) { // the server refuses blanks; the editor says why
            ShadowToast.reset();
            type(blank, R.id.activity_send_tv, " ");
            click(blank, R.id.activity_send_btnadd);
            waitFor("the server's refusal", () -> "不能发布空内容".equals(toast()));
            assertFalse(blank.isFinishing());
        }
    }

    @Test
    public void noticeFromAHandScreenCarriesTheHandAndGoesBack() throws Exception {
        signIn("10001", "lord123");
        // Coming from the "obj_detail2" hand screen, the editor sends the hand id given in the
        // extra and finishes without opening the list.
        SendAnnouncementAct plain = openEditorLoaded(new Intent().putExtra("from", "obj_detail2").putExtra("from_hand_id", 7));
        type(plain, R.id.activity_send_tv, "把阳台收拾一下");
        click(plain, R.id.activity_send_btnadd);
        waitFor("sent", () -> plain.isFinishing());
        NoticeObjModel.DataBean.ItemsBean template = new NoticeObjModel.DataBean.ItemsBean();
        template.setId(12);
        template.setHand_id(9);
        template.setContent("每周给绿植浇水");
        // Coming from "objdetail" with a template, the editor fills the text from the template.
        SendAnnouncementAct fromTemplate = openEditorLoaded(new Intent().putExtra("from", "objdetail").putExtra("model", template).putExtra("from_hand_id", 7));
        assertEquals("每周给绿植浇水", ((EditText) fromTemplate.findViewById(R.id.activity_send_tv)).getText().toString());
        click(fromTemplate, R.id.activity_send_btnadd);
        waitFor("sent", () -> fromTemplate.isFinishing());
        // Neither hand-screen send started the notice list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no list
        // The plain hand send became notice 5 with hand 7 from the extra, and it reminds only the
        // preselected member 1.
        assertEquals(7, server.store.find("notices", 5).get("from_hand_id").getAsInt());
        assertEquals("[1]", server.store.find("notices", 5).get("remind_ids").toString()); // the preselected member
        // The template send became notice 6. Its hand id 9 comes from the template and overrides
        // the extra's 7, and the template's id 12 is sent as prompt_ids.
        assertEquals(9, server.store.find("notices", 6).get("from_hand_id").getAsInt());
        assertEquals("12", server.store.find("notices", 6).get("prompt_ids").getAsString());
    }

    @Test
    public void onlyALordDeletes() throws Exception {
        signIn("20001", "ayi123");
        SendAnnouncementAct editor = openEditorLoaded(new Intent().putExtra("editModel", notice("1")));
        // Clearing earlier dialogs means any dialog found afterwards must come from these taps.
        ShadowDialog.reset();
        // A carer taps both delete controls. No progress dialog appears, the editor stays open and
        // all four notices remain, so no delete request was made.
        click(editor, R.id.topbar_delete);
        click(editor, R.id.topbar_delete_tv);
        settle();
        assertNull("a delete request's progress dialog", ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());
        assertEquals(4, server.store.all("notices").size());
    }

    @Test
    public void pushPayloadParsing() throws Exception {
        signIn("10001", "lord123");
        // A link without a query still opens notice 1.
        ActiveNoticeDetail noQuery = launch(ActiveNoticeDetail.class, push("{\"u\":\"/n/1\"}"));
        waitFor("the notice", () -> texts(noQuery).contains("周六家里来客人，请提前把客厅收拾干净"));
        // Notice 4 gets the server's "does not exist" answer, and the content view is never shown.
        ActiveNoticeDetail otherFamily = launch(ActiveNoticeDetail.class, push("{\"u\":\"/n/4?date=1\"}"));
        waitFor("the answer", () -> "小黑板不存在".equals(toast()));
        assertNull(otherFamily.findViewById(R.id.act_notice_detail_content));
        // A payload without a "u" key opens nothing.
        ActiveNoticeDetail noLink = launch(ActiveNoticeDetail.class, push("{\"x\":\"/n/1\"}"));
        idle();
        assertNull(noLink.findViewById(R.id.act_notice_detail_content));
    }

    @Test
    public void photosShowInRowsOfThreeAndTheNoticeKeepsThemAll() throws Exception {
        signIn("10001", "lord123"); // a LORD, who has the edit bar
        // Builds notices with one to nine photos, gives each one straight to the detail as a
        // model, and counts the tiles in each row.
        for (int n = 1; n <= 9; n++) {
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                photos.add("\"/img/p" + i + ".png\"");
            }
            NoticeModel2 model = new Gson().fromJson("{\"title\":\"n" + n + "\",\"photos\":" + photos + "}", NoticeModel2.class);
            ActiveNoticeDetail detail = launch(ActiveNoticeDetail.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActiveNoticeDetail.class).putExtra("data", model));
            LinearLayout pics = detail.findViewById(R.id.act_notice_detail_pic_layout);
            List<Integer> rows = new ArrayList<>();
            for (int r = 0; r < pics.getChildCount(); r++) {
                rows.add(((ViewGroup) pics.getChildAt(r)).getChildCount());
            }
            List<Integer> expected = new ArrayList<>();
            // The expected rows hold three photos each, with the remainder last: seven photos give
            // 3, 3 and 1.
            for (int left = n; left > 0; left -= 3) {
                expected.add(Math.min(3, left));
            }
            assertEquals("rows of " + n, expected, rows);
            ((ViewGroup) pics.getChildAt(rows.size() - 1)).getChildAt(0).performClick();
            // The first tile of the last row holds photo 3 × (rows − 1): with seven photos, that
            // is p6.
            assertEquals(server.url() + "/img/p" + (3 * (rows.size() - 1)) + ".png", started(PicSingleShowAct.class).getStringExtra("weburl"));
            click(detail, R.id.act_notice_detail_bottom_layout);
            // The model passed to the editor still holds every photo, not just the ones shown.
            NoticeModel2 edited = (NoticeModel2) started(SendAnnouncementAct.class).getSerializableExtra("editModel");
            assertEquals(n, edited.getPhotos().size());
        }
    }

    @Test
    public void pickerTakesAtMostWhatIsLeftAndTakesCameraPhotos() throws Exception {
        // The picker is told seven photos are already in use.
        PickOrTakeImageActivity picker = launch(PickOrTakeImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickOrTakeImageActivity.class).putExtra("currentPicNums", 7));
        List<File> given = giveGallery(picker, 3);
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("path");
        // Three offered photos come back as two paths.
        assertEquals(2, paths.size());
        // The returned path is a separate file whose bytes match the second gallery photo.
        assertTrue(Arrays.equals(Files.readAllBytes(given.get(1).toPath()), Files.readAllBytes(new File(paths.get(1)).toPath())));
        // The picked images are also recorded in the ImageController singleton, in the same order.
        assertEquals(paths.get(0), ImageController.getInstance().models.get(0).getPath());

        PickOrTakeImageActivity camera = launch(PickOrTakeImageActivity.class);
        // The camera permission is granted before the tap, so the capture intent is started
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(camera, R.id.act_pick_image_camera);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names the file the camera should write, and its URI path starts with
        // "/cache/".
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera writes there: cache-path "cache"
        // Stripping the "/cache/" prefix maps the URI onto the picker's cache directory, where the
        // test writes the photo as the camera would.
        Files.copy(photo().toPath(), new File(camera.getCacheDir(), output.getPath().substring("/cache/".length())).toPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // A camera shot returns exactly one path.
        assertEquals(1, shadowOf(camera).getResultIntent().getStringArrayListExtra("path").size());
    }

    // ---- helpers ----

    private static Intent push(String extraMap) {
        // Builds a detail intent marked as coming from a push, with the payload JSON exactly as
        // given.
        return new Intent(RuntimeEnvironment.getApplication(), ActiveNoticeDetail.class)
                .putExtra("from", "push").putExtra("title", "小黑板").putExtra("extraMap", extraMap);
    }

    /** The notice as the server sends it. */
    private static NoticeModel2 notice(String id) {
        // Fetches the notice through the app's own API client with the current token, so the edit
        // model has the shape the server sends.
        return HttpRequestHelper2.getInstance().getApiServes()
                .getNoticeDetail(id, CurrentUser.getInstance().getToken()).blockingFirst().getData();
    }

    private static ActiveNoticeDetail openDetailFromList(int row) throws Exception {
        MyFamilyNoticeAct list = launch(MyFamilyNoticeAct.class);
        waitFor("the notices", () -> rows(list).size() == 3);
        ((RecyclerView) list.findViewById(R.id.act_my_notice_recy)).getChildAt(row).performClick();
        return next(ActiveNoticeDetail.class);
    }

    /**
     * Holds the controller of the editor that openEditorLoaded built last. pickPhotos drives its
     * lifecycle, so that editor must be the one passed to it.
     */
    private static ActivityController<SendAnnouncementAct> editorCtl;

    /** The editor the screen under test started, once its members are shown. */
    private static SendAnnouncementAct openEditor() throws Exception {
        // Reuses the intent the previous screen started, so the editor receives that screen's
        // extras.
        return openEditorLoaded(started(SendAnnouncementAct.class));
    }

    private static SendAnnouncementAct openEditorLoaded(Intent extras) throws Exception {
        editorCtl = Robolectric.buildActivity(SendAnnouncementAct.class,
                extras.setClass(RuntimeEnvironment.getApplication(), SendAnnouncementAct.class)).setup();
        SendAnnouncementAct editor = editorCtl.get();
        // The editor counts as ready once its member strip holds five children.
        waitFor("the members", () -> flex(editor).getChildCount() == 5);
        return editor;
    }

    /**
     * Reads only the rows laid out on screen, which covers the whole list for these short lists.
     */
    private static List<String> rows(MyFamilyNoticeAct list) {
        List<String> out = new ArrayList<>();
        RecyclerView recy = list.findViewById(R.id.act_my_notice_recy);
        for (int i = 0; i < recy.getChildCount(); i++) {
            out.add(((TextView) recy.getChildAt(i).findViewById(R.id.item_my_notice_content)).getText().toString());
        }
        return out;
    }

    private static ViewGroup flex(Activity editor) {
        return editor.findViewById(R.id.activity_send_notice_flex);
    }

    private static TextView chip(Activity editor, String label) {
        for (int i = 0; i < flex(editor).getChildCount(); i++) {
            TextView chip = (TextView) flex(editor).getChildAt(i);
            if (label.equals(chip.getText().toString())) {
                return chip;
            }
        }
        // Fails the test when no chip carries the label, instead of returning null.
        throw new AssertionError("no chip " + label);
    }

    /** The chips shown as chosen (white text on orange). */
    private static List<String> chosen(Activity editor) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flex(editor).getChildCount(); i++) {
            TextView chip = (TextView) flex(editor).getChildAt(i);
            // A chosen chip has its text colour set to opaque white, 0xFFFFFFFF.
            if (chip.getCurrentTextColor() == 0xFFFFFFFF) {
                out.add(chip.getText().toString());
            }
        }
        return out;
    }

    private static View tile(Activity editor, int index) {
        // Idles first so the grid reflects the latest photo count.
        idle();
        RecyclerView recy = editor.findViewById(R.id.activity_send_photo_recy);
        int[] tiles = {R.id.item_album_tile0, R.id.item_album_tile1, R.id.item_album_tile2};
        // Each grid row holds three tiles, so index 4 is row 1, tile 1.
        return recy.getChildAt(index / 3).findViewById(tiles[index % 3]);
    }

    /** Taps the grid's add tile, picks n gallery photos in the picker and hands its answer back. */
    private static List<File> pickPhotos(SendAnnouncementAct editor, int n) throws Exception {
        RecyclerView recy = editor.findViewById(R.id.activity_send_photo_recy);
        int last = 0;
        // The last visible tile of the nine-tile grid is the add tile. A row is checked before its
        // tile is looked up, because rows past the photos are not laid out.
        for (int i = 0; i < 9; i++) {
            if (recy.getChildAt(i / 3) != null && tile(editor, i).getVisibility() == View.VISIBLE) {
                last = i;
            }
        }
        tile(editor, last).performClick();
        // Peeked rather than taken, so that next() can still open the picker from the same
        // request.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        PickOrTakeImageActivity picker = next(PickOrTakeImageActivity.class);
        // Pausing and stopping the editor mirrors it going behind the picker.
        editorCtl.pause().stop();
        List<File> given = giveGallery(picker, n);
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Restarting and resuming it mirrors its return, which reloads the members, so the test
        // waits for the five children again.
        editorCtl.restart().resume(); // back on screen: the member list reloads
        waitFor("the members again", () -> flex(editor).getChildCount() == 5);
        return given;
    }

    /** Taps "从相册选择" and answers as the gallery would, with n photos as file URIs. */
    private static List<File> giveGallery(PickOrTakeImageActivity picker, int n) throws Exception {
        click(picker, R.id.act_pick_image_gallery);
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The picker asks the gallery for several items at once.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        List<File> files = new ArrayList<>();
        Intent answer = new Intent();
        for (int i = 0; i < n; i++) {
            files.add(photo());
            Uri uri = Uri.fromFile(files.get(i));
            // The first URI creates the ClipData, and each later one is added to it, as a gallery
            // returning several photos would.
            if (i == 0) {
                answer.setClipData(ClipData.newRawUri("photo", uri));
            } else {
                answer.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, answer);
        // The picker finishes as soon as the gallery answers.
        assertTrue(picker.isFinishing());
        return files;
    }

    /**
     * Counts the photos made in this JVM, so each one gets a different colour.
     */
    private static int photoCount;

    /** A small PNG of its own colour, as a file of the device's gallery. */
    private static File photo() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // A different colour at the first pixel makes every file's bytes differ, so the byte
        // comparisons can tell the photos apart.
        image.setRGB(0, 0, 0x102030 * ++photoCount);
        File file = File.createTempFile("gallery", ".png");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
