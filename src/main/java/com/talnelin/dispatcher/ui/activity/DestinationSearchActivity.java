/*
 * Lets the user search destination stations by keyword, pick one from a paged result list, and
 * return that station's name and code to the calling activity, while keeping a short recent-search
 * history. Typing in or focusing the search box shows the stored history below it. The search key
 * or button hides that panel and triggers a pull-to-refresh, whose listener resets the page to 1
 * and calls loadData. loadData sends the box text to the station-list API and hands the results to
 * setData, which fills or appends to the adapter and advances the page_index field. Picking a
 * station moves its name to the front of the semicolon-joined history string in mCache before the
 * activity finishes.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.StationListAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleListResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 目的站加油
 */
@ContentView(R.layout.activity_destination_search)
public class DestinationSearchActivity extends BaseActivity {

    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;//下拉刷新
    @ViewInject(R.id.recycleView)
    RecyclerView recyclerView;//列表
    private StationListAdapter adapter;
    /**
     * Next page to load. Each refresh resets it to 1, and setData increments it after every
     * successful response, so after the first page it holds 2.
     */
    private int page_index = 1;
    @ViewInject(R.id.tv_search)
    TextView tv_search;//搜索按钮
    @ViewInject(R.id.et_search)
    EditText et_search;//搜索框
    @ViewInject(R.id.linear_temp_records_view)
    LinearLayout linear_temp_records_view;//输入时的临时记录视图

    @ViewInject(R.id.list_records)
    ListView list_records;

    // 清空按钮
    @ViewInject(R.id.linear_clear)
    LinearLayout linear_clear;
    @ViewInject(R.id.rootView)
    RelativeLayout rootView;


    // 无数据视图
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyView;

    @ViewInject(R.id.gifImageView)
    ImageView gifView;
    /**
     * Cap on stored history entries; saveSearchHistory drops the oldest entry once a new one would
     * make nine.
     */
    private static final int MAX_ITEMS = 8;


    @Override
    protected void initPages() {
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        initCustomEditText();
        initOilStationList();
    }


    // 加油站列表初始化
    private void initOilStationList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no items; the first successful page fills it through setNewData.
        adapter = new StationListAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // 选择加油站
            try {
                // If the item is not this type the cast throws; the catch only logs it, and the
                // activity stays open without a result.
                SimpleListResponse.Data item = (SimpleListResponse.Data) adapter.getItem(position);
                // History is saved before finishing, so the chosen name is first in the list the
                // next time the box gains focus.
                saveSearchHistory(item.name);
                // 回传加油站信息
                Intent intent = new Intent();
                intent.putExtra("name", item.name);
                intent.putExtra("code", item.code);
                // The caller reads result code 2001 with the extras "name" and "code"; changing
                // any of these breaks that contract.
                setResult(2001, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // A refresh always restarts at the first page, so setData replaces the list rather
            // than appending to it.
            page_index = 1;
            loadData(page_index);
        });

    }

    /**
     * 请求目的站点信息
     *
     * @param page_index：页码
     */
    public void loadData(int page_index) {
        // The raw text is sent without trimming, so a single space passes the check below.
        String key=et_search.getText().toString();
        if (key.length()<1){
            toast("至少输入一个字符");
            // The refresh started by autoRefresh must be ended here as well, or its spinner would
            // keep running.
            refreshLayout.finishRefresh();
            return;
        }
        CallApiUtils.requestStationList(this, key, page_index, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                refreshLayout.finishRefresh();
                SimpleListResponse myresponse = (SimpleListResponse) response;
                setData(myresponse.data);
            }

            @Override
            public void onFailed(String msg) {
                // A failure shows the no-network empty view but leaves the list and page_index as
                // they were.
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                refreshLayout.finishRefresh();

            }
        });
    }

    //适配数据
    private void setData(List sites) {
        // Tests the field page_index, not the parameter of loadData, so first-page handling
        // depends on the last refresh having reset it to 1.
        if (page_index == 1) {
            if (sites.size() == 0) {
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
                recyclerView.setVisibility(View.GONE);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.SEARCH_KEYWORD);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(sites);

            }
        } else {
            if (sites.size() > 0) {
                adapter.addData(sites);
            }
        }
        // Example: 7 items on page 1 call loadMoreEnd(true), 7 items on page 3 call
        // loadMoreEnd(false), and 10 or more items call loadMoreComplete so another page can be
        // requested.
        if (sites.size() < 10) { //数据少于10条表示已经完全加载
            //第一页如果不够一页就不显示没有更多数据布局
            if (page_index == 1) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreEnd(false);
            }
        } else {
            adapter.loadMoreComplete();
        }

        refreshLayout.finishRefresh();
        // Advanced even when a later page returns no items, so the next load asks for the
        // following page.
        page_index++;
    }

    private void initCustomEditText() {
        // 搜索框按键监听
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a search; returning false leaves the event
            // unconsumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 搜索目的站
                searchDestinations();
            }

            return false;
        });
        et_search.setOnFocusChangeListener((v, hasFocus) -> {
            // 监听获取输入框焦点
            if (hasFocus) {
                // History is read fresh from the cache each time, so entries that were saved or
                // cleared show at once.
                String history = mCache.getAsString(UniqueKey.DESTINATION_SEARCH_ITEMS.toString());
                linear_temp_records_view.setVisibility(View.VISIBLE);
                initRecordsView(history);
            } else {
                //输入框失去焦点时，隐藏键盘，清除焦点
                MyUtils.hideKeyBoradAndClearFocus(DestinationSearchActivity.this, rootView);

            }

        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box hides the search button and history panel and drops focus. Any
                // other text shows both, with the full, unfiltered history.
                if (s.length() == 0) {
                    tv_search.setVisibility(View.GONE);
                    linear_temp_records_view.setVisibility(View.GONE);
                    MyUtils.hideKeyBoradAndClearFocus(DestinationSearchActivity.this, rootView);

                } else {
                    tv_search.setVisibility(View.VISIBLE);
                    String history = mCache.getAsString(UniqueKey.DESTINATION_SEARCH_ITEMS.toString());
                    linear_temp_records_view.setVisibility(View.VISIBLE);
                    initRecordsView(history);
                }
            }
        });
    }

    /**
     * 初始化输入时的应显示的记录视图
     */
    private void initRecordsView(String records) {
        // The clear button is shown only when a history string exists.
        if (!TextUtils.isEmpty(records)) {
            linear_clear.setVisibility(View.VISIBLE);
        } else {
            linear_clear.setVisibility(View.GONE);
        }

        // Entries are stored with a trailing semicolon, and String.split drops the trailing empty
        // piece, so "a;b;" gives two items.
        String[] allWords = TextUtils.isEmpty(records) ? new String[0] : records.split(";");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.search_list_item, R.id.tv_waybill_no, allWords);
        list_records.setAdapter(adapter);
        //ListView的item点击事件
        list_records.setOnItemClickListener((parent, view, position, id) -> {
            String word = (String) parent.getItemAtPosition(position);
            // Setting the text fires afterTextChanged, which shows the history panel again; the
            // search itself still needs the search key or button.
            et_search.setText(word);
            //让光标跑到最后面
            et_search.setSelection(Objects.requireNonNull(et_search.getText()).length());
        });


    }

    /**
     * 存储搜索记录
     *
     * @param record
     */
    private void saveSearchHistory(String record) {
        String data;
        // A missing or empty cache value becomes the empty string, so the split below works.
        String cachedRecord = TextUtils.isEmpty(mCache.getAsString(UniqueKey.DESTINATION_SEARCH_ITEMS.toString())) ? "" :
                mCache.getAsString(UniqueKey.DESTINATION_SEARCH_ITEMS.toString());

        // 空字符判断
        if (TextUtils.isEmpty(record)) {
            // A null or empty station name leaves the history unchanged.
            return;
        } else if (!Arrays.asList(cachedRecord.split(";")).contains(record)) {
            // 未存储命令需先进行存储
            data = record + ";" + cachedRecord;
            // Example: with "a;b;" cached, adding "c" gives "c;a;b;", which has three items and is
            // stored as is. With an empty cache, "c;" splits to one item.
            if (data.split(";").length <= MAX_ITEMS) {
                // 小于最大存储数目，直接存储
                mCache.put(UniqueKey.DESTINATION_SEARCH_ITEMS.toString(), data);
            } else {
                // 大于最大存储数目，去除最后一个命令
                List<String> history = Arrays.asList(data.split(";"));
                List<String> arrayList = new ArrayList<>(history);
                // Removes only the last, oldest entry, so nine items become eight: "n;a1;...;a8;"
                // is stored as "n;a1;...;a7;".
                arrayList.remove(history.size() - 1);
                StringBuilder stringBuilder = new StringBuilder();
                for (String value : arrayList){
                    // Each entry is followed by a semicolon, producing the trailing separator that
                    // the splits rely on dropping.
                    stringBuilder.append(value).append(";");
                }
                mCache.put(UniqueKey.DESTINATION_SEARCH_ITEMS.toString(), stringBuilder.toString());
            }

        } else {
            // 已存储则置顶存储
            List<String> history = Arrays.asList(cachedRecord.split(";"));
            List<String> arrayList = new ArrayList<>(history);
            // remove(Object) drops the first equal entry, then the name is reinserted at index 0,
            // so choosing "b" turns "a;b;c;" into "b;a;c;".
            arrayList.remove(record);
            arrayList.add(0, record);
            StringBuilder stringBuilder = new StringBuilder();
            for (String value : arrayList){
                stringBuilder.append(value).append(";");
            }
            mCache.put(UniqueKey.DESTINATION_SEARCH_ITEMS.toString(), stringBuilder.toString());

        }
    }





    // 目的站点搜索
    private void searchDestinations() {
        // The panel is hidden first so it does not cover the results. autoRefresh runs the refresh
        // listener, which loads page 1.
        linear_temp_records_view.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
    }


    @Event({R.id.back, R.id.tv_search, R.id.linear_clear, 2131296656, 2131296597, R.id.rootView})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.tv_search:
                // 点击搜索按钮搜索目的站
                searchDestinations();
                break;
            case R.id.linear_clear:
                // The history is cleared only on confirm; the cancel handler does nothing.
                DialogUtil.inform(mContext, "", "确认要清空所有记录吗？", "确认", "取消", (dialog, which) -> {
                    mCache.put(UniqueKey.DESTINATION_SEARCH_ITEMS.toString(),"");
                    // Re-reading the now-empty value hides the clear button and leaves the history
                    // list empty.
                    initRecordsView(mCache.getAsString(UniqueKey.DESTINATION_SEARCH_ITEMS.toString()));
                }, (dialog, which) -> {
                });
                break;

            case R.id.rootView:
                //点击空白区域时隐藏键盘，清除焦点
                MyUtils.hideKeyBoradAndClearFocus(DestinationSearchActivity.this, rootView);
                break;
        }
    }
}
