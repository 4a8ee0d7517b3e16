/*
 * Shows a paged list of exception reports that can be filtered by search text, exception type and
 * date range. initPages wires the views, sets a default range ending today, builds the date popup,
 * and asks the server for the type list; the type popup exists only after that request succeeds.
 * onResume starts a refresh that loads page 1. Every filter change resets page_index to 1 and
 * calls loadData, and setData either replaces or appends rows and then advances page_index.
 * Calendar taps only fill the pending temp_ dates, which are copied into the applied
 * start_date/end_date when the user confirms.
 */
package com.talnelin.dispatcher.ui.exception;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.ExceptionTypeAdapter;
import com.talnelin.dispatcher.adapter.NewExceptionListAdapter;
import com.talnelin.dispatcher.adapter.SpaceItemDecoration;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.ExceptionItemBean;
import com.talnelin.dispatcher.bean.ExceptionTypeResponse;
import com.talnelin.dispatcher.bean.NewExceptionListResponse;
import com.talnelin.dispatcher.customview.MyGridLayoutManager;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 异常上报页面
 */
@ContentView(R.layout.activity_exception_list)
public class ExceptionListActivity extends BaseActivity implements CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {
    /**
     * Date-range popup. It is built during initPages, so it is never null once the page is shown.
     */
    private PopupWindow pop = null;
    /**
     * Type popup. It stays null until getExcepTypes succeeds, and until then onClick ignores taps
     * on the type button.
     */
    private PopupWindow popType = null;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewExceptionListAdapter listAdapter;
    private ExceptionTypeAdapter adapter;
    private View emptyView;
    @ViewInject(R.id.btn_title_right)
    TextView btn_title_right;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_excep_type)
    TextView tv_excep_type;
    @ViewInject(R.id.line2)
    View line2;
    @ViewInject(R.id.line3)
    View line3;
    /**
     * The next page to request. Refresh and each filter change reset it to 1, and setData
     * increments it after every successful load.
     */
    private int page_index = 1;
    public String fromDate = "";
    public String endDate = "";
    /**
     * start_date/end_date are the applied range sent with each request, while the temp_ pair holds
     * the pending calendar selection. exception_type is null until a type is picked and becomes an
     * empty string when the pick is cleared.
     */
    private String start_date, end_date,temp_start_date,temp_end_date,exception_type;
    int start_year, start_month, start_day;
    int end_year, end_month, end_day;
    /**
     * The year and month the calendar is showing, as reported by onMonthChange; the year buttons
     * scroll relative to them.
     */
    private int currentYear, currentMonth;
    private static final int MIN_YEAR = 2015;
    /**
     * The default range starts at DateUtils.getPastDate(6) and ends today; the confirm handler
     * labels exactly that range 近7天.
     */
    private static final int MAX_QUERY_DAYS = 6;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;
    /**
     * Search keyword. It changes only when the keyboard's search action fires, not while typing.
     */
    String chars = "";
    TextView tv_year_month;
    TextView tv_tip;
    private ImageView gifView;
    /**
     * Dates are set before the list is wired, so the first loadData, started from onResume's
     * auto-refresh, already has a range. The list views must exist before onResume uses
     * refreshLayout.
     */
    @Override
    protected void initPages() {
        setTopTitle("异常上报");
        initBtnTitleRight();
        initInputView();
        initDefaultDate();
        initDatePopup();
        getExcepTypes();
        initRecyclerView();


    }

    /**
     * Builds the animated header, the list and its paging hooks; the header GIF is loaded through
     * Glide from a mipmap resource.
     */
    private void initRecyclerView(){
        gifView = findViewById(R.id.gifImageView);
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_header)
                .into(gifView);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.emptyLayout);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new SpaceItemDecoration(15, 10));
        listAdapter = new NewExceptionListAdapter(mContext, null);
        recyclerView.setAdapter(listAdapter);
        // Load-more passes page_index, which setData has already moved past the last page loaded,
        // so it fetches the following page.
        listAdapter.setOnLoadMoreListener(() -> loadData(page_index), recyclerView);
        // A pull-to-refresh always restarts at page 1, and setData then replaces the rows.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            page_index = 1;
            loadData(page_index);
        });
    }

    /**
     * Refreshes each time the screen comes back into view, for example after returning from
     * CreateException, so page 1 is reloaded with the current filters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLayout.autoRefresh();
    }

    /**
     * Requests the exception types using the stored token. Code "1000" builds the type popup, any
     * other code toasts errmsg, and a parse error is only logged, which leaves popType null.
     */
    private void getExcepTypes(){
        RequestParams params = new RequestParams();
        params.put("token",mgr.getVal(UniqueKey.TOKEN));
        ApiCaller.call(this, "v2/app/exception_types", params, false, true, false, new ApiCaller.AHandler(this,true,null,null) {
            @Override
            protected void onOk(String responseString) {
                super.onOk(responseString);
                try {
                    ExceptionTypeResponse response = JSON.parseObject(responseString, ExceptionTypeResponse.class);
                    if (response.code.equals("1000")) {
                        initNormalPop(response.data);
                    } else {
                        ToastUtils.showShort(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                ToastUtils.showShort("网络连接失败，请检查网络");
            }
        });
    }

    /***
     * 异常类型弹出框
     */
    private void initNormalPop(List<ExceptionItemBean> data) {
        popType = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popup_excep_type, null);
        popType.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popType.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        popType.setBackgroundDrawable(dw);
        popType.setFocusable(true);// 设置弹出框可获取焦点
        // Puts the down arrow back on dismiss; onClick swaps in the up arrow when the popup opens.
        popType.setOnDismissListener(() -> tv_excep_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
        popType.setOutsideTouchable(false);
        popType.setContentView(view);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new ExceptionTypeAdapter(mContext, data);
        recyclerView.setLayoutManager(new MyGridLayoutManager(mContext, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(20, 15));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            popType.dismiss();
            adapter.setSelect(position);
            page_index = 1;
            // The adapter's isSelect decides the result. If no type is selected, the filter
            // becomes an empty string and the label returns to 异常类型.
            if (adapter.isSelect()) {
                exception_type = data.get(position).code;
                tv_excep_type.setText(data.get(position).name);
            } else {
                exception_type = "";
                tv_excep_type.setText("异常类型");
            }
            loadData(page_index);
        });
    }

    /**
     * 顶部输入框的搜索事件
     */
    private void initInputView() {
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                MyUtils.hideSoftKeyBoard(this);
                chars = et_search.getText().toString().trim();
                page_index = 1;
                loadData(page_index);
            }
            return false;
        });
    }
    /**
     * Sends the current page with the applied dates, keyword and type. Success hands the items to
     * setData, which also ends the refresh; failure ends it here.
     */
    public void loadData(int index) {
        page_index = index;
        CallApiUtils.requestExceptionList(mContext,page_index,start_date,end_date,chars,exception_type,new ApiCallBack(){

            @Override
            public void onSuccess(Object entity) {
                NewExceptionListResponse response = (NewExceptionListResponse)entity;
                setData(response.data.items);
            }

            @Override
            public void onFailed(String errmsg) {
                // page_index is not advanced on failure, so a retried load-more asks for the same
                // page. A failed first page shows the no-network empty view.
                if (page_index > 1) {
                    listAdapter.loadMoreFail();
                } else {
                    ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                }
                refreshLayout.finishRefresh();
            }
        });
    }
    /**
     * Page 1 replaces the rows or shows the empty view; later pages append, and an empty later
     * page adds nothing.
     */
    private void setData(List data){
        if (page_index == 1) {
            if (data.isEmpty()) {
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.EXCEPTION);
                recyclerView.setVisibility(View.GONE);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.EXCEPTION);
                recyclerView.setVisibility(View.VISIBLE);
                listAdapter.setNewData(data);
            }
        } else {
            if (!data.isEmpty()) {
                listAdapter.addData(data);
            }
        }
        // Fewer than 10 rows marks the last page; exactly 10 or more keeps load-more open.
        // Example: page 1 returns 10 rows, so page_index becomes 2. Page 2 then returns 3 rows,
        // which are appended, loadMoreEnd(false) is called and page_index becomes 3.
        if (data.size() < 10) {
            // loadMoreEnd gets true when the end is reached on the first page and false on later
            // pages.
            if (page_index == 1) {
                listAdapter.loadMoreEnd(true);
            } else {
                listAdapter.loadMoreEnd(false);
            }
        } else {
            listAdapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        page_index += 1;
    }

    /**
     * Gives both the applied and pending ranges the default start and today. The year, month and
     * day fields are parsed by splitting the "yyyy-MM-dd" strings on "-".
     */
    private void initDefaultDate(){
        temp_start_date = DateUtils.getPastDate(MAX_QUERY_DAYS);

        start_date = DateUtils.getPastDate(MAX_QUERY_DAYS);
        start_year = Integer.parseInt(start_date.split("-")[0]);
        start_month = Integer.parseInt(start_date.split("-")[1]);
        start_day = Integer.parseInt(start_date.split("-")[2]);

        temp_end_date = getTime(new Date());

        end_date = getTime(new Date());
        end_year = Integer.parseInt(end_date.split("-")[0]);
        end_month = Integer.parseInt(end_date.split("-")[1]);
        end_day = Integer.parseInt(end_date.split("-")[2]);
    }
    /***
     * 日期选择控件弹出框
     */
    private void initDatePopup() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_calendar_view, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);// 设置弹出框可获取焦点
        pop.setOnDismissListener(() -> tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.ic_grey_arrow_down), null));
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
        //日期区间选择监听
        calendarView.setOnCalendarRangeSelectListener(this);
        //月份改变监听
        calendarView.setOnMonthChangeListener(this);
        //设置日期拦截事件
        calendarView.setOnCalendarInterceptListener(this);
        //设置可选区间天数，最少1天，最多30天
        calendarView.setSelectRange(MIN_DAY, 30);
        //设置可选日期范围，只能以今天为结束点
        calendarView.setRange(MIN_YEAR, MIN_MONTH, MIN_DAY, calendarView.getCurYear(),calendarView.getCurMonth(), calendarView.getCurDay());
        // post queues the scroll to today until after the current setup has finished.
        calendarView.post(calendarView::scrollToCurrent);
        // Stepping back a year stops at MIN_YEAR, keeps the month shown and scrolls to its first
        // day.
        tv_year_pre.setOnClickListener(v -> {
             if(currentYear>MIN_YEAR) {
                 currentYear -= 1;
                 calendarView.scrollToCalendar(currentYear, currentMonth, 1);
             }
        });
        tv_month_pre.setOnClickListener(v -> calendarView.scrollToPre(true));
        tv_month_next.setOnClickListener(v ->  calendarView.scrollToNext(true));
        // Stepping forward a year stops at the calendar's current year.
        tv_year_next.setOnClickListener(v -> {
            if(currentYear<calendarView.getCurYear()) {
                currentYear += 1;
                calendarView.scrollToCalendar(currentYear, currentMonth, 1);
            }
        });
        tv_reset.setOnClickListener(v -> {
            calendarView.clearSelectRange();
            tv_tip.setText("最大可查询范围30天");
            // Reset restores only the pending dates to the seven-day default; the applied dates
            // change on confirm, and reset neither reloads the list nor changes the date label.
            temp_start_date = DateUtils.getPastDate(MAX_QUERY_DAYS);
            temp_end_date = getTime(new Date());
        });
        // Applies the pending range only if a pending start exists. The label reads 近7天 when the
        // range equals the default and start~end otherwise, then page 1 is reloaded.
        tv_sure.setOnClickListener(v-> {
            if(!TextUtils.isEmpty(temp_start_date)){
                start_date = temp_start_date;
                end_date = temp_end_date;
                if(start_date.equals(DateUtils.getPastDate(MAX_QUERY_DAYS))&&end_date.equals(getTime(new Date()))){
                    tv_date.setText("近7天");
                }else{
                    tv_date.setText(start_date+"~"+end_date);
                }
                page_index = 1;
                loadData(page_index);
                pop.dismiss();
            }
        });
    }

    /**
     * Formats as yyyy-MM-dd, the same shape getCalendarStr builds, so the two kinds of date string
     * compare equal in the confirm handler.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return  format.format(date);
    }
    /**
     * Turns the title's right button into an add icon with no text; onClick opens CreateException
     * from it.
     */
    private void initBtnTitleRight() {
        btn_title_right.setText("");
        btn_title_right.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.ic_add_excep), null);
        btn_title_right.setPadding(20, 12, 20, 12);
    }

    /**
     * xUtils routes clicks on the listed views here. The type and date buttons hide the keyboard
     * and, if their popup exists and is not showing, drop it down from line2 or line3 and show an
     * up arrow.
     */
    @Event(value = {R.id.back, 2131296374, R.id.btn_title_right, R.id.tv_date, R.id.tv_excep_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_right:
                startActivity(new Intent(mContext, CreateException.class));
                break;
            case R.id.tv_excep_type:
                MyUtils.hideSoftKeyBoard(this);
                if (popType == null) {
                    return;
                }
                if (!popType.isShowing()) {
                    popType.showAsDropDown(line2, 0, 0, Gravity.TOP);
                    tv_excep_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.tv_date:
                MyUtils.hideSoftKeyBoard(this);
                if (pop == null) {
                    return;
                }
                if (!pop.isShowing()) {
                    pop.showAsDropDown(line3, 0, 0, Gravity.TOP);
                    tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.ic_blue_arrow_up), null);
                }
                break;
            case R.id.back:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Returning false means no date is blocked, so the two intercept callbacks below never have
     * work to do.
     */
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

    /**
     * The calendar reports a range that is too short or longer than the 30-day maximum set in
     * initDatePopup.
     */
    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        toast(isOutOfMinRange ? "小于最小选择范围"  : "最大可查询范围30天");
    }
    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        if(!isEnd){
            start_year = calendar.getYear();
            start_month = calendar.getMonth();
            start_day = calendar.getDay();
            temp_start_date = getCalendarStr(start_year,start_month,start_day);
            temp_end_date = getCalendarStr(start_year,start_month,start_day);
        }else{
            end_year = calendar.getYear();
            end_month = calendar.getMonth();
            end_day = calendar.getDay();
            temp_end_date = getCalendarStr(end_year,end_month,end_day);
        }
        tv_tip.setText("已选择："+temp_start_date+"~"+temp_end_date);
    }
    //月份改变事件
    @Override
    public void onMonthChange(int year, int month) {
        currentYear = year;
        currentMonth = month;
        tv_year_month.setText(year+"年    "+month+"月");
    }
    /**
     * Zero-pads month and day to two digits: month 3 becomes "03", while 11 stays "11".
     */
    private String getCalendarStr(int year,int month,int day){
        return year+"-"+(month<10?"0"+month:month)+"-"+(day<10?"0"+day:day);
    }
}
