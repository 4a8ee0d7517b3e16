/*
 * Shows one order's details, fetched by the order number passed in the launching Intent. On every
 * resume and on pull-to-refresh, getOrderDetail() asks CallApiUtils for the order. On a response
 * code of 1000, paint() maps the coded fields to labels and decides which action buttons show.
 * paint() also stores the first vehicle's plate in a field, which the dispatch-info button later
 * forwards with the order number; the other buttons open the operate-log and complete-order
 * screens.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.OrderDetailResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.gifImageView)
    ImageView gifView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_order_status)
    TextView tv_order_status;
    @ViewInject(R.id.tv_order_number)
    TextView tv_order_number;
    @ViewInject(R.id.tv_carrier_name)
    TextView tv_carrier_name;
    @ViewInject(R.id.tv_settlement_type)
    TextView tv_settlement_type;
    @ViewInject(R.id.tv_demand_carriage_type)
    TextView tv_demand_carriage_type;
    @ViewInject(R.id.tv_run_mode)
    TextView tv_run_mode;
    @ViewInject(R.id.tv_create_time)
    TextView tv_create_time;
    @ViewInject(R.id.tv_antipate_arrive_time)
    TextView tv_antipate_arrive_time;
    @ViewInject(R.id.tv_update_time)
    TextView tv_update_time;
    @ViewInject(R.id.tv_line_name)
    TextView tv_line_name;
    @ViewInject(R.id.tv_demand_vehicle_amount)
    TextView tv_demand_vehicle_amount;
    @ViewInject(R.id.tv_demand_amount)
    TextView tv_demand_amount;
    @ViewInject(R.id.tv_require_total_volume)
    TextView tv_require_total_volume;
    @ViewInject(R.id.tv_dispatch_info)
    TextView tv_dispatch_info;
    @ViewInject(R.id.tv_complete_order)
    TextView tv_complete_order;
    @ViewInject(R.id.ll_demand_volume)
    LinearLayout ll_demand_volume;
    @ViewInject(R.id.ll_bottom)
    LinearLayout ll_bottom;

    /**
     * Read from the Intent extra "order_number" in initPages and reused for every request and
     * every screen opened from here.
     */
    private String order_number;
    /**
     * Plate of the first vehicle from the last painted response; null until a response with
     * vehicles arrives.
     */
    private String plate;

    @Override
    protected void initPages() {
        setTopTitle("订单详情");
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        order_number = getIntent().getStringExtra("order_number");
        // Without an order number, setup stops here, leaving pull-to-refresh unset and the bottom
        // bar at its layout default.
        if (TextUtils.isEmpty(order_number)) {
            return;
        }
        refreshLayout.setOnRefreshListener(refreshLayout -> getOrderDetail());
        // Role type "1" or "22" gets the bottom action bar; any other value hides it.
        if (mgr.getVal(UniqueKey.ROLE_TYPE).equals("1") || mgr.getVal(UniqueKey.ROLE_TYPE).equals("22")) {//1,22显示底部按钮
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Fetching in onResume rather than once means the details reload whenever this screen returns
     * to the front, for example after the complete-order screen is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getOrderDetail();
    }

    private void getOrderDetail() {
        CallApiUtils.getOrderDetail(mContext, order_number, new ApiCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Ends the pull-to-refresh animation on both success and failure so the header
                // never stays spinning.
                refreshLayout.finishRefresh();
                OrderDetailResponse response = (OrderDetailResponse) object;
                // Only code "1000" counts as success; any other code shows the server's errmsg and
                // leaves the current fields untouched.
                if (response.code.equals("1000")) {
                    paint(response);
                } else {
                    toast(response.errmsg);
                }
            }

            @Override
            public void onFailed(String errorMassage) {
                refreshLayout.finishRefresh();
                toast("网络连接失败，请检查网络");
            }
        });
    }

    /**
     * The visibility rules below run in order, and later ones override earlier ones. For status
     * 201 with one vehicle, the 201 block shows the complete-order button, the 200/201-empty block
     * is skipped, and the last block shows dispatch-info. For status 500 with no vehicles, the 500
     * block shows dispatch-info, then the last block hides it again.
     */
    private void paint(OrderDetailResponse response) {
        tv_order_status.setText(getOrderStatus(response.data.order_status));
        tv_order_number.setText(response.data.order_number);
        tv_carrier_name.setText(response.data.carrier_name);
        // ZC hides the volume row and JZ shows it; any other code leaves both the label and the
        // row as they were.
        if (response.data.settlement_type.equals("ZC")) {
            ll_demand_volume.setVisibility(View.GONE);
            tv_settlement_type.setText("整车");
        } else if (response.data.settlement_type.equals("JZ")) {
            ll_demand_volume.setVisibility(View.VISIBLE);
            tv_settlement_type.setText("计重");
        }
        if (response.data.demand_carriage_type.equals("XS")) {
            tv_demand_carriage_type.setText("厢式车");
        } else if (response.data.demand_carriage_type.equals("GL")) {
            tv_demand_carriage_type.setText("高栏车");
        }
        // Any run_mode other than "0", including an unknown one, is shown as two-way (双边).
        if (response.data.run_mode.equals("0")) {
            tv_run_mode.setText("单边");
        } else {
            tv_run_mode.setText("双边");
        }
        tv_create_time.setText(response.data.create_time);
        tv_antipate_arrive_time.setText(response.data.antipate_arrive_time);
        tv_update_time.setText(response.data.update_time);
        tv_line_name.setText(response.data.line_name);
        // The vehicle count and the per-length breakdown are filled only when
        // carrier_send_vehicles has entries; otherwise both keep their previous text.
        if (response.data.carrier_send_vehicles != null && response.data.carrier_send_vehicles.size() > 0) {
            tv_demand_vehicle_amount.setText(response.data.demand_vehicle_amount + "辆");
            tv_demand_amount.setText(getDemandAmount(response.data.carrier_send_vehicles));
        }
        tv_require_total_volume.setText(response.data.require_total_volume + "方");
        if (response.data.order_status.equals("500") || response.data.order_status.equals("501")) {
            tv_complete_order.setVisibility(View.GONE);
            tv_dispatch_info.setVisibility(View.VISIBLE);
        }
        if (response.data.order_status.equals("201") && response.data.vehicles.size() > 0) {
            tv_complete_order.setVisibility(View.VISIBLE);
        }
        //补单按钮
        if (response.data.finish_enabled != null) {
            // Only "0" and "1" restyle the button: "0" greys it out and disables it, "1" restores
            // it. A null or any other value leaves its look and enabled state unchanged.
            if (response.data.finish_enabled.equals("0")) {
                tv_complete_order.setBackgroundResource(R.drawable.bg_blue_radius_half);
                tv_complete_order.setTextColor(getResources().getColor(R.color.half_white));
                tv_complete_order.setEnabled(false);
            } else if (response.data.finish_enabled.equals("1")) {
                tv_complete_order.setBackgroundResource(R.drawable.bg_blue_radius);
                tv_complete_order.setTextColor(getResources().getColor(R.color.white));
                tv_complete_order.setEnabled(true);
            }
        }
        // A pending order (200), or an accepted one (201) with no vehicles yet, shows the
        // complete-order button and hides dispatch-info.
        if (response.data.order_status.equals("200") || (response.data.order_status.equals("201") && response.data.vehicles.size() == 0)) {
            tv_dispatch_info.setVisibility(View.GONE);
            tv_complete_order.setVisibility(View.VISIBLE);
        }
        // Prefers plate and falls back to carriage_plate when plate is empty. Dispatch-info is
        // shown exactly when there is at least one vehicle, overriding the status-based choices
        // above.
        if (response.data.vehicles.size() > 0) {
            if (TextUtils.isEmpty(response.data.vehicles.get(0).plate)) {
                plate = response.data.vehicles.get(0).carriage_plate;
            } else {
                plate = response.data.vehicles.get(0).plate;
            }
            tv_dispatch_info.setVisibility(View.VISIBLE);
        } else {
            tv_dispatch_info.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the four known status codes to labels; any other code shows an empty status.
     */
    private String getOrderStatus(String status) {
        switch (status) {
            case "200":
                return "待接单";
            case "201":
                return "已接单";
            case "500":
                return "订单完成";
            case "501":
                return "已作废";
            default:
                return "";
        }
    }

    /**
     * Joins each entry as length type, a space, the count, then 辆 and four spaces. For example,
     * entries (L1, 2) and (L2, 1) give "L1 2辆    L2 1辆    ", trailing spaces included.
     */
    private String getDemandAmount(List<OrderDetailResponse.Data.CarrierSendVehiclesDTO> list) {
        StringBuilder demand = new StringBuilder();
        for (OrderDetailResponse.Data.CarrierSendVehiclesDTO data : list) {
            demand.append(data.carriage_length_type);
            demand.append(" ");
            demand.append(data.vehicle_amount);
            demand.append("辆    ");
        }
        return demand.toString();
    }

    @Event({R.id.back, R.id.tv_operate_log, R.id.tv_complete_order, R.id.tv_dispatch_info})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The title-bar back here closes immediately, with no confirmation.
                finish();
                break;
            case R.id.tv_operate_log:
                Intent logIntent = new Intent(mContext, OrderOperateLogActivity.class);
                logIntent.putExtra("order_number", order_number);
                startActivity(logIntent);
                break;
            case R.id.tv_complete_order:
                Intent completeIntent = new Intent(mContext, CompleteOrderActivity.class);
                completeIntent.putExtra("order_number", order_number);
                startActivity(completeIntent);
                break;
            case R.id.tv_dispatch_info:
                // The plate comes from the last paint(); with none, only a toast is shown and no
                // screen opens.
                if (!TextUtils.isEmpty(plate)) {
                    Intent dispatchIntent = new Intent(mContext, DispatchInfoActivity.class);
                    dispatchIntent.putExtra("plate", plate);
                    dispatchIntent.putExtra("order_number", order_number);
                    startActivity(dispatchIntent);
                } else {
                    toast("没有车辆");
                }
                break;
        }
    }
}
