/*
 * Searches exception records by a typed keyword and lists the first page of matches, returning the
 * tapped entry to the calling screen as a result. Layout setup in initView wires the adapter,
 * pull-to-refresh and load-more callbacks, then marks the fragment prepared and tries a lazy load.
 * searchFirstPage, refresh, load-more and pull-to-refresh all pass through loadData into search,
 * which stores searchType and key so later calls repeat the same query. Each request callback
 * hides the progress bar and either fills the list through setData or shows the no-network empty
 * layout, and every completed path ends the refresh spinner.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.ExceptionListAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.ExceptionListItem;
import com.talnelin.dispatcher.bean.ExceptionListResponse;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class FragExceptionSearchList extends BaseFragment {

    /**
     * The page number sent with each request; 1 means a fresh search, which clears the list before
     * the request and is the only page setData renders.
     */
    private RecyclerView recyclerView;
    private ExceptionListAdapter adapter;
    private ProgressBar progressBar;
    private android.widget.ImageView gifView;
    private View emptyView;    //无数据或无网络时显示
    private SmartRefreshLayout refreshLayout;   //下拉刷新控件
    private int page_index = 1;
    /**
     * Only read and written through isRefresh and setIsRefresh; no code in this class branches on
     * it.
     */
    private boolean isRefresh = false;  //刷新列表

    /**
     * 是否已被加载过一次，第二次就不再去请求数据了
     */
    public boolean hasLoaded = false;
    /**
     * Only read and written through isCache and setCache; no request here consults it.
     */
    private boolean isCache = false;

    /**
     * Set only from setUserVisibleHint; lazyLoad needs it true before it loads.
     */
    protected boolean isVisible;

    /**
     * 标志位，是否初始化完成
     */
    public boolean isPrepared;


    public boolean isCache() {
        return isCache;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    public void setCache(boolean cache) {
        isCache = cache;
    }

    @Override
    protected int getLayout() {
            return R.layout.layout_exception_list;

    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recycleView);
        progressBar = view.findViewById(R.id.progress);
        gifView = view.findViewById(R.id.gifImageView);
        // Plays the animated header image; its height is later driven by the pull distance in
        // onHeaderMoving.
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyView = view.findViewById(R.id.emptyLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data; rows arrive only through setData after a successful search.
        adapter = new ExceptionListAdapter(null);
        recyclerView.setAdapter(adapter);
        addDiviverItemDecoration();
        // Row taps do nothing; only taps on a row's child views select an entry.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
        });
        // Packs the tapped item under "search_key", sets it as the host activity's RESULT_OK
        // result and closes that activity, so the selection goes back to whoever started it for a
        // result.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            ExceptionListItem item = (ExceptionListItem) adapter.getItem(position);
            Intent intent = new Intent(getContext(), ExceptionListActivity.class);
            intent.putExtra("search_key",item);
            Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        });
        // Load-more repeats the stored search with the current page_index, which this listener
        // does not change.
        adapter.setOnLoadMoreListener(() -> {
            loadData(page_index, true);
        }, recyclerView);
        // Pull-to-refresh resets to page 1, so search clears the list and setData redraws it from
        // scratch.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page_index = 1;
            loadData(page_index, true);
        });

        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // The gif grows with the pull until it reaches the header height, then keeps its
                // last size. For example, with headerHeight 200 an offset of 120 sets the height
                // to 120, while an offset of 200 or more returns early.
                if (offset >= headerHeight) {
                    return;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                layoutParams.height = offset;
                gifView.setLayoutParams(layoutParams);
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
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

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
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });

        // Must come after the listeners and adapter are set, since it can start a search that uses
        // them.
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Draws the custom divider between rows; requireNonNull throws if the fragment is not yet
     * attached to a context.
     */
    private void addDiviverItemDecoration() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(Objects.requireNonNull(getContext()),
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.custom_divider_line)));
        recyclerView.addItemDecoration(itemDecoration);

    }

    public void initData() {
        isPrepared = true;
        lazyLoad(true);
    }


    /**
     * Default query used by loadData and refresh until search stores a new type and key. With the
     * empty default key, search sends no request.
     */
    int searchType = 1;
    String key = "";

    /**
     * Resets to page 1 first, so a new keyword always replaces the old results instead of paging
     * on from them.
     */
    public void searchFirstPage(int searchType, String key) {
        page_index = 1;
        search(searchType, key);
    }


    /**
     * A null or empty key only stops the refresh spinner. Otherwise type and key are stored so
     * refresh and load-more repeat the same query. Types 0–3 are carriers, locations, drivers and
     * plate number. Any other value sends no request.
     */
    public void search(int searchType, String key) {
        if (TextUtils.isEmpty(key)) {
            if (refreshLayout != null)
                refreshLayout.finishRefresh();
            return;
        }
        this.searchType = searchType;
        this.key = key;

        // The spinner stays visible until one of the request callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Clearing on page 1 before the request means stale results from an earlier keyword
        // disappear while the new query loads.
        if (page_index == 1)
            adapter.setNewData(null);
        switch (searchType) {
            case 0:
                CallApiUtils.requestSearchCarriersList(getContext(), key, page_index, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        ExceptionListResponse beanResponse = (ExceptionListResponse) obj;

                        // "1000" is success, and a null code is also passed on to setData. On any
                        // other code the server message is toasted and the list is left as it was.
                        if (beanResponse.code != null && !beanResponse.code.equals("1000")) {//异常
                            ToastUtils.showShort(beanResponse.errmsg);
                            refreshLayout.finishRefresh();
                            return;
                        }
                        setData(beanResponse.data);
                    }

                    @Override
                    public void onFailed(String message) {
                        progressBar.setVisibility(View.GONE);
                        ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                        refreshLayout.finishRefresh();
                    }
                });
                break;
            case 1:
                CallApiUtils.requestSearchLocationsList(getContext(), key, page_index, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        ExceptionListResponse beanResponse = (ExceptionListResponse) obj;
                        if (beanResponse.code != null && !beanResponse.code.equals("1000")) {//异常
                            ToastUtils.showShort(beanResponse.errmsg);
                            refreshLayout.finishRefresh();
                            return;
                        }
                        setData(beanResponse.data);
                    }

                    @Override
                    public void onFailed(String message) {
                        progressBar.setVisibility(View.GONE);
                        ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                        refreshLayout.finishRefresh();
                    }
                });
                break;
            case 2:
                //司机
                CallApiUtils.requestSearchDriversList(getContext(), key, page_index, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        ExceptionListResponse beanResponse = (ExceptionListResponse) obj;
                        if (beanResponse.code != null && !beanResponse.code.equals("1000")) {//异常
                            ToastUtils.showShort(beanResponse.errmsg);
                            refreshLayout.finishRefresh();
                            return;
                        }
                        setData(beanResponse.data);
                    }

                    @Override
                    public void onFailed(String message) {
                        progressBar.setVisibility(View.GONE);
                        ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                        refreshLayout.finishRefresh();
                    }
                });
                break;
            // Unlike the other three types, this success handler passes the response to setData
            // without checking its code.
            case 3:
                //车牌号
                CallApiUtils.requestSearchPlateList(getContext(), key, page_index, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        ExceptionListResponse beanResponse = (ExceptionListResponse) obj;
                        setData(beanResponse.data);
                    }

                    @Override
                    public void onFailed(String message) {
                        progressBar.setVisibility(View.GONE);
                        ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                        refreshLayout.finishRefresh();
                    }
                });
                break;
        }
    }


    /**
     * Stores the page and reruns search with the stored type and key; the isVisible argument is
     * not read here.
     */
    public void loadData(int page_index, boolean isVisible) {
        this.page_index = page_index;
        search(searchType,key);
    }

    /**
     * Only page 1 changes the screen. An empty first page hides the list and shows the keyword
     * empty layout. A non-empty one shows the list with the key, marks load-more complete and then
     * ended. Any other page only stops the refresh spinner.
     */
    private void setData(List data) {
        if (page_index == 1) {
            if (data.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(data,key);
                adapter.loadMoreComplete();
                adapter.loadMoreEnd(false);
            }
        }
        // Runs on every success path, including later pages, so a pull-to-refresh spinner never
        // stays open after data arrives.
        refreshLayout.finishRefresh();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 提供给PageAdapter调用的，与 Activity 中的生命周期 onResume()对应
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility comes from the pager hint. Becoming visible calls onVisible, which attempts
        // the one-time lazy load.
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Empty hook; subclasses may override it to react when the page is hidden.
     */
    protected void onInvisible() {

    }


    /**
     * Same as pulling to refresh: page 1 with the stored type and key.
     */
    public void refresh() {
        loadData(1, true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags lets a recreated view load again once it is prepared and visible.
        isPrepared = false;
        hasLoaded = false;
        EventBus.getDefault().unregister(this);
    }

    protected void onVisible() {
        lazyLoad(true);
    }

    /**
     * 延迟加载：初始化完成且可见时，只加载一次
     */
    protected void lazyLoad(boolean isVisible) {
        // Loads only after initData has set isPrepared and setUserVisibleHint has set isVisible,
        // whichever happens last, and only once until onDestroyView resets hasLoaded. If key is
        // still empty at that moment, search returns without a request, yet hasLoaded still
        // becomes true.
        if (!isPrepared || !this.isVisible || hasLoaded) {
            return;
        }
        page_index = 1;
        loadData(page_index, isVisible);
        //数据是否被加载过置为true，下次不去服务器获取数据
        hasLoaded = true;
    }
}
