/*
 * Robolectric tests that drive the dispatcher app's scanner, note, line search, temporary truck
 * and track map screens, then check both what the screens show and what the test server stored.
 * cameraSees renders a barcode with ZXing into a PNG and passes its path to QRCodeView, so the
 * scanner decodes that image as its next frame; cameraOff clears the path after each test. Each
 * test signs in first, starts a screen with the extras it reads, and then waits for dialogs,
 * toasts, rows or finishing before asserting. The small helpers set focus the way a real tap
 * would, and stored reads entries back from server.data("scans"). One test registers this class on
 * the default EventBus, so onTempCar records the truck that screen confirms.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talnelin.dispatcher.bean.WayBean;
import com.talnelin.dispatcher.bean.WayLineResponse;
import com.talnelin.dispatcher.customview.zxingcapture.QRCodeView;
import com.talnelin.dispatcher.events.TempCarNumEvent;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.AddRemarkActivity;
import com.talnelin.dispatcher.ui.AddTempActivity;
import com.talnelin.dispatcher.ui.CaptureV2Activity;
import com.talnelin.dispatcher.ui.ConfirmationRecordActivity;
import com.talnelin.dispatcher.ui.DaoFaoctivity;
import com.talnelin.dispatcher.ui.MyMapActivity;
import com.talnelin.dispatcher.ui.RemarkActivity;
import com.talnelin.dispatcher.ui.SearchCarActivity;
import com.talnelin.dispatcher.ui.SearchTempCarActivity;
import com.talnelin.dispatcher.ui.SearchWayActivity;
import com.talnelin.dispatcher.ui.SelectCompanyActivity;
import com.talnelin.dispatcher.ui.SignSuccessActivity;
import com.talnelin.dispatcher.ui.TempCarMessageActivity;
import com.talnelin.dispatcher.ui.ToSweepActivity;
import com.talnelin.dispatcher.ui.VehicleIDInputActivity;
import com.talnelin.dispatcher.ui.activity.LocationSearchActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Scanning, notes and temporary trucks: the scanner's modes and the screens around them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {

    /**
     * Driver whose QR code the server matches to a driver already on an open waybill, so binding
     * it to OPEN_WAYBILL is refused and arrival scans list that other waybill.
     */
    private static final String BOUND_DRIVER = "13912340001";
    /**
     * Driver with no open waybill, so binding and departure scans accept this driver's code.
     */
    private static final String FREE_DRIVER = "13912340002";
    /**
     * Waybill that tests find at index 1 of the server's "waybills" array, the entry whose driver,
     * fences, notes and line_no they check.
     */
    private static final String OPEN_WAYBILL = "YD202605120002";

    /**
     * Filled only by onTempCar, so it stays null in every test that does not register this class
     * on the EventBus.
     */
    private TempCarNumEvent confirmedTruck;

    /**
     * Runs after every test, so a frame path written by one test cannot be decoded by a scanner in
     * the next.
     */
    @After
    public void cameraOff() {
        QRCodeView.setFramePath(null);
        // Undoes the register call made in the temporary truck test, so this instance stops
        // receiving events posted after the test ends.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives TempCarNumEvent through the default EventBus once a test has registered this
     * instance, and keeps the latest one for assertions.
     */
    @Subscribe
    public void onTempCar(TempCarNumEvent event) {
        confirmedTruck = event;
    }

    /** Makes the stand-in camera see a code of the given format. */
    private static void cameraSees(BarcodeFormat format, String text) throws Exception {
        // ZXing's detector misses about 1 in 100 of its own clean QR codes; every text here reads at level H.
        BitMatrix m = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        // The RGB image has the matrix's own size; for a QR code that is 300 by 300, and for the
        // other formats 300 wide by 120 high were asked for.
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // A set matrix bit becomes black (0) and a clear bit white (0xffffff), giving a
                // dark-on-light code the decoder can read.
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // A fresh temporary file per call, so a test can show the camera a new code while the
        // scanner is already running and the previous file is left alone.
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // From here the scanner reads this file in place of a camera frame, until the next
        // cameraSees call or cameraOff resets the path to null.
        QRCodeView.setFramePath(file.getPath());
    }

    private static Intent scanner(String mode) {
        // The scanner reads its mode from the extra keyed by UniqueKey.SCAN.toString(); the mode
        // constants come from CaptureV2Activity, such as FROM_SCAN_QRCODE.
        return new Intent().putExtra(UniqueKey.SCAN.toString(), mode);
    }

    private static void click(Activity activity, int id) {
        // Looks the view up by id on the activity and clicks it through the base class helper.
        click(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        // Requesting focus and telling the shadow activity it is focused leaves the field as the
        // current focus, as a real tap would, before the text is set.
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Types into a search field and presses the keyboard's search key. */
    private static void search(Activity activity, int id, String text) {
        // The editor action is sent after the text is set, so the screen's search handler reads
        // the typed text.
        type(activity, id, text);
        ((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps a row of a list, with the focus where the user left it (the screens hide the keyboard from it). */
    private static View tapRow(ListView list, int position) {
        // The list's context is the activity that owns it, which is where the focused view and the
        // shadow are looked up.
        Activity activity = (Activity) list.getContext();
        View focused = activity.getWindow().getDecorView().findFocus();
        // Falls back to the list itself when nothing has focus, so the screen always finds a
        // current focus when it hides the keyboard.
        shadowOf(activity).setCurrentFocus(focused != null ? focused : list);
        // Builds the row view fresh from the adapter rather than reading a laid-out child, and
        // returns it so the caller can check its texts.
        View row = list.getAdapter().getView(position, null, list);
        // The row's id is passed as its position, which is what the screens receive in their item
        // click listeners.
        list.performItemClick(row, position, position);
        return row;
    }

    private static void waitForRows(ListView list, int count) {
        // Footer rows are left out of the count; for example an adapter reporting 3 items with 1
        // footer view has 2 data rows and meets a wait for 2.
        waitFor(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
    }

    /** An entry of the server's scans data, as it stands now. */
    private static JSONObject stored(String list, int index) {
        // Reads the live server data each time, so a call made after a submit sees what that
        // submit stored; the tests read index 0 of "scans" as the scan just made.
        return server.data("scans").getJSONArray(list).getJSONObject(index);
    }

    /** Submits the remark screen and checks the note that the server stored on the open waybill. */
    private static void addsNote(AddRemarkActivity remark, String note) {
        // Index 1 of "waybills" is OPEN_WAYBILL, and its first note is the one checked, so callers
        // must use a remark screen opened for that waybill.
        click(remark, R.id.tv_sure);
        waitForDialog("提交成功！");
        assertEquals(note, stored("waybills", 1).getJSONArray("notes").getJSONObject(0).getString("note"));
    }

    /**
     * An arrival scan stores the device position with the scan, and the records screen then lists
     * it first, with the driver and the driver's bound waybill.
     */
    @Test
    public void arrivalScanSendsTheDriverAndPositionAndTheRecordsListShowsIt() throws Exception {
        signIn("10000001", "1");
        // Latitude 31.23 and longitude 121.47 come back from the server as the strings "31.23" and
        // "121.47".
        deviceAt(31.23, 121.47);
        DaoFaoctivity dao = start(DaoFaoctivity.class, new Intent());
        click(dao, R.id.btn_depart_end);
        // The driver code is the phone number, an underscore and a number; the departure test
        // shows other separators are refused.
        cameraSees(BarcodeFormat.QR_CODE, BOUND_DRIVER + "_1778544000");
        CaptureV2Activity capture = next(dao, CaptureV2Activity.class);
        assertEquals("到车扫描", text(capture, R.id.title));
        waitForDialog("扫描成功");
        JSONObject scan = stored("scans", 0);
        assertEquals("31.23", scan.getString("latitude"));
        assertEquals("121.47", scan.getString("longitude"));
        // Confirming the success dialog finishes the scanner, which the next assert checks.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(capture.isFinishing());

        click(dao, R.id.btn_title_right);
        ToSweepActivity records = next(dao, ToSweepActivity.class);
        ListView list = records.findViewById(android.R.id.list);
        // Two rows: the scan just made at the top, plus one record the server already held for
        // this account.
        waitForRows(list, 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("扫描类型：到车扫描", text(row, R.id.tv_to_sweep_type));
        assertEquals("司机信息：赵建国 " + BOUND_DRIVER, text(row, R.id.tv_to_sweep_info));
        assertEquals("运单号：YD202605120001", text(row, R.id.tv_to_sweep_trans));
    }

    /**
     * Records load in steps: selecting the last loaded row brings more, so the list grows from 10
     * to 20 and then to 21 rows.
     */
    @Test
    public void scanRecordsPastTheFirstTwentyAreShown() throws Exception {
        signIn("10000003", "24");
        DaoFaoctivity dao = start(DaoFaoctivity.class, new Intent());
        click(dao, R.id.btn_title_right);
        ToSweepActivity records = next(dao, ToSweepActivity.class);
        ListView list = records.findViewById(android.R.id.list);
        for (int rows : new int[]{10, 20}) {
            waitForRows(list, rows);
            // Selecting position rows moves to the end of what is loaded, which makes the screen
            // load the next rows.
            list.setSelection(rows);
        }
        waitForRows(list, 21);
        // Index 20 is the 21st row, which only appears after the third load.
        assertEquals("运单号：YD202605100021", text(list.getAdapter().getView(20, null, list), R.id.tv_to_sweep_trans));
    }

    /**
     * A departure scan refuses a code with the wrong separator and one of an unknown driver, keeps
     * scanning after each dialog, and stores one scan for the valid code.
     */
    @Test
    public void departureScanRefusesBadCodesAndUnknownDriversThenScansAgain() throws Exception {
        signIn("10000001", "1");
        // Count before the scans, so the later check proves that exactly one scan was stored for
        // the three codes.
        int before = server.data("scans").getJSONArray("scans").size();
        deviceAt(31.23, 121.47);
        DaoFaoctivity dao = start(DaoFaoctivity.class, new Intent());
        click(dao, R.id.btn_depart_start);
        cameraSees(BarcodeFormat.QR_CODE, FREE_DRIVER + "-1778544000");
        CaptureV2Activity capture = next(dao, CaptureV2Activity.class);
        assertEquals("发车扫描", text(capture, R.id.title));
        waitForDialog("扫描信息不正确");

        // The next frame is set before the dialog is dismissed, so the scanner's next read sees
        // the new code.
        cameraSees(BarcodeFormat.QR_CODE, "13912349999_1778544000");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("未找到该司机，请司机刷新二维码后重试");

        // A longer number after the underscore (13 digits here, 10 in the other tests) is still
        // accepted.
        cameraSees(BarcodeFormat.QR_CODE, FREE_DRIVER + "_1778544000123");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("扫描成功");
        assertEquals(before + 1, server.data("scans").getJSONArray("scans").size());
        // A departure scan is stored with scan_type 2 and, unlike the arrival scan, without
        // trans_number.
        assertEquals(2, stored("scans", 0).getIntValue("scan_type"));
        assertNull(stored("scans", 0).get("trans_number"));
    }

    /**
     * Scanning a free driver's QR code binds the driver to the waybill given in the extras and
     * opens the success screen; a plate with no waybill is refused.
     */
    @Test
    public void driverQrCodeIsBoundToTheWaybillOfThePlate() throws Exception {
        signIn("10000001", "1");
        cameraSees(BarcodeFormat.QR_CODE, FREE_DRIVER + "_1778544000");
        CaptureV2Activity capture = start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_QRCODE)
                .putExtra("plate", "沪B67890").putExtra("trans_number", OPEN_WAYBILL));
        // The success screen starts on its own after the decode, so the test waits for it before
        // next reads it.
        waitFor("the success screen", () -> shadowOf(capture).peekNextStartedActivity() != null);
        SignSuccessActivity success = next(capture, SignSuccessActivity.class);
        assertEquals(FREE_DRIVER, text(success, R.id.tv_driver_name));
        assertEquals("运单号" + OPEN_WAYBILL, text(success, R.id.tv_waybill_no));
        assertEquals(FREE_DRIVER, stored("waybills", 1).getString("driver"));

        // No trans_number extra here, and the plate has no waybill the server can bind, so a
        // refusal dialog appears.
        start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_QRCODE).putExtra("plate", "沪C24680"));
        waitForDialog("该车辆没有可绑定的运单");
    }

    /**
     * A driver already on another open waybill gets a dialog naming that waybill, and
     * OPEN_WAYBILL's driver stays the empty string.
     */
    @Test
    public void driverAlreadyOnAnOpenWaybillIsRefused() throws Exception {
        signIn("10000001", "1");
        cameraSees(BarcodeFormat.QR_CODE, BOUND_DRIVER + "_1778544000");
        start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_QRCODE)
                .putExtra("plate", "沪B67890").putExtra("trans_number", OPEN_WAYBILL));
        waitForDialog("该司机已绑定运单YD202605120001");
        assertEquals("我知道了", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("", stored("waybills", 1).getString("driver"));
    }

    /**
     * A 10-digit vehicle tag scanned as CODE_128 is handed back to the input screen and stored
     * with the CQ prefix, so "1234567890" becomes "CQ1234567890".
     */
    @Test
    public void scannedTenDigitVehicleTagIsBoundWhole() throws Exception {
        signIn("10000001", "1");
        VehicleIDInputActivity input = start(VehicleIDInputActivity.class, new Intent().putExtra("type", "2"));
        click(input, R.id.ll_scan_cq);
        // The request is kept so returnResult can deliver the scanner's result to the input screen
        // as an activity result.
        Intent request = shadowOf(input).peekNextStartedActivityForResult().intent;
        cameraSees(BarcodeFormat.CODE_128, "1234567890");
        CaptureV2Activity capture = next(input, CaptureV2Activity.class);
        // The scanner finishes by itself once it has read the tag, and its result is then handed
        // back.
        waitFor("the vehicle tag", capture::isFinishing);
        returnResult(input, request, capture);
        type(input, R.id.et_waybillno, OPEN_WAYBILL);
        click(input, R.id.summit);
        waitFor("the binding", input::isFinishing);
        assertEquals("CQ1234567890", stored("waybills", 1).getJSONArray("fences").getJSONObject(0).getString("fence_type"));
    }

    /**
     * The waybill is filled in by scanning it; the typed tag must have 8 digits, and the stored
     * fence takes the CQ prefix and the type extra "2".
     */
    @Test
    public void vehicleTagIsBoundToAScannedWaybill() throws Exception {
        signIn("10000001", "1");
        VehicleIDInputActivity input = start(VehicleIDInputActivity.class, new Intent().putExtra("type", "2"));
        assertEquals("发车扫描", text(input, R.id.title));
        click(input, R.id.ll_scan_wb);
        Intent request = shadowOf(input).peekNextStartedActivityForResult().intent;
        cameraSees(BarcodeFormat.CODE_128, OPEN_WAYBILL);
        CaptureV2Activity capture = next(input, CaptureV2Activity.class);
        assertEquals("扫描营运单号", text(capture, R.id.title));
        waitFor("the waybill scan", capture::isFinishing);
        returnResult(input, request, capture);
        assertEquals(OPEN_WAYBILL, text(input, R.id.et_waybillno));

        type(input, R.id.et_vehicleId, "1234567");
        click(input, R.id.summit);
        // Seven digits are refused with a toast and the screen stays open; "12345678" then binds
        // and the screen finishes.
        waitForToast("车签号为8位数字");
        type(input, R.id.et_vehicleId, "12345678");
        click(input, R.id.summit);
        waitFor("the binding", input::isFinishing);
        JSONObject fence = stored("waybills", 1).getJSONArray("fences").getJSONObject(0);
        assertEquals("CQ12345678", fence.getString("fence_type"));
        assertEquals("2", fence.getString("type"));
    }

    /**
     * In seal mode a scanned seal opens the note form with the text after its two-letter prefix,
     * and submitting it stores the whole scanned text as a comt_type "8" note.
     */
    @Test
    public void scannedSealIsAddedAsANoteAndClosesTheScanner() throws Exception {
        signIn("10000001", "1");
        cameraSees(BarcodeFormat.CODE_128, "QF20260512");
        CaptureV2Activity capture = start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_QFCODE)
                .putExtra("trans_number", OPEN_WAYBILL));
        waitFor("the seal form", () -> shadowOf(capture).peekNextStartedActivity() != null);
        AddRemarkActivity remark = next(capture, AddRemarkActivity.class);
        assertEquals("20260512", text(remark, R.id.et_car_sign));
        click(remark, R.id.tv_sure);
        waitForDialog("提交成功！");
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog closes both the note form and the scanner that opened it.
        assertTrue(remark.isFinishing() && capture.isFinishing());
        JSONObject note = stored("waybills", 1).getJSONArray("notes").getJSONObject(0);
        assertEquals("8", note.getString("comt_type"));
        assertEquals("QF20260512", note.getString("note"));
        assertEquals("021001", note.getString("location_code"));
    }

    /**
     * Each scanner mode rejects codes of the wrong shape with a dialog and hands back only codes
     * that fit, as result code 1 or a "result" extra.
     */
    @Test
    public void scannerModesHandBackOnlyCodesOfTheirKind() throws Exception {
        signIn("10000001", "1");
        // "CQ" with 9 digits is refused in car-tag mode, while "CQ" with 10 digits is returned.
        cameraSees(BarcodeFormat.QR_CODE, "CQ123456789");
        CaptureV2Activity carTag = start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_CARCODE));
        waitForDialog("车签");
        cameraSees(BarcodeFormat.QR_CODE, "CQ1234567890");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the car tag", carTag::isFinishing);
        assertEquals(1, shadowOf(carTag).getResultCode());
        assertEquals("CQ1234567890", shadowOf(carTag).getResultIntent().getStringExtra("result"));

        // In barcode mode 9 digits are refused and 10 digits are returned.
        cameraSees(BarcodeFormat.CODE_128, "123456789");
        CaptureV2Activity vehicleTag = start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_BARCODE));
        waitForDialog("扫描信息不正确");
        cameraSees(BarcodeFormat.CODE_128, "1234567890");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the vehicle tag", vehicleTag::isFinishing);
        assertEquals("1234567890", shadowOf(vehicleTag).getResultIntent().getStringExtra("result"));

        // A seal code with a prefix other than QF is refused in seal mode; the title-bar button
        // then opens the note form for typing the seal.
        cameraSees(BarcodeFormat.CODE_128, "QX20260512");
        CaptureV2Activity seal = start(CaptureV2Activity.class, scanner(CaptureV2Activity.FROM_SCAN_QFCODE)
                .putExtra("trans_number", OPEN_WAYBILL));
        waitForDialog("扫描信息不正确");
        click(seal, R.id.btn_title_right);
        AddRemarkActivity manual = next(seal, AddRemarkActivity.class);
        assertEquals("添加铅封号", text(manual, R.id.title));
    }

    /**
     * Seal numbers are checked against their prefix before posting, letters are stored in
     * capitals, and the server refuses a note on a waybill that is missing or finished.
     */
    @Test
    public void notesCheckTheirInputAndTheServerRefusesAClosedWaybill() throws Exception {
        signIn("10000001", "1");
        Intent seals = new Intent().putExtra("type", "3").putExtra("trans_number", OPEN_WAYBILL);
        AddRemarkActivity remark = start(AddRemarkActivity.class, seals);
        // "Q1002" lacks the full QF prefix, so the whole comma-separated input is refused.
        type(remark, R.id.et_seal_no, "QF1001,Q1002");
        click(remark, R.id.tv_sure);
        waitForDialog("请输入正确的铅封号");
        press(DialogInterface.BUTTON_POSITIVE);
        // Lowercase "qf" passes and is stored upper-cased as "QF1001,QF1002".
        type(remark, R.id.et_seal_no, "qf1001,QF1002");
        addsNote(remark, "QF1001,QF1002");

        AddRemarkActivity tag = start(AddRemarkActivity.class, new Intent().putExtra("type", "4")
                .putExtra("trans_number", "YD202605110009"));
        type(tag, R.id.et_car_sign, "12345678");
        click(tag, R.id.tv_sure);
        waitForDialog("运单不存在或已完成，无法添加备注");
        press(DialogInterface.BUTTON_POSITIVE);
        // After a refused note the screen closes once the dialog is dismissed.
        assertTrue(tag.isFinishing());
    }

    @Test
    public void aTrailerPlateTypedInLowercaseIsAddedInCapitals() throws Exception {
        signIn("10000001", "1");
        AddRemarkActivity trailer = start(AddRemarkActivity.class, new Intent().putExtra("type", "1")
                .putExtra("trans_number", OPEN_WAYBILL));
        // Only the Latin letters change case, so "沪ad123挂" is stored as "沪AD123挂".
        type(trailer, R.id.et_trailer, "沪ad123挂");
        addsNote(trailer, "沪AD123挂");
    }

    /**
     * An edit to a scanned seal survives the screen being stopped and restarted; the stored note
     * takes the QF prefix again, so "20260513" posts "QF20260513".
     */
    @Test
    public void aCorrectedScannedSealIsKeptWhenTheScreenComesBack() throws Exception {
        signIn("10000001", "1");
        ActivityController<AddRemarkActivity> controller = Robolectric.buildActivity(AddRemarkActivity.class, new Intent()
                .putExtra("type", "6").putExtra("qfcode", "QF20260512").putExtra("trans_number", OPEN_WAYBILL)).setup();
        AddRemarkActivity remark = controller.get();
        type(remark, R.id.et_car_sign, "20260513");
        // A full stop and restart of the same activity, which would show the original "qfcode"
        // extra again if the screen reloaded it on start or resume.
        controller.pause().stop().restart().start().resume();
        addsNote(remark, "QF20260513");
    }

    /**
     * With a trans_number the remark is checked and posted to the server; with a "tag" extra the
     * typed text is handed back as the result.
     */
    @Test
    public void remarkIsCheckedThenPostedOrHandedBack() throws Exception {
        signIn("10000001", "1");
        RemarkActivity remark = start(RemarkActivity.class, new Intent().putExtra("trans_number", OPEN_WAYBILL));
        type(remark, R.id.et_remark, "已装车 请尽快发车");
        click(remark, R.id.tv_save);
        // The text with a space is refused and the field is then emptied; the same text with
        // full-width punctuation is accepted.
        waitForDialog("备注内容格式错误，请重新输入");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(remark, R.id.et_remark));
        type(remark, R.id.et_remark, "已装车，请尽快发车。");
        click(remark, R.id.tv_save);
        waitForDialog("提交成功！");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(remark.isFinishing());
        JSONObject note = stored("waybills", 1).getJSONArray("notes").getJSONObject(0);
        // Free remarks are stored as comt_type "2".
        assertEquals("2", note.getString("comt_type"));
        assertEquals("已装车，请尽快发车。", note.getString("note"));

        // Opened with a "tag" and a prefilled "et_remark", saving returns RESULT_OK with the new
        // text in the "result" extra.
        RemarkActivity edit = start(RemarkActivity.class, new Intent().putExtra("tag", "A").putExtra("et_remark", "旧备注"));
        type(edit, R.id.et_remark, "新备注");
        click(edit, R.id.tv_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新备注", shadowOf(edit).getResultIntent().getStringExtra("result"));
    }

    /**
     * In "addremark" mode a tapped line sets the waybill's line_no and adds a comt_type "5" note;
     * the search is kept and offered again from the history popup in "addway" mode.
     */
    @Test
    public void lineFoundByNameIsPostedAsANoteAndKeptInTheHistory() throws Exception {
        signIn("10000001", "1");
        SearchWayActivity way = start(SearchWayActivity.class, new Intent().putExtra("type", "addremark")
                .putExtra("trans_number", OPEN_WAYBILL));
        search(way, R.id.tv_search, "南京");
        ListView list = way.findViewById(R.id.lv_data);
        waitForRows(list, 1);
        View row = tapRow(list, 0);
        // The row shows the departure and arrival times of the line it lists.
        assertEquals("09:00", text(row, R.id.tv_sendtime));
        assertEquals("13:40", text(row, R.id.tv_end_time));
        waitFor("the line note", way::isFinishing);
        JSONObject waybill = stored("waybills", 1);
        assertEquals("L021002", waybill.getString("line_no"));
        assertEquals("5", waybill.getJSONArray("notes").getJSONObject(0).getString("comt_type"));

        SearchWayActivity pick = start(SearchWayActivity.class, new Intent().putExtra("type", "addway"));
        // Emptying the search field brings up the history popup with the earlier search.
        type(pick, R.id.tv_search, "");
        View history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView entry = history.findViewById(R.id.tv_history_name);
        assertEquals("上海-南京", entry.getText().toString());
        // Tapping the history entry runs that search again, which fills the list with the same
        // single line.
        entry.performClick();
        ListView lines = pick.findViewById(R.id.lv_data);
        waitForRows(lines, 1);
        tapRow(lines, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // In "addway" mode the tapped line comes back as a WayBean.Data in the "way" extra instead
        // of being posted.
        WayBean.Data line = (WayBean.Data) shadowOf(pick).getResultIntent().getSerializableExtra("way");
        assertEquals("L021002", line.line_no);
    }

    /**
     * Searching by place returns the tapped line with result code 240 and a "way_line" extra, and
     * the search text shows in the history when the screen is opened again.
     */
    @Test
    public void locationSearchReturnsTheTappedLineAndRemembersTheSearch() throws Exception {
        signIn("10000001", "1");
        LocationSearchActivity search = start(LocationSearchActivity.class, new Intent());
        search(search, R.id.et_search, "杭州");
        RecyclerView tags = search.findViewById(R.id.rv_common_vehicle);
        // Waits for the view holder, not just the item count, because the item view only exists
        // once the RecyclerView has laid it out.
        waitFor("the line", () -> tags.getAdapter() != null && tags.getAdapter().getItemCount() == 1
                && tags.findViewHolderForAdapterPosition(0) != null);
        assertEquals("B线", text(tags.findViewHolderForAdapterPosition(0).itemView, R.id.state));
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(240, shadowOf(search).getResultCode());
        WayLineResponse.DataBean line = (WayLineResponse.DataBean) shadowOf(search).getResultIntent().getSerializableExtra("way_line");
        assertEquals("上海-杭州", line.line_name);

        LocationSearchActivity again = start(LocationSearchActivity.class, new Intent());
        RecyclerView history = again.findViewById(R.id.rv_common_vehicle);
        // On reopening with a saved search the top panel is visible and the history fills the same
        // RecyclerView.
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear_top).getVisibility());
        waitFor("the history", () -> history.findViewHolderForAdapterPosition(0) != null);
        assertEquals("杭州", text(history.findViewHolderForAdapterPosition(0).itemView, R.id.flow_text));
    }

    /**
     * A search whose text is part of an earlier one is kept as its own entry, newest first: "州" at
     * position 0 and "杭州" at position 1.
     */
    @Test
    public void aLocationSearchWithinAnEarlierOneIsRememberedBesideIt() throws Exception {
        signIn("10000001", "1");
        LocationSearchActivity search = start(LocationSearchActivity.class, new Intent());
        search(search, R.id.et_search, "杭州");
        search(search, R.id.et_search, "州");
        LocationSearchActivity again = start(LocationSearchActivity.class, new Intent());
        RecyclerView history = again.findViewById(R.id.rv_common_vehicle);
        waitFor("the history", () -> history.findViewHolderForAdapterPosition(1) != null);
        assertEquals("州", text(history.findViewHolderForAdapterPosition(0).itemView, R.id.flow_text));
        assertEquals("杭州", text(history.findViewHolderForAdapterPosition(1).itemView, R.id.flow_text));
    }

    @Test
    public void temporaryTruckOfALineIsConfirmedWithItsCarrier() throws Exception {
        signIn("10000001", "1");
        // Subscribes for TempCarNumEvent; cameraOff unregisters this instance after the test.
        EventBus.getDefault().register(this);
        SearchTempCarActivity trucks = start(SearchTempCarActivity.class, new Intent().putExtra("line_no", "L021001"));
        ListView list = trucks.findViewById(R.id.lv_data);
        waitForRows(list, 1);
        tapRow(list, 0);
        TempCarMessageActivity truck = next(trucks, TempCarMessageActivity.class);
        // The weight field is filled only once the truck's details arrive, so the other fields are
        // read after this wait.
        waitFor("the truck", () -> text(truck, R.id.tv_temp_car_weight).equals("18方"));
        assertEquals("箱式车", text(truck, R.id.tv_temp_car_def_type));
        Spinner carriers = truck.findViewById(R.id.tv_temp_car_carriename);
        // The carrier list arrives separately; more than one item means real carriers follow the
        // first entry.
        waitFor("the carriers", () -> carriers.getCount() > 1);
        ((Spinner) truck.findViewById(R.id.tv_temp_car_run_type)).setSelection(1);
        // Running queued main-looper tasks lets the selection callbacks of one spinner finish
        // before the next spinner changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) truck.findViewById(R.id.tv_temp_car_cal)).setSelection(1);
        carriers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(truck, R.id.tv_query);
        // Confirming finishes the screen and posts the event, whose fields follow the chosen
        // positions: run mode 1 and carrier at index 1.
        assertTrue(truck.isFinishing());
        assertEquals("沪D13579", confirmedTruck.plate.data.plate);
        assertEquals(1, confirmedTruck.plate.data.run_mode);
        assertEquals("整车结算", confirmedTruck.plate.data.cal_type);
        assertEquals(carriers.getItemAtPosition(1), confirmedTruck.plate.data.carrier_name);
    }

    /**
     * The temporary vehicle form needs a carrier, derives volume from length, and after back plus
     * confirm leads to a plate search that opens the truck's details.
     */
    @Test
    public void temporaryVehicleFormNeedsACarrierAndLeadsToThePlateSearch() throws Exception {
        signIn("10000001", "1");
        AddTempActivity form = start(AddTempActivity.class, new Intent());
        click(form, R.id.tv_bind);
        waitForToast("请选择所属承运商");
        ((Spinner) form.findViewById(R.id.et_length)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("58", text(form, R.id.et_volume));

        click(form, R.id.et_company);
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectCompanyActivity company = next(form, SelectCompanyActivity.class);
        // OK with nothing chosen gives a toast; choosing the company option and OK returns its
        // label to the form.
        click(company, R.id.tv_ok);
        waitForToast("请输入承运商名称");
        click(company, R.id.rd_company);
        click(company, R.id.tv_ok);
        returnResult(form, request, company);
        assertEquals("公司", text(form, R.id.et_company));

        // Back on the form asks for confirmation, and the positive button opens the plate search.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);
        SearchCarActivity plates = next(form, SearchCarActivity.class);
        click(plates, R.id.rbThree);
        search(plates, R.id.tv_search, "沪");
        ListView list = plates.findViewById(R.id.lv_data);
        // Searching "沪" with the third filter lists two plates; the second row carries a status
        // text.
        waitForRows(list, 2);
        assertEquals("运输中", text(list.getAdapter().getView(1, null, list), R.id.group_list_item_type));
        tapRow(list, 0);
        TempCarMessageActivity truck = next(plates, TempCarMessageActivity.class);
        assertEquals("沪D13579", text(truck, R.id.tv_temp_car_no));
    }

    /**
     * The confirmation records of a waybill are listed with their content and operator.
     */
    @Test
    public void confirmationRecordsOfAWaybillAreListed() throws Exception {
        signIn("10000001", "1");
        ConfirmationRecordActivity records = start(ConfirmationRecordActivity.class,
                new Intent().putExtra("trans_no", "TN2100000006"));
        ListView list = records.findViewById(android.R.id.list);
        // Waits for at least one data row beyond any footer view.
        waitFor("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.tv_content).startsWith("运单已完成:张伟填写的运单有效"));
        assertEquals("操作人:张伟", text(row, R.id.tv_dispatch));
    }

    @Test
    public void trackMapLoadsItsPageAndAsksItForTheWaybill() throws Exception {
        signIn("10000001", "1");
        MyMapActivity map = start(MyMapActivity.class, new Intent().putExtra("tranNumber", OPEN_WAYBILL));
        android.webkit.WebView web = map.findViewById(R.id.mWebView);
        // The token saved at sign-in is read back so the expected JavaScript call can be built.
        String token = new AccountMgr(map).getVal(UniqueKey.TOKEN);
        // The page reports it has loaded (Robolectric's WebView loads nothing by itself).
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/myproject/driver_track.html");
        // After the page finishes loading, the screen calls gethistory with the token and the
        // waybill, both quoted as strings.
        waitFor("the call into the page", () -> ("javascript:gethistory('" + token + "','" + OPEN_WAYBILL + "')")
                .equals(shadowOf(web).getLastLoadedUrl()));
        // The bundled page must define gethistory taking a token and a waybill number, matching
        // the call the screen makes.
        try (InputStream page = map.getAssets().open("myproject/driver_track.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("function gethistory(token, tranNumber)"));
        }
    }
}
