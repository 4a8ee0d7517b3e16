package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.LoginActivity;

import dispatchserver.DispatchServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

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
     * Runs the main looper for 1.5 s of wall clock, the app's clock moving 50 ms a turn, so that an
     * answer or a delayed step that is not to come has had its time.
     */
    protected static void idleAWhile() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** The login screen, agreed to, with the number and password typed and login pressed. */
    protected static LoginActivity login(String number, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("isAgree", true));
        type(login, number, password);
        return login;
    }

    protected static void type(LoginActivity login, String number, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        click(login.findViewById(R.id.btn_login));
    }

    /** Taps a tab of the index's bottom bar (R.id.item_tab1 … item_tab5). */
    protected static void tapTab(Activity index, int item) {
        click(index.findViewById(item));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the latest popup window. */
    protected static View popup() {
        return latestPopup().getContentView();
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(latestToast()));
    }

    protected static void waitForDialog(String message) {
        waitFor("the dialog " + message, () -> message.equals(latestDialogText()) && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, …) of the latest dialog. */
    protected static void press(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    /** The row at the position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view in the tree that is wanted, or null. */
    protected static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a day of the calendar's shown month (the stand-in's grid: a week bar, then rows of 7 days from Sunday). */
    protected static void tapDay(View calendar, LocalDate day) {
        float density = calendar.getResources().getDisplayMetrics().density;
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (272 * density), View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, (int) (272 * density));
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * 100, (32 + (cell / 7 + 0.5f) * 40) * density, 0));
    }

    /** A photo of a plate (null: of no plate), black characters on white, in a CJK font of Robolectric's runtime jar. */
    protected static byte[] platePhoto(String plate) throws Exception {
        BufferedImage image = new BufferedImage(240, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 60);
        if (plate != null) {
            g.setColor(Color.BLACK);
            g.setFont(Arrays.stream(Font.createFonts(AppTestBase.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc")))
                    .filter(f -> f.getFontName().contains(" SC ")).findFirst().get().deriveFont(36f));
            g.drawString(plate, 10, 45);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Hands the result of the screen `to` (started for a result by `from` with `request`) back to `from`. */
    protected static void returnResult(Activity from, Intent request, Activity to) {
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The number that `activity` opened the dialer with. */
    protected static String dialed(Activity activity) {
        waitFor("the dialer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    /** Answers the gallery pick that `host` started last with this picture. */
    protected static void galleryGives(Activity host, byte[] picture) {
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** GPS on, location allowed, and the device at the given position. */
    protected static void deviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }
}
