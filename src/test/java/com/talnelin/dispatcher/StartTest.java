/*
 * Tests the start sequence with Robolectric-driven activities. It covers the splash's privacy
 * dialog and routing, the checks login makes on its input, the server's answers, the forced
 * first-login password change, the update offer on the index, tab switching and logout. Tests
 * build their state with the base class's helpers (start, signIn, login, type, next, waitFor) and
 * talk to the test server behind the base's server field. Several tests seed or read account
 * values through AccountMgr to check what the screens stored.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.RePwdActivity;
import com.talnelin.dispatcher.ui.SplashActivity;
import com.talnelin.dispatcher.ui.fragment.MineFragment;
import com.talnelin.dispatcher.ui.fragment.MsgFragment;
import com.talnelin.dispatcher.ui.fragment.OrderFragment;
import com.talnelin.dispatcher.ui.fragment.WaybillFragment;
import com.talnelin.dispatcher.ui.fragment.WorkStationFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start: splash, privacy dialog, login, the first-login password and the update check. */
public class StartTest extends AppTestBase {

    /**
     * Starts a fresh splash and returns only once the latest dialog holds the confirm view, so
     * callers can click that view or the disagree view right away.
     */
    private static SplashActivity splashUntilDialog() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        return splash;
    }

    @Test
    public void agreeingToThePrivacyDialogLeadsToLoginWithTheBoxTicked() {
        SplashActivity splash = splashUntilDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(((CheckBox) login.findViewById(R.id.cb_protocol)).isChecked());
        // Agreeing stores the agreement version as the string "3", read back through a new
        // AccountMgr on the login activity.
        assertEquals("3", new AccountMgr(login).getVal(UniqueKey.AGREEMENT_VER));
    }

    @Test
    public void disagreeingLeavesTheSplashForLoginWithTheBoxUnticked() {
        SplashActivity splash = splashUntilDialog();
        // Disagreeing finishes the splash but still starts login, this time with the protocol box
        // clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(splash.isFinishing());
        LoginActivity login = next(splash, LoginActivity.class);
        assertFalse(((CheckBox) login.findViewById(R.id.cb_protocol)).isChecked());
    }

    @Test
    public void aStoredTokenGoesStraightToTheIndex() {
        // With a stored sign-in in place, the splash starts the index and no privacy dialog is
        // awaited.
        signIn("10000001", "1");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the index", () -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, IndexActivity.class);
    }

    @Test
    public void theSplashFillsTheScreen() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The window flags must carry FLAG_FULLSCREEN once the splash has been created.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void theIconTappedWhileTheAppRunsOnlyClosesItsNewSplash() throws Exception {
        signIn("10000001", "1");
        // Built by hand instead of through start, so that the task-root flag can be cleared before
        // setup runs onCreate.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A launcher intent on an activity that is not the task root is what Android delivers when
        // the icon is tapped while the task already exists.
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.setup();
        // After idling, the splash must be finishing and must have started nothing, so it only
        // closed itself.
        idleAWhile();
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void loginChecksItsInputBeforeAskingTheServer() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The protocol box starts clear, so even valid input is stopped first by the protocol
        // toast.
        type(login, "10000001", "Abc12345");
        assertEquals("请先勾选下方隐私协议", latestToast());
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        // Each row holds the work number, the password and the expected toast; every row breaks
        // one rule while the other field is valid, so each toast shows that one check.
        String[][] cases = {
                {"", "Abc12345", "请输入工号"},
                {"1234567", "Abc12345", "请输入正确的8位工号"},
                {"10000001", "", "请输入密码"},
                {"10000001", "Abc12", "密码长度为6-16位"},
                {"00999999", "Abc12345", "调度端暂未对总调开放"},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            assertEquals(c[2], latestToast());
        }
        // With no active network, the same valid input yields the connection toast and starts no
        // activity, so the network is checked before any request goes out.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, "10000001", "Abc12345");
        assertEquals("网络连接失败，请检查网络", latestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void onAWifiOnlyDeviceLoginFetchesThePrivacyAgreementWhenTheNetworkComesUp() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi entry with no mobile entry stands for a device that has no mobile
        // radio.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Sending the connectivity broadcast triggers the fetch; the wait ends once a privacy URL
        // has been stored in AccountMgr.
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the agreements", () -> !new AccountMgr(login).getVal(UniqueKey.PRIVACY_AGREEMENT_URL).isEmpty());
        click(login.findViewById(R.id.tv_protocol));
        // Tapping the protocol link starts a screen whose url extra is the stored address on the
        // local test server.
        assertEquals("http://127.0.0.1:8765/web/privacy_agreement.html", shadowOf(login).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheIndex() {
        // The wrong password brings up the server's refusal dialog while the login screen stays
        // open, so type retries on that same activity.
        LoginActivity login = login("10000001", "Abc99999");
        waitForDialog("用户名或密码错误");
        type(login, "10000001", "Abc12345");
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, IndexActivity.class);
        AccountMgr mgr = new AccountMgr(RuntimeEnvironment.getApplication());
        // A successful login stores the user's full name and a non-empty token in the
        // application's AccountMgr.
        assertEquals("张伟", mgr.getVal(UniqueKey.FULL_NAME));
        assertFalse(mgr.getVal(UniqueKey.TOKEN).isEmpty());
    }

    @Test
    public void theFirstLoginSetsANewPasswordThatThenLogsIn() {
        // Account 10000002 with this password is sent to the password screen instead of the index.
        LoginActivity login = login("10000002", "111111");
        waitFor("the password screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Peeked, not taken, so the intent stays queued for next and can still be handed to
        // returnResult as the original request.
        Intent toRePwd = shadowOf(login).peekNextStartedActivity();
        RePwdActivity rePwd = next(login, RePwdActivity.class);
        ((EditText) rePwd.findViewById(R.id.et_new_pwd)).setText("Abcd1234");
        ((EditText) rePwd.findViewById(R.id.et_renew_pwd)).setText("Abcd1234");
        click(rePwd.findViewById(R.id.tv_sure));
        waitFor("the new password to be stored", rePwd::isFinishing);
        // 303 is the result code the password screen finishes with; returnResult passes it back to
        // login the way onActivityResult would.
        assertEquals(303, shadowOf(rePwd).getResultCode());
        returnResult(login, toRePwd, rePwd);
        type(login, "10000002", "Abcd1234");
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, IndexActivity.class);
    }

    @Test
    public void theIndexOffersAnOlderVersionTheLatestDownloadedForTheInstallerAndTheLatestNothing() throws Exception {
        new AccountMgr(RuntimeEnvironment.getApplication()).putString(UniqueKey.AGREEMENT_VER, "3"); // agreed at the splash
        LoginActivity login = login("10000001", "Abc12345");
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, IndexActivity.class);
        // First pass: with the server's default latest version, every dialog the index shows must
        // close and none may be an AlertDialog, so no update is offered.
        waitFor("the index's calls", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));

        // Raising latest_version in the server's auth data makes the second login, on the same
        // login activity, see a newer release.
        server.data("auth").put("latest_version", "1.6.7");
        type(login, "10000001", "Abc12345");
        waitFor("the index", () -> shadowOf(login).peekNextStartedActivity() != null);
        IndexActivity index = next(login, IndexActivity.class);
        waitForDialog("修复已知问题，提升稳定性");
        // With package installs allowed, pressing the positive button must lead to an ACTION_VIEW
        // intent carrying the APK MIME type.
        shadowOf(index.getPackageManager()).setCanRequestPackageInstalls(true);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor("the installer", () -> shadowOf(index).peekNextStartedActivity() != null);
        Intent install = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's content URI is read back through the content resolver; its bytes must
        // equal the text the test server serves for 1.6.7.
        try (InputStream apk = index.getContentResolver().openInputStream(install.getData())) {
            assertEquals("dispatcher 1.6.7", new String(apk.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the one added, non-hidden fragment in the main container and asserts there is at
     * most one; it returns null when none is shown.
     */
    private static Fragment shownTab(IndexActivity index) {
        Fragment shown = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.mainview && f.isAdded() && !f.isHidden()) {
                assertEquals("one tab shown at a time", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void theIndexSwitchesBetweenItsFiveTabsAndKeepsTheTabWhenRestored() {
        signIn("10000001", "1");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = controller.get();
        BottomNavigationView bar = index.findViewById(R.id.bottomView);
        assertTrue(shownTab(index) instanceof WorkStationFragment);
        // tabs and items are parallel arrays: selecting items[i] must show an instance of tabs[i],
        // so the loop checks all five in bar order.
        Class<?>[] tabs = {WaybillFragment.class, OrderFragment.class, WorkStationFragment.class, MsgFragment.class, MineFragment.class};
        int[] items = {R.id.item_tab1, R.id.item_tab2, R.id.item_tab3, R.id.item_tab4, R.id.item_tab5};
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(items[i]);
            // Fragment transactions run on the main looper, so it is drained before the shown tab
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], shownTab(index).getClass());
        }
        bar.setSelectedItemId(R.id.item_tab4);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate takes the activity through a full destroy and create; the fourth tab must
        // survive both in the bar's selection and in the shown fragment.
        index = controller.recreate().get();
        bar = index.findViewById(R.id.bottomView);
        assertEquals(R.id.item_tab4, bar.getSelectedItemId());
        assertTrue(shownTab(index) instanceof MsgFragment);
    }

    @Test
    public void loggingOutFromTheMineTabForgetsTheToken() {
        signIn("10000001", "1");
        IndexActivity index = start(IndexActivity.class, new Intent());
        // Logging out from the fifth tab is confirmed in an AlertDialog and must return to login
        // with the stored token empty.
        tapTab(index, R.id.item_tab5);
        click(index.findViewById(R.id.logout));
        press(AlertDialog.BUTTON_POSITIVE);
        next(index, LoginActivity.class);
        assertEquals("", new AccountMgr(index).getVal(UniqueKey.TOKEN));
    }
}
