/*
 * Shows one paged list of orders of a given bill type inside a parent OrderFragment, reading the
 * order-number, vehicle-number and destination filters from that parent at each load. Loading is
 * lazy: initData() marks the view as prepared, and setUserVisibleHint() marks it visible.
 * lazyLoad() fetches page 1 only once both hold and nothing has been loaded yet, and
 * onDestroyView() clears those flags so a rebuilt view loads again. Pull-to-refresh restarts at
 * page 1 and the adapter's load-more asks for the next page, with setData() replacing or appending
 * rows and advancing page_index.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.OrderListAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.OrderListResponse;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.ui.fragment.OrderFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment {

    /**
     * Next page to request. It is set to 1 on refresh and first load and incremented only after a
     * successful response in setData(), so a failed load-more requests the same page again.
     */
    private int page_index = 1;
    private RecyclerView recyclerView;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private OrderListAdapter adapter;
    Bundle bundle;
    /**
     * Set through newInstance() and sent with every list request.
     */
    public String billType = "all";
    /**
     * True once lazyLoad() has issued its first request; reset in onDestroyView().
     */
    public boolean hasLoaded = false;
    public String from_date = "";
    public String end_date = "";
    public String order_number = "";
    public String vehicle_num = "";
    public String destination = "";

    /**
     * Overloads the Fragment method of the same name. It only stores the date range used by later
     * loads and does not start one.
     */
    public void setArguments(String fromDate, String endDate) {
        this.from_date = fromDate;
        this.end_date = endDate;
    }

    public static OrderListFragment newInstance(String billType) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.billType = billType;
        return fragment;
    }

    private ImageView gifView;

    @Override
    protected void initView(View view) {
        gifView = (ImageView) view.findViewById(R.id.gifImageView);
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyView = view.findViewById(R.id.emptyLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data; rows arrive through setNewData() and addData() in setData().
        adapter = new OrderListAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            try {
                if (null != getContext()) {
                    // Opens the detail screen for the tapped order, skipped when the fragment no
                    // longer has a context.
                    OrderListResponse.DataBean currentBill = (OrderListResponse.DataBean) baseQuickAdapter.getItem(i);
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("order_number", currentBill.order_number);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // page_index already points at the next page here, since setData() increments it after
        // each successful page.
        adapter.setOnLoadMoreListener(() -> loadData(page_index, from_date, end_date, order_number, vehicle_num, destination), recyclerView);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            // A refresh starts again from the first page with the parent's current filters.
            page_index = 1;
            order_number = ((OrderFragment) getParentFragment()).orderNo;
            vehicle_num = ((OrderFragment) getParentFragment()).vehicleNo;
            destination = ((OrderFragment) getParentFragment()).destination;
            loadData(page_index, from_date, end_date, order_number, vehicle_num, destination);
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // While the header is pulled, the GIF's height follows the pull distance; once the
                // offset reaches the header height it stops growing.
                if (offset >= headerHeight) {
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                lp.height = offset;
                gifView.setLayoutParams(lp);

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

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
        // Runs after all views are found, so lazyLoad() and the loads it starts can use them.
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected boolean isVisible;

    public void initData() {
        isPrepared = true;
        lazyLoad();
    }

    public boolean isPrepared;

    /**
     * Order and vehicle numbers are read from the parent fragment instead of the matching
     * parameters. The destination sent is the parameter, while the field is refreshed from the
     * parent. Requires the parent fragment to be an OrderFragment, or the cast fails.
     */
    public void loadData(int current_page, String dataBegin, String dataEnd, String order_number, String vehicle_num, String destination) {
        page_index = current_page;
        String order = ((OrderFragment) getParentFragment()).orderNo;
        String vehicle = ((OrderFragment) getParentFragment()).vehicleNo;
        this.destination = ((OrderFragment) getParentFragment()).destination;
        CallApiUtils.requestOrderList(getContext(), billType, current_page, dataBegin, dataEnd, order, vehicle, destination, new ApiCallBack() {
            @Override
            public void onSuccess(Object object) {
                OrderListResponse response = (OrderListResponse) object;
                setData(response.data.orders);
            }

            @Override
            public void onFailed(String errorMassage) {
                // A failed first page shows the no-network empty view; a failed later page marks
                // load-more as failed instead, keeping the rows already shown.
                if (current_page == 1) {
                    ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                } else {
                    adapter.loadMoreFail();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Page 1 replaces the list, or shows the empty view and hides the list when no rows come back;
     * later pages append non-empty results. Fewer than 10 rows is taken as the last page. For
     * example, page 1 with 10 rows calls loadMoreComplete() and moves page_index to 2. Page 2 with
     * 4 rows is then appended, load-more ends with false, and page_index becomes 3.
     */
    private void setData(List results) {
        if (page_index == 1) {
            if (results.size() == 0) {
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_DISPATCH_INFO);
                recyclerView.setVisibility(View.GONE);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.NO_DISPATCH_INFO);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(results);
            }
        } else {
            if (results.size() > 0) {
                adapter.addData(results);
            }
        }

        if (results.size() < 10) {
            // The flag is true only when the short page is also the first one.
            adapter.loadMoreEnd(page_index == 1);
        } else {
            adapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        page_index++;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Becoming visible triggers lazyLoad(), which still waits for initData() if the view is not
     * built yet; becoming hidden only clears the flag.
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

    @Override
    public void onDestroyView() {
        // Clearing both flags makes the next initData() plus visibility run a fresh first load.
        super.onDestroyView();
        isPrepared = false;
        hasLoaded = false;
    }

    protected void onInvisible() {

    }

    protected void onVisible() {
        lazyLoad();
    }

    public void lazyLoad() {
        // All three conditions must pass: view built, fragment visible, and no load done since the
        // view was created.
        if (!isPrepared || !isVisible || hasLoaded) {
            return;
        }
        order_number = ((OrderFragment) getParentFragment()).orderNo;
        vehicle_num = ((OrderFragment) getParentFragment()).vehicleNo;
        destination = ((OrderFragment) getParentFragment()).destination;
        page_index = 1;
        loadData(1, from_date, end_date, order_number, vehicle_num, destination);
        hasLoaded = true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_bill_list;
    }

}
