/*
 * Runs an order management screen: a tab strip over a pager of five order list pages, each bound
 * to one status filter, plus a search bar whose mode (order number, plate, destination) is picked
 * from a dropdown popup. A date range is chosen in a calendar popup, held as pending values,
 * committed by the confirm button and pushed to every page by reloadData, which then reloads only
 * the visible page. Plate text can also come from a camera or gallery image: onActivityResult
 * compresses the image and getOCRPlate uploads it, splitting the recognised number between the
 * province label and the text field. The fields switch_type, orderNo, vehicleNo, destination,
 * start_date and end_date are shared by the popup handlers, the edit field listeners and
 * reloadData.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.DestinationSearchActivity;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.activity.OrderListFragment;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.Compressor;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.FileUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;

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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements the calendar callbacks so the date popup's range taps, out-of-range taps and month
 * scrolling report back here.
 */
public class OrderFragment extends BaseFragment implements CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {

    @ViewInject(R.id.tv_province)
    TextView tv_province;// 省份
    @ViewInject(R.id.et_switch)
    EditText et_switch;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;// 拍照
    @ViewInject(R.id.tv_date)
    TextView tv_date;// 查询的时间文本段
    @ViewInject(R.id.tv_switch)
    TextView tv_switch;// 查询类型(车牌/订单号/目的中心)
    @ViewInject(R.id.line3)
    View line3;
    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    ViewPager viewpager;

    /**
     * Province prefix choices for the grid popup; a tapped grid position indexes straight into
     * this array.
     */
    private final String[] items = { "京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘",
            "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏" };

    /**
     * Always equal to TYPE_ALL, so setFragments builds every tab.
     */
    private final int currentType = 0;
    private String start_date;
    private String end_date;
    /**
     * Holds one of "ORDER_TYPE", "PLATE_TYPE" or "DESTINATION"; only the normalPop handlers change
     * it, and reloadData and onClick read it to decide which filter the text field feeds.
     */
    private String switch_type = "ORDER_TYPE";

    /**
     * Keys for the filter Bundle that reloadData builds; WAY_TYPE is used by setArguments(int).
     */
    public static final String FROM_DATE = "from_date";
    public static final String END_DATE = "end_date";
    public static final String ORDER_NUM = "order_num";
    public static final String VEHICLE_NUM = "vehicle_num";
    public static final String WAY_TYPE = "way_type";
    public static final String DESTINATION = "destination";

    // 拍照选图
    private static final int CODE_PICK_IMG = 1001;// 系统相册
    private static final int CODE_TAKE_PHOTO = 1002; // 拍摄照片
    /**
     * Path returned by ImagesUtils.takePhoto, replaced by the compressed file's path once
     * compression succeeds.
     */
    private String imgPath0 = null;
    /**
     * Must be set by takePhoto before the camera result arrives; the camera branch of
     * onActivityResult gives up when it is null.
     */
    private File actualImage;// 拍照图片原图片文件
    ProgressDialog dlg; // 上传车牌旋转
    /**
     * Disposed in onDestroyView so the compression callback cannot touch views after they are
     * gone.
     */
    private Disposable compressDisposable;
    private String ocr_img_path;

    private PopupWindow provincePop;
    private PopupWindow photoPop; // 拍照或选择图片
    private PopupWindow normalPop;
    /**
     * Parallel to tabTitles0: entry i is the page for tab i, and reloadData walks both with one
     * index, so the two must stay the same length.
     */
    private final List<OrderListFragment> fragments = new ArrayList<>();
    private final String[] tabTitles0 = {"全部", "待接单", "已接单", "订单完成", "已作废"};

    private static final int TYPE_ALL = 0;
    /**
     * Lower bound of the selectable calendar range; the previous-year button stops at MIN_YEAR.
     */
    private static final int MIN_YEAR = 2015, MIN_MONTH = 1, MIN_DAY = 1;

    /**
     * Pending range chosen in the calendar popup; copied to start_date and end_date only when
     * confirm is pressed.
     */
    String temp_start_date;
    String temp_end_date;
    int start_year;
    int start_month;
    int start_day;
    int end_year;
    int end_month;
    int end_day;

    TextView tv_tip, tv_year_month;

    /**
     * Updated by onMonthChange; the year buttons step from these values.
     */
    private int currentYear, currentMonth;
    private PopupWindow pop = null;

    // 选中条件时要用的属性
    public String orderNo = "", vehicleNo = "", destination = "";

    @Override
    protected void initView(View view) {
        // All setup happens in initPages.
        initPages();
    }

    /**
     * Order matters: initDefaultDate must run before setFragments because each page is created
     * with start_date and end_date, and the pages must exist before setUpViewPager installs the
     * adapter.
     */
    protected void initPages() {
        setTopTilte("运单管理");
        //设置未选中的tab的字体颜色和选中的字体颜色
        tabLayout.setTabTextColors(ContextCompat.getColor(requireActivity(), R.color.color22),
                ContextCompat.getColor(getActivity(), R.color.indicator_color));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);// 设置TabLayout填充方式为Fill
        initDefaultDate();
        setFragments(currentType);
        setUpViewPager();
        // setupWithViewPager replaces the tabs with ones titled from the adapter, which has no
        // getPageTitle, so the titles are written back afterwards.
        resetTabLayout();// 创建完成后执行
        initNormalPop();
        initDatePopup();
        initProvinces();
        initPhotoPop();

        // The keyboard search action hides the keyboard and runs the query; returning false keeps
        // the default editor handling.
        et_switch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                MyUtils.hideSoftKeyBoard(getActivity());
                reloadData();
            }
            return false;
        });

        // Returning false lets the tap still reach the @Event onClick for et_switch, which opens
        // the destination search in destination mode.
        et_switch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    et_switch.clearFocus();// 清除焦点
                    break;
                case MotionEvent.ACTION_UP:
                    et_switch.requestFocus();// 获取焦点
                    break;
            }
            return false;
        });
    }

    private void initProvinces() {
        // 加载弹窗布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_provinces, null);
        // Full-width popup listing provinces; tapping a cell sets tv_province and closes it.
        provincePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincePop.setFocusable(true);
        provincePop.setOutsideTouchable(true);
        provincePop.setBackgroundDrawable(new BitmapDrawable());// 点击外部半透明未覆盖区域消失
        // Restores the full window alpha that showNormalPop lowered to 0.6.
        provincePop.setOnDismissListener(() -> {
            if (!provincePop.isShowing()) {
                darkenBackground(1f);
            }
        });

        RelativeLayout root_view = view.findViewById(R.id.root_view);// 父布局
        // Tapping the popup's root area outside the grid closes it.
        root_view.setOnClickListener(v -> provincePop.dismiss());

        GridView gridView = view.findViewById(R.id.grid_view);
        MyGridAdapter adapter = new MyGridAdapter(getActivity(), R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            tv_province.setText(items[position]);
            provincePop.dismiss();
        });
    }

    /**
     * 初始化拍照或选择图片的POP
     */
    private void initPhotoPop() {
        // 加载弹窗布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
        // Bottom popup with camera, gallery and cancel options.
        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setOnDismissListener(() -> {
            if (!photoPop.isShowing()) {
                darkenBackground(1f);
            }
        });

        TextView tv_pop_cancle = view.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = view.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = view.findViewById(R.id.tv_pop_two);

        tv_pop_cancle.setOnClickListener(v -> photoPop.dismiss());

        // Camera option: with no external storage and under 20 MB of free internal memory (bytes
        // divided by 1024*1024, so 15,000,000 bytes counts as 14) it toasts and leaves the popup
        // open; the camera starts only if the permission is already granted, and otherwise the
        // popup simply closes.
        tv_pop_one.setOnClickListener(v -> {
            MyUtils.checkBasePermission();
            // 无外部存储时检查内部存储可用大小
            if (!FileUtils.externalMemoryAvailable() && FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) < 20) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toast("手机内存不足不能拍照");
                return;
            }
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            photoPop.dismiss();
        });

        // Gallery option; the result comes back under CODE_PICK_IMG.
        tv_pop_two.setOnClickListener(v -> {
            pickAPicture();
            photoPop.dismiss();
        });


        photoPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);// 动画设置
    }

    /**
     * 背景透明度
     *
     * @param bgAlpha 透明度： 1-0  0为全透明
     */
    private void darkenBackground(Float bgAlpha) {
        // Sets the window's alpha: showNormalPop passes 0.6 while a popup is up and the dismiss
        // listeners pass 1.
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 调用照相机拍照
     */
    protected void takePhoto() {
        // ImagesUtils.takePhoto returns the path the camera will write to; actualImage keeps it
        // for the CODE_TAKE_PHOTO result.
        imgPath0 = ImagesUtils.takePhoto(null, this, CODE_TAKE_PHOTO);
        actualImage = new File(imgPath0);
    }

    /**
     * 调用本地选择照片
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(null, this, CODE_PICK_IMG);
    }

    /**
     * Resets both the pending and the committed range to DateUtils.getPastDate(6) through today,
     * seven days counting today; the reset button calls it too, so reset also changes the
     * committed range without reloading or changing tv_date.
     */
    private void initDefaultDate() {
        temp_start_date = DateUtils.getPastDate(6);
        start_date = DateUtils.getPastDate(6);//近7天
        // Parsing relies on year-month-day strings with '-' separators, as getTime produces;
        // parseInt drops leading zeros, so "09" becomes 9.
        start_year = Integer.parseInt(start_date.split("-")[0]);
        start_month = Integer.parseInt(start_date.split("-")[1]);
        start_day = Integer.parseInt(start_date.split("-")[2]);

        temp_end_date = getTime(new Date());
        end_date = getTime(new Date());
        end_year = Integer.parseInt(end_date.split("-")[0]);
        end_month = Integer.parseInt(end_date.split("-")[1]);
        end_day = Integer.parseInt(end_date.split("-")[2]);
    }

    private void initNormalPop() {
        // Without an activity normalPop stays null.
        if (getActivity() == null) {
            return;
        }
        // 加载弹窗布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_bubble_pop, null);
        normalPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        normalPop.setBackgroundDrawable(new BitmapDrawable());// 点击外部半透明未覆盖区域消失
        // Puts back the down arrow that onClick swaps for an up arrow when the popup opens.
        normalPop.setOnDismissListener(() -> tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));

        TextView tv_waybill_no = view.findViewById(R.id.tv_waybill_no);
        TextView tv_plate = view.findViewById(R.id.tv_plate);
        TextView tv_car_sign = view.findViewById(R.id.tv_car_sign);

        // Order number mode hides the province label and camera icon; the text is cleared only
        // when the mode actually changes, so choosing the current mode again keeps what was typed.
        tv_waybill_no.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_plate.setTextColor(getResources().getColor(R.color.color33));
            tv_car_sign.setTextColor(getResources().getColor(R.color.color33));
            tv_province.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            if (!switch_type.equals("ORDER_TYPE"))
                et_switch.setText("");
            switch_type = "ORDER_TYPE";
            tv_switch.setText("订单号");
            et_switch.setHint("请输入订单号");
            destination = "";
            vehicleNo = "";
            normalPop.dismiss();
        });

        // Plate mode shows the province label and camera icon, because reloadData prefixes the
        // province to the typed text.
        tv_plate.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.color33));
            tv_plate.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_car_sign.setTextColor(getResources().getColor(R.color.color33));
            tv_province.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.VISIBLE);
            if (!switch_type.equals("PLATE_TYPE"))
                et_switch.setText("");
            switch_type = "PLATE_TYPE";
            tv_switch.setText("车牌号");
            et_switch.setHint("请输入车牌号");
            orderNo = "";
            destination = "";
            normalPop.dismiss();
        });

        // Destination mode; the text is then filled from DestinationSearchActivity rather than
        // typed.
        tv_car_sign.setOnClickListener(v -> {
            tv_waybill_no.setTextColor(getResources().getColor(R.color.color33));
            tv_plate.setTextColor(getResources().getColor(R.color.color33));
            tv_car_sign.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_province.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            if (!switch_type.equals("DESTINATION"))
                et_switch.setText("");
            switch_type = "DESTINATION";
            orderNo = "";
            vehicleNo = "";
            tv_switch.setText("目的中心");
            et_switch.setHint("请输入目的中心");
            normalPop.dismiss();
        });

    }

    private void initDatePopup() {
        // Calendar popup anchored under line3; it does not close on outside touches, only through
        // confirm or other dismissal.
        pop = new PopupWindow(getActivity());
        View view = getLayoutInflater().inflate(R.layout.layout_order_calendar_view, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        pop.setOnDismissListener(() -> tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        pop.setOutsideTouchable(false);
        pop.setContentView(view);

        ImageView tv_year_pre = view.findViewById(R.id.tv_year_pre);
        ImageView tv_month_pre = view.findViewById(R.id.tv_month_pre);
        ImageView tv_month_next = view.findViewById(R.id.tv_month_next);
        ImageView tv_year_next = view.findViewById(R.id.tv_year_next);
        tv_year_month = view.findViewById(R.id.tv_year_month);
        tv_tip = view.findViewById(R.id.tv_tip);

        TextView tv_reset = view.findViewById(R.id.tv_reset);
        TextView tv_sure = view.findViewById(R.id.tv_sure);

        CalendarView calendarView = view.findViewById(R.id.calendarView);
        calendarView.setOnCalendarRangeSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        // Selectable days run from the MIN_ constants up to today, so future days cannot be
        // picked.
        calendarView.setRange(MIN_YEAR, MIN_MONTH, MIN_DAY, calendarView.getCurYear(),
                calendarView.getCurMonth(), calendarView.getCurDay());

        // post queues the scroll to run on the UI thread after the view is attached and laid out.
        calendarView.post(calendarView::scrollToCurrent);

        // Pre-decrement moves currentYear before scrolling to the first day of that month;
        // onMonthChange then sets it again from the calendar.
        tv_year_pre.setOnClickListener(v -> {
            if (currentYear > MIN_YEAR) {
                calendarView.scrollToCalendar(--currentYear, currentMonth, 1);
            }
        });
        tv_month_pre.setOnClickListener(v -> {

            calendarView.scrollToPre(true);
        });
        tv_month_next.setOnClickListener(v -> calendarView.scrollToNext(true));
        // Bounded by the current year, matching the upper end of setRange.
        tv_year_next.setOnClickListener(v -> {
            if (currentYear < calendarView.getCurYear()) {
                calendarView.scrollToCalendar(++currentYear, currentMonth, 1);
            }
        });

        // Clears the calendar selection and tip text and restores the default seven-day range.
        tv_reset.setOnClickListener(v -> {
            calendarView.clearSelectRange();
            tv_tip.setText("最大可查询范围7天");
            initDefaultDate();
        });

        // Ignored while no start day is pending; the label reads "近7天" when the committed range
        // equals the default, otherwise "start~end", and then the pages are reloaded.
        tv_sure.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(temp_start_date)) {
                start_date = temp_start_date;
                end_date = temp_end_date;
                if (start_date.equals(DateUtils.getPastDate(6)) && end_date.equals(getTime(new Date()))) {
                    tv_date.setText("近7天");
                } else {
                    tv_date.setText(start_date + "~" + end_date);
                }
                reloadData();
                pop.dismiss();
            }
        });
    }

    private String getTime(Date date) {
        // A new formatter per call, producing the same yyyy-MM-dd form as getCalendarStr so the
        // confirm comparison can match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Overload that wraps the way type in a Bundle under WAY_TYPE.
     */
    public void setArguments(int wayType) {
        Bundle bundle = new Bundle();
        bundle.putInt(WAY_TYPE, wayType);
        setArguments(bundle);
    }

    /**
     * Only TYPE_ALL adds pages; any other value leaves the tabs and fragments empty.
     */
    private void setFragments(int way_type) {
        if (way_type == TYPE_ALL) {
            for (int i = 0; i < tabTitles0.length; i++) {
                addIndicatorItem(i, tabTitles0[i]);
            }
        }
    }

    /**
     * Descripe：设置ViewPager适配器
     */
    private void setUpViewPager() {
        // getItem hands back the prebuilt page instances in list order, so pager positions match
        // fragments indexes; destroyItem does nothing, so pages are not removed when scrolled
        // away, and POSITION_NONE makes every position count as changed when the data set changes.
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };

        viewpager.setAdapter(fragmentStatePagerAdapter);
        // With five pages, a limit of 5 keeps every page loaded alongside the visible one.
        viewpager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(true);
    }

    private void resetTabLayout() {
        for (int i = 0; i < tabTitles0.length; i++) {
            // Requires at least as many tabs as titles, or getTabAt returns null.
            tabLayout.getTabAt(i).setText(tabTitles0[i]);
        }
    }

    /**
     * 增加条目
     *
     * @param num     条目位置
     * @param content 类型名称
     */
    private void addIndicatorItem(int num, String content) {
        // Adds a tab and its list page together, the page filtered by the status derived from the
        // title and given the current start and end dates.
        TabLayout.Tab tab = tabLayout.newTab().setText(content);
        tabLayout.addTab(tab);
        OrderListFragment orderListFragment = OrderListFragment.newInstance(getGroupStatusByTitle(content));
        orderListFragment.setArguments(start_date, end_date);
        fragments.add(orderListFragment);
    }

    /**
     * Maps a tab title to the status string its page filters on; "全部" and any unknown title fall
     * to "all", and "已接单", for example, gives "201".
     */
    private String getGroupStatusByTitle(String title) {
        switch (title) {
            case "待接单"://待接单
                return "200";
            case "已接单"://已接单
                return "201";
            case "订单完成"://订单完成
                return "500";
            case "已作废"://已作废
                return "501";
            default://全部
                return "all";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the picked content is copied to a file, an empty copy is rejected, the
        // copy is compressed through ImagesUtils.compressImageTo200k, and a null result means
        // compression failed.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {
            // 本地选择图片
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            try {
                File destFile = ImagesUtils.copyUriToFile(requireActivity(), uri);
                if (destFile.length() == 0) {
                    toast("选择图片无效");
                    return;
                }
                File file = ImagesUtils.compressImageTo200k(destFile.getAbsolutePath());
                if (file != null) {
                    ocr_img_path = file.getAbsolutePath();
                    getOCRPlate(ocr_img_path);
                } else {
                    toast("图片压缩失败");
                }

            } catch (Exception e) {
                // Any error while copying or compressing ends in the same retry toast.
                Log.e("pat", "图片处理失败", e);
                toast("图片识别失败，请重试");
            }
        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            // Camera result: actualImage is null when takePhoto did not run in this fragment
            // instance.
            if (actualImage == null) {
                toast("图片识别失败，请重试");
                return;
            }
            // Scales the photo to fit 640x480 at JPEG quality 75 into the app's external pictures
            // directory, working on an io thread and delivering the file on the main thread;
            // requireNonNull throws when that directory is unavailable.
            compressDisposable = new Compressor(requireActivity()).setMaxWidth(640).setMaxHeight(480).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Objects
                            .requireNonNull(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath())
                    .compressToFileAsFlowable(actualImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        imgPath0 = file.getAbsolutePath();
                        ocr_img_path = imgPath0;
                        getOCRPlate(imgPath0);
                    }, throwable -> {
                        throwable.printStackTrace();
                        toast(throwable.getMessage());
                    });
        } else if (requestCode == 2001 && data != null) {
            String name = data.getStringExtra("name");
            destination = data.getStringExtra("code");
            et_switch.setText(name);
            reloadData();
        }
    }

    /**
     * 车证OCR识别
     *
     * @param img_path 图片地址
     */
    private void getOCRPlate(String img_path) {
        // Uploads the image as a multipart POST with the token as both a form field and a header,
        // a 45-second timeout, and a progress dialog while it waits.
        if (TextUtils.isEmpty(img_path)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        try {
            params.put("plate_pic", new File(img_path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new MyAsyncHttpClient();
        int timeout = 45000;
        client.setTimeout(timeout); // 设置超时
        HttpConstant hc = new HttpConstant();
        final String address = hc.getAppSvrAddr() + "v1/trucks/measure/measure_ocr";
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        //此接口需要在header添加appver
        client.addHeader("appver", MyUtils.getVerName(getActivity()));
        client.post(getActivity(), address, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    // Response code "1000" with a non-empty number puts its first character on
                    // tv_province and the rest in et_switch, so a 7-character number gives 1 and 6
                    // characters.
                    OCRResponse response = JSON.parseObject(json, OCRResponse.class);
                    if (response.code.equals("1000")) {
                        String number = response.data.number;
                        if (!TextUtils.isEmpty(number)) {
                            tv_province.setText(number.substring(0, 1));
                            et_switch.setText(number.substring(1));
                            saveToLocal(BaseActivity.StatisticType.VEHICLE_RECOGNIZE);
                        }
                    } else if (response.code.equals("1101") || response.code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(getActivity(), response.errmsg, (dialog, which) -> exit());
                    } else {
                        toast(response.errmsg);
                    }
                } catch (Exception e) {
                    // A parse failure or a missing response field lands here and shows the retry
                    // toast.
                    e.printStackTrace();
                    toast("图片识别失败，请重试");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only closes the dialog; no message is shown.
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    private void reloadData() {

        // Only order and plate modes read the text field here; destination mode keeps the code set
        // by the search result.
        if (switch_type.equals("ORDER_TYPE")) {
            orderNo = et_switch.getText().toString().trim();
        } else if (switch_type.equals("PLATE_TYPE")) {
            // The province is prefixed only when text was typed, so an empty field clears the
            // plate filter even if a province is chosen.
            if (et_switch.getText().toString().trim().length() > 0) {
                vehicleNo = tv_province.getText().toString() + et_switch.getText().toString().trim();
            } else {
                vehicleNo = "";
            }
        }

        // Only non-empty values go into the Bundle, which replaces this fragment's own arguments.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(start_date)) {
            bundle.putString(FROM_DATE, start_date);
        }
        if (!TextUtils.isEmpty(end_date)) {
            bundle.putString(END_DATE, end_date);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            bundle.putString(ORDER_NUM, orderNo);
        }
        if (!TextUtils.isEmpty(vehicleNo)) {
            bundle.putString(VEHICLE_NUM, vehicleNo);
        }
        if (!TextUtils.isEmpty(destination)) {
            bundle.putString(DESTINATION, destination);
        }
        setArguments(bundle);

        //关键代码，每个fragment改变时间需要重新加载，不然数据还都是上次的
        for (int i = 0; i < tabTitles0.length; i++) {
            // Dates go to all five pages and every page has hasLoaded reset, but only the visible
            // page is reloaded here.
            fragments.get(i).from_date = start_date;
            fragments.get(i).end_date = end_date;
            fragments.get(i).hasLoaded = false;
        }
        // getCurrentItem indexes fragments directly because the adapter serves pages in list
        // order.
        fragments.get(viewpager.getCurrentItem()).hasLoaded = false;
        fragments.get(viewpager.getCurrentItem()).lazyLoad();
    }

    /**
     * 底部弹窗
     */
    private void showNormalPop(View view, PopupWindow pop) {
        // Shows the popup at the bottom of the root view and dims the window; does nothing when
        // the popup is null or already showing.
        if ((pop != null) && !pop.isShowing()) {
            pop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, pop.getHeight());
            darkenBackground(0.6f);
        }
    }

    /**
     * xUtils binds clicks on the listed view ids to this method.
     */
    @Event({R.id.tv_sure, R.id.tv_switch, R.id.tv_date, R.id.et_switch, R.id.tv_province, R.id.iv_photo})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_province:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(view, provincePop);
                break;
            case R.id.iv_photo:
                MyUtils.hideSoftKeyBoard(getActivity());
                showNormalPop(view, photoPop);
                break;
            case R.id.tv_switch:
                // Opens the mode dropdown under tv_switch and flips its arrow up; the dismiss
                // listener flips it back.
                if (!normalPop.isShowing()) {
                    normalPop.showAsDropDown(tv_switch, 0, 0, Gravity.TOP);
                    tv_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.tv_date:
                MyUtils.hideSoftKeyBoard(getActivity());
                if (pop == null) {
                    return;
                }
                if (!pop.isShowing()) {
                    // Opens the calendar under line3 and flips the date arrow up until dismissal.
                    pop.showAsDropDown(line3, 0, 0, Gravity.TOP);
                    tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.et_switch:
                // Only destination mode opens the search screen; its result returns under 2001.
                if (switch_type.equals("DESTINATION")) {
                    startActivityForResult(new Intent(getActivity(), DestinationSearchActivity.class), 2001);
                }
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_order;
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {
    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        // isOutOfMinRange picks the below-minimum message; any other out-of-range pick shows the
        // seven-day limit message.
        toast(isOutOfMinRange ? "小于最小选择范围" : "最大可查询范围7天");
    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        // A first tap sets both pending ends to that day, so confirming right away queries a
        // single day; the second tap (isEnd) sets only the end.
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

        // Shows the pending range, which takes effect only after confirm.
        tv_tip.setText("已选择：" + temp_start_date + "~" + temp_end_date);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a compression still in progress so its callback does not run after the view is
        // destroyed.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Records the shown month for the year buttons and updates the header text.
        currentYear = year;
        currentMonth = month;
        tv_year_month.setText(year + "年" + "    " + month + "月");
    }

    private String getCalendarStr(int year, int month, int day) {
        // Zero-pads month and day, so month 3 and day 9 become "03" and "09", matching getTime's
        // format.
        String month_str = month < 10 ? "0" + month : month + "";
        String day_str = day < 10 ? "0" + day : day + "";
        return year + "-" + month_str + "-" + day_str;
    }

    /**
     * Grid adapter for the province popup that reuses MeasureVehicleActivity.ViewHolder1 to cache
     * the text view with id android.R.id.text1 in each item layout.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {

        List<String> clarray;
        int Resource;
        LayoutInflater inflater;
        Context context;

        public MyGridAdapter(Context context, int resource,
                             List<String> clarray_pos) {
            super(context, resource, clarray_pos);
            this.clarray = clarray_pos;
            Resource = resource;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        int mSelectedItemPosition = -1;

        public void setSelectedItemPosition(int position) {
            mSelectedItemPosition = position;
        }

        @Override
        public int getCount() {
            return clarray.size();
        }

        @Override
        public String getItem(int position) {
            return clarray.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view brings its holder in the tag; a new view is inflated from Resource
            // and its holder stored as the tag.
            MeasureVehicleActivity.ViewHolder1 holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new MeasureVehicleActivity.ViewHolder1();
                holder.name = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                // 从view中获取之前存储的holder
                holder = (MeasureVehicleActivity.ViewHolder1) convertView.getTag();
            }

            holder.name.setText(clarray.get(position));

            return convertView;
        }
    }
}
