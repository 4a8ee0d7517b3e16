/*
 * Exercises the waybill tab end to end against the test server. It covers which lists each role
 * sees, paging by scroll and status tab, chip and date filters, searches by number, plate and
 * sign, plate reading from a photo, the line and city detail screens, closing, manual completion
 * and the transport log. Most tests open the tab through waybillTab, which keeps the started index
 * in the index field. They then walk the child fragment managers with visibleChild down to the
 * WayBillListFragment page of the selected status tab. Rows are read as transport numbers from the
 * recycler adapter's data, and expectRows waits for an exact, ordered match. Screens that return a
 * result are handed back with returnResult after they finish.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.talnelin.dispatcher.bean.WayBillListResponse;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.PreviewActivity;
import com.talnelin.dispatcher.ui.VideoPreviewActivity;
import com.talnelin.dispatcher.ui.WaybillEventActivity;
import com.talnelin.dispatcher.ui.activity.FragWaybill;
import com.talnelin.dispatcher.ui.activity.FragWaybillGX;
import com.talnelin.dispatcher.ui.activity.FullScreenBarView;
import com.talnelin.dispatcher.ui.activity.ManualCompleteActivity;
import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity;
import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity1;
import com.talnelin.dispatcher.ui.activity.WayBillListFragment;
import com.talnelin.dispatcher.ui.activity.WayBillRemarkActivity;
import com.talnelin.dispatcher.ui.fragment.WaybillFragment;

import dispatchserver.DispatchServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The waybill tab: line and city lists, plate OCR, the details, closing, manual completion and the transport log. */
public class WaybillTest extends AppTestBase {

    /** The first page of the line waybills of the Shanghai centre in the default date range, and its city waybills. */
    private static final String[] LINE_PAGE_1 = {"TN2100000001", "TN2100000002", "TN2100000003", "TN2100000004",
            "TN2100000005", "TN2100000006", "TN2100000007", "TN2100000008", "TN2100000009", "TN2100000010"};
    /**
     * The city waybills of the same centre, in the order the list shows them.
     */
    private static final String[] CITY = {"TN2200000001", "TN2200000002", "TN2200000003", "TN2200000004", "TN2200000005", "TN2200000006"};

    /**
     * Set by waybillTab; tests use it for dialing checks and for screens started from a list row.
     */
    private IndexActivity index;

    /** Signs in, opens the index and taps its waybill tab. */
    private WaybillFragment waybillTab(String userNo, String role) {
        signIn(userNo, role);
        index = start(IndexActivity.class, new Intent());
        tapTab(index, R.id.item_tab1);
        // The waybill tab lives in the activity's own fragment manager; its line and city lists
        // live in its child manager.
        return visibleChild(index.getSupportFragmentManager(), WaybillFragment.class);
    }

    /** The line list, which the waybill tab shows first. */
    private FragWaybillGX lineList() {
        // Account 10000001 with role 1 sees both the line and the city list, as the role test
        // shows.
        return visibleChild(waybillTab("10000001", "1").getChildFragmentManager(), FragWaybillGX.class);
    }

    /** The city list, from the waybill tab's second button. */
    private FragWaybill cityList() {
        WaybillFragment tab = waybillTab("10000001", "1");
        // The second button switches the tab's child manager to the city list.
        tab.getView().findViewById(R.id.tab1).performClick();
        return visibleChild(tab.getChildFragmentManager(), FragWaybill.class);
    }

    private static WayBillListFragment statusTab(Fragment list, int tab) {
        ((TabLayout) list.getView().findViewById(R.id.tablayout)).getTabAt(tab).select();
        return page(list);
    }

    /** The shown child of the type, once the fragment manager has it. */
    private static <T> T visibleChild(FragmentManager fm, Class<T> type) {
        // A fragment counts as shown only when it is visible and also has the user-visible hint,
        // so a page that is attached beside the selected one is not picked.
        waitFor("a visible " + type.getSimpleName(), () -> fm.getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isVisible() && f.getUserVisibleHint()));
        // The same filter is applied again after the wait; if several fragments match, findFirst
        // takes the earliest in the manager's list.
        return type.cast(fm.getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isVisible() && f.getUserVisibleHint()).findFirst().get());
    }

    /** The page of the list's selected status tab. */
    private static WayBillListFragment page(Fragment list) {
        return visibleChild(list.getChildFragmentManager(), WayBillListFragment.class);
    }

    private static RecyclerView recycler(WayBillListFragment page) {
        return page.getView().findViewById(R.id.recycleView);
    }

    private static List<String> rows(WayBillListFragment page) {
        List<String> numbers = new ArrayList<>();
        // A hidden recycler counts as no rows, so data left in the adapter behind the empty view
        // reads as an empty list.
        if (recycler(page).getVisibility() == View.VISIBLE) {
            // getData is the adapter's backing list, and each item is read as the response bean's
            // transport number.
            for (Object row : ((BaseQuickAdapter<?, ?>) recycler(page).getAdapter()).getData()) {
                numbers.add(((WayBillListResponse.DataBean) row).getTrans_number());
            }
        }
        return numbers;
    }

    /** Waits until the page lists these waybills (none: the empty view says so). */
    private static void expectRows(WayBillListFragment page, String... numbers) {
        List<String> expected = Arrays.asList(numbers);
        try {
            // The rows must match in content and order; an empty expectation also needs the empty
            // layout shown, so a list still loading does not pass.
            waitFor("rows " + expected, () -> rows(page).equals(expected) && (numbers.length > 0
                    || page.getView().findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE));
        } catch (AssertionError e) {
            // If the wait gives up, this assertion reports the expected rows against the actual
            // ones; the original failure is rethrown in case they match by now.
            assertEquals(expected, rows(page));
            throw e;
        }
        if (numbers.length == 0) {
            // The empty view must also show its no-waybill text.
            assertEquals("暂无运单", text(page.getView(), R.id.empty_text));
        }
    }

    private static View row(WayBillListFragment page, int position) {
        // Scrolling first makes the recycler bind a holder for the position;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        recycler(page).scrollToPosition(position);
        waitFor("row " + position, () -> recycler(page).findViewHolderForAdapterPosition(position) != null);
        return recycler(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapIn(Fragment fragment, int id) {
        click(fragment.getView().findViewById(id));
    }

    /** Picks the search type in the drop-down, types the text and presses the search key. */
    private static void search(Fragment list, int type, String text) {
        // The switch opens a popup, and type is the id of the search option inside it.
        tapIn(list, R.id.tv_switch);
        click(popup().findViewById(type));
        EditText input = list.getView().findViewById(R.id.et_switch);
        input.setText(text);
        // Sending the search action through onEditorAction starts the search as the keyboard's key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Hands the result that child finished with back to parent, as Android does for startActivityForResult. */
    private static void returnResult(Activity parent, Activity child) {
        // Waits for the child to finish, then passes the child's own starting intent as the
        // request the parent made.
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        returnResult(parent, child.getIntent(), child);
    }

    /** Like next(), for a screen whose result the starter waits for: it must have been started for a result. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        // Robolectric records a request code of -1 for a plain startActivity, so a non-negative
        // code shows that startActivityForResult was used.
        assertTrue(shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0);
        return next(from, type);
    }

    private static <T extends Activity> T openRow(WayBillListFragment page, int position, Class<T> detail) {
        row(page, position).performClick();
        T activity = next(page.getActivity(), detail);
        // The number field starts with TN only once the detail's request has filled it.
        waitFor("the detail", () -> text(activity, R.id.tv_waybill_number).startsWith("TN"));
        return activity;
    }

    @Test
    public void theRoleDecidesWhichWaybillListsShow() {
        WaybillFragment tab = waybillTab("10000001", "1");
        assertTrue(tab.getView().findViewById(R.id.tabs).isShown());
        expectRows(page(visibleChild(tab.getChildFragmentManager(), FragWaybillGX.class)), LINE_PAGE_1);
        tab.getView().findViewById(R.id.tab1).performClick();
        FragWaybill city = visibleChild(tab.getChildFragmentManager(), FragWaybill.class);
        expectRows(page(city), CITY);

        // role 24 sees only the city list, of its own centre (Beijing)
        tab = waybillTab("10000003", "24");
        // For role 24 the bar that switches between line and city lists is hidden, and no line
        // list is visible.
        assertFalse(tab.getView().findViewById(R.id.tabs).isShown());
        assertFalse(tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragWaybillGX && f.isVisible()));
        expectRows(page(visibleChild(tab.getChildFragmentManager(), FragWaybill.class)), "TN1200000001");
    }

    @Test
    public void lineWaybillsPageByStatusTabAndChips() {
        FragWaybillGX line = lineList();
        WayBillListFragment all = page(line);
        expectRows(all, LINE_PAGE_1);
        View first = row(all, 0);
        // The first row joins both plates with an ampersand and shows the phone masked.
        assertEquals("沪A12345&沪F8899挂", text(first, R.id.plateNumber));
        assertEquals("上海转运中心", text(first, R.id.startAddress));
        assertEquals("139****0001", text(first, R.id.iv_call_phone));
        // the end of the list asks for the next page; the waybill older than the date range stays out
        String[] twoPages = Arrays.copyOf(LINE_PAGE_1, 11);
        twoPages[10] = "TN2100000011";
        recycler(all).scrollToPosition(10);
        expectRows(all, twoPages);

        // Status tab 1 keeps four of the first page's waybills.
        WayBillListFragment notDeparted = statusTab(line, 1);
        expectRows(notDeparted, "TN2100000002", "TN2100000003", "TN2100000004", "TN2100000005");
        // chips 未绑定车头, 待接单, 待装车, 始发未签到: keep only 待接单 and 始发未签到
        MyFlexBoxLayout chips = line.getView().findViewById(R.id.flex_exception_type);
        // tv_filter opens the filter panel and tv_sure applies it; tapping a chip toggles it, so
        // clicking children 0 and 2 turns those two off.
        tapIn(line, R.id.tv_filter);
        chips.getChildAt(0).performClick();
        chips.getChildAt(2).performClick();
        tapIn(line, R.id.tv_sure);
        expectRows(notDeparted, "TN2100000002", "TN2100000003");
        // Turning off the remaining two leaves no status chosen, which the list refuses with a
        // toast.
        chips.getChildAt(1).performClick();
        chips.getChildAt(3).performClick();
        tapIn(line, R.id.tv_sure);
        assertEquals("运单状态至少选择一项", latestToast());

        // Status tab 4 holds a single waybill.
        expectRows(statusTab(line, 4), "TN2100000009");
    }

    @Test
    public void aNextPageThatFailsKeepsTheRowsAndATapOnTheFooterAsksAgain() throws Exception {
        WayBillListFragment all = page(lineList());
        expectRows(all, LINE_PAGE_1);
        // With the server stopped, the next-page request fails; the finally block restarts it on
        // the fixed port even if the wait fails, so later tests still have a server.
        server.stop();
        try {
            recycler(all).scrollToPosition(10);
            // The footer at position 10 is a plain TextView whose text becomes the retry prompt
            // once the page has failed.
            waitFor("the failed page", () -> recycler(all).findViewHolderForAdapterPosition(10) != null
                    && "加载失败，请点我重试".equals(((TextView) recycler(all).findViewHolderForAdapterPosition(10).itemView).getText().toString()));
        } finally {
            server.start(DispatchServer.PORT);
        }
        // The rows already loaded stay, so the empty layout must remain gone.
        assertEquals(View.GONE, all.getView().findViewById(R.id.emptyLayout).getVisibility());
        // Tapping the footer asks for the same page again, now with the server back.
        click(row(all, 10));
        String[] twoPages = Arrays.copyOf(LINE_PAGE_1, 11);
        twoPages[10] = "TN2100000011";
        expectRows(all, twoPages);
    }

    @Test
    public void cityWaybillsAreSearchedByNumberPlateAndSign() {
        FragWaybill city = cityList();
        WayBillListFragment all = page(city);
        expectRows(all, CITY);
        search(city, R.id.tv_waybill_no, "TN2200000004");
        expectRows(all, "TN2200000004");
        search(city, R.id.tv_plate, "K22003");
        // A plate search shows the province in its own field, and the search text holds only the
        // rest of the plate.
        assertEquals("沪", text(city.getView(), R.id.tv_province));
        expectRows(all, "TN2200000003");
        search(city, R.id.tv_car_sign, "CQ22000005");
        expectRows(all, "TN2200000005");
        // An unknown sign gives no rows, so the empty view must show.
        search(city, R.id.tv_car_sign, "CQ99999999");
        expectRows(all);
        // Searching with empty text clears the search before the status tab is changed.
        search(city, R.id.tv_car_sign, "");
        // the status tabs keep the search: 运输中 with no search shows the waybill on its way
        expectRows(statusTab(city, 3), "TN2200000003");
    }

    @Test
    public void aChosenDateRangeNarrowsTheLineListAndResetKeepsItALineList() {
        FragWaybillGX line = lineList();
        WayBillListFragment all = page(line);
        expectRows(all, LINE_PAGE_1);
        tapIn(line, R.id.tv_filter);
        tapIn(line, R.id.tv_date);
        View calendar = popup();
        tapDay(calendar.findViewById(R.id.calendarView), LocalDate.now());
        calendar.findViewById(R.id.tv_sure).performClick();
        // Picking only today gives a range from today to today in the date field.
        assertEquals(LocalDate.now() + "~" + LocalDate.now(), text(line.getView(), R.id.tv_date));
        expectRows(all, "TN2100000001", "TN2100000002");

        tapIn(line, R.id.tv_date);
        // Reset and then confirm brings the list back to the default range, and it is still the
        // line list.
        popup().findViewById(R.id.tv_reset).performClick();
        popup().findViewById(R.id.tv_sure).performClick();
        expectRows(all, LINE_PAGE_1);
    }

    /** Picks the photo in the gallery from the plate search's photo button. */
    private static void pickPhoto(FragWaybill city, byte[] photo) {
        // The photo button opens a popup whose second option leads to the gallery; the base helper
        // galleryGives answers that pick with the given bytes.
        tapIn(city, R.id.iv_photo);
        popup().findViewById(R.id.tv_pop_two).performClick();
        galleryGives(city.getActivity(), photo);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPlateReadFromAPhotoFillsThePlateSearch() throws Exception {
        FragWaybill city = cityList();
        WayBillListFragment all = page(city);
        tapIn(city, R.id.tv_switch);
        popup().findViewById(R.id.tv_plate).performClick();
        tapIn(city, R.id.tv_province);
        ((GridView) popup().findViewById(R.id.grid_view)).performItemClick(null, 3, 3);
        assertEquals("苏", text(city.getView(), R.id.tv_province));
        pickPhoto(city, platePhoto("沪K22003"));
        // The read plate is split: the province goes into its own field and the rest into the
        // search text.
        waitFor("the plate", () -> text(city.getView(), R.id.et_switch).equals("K22003"));
        assertEquals("沪", text(city.getView(), R.id.tv_province));
        ((EditText) city.getView().findViewById(R.id.et_switch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expectRows(all, "TN2200000003");

        // A photo with no plate brings the not-recognised toast.
        pickPhoto(city, platePhoto(null));
        waitForToast("未识别出车牌号，请重新拍照");
    }

    @Test
    public void lineDetailShowsBothDriversAndCallsTheSecond() {
        WayBillListFragment all = page(lineList());
        WayBillDetailActivity1 detail = openRow(all, 0, WayBillDetailActivity1.class);
        assertEquals("运输中", text(detail, R.id.tv_status));
        assertEquals("刘建国", text(detail, R.id.tv_driver_name));
        assertEquals("陈志强", text(detail, R.id.tv_driver_name2));
        assertEquals("沪F8899挂", text(detail, R.id.tv_carriage_type));
        assertEquals("北京市顺义区空港物流园8号", text(detail, R.id.endStartAddress));
        assertEquals("班次：京A01", text(detail, R.id.end_line_shift));
        assertEquals("卸车票件总数：120", text(detail, R.id.tv_load_value));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        // The hot line numbers are waited for separately from the rest of the detail, which is
        // already filled when openRow returns.
        waitFor("the hot lines", () -> text(detail, R.id.phone3).equals("021-55550103"));

        assertTrue(detail.findViewById(R.id.iv_call_phone2).isShown());
        detail.findViewById(R.id.iv_call_phone2).performClick();
        // The call button next to the second driver dials that driver's number, as dialed reads it
        // back.
        assertEquals("13911110002", dialed(detail));

        detail.findViewById(R.id.tv_copy_plate).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts only the tractor plate on the clipboard, without the trailer's.
        assertEquals("沪A12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        detail.findViewById(R.id.tv_vehicle_direction).performClick();
        assertEquals("GX210001", text(next(detail, FullScreenBarView.class), R.id.tv_bar_number));
    }

    @Test
    public void aLineDetailThatDidNotLoadIgnoresCloseAndManualCompletion() throws Exception {
        WayBillListFragment all = page(lineList());
        expectRows(all, LINE_PAGE_1);
        // The row is tapped while the server is still up, and the server is stopped before next
        // builds the detail, so the detail's request fails.
        row(all, 0).performClick();
        server.stop();
        try {
            WayBillDetailActivity1 detail = next(index, WayBillDetailActivity1.class);
            waitForToast("网络连接失败，请检查网络");
            detail.findViewById(R.id.close_waybill).performClick();
            detail.findViewById(R.id.manual_complete).performClick();
            // With no detail loaded, neither close nor manual completion starts a screen.
            assertNull(shadowOf(detail).getNextStartedActivity());
        } finally {
            server.start(DispatchServer.PORT);
        }
    }

    @Test
    public void cityListAndDetailCallTheDriverAndShowTheSign() {
        WayBillListFragment all = page(cityList());
        expectRows(all, CITY);
        // Row 2's phone icon and sign number work straight from the list, before any detail is
        // opened.
        row(all, 2).findViewById(R.id.iv_call_phone).performClick();
        assertEquals("13911110006", dialed(index));
        row(all, 2).findViewById(R.id.vehicle_sign_number).performClick();
        assertEquals("CQ22000003", text(next(index, FullScreenBarView.class), R.id.tv_bar_number));

        WayBillDetailActivity detail = openRow(all, 2, WayBillDetailActivity.class);
        assertEquals("运输中", text(detail, R.id.tv_status));
        assertEquals("高栏", text(detail, R.id.tv_carriage_type));
        assertEquals("45.5方/立方米", text(detail, R.id.tv_vehicle_direction));
        detail.findViewById(R.id.iv_call_phone).performClick();
        assertEquals("13911110006", dialed(detail));
    }

    @Test
    public void closingAWaybillWithAReasonShowsItClosedInTheDetailAndTheList() {
        FragWaybill city = cityList();
        WayBillListFragment all = page(city);
        WayBillDetailActivity detail = openRow(all, 2, WayBillDetailActivity.class);

        // The remark button opens the remark screen read-only, with the waybill's note and no save
        // area.
        detail.findViewById(R.id.tv_waybill_mark).performClick();
        WayBillRemarkActivity look = next(detail, WayBillRemarkActivity.class);
        assertEquals("客户要求16点前送达", text(look, R.id.et_input));
        assertFalse(look.findViewById(R.id.ll_save).isShown());

        assertTrue(detail.findViewById(R.id.close_waybill).isShown());
        detail.findViewById(R.id.close_waybill).performClick();
        WayBillRemarkActivity close = nextForResult(detail, WayBillRemarkActivity.class);
        // Save starts disabled until a reason has been typed.
        assertFalse(close.findViewById(R.id.tv_save).isEnabled());
        ((EditText) close.findViewById(R.id.et_input)).setText("车辆故障，改派他车");
        click(close.findViewById(R.id.tv_save));
        returnResult(detail, close);
        // The success toast appears after the result has been returned to the detail, which then
        // reloads as closed and hides both action buttons.
        assertEquals("关闭成功", latestToast());
        waitFor("the closed detail", () -> text(detail, R.id.tv_status).equals("已关闭"));
        assertFalse(detail.findViewById(R.id.close_waybill).isShown());
        assertFalse(detail.findViewById(R.id.manual_complete).isShown());

        // Status tab 6 then lists the newly closed waybill together with one that was already
        // closed.
        expectRows(statusTab(city, 6), "TN2200000003", "TN2200000006");
    }

    @Test
    public void aFinishedLineWaybillCannotBeClosed() {
        WayBillListFragment all = page(lineList());
        // Row 5 of the line list is a finished waybill.
        WayBillDetailActivity1 detail = openRow(all, 5, WayBillDetailActivity1.class);
        assertEquals("已完成", text(detail, R.id.tv_status));
        detail.findViewById(R.id.close_waybill).performClick();
        WayBillRemarkActivity close = nextForResult(detail, WayBillRemarkActivity.class);
        ((EditText) close.findViewById(R.id.et_input)).setText("重复派车");
        click(close.findViewById(R.id.tv_save));
        waitForToast("运单已结束，不能关闭");
        // The refusal keeps the remark screen open.
        assertFalse(close.isFinishing());
    }

    /** Sets the date and time in the picker dialog the tap opened, and confirms. */
    private static void pickTime(Activity activity, int field, int day, int hour) {
        // The tap opens a dialog holding a date picker and an hour spinner, found in its view tree
        // by type.
        click(activity.findViewById(field));
        Dialog picker = ShadowDialog.getLatestDialog();
        // day counts days back from today; updateDate takes a zero-based month, hence minus one.
        LocalDate date = LocalDate.now().minusDays(day);
        View root = picker.getWindow().getDecorView();
        ((DatePicker) find(root, v -> v instanceof DatePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ((NumberPicker) find(root, v -> v instanceof NumberPicker && ((NumberPicker) v).getMaxValue() == 23)).setValue(hour);
        // The confirm button is found by its text because it has no id to look up.
        find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("确定")).performClick();
    }

    @Test
    public void manualCompletionSendsTheRealTimesAndNote() {
        WayBillListFragment all = page(cityList());
        WayBillDetailActivity detail = openRow(all, 1, WayBillDetailActivity.class);
        assertEquals("待装车", text(detail, R.id.tv_status));
        detail.findViewById(R.id.manual_complete).performClick();
        ManualCompleteActivity complete = nextForResult(detail, ManualCompleteActivity.class);

        // Submitting with no times chosen is refused with a toast.
        click(complete.findViewById(R.id.tv_submit));
        waitForToast("请选择实际发车时间和实际到车时间");
        // Departure is yesterday at 10 and arrival today at 9; only the hour is set, so only the
        // text up to the colon is checked.
        pickTime(complete, R.id.tv_real_start_time, 1, 10);
        pickTime(complete, R.id.tv_real_end_time, 0, 9);
        String depart = text(complete, R.id.tv_real_start_time);
        assertTrue(depart, depart.startsWith(LocalDate.now().minusDays(1) + " 10:"));
        click(complete.findViewById(R.id.tv_note));
        // The note screen is followed with next, not nextForResult, and its text is handed back
        // through returnResult.
        WayBillRemarkActivity note = next(complete, WayBillRemarkActivity.class);
        ((EditText) note.findViewById(R.id.et_input)).setText("司机已送达，系统未签收");
        click(note.findViewById(R.id.tv_save));
        returnResult(complete, note);
        assertEquals("司机已送达，系统未签收", text(complete, R.id.tv_note));

        click(complete.findViewById(R.id.tv_submit));
        // Submitting finishes the completion screen, and its result goes back to the detail, which
        // then shows the manual status.
        returnResult(detail, complete);
        waitFor("the completed detail", () -> text(detail, R.id.tv_status).equals("人工完成"));
        // The detail prefixes each manual time with its own label, and the times must match those
        // shown on the completion screen.
        assertEquals("手动发车时间:" + depart, text(detail, R.id.originManualStartTime));
        assertEquals("手动到车时间:" + text(complete, R.id.tv_real_end_time), text(detail, R.id.endManualStartTime));
    }

    @Test
    public void aRecycledTransportLogRowShowsTheAddressOfItsOwnEvent() {
        signIn("10000001", "1");
        // Starting the log directly with the transport number extra skips the list and the detail.
        WaybillEventActivity log = start(WaybillEventActivity.class,
                new Intent().putExtra(WaybillEventActivity.TRANS_NO, "TN2100000001"));
        ListView list = log.findViewById(android.R.id.list);
        waitFor("the events", () -> list.getAdapter().getCount() > 2);
        // Row 2 is the driver-binding event, which has its address hidden.
        View bound = list.getAdapter().getView(2, null, list);          // bound a driver: no address
        // Passing row 2's view as the convertView for row 1 imitates recycling; the reused view
        // must show the address block again, with row 1's own address.
        View loading = list.getAdapter().getView(1, bound, list);       // the row reused for the loading sign-in
        assertEquals(View.VISIBLE, loading.findViewById(R.id.ll_addr_show).getVisibility());
        assertEquals("上海市青浦区华新镇华志路100号", text(loading, R.id.address));
    }

    @Test
    public void theTransportLogRevealsMaskedValuesAndOpensPhotosAndVideo() {
        WayBillListFragment all = page(lineList());
        WayBillDetailActivity1 detail = openRow(all, 0, WayBillDetailActivity1.class);
        // The detail shows the count of log entries before the log is opened.
        assertEquals("4条", text(detail, R.id.tv_msg_no));
        detail.findViewById(R.id.tv_trans_log).performClick();
        WaybillEventActivity log = next(detail, WaybillEventActivity.class);
        ListView list = log.findViewById(android.R.id.list);
        // Waits for both the adapter data and laid-out children, because getChildAt only sees rows
        // that have been laid out.
        waitFor("the events", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        View departed = list.getChildAt(0);
        assertEquals("确认发车", text(departed, R.id.content));
        // Tapping a masked field brings in the full value, which arrives later, hence the waits.
        departed.findViewById(R.id.contentDetail).performClick();
        waitFor("the unmasked content", () -> text(departed, R.id.contentDetail).equals("司机电话：13911110001"));
        departed.findViewById(R.id.operator).performClick();
        waitFor("the unmasked operator", () -> text(departed, R.id.operator).equals("操作人：刘建国"));

        GridView media = departed.findViewById(R.id.gv_img_show);
        // Item 0 of the media grid is a photo, and it opens the preview with the net source.
        media.performItemClick(null, 0, 0);
        Intent photo = shadowOf(log).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("photo_url").startsWith("http://127.0.0.1:8765/v1/media/photo?file=TN2100000001_seal.jpg;"));
        assertEquals("net", photo.getStringExtra("from"));
        // Item 1 is the departure video; the preview screen must be playing it.
        media.performItemClick(null, 1, 1);
        VideoPreviewActivity video = next(log, VideoPreviewActivity.class);
        assertTrue(video.getIntent().getStringExtra("videoUrl").endsWith("TN2100000001_depart.mp4"));
        assertTrue(((VideoView<?>) video.findViewById(R.id.player)).isPlaying());
    }
}
