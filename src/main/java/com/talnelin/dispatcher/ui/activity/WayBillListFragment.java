/*
 * Shows one paged list of waybills inside a parent screen, and fetches data only once the view is
 * built and the fragment is visible. initView builds the list with an adapter chosen by the way
 * type and wires item clicks, pull-to-refresh and load-more. It then calls initData, which marks
 * the fragment prepared and tries lazyLoad. lazyLoad, also reached from setUserVisibleHint,
 * requests page 1 with the date range and the search filters read from the parent fragment's
 * arguments, and loadData hands each result to setData. page_index is shared by every path:
 * setData advances it after each page and a refresh resets it to 1.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.WayBillListResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;
import java.util.Objects;

/**
 * description ：运单列表
 */

public class WayBillListFragment extends BaseFragment {

    /**
     * Way type values stored under WAY_TYPE in the arguments; GANXIAN selects GXBillListAdapter
     * and sets the ganxian flag of the list request, and any other value uses BillListAdapter.
     */
    public static final int WAYTYPE_GANXIAN = 1;
    public static final int WAYTYPE_CHENGJI = 2;
    public static final String WAY_TYPE = "way_type";

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private BaseMultiItemQuickAdapter adapter;
    /**
     * Bill category set by newInstance, passed both to the adapter and to every list request.
     */
    public String billType = "0";
    /**
     * Page to request next; 1 means the next result replaces the list instead of being appended.
     */
    private int page_index = 1;
    /**
     * isPrepared, isVisible and hasLoaded together gate lazyLoad, so data is fetched only after
     * the view exists, only while visible, and only once per view.
     */
    public boolean isPrepared;
    protected boolean isVisible;
    public boolean hasLoaded = false;
    private ImageView gifView;
    /**
     * Date range sent with every request; it is set through setArguments but kept in fields, not
     * in the arguments bundle.
     */
    public String from_date = "", end_date = "";
    /**
     * Search filters, empty until lazyLoad copies them from the parent fragment's arguments.
     */
    String waybill_num = "", vehicle_num = "", cq_num = "";
    Bundle bundle;

    /**
     * Must run before initView, which reads the way type from these arguments to choose the
     * adapter.
     */
    public void setArguments(int wayType , String fromDate, String endDate){
        Bundle bundle = new Bundle();
        bundle.putInt(WAY_TYPE, wayType);
        setArguments(bundle);
        this.from_date = fromDate;
        this.end_date = endDate;
    }

    /**
     * With no arguments this falls back to GANXIAN; a bundle without the key makes getInt return
     * 0, which takes the non-ganxian path.
     */
    private int getWayType(){
        Bundle args = getArguments();
        if(args != null){
            Integer type = args.getInt(WAY_TYPE);
            if(type != null){
                return  type;
            }
        }
        return WAYTYPE_GANXIAN;
    }

    /**
     * Sets only the bill category; the way type and dates come from the setArguments overload
     * above.
     */
    public static WayBillListFragment newInstance(String billtype) {
        WayBillListFragment fragmentRecycleView = new WayBillListFragment();
        fragmentRecycleView.billType = billtype;
        return fragmentRecycleView;
    }

    @Override
    protected void initView(View view) {
        gifView = view.findViewById(R.id.gifImageView); // 加载gif
        Glide.with(this).asGif()
                .load(R.mipmap.gif_header)
                .into(gifView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyView = view.findViewById(R.id.emptyLayout);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter class is fixed when the view is built, so a later change of way type only
        // shows after the view is rebuilt.
        if(getWayType() == WAYTYPE_GANXIAN){
            adapter = new GXBillListAdapter(null,billType);
        }else{
            adapter = new BillListAdapter(null,billType);
        }
        recyclerView.setAdapter(adapter);

        // Opens the detail screen by the row's trans number, telling it whether this is a ganxian
        // list; any exception from the cast or lookup is printed and the click is ignored.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            try {
                if (getContext() != null) {
                    WayBillListResponse.DataBean dataBean = (WayBillListResponse.DataBean)adapter.getItem(position);
                    JumpUtils.goToWayBillDetailActivity(getContext(),dataBean.getTrans_number(),getWayType()==WAYTYPE_GANXIAN);
                }
            }catch (Exception e){ e.printStackTrace(); }
        });

        // Child clicks: the phone icon dials the driver and the vehicle sign number opens
        // FullScreenBarView with the row's cq_number and a zoom transition.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            int id = view1.getId();
            if (id == R.id.iv_call_phone) { // 拨打电话
                //拨打电话时先获取到真实手机号
                WayBillListResponse.DataBean dataBean = (WayBillListResponse.DataBean) adapter.getData().get(position);
                // The number is not dialed from the row data; getRealTelephone fetches the real
                // one by the driver's tpad_id and dials it.
                getRealTelephone(dataBean.getDriver().getTpad_id());
            } else if (id == R.id.vehicle_sign_number) {
                if (getActivity() == null) return;
                WayBillListResponse.DataBean dataBean = (WayBillListResponse.DataBean) adapter.getData().get(position);
                Intent i = new Intent(getActivity(), FullScreenBarView.class);
                i.putExtra("cq_number", dataBean.getCq_number());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        });

        //加载更多
        adapter.setOnLoadMoreListener(() -> loadData(page_index,from_date, end_date, waybill_num, vehicle_num, cq_num),recyclerView);
        //刷新监听
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // A refresh always restarts at page 1; setData then replaces the list and advances
            // page_index to 2, which the load-more listener above reuses for the next page.
            page_index = 1;
            loadData(1, from_date, end_date, waybill_num, vehicle_num, cq_num);
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // The gif grows with the drag until it reaches the header height, e.g. offset 40
                // with headerHeight 100 sets height 40, while offset 120 returns early and leaves
                // the last height set.
                if (offset >= headerHeight) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
                RelativeLayout.LayoutParams gifView_linearParams = (RelativeLayout.LayoutParams) layoutParams;
                gifView_linearParams.height = offset;
                gifView.setLayoutParams(gifView_linearParams);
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
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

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
        // Runs last so the adapter and listeners exist before the first load can start.
        initData();
    }

    /**
     * Sends the stored token and the tpad_id, and dials driver_telephone from the response on the
     * current activity.
     */
    private void getRealTelephone(String tpadId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", mgr.getVal(UniqueKey.TOKEN));
        requestParams.put("tpad_id", tpadId);
        ApiCaller.call(getActivity(), "v1/transports/unmasked_telephone", requestParams, false, true, true, new ApiCaller.AHandler(getActivity(), true, null, null){

            @Override
            protected void onOk(String content) {
                super.onOk(content);
                try {
                    SimpleResponse response = JSON.parseObject(content, SimpleResponse.class);
                    // Any other code is dropped without a message to the user.
                    if("1000".equals(response.code)){
                        ViewUtils.phoneTo(Objects.requireNonNull(WayBillListFragment.this.getActivity()),response.data.driver_telephone);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //初始化数据
    public void initData() {
        //初始化完成，并视图不可见的情况下不进行ui的初始化操作
        isPrepared = true;
        // Returns without loading if the fragment is not visible yet; a later
        // setUserVisibleHint(true) triggers the load.
        lazyLoad();
    }

    /**
     * Records pageIndex as page_index before the request, so setData and the failure path both see
     * which page was asked for.
     */
    public void loadData(int pageIndex, String mfromDate, String mendDate, String mwaybill_num, String mvehicle_num, String mcq_num) {
        page_index = pageIndex;
        boolean isGanxian = getWayType() == WAYTYPE_GANXIAN;
        CallApiUtils.requestWayBillList(getContext(), billType, pageIndex,isGanxian, mfromDate, mendDate, mwaybill_num, mvehicle_num, mcq_num, new ApiCallBack() {
            @Override
            public void onSuccess(Object apiModel) {
                WayBillListResponse response = (WayBillListResponse) apiModel;
                setData(response.getData());
            }

            @Override
            public void onFailed(String msg) {
                // A failed first page shows the no-network empty layout, while a failed later page
                // only marks load-more as failed so the user can retry it; the refresh spinner is
                // stopped either way.
                if (pageIndex == 1) {
                    ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                } else {
                    adapter.loadMoreFail();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Appends or replaces by page_index, then advances it. Example: page 1 returns 10 rows, so the
     * list is replaced, load-more stays on and page_index becomes 2; page 2 then returns 4 rows,
     * so they are appended, load-more ends and page_index becomes 3.
     */
    private void setData(List result) {

        if (page_index == 1) {
            // An empty first page hides the list and shows the empty layout but leaves the
            // adapter's previous rows in place.
            if (result.size() == 0) {
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.MY_WAYBILL);
                recyclerView.setVisibility(View.GONE);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.MY_WAYBILL);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(result);
            }
        } else {
            if(result.size() > 0)
                adapter.addData(result);
        }

        // Fewer than 10 rows is taken as the last page; on page 1 true is passed so the
        // end-of-list footer stays hidden for a list shorter than one page.
        if (result.size() < 10) {
            adapter.loadMoreEnd(page_index == 1);
        } else {
            adapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        page_index++;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_bill_list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility and runs lazyLoad when shown, which loads only if initView has
        // already finished.
        super.setUserVisibleHint(isVisibleToUser);
        //判断fragment可见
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
        // Clearing these flags makes a rebuilt view run initData and load page 1 again.
        super.onDestroyView();
        isPrepared = false;
        hasLoaded = false;
    }


    /**
     * 当fragment可见时回调该接口
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 当fragment不可见时回调该接口
     */
    protected void onInvisible() {
    }

    /**
     * 当前Fragment是否可见，如果是可见时才进行数据加载操作。
     *
     * 数据更新操作必须做两次判断：1、是否初始化完成 2、是否可见
     */
    protected void lazyLoad() {
        // Both checks are needed because visibility can be reported before or after initView runs.
        if (!isPrepared || !isVisible) {
            return;
        }

        if (hasLoaded) {
            return;
        }

        // Without a parent fragment or its arguments, the filters keep their previous values,
        // which are empty strings at first.
        if(getParentFragment() != null){
            bundle = getParentFragment().getArguments();
            if (bundle != null) {
                waybill_num = bundle.getString("waybill_num");
                vehicle_num = bundle.getString("vehicle_num");
                cq_num = bundle.getString("cq_num");
            }
        }

        //加载数据
        page_index = 1;
        loadData(1,from_date, end_date, waybill_num, vehicle_num, cq_num);
        //标志为已加载完成
        hasLoaded = true;

    }
}
