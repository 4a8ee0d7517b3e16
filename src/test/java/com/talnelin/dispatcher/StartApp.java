/*
 * Drives the app's real start path under Robolectric as a runnable JUnit test. It resolves the
 * launcher activity from the package manager, starts it, and waits for the splash either to start
 * another activity or to show a dialog holding the confirm view. If that dialog is there, the test
 * confirms it, then follows whatever activity was started. When both the user and password system
 * properties are set and that screen is not the index, it fills the login form and submits it. It
 * then records either the refusal dialog, or the index once its statistic text has arrived. Every
 * picture goes through save, whose shared shot counter numbers the files in the order they were
 * taken.
 */
package com.talnelin.dispatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talnelin.dispatcher.ui.IndexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the server replacement and the MQTT broker, launches the
 * app as Android does (the manifest's launcher, through BaseApplication), lets the splash route,
 * agrees to the privacy dialog and, given -Duser and -Dpassword, logs in. Each screen and dialog it
 * reaches is written as a PNG to target/screens/ and named on the console.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * A path relative to the working directory of the run; start creates it before the first save.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * A per-instance counter for the two-digit file prefix; save increments it before formatting,
     * so the first picture is 01.
     */
    private int shot;

    /**
     * The broker is shared by the whole class: MessageTest's static helpers start it once before
     * the test and stop it afterwards.
     */
    @BeforeClass
    public static void startBroker() throws Exception {
        MessageTest.startBroker();
    }

    @AfterClass
    public static void stopBroker() {
        MessageTest.stopBroker();
    }

    @Test
    public void start() throws IOException {
        // mkdirs returns false when the folder already exists and the result is ignored, so a
        // rerun overwrites pictures with the same number and name.
        SCREENS.mkdirs();
        // The launch intent comes from the manifest, so the test starts whichever activity
        // declares the launcher entry instead of naming one.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launcherClass(launcher), launcher);
        save(screen.getWindow().getDecorView(), screen);
        // Done when the splash has queued another activity, or when the latest dialog is showing
        // and holds the confirm view; only the second case leaves something to click.
        waitFor("the splash to route", () -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        // The dialog is checked again because the wait may have ended on a started activity; a
        // dialog without the confirm view is left alone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.findViewById(R.id.tv_confirm) != null) {
            save(dialog.getWindow().getDecorView(), "privacy dialog");
            dialog.findViewById(R.id.tv_confirm).performClick();
        }
        // Takes the activity the splash started, whether that happened before the dialog or
        // through its confirm button.
        Activity login = follow(screen);
        String user = System.getProperty("user");
        String password = System.getProperty("password");
        // Without credentials the run stops at the first routed screen; it also stops when the
        // splash went straight to the index, which has no form to fill.
        if (user == null || password == null || login instanceof IndexActivity) {
            return;
        }
        ((EditText) login.findViewById(R.id.et_phone)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
        // A started activity means the login was accepted; a showing latest dialog with text means
        // it was refused, and that text goes into the picture's name.
        waitFor("the login's answer", () -> shadowOf(login).peekNextStartedActivity() != null
                || latestDialogText() != null && ShadowDialog.getLatestDialog().isShowing());
        if (shadowOf(login).peekNextStartedActivity() == null) {
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "login refused: " + latestDialogText());
            return;
        }
        Activity index = follow(login);
        // The statistic text stays the empty string until the index has filled it, so the wait
        // treats empty as not yet loaded.
        waitFor("the workstation's figures", () -> !"".equals(((android.widget.TextView)
                index.findViewById(R.id.tv_statistic_measure)).getText().toString()));
        save(index.getWindow().getDecorView(), "IndexActivity with the day's figures");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launcher) {
        try {
            // Turns the intent's explicit component into a class for the start helper; a class the
            // test classpath cannot load becomes an AssertionError, so callers need not declare
            // the checked exception.
            return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows the activity that `from` started and writes its picture. */
    private Activity follow(Activity from) throws IOException {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow of
        // the same activity would see the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = start(launcherClass(intent), intent);
        save(next.getWindow().getDecorView(), next);
        return next;
    }

    private void save(View view, Activity activity) throws IOException {
        save(view, activity.getClass().getSimpleName());
    }

    private void save(View view, String name) throws IOException {
        // Draining the main looper first lets queued layout and posted work run, so the view has
        // its size and current content before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A view that has not been laid out reports 0 by 0, which createBitmap rejects, so each
        // side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first so transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Each run of non-word characters becomes one underscore: the third shot named "login
        // refused: x" is written as 03-login_refused_x.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name.replaceAll("[^\\w]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> " + file.getPath());
    }
}
