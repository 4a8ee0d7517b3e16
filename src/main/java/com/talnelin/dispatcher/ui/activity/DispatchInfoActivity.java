/*
 * Shows the vehicles dispatched for one order, looked up by the plate (and optionally an order
 * number) passed in the Intent, as a paged pull-to-refresh list. initPages builds the adapter and
 * listeners only when a plate is present. onResume calls autoRefresh, and the refresh listener
 * resets page_index to 1 and calls loadData. The adapter's load-more callback calls loadData again
 * with the page that setData advanced. loadData stores the server's order number, which
 * confirmArrive later sends. Confirming arrival either routes some audit statuses to
 * MeasureVehicleActivity, or posts confirm_arrive; a 2205 reply leads to a reason picker and a
 * resubmission.
 */
package com.talnelin.dispatcher.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.DispatchInfoListAdapter;
import com.talnelin.dispatcher.adapter.TempFrequencyAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.ConfirmArriveResponse;
import com.talnelin.dispatcher.bean.DispatchInfoResponse;
import com.talnelin.dispatcher.bean.SimpleListResponse;
import com.talnelin.dispatcher.bean.TempFrequencyResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 派车信息：按车牌查询派车列表，可查看司机电话、处理车辆异常、确认到车
 */
@ContentView(R.layout.activity_dispatch_info)
public class DispatchInfoActivity extends BaseActivity {

    @ViewInject(R.id.recycleView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyView;
    @ViewInject(R.id.gifImageView)
    ImageView gifView;
    @ViewInject(R.id.rootView)
    LinearLayout rootView;

    @ViewInject(R.id.tv_order)
    TextView tv_order;
    @ViewInject(R.id.tv_demand)
    TextView tv_demand;

    private ProgressDialog dlg;
    /**
     * order_number is filled from each successful list response and sent by confirmArrive and the
     * exception screen. order_number_from_order_detail comes only from the Intent and is passed as
     * a filter to the list request.
     */
    private String order_number, plate, order_number_from_order_detail;
    private DispatchInfoListAdapter adapter;
    /**
     * Number of the next page to request: reset to 1 by pull-to-refresh and incremented only in
     * setData after a successful page.
     */
    private int page_index = 1;
    private PopupWindow pop;
    private String id;  //到车点击确认到车按钮需要的
    private String arrive_status;  //到车点击确认到车按钮需要的
    private String estimate_section_info;
    /**
     * Schedule returned with a 2205 reply, sent back as "schedule" when the user resubmits with a
     * temporary-frequency reason.
     */
    private List<ConfirmArriveResponse.Item> section_info_list;

    @Override
    protected void initPages() {
        setTopTitle("派车信息");

        plate = getIntent().getStringExtra("plate");  //查询某一辆车的派车信息
        order_number_from_order_detail = getIntent().getStringExtra("order_number");

        // Without a plate, no adapter or refresh listener is registered, so the autoRefresh in
        // onResume has no loader to call.
        if(TextUtils.isEmpty(plate)){  //没有车牌时不加载
            return;
        }
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        initDispatchInfoList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list reloads from page 1 after the exception
        // or measurement screens close.
        refreshLayout.autoRefresh();
    }

    private void initDispatchInfoList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; rows arrive later through setNewData or addData in setData.
        adapter = new DispatchInfoListAdapter("", null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            DispatchInfoResponse.Item item = (DispatchInfoResponse.Item) adapter1.getItem(position);
            switch (view.getId()){
                case R.id.tv_driver_phone: //查看电话
                    getRealTelephone(item.id);
                    break;
                case R.id.tv_vehicle_exception: //异常处理
                    Intent intent1 = new Intent(mContext, VehicleExceptionActivity.class);
                    intent1.putExtra("vehicle_id", item.id);
                    intent1.putExtra("arrive_status", "5");
                    intent1.putExtra("order_number", order_number);
                    startActivity(intent1);
                    break;
                case R.id.tv_sure_arrive:  //确认到车
                    // For these audit statuses a tap never confirms arrival: roles "1" and "22"
                    // open MeasureVehicleActivity and any other role does nothing, and the break
                    // below skips the confirmation dialog. The plate sent prefers carriage_plate,
                    // then plate; if both are empty it toasts and stops.
                    if(item.audit_status.equals("3") || item.audit_status.equals("2") || item.audit_status.equals("6")
                            || item.audit_status.equals("7") || item.audit_status.equals("8") || item.audit_status.equals("101")){  //这几种状态需要眪方
                        String role_type = mgr.getVal(UniqueKey.ROLE_TYPE);
                        if(role_type.equals("1")
                                || role_type.equals("22")){
                            Intent intent = new Intent(mContext, MeasureVehicleActivity.class);
                            if(!TextUtils.isEmpty(item.carriage_plate)){
                                intent.putExtra("plate", item.carriage_plate);
                            }
                            else if(!TextUtils.isEmpty(item.plate)){
                                intent.putExtra("plate", item.plate);
                            }
                            else {
                                toast("车牌为空"); return;
                            }
                            // Opens the measurement screen with the plate locked to the one chosen
                            // above.
                            intent.putExtra("canModifyPlate", false);
                            startActivity(intent);
                        }
                        break;
                    }

                    // Kept on fields because the reason picker runs after two asynchronous calls
                    // and must resubmit for this same vehicle.
                    arrive_status = item.arrive_status;
                    id = item.id;
                    //确认到车前弹框提示，确认后不允许更改
                    JumpUtils.onBack(this, false, "确认车辆已经到达了吗？", "确认后车辆到达情况变更为已到达，并且不允许更改！", "确定", "取消", (dialog, isOK) -> {
                        if(isOK){
                            dialog.dismiss();
                            // The first submission sends status "2" with a null schedule and an
                            // empty reason, so neither optional key goes into the body.
                            confirmArrive("2", item.id, null, "");
                        }
                    });
                    break;
            }
        });

        // Load-more reuses loadData; page_index has already been advanced by the previous
        // successful setData.
        adapter.setOnLoadMoreListener(() -> loadData(), recyclerView);
        refreshLayout.setOnRefreshListener(refreshLayout -> {  //上拉加载更多，下拉刷新
            // Resetting to page 1 before loading makes setData replace the rows instead of
            // appending them.
            page_index = 1;
            loadData();
        });
    }

    //确认到车
    private void confirmArrive(String arrive_status, String vehicle_id, List<ConfirmArriveResponse.Item> section_info, String temporary_frequency_reason){
        // Builds and posts a JSON body with its own client rather than ApiCaller; the token goes
        // both in the query string and, when non-empty, as a header.
        AsyncHttpClient client = new MyAsyncHttpClient();
        int TIME_OUT = 45000; //毫秒（45秒）
        client.setTimeout(TIME_OUT);

        HttpConstant httpConstant = new HttpConstant();
        String url = httpConstant.getAppSvrAddr() + "v1/orders/vehicle/confirm_arrive?token=" + mgr.getVal(UniqueKey.TOKEN);

        JSONObject json = new JSONObject();
        json.put("application_key", MyUtils.getUUID());
        json.put("arrive_status", arrive_status);
        json.put("order_number", order_number);
        json.put("vehicle_id", vehicle_id);
        // Schedule and reason are added only on the resubmission made from the reason picker.
        // Trace: first tap gets 2205, then getTempFreq, then showFrequencyDialog; submit calls
        // confirmArrive with id, section_info_list and the label, and a 1000 reply closes the
        // screen.
        if(section_info != null){  //预计路段
            json.put("schedule", section_info);
        }
        if(!TextUtils.isEmpty(temporary_frequency_reason)){  //临时增加频次的原因
            json.put("temporary_frequency_reason", temporary_frequency_reason);
        }

        // Shown before the request; both the success and the failure callbacks dismiss it.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");

        StringEntity se = new StringEntity(json.toString(), "UTF-8");
        se.setContentType("application/json");  // 发送json数据需要设置contentType

        String token = mgr.getVal(UniqueKey.TOKEN);
        if(!TextUtils.isEmpty(token)){
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));
        client.post(mContext, url, se, "application/json", new MyAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String resp) {
                try {
                    if (dlg.isShowing()){
                        dlg.dismiss();
                    }

                    // A missing code or data makes this block throw, and the catch shows a toast
                    // instead.
                    ConfirmArriveResponse response = JSON.parseObject(resp, ConfirmArriveResponse.class);
                    // Success closes the screen; the return skips the list refresh below.
                    if (response.code.equals("1000")){
                        toast("车辆到达成功");
                        finish();
                        return;
                    }
                    else if(response.code.equals("2205")){  //需要选择临时频次原因
                        estimate_section_info = JSON.toJSONString(response.data.estimate_section_info);  //预计路段
                        section_info_list = response.data.estimate_section_info;
                        getTempFreq();  //临时频次的列表
                    }
                    else {
                        toast(response.errmsg);
                    }
                    // Reached on 2205 and on any other error code, so the list reloads while the
                    // picker request is in flight.
                    refreshLayout.autoRefresh();
                }
                catch (Exception e){
                    toast("数据缺失");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (dlg.isShowing()){
                    dlg.dismiss();
                }
            }
        });
    }

    //获取临时增加频次的列表
    private void getTempFreq(){
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        ApiCaller.call(mContext, "v1/orders/config/temporary_frequency_reason", params, false, true, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String content) {
                super.onOk(content);
                try {
                    TempFrequencyResponse response = JSON.parseObject(content, TempFrequencyResponse.class);
                    // Only code 1000 opens the picker; any other code does nothing here.
                    switch (response.code) {
                        case "1000":
                            List<TempFrequencyResponse.Item> list = response.data.temporary_frequency_reasons;
                            showFrequencyDialog(list);
                            break;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });
    }

    //弹出选择临时增加频次的弹框
    private void showFrequencyDialog(List<TempFrequencyResponse.Item> list){
        //加载弹出框布局
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View  view = inflater.inflate(R.layout.layout_choose_frequency, null);
        // A new popup is built on each 2205 and assigned to pop, which the dismiss listener and
        // buttons use.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Restores full background brightness, undoing the 0.6 dim applied when the popup is
        // shown.
        pop.setOnDismissListener(() -> {
            if (!pop.isShowing()) {
                darkenBackground(1f);
            }
        });

        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> pop.dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        TempFrequencyAdapter adapter = new TempFrequencyAdapter(list);
        recyclerView.setAdapter(adapter);

        // Tapping a row records the selection in the adapter, which submit reads through hasSelect
        // and getLabel.
        adapter.setOnItemClickListener((adapter1, view1, position) -> adapter.setSelect(position));

        // The popup closes before the check, so with nothing selected the user sees the toast and
        // must tap confirm-arrive again to get the picker back.
        tv_submit.setOnClickListener(v -> {
            pop.dismiss();
            if(adapter.hasSelect()){
                // Resubmits for the vehicle stored when the confirmation dialog was accepted, not
                // for any row currently in view.
                confirmArrive("2", id, section_info_list, adapter.getLabel());
            }
            else {
                toast("请选择申请原因");
            }
        });

        pop.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, pop.getHeight());
        darkenBackground(0.6f);
    }

    //获取司机真实电话号码
    private void getRealTelephone(String vehicle_id) {
        CallApiUtils.getOrderTelephone(mContext, vehicle_id, new ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                SimpleListResponse response = (SimpleListResponse) obj;
                if(response.code.equals("1000")){
                    // Takes the first entry's driver_telephone and hands it to ViewUtils.phoneTo.
                    SimpleListResponse.Data singleBean = response.data.get(0);
                    ViewUtils.phoneTo(mContext, singleBean.driver_telephone);
                }
                else {
                    toast(response.errmsg);
                }
            }

            @Override
            public void onFailed(String msg) {
                toast(msg);
            }
        });
    }

    //请求一个列表
    private void loadData(){
        // Sends the plate, the optional order number from the Intent and the current page_index.
        CallApiUtils.requestDispatchInfoList(mContext, plate, order_number_from_order_detail, page_index, new ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                DispatchInfoResponse response = (DispatchInfoResponse) obj;
                if(response.code.equals("1000")){
                    order_number = response.data.order_number;
                    tv_order.setText("订单号："+response.data.order_number);
                    // Both volumes are formatted by MyUtils.getPattern before the unit is
                    // appended.
                    tv_demand.setText("需求方位：" + MyUtils.getPattern(response.data.require_total_volume) + "方    已派车方位：" + MyUtils.getPattern(response.data.actual_total_volume) + "方");

                    setData(response.data.order_status, response.data.vehicles);
                }
                else {
                    toast(response.errmsg);
                    // An error code on page 1 replaces the screen with the empty view; on later
                    // pages it only marks load-more as failed, so the rows already shown stay.
                    if(page_index == 1){
                        showEmptyView();
                    }
                    else {
                        adapter.loadMoreFail();
                    }
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailed(String msg) {
                toast(msg);
                // A transport failure on page 1 leaves the current views untouched and only stops
                // the refresh spinner.
                if(page_index > 1){
                    adapter.loadMoreFail();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    //显示空白
    private void showEmptyView() {
        // Hides the list and both header texts along with showing the empty layout.
        ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.NO_DISPATCH_INFO);
        recyclerView.setVisibility(View.GONE);
        tv_order.setVisibility(View.GONE);
        tv_demand.setVisibility(View.GONE);
    }

    //填充数据
    private void setData(String order_status, List<DispatchInfoResponse.Item> list) {
        // Page 1 replaces the rows and the order status, or shows the empty view when no rows come
        // back; later pages only append.
        if(page_index == 1){
            if(list.size() == 0){
                showEmptyView();
            }
            else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.NO_DISPATCH_INFO);
                recyclerView.setVisibility(View.VISIBLE);
                tv_order.setVisibility(View.VISIBLE);
                tv_demand.setVisibility(View.VISIBLE);
                adapter.setNewData(list);
                adapter.setOrderStatus(order_status);
            }
        }
        else {
            if(list.size() > 0){
                adapter.addData(list);
            }
        }

        // Fewer than 10 rows marks the last page. Example: page 1 with 4 rows calls
        // loadMoreEnd(true); page 1 with 10 calls loadMoreComplete; page 2 with 3 appends them and
        // calls loadMoreEnd(false).
        if (list.size() < 10) {
            if(page_index == 1){
                adapter.loadMoreEnd(true);
            }
            else {
                adapter.loadMoreEnd(false);
            }
        }
        else {
            adapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        // Advanced only after a successful page, so a failed load-more asks for the same page
        // again.
        page_index++;
    }
}
