/*
 * Shows one status tab of the exception list: pages come from CallApiUtils.requestExceptionList
 * through the shared SearchCondition.instance and fill an ExceptionAdapter inside a
 * pull-to-refresh RecyclerView. Loading starts lazily: initView sets isPrepared via initData,
 * setUserVisibleHint sets isVisible, and lazyLoad fetches page 1 only once both are true and
 * hasLoaded is still false. After that, pull-to-refresh and refresh() reload page 1, while
 * load-more asks for page_index, which setData advances after each successful page. isLoading
 * keeps one request in flight, and its callback re-requests when page_index moved meanwhile.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.talnelin.dispatcher.adapter.ExceptionAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.ExceptionResponse;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.ui.exception.ExceptionDetail;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FragExceptionList extends BaseFragment {

    public static final int ONWAY = 1;
    public static final int COMPLETE = 2;
    private final int billType = ONWAY;
    private ExceptionAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView gifView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private ProgressBar progressBar;
    /**
     * Next page to request: written by loadData before each request and incremented by setData
     * after a page is shown, so once page 1 is shown it is 2.
     */
    private int page_index = 1;
    private boolean isRefresh = false;
    public boolean hasLoaded = false;
    public boolean isPrepared;
    protected boolean isVisible;

    /**
     * Set by the tab host before the page is shown; getApp_status turns trans_status into the
     * status sent to the API.
     */
    private int trans_type = 1;
    private int trans_status = 1;

    public boolean isCache() {
        return isCache;
    }

    /**
     * True while a request is in flight; loadData returns early while it is set, and both
     * callbacks clear it.
     */
    boolean isLoading = false;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    // 为 true 时，刷新全部页面时会重新加载本页
    private boolean isCache = false;

    public void setCache(boolean cache) {
        isCache = cache;
    }


    public String getKeyWord() {
        // Requires the fragment to be attached to an ExceptionListActivity; getActivity is null
        // when detached and the cast fails for any other host.
        ExceptionListActivity activity = (ExceptionListActivity) getActivity();
        return activity.getKeyWord();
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

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycleView);
        gifView = rootView.findViewById(R.id.gifImageView);
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        emptyView = rootView.findViewById(R.id.emptyLayout);
        progressBar = rootView.findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExceptionAdapter(null);
        recyclerView.setAdapter(adapter);

        addDiviverItemDecoration();

        adapter.setOnItemClickListener((adapter, view, position) -> {
        });
        // A click on any child view of a row opens ExceptionDetail with that row's id, read from
        // the adapter's current data at the clicked position.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            view.getId();

            ExceptionResponse.DataBean.ItemsBean bean = (ExceptionResponse.DataBean.ItemsBean) adapter1.getData().get(position);
            Intent intent = new Intent(getContext(), ExceptionDetail.class);
            intent.putExtra("exception_id", bean.getId());
            startActivity(intent);
        });
        // Load-more asks for page_index, which already points past the last page shown.
        adapter.setOnLoadMoreListener(() -> loadData(page_index, true), recyclerView);

        // Setting page_index to 1 here also makes a request still running for another page
        // re-request page 1 when it returns.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            page_index = 1;
            loadData(1, true);
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

                // The GIF's height follows the pull distance until the header is fully pulled,
                // e.g. offset 40 of a 100-pixel header gives height 40; from offset 100 on it
                // keeps its last value.
                if (offset >= headerHeight) return;
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                ll.height = offset;
                gifView.setLayoutParams(ll);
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
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });

        // The saved token goes into the shared SearchCondition before initData, so the first
        // request carries it.
        SearchCondition.instance.setToken(mgr.getVal(UniqueKey.TOKEN));
        initData();
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_exception_list;
    }

    /**
     * Maps trans_status to the API status: 0→1, 1→4, 2→2, 3→3; any other value gives -1.
     */
    private int getApp_status() {
        switch (trans_status) {
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    private void addDiviverItemDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_divider_line));
        recyclerView.addItemDecoration(decoration);
    }

    public void initData() {
        isPrepared = true;
        lazyLoad(true);
    }


    public void loadData(int pageInt, boolean isVisible) {
        // page_index is recorded before the isLoading check, so a call refused while busy still
        // leaves the wanted page for the running request's callback to pick up.
        // SearchCondition.instance is shared, so its page index is whatever the latest caller
        // wrote.
        this.page_index = pageInt;
        SearchCondition.instance.setPage_index("" + pageInt);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (isLoading) return;
        isLoading = true;
        CallApiUtils.requestExceptionList(getContext(), SearchCondition.instance, getApp_status(), new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                isLoading = false;
                // E.g. load-more for page 3 is running, a refresh sets page_index to 1 and is
                // refused; when page 3 returns it is dropped and page 1 is requested.
                if (page_index != pageInt) {
                    // The page was reset while this request ran; request that page instead.
                    loadData(page_index, isVisible);
                    return;
                }
                ExceptionResponse response = (ExceptionResponse) data;
                // A null code counts as success; only a non-null code other than "1000" is shown
                // as an error.
                if (response.code != null && !response.code.equals("1000")) {
                    ToastUtils.showShort(response.errmsg);
                    if (pageInt > 1) adapter.loadMoreFail();
                    refreshLayout.finishRefresh();
                    return;
                }
                setData(response.getData().getItems());
            }

            @Override
            public void onFailed(String message) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                isLoading = false;
                if (page_index != pageInt) {
                    // The page was reset while this request ran; request that page instead.
                    loadData(page_index, isVisible);
                    return;
                }
                // A failed first page shows the no-network empty view; a failed later page only
                // marks load-more as failed.
                if (pageInt == 1)
                    ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                else adapter.loadMoreFail();
                refreshLayout.finishRefresh();

            }
        });

    }


    private void setData(List<ExceptionResponse.DataBean.ItemsBean> items) {
        // page_index still equals the page just received, because it is incremented only at the
        // end of setData.
        if (page_index == 1) {
            if (items == null || items.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.EXCEPTION);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.EXCEPTION);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(items, getKeyWord());
            }

        } else {
            if (items != null && items.size() > 0)
                adapter.addData(items, getKeyWord());
        }
        // Fewer than 10 items ends load-more, passing true only on page 1; a null list or 10 or
        // more items leaves load-more open.
        if (items != null && items.size() < 10)
            adapter.loadMoreEnd(page_index == 1 ? true : false);
        else adapter.loadMoreComplete();

        refreshLayout.finishRefresh();
        // Advanced only after a successful response, so a failed page is asked for again on the
        // next load-more.
        page_index++;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager reports visibility here; becoming visible tries lazyLoad, which loads only the
        // first time after the view is prepared.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad(true);
    }

    public void refresh(){
        // Unlike lazyLoad, this reloads page 1 every time and ignores isPrepared, isVisible and
        // hasLoaded.
        loadData(1,true);
    }


    protected void onInvisible() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are reset so that a recreated view loads page 1 again once it is visible.
        isPrepared = false;
        hasLoaded = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 延迟加载：isPrepared 与 isVisible 都为 true 且尚未加载过时才加载第一页
     */
    protected void lazyLoad(boolean isRefresh) {
        // hasLoaded is set right after the request starts rather than on success, so a failed
        // first load is not retried here; only refresh or pull-to-refresh reloads it.
        if (!isPrepared || !isVisible || hasLoaded) {
            return;
        }
        page_index = 1;
        loadData(1, isRefresh);
        hasLoaded = true;
    }

}
