/*
 * Lets the user search way lines by keyword and hand a chosen one back to the caller. An IME
 * search or go action runs searchLocations, which calls CallApiUtils.requestWayLineList, fills
 * locationList and the parallel name list, and rebuilds the adapter with the results. Picking a
 * result returns its DataBean under "way_line" with result code 240. Each submitted keyword is
 * also kept in mCache as a semicolon-separated history, newest first and capped at eight, which
 * showHistorySearch shows while the search box is empty. History, results and plate lists all
 * share one RecyclerView and one flowAdapter field, so whichever was set up last is what the user
 * sees.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.FlowAdapter;
import com.talnelin.dispatcher.adapter.FlowLayoutManager;
import com.talnelin.dispatcher.adapter.SpaceItemDecoration;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.CommonVehicleResponse;
import com.talnelin.dispatcher.bean.KeyConstant;
import com.talnelin.dispatcher.bean.WayLineResponse;
import com.talnelin.dispatcher.customview.XEditText;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.AllCapTransformationMethod;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_location_search)
public class LocationSearchActivity extends BaseActivity {
    public static final String TAG = "LocationSearchActivity";
    @ViewInject(R.id.et_search)
    private XEditText et_search;
    @ViewInject(R.id.linear_top)
    private LinearLayout linear_top;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;
    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;
    /**
     * Plate strings from the trucks history request. initCommonHistoryVehicle builds its list from
     * this, and a tap reads the plate back here by position.
     */
    private final List<String> commonVehicleList = new ArrayList<>();
    @ViewInject(R.id.rv_common_vehicle)
    private RecyclerView rv_common_vehicle;

    /**
     * Line names of the latest non-empty search result, in the same order as locationList, so a
     * result row's position indexes both lists.
     */
    private final List<String> nativeVechicleList = new ArrayList<>();
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @ViewInject(R.id.root_layout)
    private RelativeLayout root_layout;
    /**
     * Replaced each time history, results or plates are shown; the RecyclerView always holds the
     * latest instance.
     */
    private FlowAdapter flowAdapter;

    /**
     * The list gets its layout manager before showHistorySearch puts an adapter on it. Then the
     * search box is wired: the editor action submits, and gaining focus or clearing the text
     * brings the history back.
     */
    @Override
    protected void initPages() {
        onBackListener();
        initRecycleView();
        // This runs before the focus listener below is attached, so any focus change it causes
        // never reaches showHistorySearch; history is shown explicitly on the next line instead.
        MyUtils.hideKeyBoradAndClearFocus(LocationSearchActivity.this,root_layout);
        showHistorySearch();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and go keys submit; any other editor action falls through to
                // return false with nothing changed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    linear_top.setVisibility(View.GONE);
                    // The keyword is trimmed and uppercased before it is searched and stored, so
                    // "ab " and "AB" count as the same history entry.
                    final String vehicleName = et_search.getText().toString().trim().toUpperCase();

                    // A blank keyword only hides the history panel: nothing is searched or saved.
                    if(vehicleName.length()>0) {
                        String locationNames;
                        // A missing or empty cache entry is treated as no history, so the string
                        // built below never starts from null.
                        if(TextUtils.isEmpty(mCache.getAsString(KeyConstant.getLocationRecordKey()))){
                            locationNames = "";
                        }else{
                            locationNames = mCache.getAsString(KeyConstant.getLocationRecordKey());
                        }
                        MyUtils.hideSoftKeyBoard(LocationSearchActivity.this);
                        // The request is asynchronous, and the history is written right after it
                        // starts, whether or not the search later finds anything.
                        searchLocations(vehicleName);
                        //只允许保存8条历史记录
                        if(!(";"+ locationNames).contains(";"+ vehicleName +";")){
                            String tempVehicles = vehicleName +";"+ locationNames;
                            // The new keyword goes first. split drops the trailing empty piece, so
                            // "X;" followed by eight stored entries counts as nine parts.
                            int size = tempVehicles.split(";").length;
                            if(size <= 8){
                                mCache.put(KeyConstant.getLocationRecordKey(), vehicleName +";"+ locationNames);
                            }else{
                                // Over eight: the last, oldest entry is removed by index and the
                                // rest are rejoined with a semicolon after each. For example
                                // "X;a;b;c;d;e;f;g;h;" becomes "X;a;b;c;d;e;f;g;", which keeps
                                // eight entries.
                                List<String> vs = java.util.Arrays.asList(tempVehicles.split(";"));
                                List<String> recordList = new ArrayList<>(vs);
                                recordList.remove(vs.size()-1);
                                StringBuilder sb = new StringBuilder();
                                for(String s:recordList){
                                    sb.append(s);
                                    sb.append(";");
                                }
                                mCache.put(KeyConstant.getLocationRecordKey(), sb.toString());
                            }
                        }else{
                            // A keyword already in history is cut out and put in front, so the
                            // count stays the same. Trace with "B;A;" and keyword A: ";B;A;"
                            // becomes ";B;", substring(1) gives "B;", and the stored result is
                            // "A;B;".
                            String newLocationNames = vehicleName +";"+ (";"+ locationNames).replace(";"+ vehicleName +";",";").substring(1);
                            mCache.put(KeyConstant.getLocationRecordKey(), newLocationNames);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });
        //监听搜索框焦点
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus matters, and showHistorySearch itself does nothing unless the
                // box is empty.
                if(b){
                    showHistorySearch();
                }
            }
        });

        et_search.setTransformationMethod(new AllCapTransformationMethod());
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, by typing or through iv_clear, hides the clear icon and
                // brings the history list back; any text shows the icon.
                if(s.length() == 0){
                    iv_clear.setVisibility(View.GONE);
                    showHistorySearch();
                }else{
                    if(s.length() > 0){
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Beans from the latest non-empty search. Result clicks index into this list, and it is only
     * replaced together with the adapter built from it.
     */
    private List<WayLineResponse.DataBean> locationList;
    private void searchLocations(final String keywords) {
        CallApiUtils.requestWayLineList(LocationSearchActivity.this, keywords, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                WayLineResponse wayLineResponse = (WayLineResponse) response;
                // Only code "1000" is handled; any other code, and onFailed below, leave the
                // current list and panels as they were.
                switch (wayLineResponse.code) {
                    case "1000":
                        // Non-empty data replaces both locationList and the name list before the
                        // adapter is rebuilt from them, which keeps their positions aligned.
                        if(wayLineResponse.data != null && wayLineResponse.data.size() > 0) {
                            locationList = wayLineResponse.data;
                            nativeVechicleList.clear();
                            for(WayLineResponse.DataBean data:wayLineResponse.data){
                                nativeVechicleList.add(data.getLine_name());
                            }
                            linear_top.setVisibility(View.GONE);
                            refreshAdapter(keywords,locationList);
                            ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                        }else{
                            // An empty result shows the empty layout and a toast but does not
                            // replace the adapter that was already on the list.
                            ViewUtils.showEmtpyLayout(emptyLayout, true, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                            ToastUtils.showShort("没有搜索结果");
                            linear_top.setVisibility(View.GONE);
                        }
                        break;
                }

            }

            @Override
            public void onFailed(String errmsg) {
            }
        });


    }

    /**
     * Collects the line names from a response in order; an empty data list gives an empty list.
     */
    private List<String> getLocationStrs(WayLineResponse wayLineResponse) {
        List<String> locations = new ArrayList<>();
        List<WayLineResponse.DataBean> data = wayLineResponse.getData();
        for (int i = 0; i < data.size(); i++) {
            locations.add(data.get(i).getLine_name());
        }
        return locations;
    }

    /**
     * Copies the beans into a List<Object> for FlowAdapter, in the same order, and passes the
     * names and the keyword along with them.
     */
    private void refreshAdapter(String keywords,List<WayLineResponse.DataBean> locations) {
        //填充数据
        List<Object> temp = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            temp.add(locations.get(i));
        }
        flowAdapter = new FlowAdapter(this,nativeVechicleList,temp,2,keywords);
        rv_common_vehicle.setAdapter(flowAdapter);
        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent();
                // position comes from this adapter, which was built from locationList in order, so
                // it names the tapped bean. The bean is returned under "way_line" with result code
                // 240, and the screen closes.
                intent.putExtra("way_line",locationList.get(position));
                setResult(240,intent);
                finish();
            }
        });
    }

    /**
     * This only runs when the box is exactly empty, so a single space counts as text. It relabels
     * the panel as history, shows the delete action and reloads the entries from mCache.
     */
    private void showHistorySearch(){
        if(et_search.getText().toString().equals("")) {
            tv_desc.setText("历史搜索");
            tv_delete.setVisibility(View.VISIBLE);
            initRecordsView(mCache.getAsString(KeyConstant.getLocationRecordKey()));
            ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
        }
    }

    //初始化搜索记录view
    private void initRecordsView(String locationRecordStr) {
        // The top panel is shown only when at least one entry is saved.
        if(!TextUtils.isEmpty(locationRecordStr)){
            linear_top.setVisibility(View.VISIBLE);
        }else{
            linear_top.setVisibility(View.GONE);
        }

        String [] l;
        if(TextUtils.isEmpty(locationRecordStr)){
            l = new String[]{};
        }else{
            // split drops trailing empty strings, so "A;B;" gives two entries.
            l = locationRecordStr.split(";");
        }
        flowAdapter = new FlowAdapter(this, Arrays.asList(l),1,false);
        rv_common_vehicle.setAdapter(flowAdapter);
        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Filling the box fires afterTextChanged, which shows the clear icon; the cursor
                // is then moved to the end.
                et_search.setText(l[position]);
                et_search.setSelection(l[position].length());
                // A history tap searches directly without going through the editor action, so the
                // history order is left as it is.
                searchLocations(l[position]);
            }
        });
    }


    //初始化列表的布局和分割线
    private void initRecycleView() {
        // A vertical list with the custom divider, set before any adapter so history can be shown
        // right after.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(LocationSearchActivity.this,R.drawable.custom_divider));
        rv_common_vehicle.addItemDecoration(itemDecoration);
        rv_common_vehicle.setLayoutManager(mLayoutManager);

    }


    /**
     * Posts the cached token to the trucks history endpoint. On code "1000" with plates, it fills
     * commonVehicleList and shows the plates; an empty list hides the top panel. Parse errors are
     * caught and printed, leaving the screen unchanged.
     */
    private void getCommonVehiclesData() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(mContext, "v2/trucks/history", params, false, true, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String result) {
                super.onOk(result);
                try {
                    CommonVehicleResponse commonVehicleResponse = JSON.parseObject(result, CommonVehicleResponse.class);
                    switch (commonVehicleResponse.code) {
                        case "1000":
                            if (commonVehicleResponse.data != null && commonVehicleResponse.data.size() > 0) {
                                commonVehicleList.clear();
                                for (CommonVehicleResponse.Data data : commonVehicleResponse.data) {
                                    commonVehicleList.add(data.plate);
                                }
                                initCommonHistoryVehicle();
                            } else {
                                linear_top.setVisibility(View.GONE);

                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows the plates in a flow layout. Tapping one returns the plate under "result" with code
     * 240 and then logs an analytics event.
     */
    private void initCommonHistoryVehicle() {
        //设置操作类的监听器
        flowAdapter = new FlowAdapter(this, commonVehicleList);

        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View itemView, int position) {
                setResult(240, new Intent().putExtra("result", commonVehicleList.get(position)));
                finish();
                MobclickAgent.onEvent(mContext, "click_license_plate_Commonly_used");
            }
        });
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Decorations accumulate on a RecyclerView, so this spacing is added on top of the divider
        // from initRecycleView, and added again on each call.
        rv_common_vehicle.addItemDecoration(new SpaceItemDecoration(15, 10));
        rv_common_vehicle.setLayoutManager(flowLayoutManager);
        rv_common_vehicle.setAdapter(flowAdapter);

    }


    /**
     * dp转px
     *
     * @param dpVal
     */
    private int dp2px(float dpVal) {
        // applyDimension scales by screen density and the cast truncates: 5dp at density 1.5 gives
        // 7.5, returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    @Event({2131297121, R.id.tv_delete, 2131296618, R.id.iv_clear, R.id.tv_cancel})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_delete:
                //清空搜索记录
                mCache.put(KeyConstant.getLocationRecordKey(),"");
                // Passing "" hides the top panel and sets an empty list, which matches the cleared
                // cache.
                initRecordsView("");
                break;
            case R.id.iv_clear:
                // Clearing the text goes through afterTextChanged, which hides this icon and shows
                // the history; the empty layout is hidden here as well.
                et_search.setText("");
                ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                break;
        }
    }

    private void onBackListener() {
        ImageView bv = (ImageView) findViewById(R.id.back);
        // A layout without a back view simply gets no listener; the back key still reaches onBack
        // through onKeyDown.
        if (bv == null) {
            return;
        }
        bv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through onBack. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack() {
        finish();
    }
}
