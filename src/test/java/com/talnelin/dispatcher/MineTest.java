/*
 * Tests the Mine tab and each screen reachable from it: profile and avatar upload, password
 * change, the privacy and agreement web pages, personal-information summaries, permission
 * switches, the web bridge and the about page. Every test reaches the tab through mineTab(), which
 * signs in through the real login screen, accepts the agreement dialog and taps the fifth tab. The
 * fake server's auth data supplies the user's name, centre and photo, and the tests change that
 * data in place through user(). Bitmaps of known widths let a test tell which avatar a view is
 * showing.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.dispatcher.bean.UserUsageStatistics;
import com.talnelin.dispatcher.customview.PasswordInputView;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.HttpType;
import com.talnelin.dispatcher.receiver.AndroidtoJs;
import com.talnelin.dispatcher.ui.AboutUsActivity;
import com.talnelin.dispatcher.ui.FeedBackActivity;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.WebViewActivity;
import com.talnelin.dispatcher.ui.activity.AdapterSafeInfoActivity;
import com.talnelin.dispatcher.ui.activity.IDInfoActivity;
import com.talnelin.dispatcher.ui.activity.ModifyPassWordActivity;
import com.talnelin.dispatcher.ui.activity.PersonalInfoActivity;
import com.talnelin.dispatcher.ui.activity.PersonalInfoListActivity;
import com.talnelin.dispatcher.ui.activity.PicVideoActivity;
import com.talnelin.dispatcher.ui.activity.PrivacyActivity;
import com.talnelin.dispatcher.ui.activity.SysPermissionManageActivity;
import com.talnelin.dispatcher.ui.fragment.MineFragment;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab and the screens it leads to. */
public class MineTest extends AppTestBase {

    /** Signs 10000001 in through the login screen, accepts the agreements on the index and opens the Mine tab. */
    private static ActivityController<IndexActivity> mineTab() {
        // Goes through the login screen, not a direct signIn, so the index is started with the
        // intent the login screen itself builds.
        LoginActivity login = login("10000001", "Abc12345");
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The controller is returned, not the activity, so a test can pause, stop and later resume
        // the index.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // The agreement dialog appears asynchronously; the wait also requires its confirm button,
        // so a different dialog does not satisfy it.
        waitFor("the agreements", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        tapTab(index.get(), R.id.item_tab5);
        return index;
    }

    private static View mineView(IndexActivity index) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** The width of the picture an avatar view shows. */
    private static int avatarWidth(View root) {
        // Assumes the avatar ImageView holds a BitmapDrawable; the bitmap width is what tells the
        // default, the server's and the uploaded picture apart.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.head)).getDrawable()).getBitmap().getWidth();
    }

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill is enough, because the tests compare only dimensions.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static JSONObject user(String userNo) {
        // Returns the JSONObject held inside the server's users array, which the tests then change
        // in place, for example to set photo_url.
        for (Object o : server.data("auth").getJSONArray("users")) {
            if (((JSONObject) o).getString("user_no").equals(userNo)) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(userNo);
    }

    @Test
    public void mineTabShowsNameCentreVersionAndTheServersAvatar() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(40, 30).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server keeps the PNG bytes, and the returned name becomes the user's photo_url, so
        // the tab loads this 40-pixel-wide picture.
        user("10000001").put("photo_url", server.storeFile(png.toByteArray(), ".png"));
        View mine = mineView(mineTab().get());
        assertEquals("张伟", text(mine, R.id.tv_phone));
        assertEquals("上海转运中心", text(mine, R.id.tv_name));
        assertEquals("v1.6.6", text(mine, R.id.tv_version));
        // The avatar is loaded asynchronously, so its width is polled until it reaches 40.
        waitFor("the avatar", () -> avatarWidth(mine) == 40);
    }

    @Test
    public void newAvatarFromThePickerIsUploadedAndShownOnTheTab() {
        ActivityController<IndexActivity> index = mineTab();
        click(mineView(index.get()).findViewById(R.id.rela_edit_myinfo));
        PersonalInfoActivity info = next(index.get(), PersonalInfoActivity.class);
        // Pausing and stopping the index mirrors it being covered by the info screen, so that
        // resume() at 446 is what refreshes the tab.
        index.pause().stop();
        View page = info.getWindow().getDecorView();
        assertEquals("10000001", text(page, R.id.tv_username));
        assertEquals("张伟", text(page, R.id.tv_account_name));
        assertEquals("上海转运中心", text(page, R.id.tv_org));
        // Before any upload, the avatar must be the built-in head image, compared by width.
        assertEquals(((BitmapDrawable) info.getDrawable(R.mipmap.head)).getBitmap().getWidth(), avatarWidth(page));

        click(info.findViewById(R.id.rl_user_info));
        View popup = popup();
        // The camera needs a card or 20 MB free (Robolectric's device has neither).
        click(popup.findViewById(R.id.tv_pop_one));
        assertEquals("手机内存不足不能拍照", latestToast());
        // The second pop-up entry picks from the gallery; galleryGives answers that request with a
        // 64×48 JPEG.
        click(popup.findViewById(R.id.tv_pop_two));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        galleryGives(info, jpeg.toByteArray());
        waitForToast("头像上传成功");
        // The upload must have stored a file under the name that is now the user's photo_url.
        assertTrue(server.files.containsKey(user("10000001").getString("photo_url")));

        click(info.findViewById(R.id.tv_download));
        assertArrayEquals(new String[]{"个人信息预览", "http://127.0.0.1:8765/web/user_account_info.html"}, webPage(info));

        info.finish();
        index.start().resume();
        // Only after the index restarts and resumes must the tab show the new 64-pixel-wide
        // avatar.
        waitFor("the new avatar on the tab", () -> avatarWidth(mineView(index.get())) == 64);
    }

    private static void type(ModifyPassWordActivity page, String old, String fresh, String again) {
        ((PasswordInputView) page.findViewById(R.id.oldPwdView)).setText(old);
        ((PasswordInputView) page.findViewById(R.id.newPwdView)).setText(fresh);
        ((PasswordInputView) page.findViewById(R.id.confirmPwdView)).setText(again);
        // All three fields are filled before the tap, so each call checks one combination of old,
        // new and repeated password.
        click(page.findViewById(R.id.confirmBtn));
    }

    @Test
    public void changedPasswordLogsOutAndSignsInAgain() {
        IndexActivity index = mineTab().get();
        click(mineView(index).findViewById(R.id.modify_password));
        ModifyPassWordActivity page = next(index, ModifyPassWordActivity.class);
        // With every field empty, the confirm button starts out disabled.
        assertFalse(page.findViewById(R.id.confirmBtn).isEnabled());
        type(page, "Abc12345", "New12345", "New54321");
        // A mismatched repeat is rejected on the device with a toast, before anything is sent.
        assertEquals("请确保两次输入密码一致", latestToast());
        type(page, "Abc12345", "New12", "New12");
        // "New12" has only 5 characters, which is below the 6–16 length the toast asks for.
        assertEquals("请输入6～16位数字或大小写字母", latestToast());
        type(page, "Wrong123", "New12345", "New12345");
        // A wrong old password can only be detected by the server, so its toast arrives
        // asynchronously and is waited for.
        waitForToast("原密码错误");

        type(page, "Abc12345", "New12345", "New12345");
        // A successful change starts the login screen; the success toast is read once that start
        // has happened.
        waitFor("the logout", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("密码修改成功", latestToast());
        LoginActivity login = next(page, LoginActivity.class);
        // The login screen comes back with the account number already filled in; only the new
        // password is typed.
        assertEquals("10000001", text(login, R.id.et_phone));
        ((EditText) login.findViewById(R.id.et_pwd)).setText("New12345");
        // The protocol checkbox must be ticked before the login button signs in.
        click(login.findViewById(R.id.cb_protocol));
        click(login.findViewById(R.id.btn_login));
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, IndexActivity.class);
    }

    /** The web page screen that `from` started: its title, and the address its WebView was asked for. */
    private static String[] webPage(Activity from) {
        WebViewActivity web = next(from, WebViewActivity.class);
        // Reads the title view and the last URL that the WebView was asked to load, not a page
        // that was actually fetched.
        return new String[]{text(web, R.id.title),
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl()};
    }

    @Test
    public void privacyPagesOpenTheAgreementAddresses() {
        IndexActivity index = mineTab().get();
        click(mineView(index).findViewById(R.id.feedback));
        PrivacyActivity privacy = next(index, PrivacyActivity.class);
        String web = "http://127.0.0.1:8765/web/";
        click(privacy.findViewById(R.id.rela_privacy_summary));
        assertArrayEquals(new String[]{"隐私摘要", web + "privacy_digest.html"}, webPage(privacy));
        click(privacy.findViewById(R.id.rl_privacy));
        assertArrayEquals(new String[]{"运盟隐私协议", web + "privacy_agreement.html"}, webPage(privacy));
        click(privacy.findViewById(R.id.rl_share));
        assertArrayEquals(new String[]{"第三方共享清单", web + "share_list.html"}, webPage(privacy));
    }

    private static void usage(String userNo, long ago, int head, int abnormal, int measure, int vehicle) {
        UserUsageStatistics row = new UserUsageStatistics();
        // time is set relative to now, so the 5- and 8-day-old rows fall on either side of the
        // one-week window.
        row.time = System.currentTimeMillis() - ago;
        row.username = userNo;
        row.headModifyCount = head;
        row.abnormalCount = abnormal;
        row.vehicleMeasureCount = measure;
        row.vehicleRecognizedCount = vehicle;
        row.save();
    }

    @Test
    public void personalInfoListShowsIdentityDeviceAndTheWeeksUsage() {
        long day = 86400000L;
        IndexActivity index = mineTab().get();
        // Rows are saved after sign-in and before the screens open; the summary is read only when
        // PicVideoActivity starts.
        usage("10000001", 60000, 1, 0, 0, 0);
        usage("10000001", 5 * day, 1, 0, 0, 0);
        usage("10000001", 60000, 0, 1, 0, 0);
        usage("10000001", 60000, 0, 0, 0, 1);
        usage("10000001", 8 * day, 0, 0, 1, 0);
        usage("10000003", 60000, 0, 0, 1, 0);
        click(mineView(index).findViewById(R.id.feedback));
        PrivacyActivity privacy = next(index, PrivacyActivity.class);
        click(privacy.findViewById(R.id.rl_info));
        PersonalInfoListActivity list = next(privacy, PersonalInfoListActivity.class);

        click(list.findViewById(R.id.rl_id_info));
        View id = next(list, IDInfoActivity.class).getWindow().getDecorView();
        assertEquals("10000001", text(id, R.id.tv_username));
        assertEquals("张伟", text(id, R.id.tv_account_name));
        assertEquals("上海转运中心", text(id, R.id.tv_org));

        click(list.findViewById(R.id.rl_adapter_safe_info));
        View device = next(list, AdapterSafeInfoActivity.class).getWindow().getDecorView();
        assertEquals(Build.VERSION.RELEASE, text(device, R.id.tv_os_version));
        DisplayMetrics dm = list.getResources().getDisplayMetrics();
        // The resolution text is height then width, joined by "*".
        assertEquals(dm.heightPixels + "*" + dm.widthPixels, text(device, R.id.tv_screen_resolution));

        click(list.findViewById(R.id.rl_pic_video));
        View usage = next(list, PicVideoActivity.class).getWindow().getDecorView();
        // Counts for the user over the last week: two head changes (1 min and 5 days ago), one
        // abnormal report and one recognised vehicle; the measuring rows are either 8 days old or
        // belong to another user, so that count is 0.
        assertEquals("2次", text(usage, R.id.tv_head_count));
        assertEquals("1次", text(usage, R.id.tv_abnormal_count));
        assertEquals("1次", text(usage, R.id.tv_vehicle_count));
        assertEquals("0次", text(usage, R.id.tv_measure_count));
    }

    @Test
    public void permissionSwitchesShowTheGrantsAndLeadToTheAppSettings() {
        // The camera grant is made before the screen opens, so the switch starts out checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IndexActivity index = mineTab().get();
        click(mineView(index).findViewById(R.id.feedback));
        PrivacyActivity privacy = next(index, PrivacyActivity.class);
        click(privacy.findViewById(R.id.rl_permission_manage));
        SysPermissionManageActivity page = next(privacy, SysPermissionManageActivity.class);
        Switch camera = page.findViewById(R.id.switch_photo);
        assertTrue(camera.isChecked());
        assertEquals(View.GONE, page.findViewById(R.id.rl_file).getVisibility());

        // The switch only asks the user to go to the settings; back from there it shows the grant again.
        click(camera);
        assertEquals("请前往系统设置中关闭相机权限", latestDialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to the system's application details page for this
        // package.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talnelin.dispatcher", settings.getDataString());
        // The switch stays unchecked while the settings page is open; returning from it re-reads
        // the real grant and checks it again.
        assertFalse(camera.isChecked());
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isChecked());
    }

    @Test
    public void webPageGetsTheAppsBridge() {
        IndexActivity index = mineTab().get();
        click(mineView(index).findViewById(R.id.feedback));
        PrivacyActivity privacy = next(index, PrivacyActivity.class);
        click(privacy.findViewById(R.id.rl_privacy));
        WebViewActivity web = next(privacy, WebViewActivity.class);
        WebView view = web.findViewById(R.id.mWebView);
        // JavaScript must be enabled for the "android" bridge to be reachable from the page.
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // Only pages on the agreement's host keep the bridge: a link to another site opens in the browser.
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/web/share_list.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/"));
        // The foreign link is handed to an outside activity with the URL as its data.
        assertEquals("https://example.org/", shadowOf(web).getNextStartedActivity().getDataString());
        AndroidtoJs bridge = (AndroidtoJs) shadowOf(view).getJavascriptInterface("android");
        bridge.showToast("来自页面");
        assertEquals("来自页面", latestToast());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(8, 8).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bridge accepts an image as a data: URI holding base64 PNG bytes without line breaks.
        bridge.jsSaveBase64ToNativeAlbum("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals("已保存到相册", latestToast());
    }

    @Test
    public void aboutShowsTheVersionCallsTheOfficeAndOpensTheRecordAndFeedbackPages() {
        IndexActivity index = mineTab().get();
        click(mineView(index).findViewById(R.id.about));
        AboutUsActivity about = next(index, AboutUsActivity.class);
        assertEquals("版本号：1.6.6", text(about, R.id.version));
        click(about.findViewById(R.id.rela_phone));
        click(popup().findViewById(R.id.phoneNo));
        // Tapping the number in the pop-up dials it.
        assertEquals("021-55550123", dialed(about));
        click(about.findViewById(R.id.tv_icp));
        // The record link opens in the web page screen with an empty title.
        assertArrayEquals(new String[]{"", "https://beian.miit.gov.cn/"}, webPage(about));
        // HttpConstant.MODE is static and shared by every test, so it is restored to RLS in
        // finally even if the assertion fails.
        HttpConstant.MODE = HttpType.PRE;
        try {
            // In PRE mode the version text gets a "UAT" suffix; a fresh AboutUsActivity is started
            // so the text is computed under the new mode.
            assertEquals("版本号：1.6.6UAT", text(start(AboutUsActivity.class, new Intent()), R.id.version));
        } finally {
            HttpConstant.MODE = HttpType.RLS;
        }

        // Nothing in the app starts the feedback form: the system does, from its manifest entry.
        FeedBackActivity feedback = start(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        // The feedback form is a web page, loaded from a fixed URL.
        assertEquals("意见反馈", text(feedback, R.id.title));
        assertEquals("https://jinshuju.net/f/5x4ytL",
                shadowOf((WebView) feedback.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
