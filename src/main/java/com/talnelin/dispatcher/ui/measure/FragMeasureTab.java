/*
 * Shows one tab of vehicle measurement audit records as a paged list, and lets the user open a
 * record's detail or resubmit the record. loadData reads its filters from the host activity and
 * from this tab's trans_status, then calls CallApiUtils.requestMeasureList and hands the rows to
 * setData, which replaces or appends them and advances page_index. The first page is fetched only
 * after initData has marked the view prepared and setUserVisibleHint has marked the tab visible.
 * Pull-to-refresh and a successful resubmission reload page 1. A resubmission first re-fetches the
 * record and checks its audit status, then either opens the editor or downloads the record's
 * photos and sends them in a PUT request.
 */
package com.talnelin.dispatcher.ui.measure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.MeasureAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.MeasureDetailResponse;
import com.talnelin.dispatcher.bean.MeasureResponse;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 实测实量TabLayout
 */
public class FragMeasureTab extends BaseFragment {

    public static final int COMPLETE = 2;

    /**
     * Next page to request. setData increments it after each page it applies, so once page 1 is
     * shown it holds 2, and the load-more listener asks for page 2.
     */
    private int page_index = 1;
    private boolean isRefresh = false;
    /**
     * Both flags gate lazyLoad. isPrepared is set by initData, and hasLoaded is set after the
     * first lazy load. onDestroyView clears both, so a recreated view loads again.
     */
    public boolean isPrepared;
    public boolean hasLoaded = false;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MeasureAdapter adapter;
    private ImageView gifView;
    private View emptyView;
    private int trans_type = 1;
    /**
     * Mirrors the last value passed to setUserVisibleHint. It starts false, so lazyLoad does
     * nothing until the tab has been reported visible.
     */
    protected boolean isVisible;

    // 是否缓存
    private boolean isCache = false;

    private ProgressBar progressBar;


    public boolean isCache() {
        return isCache;
    }


    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    /**
     * Returns the host activity's isHistory string, or "" for any other host. The value is passed
     * to the adapter with every data set and added to the detail intent.
     */
    public String getKeyWord() {
        if (getActivity() instanceof ActualMeasureActivity) {
            return ((ActualMeasureActivity) getActivity()).isHistory;
        } else if (getActivity() instanceof HistoryMeasureActivity) {
            return ((HistoryMeasureActivity) getActivity()).isHistory;
        }
        return "";
    }

    public int getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(int trans_type) {
        this.trans_type = trans_type;
    }

    public int getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(int trans_status) {
        this.trans_status = trans_status;
    }

    /**
     * Selects the list filter through getApp_status. The default 0 has no case there, so it sends
     * an empty status.
     */
    private int trans_status = 0;

    @Override
    protected void initView(View root) {
        recyclerView = root.findViewById(R.id.recycleView);
        gifView = root.findViewById(R.id.gifImageView);
        // The animated header image. Its height is later driven by onHeaderMoving as the list is
        // pulled down.
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);
        emptyView = root.findViewById(R.id.emptyLayout);
        progressBar = root.findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data. setData fills it once the first page arrives.
        adapter = new MeasureAdapter(getActivity(), null);

        recyclerView.setAdapter(adapter);
        addDiviverItemDecoration();

        adapter.setOnItemChildClickListener((itemQuickAdapter, view, position) -> {
            // The row is looked up in the adapter's current data at the clicked position, so the
            // cast relies on the adapter holding only measure list items.
            MeasureResponse.Data.DataDTO item = (MeasureResponse.Data.DataDTO) itemQuickAdapter.getData().get(position);
            if (view.getId() == R.id.tv_detail) {
                // 查看详情
                Intent intent = new Intent(getContext(), MeasureDetailActivity.class);
                intent.putExtra("plate", item.plate);
                intent.putExtra("audit_id", item.audit_id);
                intent.putExtra("isHistory", getKeyWord());
                startActivity(intent);
            } else if (view.getId() == R.id.tv_modify_summit) {
                // 修改提交
                getMeasureVehicleDetail(item.plate, item.audit_status, item.audit_id);
            }
        });

        // Passes the page_index that setData has already advanced, so load-more asks for the page
        // after the last one shown.
        adapter.setOnLoadMoreListener(() -> loadData(page_index, true), recyclerView);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Pull-to-refresh resets paging, so setData treats the response as page 1 and replaces
            // the list instead of appending to it.
            page_index = 1;
            loadData(1, true);
        });

        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // The gif height follows the drag offset only while the offset is below the header
                // height. With a header 100 px high, an offset of 40 sets the height to 40; an
                // offset of 120 leaves the last height as it was.
                if (offset >= headerHeight) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                params.height = offset;
                gifView.setLayoutParams(params);
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });

        // Copies the stored token into the shared SearchCondition instance before the first load
        // runs.
        SearchCondition.instance.setToken(mgr.getVal(UniqueKey.TOKEN));

        initData();
    }

    /**
     * Re-fetches the record so the action is based on its current audit status, not on the status
     * shown in the list. A plate that is empty or shorter than 5 characters returns without a
     * request or any message.
     */
    private void getMeasureVehicleDetail(String plate, String audit_status, String auditId) {
        if (TextUtils.isEmpty(plate) || plate.length() < 5) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("plate", plate);
        params.put("audit_id", auditId);
        ApiCaller.call(getActivity(), "v1/trucks/measure/measure_detail", params, false, true, true, new ApiCaller.AHandler(getActivity(), false, null, null) {
            @Override
            protected void onOk(String result) {
                super.onOk(result);
                try {
                    MeasureDetailResponse response = JSON.parseObject(result, MeasureDetailResponse.class);
                    switch (response.code) {
                        case "1000":
                            if (response.data != null) {
                                // Acts only when the list status still matches the fetched status.
                                // "99" opens the editor with the plate locked, and "101" resubmits
                                // the stored data unchanged. On a mismatch, a toast is shown and
                                // the list is refreshed. Any other list status does nothing.
                                if (audit_status.equals("99")) {
                                    // 完成审核状态,只有状态是完成才允许修改
                                    if (response.data.audit_status.equals("99")) {
                                        Intent intent = new Intent(getContext(), MeasureVehicleActivity.class);
                                        intent.putExtra("plate", plate);
                                        intent.putExtra("canModifyPlate", false);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showShort("车辆审核状态已经发生变化");
                                        refreshLayout.autoRefresh();
                                    }
                                } else if (audit_status.equals("101")) {
                                    if (response.data.audit_status.equals("101")) {
                                        // 不需要修改，直接从后台收集数据进行提交。
                                        summitMeasureVehicle(response.data);
                                    } else {
                                        ToastUtils.showShort("车辆审核状态已经发生变化");
                                        refreshLayout.autoRefresh();
                                    }
                                }
                            }
                            break;
                        case "1101":
                        // For codes 1101 and 1103, setAlias is called and a dialog is shown whose
                        // button calls exit().
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(getActivity(), response.errmsg, (dialog, which) -> {
                                exit();
                            });
                            break;
                        default:
                            ToastUtils.showShort(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the carriage name to the code the submit request expects. For example, "高栏" gives "2",
     * and any unlisted name gives "".
     */
    private String getCarriageType(String carriage_type) {
        switch (carriage_type) {
            case "厢式":
                return "1";
            case "平板":
                return "3";
            case "高栏":
                return "2";
            default:
                return "";
        }
    }

    /**
     * Builds the submission from the record as stored on the server. high_hurdles_type is sent
     * only for the "高栏" carriage, and an empty or "None" inside_height is sent as "0". Returns
     * early when there is no data or the fragment has no activity.
     */
    private void summitMeasureVehicle(MeasureDetailResponse.Data data) {
        if (data == null || getActivity() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("plate", data.plate);
        params.put("carriage_type", getCarriageType(data.carriage_type));
        if (data.carriage_type.equals("高栏")) {
            params.put("high_hurdles_type", data.high_hurdles_type);
        }
        params.put("inside_length", data.inside_length);
        params.put("inside_width", data.inside_width);
        if (TextUtils.isEmpty(data.inside_height) || data.inside_height.equals("None")) {
            params.put("inside_height", "0");
        } else {
            params.put("inside_height", data.inside_height);
        }
        params.put("inside_volume", data.inside_volume);
        params.put("vehicle_type", data.vehicle_type);
        params.put("axle_num", data.axle_num);
        // photo_urls holds the URLs separated by ";". The first is sent as plate_pic (head_pic for
        // a city truck, truck_type "2", which has only that one) and the second as truck_pic.
        Glide.with(getActivity()).asBitmap().load(data.photo_urls.split(";")[0]).into(new SimpleTarget<Bitmap>() {
            // Each photo is loaded as a bitmap, saved to a file by ImagesUtils.saveFile, and
            // attached to params. The second download starts only after the first has been saved,
            // and requestSummit runs only after all photos are attached. If a save throws, the
            // error is printed and no request is sent.
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    params.put("2".equals(data.truck_type) ? "head_pic" : "plate_pic", ImagesUtils.saveFile(resource));
                    String[] urls = data.photo_urls.split(";");
                    if (urls.length < 2) {
                        requestSummit(data, params);
                        return;
                    }
                    // requireActivity throws if the fragment has been detached by the time the
                    // first image arrives.
                    Glide.with(FragMeasureTab.this.requireActivity()).asBitmap().load(urls[1]).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                params.put("truck_pic", ImagesUtils.saveFile(resource));
                                requestSummit(data, params);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends params as a PUT to v2/truck/measure/{audit_id} with a 45-second timeout. The token
     * header is added only when a token is stored, and the appver header carries the app's version
     * name.
     */
    private void requestSummit(MeasureDetailResponse.Data data, RequestParams params) {
        AsyncHttpClient client = new MyAsyncHttpClient();
        client.setTimeout(45 * 1000);
        String url = new HttpConstant().getAppSvrAddr() + "v2/truck/measure/" + data.audit_id;
        // dlg is a field shared with the callbacks. Both onSuccess and onFailure dismiss it if it
        // is still showing.
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(getActivity()));
        client.put(getActivity(), url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                    if (response.code.equals("1000")) {    // 成功
                        toast("提交完成");
                        // On success, page 1 is reloaded so the resubmitted record shows its new
                        // status.
                        refresh();
                    } else if (response.code.equals("1101") || response.code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(getActivity(), response.errmsg, (dialog, which) -> {
                            exit();
                        });
                    } else {
                        ToastUtils.showShort(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed network call only closes the progress dialog. No message is shown and
                // the list is left as it was.
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * Maps the tab's trans_status to the status code sent with the list request. For example, 1
     * gives "99", 5 gives "101", and 6 gives "6". The default 0, or any value outside 1 to 6,
     * gives "".
     */
    private String getApp_status() {
        switch (trans_status) {
            case 1:
                return "99";
            case 2:
                return "1";
            case 3:
                return "2";
            case 4:
                return "0";
            case 5:
                return "101";
            case 6:
                return "6";
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void addDiviverItemDecoration() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.custom_divider_line));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    ProgressDialog dlg;

    @Override
    protected int getLayout() {
        return R.layout.layout_exception_list;
    }

    /**
     * Called at the end of initView. It marks the view ready and loads page 1 if the tab is
     * already visible.
     */
    public void initData() {
        isPrepared = true;
        lazyLoad(true);
    }


    /**
     * Prevents overlapping list requests. Both callbacks clear it, and loadData returns early
     * while it is set.
     */
    boolean isLoading = false;
    public void loadData(final int page_index, boolean forceLoad) {
        if (getActivity() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String selectDate = "";
        String keyword = "";
        String vehicleType = "";
        // Filters come from the host activity. ActualMeasureActivity has no date filter. With any
        // other host, all three filters stay empty.
        if (getActivity() instanceof ActualMeasureActivity) {
            selectDate = "";
            keyword = ((ActualMeasureActivity) getActivity()).shortname;
            vehicleType = ((ActualMeasureActivity) getActivity()).plate_char;
        } else if (getActivity() instanceof HistoryMeasureActivity) {
            selectDate = ((HistoryMeasureActivity) getActivity()).selectDate;
            keyword = ((HistoryMeasureActivity) getActivity()).shortname;
            vehicleType = ((HistoryMeasureActivity) getActivity()).plate_char;
        }
        if (isLoading) {
            return;
        }
        // The page is stored only once the request is sent, so a dropped call leaves page_index
        // as it was.
        this.page_index = page_index;
        isLoading = true;
        CallApiUtils.requestMeasureList(getContext(), selectDate, getApp_status(), keyword, vehicleType, page_index, new ApiCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                isLoading = false;
                // page_index is set again from the request's own page before setData reads it, so
                // setData applies the page that was actually requested.
                FragMeasureTab.this.page_index = page_index;
                MeasureResponse measureResponse = (MeasureResponse) result;
                // A null code is treated like "1000". An error code returns before setData, so
                // page_index does not advance and load-more is marked as failed.
                if (measureResponse.code != null && !measureResponse.code.equals("1000")) {
                    ToastUtils.showShort(measureResponse.errmsg);
                    if (page_index > 1) {
                        adapter.loadMoreFail();
                    }
                    refreshLayout.finishRefresh();
                    return;
                }
                if (getActivity() instanceof HistoryMeasureActivity) {
                    ((HistoryMeasureActivity) getActivity()).setCount(measureResponse.data.count);
                }
                setData(measureResponse.data.data);
            }

            @Override
            public void onFailed(String msg) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The failure path shows the no-network empty layout but keeps any rows already in
                // the adapter. It also ends the refresh and clears the loading flag, so the user
                // can retry.
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                if (page_index > 1) {
                    adapter.loadMoreFail();
                }
                refreshLayout.finishRefresh();
                isLoading = false;
            }
        });
    }

    /**
     * Page 1 replaces the list, or shows the search empty layout when no rows came back. Later
     * pages append non-empty results. Fewer than 10 rows marks the end of loading. For example, 7
     * rows on page 1 calls loadMoreEnd(true) and moves page_index to 2, while 10 rows on page 3
     * calls loadMoreComplete and moves it to 4.
     */
    private void setData(List data) {
        if (page_index == 1) {
            if (data == null || data.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(data, getKeyWord());
            }
        } else {
            if (data != null && !data.isEmpty()) {
                adapter.addData(data, getKeyWord());
            }
        }
        // A null list is not treated as the end, so it goes to loadMoreComplete, and page_index
        // still advances.
        if (data != null && data.size() < 10) {
            adapter.loadMoreEnd(page_index == 1);
        } else {
            adapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        page_index++;
    }

    /**
     * Visibility can change before the view exists. In that case lazyLoad returns because
     * isPrepared is false, and initData performs the load later, whichever of the two happens
     * last.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public void refresh() {
        loadData(1, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flags makes the next view creation load page 1 again instead of keeping
        // the old hasLoaded state.
        isPrepared = false;
        hasLoaded = false;
        EventBus.getDefault().unregister(this);
    }

    protected void onVisible() {
        //也就是判断加载数据
        lazyLoad(true);
    }

    protected void onInvisible() {
    }

    /**
     * 延迟加载：仅在已准备好(initData 中 isPrepared = true)且可见、尚未加载时加载第一页
     */

    protected void lazyLoad(boolean isRefresh) {
        // hasLoaded is set even though the request is asynchronous, so later visibility changes
        // never reload on their own. Manual refresh calls loadData directly and does not pass
        // through this gate.
        if (!isPrepared || !isVisible || hasLoaded) {
            return;
        }
        page_index = 1;
        loadData(1, isRefresh);  //在这里去加载数据
        hasLoaded = true;
    }
}
