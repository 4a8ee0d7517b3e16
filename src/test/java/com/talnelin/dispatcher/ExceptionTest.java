/*
 * Drives the app's exception screens under Robolectric against the server replacement, from
 * sign-in to the rows each list shows. The reported list is reached through the workstation menu
 * and filtered by type, keyword and date range. A new report gets its photos through the album
 * flow, which reads from an in-test media store provider. The route list (a different
 * ExceptionListActivity, in ui.activity) is tried with its tabs, drawer filter and search screen,
 * and with the filter panel, detail and handling screens. Helpers lay out a RecyclerView in full
 * and poll its row texts until they match. SearchCondition.instance and PublicWay.activityList are
 * static, so they are cleared before every test.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.ui.activity.SearchExceptionActivity;
import com.talnelin.dispatcher.ui.activity.WishFillFilterActivity;
import com.talnelin.dispatcher.ui.exception.AlbumActivity;
import com.talnelin.dispatcher.ui.exception.CreateException;
import com.talnelin.dispatcher.ui.exception.ExceptionDetail;
import com.talnelin.dispatcher.ui.exception.ExceptionProcessActivity;
import com.talnelin.dispatcher.ui.exception.GalleryActivity;
import com.talnelin.dispatcher.ui.exception.ImageFileActivity;
import com.talnelin.dispatcher.ui.exception.ShowAllPhoto;
import com.talnelin.dispatcher.ui.fragment.FragExceptionList;
import com.talnelin.dispatcher.util.PublicWay;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ExceptionTest extends AppTestBase {

    /** The index (its first screen is the workstation tab) after a tap on the menu's 异常上报 entry. */
    private static IndexActivity workstationEntry() {
        // Role "1" is the role used by every test that goes through the workstation menu.
        signIn("10000001", "1");
        IndexActivity index = start(IndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        GridView menu = index.findViewById(R.id.gridview);
        // The menu fills in asynchronously; waiting for more than one child makes sure position 1
        // exists before it is clicked.
        waitFor("the workstation menu", () -> menu.getChildCount() > 1);
        // The second cell is clicked through the GridView itself, so the app's item-click listener
        // runs as on a tap; the activity it starts is picked up afterwards by next or follow.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        return index;
    }

    /** The activity that from started last, built and shown, after checking its class. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once. Unlike next, this returns the controller, so tests can later pause,
        // resume, destroy the screen or hand it a new intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of one view id in the list's rows, all laid out. */
    private static List<String> texts(RecyclerView list, int id) {
        // A 1080 by 20000 exact size makes the RecyclerView bind every row as a child, not only
        // those that fit a screen, so getChildCount counts them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Children without the id are skipped, so they never count towards the rows.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The texts of one view id in the list's rows, once there are count rows. */
    private static List<String> rows(RecyclerView list, int id, int count) {
        // Polls through AppTestBase.waitFor until exactly count rows carry the id, then reads them
        // once more for the caller.
        waitFor(count + " rows", () -> texts(list, id).size() == count);
        return texts(list, id);
    }

    private static void rowsAre(RecyclerView list, int id, String expected) {
        // Compares the list's toString form, such as "[CQ0008]", so both the order of the rows and
        // their exact texts must match.
        waitFor("the rows " + expected, () -> texts(list, id).toString().equals(expected));
    }

    /** Opens the date popup, picks the range from 12 to 8 days ago and confirms it. */
    private static void confirmTwelveToEightDaysAgo(com.talnelin.dispatcher.ui.exception.ExceptionListActivity list) {
        click(list.findViewById(R.id.tv_date));
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap sets the range's start day and the second its end; without the tap on
        // tv_sure the list is not asked for the new range.
        tapDay(popup(), 12);
        tapDay(popup(), 8);
        click(popup().findViewById(R.id.tv_sure));
    }

    /** Taps the day so many days ago in the date popup's calendar, turning its months first. */
    private static void tapDay(View popup, int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // The header is split on 年 followed by whitespace, or on 月, giving the year and then the
        // month as the first two pieces.
        String[] shown = text(popup, R.id.tv_year_month).split("年\\s+|月");
        // The difference is counted in months, as year × 12 + month. If the header shows month 4
        // and the day falls in month 3 of the same year, months is −1 and tv_month_pre is clicked
        // once; a day in month 6 gives +2 and two clicks on tv_month_next.
        int months = day.getYear() * 12 + day.getMonthValue() - Integer.parseInt(shown[0]) * 12 - Integer.parseInt(shown[1]);
        for (; months < 0; months++) {
            popup.findViewById(R.id.tv_month_pre).performClick();
        }
        for (; months > 0; months--) {
            popup.findViewById(R.id.tv_month_next).performClick();
        }
        // With the wanted month shown, AppTestBase.tapDay works out the day's cell in the calendar
        // grid and taps it.
        tapDay(popup.findViewById(R.id.calendarView), day);
    }

    /** The route exception list, started as Android starts the activity that the manifest declares. */
    private static ActivityController<ExceptionListActivity> routeList(String userNo, String roleType) {
        signIn(userNo, roleType);
        // The intent is explicit and has no extras, as when the activity is opened from the
        // manifest's entry.
        return Robolectric.buildActivity(ExceptionListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExceptionListActivity.class)).setup();
    }

    /** The rows of the route list's shown tab, once there are count. */
    private static List<String> tabRows(ExceptionListActivity list, int count) {
        return rows(shownTab(list), R.id.tv, count);
    }

    private static RecyclerView shownTab(ExceptionListActivity list) {
        for (Fragment fragment : list.getSupportFragmentManager().findFragmentById(R.id.frag_exception_list)
                .getChildFragmentManager().getFragments()) {
            // Of the list fragment's child fragments, the FragExceptionList whose user-visible
            // hint is set is taken as the tab on screen. If none has it set, an AssertionError is
            // thrown.
            if (fragment instanceof FragExceptionList && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.recycleView);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static void selectTab(ExceptionListActivity list, int index) {
        ((TabLayout) list.findViewById(R.id.tablayout)).getTabAt(index).select();
        // Idling runs the page switch and whatever the newly shown tab posts to the main looper
        // before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the index of the first selected child, or −1 when none is. In the filter panel test,
     * four groups give 0, 1, 2 and −1, which join to "012-1".
     */
    private static int selected(MyFlexBoxLayout group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /** Android's media store, as far as the album reads it: the image rows inserted, in that order. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Rows are kept in the order they were inserted, and a row's id is its 1-based position in
         * that order.
         */
        private final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            images.add(values);
            // Read after the add, the size is the new row's 1-based index: the first insert
            // returns id 1, the third id 3.
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are not applied: every stored row comes back,
            // its columns in projection order. A column missing from a row's values comes out as
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues image : images) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = image.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Neither a MIME type nor any delete or update is supported here: getType returns null
            // and both delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void freshAppState() {
        // Without the clear, filter choices made in one test would carry into the next test in the
        // same JVM.
        SearchCondition.instance.clear();
        PublicWay.activityList.clear();
    }

    @Test
    public void reportedExceptionsFilterByDateTypeAndKeywordPageByPage() {
        com.talnelin.dispatcher.ui.exception.ExceptionListActivity list = next(workstationEntry(), com.talnelin.dispatcher.ui.exception.ExceptionListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // the last 7 days, ten a page: the end of the first page asks for the second
        assertEquals(12, rows(rows, R.id.tv_cq_number, 12).size());

        // Seven rows are awaited in the type popup, and then the second is picked; the list is
        // then expected to narrow to three reports.
        click(list.findViewById(R.id.tv_excep_type));
        RecyclerView types = popup().findViewById(R.id.recyclerView);
        waitFor("the types", () -> types.getChildCount() == 7);
        click(types.getChildAt(1));
        rowsAre(rows, R.id.tv_cq_number, "[CQ0001, CQ0008, CQ0012]");

        EditText search = list.findViewById(R.id.et_search);
        search.setText("沪b");
        // The search runs when the IME's search action is sent, not while the text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rowsAre(rows, R.id.tv_cq_number, "[CQ0008]");

        // The chosen range replaces the default last 7 days; CQ0013 is the row the server returns
        // for that range.
        confirmTwelveToEightDaysAgo(list);
        rowsAre(rows, R.id.tv_cq_number, "[CQ0013]");
    }

    @Test
    public void aRangeResetButNotConfirmedStaysTheListedOne() {
        // follow, not next, so that the screen's controller can pause and resume it later.
        ActivityController<com.talnelin.dispatcher.ui.exception.ExceptionListActivity> screen = follow(workstationEntry(), com.talnelin.dispatcher.ui.exception.ExceptionListActivity.class);
        com.talnelin.dispatcher.ui.exception.ExceptionListActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.recycleView);
        rows(rows, R.id.tv_cq_number, 12);
        confirmTwelveToEightDaysAgo(list);
        rowsAre(rows, R.id.tv_cq_number, "[CQ0013]");

        // reset, then the popup closed without confirming: back on the screen the label's range is listed again
        click(list.findViewById(R.id.tv_date));
        click(popup().findViewById(R.id.tv_reset));
        // The popup is dismissed directly, so the reset is never confirmed.
        latestPopup().dismiss();
        screen.pause().resume();
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // The pause and resume make the list load again; the check waits until the refresh layout
        // stops refreshing.
        waitFor("the reload", () -> !refresh.isRefreshing());
        // The label still shows the confirmed range, each end in LocalDate.toString form and
        // joined by "~", so the unconfirmed reset changed neither the label nor the rows.
        assertEquals(LocalDate.now().minusDays(12) + "~" + LocalDate.now().minusDays(8), text(list, R.id.tv_date));
        assertEquals("[CQ0013]", texts(rows, R.id.tv_cq_number).toString());
    }

    @Test
    public void reportANewExceptionWithPhotosPickedInTheAlbum() throws Exception {
        // the device's pictures: two in 相机, one in 截图
        Robolectric.buildContentProvider(MediaStoreImages.class).create(MediaStore.AUTHORITY);
        String[] buckets = {"相机", "相机", "截图"};
        for (int i = 0; i < 3; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".jpg");
            // The files hold plain text bytes rather than image data; the rows give their paths as
            // DATA.
            Files.write(picture.toPath(), ("picture " + i).getBytes());
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, picture.getPath());
            row.put(MediaStore.Images.Media.BUCKET_ID, buckets[i]);
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, buckets[i]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        ActivityController<com.talnelin.dispatcher.ui.exception.ExceptionListActivity> list = follow(workstationEntry(), com.talnelin.dispatcher.ui.exception.ExceptionListActivity.class);
        // The list is awaited at its 12 rows before the form opens, so that the row count after
        // the report can be checked against it.
        rows(list.get().findViewById(R.id.recycleView), R.id.tv_cq_number, 12);
        click(list.get().findViewById(R.id.btn_title_right));
        ActivityController<CreateException> form = follow(list.get(), CreateException.class);
        CreateException create = form.get();
        waitFor("the exception types", () -> {
            // Clicking again on every turn keeps trying until an AlertDialog of types shows; the
            // types come from the server, so an earlier click can show nothing.
            click(create.findViewById(R.id.tv_excep_type));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((EditText) create.findViewById(R.id.et_plate)).setText("沪b67890");
        ((EditText) create.findViewById(R.id.et_cq_number)).setText("CQ0100");
        ((EditText) create.findViewById(R.id.et_input)).setText("车辆晚到两小时");

        // two pictures in the album, the third from the 截图 folder; the preview drops the first
        click(create.findViewById(R.id.tv_add_photo));
        Activity album = follow(create, AlbumActivity.class).get();
        GridView grid = album.findViewById(R.id.myGrid);
        // The album's first two pictures are toggled on; back then leads to the folder list.
        click(grid.getChildAt(0).findViewById(R.id.toggle_button));
        click(grid.getChildAt(1).findViewById(R.id.toggle_button));
        click(album.findViewById(R.id.back));
        Activity folders = follow(album, ImageFileActivity.class).get();
        // Folder 1 is the 截图 folder holding the third picture, whose first cell is toggled next.
        click(((GridView) folders.findViewById(R.id.fileGridView)).getChildAt(1));
        Activity folder = follow(folders, ShowAllPhoto.class).get();
        click(((GridView) folder.findViewById(R.id.showallphoto_myGrid)).getChildAt(0).findViewById(R.id.toggle_button));
        click(folder.findViewById(R.id.showallphoto_preview));
        ActivityController<GalleryActivity> gallery = follow(folder, GalleryActivity.class);
        ViewPager pager = gallery.get().findViewById(R.id.gallery01);
        // The preview holds all three picked pictures; deleting the shown one leaves two, and the
        // folder screen's button already counts 2.
        assertEquals(3, pager.getAdapter().getCount());
        click(gallery.get().findViewById(R.id.gallery_del));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("完成(2/3)", text(folder, R.id.showallphoto_ok_button));
        click(gallery.get().findViewById(R.id.gallery_back));
        // The gallery is closed and destroyed before the folder screen's done button is pressed.
        gallery.pause().stop().destroy();

        // done: the form underneath takes the pictures
        click(folder.findViewById(R.id.showallphoto_ok_button));
        // Done starts a new CreateException, which in turn starts CreateException again. That
        // instance and the album are checked to be finishing, and the last intent is handed to the
        // first form as a new intent.
        CreateException again = follow(folder, CreateException.class).get();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(CreateException.class.getName(), back.getComponent().getClassName());
        assertTrue(again.isFinishing() && album.isFinishing());
        form.newIntent(back).pause().resume();
        // Two pictures show up as thumbnails: iv_photo2 is visible and iv_photo3 stays gone.
        assertEquals(View.VISIBLE, create.findViewById(R.id.iv_photo2).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.iv_photo3).getVisibility());

        click(create.findViewById(R.id.tv_summit));
        // The form finishes once the server has taken the report, with RESULT_CREATED as its
        // result code.
        waitFor("the report sent", create::isFinishing);
        assertEquals(CreateException.RESULT_CREATED, shadowOf(create).getResultCode());
        // Resuming the list makes it load again, with the new report now as its first row.
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.recycleView);
        assertEquals("CQ0100", rows(rows, R.id.tv_cq_number, 13).get(0));
        View first = rows.getChildAt(0);
        // The plate was typed as 沪b67890 and the row shows it in capitals.
        assertEquals("运力不足 沪B67890 车辆晚到两小时", text(first, R.id.tv_exception_type) + " "
                + text(first, R.id.tv_plate) + " " + text(first, R.id.tv_exception_detail));
        assertEquals(2, ((GridView) first.findViewById(R.id.gv_img_show)).getAdapter().getCount());
    }

    @Test
    public void routeExceptionsByStateFilteredInTheDrawerAndBySearchKey() {
        ExceptionListActivity list = routeList("10000001", "1").get();
        // Tab 0 shows nine rows and tab 2 one. The test goes back to tab 0 and waits for its nine
        // rows before filtering, so the filter's result is read from that tab.
        assertEquals(9, tabRows(list, 9).size());
        selectTab(list, 2);
        assertEquals("[上海转运中心-运输、司机、车辆、原因导致快件遗失破损]", tabRows(list, 1).toString());
        selectTab(list, 0);
        tabRows(list, 9);

        click(list.findViewById(R.id.iv_filter));
        // Chip 1 of the exception-type group is chosen in the drawer; submitting narrows tab 0 to
        // four rows.
        click(((MyFlexBoxLayout) list.findViewById(R.id.flex_exception_type)).getChildAt(1));
        click(list.findViewById(R.id.submitBtn));
        assertEquals("[上海转运中心-运力不足, 上海转运中心-运力不足, 北京转运中心-运力不足, 上海转运中心-运力不足]",
                tabRows(list, 4).toString());

        click(list.findViewById(R.id.et_search));
        // The intent is peeked before follow removes it, because receiveResult needs that same
        // request intent.
        Intent searching = shadowOf(list).peekNextStartedActivity();
        SearchExceptionActivity search = follow(list, SearchExceptionActivity.class).get();
        EditText key = search.findViewById(R.id.et_search);
        key.setText("安顺");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.recycleView);
        assertEquals("[安顺运输]", rows(found, R.id.tv, 1).toString());
        // Tapping a found row finishes the search screen with a result, which is then handed back
        // to the list.
        click(found.getChildAt(0).findViewById(R.id.tv));
        assertTrue(search.isFinishing());
        shadowOf(list).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("安顺运输", text(list, R.id.et_search));
        // The list shows the chosen key in its search field and loads two rows for it.
        assertEquals(2, tabRows(list, 2).size());
    }

    @Test
    public void wishFillPanelShowsEachDutyInItsOwnGroup() {
        signIn("10000001", "1");
        // The duties are set as the codes "0", "1" and "2"; the panel marks the chip at that index
        // in each of the first three groups and none in the fourth.
        SearchCondition.instance.setCarrier_duty("0");
        SearchCondition.instance.setLocation_duty("1");
        SearchCondition.instance.setDriver_duty("2");
        WishFillFilterActivity panel = start(WishFillFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WishFillFilterActivity.class).putExtra("condition", SearchCondition.instance));
        int[] groups = {R.id.flex_problem_result1, R.id.flex_problem_result2, R.id.flex_problem_result3, R.id.flex_problem_result4};
        StringBuilder shown = new StringBuilder();
        for (int group : groups) {
            shown.append(selected(panel.findViewById(group)));
        }
        assertEquals("012-1", shown.toString());

        click(((MyFlexBoxLayout) panel.findViewById(R.id.flex_problem_result1)).getChildAt(2));
        // After the tap, carrier_duty holds the tapped chip's text, not a code.
        assertEquals("承运商全责", SearchCondition.instance.getCarrier_duty());
        click(panel.findViewById(R.id.submitBtn));
        assertTrue(panel.isFinishing());
        // Submitting finishes the panel with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
    }

    @Test
    public void detailAndHandlingMoveAnExceptionOnAndAStaleScreenIsTurnedDown() {
        // User 10000003 with role "24" sees the detail's transfer and handling entries that the
        // rest of this test uses.
        ActivityController<ExceptionListActivity> route = routeList("10000003", "24");
        ExceptionListActivity list = route.get();
        tabRows(list, 9);
        click(shownTab(list).getChildAt(0).findViewById(R.id.tv));
        ExceptionDetail detail = next(list, ExceptionDetail.class);
        waitFor("the detail", () -> text(detail, R.id.tv_plate).equals("沪A12345"));
        assertEquals("运力不足", text(detail, R.id.tv_event));

        // a transfer screen left open while the exception is handled on another
        click(detail.findViewById(R.id.tv_turn_next));
        ExceptionProcessActivity transfer = next(detail, ExceptionProcessActivity.class);
        click(detail.findViewById(R.id.tv_handle));
        ExceptionProcessActivity handle = next(detail, ExceptionProcessActivity.class);
        waitFor("the handling screen", () -> text(handle, R.id.tv_carrier_name).equals("承运商-顺达物流"));
        // Carrier full duty and other half duty are chosen. The handled detail later shows all
        // four duties in the order carrier, driver, center, other.
        click(handle.findViewById(R.id.rb_carrier_all_duty));
        click(handle.findViewById(R.id.rb_other_half_duty));
        ((EditText) handle.findViewById(R.id.et_input)).setText("车辆晚到，承运商负责");
        click(handle.findViewById(R.id.tv_handle));
        waitFor("the way back", () -> shadowOf(handle).peekNextStartedActivity() != null);
        Intent back = shadowOf(handle).getNextStartedActivity();
        assertEquals(ExceptionListActivity.class.getName(), back.getComponent().getClassName());
        // Handling leads back to the route list with CLEAR_TOP and SINGLE_TOP. newIntent delivers
        // this to the existing list, whose tab 0 then shows one row fewer.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        route.newIntent(back);
        assertEquals(8, tabRows(list, 8).size());

        selectTab(list, 1);
        // Tab 1 now lists three rows, with the handled exception first; its detail shows the
        // remark and the duties and hides the bottom bar.
        tabRows(list, 3);
        click(shownTab(list).getChildAt(0).findViewById(R.id.tv));
        ExceptionDetail handled = next(list, ExceptionDetail.class);
        waitFor("the handled detail", () -> text(handled, R.id.tv_result_remark).equals("车辆晚到，承运商负责"));
        assertEquals("承运商全责/司机无责/中心无责/其它半责", text(handled, R.id.tv_process_result));
        assertEquals(View.GONE, handled.findViewById(R.id.ll_bottom).getVisibility());

        // The transfer screen opened before the handling is submitted now, and the server turns it
        // down with the toast 该异常已处理.
        click(transfer.findViewById(R.id.tv_turn_next));
        waitForToast("该异常已处理");
    }
}
