/*
 * Drives a trunk-waybill search screen: five status tabs in a ViewPager, each a
 * WayBillListFragment, share one date range and one search filter kept in this fragment. Setup in
 * initPages computes the default range first, then builds the tab fragments with it, wires the
 * pager and tabs, and prepares the popups for search type, calendar, province and photo source.
 * Editing a filter only changes fields here; reloadData then copies the dates to every tab
 * fragment and reloads just the visible one. A photo of a plate is compressed and posted to an OCR
 * endpoint, and the recognised plate fills the province label and the search box. Registration
 * with EventBus happens once in initPages and is undone in onDestroy.
 */
package com.talnelin.dispatcher.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.CommenMyflexboxAdapter;
import com.talnelin.dispatcher.bean.OCRResponse;
import com.talnelin.dispatcher.bean.WishConditionModel;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;
import com.talnelin.dispatcher.events.MsgEvent;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.Compressor;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.FileUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements the CalendarView callbacks so the calendar popup reports picked days, month changes
 * and out-of-range taps straight back to this fragment.
 */
public class FragWaybillGX extends BaseFragment implements CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {

    /**
     * Default way type returned by getWayType when the fragment has no arguments bundle.
     */
    public static final int WAYTYPE_GANXIAN = 1;
    /**
     * Bundle key for the way type; setArguments(int) writes it and reloadData copies it into each
     * fresh bundle.
     */
    public static final String WAY_TYPE = "way_type";
    /**
     * Only TYPE_ALL makes setFragments add pages, so this constant is what gives the pager its
     * five tabs.
     */
    private final int currentType = TYPE_ALL;
    private static final int TYPE_ALL = 0;
    @ViewInject(R.id.viewPager)
    ViewPager viewpager;
    @ViewInject(R.id.coordinator_layout)
    private CoordinatorLayout coordinatorLayout;
    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;
    @ViewInject(R.id.tv_province)
    TextView tv_province;
    /**
     * One list fragment per tab title, in the same order as tabTitles0; reloadData and
     * initBillStatusGroup index it by pager position.
     */
    private List<WayBillListFragment> fragments;
    /**
     * Committed range end in yyyy-MM-dd; it changes only through initDefaultDate or the calendar's
     * confirm button.
     */
    private String end_date;
    /**
     * Split parts of the range. initDefaultDate fills them by parsing the date strings and
     * onCalendarRangeSelect by reading the tapped day.
     */
    int start_year, end_year, start_month, end_month, start_day, end_day;
    /**
     * Calendar selection not yet confirmed. tv_sure copies these into start_date and end_date, so
     * closing the popup without confirming leaves the search unchanged.
     */
    String temp_start_date, temp_end_date;
    TextView tv_tip;
    TextView tv_year_month;
    @ViewInject(R.id.tv_switch)
    TextView tv_switch;
    /**
     * One of WAYBILL_TYPE, PLATE_TYPE or CAR_SIGN_TYPE; it decides which argument reloadData fills
     * from the search box.
     */
    private String switch_type = "WAYBILL_TYPE";
    /**
     * Order matters: onPageSelected and reloadData treat positions 1 and 3 as the pages with
     * status chips, and getGroupStatusByTitle maps each title to its status filter.
     */
    private final String[] tabTitles0 = {"全部", "未发车", "运输中", "已完结", "异常待确认"};

    @ViewInject(R.id.tv_date)
    TextView tv_date;
    private String start_date;
    private PopupWindow pop;

    /**
     * Lower bound of the calendar range; together with the upper bound it also limits the
     * year-step buttons.
     */
    private static final int MIN_YEAR = 2015;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;
    /**
     * Year and month the calendar shows, updated by onMonthChange and used as the base for the
     * year-step buttons.
     */
    private int currentYear, currentMonth;
    ProgressDialog dlg;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;
    /**
     * Path of the last compressed image sent for plate recognition.
     */
    private String ocr_img_path;
    @ViewInject(R.id.line3)
    View line3;
    private PopupWindow normalPop;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int CODE_PICK_IMG = 1001;
    private static final int CODE_TAKE_PHOTO = 1002;
    /**
     * Guards against registering with EventBus twice if initPages runs again.
     */
    private boolean isRegistered;

    /**
     * An EventBus message equal to REFRESH_DATE_ACTION resets the range to the default window and
     * pushes it into the tab fragments; it does not reload any list.
     */
    @Subscribe
    public void onEventMainThread(MsgEvent msg) {
        if (msg.getMsg().equals(REFRESH_DATE_ACTION)) {
            initDefaultDate();
        }
    }

    /**
     * Unregisters from EventBus and disposes any camera-image compression still running, so its
     * callback cannot touch views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }

    private static final String REFRESH_DATE_ACTION = "com.talnelin.dispatcher.REFRESH_DATE_ACTION";

    /**
     * All view setup is delegated to initPages.
     */
    @Override
    protected void initView(View view) {
        initPages();
    }

    /**
     * 初始化页面
     */
    protected void initPages() {
        // Unselected tabs use color22 and the selected tab and indicator use indicator_color.
        tabLayout.setTabTextColors(ContextCompat.getColor(requireActivity(), R.color.color22), ContextCompat.getColor(getActivity(), R.color.indicator_color));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        if (!isRegistered) {
            EventBus.getDefault().register(this);
            isRegistered = true;
        }

        // Order matters: initDefaultDate must set start_date and end_date before setFragments,
        // because addIndicatorItem passes them to each new fragment; and it must set isInHotRange
        // before initDatePopup chooses the date label.
        initDefaultDate();
        setFragments(currentType);
        setUpViewPager();
        resetTabLayout();
        initNormalPop();    //查询类型弹窗
        initDatePopup();
        initProvinces();    //省份简称
        initPhotoPop();     //图片选取
        // The keyboard's search action hides the keyboard and runs the same reload as the confirm
        // button; returning false keeps the editor's default handling.
        et_switch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                MyUtils.hideSoftKeyBoard(getActivity());
                reloadData();
            }
            return false;
        });
        // Focus is dropped on touch-down and requested again on touch-up; returning false lets the
        // EditText still handle the touch.
        et_switch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    et_switch.clearFocus();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    et_switch.requestFocus();
                    break;
                }
            }
            return false;
        });
    }

    @ViewInject(R.id.et_switch)
    EditText et_switch;
    @ViewInject(R.id.ll_bill_status_group)
    LinearLayout ll_bill_status_group;
    @ViewInject(R.id.flex_exception_type)
    MyFlexBoxLayout flex_exception_type;
    @ViewInject(R.id.ll_show_more)
    LinearLayout ll_show_more;

    /**
     * Builds the bottom popup with a grid of province abbreviations; picking one writes it into
     * tv_province, where reloadData later puts it in front of the typed plate.
     */
    private void initProvinces() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_provinces, null);

        provincePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincePop.setFocusable(true);
        provincePop.setOutsideTouchable(true);
        // An empty drawable background is set; PopupWindow relies on a background for
        // outside-touch and back-key dismissal on older platform levels.
        Drawable solidC = new BitmapDrawable();
        provincePop.setBackgroundDrawable(solidC);
        // Dismissal restores full window brightness, undoing the dimming that showNormalPop
        // applies.
        provincePop.setOnDismissListener(() -> {
            if (!provincePop.isShowing()) {
                darkenBackground(1.f);
            }
        });
        // A tap on the popup's root area, outside the grid, also closes it.
        RelativeLayout rl_bg = view.findViewById(R.id.root_view);
        rl_bg.setOnClickListener(v -> provincePop.dismiss());
        GridView gv = view.findViewById(R.id.grid_view);
        final MyGridAdapter adapter = new MyGridAdapter(getActivity(), R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, v, position, id) -> {
            tv_province.setText(items[position]);
            provincePop.dismiss();
        });
    }

    /**
     * Builds the bottom popup offering camera capture, gallery pick or cancel; both image paths
     * end in onActivityResult and then OCR.
     */
    private void initPhotoPop() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);

        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setOnDismissListener(() -> {
            if (!photoPop.isShowing()) {
                darkenBackground(1.f);
            }

        });
        TextView cancle = view.findViewById(R.id.tv_pop_cancle);
        TextView one = view.findViewById(R.id.tv_pop_one);
        TextView two = view.findViewById(R.id.tv_pop_two);
        cancle.setOnClickListener(v -> photoPop.dismiss());
        // Camera option: capture is refused when storage is short, and it starts only if the
        // CAMERA permission is already granted; otherwise the popup just closes.
        one.setOnClickListener(v -> {
            MyUtils.checkBasePermission();
            // Enough space means external storage is available, or internal free bytes divided by
            // 1,048,576 are at least 20; with no external storage and 15 MB free internally,
            // capture is blocked.
            boolean isSafe = FileUtils.externalMemoryAvailable() || FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) >= 20;
            if (!isSafe) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toast("手机内存不足不能拍照");
                return;
            }
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            photoPop.dismiss();
        });
        // Gallery option; the chosen image returns to onActivityResult under CODE_PICK_IMG.
        two.setOnClickListener(v -> {
            pickAPicture();
            photoPop.dismiss();
        });

        photoPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }

    /**
     * Sets the activity window's alpha (0.6 when a popup opens, 1.0 when it closes) and adds
     * FLAG_DIM_BEHIND before applying the attributes.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Province abbreviations shown in the province grid, in display order.
     */
    private final String[] items = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};


    private PopupWindow photoPop, provincePop;

    /**
     * Camera output file recorded by takePhoto; onActivityResult compresses it once the camera
     * returns.
     */
    private File actualImage;
    /**
     * Handle to the running compression, kept so onDestroy can cancel it.
     */
    private Disposable compressDisposable;
    private String imgPath0 = null;

    /**
     * Stores the camera target path so the result handler can find the image; the intent itself is
     * launched by ImagesUtils with CODE_TAKE_PHOTO.
     */
    protected void takePhoto() {
        imgPath0 = ImagesUtils.takePhoto(null, this, CODE_TAKE_PHOTO);
        actualImage = new File(imgPath0);
    }

    private void pickAPicture() {
        ImagesUtils.pickAPicture(null, this, CODE_PICK_IMG);  //选择图片
    }

    /**
     * True when today falls inside the cached high-season window; it narrows the default range and
     * the confirm-time limit to 7 days.
     */
    private boolean isInHotRange = false;

    /**
     * 初始化默认日期
     */
    private void initDefaultDate() {
        // With a cached high-season start the window is 7 days in season or 31 out of season,
        // counting today; without it the window is 31 days and the label is left to initDatePopup.
        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.HIGH_SEASON_START.toString()))) {
            isInHotRange = DateUtils.isDateInRange(getTime(new Date()), mCache.getAsString(UniqueKey.HIGH_SEASON_START.toString()), mCache.getAsString(UniqueKey.HIGH_SEASON_END.toString()));
            if (isInHotRange) {
                // getPastDate(6) plus today covers 7 days, and getPastDate(30) plus today covers
                // 31, matching the labels set just below.
                temp_start_date = DateUtils.getPastDate(6);
                start_date = DateUtils.getPastDate(6);
            } else {
                temp_start_date = DateUtils.getPastDate(30);
                start_date = DateUtils.getPastDate(30);
            }
            if (isInHotRange) {
                tv_date.setText("近7天");
            } else {
                tv_date.setText("近31天");
            }
        } else {
            // This branch does not set tv_date's text.
            temp_start_date = DateUtils.getPastDate(30);
            start_date = DateUtils.getPastDate(30);
        }
        // Expects start_date as yyyy-MM-dd with '-' separators; parts 0, 1 and 2 are the year,
        // month and day.
        start_year = Integer.parseInt(start_date.split("-")[0]);
        start_month = Integer.parseInt(start_date.split("-")[1]);
        start_day = Integer.parseInt(start_date.split("-")[2]);
        // The end of both the pending and the committed range is today, formatted by getTime.
        temp_end_date = getTime(new Date());
        end_date = getTime(new Date());
        end_year = Integer.parseInt(end_date.split("-")[0]);
        end_month = Integer.parseInt(end_date.split("-")[1]);
        end_day = Integer.parseInt(end_date.split("-")[2]);
        // On first setup fragments is still null, so this only runs on later resets (event bus or
        // calendar reset) and pushes the new dates into every existing tab fragment.
        if (fragments != null && !fragments.isEmpty()) {
            for (WayBillListFragment fragment : fragments) {
                fragment.setArguments(getWayType(), start_date, end_date);
            }
        }
    }

    /**
     * Builds the search-type dropdown. Each of its three options sets switch_type, the label and
     * hint, and the highlighted option, and shows the province and photo controls only for plate
     * search.
     */
    private void initNormalPop() {
        if (getActivity() == null) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_waybill_bubble_pop, null);

        normalPop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        Drawable solidCcbf9ce = new BitmapDrawable();
        normalPop.setBackgroundDrawable(solidCcbf9ce);
        // Closing the dropdown resets the switch label's arrow to grey-down, undoing the blue-up
        // arrow set when it opened.
        normalPop.setOnDismissListener(() -> tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        TextView tv_waybill_no = view.findViewById(R.id.tv_waybill_no);
        TextView tv_plate = view.findViewById(R.id.tv_plate);
        TextView tv_car_sign = view.findViewById(R.id.tv_car_sign);
        // Search text is cleared only when the type actually changes, so picking the current type
        // again keeps what was typed.
        tv_waybill_no.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_plate.setTextColor(getResources().getColor(R.color.color33));
            tv_car_sign.setTextColor(getResources().getColor(R.color.color33));
            tv_province.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            if (!switch_type.equals("WAYBILL_TYPE")) {
                et_switch.setText("");
            }
            switch_type = "WAYBILL_TYPE";
            tv_switch.setText("运单号");
            et_switch.setHint("请输入运单号");
            normalPop.dismiss();
        });
        tv_plate.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.color33));
            tv_plate.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_car_sign.setTextColor(getResources().getColor(R.color.color33));
            tv_province.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.VISIBLE);
            if (!switch_type.equals("PLATE_TYPE")) {
                et_switch.setText("");
            }
            switch_type = "PLATE_TYPE";
            tv_switch.setText("车牌号");
            et_switch.setHint("请输入车牌号");
            normalPop.dismiss();
        });
        tv_car_sign.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.color33));
            tv_plate.setTextColor(getResources().getColor(R.color.color33));
            tv_car_sign.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_province.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            if (!switch_type.equals("CAR_SIGN_TYPE")) {
                et_switch.setText("");
            }
            switch_type = "CAR_SIGN_TYPE";
            tv_switch.setText("车签号");
            et_switch.setHint("请输入车签号");
            normalPop.dismiss();
        });
    }

    /**
     * Whether the extra filter panel ll_show_more is open; tv_filter toggles it, and tv_sure
     * closes it before reloading.
     */
    private boolean show_more = false;

    /**
     * Builds the calendar popup. Taps fill the temp_* range through onCalendarRangeSelect, and
     * only its confirm button commits the range and reloads.
     */
    private void initDatePopup() {
        pop = new PopupWindow(getActivity());

        View view = getLayoutInflater().inflate(R.layout.layout_calendar_view, null);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Translucent background; with outside touch disabled, the popup closes only through its
        // confirm button, back press or code.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        pop.setOnDismissListener(() -> tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        pop.setOutsideTouchable(false);
        pop.setContentView(view);

        // isInHotRange was set by initDefaultDate earlier in initPages, so the label matches the
        // default window.
        if (isInHotRange) {
            tv_date.setText("近7天");
        } else {
            tv_date.setText("近31天");
        }
        ImageView tv_year_pre = view.findViewById(R.id.tv_year_pre);
        ImageView tv_month_pre = view.findViewById(R.id.tv_month_pre);
        ImageView tv_month_next = view.findViewById(R.id.tv_month_next);
        ImageView tv_year_next = view.findViewById(R.id.tv_year_next);
        tv_year_month = view.findViewById(R.id.tv_year_month);
        tv_tip = view.findViewById(R.id.tv_tip);
        TextView tv_reset = view.findViewById(R.id.tv_reset);
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        CalendarView calendarView = view.findViewById(R.id.calendarView);

        // This fragment receives range picks, month changes and intercept queries from the
        // calendar.
        calendarView.setOnCalendarRangeSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        // Selectable days run from MIN_YEAR-MIN_MONTH-MIN_DAY to today; taps outside this range
        // reach onSelectOutOfRange.
        calendarView.setRange(MIN_YEAR, MIN_MONTH, MIN_DAY, calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        // The calendar itself caps a range at 31 days; the 7-day high-season limit is checked
        // later in the confirm handler.
        calendarView.setMaxMultiSelectSize(31);

        // Posted so the scroll to today happens after the calendar has been laid out.
        calendarView.post(calendarView::scrollToCurrent);

        // Steps back one year, keeping the month, but not below MIN_YEAR; currentYear is changed
        // before scrolling, and onMonthChange confirms it afterwards.
        tv_year_pre.setOnClickListener(v -> {
            if (currentYear > MIN_YEAR) {
                calendarView.scrollToCalendar(--currentYear, currentMonth, 1);
            }
        });
        tv_month_pre.setOnClickListener(v -> calendarView.scrollToPre(true));
        tv_month_next.setOnClickListener(v -> calendarView.scrollToNext(true));
        // Steps forward one year, but not past the current year.
        tv_year_next.setOnClickListener(v -> {
            if (currentYear < calendarView.getCurYear()) {
                calendarView.scrollToCalendar(++currentYear, currentMonth, 1);
            }
        });

        // Reset clears the calendar selection, restores the limit hint and rewrites both pending
        // and committed dates to the default window, without reloading the lists.
        tv_reset.setOnClickListener(v -> {
            calendarView.clearSelectRange();
            tv_tip.setText("最大可查询范围" + (isInHotRange ? 7 : 31) + "天");
            initDefaultDate();
        });
        // Confirm: with no start picked it does nothing; in high season a range longer than 7 days
        // is rejected with a toast; otherwise the pending range is committed, labelled and
        // reloaded.
        tv_sure.setOnClickListener(v -> {
            if (TextUtils.isEmpty(temp_start_date)) {
                return;
            }
            if (isInHotRange && DateUtils.isMoreThanDays(temp_start_date, temp_end_date, 7)) {
                toast("只能选择七天内日期");
                return;
            }
            start_date = temp_start_date;
            end_date = temp_end_date;

            // The label falls back to a preset name when the range equals a default window ending
            // today; for example, a start of getPastDate(6) with end today shows the 7-day label,
            // and any other range shows 'start~end'.
            if (start_date.equals(DateUtils.getPastDate(6)) && end_date.equals(getTime(new Date()))) {
                tv_date.setText("近7天");
            } else if (start_date.equals(DateUtils.getPastDate(30)) && end_date.equals(getTime(new Date()))) {
                tv_date.setText("近31天");
            } else {
                tv_date.setText(start_date + "~" + end_date);
            }
            reloadData();
            pop.dismiss();
        });
    }

    /**
     * Formats a date as yyyy-MM-dd in the default locale, the same layout that initDefaultDate
     * later splits on '-'.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Argument keys that reloadData writes into this fragment's bundle.
     */
    public static final String END_DATE = "end_date";
    public static final String FROM_DATE = "from_date";
    public static final String WAYBILL_NUM = "waybill_num";
    public static final String VEHICLE_NUM = "vehicle_num";
    public static final String CQ_NUM = "cq_num";

    /**
     * Stores the way type in a new arguments bundle; getWayType reads it back.
     */
    public void setArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(WAY_TYPE, type);
        setArguments(args);
    }

    /**
     * Returns the stored type; with no bundle it returns WAYTYPE_GANXIAN, and a bundle without the
     * key gives Bundle.getInt's default of 0.
     */
    private int getWayType() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(WAY_TYPE);
        }
        return WAYTYPE_GANXIAN;
    }

    /**
     * 初始化指示器页面
     *
     * @param way_type 页面类型，仅 TYPE_ALL 时添加页面
     */
    private void setFragments(int way_type) {
        // Starts a new list each call; for TYPE_ALL it adds one tab and one fragment per title,
        // and any other type leaves the pager empty.
        fragments = new ArrayList<>();
        switch (way_type) {
            case TYPE_ALL:
                for (int i = 0; i < tabTitles0.length; i++) {
                    addIndicatorItem(i, tabTitles0[i]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置viewpager
     */
    private void setUpViewPager() {
        // The adapter serves the prebuilt fragments by position instead of creating them on
        // demand.
        viewpager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Left empty so pages scrolled out of view are not removed, which keeps each tab
            // fragment and its loaded list in place.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        // The off-screen limit equals the page count, so all five pages stay attached.
        viewpager.setOffscreenPageLimit(fragments.size());
        // viewpager切换页面事件监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Only positions 1 and 3 show the status-chip group; on those pages the chips are
            // rebuilt fully selected and written into the newly current fragment's billType.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                    case 2:
                    case 4:
                        ll_bill_status_group.setVisibility(View.GONE);
                        break;
                    case 1: {
                        ll_bill_status_group.setVisibility(View.VISIBLE);
                        initBillStatusGroup(1);
                        break;
                    }
                    case 3: {
                        ll_bill_status_group.setVisibility(View.VISIBLE);
                        initBillStatusGroup(3);
                        break;
                    }
                }
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // resetTabLayout must set the texts again afterwards.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
    }

    /**
     * Resets the chip group for page 1 or 3 and writes the resulting comma list into the current
     * fragment's billType; because every chip starts selected, billType then holds the page's full
     * status list.
     */
    private void initBillStatusGroup(int pagePosition) {
        flex_exception_type.removeSelectedItemViews();      //清空
        initExceptionTypeFlexLayout(pagePosition);
        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);
        // The click listener is empty; selections are read later through getSelItems when
        // reloading or confirming.
        flex_exception_type.setOnClicklistener(new MyFlexBoxLayout.OnClickListener() {
            @Override
            public void OnItemClick(List<Object> mSelects, int position, int status) {
            }
        });
        // Uses the pager's current item, which inside onPageSelected is already the newly selected
        // page.
        fragments.get(viewpager.getCurrentItem()).billType = getExceptionTypeData();
    }

    /**
     * Joins the ids of the selected chips with commas; for example, chips with ids 10 and 4 give
     * "10,4", and no selection gives "", which tv_sure rejects.
     */
    private String getExceptionTypeData() {
        List<Object> list = flex_exception_type.getSelItems();
        if (list == null || list.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(((WishConditionModel) list.get(i)).getId() + ",");
        }
        // Drops the trailing comma added after the last id.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Chip adapter and backing list, both rebuilt by initExceptionTypeFlexLayout each time a chip
     * page is set up.
     */
    CommenMyflexboxAdapter adapter;
    ArrayList<WishConditionModel> list = new ArrayList<>();

    /**
     * Builds the chips for page 1 (ids 10, 3, 4, 5) or page 3 (ids 2, 9, 8); these are the same
     * ids the tab titles map to in getGroupStatusByTitle. In this class it is only called with 1
     * or 3.
     */
    private void initExceptionTypeFlexLayout(int pagePosition) {
        String billTpyes = "";
        if (pagePosition == 1) {
            billTpyes = "10,3,4,5";
        } else if (pagePosition == 3) {
            billTpyes = "2,9,8";
        }
        // Each comma-separated id becomes a WishConditionModel whose label comes from
        // ViewUtils.getBillTypeTxtById.
        String[] temp = billTpyes.split(",");
        list.clear();
        for (String t : temp) {
            WishConditionModel model = new WishConditionModel(Long.valueOf(t), ViewUtils.getBillTypeTxtById(t));
            // Every chip starts selected, so after a rebuild or a clear the filter covers the
            // whole page again.
            model.setSel(true);
            list.add(model);
        }
        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);
        adapter = new CommenMyflexboxAdapter(getContext(), list);
        adapter.setTextColor(getResources().getColor(R.color.color44));
        adapter.setMarginRL(20);
        adapter.setMarginTB(5);
        adapter.setItemHeight(32);
        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);
        flex_exception_type.setUnSelTextColor(getResources().getColor(R.color.color44));
        flex_exception_type.setSelTextColor(getResources().getColor(R.color.white));
        flex_exception_type.setAdapter(adapter);
    }

    /**
     * 重设tablayout各个item文字
     */
    private void resetTabLayout() {
        // Restores the tab texts after setupWithViewPager; the tab count equals tabTitles0.length
        // because the adapter has one fragment per title.
        for (int i = 0; i < tabTitles0.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles0[i]);
        }
    }

    /**
     * 给指示器添加页面
     *
     * @param index
     * @param title
     */
    private void addIndicatorItem(int index, String title) {
        // Adds a tab and creates its fragment from the title's status filter; the tab itself is
        // replaced once the pager is attached.
        TabLayout.Tab tab = tabLayout.newTab().setText(title);
        tabLayout.addTab(tab);
        String groupStatus = getGroupStatusByTitle(title);
        WayBillListFragment fragment = WayBillListFragment.newInstance(groupStatus);
        // Gives the fragment the way type and the current committed range, which initDefaultDate
        // must have set already.
        fragment.setArguments(getWayType(), start_date, end_date);
        fragments.add(fragment);
    }

    /**
     * 根据标题获取指定的组状态
     *
     * @param title
     * @return
     */
    private String getGroupStatusByTitle(String title) {
        // Maps a tab title to its comma-separated status filter. Titles not listed, including the
        // first tab's, give "0"; for this class's titles the results are "0", "10,3,4,5", "1",
        // "2,8,9" and "6".
        String result = "0";
        switch (title) {
            case "已完成":
                result = "2";
                break;
            case "运输中":
                result = "1";
                break;
            case "待接单":
                result = "3";
                break;
            case "无效运单":
                result = "7";
                break;
            case "待装车":
                result = "4";
                break;
            case "未绑定车头":
                result = "10";
                break;
            case "已完结":
                result = "2,8,9";
                break;
            case "异常待确认":
                result = "6";
                break;
            case "人工完成":
                result = "9";
                break;
            case "已废止":
                result = "8";
                break;
            case "未发车":
                result = "10,3,4,5";
                break;
            case "已过期":
                result = "11";
                break;
            case "始发未签到":
                result = "5";
                break;
        }
        return result;
    }

    /**
     * Both branches end by sending a compressed image to getOCRPlate. Gallery images are copied
     * and compressed synchronously, while camera images are compressed on an IO thread with the
     * result delivered on the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_PICK_IMG && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                File file = ImagesUtils.copyUriToFile(requireActivity(), uri);
                // A zero-length copy means the picked image could not be read, so no recognition
                // is attempted.
                if (file.length() == 0) {
                    toast("选择图片无效");
                    return;
                }
                // The compressed copy, not the original, is uploaded; if compression returns null
                // the user is told and nothing is sent.
                File compressed = ImagesUtils.compressImageTo200k(file.getAbsolutePath());
                if (compressed != null) {
                    ocr_img_path = compressed.getAbsolutePath();
                    getOCRPlate(ocr_img_path);
                } else {
                    toast("图片压缩失败");
                }
            } catch (Exception e) {
                Log.e("FragWaybillGX", "pick image failed", e);
                toast("图片识别失败，请重试");
            }
        } else if (requestCode == CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // actualImage is set only by takePhoto, so without it there is no capture to process.
            if (actualImage == null) {
                toast("图片识别失败，请重试");
                return;
            }
            // Scales the capture to at most 640×480 as JPEG at quality 75, writing into the app's
            // external Pictures directory; the disposable is kept so onDestroy can cancel it.
            compressDisposable = new Compressor(requireActivity())
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Objects.requireNonNull(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath())
                    .compressToFileAsFlowable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        // The compressed path replaces the camera path in imgPath0 and becomes the
                        // OCR input.
                        String path = file.getAbsolutePath();
                        imgPath0 = path;
                        ocr_img_path = path;
                        getOCRPlate(path);
                    }, throwable -> {
                        throwable.printStackTrace();
                        toast(throwable.getMessage());
                    });
        }
    }

    /**
     * Reads the search box by switch_type, rebuilds this fragment's arguments, and copies the
     * committed dates and, on chip pages, the status list into the tab fragments before reloading
     * the visible tab.
     */
    private void reloadData() {
        String waybill_num = "";
        String vehicle_num = "";
        String cq_num = "";
        if (switch_type.equals("WAYBILL_TYPE")) {
            waybill_num = et_switch.getText().toString().trim();
        } else if (switch_type.equals("PLATE_TYPE")) {
            if (!et_switch.getText().toString().trim().isEmpty()) {
                // Plate search puts the province abbreviation in front of the typed text, but only
                // when something was typed; an empty box leaves vehicle_num empty.
                vehicle_num = tv_province.getText().toString() + et_switch.getText().toString().trim();
            }
        } else if (switch_type.equals("CAR_SIGN_TYPE")) {
            cq_num = et_switch.getText().toString().trim();
        }
        // A fresh bundle replaces the previous arguments, keeping the way type. Empty values are
        // left out, so only the field matching switch_type is ever present.
        Bundle args = new Bundle();
        args.putInt(WAY_TYPE, getWayType());
        if (!TextUtils.isEmpty(start_date)) {
            args.putString(FROM_DATE, start_date);
        }
        if (!TextUtils.isEmpty(end_date)) {
            args.putString(END_DATE, end_date);
        }
        if (!TextUtils.isEmpty(waybill_num)) {
            args.putString(WAYBILL_NUM, waybill_num);
        }
        if (!TextUtils.isEmpty(vehicle_num)) {
            args.putString(VEHICLE_NUM, vehicle_num);
        }
        if (!TextUtils.isEmpty(cq_num)) {
            args.putString(CQ_NUM, cq_num);
        }
        setArguments(args);
        // billType is refreshed only for the chip pages 1 and 3, from the current chip selection.
        if (viewpager.getCurrentItem() == 1 || viewpager.getCurrentItem() == 3) {
            fragments.get(viewpager.getCurrentItem()).billType = getExceptionTypeData();
        }
        // Every tab fragment gets the new dates, so a tab opened later already uses the current
        // range.
        for (int i = 0; i < tabTitles0.length; i++) {
            fragments.get(i).from_date = start_date;
            fragments.get(i).end_date = end_date;
        }
        // Clearing hasLoaded before lazyLoad makes the visible tab fetch again even if it has
        // already loaded.
        fragments.get(viewpager.getCurrentItem()).hasLoaded = false;
        fragments.get(viewpager.getCurrentItem()).lazyLoad();
    }

    /**
     * Shows a popup at the bottom of the root view and dims the window to 0.6; the popup's dismiss
     * listener restores it to 1.0. A popup that is null or already showing is ignored.
     */
    private void showNormalPop(View parent, PopupWindow pop_) {
        if (pop_ != null && !pop_.isShowing()) {
            pop_.showAtLocation(parent.getRootView(), Gravity.BOTTOM, 0, pop_.getHeight());
            darkenBackground(0.6f);
        }
    }

    /**
     * Returning false means no day is blocked from being selected.
     */
    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    /**
     * xUtils binds these view ids to this handler; the switch below acts only on named R.id cases.
     */
    @Event({R.id.back, R.id.tv_filter, 2131297184, 2131297169, R.id.tv_clear, R.id.tv_sure, R.id.tv_switch,
            R.id.tv_date, R.id.et_switch, R.id.tv_province, R.id.iv_photo})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                requireActivity().finish();
                break;
            case R.id.tv_province:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(view, provincePop);
                break;
            case R.id.iv_photo:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(view, photoPop);
                break;
            case R.id.tv_switch:
                // Opens the search-type dropdown under its label and flips the arrow to blue-up;
                // normalPop's dismiss listener flips it back.
                if (!normalPop.isShowing()) {
                    normalPop.showAsDropDown(tv_switch, 0, 0, 48);
                    tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.tv_date:
                MyUtils.hideSoftKeyBoard(getActivity());
                if (pop == null) {
                    return;
                }
                if (!pop.isShowing()) {
                    pop.showAsDropDown(line3, 0, 0, 48);
                    tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            // Toggles the extra filter panel; show_more records whether it is open.
            case R.id.tv_filter:
                if (show_more) {
                    ll_show_more.setVisibility(View.GONE);
                    ViewUtils.showOpLayout(ll_show_more, true);
                    show_more = false;
                } else {
                    ll_show_more.setVisibility(View.VISIBLE);
                    ViewUtils.showOpLayout(ll_show_more, false);
                    show_more = true;
                }
                break;
            // Clearing rebuilds the chips for page 1 or 3 with every status selected again; on
            // other pages it does nothing.
            case R.id.tv_clear:     //数据清除
                if (viewpager.getCurrentItem() == 1) {
                    initBillStatusGroup(1);
                } else if (viewpager.getCurrentItem() == 3) {
                    initBillStatusGroup(3);
                }
                break;
            // Confirm on a chip page needs at least one status selected; it then hides the
            // keyboard, closes the filter panel if open and reloads.
            case R.id.tv_sure:      //数据确定
                if (viewpager.getCurrentItem() == 1 && TextUtils.isEmpty(getExceptionTypeData())) {
                    toast("运单状态至少选择一项");
                    return;
                }
                if (viewpager.getCurrentItem() == 3 && TextUtils.isEmpty(getExceptionTypeData())) {
                    toast("运单状态至少选择一项");
                    return;
                }
                // The keyboard helper needs an attached activity.
                if (getActivity() == null) return;
                MyUtils.hideKeyBoradAndClearFocus(getActivity(), coordinatorLayout);
                if (show_more) {
                    ll_show_more.setVisibility(View.GONE);
                    ViewUtils.showOpLayout(ll_show_more, true);
                    show_more = false;
                }
                reloadData();
                break;
        }
    }

    /**
     * Called for taps outside the calendar's range; the upper-limit text names 7 days in high
     * season and 31 otherwise.
     */
    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        if (isOutOfMinRange) {
            toast("小于最小选择范围");
        } else {
            toast("最大可查询范围" + (isInHotRange ? 7 : 31) + "天");
        }
    }


    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {

    }

    /**
     * The first tap of a range sets both pending ends to that day, so confirming right away
     * searches a single day; the second tap only moves the end.
     */
    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        if (!isEnd) {
            start_year = calendar.getYear();
            start_month = calendar.getMonth();
            start_day = calendar.getDay();
            temp_start_date = getCalendarStr(start_year, start_month, start_day);
            temp_end_date = getCalendarStr(start_year, start_month, start_day);
        } else {
            end_year = calendar.getYear();
            end_month = calendar.getMonth();
            end_day = calendar.getDay();
            temp_end_date = getCalendarStr(end_year, end_month, end_day);
        }
        // The hint always shows the pending range, which is not applied until the confirm button.
        tv_tip.setText("已选择：" + temp_start_date + "~" + temp_end_date);
    }

    /**
     * Keeps the displayed year and month for the year-step buttons and shows them in the header.
     */
    @Override
    public void onMonthChange(int year, int month) {
        currentYear = year;
        currentMonth = month;
        tv_year_month.setText(year + "年    " + month + "月");
    }

    /**
     * Zero-pads month and day to two digits, for example month 3 and day 5 become "03" and "05"
     * while 12 stays "12", matching getTime's yyyy-MM-dd.
     */
    private String getCalendarStr(int year, int month, int day) {
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    /**
     * Uploads the image with the login token, both as a form field and as a header, to the OCR
     * endpoint, and shows a progress dialog until a response or failure arrives.
     */
    private void getOCRPlate(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) return;
        String token = mgr.getVal(UniqueKey.TOKEN);
        RequestParams rp = new RequestParams();
        rp.put("token", token);
        try {
            rp.put("plate_pic", new File(imgPath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient client = new MyAsyncHttpClient();
        // Timeout of 45,000 ms.
        client.setTimeout(45000);
        String url = new HttpConstant().getAppSvrAddr() + "v1/trucks/measure/measure_ocr";
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        String tk = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(tk)) {
            client.addHeader("token", tk);
        }
        client.addHeader("appver", MyUtils.getVerName(getActivity()));
        // The handler parses the body with fastjson. Code "1000" with a number splits its first
        // character into the province label and the rest into the search box, then records a
        // recognition statistic; other codes show errmsg.
        client.post(getActivity(), url, rp, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg1) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    OCRResponse result = JSON.parseObject(arg1, OCRResponse.class);
                    if (result.code.equals("1000")) {
                        String s = result.data.number;
                        if (!TextUtils.isEmpty(s)) {
                            tv_province.setText(s.substring(0,1));
                            et_switch.setText(s.substring(1));
                            saveToLocal(BaseActivity.StatisticType.VEHICLE_RECOGNIZE);
                        }
                    } else if (result.code.equals("1101") || result.code.equals("1103")) {
                        // Codes 1101 and 1103 show the server message in a dialog whose
                        // confirmation calls exit().
                        setAlias("dddddd");
                        DialogUtil.inform(getActivity(), result.errmsg, (dialog, which) -> exit());
                    } else {
                        toast(result.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("图片识别失败，请重试");
                }
            }

            // A failed request only closes the progress dialog; no message is shown.
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_waybill;
    }

    /**
     * Grid adapter for the province abbreviations; each cell's text goes into the item layout's
     * android.R.id.text1 view.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {

        List<String> clarray;
        LayoutInflater inflater;
        Context context;
        int Resource;

        int mSelectedItemPosition = -1;

        public void setSelectedItemPosition(int selectedItemPosition) {
            mSelectedItemPosition = selectedItemPosition;
        }

        public MyGridAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.clarray = objects;
            this.Resource = resource;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return clarray.size();
        }

        @Override
        public String getItem(int position) {
            return clarray.get(position);
        }

        /**
         * Reuses recycled cells through a holder stored in the view's tag, so the text view is
         * looked up only when a cell is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeasureVehicleActivity.ViewHolder1 holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new MeasureVehicleActivity.ViewHolder1();
                holder.name = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (MeasureVehicleActivity.ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }
    }
}
