package com.talnelin.dispatcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;

import dispatchserver.DispatchServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the server replacement on 127.0.0.1 (the port the app's
 * setting names), fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static DispatchServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DispatchServer().start(DispatchServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
        // blankj's Utils keeps the first test's Application; each test has its own.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void idleLast() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with the app's clock moving 50 ms a turn, until the condition holds
     * (HTTP replies arrive through the looper).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (latest toast: " + latestToast()
                        + ", latest dialog: " + latestDialogText() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks a view. xUtils drops a click on an @Event handler that comes within 300 ms (wall
     * clock) of the last one, as a user's double tap; a test's clicks are separate taps.
     */
    protected static void click(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, also of one shown with a view of its own (ToastUtils). */
    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            TextView view = toast.getView() instanceof TextView ? (TextView) toast.getView()
                    : toast.getView().findViewById(android.R.id.message);
            text = view == null ? null : view.getText().toString();
        }
        return text;
    }

    /** The message of the latest dialog, or null. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    /** Stores a signed-in user as LoginActivity does, with a session the server knows. */
    protected static void signIn(String userNo, String roleType) {
        AccountMgr mgr = new AccountMgr(RuntimeEnvironment.getApplication());
        mgr.putString(UniqueKey.TOKEN, server.newSession(userNo));
        mgr.putString(UniqueKey.APP_USER_NAME, userNo);
        mgr.putString(UniqueKey.USER_NO, userNo);
        mgr.putString(UniqueKey.ROLE_TYPE, roleType);
        mgr.putString(UniqueKey.FK_LOCATION_CODE, "021001");
        mgr.putString(UniqueKey.LOCATION_NAME, "上海转运中心");
        mgr.putString(UniqueKey.AGREEMENT_VER, "3");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that `from` started last, built and shown, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }
}
