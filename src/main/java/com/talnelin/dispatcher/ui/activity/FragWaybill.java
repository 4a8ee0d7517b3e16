/*
 * Shows waybills in a row of status tabs, each page a WayBillListFragment. Above the tabs sit a
 * search box that works on waybill number, plate or car-sign number, a calendar popup for picking
 * a date range, and plate recognition from a photo or gallery image. initView runs initPages,
 * which sets the default dates, builds the child pages and creates every popup. A search or a
 * confirmed date range goes through reloadData, which rebuilds this fragment's arguments, hands
 * the confirmed dates to every child and reloads the visible page. A picked or captured image is
 * compressed and uploaded by getOCRPlate, whose reply fills in the plate prefix and the search
 * text.
 */
package com.talnelin.dispatcher.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.talnelin.dispatcher.bean.OCRResponse;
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
 * Acts as the calendar's intercept, range-select and month-change listener, so the CalendarView
 * callbacks below feed the pending range and the month header.
 */
public class FragWaybill extends BaseFragment implements CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {

    /**
     * Request codes passed to ImagesUtils; onActivityResult uses them to tell a gallery result
     * from a camera result.
     */
    private static final int CODE_PICK_IMG = 1001;
    private static final int CODE_TAKE_PHOTO = 1002;
    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    ViewPager viewpager;
    @ViewInject(R.id.tv_province)
    TextView tv_province;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;
    @ViewInject(R.id.tv_switch)
    TextView tv_switch;
    @ViewInject(R.id.ll_show_more)
    LinearLayout ll_show_more;
    @ViewInject(R.id.line3)
    View line3;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    @ViewInject(R.id.et_switch)
    EditText et_switch;
    @ViewInject(R.id.coordinator_layout)
    private CoordinatorLayout coordinatorLayout;
    private PopupWindow normalPop;
    /**
     * Fixed at 0, which equals TYPE_ALL, so setFragments builds one page per entry of tabTitles0.
     */
    private final int currentType = 0;
    /**
     * Takes one of "WAYBILL_TYPE", "PLATE_TYPE" or "CAR_SIGN_TYPE", set by the bubble popup;
     * reloadData reads it to decide which search field the typed text fills.
     */
    private String switch_type = "WAYBILL_TYPE";
    TextView  tv_year_month;
    TextView  tv_tip;
    /**
     * Holds one child per tab, in tab order. reloadData indexes it from 0 to tabTitles0.length -
     * 1, so it must hold exactly one entry per title.
     */
    private final List<WayBillListFragment> fragments = new ArrayList<>();
    /**
     * getGroupStatusByTitle turns each title into a status filter; "全部" has no case there and gets
     * "0".
     */
    private final String[] tabTitles0 = new String[]{"全部", "待接单", "待装车", "运输中","已完成","人工完成","已关闭"};
    private PopupWindow provincePop, photoPop;
    /**
     * Plate prefixes shown in the province grid; the chosen one goes in front of the typed plate
     * text in reloadData.
     */
    private final String[] items = new String[]{"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝",
            "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏",};
    private String imgPath0 = null;
    private File actualImage;
    private Disposable compressDisposable;
    /**
     * Set by initDefaultDate from the cached high-season window. True limits the default range and
     * confirmed ranges to 7 days; false uses 31 days.
     */
    private boolean isInHotRange = false;
    private PopupWindow pop = null;
    private boolean show_more = false;
    /**
     * start_date/end_date are the confirmed range sent to the children. The temp_ pair is the
     * pending calendar selection, copied over only when the popup's confirm button passes its
     * checks.
     */
    private String start_date, end_date, temp_start_date, temp_end_date;
    int start_year, start_month, start_day;
    int end_year, end_month, end_day;
    /**
     * Earliest day the calendar allows, and the lowest year the year-back button can reach.
     */
    private static final int MIN_YEAR = 2015;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;
    private String ocr_img_path;
    /**
     * Updated by onMonthChange. The year buttons step currentYear and scroll to day 1 of
     * currentMonth.
     */
    private int currentYear, currentMonth;

    public static final int WAYTYPE_CHENGJI = 2;
    /**
     * Message text which, when it arrives in a MsgEvent, makes initDefaultDate run again.
     */
    private static final String REFRESH_DATE_ACTION = "com.talnelin.dispatcher.REFRESH_DATE_ACTION";
    public static final String WAY_TYPE = "way_type";
    private static final int TYPE_ALL = 0;
    /**
     * 运单编号
     */
    public static final String WAYBILL_NUM = "waybill_num";
    /**
     * 车牌号
     */
    public static final String VEHICLE_NUM = "vehicle_num";
    /**
     * 车签号
     */
    public static final String CQ_NUM = "cq_num";
    /**
     * 开始日期
     */
    public static final String FROM_DATE = "from_date";
    /**
     * 结束日期
     */
    public static final String END_DATE = "end_date";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation, so the fragments list, dates
        // and search mode survive a configuration change.
        setRetainInstance(true);
    }

    /**
     * Order matters. The dates must exist before setFragments hands them to each child. The
     * children must exist before setUpViewPager reads their count. resetTabLayout runs last
     * because setupWithViewPager rebuilds the tabs from an adapter that supplies no page titles.
     */
    protected void initPages() {
        setTopTilte("运单管理");
        tabLayout.setTabTextColors(ContextCompat.getColor(requireActivity(), R.color.color22), ContextCompat.getColor(getActivity(), R.color.btn_blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.btn_blue));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initDefaultDate();
        setFragments(currentType);
        setUpViewPager();
        resetTabLayout();
        initNormalPop();
        initDatePopup();
        initProvinces();
        initPhotoPop();
        // The keyboard's search action hides the keyboard and runs the search. Returning false
        // leaves the default editor handling in place.
        et_switch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                MyUtils.hideSoftKeyBoard(getActivity());
                reloadData();
            }
            return false;
        });
        // Focus is dropped on press and requested again on release, so each tap focuses the field
        // afresh. Returning false lets the normal touch handling continue.
        et_switch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    et_switch.clearFocus();
                    break;
                case MotionEvent.ACTION_UP:
                    et_switch.requestFocus();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Sets the default range ending today. If today falls inside the cached high-season window,
     * the start is 6 days back, giving 7 days including today; otherwise it is 30 days back,
     * giving 31. The pending temp_ dates are reset too, which is why the reset button discards a
     * half-made selection.
     */
    private void initDefaultDate() {
        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.HIGH_SEASON_START.toString()))) {
            isInHotRange = DateUtils.isDateInRange(getTime(new Date()), mCache.getAsString(UniqueKey.HIGH_SEASON_START.toString()), mCache.getAsString(UniqueKey.HIGH_SEASON_END.toString()));
            if (isInHotRange) {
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
            temp_start_date = DateUtils.getPastDate(30);
            start_date = DateUtils.getPastDate(30);
        }
        // The y/m/d parts are read back from the "yyyy-MM-dd" string by splitting on "-"; index 0
        // is the year, 1 the month and 2 the day.
        start_year = Integer.parseInt(start_date.split("-")[0]);
        start_month = Integer.parseInt(start_date.split("-")[1]);
        start_day = Integer.parseInt(start_date.split("-")[2]);
        temp_end_date = getTime(new Date());
        end_date = getTime(new Date());
        end_year = Integer.parseInt(end_date.split("-")[0]);
        end_month = Integer.parseInt(end_date.split("-")[1]);
        end_day = Integer.parseInt(end_date.split("-")[2]);
        // On the first call from initPages the list is still empty. On a refresh event, each
        // existing child receives the way type and the default dates again.
        if (!fragments.isEmpty()) {
            for (WayBillListFragment fragment : fragments) {
                fragment.setArguments(getWayType(), start_date, end_date);
            }
        }
    }

    /**
     * 初始化运单的气泡
     */
    private void initNormalPop() {
        // The bubble's layout is inflated from the host activity, so without one no bubble is
        // created.
        if (getActivity() == null) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_waybill_bubble_pop, null);
        normalPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        // A background drawable is set so the outside-touch dismissal setting takes effect on
        // PopupWindow.
        normalPop.setBackgroundDrawable(new BitmapDrawable());
        // tv_switch shows an up arrow while the bubble is open; dismissing it puts the down arrow
        // back.
        normalPop.setOnDismissListener(() -> tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        TextView tv_waybill_no = (TextView) contentView.findViewById(R.id.tv_waybill_no);
        TextView tv_plate = (TextView) contentView.findViewById(R.id.tv_plate);
        TextView tv_car_sign = (TextView) contentView.findViewById(R.id.tv_car_sign);
        // Each option highlights itself and dims the other two. Only the plate option shows the
        // province prefix and the photo button. The search text is cleared only when the mode
        // actually changes, so picking the current mode again keeps what was typed.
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
     * 初始化日期pop
     */
    private void initDatePopup() {
        // The calendar popup holds the pending range in temp_start_date/temp_end_date until
        // tv_sure confirms it.
        pop = new PopupWindow(getActivity());
        View contentView = getLayoutInflater().inflate(R.layout.layout_calendar_view, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        pop.setOnDismissListener(() -> tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        // Outside touches do not close it. Because it is focusable, the back key can close it, and
        // tv_sure dismisses it after a valid pick.
        pop.setOutsideTouchable(false);
        pop.setContentView(contentView);
        // Gives tv_date its first label, which covers the case where initDefaultDate found no
        // cached season and set no text.
        if (isInHotRange) {
            tv_date.setText("近7天");
        } else {
            tv_date.setText("近31天");
        }
        ImageView tv_year_pre = contentView.findViewById(R.id.tv_year_pre);
        ImageView tv_month_pre = contentView.findViewById(R.id.tv_month_pre);
        ImageView tv_month_next = contentView.findViewById(R.id.tv_month_next);
        ImageView tv_year_next = contentView.findViewById(R.id.tv_year_next);
        tv_year_month = contentView.findViewById(R.id.tv_year_month);
        tv_tip = contentView.findViewById(R.id.tv_tip);
        TextView tv_reset = contentView.findViewById(R.id.tv_reset);
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);
        CalendarView calendarView = contentView.findViewById(R.id.calendarView);
        // This fragment receives range picks, month changes and intercept checks. The intercept
        // check returns false, so no day is blocked.
        calendarView.setOnCalendarRangeSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        //设置日期范围
        calendarView.setRange(MIN_YEAR, MIN_MONTH, MIN_DAY, calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        //设置最大允许范围
        calendarView.setMaxMultiSelectSize(31);
        // Posted so the scroll to today happens after the view has been laid out.
        calendarView.post(calendarView::scrollToCurrent);
        // Year buttons move one year at a time and stop at MIN_YEAR or the current year, landing
        // on day 1 of the shown month.
        tv_year_pre.setOnClickListener(v -> {
            if (currentYear > MIN_YEAR) {
                currentYear = currentYear - 1;
                calendarView.scrollToCalendar(currentYear, currentMonth, 1);
            }
        });
        tv_month_pre.setOnClickListener(v -> calendarView.scrollToPre(true));
        tv_month_next.setOnClickListener(v -> calendarView.scrollToNext(true));
        tv_year_next.setOnClickListener(v -> {
            if (currentYear < calendarView.getCurYear()) {
                currentYear = currentYear + 1;
                calendarView.scrollToCalendar(currentYear, currentMonth, 1);
            }
        });
        // Clears the calendar selection and restores the tip. Through initDefaultDate it also
        // writes the default range into start_date/end_date and the children, without reloading
        // any page.
        tv_reset.setOnClickListener(v -> {
            calendarView.clearSelectRange();
            tv_tip.setText("最大可查询范围" + (isInHotRange ? 7 : 31) + "天");
            initDefaultDate();
        });
        // Does nothing until a start day has been picked. In high season a span longer than 7
        // days, as DateUtils.isMoreThanDays measures it, is refused. Otherwise the range is
        // confirmed and labelled: starting 6 days back and ending today gives "近7天", starting 30
        // days back gives "近31天", and anything else shows as "start~end".
        tv_sure.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(temp_start_date)) {
                if (isInHotRange && DateUtils.isMoreThanDays(temp_start_date, temp_end_date, 7)) {
                    toast("只能选择七天内日期");
                    return;
                }
                start_date = temp_start_date;
                end_date = temp_end_date;
                if (start_date.equals(DateUtils.getPastDate(6)) && end_date.equals(getTime(new Date()))) {
                    tv_date.setText("近7天");
                } else if (start_date.equals(DateUtils.getPastDate(30)) && end_date.equals(getTime(new Date()))) {
                    tv_date.setText("近31天");
                } else {
                    tv_date.setText(start_date + "~" + end_date);
                }
                reloadData();
                pop.dismiss();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(MsgEvent event) {
        // A refresh message restores the default date range in this fragment and its children.
        if (event.getMsg().equals(REFRESH_DATE_ACTION)) {
            initDefaultDate();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and cancels any compression still running, so its callback
        // cannot reach this fragment's views after destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }

    /**
     * 初始化省市
     */
    private void initProvinces() {
        // The grid lists the items prefixes through FragWaybillGX's adapter. Tapping a cell sets
        // tv_province, and tapping the area around the grid closes the popup.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_provinces, null);
        provincePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincePop.setFocusable(true);
        provincePop.setOutsideTouchable(true);
        provincePop.setBackgroundDrawable(new BitmapDrawable());
        // Restores full window opacity, undoing the 0.6 dim applied by showNormalPop.
        provincePop.setOnDismissListener(() -> {
            if (!provincePop.isShowing()) {
                darkenBackground(1.0f);
            }
        });
        RelativeLayout rootView = (RelativeLayout) contentView.findViewById(R.id.root_view);
        rootView.setOnClickListener(v -> provincePop.dismiss());
        GridView gridView = (GridView) contentView.findViewById(R.id.grid_view);
        gridView.setAdapter(new FragWaybillGX.MyGridAdapter(getActivity(), R.layout.vehicle_gridview_text_item1, Arrays.asList(items)));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            tv_province.setText(items[position]);
            provincePop.dismiss();
        });
    }

    /**
     * 初始化拍照弹框
     */
    private void initPhotoPop() {
        // The first option takes a photo and the second picks one from the gallery; both results
        // come back through onActivityResult.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
        photoPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setOnDismissListener(() -> {
            if (!photoPop.isShowing()) {
                darkenBackground(1.0f);
            }
        });
        TextView tv_pop_cancle = (TextView) contentView.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = (TextView) contentView.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = (TextView) contentView.findViewById(R.id.tv_pop_two);
        tv_pop_cancle.setOnClickListener(v -> photoPop.dismiss());
        tv_pop_one.setOnClickListener(v -> {
            // Without external storage, the camera needs at least 20 MB of free internal memory.
            // The byte count is divided by 1024*1024, so 15,728,640 free bytes gives 15 and the
            // photo is refused. The camera opens only when permission is already granted, but the
            // popup closes in either case.
            MyUtils.checkBasePermission();
            if (!FileUtils.externalMemoryAvailable()) {
                long size = FileUtils.getAvailableInternalMemorySize() / (1024 * 1024);
                if (size < 20) {
                    Log.d("TAG", "拍照时手机内存不足20M");
                    toast("手机内存不足不能拍照");
                    return;
                }
            }
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            photoPop.dismiss();
        });
        // 相册
        tv_pop_two.setOnClickListener(v -> {
            pickAPicture();
            photoPop.dismiss();
        });
        photoPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }

    /**
     * Sets the window's alpha: 0.6 while a bottom popup is shown and 1.0 after it closes.
     * FLAG_DIM_BEHIND is added on every call.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        // ImagesUtils returns the path the photo will be written to. actualImage keeps it so the
        // camera result can be compressed in onActivityResult.
        imgPath0 = ImagesUtils.takePhoto(null, this, CODE_TAKE_PHOTO);
        actualImage = new File(imgPath0);
    }

    /**
     * 拿照片
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(null, this, CODE_PICK_IMG);
    }


    /**
     * Produces "yyyy-MM-dd", the same format as getCalendarStr, so the string comparisons in the
     * confirm handler line up with calendar picks.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        // The first tap (isEnd false) sets both pending ends to that day, so a one-day range is
        // valid before a second tap. The second tap sets only the end.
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
        tv_tip.setText("已选择：" + temp_start_date + "~" + temp_end_date);
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {

    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMaxRange) {
        // The calendar reports a pick beyond its multi-select size; the message states the
        // season's limit of 7 or 31 days.
        toast(isOutOfMaxRange ? "小于最小选择范围" : "最大可查询范围" + (isInHotRange ? 7 : 31) + "天");
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.e("jordan", "  -- " + year + "  --  " + month);
        // Keeps the shown year and month for the year buttons and writes them into the popup
        // header.
        currentYear = year;
        currentMonth = month;
        tv_year_month.setText(year + "年    " + month + "月");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_waybill;
    }

    private String getCalendarStr(int year, int month, int day) {
        // Pads the month and day to two digits, so month 3 and day 5 become "03" and "05",
        // matching getTime's format.
        return new StringBuilder().append(year).append("-").append(month < 10 ? ("0" + month) : month).append("-").append(day < 10 ? ("0" + day) : day).toString();
    }


    /**
     * 传参
     *
     * @param type
     */
    public void setArguments(int type) {
        // Replaces the whole arguments bundle with one that holds only the way type.
        Bundle bundle = new Bundle();
        bundle.putInt(WAY_TYPE, type);
        this.setArguments(bundle);
    }

    /**
     * 接收参数
     *
     * @return
     */
    private int getWayType() {
        // With no arguments bundle it falls back to WAYTYPE_CHENGJI. With a bundle that lacks the
        // key, Bundle.getInt yields 0.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Integer type = bundle.getInt(WAY_TYPE);
            if (type != null) {
                return type;
            }
        }
        return WAYTYPE_CHENGJI;
    }


    /**
     * 初始化标题
     *
     * @param type
     */
    private void setFragments(int type) {
        // Clears the list, then for TYPE_ALL adds a tab and a child for each title in order, so
        // list indexes match tab indexes.
        fragments.clear();
        if (type == TYPE_ALL) {
            for (int i = 0; i < tabTitles0.length; i++) {
                addIndicatorItem(i, tabTitles0[i]);
            }
        }
    }


    private void setUpViewPager() {
        // The pager reads pages straight from the fragments list. POSITION_NONE makes every page
        // count as changed when the adapter is notified. destroyItem does nothing, so pages are
        // not torn down when they leave the screen.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
        viewpager.setAdapter(adapter);
        // The off-screen limit equals the page count (7), so every page stays alive while the user
        // switches tabs.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager links tab selection with paging and rebuilds the tabs from the
        // adapter, removing the ones added in addIndicatorItem.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
    }

    /**
     * 重置标题
     */
    private void resetTabLayout() {
        // Writes the titles back onto the rebuilt tabs, which assumes there are at least
        // tabTitles0.length tabs.
        for (int i = 0; i < tabTitles0.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles0[i]);
        }
    }


    private void addIndicatorItem(int position, String title) {
        // Creates the child for this title's status filter and gives it the way type and the
        // current start and end dates.
        TabLayout.Tab tab = tabLayout.newTab().setText(title);
        tabLayout.addTab(tab);
        WayBillListFragment fragment = WayBillListFragment.newInstance(getGroupStatusByTitle(title));
        fragment.setArguments(getWayType(), start_date, end_date);
        fragments.add(fragment);
    }

    private String getGroupStatusByTitle(String title) {
        // Maps a tab title to the status filter string sent to the child. Some titles map to
        // several codes, for example "已完结" to "2,8,9". Unknown titles, including "全部", give "0".
        switch (title) {
            case "运输中":
                return "1";
            case "已完成":
                return "2";
            case "待接单":
                return "3";
            case "待装车":
                return "4";
            case "异常待确认":
                return "6";
            case "已关闭":
                return "8";
            case "人工完成":
                return "9";
            case "未绑定车头":
                return "10";
            case "始发未签到":
                return "5";
            case "已完结":
                return "2,8,9";
            case "未发车":
                return "10,3,4,5";
            case "无效运单":
                return "7";
            case "已过期":
                return "11";
            case "已废止":
                return "8";
            default:
                return "0";
        }
    }

    @Override
    protected void initView(View view) {
        // All setup is delegated to initPages.
        initPages();
    }

    /**
     * Only the field for the active search mode is filled. A plate is built only from non-empty
     * text, so prefix "京" plus typed "A12345" gives "京A12345". Empty values are left out of the
     * bundle. Every child gets the new dates, but only the page on screen is marked unloaded and
     * reloaded here.
     */
    private void reloadData() {
        String waybillNum = "";
        String plate = "";
        String carSign = "";
        if (switch_type.equals("WAYBILL_TYPE")) {
            waybillNum = et_switch.getText().toString().trim();
        } else if (switch_type.equals("PLATE_TYPE")) {
            if (et_switch.getText().toString().trim().length() > 0) {
                plate = tv_province.getText().toString() + et_switch.getText().toString().trim();
            }
        } else if (switch_type.equals("CAR_SIGN_TYPE")) {
            carSign = et_switch.getText().toString().trim();
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(start_date)) {
            bundle.putString(FROM_DATE, start_date);
        }
        if (!TextUtils.isEmpty(end_date)) {
            bundle.putString(END_DATE, end_date);
        }
        if (!TextUtils.isEmpty(waybillNum)) {
            bundle.putString(WAYBILL_NUM, waybillNum);
        }
        if (!TextUtils.isEmpty(plate)) {
            bundle.putString(VEHICLE_NUM, plate);
        }
        if (!TextUtils.isEmpty(carSign)) {
            bundle.putString(CQ_NUM, carSign);
        }
        // This replaces the whole arguments bundle. The current way type is carried over, so
        // getWayType keeps returning it afterwards.
        bundle.putInt(WAY_TYPE, getWayType());
        this.setArguments(bundle);
        // Indexes the list by the title count, so it relies on setFragments having built one child
        // per title.
        for (int i = 0; i < tabTitles0.length; i++) {
            fragments.get(i).from_date = start_date;
            fragments.get(i).end_date = end_date;
        }
        fragments.get(viewpager.getCurrentItem()).hasLoaded = false;
        fragments.get(viewpager.getCurrentItem()).lazyLoad();
    }

    /**
     * xUtils binds these view ids to this click handler; ids without a case below do nothing.
     */
    @Event({R.id.back, R.id.tv_filter, 2131297184, 2131297169, R.id.tv_clear, R.id.tv_sure, R.id.tv_sure,
            R.id.tv_switch, R.id.tv_date, R.id.et_switch, R.id.tv_province, R.id.iv_photo})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter:
                // Toggles the extra filter panel, and show_more records whether it is open.
                if (!show_more) {
                    ll_show_more.setVisibility(View.VISIBLE);
                    ViewUtils.showOpLayout(ll_show_more, false);
                    show_more = true;
                } else {
                    ll_show_more.setVisibility(View.GONE);
                    ViewUtils.showOpLayout(ll_show_more, true);
                    show_more = false;
                }
                break;
            case R.id.tv_province:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(v, provincePop);
                break;
            case R.id.iv_photo:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(v, photoPop);
                break;
            case R.id.tv_switch:
                // Drops the search-mode bubble under tv_switch and turns its arrow up; the
                // bubble's dismiss listener turns it back down.
                if (!normalPop.isShowing()) {
                    normalPop.showAsDropDown(tv_switch, 0, 0, Gravity.TOP);
                    tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.tv_date:
                MyUtils.hideSoftKeyBoard(getActivity());
                // pop is created in initDatePopup, and the check skips the click if that has not
                // happened.
                if (pop == null) {
                    return;
                }
                if (!pop.isShowing()) {
                    pop.showAsDropDown(line3, 0, 0, Gravity.TOP);
                    tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            // This confirm button belongs to the fragment's layout; the date popup's own confirm
            // button is wired in initDatePopup. It hides the keyboard, collapses the filter panel
            // if open and runs the search.
            case R.id.tv_sure:
                if (getActivity() == null) {
                    return;
                }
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
     * Ignores a null popup or one already showing. Otherwise it shows the popup at the bottom of
     * the root view and dims the window.
     */
    private void showNormalPop(View v, PopupWindow popupWindow) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, popupWindow.getHeight());
            darkenBackground(0.6f);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {
            Uri uri = null;
            if ((uri = data.getData()) == null) {
                return;
            }
            try {
                //把文件复制到程序可访问的目录
                File copyFile = ImagesUtils.copyUriToFile(requireActivity(), uri);
                if (copyFile.length() == 0) {
                    toast("选择图片无效");
                    return;
                }
                File file = ImagesUtils.compressImageTo200k(copyFile.getAbsolutePath());
                if (file != null) {
                    ocr_img_path = file.getAbsolutePath();
                    getOCRPlate(ocr_img_path);
                } else {
                    toast("图片压缩失败");
                }
            } catch (Exception e) {
                // Any failure while copying or compressing is logged and reported to the user.
                Log.e("jordan", String.valueOf(e.getMessage()));
                toast("图片识别失败，请重试");
            }
        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            // Camera path: actualImage is set by takePhoto before the camera opens, so without it
            // there is nothing to compress.
            if (actualImage == null) {
                toast("图片识别失败，请重试");
                return;
            }
            // Scales the photo to at most 640x480 as JPEG quality 75, writing it to the app's
            // external pictures folder. The work runs on the IO scheduler and the result is
            // delivered on the main thread. The disposable is kept so onDestroy can cancel it.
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
                        imgPath0 = file.getAbsolutePath();
                        ocr_img_path = imgPath0;
                        getOCRPlate(imgPath0);
                    }, throwable -> {
                        throwable.printStackTrace();
                        toast(throwable.getMessage());
                    });
        }
    }


    /**
     * Progress dialog shared by getOCRPlate and its response callbacks; both the success and
     * failure paths dismiss it.
     */
    ProgressDialog dlg;

    /**
     * 识别车牌
     *
     * @param path
     */
    private void getOCRPlate(String path) {
        // Sends the image as multipart field "plate_pic" together with the token. The token is
        // also sent as a header when present, along with the app version name, and recognition
        // blocks the screen behind a progress dialog until the reply arrives.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        try {
            params.put("plate_pic", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new MyAsyncHttpClient();
        // set Timeout 45s
        client.setTimeout(45000);
        String url0 = new HttpConstant().getAppSvrAddr();
        // The recognition endpoint path is appended to the server address from HttpConstant.
        String url = url0 + "v1/trucks/measure/measure_ocr";
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        String tToken = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(tToken)) {
            client.addHeader("token", tToken);
        }
        client.addHeader("appver", MyUtils.getVerName(getActivity()));
        client.post(getActivity(), url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    // Code "1000" carries the plate: its first character goes to the prefix view
                    // and the rest to the search box, so "京A12345" becomes "京" plus "A12345", and
                    // a recognition statistic is saved. Codes "1101" and "1103" show the server
                    // message and exit when it is acknowledged; any other code is shown as a
                    // toast.
                    OCRResponse response = JSON.parseObject(body, OCRResponse.class);
                    if (response.code.equals("1000")) {
                        String carNum = response.data.number;
                        if (!TextUtils.isEmpty(carNum)) {
                            tv_province.setText(carNum.substring(0, 1));
                            et_switch.setText(carNum.substring(1));
                            saveToLocal(BaseActivity.StatisticType.VEHICLE_RECOGNIZE);
                        }
                    } else if (response.code.equals("1101") || response.code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(getActivity(), response.errmsg, (dialog, which) -> {
                            exit();
                        });
                    } else {
                        toast(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("图片识别失败，请重试");
                }
            }

            @Override
            public void onFailure(Throwable t, String content) {
                // On a failed request the dialog is closed and no message is shown.
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }
}
