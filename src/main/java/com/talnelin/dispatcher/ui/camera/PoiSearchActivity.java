/*
 * Lets the user pick a nearby place and returns that place's name and address to the caller. It
 * runs a paged nearby search around the point given in the "lat" and "lon" extras. A first load,
 * the title-bar button, pull-to-refresh and the keyboard search action all start again at page 0,
 * using the box text or the default keyword when the box is empty; load-more repeats the last
 * keyword at the current page. Every search goes through loadData, which throttles calls and asks
 * for location permission. Results arrive later in poiListener, which converts them and hands them
 * to setData. setData fills or extends the list and advances pageIndex, so the next load-more asks
 * for the following page.
 */
package com.talnelin.dispatcher.ui.camera;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.ChoosePoiAddressAdapter;
import com.talnelin.dispatcher.bean.PoiInfoBean;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_poi_search)
public class PoiSearchActivity extends BaseActivity {
    /**
     * Search radius in metres passed to every nearby search.
     */
    private static final int RADIUS = 1000;
    /**
     * Minimum gap in milliseconds between two calls of loadData; a call sooner than this after the
     * previous one is dropped.
     */
    private static final int FAST_CLICK_DELAY_TIME = 100;
    /**
     * Zero-based page the next request asks for; each fresh search resets it to 0 and setData
     * increments it after every result.
     */
    private int pageIndex = 0;
    private long lastClickTime = 0;
    private ChoosePoiAddressAdapter adapter;
    private LatLng curPoint;
    private PoiSearch poiSearch;
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv)
    private TextView tvEmptyView;
    @ViewInject(R.id.btn_title_right)
    TextView btnRight;
    @ViewInject(R.id.gifImageView)
    ImageView gifView;
    @ViewInject(R.id.et_search)
    EditText etSearch;
    /**
     * Default query used whenever the search box is empty; its terms are separated by "$" and it
     * is passed unchanged as the search keyword.
     */
    private static final String keyword = "园区$转运中心$仓$场$圆通$速递$物流";

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void initPages() {
        setTopTitle("位置");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("刷新");
        btnRight.setOnClickListener(view -> {
            firstRefresh();
        });
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        // Missing extras default to 0.0, so without them the search centres on latitude 0,
        // longitude 0.
        double lat = getIntent().getDoubleExtra("lat", 0.0);
        double lon = getIntent().getDoubleExtra("lon", 0.0);
        curPoint = new LatLng(lat, lon);
        initSearchView();
        initRecyclerView();
        // The views and listeners set up above must exist before the first search, because its
        // result writes to the adapter and the layouts.
        firstRefresh();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChoosePoiAddressAdapter(PoiSearchActivity.this, null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // Marks the tapped row, records its position as the current point, returns its name
            // and address with result code 2001 and closes the screen.
            adapter.setSelect(position);
            PoiInfoBean poiInfoBean = baseQuickAdapter.getItem(position);
            curPoint = new LatLng(poiInfoBean.latitude, poiInfoBean.longitude);
            Intent intent = new Intent();
            intent.putExtra("name", poiInfoBean.name);
            intent.putExtra("address", poiInfoBean.address);
            setResult(2001, intent);
            finish();
        });
        // Load-more reuses tempKeyword rather than the box text, so later pages continue the query
        // that produced the current list; pageIndex already points past the last page loaded.
        adapter.setOnLoadMoreListener(() -> {
            loadData(tempKeyword, curPoint, pageIndex);
        }, recyclerView);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            firstRefresh();
        });

    }

    /**
     * Starts a new result list at page 0, with the box text as keyword or the default one when the
     * box is empty.
     */
    private void firstRefresh() {
        pageIndex = 0;
        if (TextUtils.isEmpty(etSearch.getText().toString()))
            tempKeyword = keyword;
        else
            tempKeyword = etSearch.getText().toString();

        loadData(tempKeyword, curPoint, pageIndex);
    }

    private void loadData(String keyword, LatLng center, int page_index) {
        // Calls closer together than FAST_CLICK_DELAY_TIME are ignored; for example, a refresh 50
        // ms after the previous request sends nothing.
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Permission is requested before every search. On denial a toast is shown, the spinner or
        // footer stops and no page is requested.
        PermissionUtils.permission(PERMISSIONS)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The search client is created once, on the first granted request, and
                        // reused after that; onDestroy releases it.
                        if (poiSearch == null) {
                            poiSearch = PoiSearch.newInstance();
                            poiSearch.setOnGetPoiSearchResultListener(poiListener);
                        }
                        // Requests ten places per page within RADIUS of center; the answer arrives
                        // later in poiListener.onGetPoiResult.
                        poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).location(center).pageNum(page_index).pageCapacity(10).radius(RADIUS));
                    }

                    @Override
                    public void onDenied() {
                        toast("请在设置中开启定位权限");
                        refreshLayout.finishRefresh();
                        if (page_index > 0) adapter.loadMoreFail();
                    }
                }).request();
    }

    @Override
    protected void onDestroy() {
        // Releases the search client created in loadData and clears the field.
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
        super.onDestroy();
    }

    private final OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Ends the pull-to-refresh spinner for every result, whether or not any places came
            // back.
            refreshLayout.finishRefresh();//refresh完毕
            List<PoiInfo> list = poiResult.getAllPoi();
            poiResult.getCurrentPageNum();
            poiResult.getTotalPoiNum();
            // A null or empty result still goes through setData, so the empty view and the
            // load-more state are updated.
            if (list == null || list.isEmpty()) {
                setData(new ArrayList<>());
            } else {
                List<PoiInfoBean> beanList = new ArrayList<>();
                // Each place is copied into an unselected PoiInfoBean with its name, address,
                // coordinates and distance.
                for (PoiInfo poiInfo : list) {
                    PoiInfoBean poiInfoBean = new PoiInfoBean();
                    poiInfoBean.isSelected = false;
                    poiInfoBean.name = poiInfo.name;
                    poiInfoBean.address = poiInfo.address;
                    poiInfoBean.latitude = poiInfo.location.latitude;
                    poiInfoBean.longitude = poiInfo.location.longitude;
                    poiInfoBean.distance = poiInfo.distance;
                    beanList.add(poiInfoBean);
                }
                setData(beanList);
            }
        }

        // This screen only runs nearby searches, so the detail and indoor callbacks do nothing.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Applies one page of results. Page 0 replaces the list, showing the empty view when nothing
     * came back and otherwise preselecting the first place; later pages are appended. A page with
     * fewer than ten items ends load-more, passing true on the first page and false on later ones;
     * a full page lets load-more continue.
     */
    private void setData(List<PoiInfoBean> list) {
        if (pageIndex == 0) {
            if (list.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                tvEmptyView.setText("暂无数据哦~");
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                PoiInfoBean poiInfoBean = list.get(0);
                poiInfoBean.isSelected = true;
                adapter.setNewData(list);
            }
        } else {
            if (!list.isEmpty()) adapter.addData(list);
        }
        if (list.size() < 10) {
            if (pageIndex == 0) adapter.loadMoreEnd(true);
            else adapter.loadMoreEnd(false);
        } else {
            adapter.loadMoreComplete();
        }
        // pageIndex advances after every result, even an empty one; for example, after a full
        // first page it becomes 1, so the next load-more requests page 1.
        pageIndex++;
    }

    /**
     * Keyword of the last search started, kept so load-more can repeat it.
     */
    private String tempKeyword = keyword;

    //键盘搜索监听
    private void initSearchView() {
        // The keyboard's search action starts over the same way firstRefresh does, then hides the
        // keyboard.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageIndex = 0;
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                    tempKeyword = keyword;
                else
                    tempKeyword = etSearch.getText().toString();

                loadData(tempKeyword, curPoint, pageIndex);
                MyUtils.hideSoftKeyBoard(PoiSearchActivity.this);
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            return false;
        });
    }
}
