/*
 * Covers the order tab and the dispatch-info screens against the fake dispatch server: listing by
 * status tab and date range, searching by order number, plate, plate photo or destination centre,
 * order detail and operation log, order completion, and the vehicles of a dispatch. Most tests
 * reach their screen through orderTab(), which signs in, starts the index into the shared field
 * and waits for the first list. From there openOrder and dispatchInfo open activities by tapping
 * rows. List contents are read from the BaseQuickAdapter data, and most checks poll with waitFor
 * because the server answers asynchronously.
 */
package com.talnelin.dispatcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.bean.DispatchInfoResponse;
import com.talnelin.dispatcher.bean.OrderDetailResponse;
import com.talnelin.dispatcher.bean.OrderListResponse;
import com.talnelin.dispatcher.bean.SimpleListResponse;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.activity.CompleteOrderActivity;
import com.talnelin.dispatcher.ui.activity.DestinationSearchActivity;
import com.talnelin.dispatcher.ui.activity.DispatchInfoActivity;
import com.talnelin.dispatcher.ui.activity.DispatchSearchActivity;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.activity.OrderDetailActivity;
import com.talnelin.dispatcher.ui.activity.OrderOperateLogActivity;
import com.talnelin.dispatcher.ui.activity.VehicleExceptionActivity;
import com.talnelin.dispatcher.ui.fragment.OrderFragment;
import com.talnelin.dispatcher.ui.fragment.WorkStationFragment;

import dispatchserver.DispatchServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The order tab and dispatch info: lists, detail, log, completion, dispatched vehicles, arrivals. */
public class OrderTest extends AppTestBase {

    /**
     * Set by orderTab() or by a test directly; fragment() and openOrder() read it, so one of them
     * must run first.
     */
    private IndexActivity index;

    /** The index of a signed-in dispatcher with the order tab shown and its first list loaded. */
    private OrderFragment orderTab() {
        // Each call signs in and starts a new index, so a test that calls orderTab twice (as at
        // 1001) works on a fresh index the second time.
        signIn("10000001", "1");
        index = start(IndexActivity.class, new Intent());
        tapTab(index, R.id.item_tab2);
        OrderFragment tab = fragment(OrderFragment.class);
        // Waits for a non-empty first list, so the tab is ready for its tabs and search box when
        // this returns.
        waitFor("the order list", () -> !orders(tab).isEmpty());
        return tab;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Runs pending main-looper work first, so fragment transactions that are still queued have
        // been committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The list of the shown status tab, null before it is built. */
    private static RecyclerView list(OrderFragment tab) {
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        // Asks the pager adapter for the current position's fragment; a page whose view has not
        // been built yet gives null, which orders() treats as an empty list.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : page.findViewById(R.id.recycleView);
    }

    /** The order numbers the shown status tab lists. */
    private static List<String> orders(OrderFragment tab) {
        List<String> numbers = new ArrayList<>();
        RecyclerView list = list(tab);
        // A list that is not visible counts as empty, so an empty-state page compares equal to no
        // orders.
        if (list != null && list.getVisibility() == View.VISIBLE) {
            for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                numbers.add(((OrderListResponse.DataBean) row).order_number);
            }
        }
        return numbers;
    }

    private static void showsOrders(OrderFragment tab, String... numbers) {
        try {
            // On timeout, the assertEquals in the catch replaces the bare timeout with a failure
            // that shows the expected and the actual order numbers.
            waitFor("the orders " + asList(numbers), () -> orders(tab).equals(asList(numbers)));
        } catch (AssertionError e) {
            assertEquals(asList(numbers), orders(tab));
        }
    }

    private static void search(OrderFragment tab, String text) {
        EditText box = tab.getView().findViewById(R.id.et_switch);
        box.setText(text);
        // Fires the keyboard's search action, which is what starts the query; setText alone does
        // not.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void clickInPopup(int id) {
        click(popup().findViewById(id));
    }

    /** Opens an order of the shown tab by tapping its row. */
    private OrderDetailActivity openOrder(OrderFragment tab, String number) {
        // The row is picked by the order number's position in the adapter data.
        click(row(list(tab), orders(tab).indexOf(number)));
        OrderDetailActivity detail = next(index, OrderDetailActivity.class);
        // The detail loads asynchronously; the shown order number confirms that the right order
        // has arrived.
        waitFor("the detail of " + number, () -> text(detail, R.id.tv_order_number).equals(number));
        return detail;
    }

    /** The dispatch info of an order, opened from its detail. */
    private DispatchInfoActivity dispatchInfo(String number) {
        OrderDetailActivity detail = openOrder(orderTab(), number);
        click(detail.findViewById(R.id.tv_dispatch_info));
        DispatchInfoActivity info = next(detail, DispatchInfoActivity.class);
        // Waits for at least one vehicle so callers can read rows right away.
        waitFor("the dispatched vehicles", () -> vehicles(info).size() > 0);
        return info;
    }

    private static List<DispatchInfoResponse.Item> vehicles(DispatchInfoActivity info) {
        RecyclerView list = info.findViewById(R.id.recycleView);
        // Returns the adapter's own list, so a later read sees the pages that have loaded since.
        return ((BaseQuickAdapter<DispatchInfoResponse.Item, ?>) list.getAdapter()).getData();
    }

    private static View vehicleRow(DispatchInfoActivity info, int position) {
        return row(info.findViewById(R.id.recycleView), position);
    }

    @Test
    public void theOrderTabListsOrdersByStatusAndDateRange() {
        OrderFragment tab = orderTab();
        // the last 7 days, newest first; OD10007 is 10 days old
        showsOrders(tab, "OD10002", "OD10001", "OD10003", "OD10006", "OD10005", "OD10004");
        TabLayout tabs = tab.getView().findViewById(R.id.tablayout);
        // Tab positions 2 and 4 are status filters; tab 0 lists every status and is selected again
        // before the date range is changed.
        tabs.getTabAt(2).select();
        showsOrders(tab, "OD10002", "OD10001", "OD10006");
        tabs.getTabAt(4).select();
        showsOrders(tab, "OD10005");
        tabs.getTabAt(0).select();

        click(tab.getView().findViewById(R.id.tv_date));
        LocalDate today = LocalDate.now();
        // Picking today as the only day gives the range today~today, which leaves just OD10002.
        tapDay(popup().findViewById(R.id.calendarView), today);
        clickInPopup(R.id.tv_sure);
        showsOrders(tab, "OD10002");
        assertEquals(today + "~" + today, text(tab.getView(), R.id.tv_date));
    }

    @Test
    public void aSearchAlsoFiltersAStatusTabListedBeforeIt() {
        OrderFragment tab = orderTab();
        TabLayout tabs = tab.getView().findViewById(R.id.tablayout);
        // Tab 2's page is built here, before the search, which is the case under test.
        tabs.getTabAt(2).select();
        showsOrders(tab, "OD10002", "OD10001", "OD10006");
        tabs.getTabAt(0).select();
        search(tab, "10001");
        showsOrders(tab, "OD10001");
        tabs.getTabAt(2).select();
        // Back on the page built before the search, the list must also be limited to the search
        // result.
        showsOrders(tab, "OD10001");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ordersAreFoundByNumberByPlateAndByAPlatePhoto() throws Exception {
        OrderFragment tab = orderTab();
        search(tab, "10004");
        showsOrders(tab, "OD10004");

        click(tab.getView().findViewById(R.id.tv_switch));
        // Switches the search box from order number to plate, which brings up the province picker
        // button.
        clickInPopup(R.id.tv_plate);
        click(tab.getView().findViewById(R.id.tv_province));
        GridView provinces = popup().findViewById(R.id.grid_view);
        // Province grid position 1; with "A10001" this finds the two orders that 沪A10001 ran.
        provinces.performItemClick(null, 1, 1);
        search(tab, "A10001");
        showsOrders(tab, "OD10001", "OD10004");
        search(tab, "A99999");
        // An unknown plate leaves the list empty, which showsOrders with no numbers checks.
        showsOrders(tab);

        // the plate read from a photo picked in the gallery
        click(tab.getView().findViewById(R.id.iv_photo));
        clickInPopup(R.id.tv_pop_two);
        galleryGives(index, platePhoto("苏E12345"));
        // The plate read from the photo is split in two: the province goes to its own field and
        // the rest to the search box.
        waitFor("the plate read", () -> text(tab.getView(), R.id.et_switch).equals("E12345"));
        assertEquals("苏", text(tab.getView(), R.id.tv_province));
        search(tab, "E12345");
        showsOrders(tab, "OD10006");
    }

    @Test
    public void aDestinationCentreIsPickedFromItsSearchKeptInTheHistoryAndFiltersTheOrders() {
        OrderFragment tab = orderTab();
        click(tab.getView().findViewById(R.id.tv_switch));
        // Switches the search box to destination-centre mode, where tapping the box opens the
        // centre search screen.
        clickInPopup(R.id.tv_car_sign);
        click(tab.getView().findViewById(R.id.et_switch));
        // The starting intent is peeked and kept, because it is needed at 845 to hand back the
        // result.
        Intent request = shadowOf(index).peekNextStartedActivity();
        DestinationSearchActivity search = next(index, DestinationSearchActivity.class);
        click(search.findViewById(R.id.tv_search));
        waitForToast("至少输入一个字符");

        ((EditText) search.findViewById(R.id.et_search)).setText("北京");
        click(search.findViewById(R.id.tv_search));
        RecyclerView centres = search.findViewById(R.id.recycleView);
        waitFor("the centres", () -> centres.getAdapter().getItemCount() >= 2);
        // Position 1 holds the Shunyi centre, which shows that the search lists more than one
        // centre; position 0 is the one picked.
        assertEquals("北京顺义分拨中心", ((SimpleListResponse.Data) ((BaseQuickAdapter<?, ?>) centres.getAdapter()).getItem(1)).name);
        click(row(centres, 0));
        assertTrue(search.isFinishing());
        // The screen finishes with result code 2001 and the picked centre's code in the "code"
        // extra.
        assertEquals(2001, shadowOf(search).getResultCode());
        assertEquals("010001", shadowOf(search).getResultIntent().getStringExtra("code"));

        // Robolectric does not route results between activities, so the search screen's result is
        // passed to the index by hand.
        shadowOf(index).receiveResult(request, 2001, shadowOf(search).getResultIntent());
        showsOrders(tab, "OD10001", "OD10006", "OD10004");
        // The search box shows the picked centre's name, and the list is limited to orders bound
        // for it.
        assertEquals("北京转运中心", text(tab.getView(), R.id.et_switch));

        // A new instance reads the history saved by the pick above, and typing "杭" does not narrow
        // the record list.
        DestinationSearchActivity again = start(DestinationSearchActivity.class, new Intent());
        ((EditText) again.findViewById(R.id.et_search)).setText("杭");
        ListView history = again.findViewById(R.id.list_records);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("北京转运中心", history.getAdapter().getItem(0));
        click(again.findViewById(R.id.linear_clear));
        // On this dialog the clearing choice is the negative button; after it the history is
        // empty.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void anOrderShowsItsDetailAndOperationLog() {
        OrderDetailActivity detail = openOrder(orderTab(), "OD10001");
        assertEquals("已接单", text(detail, R.id.tv_order_status));
        assertEquals("计重", text(detail, R.id.tv_settlement_type));
        assertEquals("厢式车", text(detail, R.id.tv_demand_carriage_type));
        // Each vehicle length and count is followed by four spaces, including after the last one.
        assertEquals("9.6米 8辆    17.5米 4辆    ", text(detail, R.id.tv_demand_amount));
        assertEquals("1000方", text(detail, R.id.tv_require_total_volume));
        // vehicles are still on the way: the order can't be completed yet
        assertFalse(detail.findViewById(R.id.tv_complete_order).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_dispatch_info).getVisibility());

        click(detail.findViewById(R.id.tv_operate_log));
        OrderOperateLogActivity log = next(detail, OrderOperateLogActivity.class);
        ListView records = log.findViewById(android.R.id.list);
        waitFor("the records", () -> records.getAdapter() != null && records.getAdapter().getCount() > 1);
        // Position 0 is the latest record.
        OrderDetailResponse.Data.OperationRecordsDTO latest = (OrderDetailResponse.Data.OperationRecordsDTO) records.getAdapter().getItem(0);
        assertEquals("承运商接单", latest.action);
        assertEquals("订单号：OD10001", text(log, R.id.tv_order_number));
    }

    /** Picks the position-th answer of the bottom pop-up that the view opens. */
    private static void answer(Activity screen, int id, int position) {
        // The pop-up holds a RecyclerView of answers and a submit button; each call chooses one
        // answer and confirms it.
        click(screen.findViewById(id));
        View pop = popup();
        click(row(pop.findViewById(R.id.recyclerView), position));
        click(pop.findViewById(R.id.tv_submit));
    }

    @Test
    public void completingAnOrderNeedsEveryAnswerAndThenShowsItDone() {
        OrderDetailActivity detail = openOrder(orderTab(), "OD10006");
        assertTrue(detail.findViewById(R.id.tv_complete_order).isEnabled());
        click(detail.findViewById(R.id.tv_complete_order));
        CompleteOrderActivity complete = next(detail, CompleteOrderActivity.class);
        View submit = complete.findViewById(R.id.btn_submit);

        answer(complete, R.id.ll_choose_order_demand, 1);   // demand not met
        answer(complete, R.id.ll_choose_err, 1);            // no capacity exception
        // With demand not met, the shortfall and its solution are also required, so submit stays
        // disabled until all three are given.
        assertFalse(submit.isEnabled());
        ((EditText) complete.findViewById(R.id.et_err_sq)).setText("3");
        assertFalse(submit.isEnabled());
        answer(complete, R.id.tv_solution, 1);              // 兜底发出
        assertTrue(submit.isEnabled());
        // Changing the capacity answer to "exception" makes a reason required, so submit turns off
        // again until 905.
        answer(complete, R.id.ll_choose_err, 0);            // a capacity exception needs its reason
        assertFalse(submit.isEnabled());
        answer(complete, R.id.tv_err_reason, 1);            // 靠台延误
        assertTrue(submit.isEnabled());

        click(submit);
        waitForToast("完成订单成功");
        assertTrue(complete.isFinishing());
        ((SmartRefreshLayout) detail.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("the order done", () -> text(detail, R.id.tv_order_status).equals("订单完成"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_complete_order).getVisibility());

        click(detail.findViewById(R.id.tv_operate_log));
        ListView records = next(detail, OrderOperateLogActivity.class).findViewById(android.R.id.list);
        waitFor("the records", () -> records.getAdapter() != null && records.getAdapter().getCount() > 0);
        // The log entry joins every answer: demand not met with a shortfall of 3, the solution,
        // and the capacity exception with its reason.
        assertEquals("未满足需求，缺口3方，兜底发出；运能异常：靠台延误",
                ((OrderDetailResponse.Data.OperationRecordsDTO) records.getAdapter().getItem(0)).action_description);
    }

    @Test
    public void aShortfallTypedFromItsDecimalPointIsTakenAsItGrows() {
        signIn("10000001", "1");
        CompleteOrderActivity complete = start(CompleteOrderActivity.class, new Intent().putExtra("order_number", "OD10006"));
        View submit = complete.findViewById(R.id.btn_submit);
        answer(complete, R.id.ll_choose_order_demand, 1);   // demand not met
        answer(complete, R.id.ll_choose_err, 1);            // no capacity exception
        answer(complete, R.id.tv_solution, 1);
        EditText quantity = complete.findViewById(R.id.et_err_sq);
        // A lone "." is not yet a number, so submit stays disabled.
        quantity.setText(".");
        assertFalse(submit.isEnabled());
        quantity.append("5");
        // Appending "5" makes ".5", which counts as a valid shortfall and enables submit.
        assertTrue(submit.isEnabled());
    }

    @Test
    public void dispatchInfoPagesThroughTheVehiclesCallsADriverAndSendsOnToMeasuringOrExceptions() {
        DispatchInfoActivity info = dispatchInfo("OD10001");
        assertEquals("订单号：OD10001", text(info, R.id.tv_order));
        assertEquals("需求方位：1000方    已派车方位：1000方", text(info, R.id.tv_demand));

        click(vehicleRow(info, 0).findViewById(R.id.tv_driver_phone));
        assertEquals("13911110001", dialed(info));

        click(vehicleRow(info, 0).findViewById(R.id.tv_vehicle_exception));
        Intent report = shadowOf(info).getNextStartedActivity();
        assertEquals(VehicleExceptionActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("V101", report.getStringExtra("vehicle_id"));
        assertEquals("OD10001", report.getStringExtra("order_number"));

        // V102 is not audited yet: its button sends the carriage plate to measuring
        TextView audit = vehicleRow(info, 1).findViewById(R.id.tv_sure_arrive);
        assertEquals("创建车型审核", audit.getText().toString());
        click(audit);
        Intent measure = shadowOf(info).getNextStartedActivity();
        assertEquals(MeasureVehicleActivity.class.getName(), measure.getComponent().getClassName());
        assertEquals("沪B20002", measure.getStringExtra("plate"));
        // The plate is passed as fixed, so the measuring screen must not let it be changed.
        assertFalse(measure.getBooleanExtra("canModifyPlate", true));

        assertEquals(10, vehicles(info).size());
        // Binding position 10, the first row past the 10 loaded vehicles, is what requests the
        // next page.
        vehicleRow(info, 10);   // the end of the list asks for the next page
        waitFor("the second page", () -> vehicles(info).size() == 12);
        // The second page adds two vehicles, so the last one, at index 11, is V112.
        assertEquals("V112", vehicles(info).get(11).id);
    }

    @Test
    public void aNextPageOfVehiclesThatFailedIsAskedForAgain() throws Exception {
        DispatchInfoActivity info = dispatchInfo("OD10001");
        // With the server stopped, the request for the next page fails and the footer shows its
        // retry text.
        server.stop();
        try {
            vehicleRow(info, 10);   // the end of the list asks for the next page: no server
            waitFor("the page failed", () -> "加载失败，请点我重试".equals(((TextView) vehicleRow(info, 10)).getText().toString()));
        } finally {
            // The server is restarted in finally on its usual port, so later tests still reach it
            // even if the wait fails.
            server.start(DispatchServer.PORT);
        }
        // Tapping the failed footer asks for the same page again.
        click(vehicleRow(info, 10));
        waitFor("the second page", () -> vehicles(info).size() == 12);
    }

    @Test
    public void anExtraTripIsConfirmedOnlyWithAReason() {
        DispatchInfoActivity info = dispatchInfo("OD10002");
        // The first pass submits with no reason chosen, gets the toast, and then repeats the
        // arrival so the reason pop-up opens again.
        for (int attempt = 0; attempt < 2; attempt++) {
            click(vehicleRow(info, 1).findViewById(R.id.tv_sure_arrive));
            // Confirms the arrival dialog; the server's answer then brings up the reason pop-up
            // instead of a plain success.
            press(DialogInterface.BUTTON_POSITIVE);
            // the line's one trip a day has arrived already: 2205, then the reasons
            waitFor("the reasons", () -> latestPopup() != null && latestPopup().isShowing());
            if (attempt == 0) {
                clickInPopup(R.id.tv_submit);
                waitForToast("请选择申请原因");
            }
        }
        View reasons = popup();
        // Picking reason 0 and submitting confirms the extra trip and closes the dispatch info.
        click(row(reasons.findViewById(R.id.recyclerView), 0));
        click(reasons.findViewById(R.id.tv_submit));
        waitForToast("车辆到达成功");
        assertTrue(info.isFinishing());

        // every vehicle has arrived now: the order may be completed
        OrderDetailActivity detail = openOrder(orderTab(), "OD10002");
        // Completing needs every vehicle arrived; after this arrival the button is enabled.
        assertTrue(detail.findViewById(R.id.tv_complete_order).isEnabled());
    }

    @Test
    public void aVehicleExceptionNeedsARemarkAndShowsInTheDispatchInfo() {
        DispatchInfoActivity info = dispatchInfo("OD10001");
        click(vehicleRow(info, 0).findViewById(R.id.tv_vehicle_exception));
        VehicleExceptionActivity report = next(info, VehicleExceptionActivity.class);
        EditText remark = report.findViewById(R.id.et_input);
        // A remark of spaces only is rejected like an empty one.
        remark.setText("   ");
        click(report.findViewById(R.id.tv_summit));
        waitForToast("请填写异常说明");
        remark.setText("轮胎爆裂，无法到场");
        click(report.findViewById(R.id.tv_summit));
        waitForToast("异常提交成功");
        assertTrue(report.isFinishing());

        ((SmartRefreshLayout) info.findViewById(R.id.refreshLayout)).autoRefresh();
        // arrive_status "5" is the state the row then shows as a vehicle exception, with the
        // remark underneath.
        waitFor("the exception", () -> "5".equals(vehicles(info).get(0).arrive_status));
        View row = vehicleRow(info, 0);
        assertEquals("车辆异常", text(row, R.id.tv_arrive_info));
        assertEquals("轮胎爆裂，无法到场", text(row, R.id.tv_exception));
    }

    @Test
    public void aPlateTypedOnTheWorkstationOpensItsLatestDispatch() {
        signIn("10000001", "1");
        index = start(IndexActivity.class, new Intent());
        GridView menu = fragment(WorkStationFragment.class).getView().findViewById(R.id.gridview);
        // Grid item 2 opens the pop-up whose manual entry leads to the plate search.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        clickInPopup(R.id.tv_pop_manual);
        DispatchSearchActivity search = next(index, DispatchSearchActivity.class);

        // A single ACTION_UP on the plate input is what opens the plate keyboard pop-up.
        search.findViewById(R.id.plateNumberInputView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        GridView digits = popup().findViewById(R.id.gridview_car_no1);
        // The first tap is refused, so the first accepted key is the letter at position 10.
        digits.performItemClick(null, 0, 0);    // "1" can't come first
        digits.performItemClick(null, 10, 10);  // A
        // Position 0 types "1" and position 9 types "0", giving 10001 after the letter; the plate
        // becomes 沪A10001, as 1046 checks.
        for (int position : new int[]{0, 9, 9, 9, 0}) {
            digits.performItemClick(null, position, position);
        }
        View submit = search.findViewById(R.id.btn_summit);
        assertTrue(submit.isEnabled());
        click(submit);
        DispatchInfoActivity info = next(search, DispatchInfoActivity.class);
        // The typed plate travels to the dispatch info as the "plate" extra.
        assertEquals("沪A10001", info.getIntent().getStringExtra("plate"));
        // 沪A10001 ran OD10004 five days ago and runs OD10001 now
        waitFor("the dispatch", () -> text(info, R.id.tv_order).equals("订单号：OD10001"));
    }
}
