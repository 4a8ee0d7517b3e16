/*
 * Shows one waybill's details. onCreate binds the views, sets up the pull-to-refresh header and
 * starts two separate requests: one for the waybill, keyed by the trans_no intent extra, and one
 * for a phone list. Each successful waybill response is stored in response and passed to setData,
 * which fills the driver, plate, load and location views and then calls changeStatus to choose the
 * status text. A refresh pull, or a successful close or manual-complete result from a child
 * screen, sends the same waybill request again. The close and manual-complete branches of onClick
 * read the stored response, so they do nothing until the first request has succeeded.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.WayBillDetailStopLocationAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.PhoneResponse;
import com.talnelin.dispatcher.bean.SimpleListResponse;
import com.talnelin.dispatcher.bean.WayBillDetailResponse;
import com.talnelin.dispatcher.customview.HorizontalBar;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.WaybillEventActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.StatusBarUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WayBillDetailActivity1 extends AppCompatActivity {

    /**
     * Shared by the onClick branches for whichever screen they launch; showBarCode builds its own
     * local Intent instead.
     */
    Intent intent;

    private TextView tv_driver_name;
    private TextView tv_driver_name2;
    private LinearLayout ll_driver2;
    private ImageView iv_call_phone;
    private ImageView iv_call_phone2;
    private TextView plate;
    private TextView tv_copy_plate;
    private TextView tv_waybill_number;
    private TextView tv_vehicle_sign;
    private TextView tv_carriage_type;
    private TextView tv_vehicle_type;
    private TextView tv_vehicle_direction;
    private TextView originStartAddress;
    private TextView originPredictStartTime;
    private TextView originRealStartTime;
    private TextView endStartAddress;
    private TextView end_line_shift;
    private TextView endPredictArriveTime;
    private TextView endRealArriveTime;
    private TextView tv_load_value;
    private TextView phone1, phone2, phone3;
    private TextView tv_status;
    private TextView tv_msg_no;
    private TextView tv_tip_unbind;

    private HorizontalBar hb_sanjian;
    private HorizontalBar hb_baojian;
    private LinearLayout ll_load_rate;
    /**
     * Holds the latest waybill detail. It stays null until the first request succeeds, and the
     * close, manual-complete and remark branches of onClick read it.
     */
    private WayBillDetailResponse response;
    private RecyclerView recyclerView;
    /**
     * Copied from the truck's vehicle_no in setData and handed to the bar-code screen. While it is
     * null or empty, showBarCode opens nothing.
     */
    private String vehicle_number;

    /**
     * Read once from the "trans_no" intent extra. It keys the detail request, the manual-complete
     * screen and the event log screen.
     */
    private String trans_no;//运单号
    private ScrollView scrollView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes before
        // the layout is inflated.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.white), true);
        setContentView(R.layout.activity_waybill_detail_a);
        tv_driver_name = findViewById(R.id.tv_driver_name);
        tv_driver_name2 = findViewById(R.id.tv_driver_name2);
        plate = findViewById(R.id.plate);
        tv_waybill_number = findViewById(R.id.tv_waybill_number);
        tv_vehicle_sign = findViewById(R.id.tv_vehicle_sign);
        tv_carriage_type = findViewById(R.id.tv_carriage_type);
        tv_vehicle_type = findViewById(R.id.tv_vehicle_type);
        tv_vehicle_direction = findViewById(R.id.tv_vehicle_direction);

        originStartAddress = findViewById(R.id.originStartAddress);
        originPredictStartTime = findViewById(R.id.originPredictStartTime);
        originRealStartTime = findViewById(R.id.originRealStartTime);
        tv_status = findViewById(R.id.tv_status);
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText("运单详情");
        ImageView iv_back = findViewById(R.id.back);
        tv_msg_no = findViewById(R.id.tv_msg_no);
        endPredictArriveTime = findViewById(R.id.endPredictArriveTime);
        end_line_shift = findViewById(R.id.end_line_shift);
        endStartAddress = findViewById(R.id.endStartAddress);
        endRealArriveTime = findViewById(R.id.endRealArriveTime);
        iv_call_phone = findViewById(R.id.iv_call_phone);
        iv_call_phone2 = findViewById(R.id.iv_call_phone2);
        tv_copy_plate = findViewById(R.id.tv_copy_plate);
        ll_driver2 = findViewById(R.id.ll_driver2);
        tv_tip_unbind = findViewById(R.id.tv_tip_unbind);

        TextView tv_load_label = findViewById(R.id.tv_load_label);
        tv_load_value = findViewById(R.id.tv_load_value);

        hb_sanjian = findViewById(R.id.hb_sanjian);
        hb_baojian = findViewById(R.id.hb_baojian);

        phone1 = findViewById(R.id.phone1);
        phone2 = findViewById(R.id.phone2);
        phone3 = findViewById(R.id.phone3);

        ll_load_rate = findViewById(R.id.ll_load_rate);
        recyclerView = findViewById(R.id.recycleView);
        // Returning false stops the stop list from scrolling on its own, so vertical drags go to
        // the views around it, such as the page's ScrollView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Keeps the list from taking focus, so filling it does not pull the page's scroll position
        // toward it.
        recyclerView.setFocusable(false);
        // 复制车牌号
        tv_copy_plate.setOnClickListener(v -> {
            MyUtils.clip(this, plate.getText().toString());
            ToastUtils.showLong("复制成功");
        });

        iv_back.setOnClickListener(view -> finish());
        trans_no = getIntent().getStringExtra("trans_no");

        // This has to run before requestData. Both request callbacks call
        // refreshLayout.finishRefresh, and refreshLayout is only assigned inside setRefreshLayout.
        setRefreshLayout();

        requestData();

        // The style numbers 2 and 1 are passed to the custom bar as they stand. Each bar gets its
        // own label for the loose-item and package shares.
        hb_sanjian.setStyle(2);
        hb_sanjian.setLabel("散件：");
        hb_baojian.setStyle(1);
        hb_baojian.setLabel("包件：");

        // Builds the label from the logged-in account's stored location name plus fixed text.
        tv_load_label.setText(MyUtils.getAccountValue(UniqueKey.LOCATION_NAME) + "卸车票件");

        // 获取电话号码
        loadPhoneData();
    }

    /**
     * 获取司机真实号码
     */
    private void getRealTelephone(String user_id, String transNo) {
        // Fetches the driver's number for the given driver id and waybill. On code "1000" it dials
        // the driver_phone of the first returned entry. Any other code does nothing, and a failure
        // only shows a toast.
        CallApiUtils.getRealDrivephone(this, user_id, transNo, new ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                SimpleListResponse test = (SimpleListResponse) obj;
                if ("1000".equals(test.code)) {
                    ViewUtils.phoneTo(WayBillDetailActivity1.this, test.data.get(0).driver_phone);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    private void setRefreshLayout() {
        scrollView = findViewById(R.id.scrollView);
        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView gifImageView = findViewById(R.id.gifImageView);
        // Plays the animated header image from resources. Its height is then driven by the drag
        // offset below.
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifImageView);
        // A pull on the header reloads the waybill. The spinner stops only when requestData's
        // callback calls finishRefresh.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            requestData();
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // The image grows with the drag until the offset reaches the header height. For
                // example, with a header of 200, an offset of 120 sets the image to 120 tall. Once
                // the offset is 200 or more, the height stays at its last value below 200. The
                // cast requires the image's parent to be a RelativeLayout.
                if (offset < headerHeight) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
                    layoutParams.height = offset;
                    gifImageView.setLayoutParams(layoutParams);
                }
            }

            // This and the remaining callbacks are left empty. Only header movement is used from
            // this listener.
            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int headerHeight) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });
        // 触摸ScrollView时启用下拉刷新
        scrollView.setOnTouchListener((v, event) -> {
            // Refresh is switched on again on every touch of the ScrollView. Returning false
            // leaves the touch for the ScrollView to handle as usual.
            refreshLayout.setEnableRefresh(true);
            return false;
        });
    }

    /**
     * 请求网络数据
     */
    private void requestData() {
        // Reloads the waybill for trans_no. Both branches end the refresh spinner. On failure, the
        // earlier response and views are kept and only a toast is shown.
        CallApiUtils.requestWayBillDetail(this, trans_no, new ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The response is stored before the views are filled, so onClick sees the same
                // data the screen shows.
                response = (WayBillDetailResponse) obj;
                setData(response);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtils.showShort(errorMsg);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 赋值
     */
    private void setData(WayBillDetailResponse response) {
        // Fills every detail view from one response. It sets the drivers first, then plate and
        // numbers, load shares, truck fields and locations, and finally the status, which may
        // overwrite the plate text.
        WayBillDetailResponse.DataBean data = response.getData();

        data.getDriver().getName();
        List<WayBillDetailResponse.DataBean.DriverBean> drivers = data.getDrivers();
        // The branch is chosen by the driver count. Zero shows a fixed name and hides both call
        // buttons. One hides the second row. Two fills both rows. Three or more drivers match none
        // of these branches, so the driver views keep what they showed before.
        if (drivers.size() == 0) {
            tv_driver_name.setText("未知");
            ll_driver2.setVisibility(View.GONE);
            iv_call_phone.setVisibility(View.GONE);
        } else if (drivers.size() == 1) {
            ll_driver2.setVisibility(View.GONE);
            tv_driver_name.setText(drivers.get(0).name);
            iv_call_phone.setVisibility(View.VISIBLE);
            iv_call_phone.setOnClickListener(v -> {
                // Each tap fetches the number again through getRealTelephone rather than reusing
                // an earlier result.
                getRealTelephone(drivers.get(0).id, data.getTrans_number());
            });
        } else if (drivers.size() == 2) {
            tv_driver_name.setText(drivers.get(0).name);
            iv_call_phone.setVisibility(View.VISIBLE);
            iv_call_phone.setOnClickListener(v -> {
                getRealTelephone(drivers.get(0).id, data.getTrans_number());
            });

            ll_driver2.setVisibility(View.VISIBLE);
            tv_driver_name2.setText(drivers.get(1).name);
            iv_call_phone2.setVisibility(View.VISIBLE);
            iv_call_phone2.setOnClickListener(v -> {
                getRealTelephone(drivers.get(1).id, data.getTrans_number());
            });
        }
        plate.setText(data.getPlate());
        tv_waybill_number.setText(data.getTrans_number());
        tv_vehicle_sign.setText(data.getCq_number());
        // The load bars are hidden when the total is null or the string "0". Otherwise the three
        // counts are parsed from strings, and each bar gets its own count with the shared total.
        // For example, with loose 30, package 70 and total 100, the bars receive 30/100 and
        // 70/100.
        if (data.getUnload_total_count() == null || data.getUnload_total_count().equals("0")) {
            ll_load_rate.setVisibility(View.GONE);
        } else {
            tv_load_value.setText("卸车票件总数：" + data.getUnload_total_count());
            //散件占比
            float unpackageCount = Float.parseFloat(data.getUnpackage_count());
            float unloadTotalCount = Float.parseFloat(data.getUnload_total_count());
            float packageCount = Float.parseFloat(data.getPackage_count());
            hb_sanjian.setValue(unpackageCount, unloadTotalCount);
            hb_baojian.setValue(packageCount, unloadTotalCount);
        }
        // Shows the reporting count followed by a fixed unit suffix.
        tv_msg_no.setText(data.getReporting_total_count() + "条");
        WayBillDetailResponse.DataBean.TruckBean truckBean = data.getTruck();
        // An empty or null trailer head is shown as "--".
        if (TextUtils.isEmpty(data.getTrailer_head())) {
            tv_carriage_type.setText("--");
        } else {
            tv_carriage_type.setText(data.getTrailer_head());
        }
        tv_vehicle_type.setText(response.getData().getCarrier_name());
        tv_vehicle_direction.setText(truckBean.getVehicle_no());
        vehicle_number = truckBean.getVehicle_no();
        // The origin and destination views take their data from the full location list. The loop
        // below then keeps only the entries of type "relay" for the stop list. For example, types
        // [at, relay, relay, to] give a two-entry stop list.
        setLocationInfo(response.getData().getLocations());
        List<WayBillDetailResponse.DataBean.LocationsBean> tempList = new ArrayList<>();
        for (int i = 0; i < response.getData().getLocations().size(); i++) {
            if (response.getData().getLocations().get(i).getLocation_type().equals("relay"))  //取中转点，不要始发站和终点站
                tempList.add(response.getData().getLocations().get(i));
        }
        setStopLocationInfo(tempList);

        //根据运单状态设置显示文案
        changeStatus(data.getStatus(), !TextUtils.isEmpty(data.getDriver().getName()));
    }

    /**
     * 运单状态显示
     */
    private void changeStatus(String status, boolean isConnect) {
        // Both views are reset first because case "203" hides the copy button and shows the tip. A
        // later refresh with another status has to undo that.
        tv_tip_unbind.setVisibility(View.GONE);
        tv_copy_plate.setVisibility(View.VISIBLE);
        // Status codes are matched as strings. A code not listed here leaves tv_status showing its
        // previous text.
        switch (status) {
            case "200":
                if (isConnect) {
                    tv_status.setText("始发未签到");
                } else {
                    tv_status.setText("待接单");
                }
                break;
            case "300":
                tv_status.setText("待装车");
                break;
            case "500":
                tv_status.setText("运输中");
                break;
            case "501":
                tv_status.setText("已完成");
                break;
            case "301":
                tv_status.setText("已废止");
                break;
            case "302":
                tv_status.setText("无效运单");
                break;
            case "502":
                tv_status.setText("人工完成");
                break;
            case "503":
                tv_status.setText("异常待确认");
                break;
            // Besides the status, this case writes the same label into the plate view. It hides
            // the copy button, since the plate view no longer holds a plate.
            case "203": {
                tv_status.setText("未绑定车头");
                tv_tip_unbind.setVisibility(View.VISIBLE);
                plate.setText("未绑定车头");
                tv_copy_plate.setVisibility(View.GONE);
                break;
            }
            case "15":
                tv_status.setText("已过期");
                break;
        }
    }

    /**
     * 设置中转停靠站数据
     */
    private void setStopLocationInfo(List<WayBillDetailResponse.DataBean.LocationsBean> stopLocationList) {
        // A new adapter is built on every load and replaces the previous one, so the stop list
        // always shows only the latest response.
        WayBillDetailStopLocationAdapter adapter = new WayBillDetailStopLocationAdapter(R.layout.layout_stop, stopLocationList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置始发站、终点站数据
     */
    private void setLocationInfo(List<WayBillDetailResponse.DataBean.LocationsBean> locationList) {
        // Only entries 0 and 1 are passed on, and each goes to the origin or destination views by
        // its own type, not by its position. A list of fewer than two entries leaves those views
        // untouched.
        if (locationList.size() >= 2) {
            setEndStartTime(locationList.get(0));
            setEndStartTime(locationList.get(1));
        }
    }

    /**
     * 设置终点站、始发站的数据
     */
    private void setEndStartTime(WayBillDetailResponse.DataBean.LocationsBean endBean) {
        // Type "at" fills the origin views with the planned and actual departure times. Type "to"
        // fills the destination views with the planned and actual arrival times. Any other type
        // sets nothing.
        if (endBean.getLocation_type().equals("at")) {
            originStartAddress.setText(endBean.getAddress());
            originPredictStartTime.setText("预计发车时间:" + endBean.getStart_time());
            originRealStartTime.setText("实际发车时间:" + endBean.getDepart_time());
        } else if (endBean.getLocation_type().equals("to")) {
            endStartAddress.setText(endBean.getAddress());
            // The shift line is hidden when it is empty, and shown again when a later load has a
            // value.
            if (TextUtils.isEmpty(endBean.getLine_shift())) {
                end_line_shift.setVisibility(View.GONE);
            } else {
                end_line_shift.setVisibility(View.VISIBLE);
                end_line_shift.setText("班次：" + endBean.getLine_shift());
            }
            endPredictArriveTime.setText("预计到车时间:" + endBean.getEnd_time());
            endRealArriveTime.setText("实际到车时间:" + endBean.getReach_time());
        }
    }

    /**
     * Handles taps by view id. The copy branch does the same as the listener set in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_plate:  //复制车牌号到剪切板
                MyUtils.clip(this, plate.getText().toString());
                ToastUtils.showLong("复制成功");
                break;
            case R.id.close_waybill:   //关闭运单 运单备注
                // Without a loaded response this branch does nothing. Otherwise it opens the
                // remark screen in close mode with the response's trans number.
                if (response == null || response.getData() == null) break;
                intent = new Intent(this, WayBillRemarkActivity.class);
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TYPE, WayBillRemarkActivity.WAYBILL_REMARK_CLOSE);
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TRANS_NO, response.getData().getTrans_number());
                // Request code 1 is used here and for manual complete. onActivityResult only looks
                // at the result code.
                startActivityForResult(intent, 1);
                break;
            case R.id.manual_complete:  //人工完成
                if (response == null || response.getData() == null) break;
                intent = new Intent(this, ManualCompleteActivity.class);
                List<WayBillDetailResponse.DataBean.LocationsBean> locations = response.getData().getLocations();
                // Scans every location and forwards the actual departure time of type "at" and the
                // actual arrival time of type "to". If a type appears more than once, the last one
                // wins.
                for (int i = 0; i < locations.size(); i++) {
                    WayBillDetailResponse.DataBean.LocationsBean info = locations.get(i);
                    if (info.getLocation_type().equals("at")) {  //实际发车时间
                        intent.putExtra(ManualCompleteActivity.REAL_START_TIME, info.getDepart_time());
                    }
                    if (info.getLocation_type().equals("to")) {  //实际到车时间
                        intent.putExtra(ManualCompleteActivity.REAL_END_TIME, info.getReach_time());
                    }
                }
                intent.putExtra(ManualCompleteActivity.TRANS_NO, trans_no);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_waybill_mark:  //运单备注
                intent = new Intent(this, WayBillRemarkActivity.class);
                // Only the first note is forwarded. The remark screen opens in view mode even with
                // no response or no notes, in which case no content extra is set.
                if (response != null && response.data != null && response.data.getNotes() != null && response.data.getNotes().size() >= 1) {
                    intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_CONTENT, response.data.getNotes().get(0).getNote());
                }
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TYPE, WayBillRemarkActivity.WAYBILL_REMARK_LOOK);
                startActivity(intent);
                break;
            case R.id.tv_trans_log:  //运单日志
                intent = new Intent(this, WaybillEventActivity.class);
                // The event screen receives the trans number under the key "TRANS_NO", not the
                // constant used for the manual-complete screen.
                intent.putExtra("TRANS_NO", trans_no);
                startActivity(intent);
                break;
            case R.id.tv_vehicle_direction:  //车牌号条码
                showBarCode(vehicle_number);
                break;
        }
    }

    //全屏显示车牌号条码
    private void showBarCode(String cq_no) {
        // With no vehicle number loaded, the tap does nothing.
        if (!TextUtils.isEmpty(cq_no)) {  //判断是否有车牌号数据
            Intent intent = new Intent(this, FullScreenBarView.class);
            intent.putExtra("cq_number", cq_no);
            startActivity(intent);
            // Called straight after startActivity so the zoom animations apply to this transition.
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matching is on the result code alone. A successful close or a successful manual
        // completion each trigger one reload.
        if (resultCode == WayBillRemarkActivity.WAYBILL_REMARK_CLOSE_SUCCESS) {   //运单备注关闭
            requestData();
        }
        if (resultCode == ManualCompleteActivity.MANUAL_COMPLETE_SUCCESS) {
            requestData();
        }
    }

    /**
     * 获取电话列表数据
     */
    private void loadPhoneData() {
        // Sends only the account's stored token. The response fills the three phone text views
        // independently of the waybill request.
        RequestParams params = new RequestParams();
        params.put("token", MyUtils.getAccountValue(UniqueKey.TOKEN));
        ApiCaller.call(this, "v1/disinfo/app/telephone", params, false, true, true, new ApiCaller.AHandler(this, true, null, null) {
            @Override
            protected void onOk(String s) {
                super.onOk(s);
                try {
                    JSONObject jsonObj = JSON.parseObject(s);
                    // The body is parsed once as a generic object to check the code. Only on
                    // "1000" is it parsed again into PhoneResponse.
                    if (jsonObj.getString("code").equals("1000")) {
                        PhoneResponse data = JSON.parseObject(s, PhoneResponse.class);
                        if (data != null && data.data != null) {
                            // Each value is split on ':' and the second part is shown. For
                            // example, "label:12345" shows "12345". A value without ':' throws,
                            // and the catch below leaves any phones already set in place.
                            String[] msg_phone1 = data.data.composite_anomaly.split(":");
                            String[] msg_phone2 = data.data.temp_line_and_route.split(":");
                            String[] msg_phone3 = data.data.truck_dispatch_and_trans_operat.split(":");
                            phone1.setText(msg_phone1[1]);
                            phone2.setText(msg_phone2[1]);
                            phone3.setText(msg_phone3[1]);
                        }
                    }
                } catch (Exception msg) {
                    // Parse errors are only printed, so the phone views keep their earlier text.
                    msg.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures are left entirely to the base handler's behaviour.
                super.onFailure(error, content);
            }
        });
    }
}
