/*
 * Drives the dispatcher's screens under Robolectric with native graphics, against a test server
 * whose "measure" data the tests both read and change in place. Shared helpers sign in and find
 * the visible workstation fragment, tap the plate keypad, find the measure tab on show, and pass
 * activity results back. Together they let each test play a user's path through the dashboard, the
 * plate searches, the measure form, the camera and the record screens. Each test then checks the
 * text on screen or the stored record. The static index field holds the last opened IndexActivity,
 * so workstation() must run before anything that reads index.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.roc.baselibrary.JCameraView;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.PreviewActivity;
import com.talnelin.dispatcher.ui.activity.DispatchInfoActivity;
import com.talnelin.dispatcher.ui.activity.DispatchSearchActivity;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.activity.VehicleSearchActivity;
import com.talnelin.dispatcher.ui.camera.PoiSearchActivity;
import com.talnelin.dispatcher.ui.camera.ShootActivity;
import com.talnelin.dispatcher.ui.exception.ExceptionListActivity;
import com.talnelin.dispatcher.ui.fragment.WorkStationFragment;
import com.talnelin.dispatcher.ui.measure.ActualMeasureActivity;
import com.talnelin.dispatcher.ui.measure.FragMeasureTab;
import com.talnelin.dispatcher.ui.measure.HistoryMeasureActivity;
import com.talnelin.dispatcher.ui.measure.MeasureDetailActivity;
import com.talnelin.dispatcher.ui.measure.ShouldMeasureActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The workstation's dashboard and menu, measuring trucks with their photos, and the measure records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest extends AppTestBase {

    /**
     * Characters of the first keypad grid, in item order: a key's index here is its position in
     * gridview_car_no1, so 'A' is 10 and 'F' is 15.
     */
    private static final String KEYS_1 = "1234567890ABCDEFGHJK";

    /** The index of a signed-in dispatcher (role 1), on its default tab. */
    private static IndexActivity index;

    /** What earlier tests of the class leave behind: xUtils' last click (on a later clock). */
    @Before
    public void freshApp() throws Exception {
        // Reflection resets the static lastClickTime on xUtils' DynamicHandler to 0, so a click
        // time kept from an earlier test does not carry into this one. Class.forName throws if
        // that class is absent, which fails the setup.
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    /** Signs in as a dispatcher and opens the app: the workstation tab. */
    private static View workstation() {
        // Signs in with the default user number and role "1".
        return workstation("10000001", "1");
    }

    /**
     * Signs in, starts a fresh IndexActivity with an empty intent and keeps it in index. It then
     * returns the view of the first visible WorkStationFragment among the index's top-level
     * fragments. If none is visible, it throws AssertionError, so callers never get null.
     */
    private static View workstation(String userNo, String role) {
        signIn(userNo, role);
        index = start(IndexActivity.class, new Intent());
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkStationFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no workstation tab");
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so calls made one after another
     * each see the following start. It returns null when nothing was started.
     */
    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the keys on the plate keypad that is showing. */
    private static void typeOnKeypad(String keys) {
        View pad = popup();
        for (char key : keys.toCharArray()) {
            // A key found in KEYS_1 uses the first grid at that index. Any other key is looked up
            // in the second grid's string, so 'L' is 0 and '挂' is 14. A key in neither string
            // clicks position -1 of the second grid.
            int i = KEYS_1.indexOf(key);
            GridView grid = pad.findViewById(i >= 0 ? R.id.gridview_car_no1 : R.id.gridview_car_no2);
            i = i >= 0 ? i : "LMNPQRSTUVWXYZ挂超".indexOf(key);
            // The item is clicked with a null view and an id equal to its position.
            grid.performItemClick(null, i, i);
        }
    }

    /**
     * Returns -1 unless the list is visible and has an adapter, so a hidden list (-1) reads
     * differently from an empty adapter (0). The "none under audit" check relies on this.
     */
    private static int rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getItemCount() : -1;
    }

    /** The measure tab on show. */
    private static View shownTab(FragmentActivity host) {
        // Idling the main looper first lets pending fragment changes and tab switches land before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks two levels deep, at the child fragments of each top-level fragment. The
        // user-visible hint picks the one tab on show among the FragMeasureTab instances.
        for (Fragment list : host.getSupportFragmentManager().getFragments()) {
            for (Fragment f : list.getChildFragmentManager().getFragments()) {
                if (f instanceof FragMeasureTab && f.getUserVisibleHint() && f.getView() != null) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("no measure tab on show");
    }

    /** Opens the next activity that `from` started for a result, runs `job` in it and hands its result back. */
    private static <T extends Activity> void forResult(Activity from, Class<T> type, Consumer<T> job) {
        // The request is peeked, not taken, before next runs. It is kept so returnResult can
        // answer that exact request after the job.
        Intent request = shadowOf(from).peekNextStartedActivity();
        T to = next(from, type);
        job.accept(to);
        // The job must make the opened activity finish, for example by picking a row, or the test
        // fails here.
        assertTrue(to.isFinishing());
        returnResult(from, request, to);
    }

    /**
     * Linear search of the server's measure records by audit_id; it returns null when no record
     * matches. It returns the stored object itself, so tests that put into it change what the
     * server holds.
     */
    private static JSONObject record(String auditId) {
        for (Object o : server.data("measure").getJSONArray("records")) {
            if (((JSONObject) o).getString("audit_id").equals(auditId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Picks a plate in the plate search, typing the given characters on its keypad. */
    private static void pickPlate(VehicleSearchActivity search, String keys) {
        // Tapping the search field brings up the keypad. The wait requires exactly one matching
        // row before row 0 is picked, and picking it is what finishes the search activity in
        // forResult.
        click(search.findViewById(R.id.tv_search));
        typeOnKeypad(keys);
        waitFor("the plates found", () -> rows(search.getWindow().getDecorView(), R.id.rv_common_vehicle) == 1);
        row(search.findViewById(R.id.rv_common_vehicle), 0).performClick();
    }

    /** Opens measuring from the workstation's menu and types the plate. */
    private static MeasureVehicleActivity measure(String plate) {
        // Menu item 0 opens the measure form.
        GridView menu = workstation().findViewById(R.id.gridview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        MeasureVehicleActivity measure = next(index, MeasureVehicleActivity.class);
        // Item 1 of the province grid must be the plate's first character, which the next
        // assertion checks. Every caller passes a plate starting with 沪.
        click(measure.findViewById(R.id.tv_province));
        ((GridView) measure.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        assertEquals(plate.substring(0, 1), text(measure, R.id.tv_province));
        // The rest of the plate, after the province character, goes through the keypad.
        typeOnKeypad(plate.substring(1));
        return measure;
    }

    /**
     * Sets the text directly, which fires the field's text watchers as if typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the form's submit button and returns the message it shows. */
    private static String submit(MeasureVehicleActivity measure) {
        // Returns whatever latestToast gives. The form-sent wait treats a null result as a submit
        // that showed no message.
        click(measure.findViewById(R.id.tv_summit));
        return latestToast();
    }

    /** Taps a photo slot and picks the camera in its popup. */
    private static Intent openCamera(Activity measure, int slot) {
        // Camera and storage permissions are granted and external storage is reported mounted
        // before the slot is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(measure.findViewById(slot));
        // tv_pop_one is the camera choice in the photo popup; the tests use tv_pop_two for the
        // gallery.
        popup().findViewById(R.id.tv_pop_one).performClick();
        // Peeked, so the intent stays queued for forResult or for a test that answers the camera
        // itself.
        return shadowOf(measure).peekNextStartedActivity();
    }

    /** Takes the photo of a slot with the app's camera: the shutter, then the photo on the form. */
    private static void shoot(MeasureVehicleActivity measure, int slot, int filled) {
        // Clicking camera_view acts as the shutter. The wait then needs the slot's own mask view
        // (filled) to become visible, which marks the photo as placed on the form.
        openCamera(measure, slot);
        forResult(measure, ShootActivity.class, shoot -> shoot.findViewById(R.id.camera_view).performClick());
        waitFor("the photo on the form", () -> measure.findViewById(filled).getVisibility() == View.VISIBLE);
    }

    /** The camera for the plate-and-meter photo of a truck to measure, with the device near the depot. */
    private static ActivityController<ShootActivity> camera() {
        deviceAt(31.8180, 117.2330); // near 城南转运中心 (places.txt of the place search stand-in)
        MeasureVehicleActivity measure = measure("沪A12345");
        waitFor("the plate's form", () -> measure.findViewById(R.id.tv_summit).getVisibility() == View.VISIBLE);
        // Builds ShootActivity directly from the form's camera intent and runs it through setup,
        // rather than through forResult. This lets the tests drive its lifecycle themselves.
        return Robolectric.buildActivity(ShootActivity.class, openCamera(measure, R.id.iv_id_card_face)).setup();
    }

    @Test
    public void dashboardCountsTheDayAndItsMenuOpensTheJobs() throws Exception {
        View ws = workstation();
        // The dashboard loads asynchronously, so the first figure is waited for before the others
        // are read.
        waitFor("the figures", () -> text(ws, R.id.tv_statistic_measure).equals("4"));
        assertEquals("今日应测总数 8", text(ws, R.id.tv_should_measure));
        assertEquals("3", text(ws, R.id.tv_agreement_count));
        // Dropping the first record and moving the clock two minutes makes the dashboard reload on
        // its timer, so the measured count falls from 4 to 3.
        server.data("measure").getJSONArray("records").remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor("the timed reload", () -> text(ws, R.id.tv_statistic_measure).equals("3"));

        GridView menu = ws.findViewById(R.id.gridview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // started takes each intent off the queue, so every menu item is checked against its own
        // start.
        assertEquals(MeasureVehicleActivity.class.getName(), started(index));
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals(ExceptionListActivity.class.getName(), started(index));
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // Menu item 2 opens a popup: the manual choice starts the dispatch search.
        popup().findViewById(R.id.tv_pop_manual).performClick();
        assertEquals(DispatchSearchActivity.class.getName(), started(index));
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // The gallery choice reads a plate from a photo and shows it in a dialog. Confirming that
        // dialog opens the dispatch info with the plate as an extra.
        popup().findViewById(R.id.tv_pop_two).performClick();
        galleryGives(index, platePhoto("沪A12345"));
        waitForDialog("沪A12345");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent info = shadowOf(index).getNextStartedActivity();
        assertEquals(DispatchInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("沪A12345", info.getStringExtra("plate"));

        // Signing in as a user with role "24" reopens the index. That user sees no dashboard, only
        // the text in tv.
        View other = workstation("10000003", "24");
        assertEquals(View.GONE, other.findViewById(R.id.cl_dashboard).getVisibility());
        assertEquals("暂无权限", text(other, R.id.tv));
    }

    @Test
    public void trucksStillToMeasureAreFilteredByAPlateReadOrTypedAndOpenForMeasuring() throws Exception {
        click(workstation().findViewById(R.id.tv_should_measure));
        ShouldMeasureActivity should = next(index, ShouldMeasureActivity.class);
        // Five trucks are still to measure before any filter is applied.
        waitFor("the list", () -> text(should, R.id.tv_total).equals("共5辆车"));
        click(should.findViewById(R.id.iv_photo));
        popup().findViewById(R.id.tv_pop_two).performClick();
        galleryGives(should, platePhoto("苏K35208"));
        // A plate read from a gallery photo narrows the list to one truck and sets the province.
        waitFor("the plate read", () -> text(should, R.id.tv_total).equals("共1辆车"));
        assertEquals("苏", text(should, R.id.tv_province));
        // Deleting the filter brings back all five.
        click(should.findViewById(R.id.iv_delete));
        waitFor("the whole list", () -> text(should, R.id.tv_total).equals("共5辆车"));
        click(should.findViewById(R.id.tv_province));
        ((GridView) should.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        // Province item 1 plus "A123" typed on the keypad also narrows the list to one truck.
        typeOnKeypad("A123");
        waitFor("the filtered list", () -> text(should, R.id.tv_total).equals("共1辆车"));
        // The row's state button opens the measure form, filled in from that truck.
        row(should.findViewById(R.id.rv_common_vehicle), 0).findViewById(R.id.state).performClick();
        MeasureVehicleActivity measure = next(should, MeasureVehicleActivity.class);
        waitFor("the plate's form", () -> measure.findViewById(R.id.tv_summit).getVisibility() == View.VISIBLE);
        assertEquals("沪", text(measure, R.id.tv_province));
        assertEquals("A12345", text(measure, R.id.tv_plate));
        assertEquals("直发", text(measure, R.id.tv_truck_type));
    }

    @Test
    public void aPlatePhotoFromTheCameraFiltersTheTrucksToMeasure() throws Exception {
        click(workstation().findViewById(R.id.tv_should_measure));
        ShouldMeasureActivity should = next(index, ShouldMeasureActivity.class);
        waitFor("the list", () -> text(should, R.id.tv_total).equals("共5辆车"));
        // Here the camera choice is answered by the test, not by ShootActivity.
        Intent camera = openCamera(should, R.id.iv_photo);
        // the camera: writes its picture into the file the app handed it
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the plate photo's bytes to the EXTRA_OUTPUT uri the app handed over.
        try (OutputStream out = should.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(platePhoto("苏K35208"));
        }
        // The result carries null data, so the plate can only be read from the file the app named.
        shadowOf(should).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the plate read", () -> text(should, R.id.tv_total).equals("共1辆车"));
        assertEquals("苏", text(should, R.id.tv_province));
    }

    @Test
    public void todaysMeasuredTrucksAreListedByStatusAndByAPlatePickedInTheSearch() {
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        // Four records are measured today.
        waitFor("today's records", () -> rows(shownTab(actual), R.id.recycleView) == 4);
        click(actual.findViewById(R.id.tv_province));
        // Picking the plate found for "F678" closes the search and filters today's records to that
        // plate.
        forResult(actual, VehicleSearchActivity.class, search -> pickPlate(search, "F678"));
        waitFor("the plate's records", () -> rows(shownTab(actual), R.id.recycleView) == 1);
        assertEquals("F67890", text(actual, R.id.tv_vehicle_no));
        ((TabLayout) actual.findViewById(R.id.tablayout)).getTabAt(4).select();
        // Tab 4 shows no list at all, so rows gives -1.
        waitFor("none under audit", () -> rows(shownTab(actual), R.id.recycleView) == -1);
        ((TabLayout) actual.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Tab 2 shows the one record that passed audit, with its status, vehicle type and
        // high-hurdles type.
        waitFor("one passed", () -> rows(shownTab(actual), R.id.recycleView) == 1);
        assertEquals("审核通过", text(shownTab(actual), R.id.tv_status));
        assertEquals("高栏", text(shownTab(actual), R.id.tv_vehicle_type));
        assertEquals("延时高栏板", text(shownTab(actual), R.id.tv_high_hurdles_type));
    }

    /**
     * Types the plate on the vehicle search's keypad until it is found, leaves the search and
     * opens it again from the measure list, which then shows the search history.
     */
    private VehicleSearchActivity searchAgainAfterTyping(String plate) {
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        click(actual.findViewById(R.id.tv_province));
        VehicleSearchActivity search = next(actual, VehicleSearchActivity.class);
        click(search.findViewById(R.id.tv_search));
        typeOnKeypad(plate);
        waitFor("the plate found", () -> rows(search.getWindow().getDecorView(), R.id.rv_common_vehicle) == 1);
        // Cancelling leaves the search after the plate was found, without picking it.
        click(search.findViewById(R.id.tv_cancel));
        click(actual.findViewById(R.id.tv_province));
        // The reopened search is returned for the tests to read its history rows.
        return next(actual, VehicleSearchActivity.class);
    }

    @Test
    public void aTypedPlateSearchIsRememberedInTheSearchHistory() {
        VehicleSearchActivity again = searchAgainAfterTyping("F678");
        // Typing "F678" leaves one history row, the typed text with the province in front.
        assertEquals("沪F678", text(row(again.findViewById(R.id.rv_common_vehicle), 0), R.id.flow_text));
    }

    @Test
    public void aPlateTypedKeyByKeyIsRememberedOnceNotWithItsPartialPlates() {
        // Six keys typed one by one still leave exactly one history row, holding the full plate,
        // not a row per partial plate.
        VehicleSearchActivity again = searchAgainAfterTyping("F67890");
        assertEquals(1, rows(again.getWindow().getDecorView(), R.id.rv_common_vehicle));
        assertEquals("沪F67890", text(row(again.findViewById(R.id.rv_common_vehicle), 0), R.id.flow_text));
    }

    /** The measure history, opened from the workstation's measure figures, showing this month. */
    private static HistoryMeasureActivity historyOfThisMonth() {
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        // The title's right button opens the history.
        click(actual.findViewById(R.id.btn_title_right));
        HistoryMeasureActivity history = next(actual, HistoryMeasureActivity.class);
        // This month holds four records.
        waitFor("this month", () -> text(history, R.id.tv_total).equals("共4辆车"));
        return history;
    }

    @Test
    public void historyIsListedByMonthAndFilteredByAPlateFromTheSearchHistory() {
        HistoryMeasureActivity history = historyOfThisMonth();
        // tv_date shows the month as YearMonth.toString gives it, year then month.
        assertEquals(YearMonth.now().toString(), text(history, R.id.tv_date));
        click(history.findViewById(R.id.tv_date));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The previous month is picked in the date dialog. DatePicker months count from zero,
        // hence getMonthValue() - 1.
        YearMonth last = YearMonth.now().minusMonths(1);
        ((DatePicker) find(picker, v -> v instanceof DatePicker)).updateDate(last.getYear(), last.getMonthValue() - 1, 1);
        // The confirm button is found by its text among the dialog's touchable views.
        for (View v : picker.getTouchables()) {
            if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        // Last month holds two records.
        waitFor("last month", () -> text(history, R.id.tv_total).equals("共2辆车"));
        click(history.findViewById(R.id.iv_filter));
        // Picking the plate found for "G789" filters last month's records to that plate.
        forResult(history, VehicleSearchActivity.class, search -> pickPlate(search, "G789"));
        waitFor("the plate's records of last month", () -> text(history, R.id.tv_total).equals("共1辆车"));
        assertEquals("沪G78901", text(shownTab(history), R.id.tv_vehicle_no));
        // Reopening the filter shows the picked plate first in the search history.
        click(history.findViewById(R.id.iv_filter));
        VehicleSearchActivity again = next(history, VehicleSearchActivity.class);
        assertEquals("沪G78901", text(row(again.findViewById(R.id.rv_common_vehicle), 0), R.id.flow_text));
    }

    @Test
    public void aFailedMeasureShowsItsPhotosAndIsResubmittedFromItsDetail() {
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        waitFor("today's records", () -> rows(shownTab(actual), R.id.recycleView) == 4);
        // Row 2 of today's list is the failed record, audit id 5002.
        View failed = row(shownTab(actual).findViewById(R.id.recycleView), 2);
        assertEquals("沪D45678", text(failed, R.id.tv_vehicle_no));
        failed.findViewById(R.id.tv_detail).performClick();
        MeasureDetailActivity detail = next(actual, MeasureDetailActivity.class);
        // The wait covers both the status and the second photo's bitmap, since the photos load
        // apart from the text.
        waitFor("the detail", () -> text(detail, R.id.tv_status).equals("提交失败")
                && ((ImageView) detail.findViewById(R.id.iv_pic2)).getDrawable() instanceof BitmapDrawable);
        assertEquals("厢式", text(detail, R.id.tv_carriage_type));
        assertEquals("6.8x2.3x2.4m", text(detail, R.id.tv_length_width_height));
        click(detail.findViewById(R.id.iv_pic2));
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping the second photo opens the preview at index 1, with both photo urls joined by
        // ';'.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(2, preview.getStringExtra("photo_url").split(";").length);

        // The photo list is copied before resubmitting, so the old entries can be compared after
        // the record changes.
        List<Object> seeded = new ArrayList<>(record("5002").getJSONArray("photos"));
        assertEquals("重新提交", text(detail, R.id.btn_title_right));
        // Resubmitting sets the status and the toast, and turns the button into the modify button.
        click(detail.findViewById(R.id.btn_title_right));
        waitFor("the resubmission", () -> text(detail, R.id.tv_status).equals("创建成功"));
        assertEquals("提交完成", latestToast());
        assertEquals("修改", text(detail, R.id.btn_title_right));
        JSONObject record = record("5002");
        assertEquals("1", record.getString("carriage_type"));
        assertEquals(2, record.getJSONArray("photos").size());
        // The stored carriage type is "1", there are still two photos, and the first old entry is
        // gone, so the photos were sent again.
        assertFalse(record.getJSONArray("photos").contains(seeded.get(0)));

        // The modify button opens the form for this plate with the plate locked.
        click(detail.findViewById(R.id.btn_title_right));
        waitFor("the edit", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(MeasureVehicleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("沪D45678", edit.getStringExtra("plate"));
        assertFalse(edit.getBooleanExtra("canModifyPlate", true));
    }

    @Test
    public void aFailedCityTruckMeasureIsResubmittedWithItsOnePhoto() {
        // Set before the list loads, so the record is shown with truck type "2".
        record("5002").put("truck_type", "2");
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        waitFor("today's records", () -> rows(shownTab(actual), R.id.recycleView) == 4);
        RecyclerView list = shownTab(actual).findViewById(R.id.recycleView);
        // Resubmitting from the list's own button stores a single photo for this truck type.
        row(list, 2).findViewById(R.id.tv_modify_summit).performClick();
        waitFor("the resubmission from the list", () -> text(row(list, 2), R.id.tv_status).equals("创建成功"));
        assertEquals(1, record("5002").getJSONArray("photos").size());

        // Marking the record as failed again lets the detail screen be tested on the same record.
        record("5002").put("audit_status", "101");
        row(list, 2).findViewById(R.id.tv_detail).performClick();
        MeasureDetailActivity detail = next(actual, MeasureDetailActivity.class);
        waitFor("the detail", () -> text(detail, R.id.tv_status).equals("提交失败"));
        click(detail.findViewById(R.id.btn_title_right));
        waitFor("the resubmission from the detail", () -> text(detail, R.id.tv_status).equals("创建成功"));
        assertEquals("提交完成", latestToast());
    }

    @Test
    public void aPlatePickedInTheHistorySearchIsEditedOnTheKeypad() {
        HistoryMeasureActivity history = historyOfThisMonth();
        click(history.findViewById(R.id.iv_filter));
        // Picks the plate found for "F678", here "F67890", into the history's filter.
        forResult(history, VehicleSearchActivity.class, search -> pickPlate(search, "F678"));
        waitFor("the plate's records", () -> text(history, R.id.tv_total).equals("共1辆车"));
        // Tapping the plate opens the keypad. Delete removes the last character, so "F67890"
        // becomes "F6789".
        click(history.findViewById(R.id.tv_vehicle_no));
        click(popup().findViewById(R.id.deleteBtn));
        assertEquals("F6789", text(history, R.id.tv_vehicle_no));
    }

    @Test
    public void aNewMeasureGetsItsHeightFromTheTableAndIsSubmittedWithTwoPhotos() {
        MeasureVehicleActivity measure = measure("沪A12345");
        waitFor("the plate's form", () -> measure.findViewById(R.id.tv_summit).getVisibility() == View.VISIBLE);
        // tab1 and high_hurdles_type0 end up stored as carriage type "2" and high-hurdles type
        // "1".
        measure.findViewById(R.id.tab1).performClick();
        measure.findViewById(R.id.high_hurdles_type0).performClick();
        type(measure, R.id.et_length, "9.6");
        // With a length of 9.6, the height comes from the server's table as 2.3, and the field is
        // locked.
        assertEquals("2.3", text(measure, R.id.et_height));
        assertFalse(measure.findViewById(R.id.et_height).isEnabled());
        type(measure, R.id.et_width, "2.3");
        // The volume is 9.6 × 2.3 × 2.3 = 50.784, shown rounded as 51.
        assertEquals("51", text(measure, R.id.et_volume));
        waitFor("the settlement type", () -> text(measure, R.id.et_vehicle_type).equals("9.6米"));
        // Row 1 of the list is stored as axle_num "3".
        row(measure.findViewById(R.id.recyclerView), 1).performClick();
        shoot(measure, R.id.iv_id_card_face, R.id.tv_mask_face);
        shoot(measure, R.id.iv_id_card_back, R.id.tv_mask_back);
        // The new record gets audit id 5005 and audit status "99", with both photos.
        click(measure.findViewById(R.id.tv_summit));
        waitForToast("测量完成");
        JSONObject record = record("5005");
        assertEquals("沪A12345", record.getString("plate"));
        assertEquals("99", record.getString("audit_status"));
        assertEquals("2|1|9.6|2.3|2.3|51|9.6米|3", String.join("|", record.getString("carriage_type"),
                record.getString("high_hurdles_type"), record.getString("inside_length"), record.getString("inside_width"),
                record.getString("inside_height"), record.getString("inside_volume"), record.getString("vehicle_type"),
                record.getString("axle_num")));
        assertEquals(2, record.getJSONArray("photos").size());
        // The form finishes itself a moment after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(measure.isFinishing());
    }

    @Test
    public void theFormChecksEachGapInTurnAndTakesTheHeightFromTheBundledTableWhenTheServerHasNone() throws Exception {
        // With the server's configs emptied, the height must come from the table bundled with the
        // app.
        server.data("measure").put("configs", new JSONArray());
        MeasureVehicleActivity measure = measure("沪E56789");
        // E56789 is already measured today, so the form shows a dialog for it.
        waitForDialog("【沪E56789】方位已测量");
        File plate = File.createTempFile("plate", ".png");
        plate.deleteOnExit();
        Files.write(plate.toPath(), platePhoto("沪H89012"));
        // The camera's picture path is pointed at a temp file holding a photo of H89012, so the
        // shutter yields that plate. finally clears the path, so other tests get the default
        // picture.
        JCameraView.setPicturePath(plate.getPath());
        try {
            openCamera(measure, R.id.iv_photo);
            forResult(measure, ShootActivity.class, shoot -> {
                // The watermark stays invisible on this photo slot.
                assertEquals(View.INVISIBLE, shoot.findViewById(R.id.ll_watermark_info).getVisibility());
                shoot.findViewById(R.id.camera_view).performClick();
            });
        } finally {
            JCameraView.setPicturePath(null);
        }
        // The plate read from the photo replaces the typed one, and the form reloads for it.
        waitFor("the plate read and its form", () -> text(measure, R.id.tv_plate).equals("H89012")
                && measure.findViewById(R.id.tv_summit).getVisibility() == View.VISIBLE);
        assertEquals("C程", text(measure, R.id.tv_truck_type));
        // Each submit reports the first gap left, in a fixed order: carriage type, axles, length,
        // then photos.
        assertEquals("请选择结算车厢类型", submit(measure));
        measure.findViewById(R.id.tab2).performClick();
        assertEquals("请选择轴数", submit(measure));
        row(measure.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals("请输入长度", submit(measure));
        type(measure, R.id.et_length, "6.5");
        // From the bundled table, a length of 6.5 gives a height of 2.2. The volume is 6.5 × 2.3 ×
        // 2.2 = 32.89, shown as 33.
        assertEquals("2.2", text(measure, R.id.et_height));
        type(measure, R.id.et_width, "2.3");
        assertEquals("33", text(measure, R.id.et_volume));
        waitFor("the settlement type", () -> text(measure, R.id.et_vehicle_type).equals("6.8米"));
        assertEquals("请拍摄车厢车牌和测量仪显示内容照片", submit(measure));
        // A length of 18 is outside the settlement range, so a dialog appears. After it is
        // confirmed, the settlement type is empty and submit says so.
        type(measure, R.id.et_length, "18");
        waitForDialog("车厢长度超出结算车型范围");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("结算车型为空，请检查测量数据", submit(measure));
    }

    @Test
    public void aPlateReadFromAPhotoIsLookedUpOnce() throws Exception {
        GridView menu = workstation().findViewById(R.id.gridview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        MeasureVehicleActivity measure = next(index, MeasureVehicleActivity.class);
        click(measure.findViewById(R.id.iv_photo));
        popup().findViewById(R.id.tv_pop_two).performClick();
        galleryGives(measure, platePhoto("沪E56789"));
        waitForDialog("【沪E56789】方位已测量");
        // time for a second answer to come in: the plate is looked up once, so one dialog
        idleAWhile();
        // Counts the shown dialogs whose message is exactly this text; only one may match.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals("【沪E56789】方位已测量")).count());
    }

    @Test
    public void theListsButtonsRecheckTheStatusThenModifyARecordWithItsPhotos() {
        click(workstation().findViewById(R.id.tv_statistic_measure));
        ActualMeasureActivity actual = next(index, ActualMeasureActivity.class);
        waitFor("today's records", () -> rows(shownTab(actual), R.id.recycleView) == 4);
        RecyclerView list = shownTab(actual).findViewById(R.id.recycleView);
        // The status changes on the server after the list has loaded. The resubmit button
        // therefore finds a changed status, shows a toast and reloads the list.
        record("5002").put("audit_status", "0");
        View failed = row(list, 2);
        assertEquals("重新提交", text(failed, R.id.tv_modify_summit));
        failed.findViewById(R.id.tv_modify_summit).performClick();
        waitForToast("车辆审核状态已经发生变化");
        waitFor("the list reloaded", () -> text(row(list, 2), R.id.tv_status).equals("审核中"));

        // Row 3 is record 5001, shown with the modify button.
        View created = row(list, 3);
        assertEquals("修改", text(created, R.id.tv_modify_summit));
        created.findViewById(R.id.tv_modify_summit).performClick();
        waitFor("the edit", () -> shadowOf(actual).peekNextStartedActivity() != null);
        MeasureVehicleActivity measure = next(actual, MeasureVehicleActivity.class);
        waitFor("the record's form", () -> text(measure, R.id.et_vehicle_type).equals("9.6米"));
        // The edit form locks the plate and fills the height and volume from the record.
        assertFalse(measure.findViewById(R.id.tv_plate).isEnabled());
        assertEquals("2.5", text(measure, R.id.et_height));
        assertEquals("55", text(measure, R.id.et_volume));
        type(measure, R.id.et_width, "2.4");
        // Changing the width recomputes the volume, from 55 to 58.
        assertEquals("58", text(measure, R.id.et_volume));
        List<Object> before = new ArrayList<>(record("5001").getJSONArray("photos"));
        // until its photos are fetched, the form asks for them
        waitFor("the form sent", () -> {
            ShadowToast.reset();
            return submit(measure) == null;
        });
        waitForToast("测量修改完成");
        JSONObject record = record("5001");
        assertEquals("2.4|58|99", record.getString("inside_width") + "|" + record.getString("inside_volume")
                + "|" + record.getString("audit_status"));
        // The first old photo entry is gone after the edit, so the photos were sent again.
        assertFalse(record.getJSONArray("photos").contains(before.get(0)));
        assertTrue(measure.isFinishing());
    }

    @Test
    public void aPhotoIsStampedWithTheTimeAndTheNearestPlace() {
        ShootActivity shoot = camera().get();
        waitFor("the place", () -> text(shoot, R.id.tv_address).equals("城南转运中心"));
        // The stamped date starts with today's date.
        assertTrue(text(shoot, R.id.tv_date).startsWith(LocalDate.now().toString()));
        shoot.findViewById(R.id.camera_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shoot).getResultCode());
        Bitmap photo = BitmapFactory.decodeFile(shadowOf(shoot).getResultIntent().getStringExtra("image_path"));
        // The photo comes back through image_path in the result, 640 pixels high.
        assertEquals(640, photo.getHeight());
        // the camera's plain grey picture, darkened by the stamped overlay at its bottom left
        assertEquals(0x88, Color.red(photo.getPixel(240, 20)), 4);
        assertTrue(Color.red(photo.getPixel(20, 630)) < 0x60);
    }

    @Test
    public void aPlacePickedByHandStaysOnThePhoto() {
        ActivityController<ShootActivity> camera = camera();
        ShootActivity shoot = camera.get();
        waitFor("the place", () -> text(shoot, R.id.tv_address).equals("城南转运中心"));
        shoot.findViewById(R.id.tv_address).performClick();
        // The place search's request is kept to answer later. The camera is paused and stopped as
        // it would be when the search covers it.
        Intent request = shadowOf(shoot).peekNextStartedActivity();
        camera.pause().stop();
        PoiSearchActivity places = next(shoot, PoiSearchActivity.class);
        // Eight nearby places are listed, with the nearest first.
        waitFor("the nearby places", () -> rows(places.getWindow().getDecorView(), R.id.recycleView) == 8);
        assertEquals("城南转运中心", text(row(places.findViewById(R.id.recycleView), 0), R.id.tv_name));
        row(places.findViewById(R.id.recycleView), 1).performClick();
        // Picking row 1 sets this result code on the place search.
        assertEquals(2001, shadowOf(places).getResultCode());
        // The camera is restarted before the result arrives and resumed after it. The idle then
        // lets any location update run, so the check shows the picked place is kept.
        camera.restart();
        returnResult(shoot, request, places);
        camera.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("长宁体育场", text(shoot, R.id.tv_address));
    }
}
