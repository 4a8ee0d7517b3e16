/*
 * Shows the details of one waybill, identified by the "trans_no" string from the launching intent,
 * and lets the dispatcher act on it. onCreate binds the views and the refresh layout, then
 * requestData fetches the detail through CallApiUtils. On success, setData fills the driver,
 * vehicle and location fields and calls changeStatus, which shows or hides the close and
 * manual-complete buttons. The fetched response is kept in a field so that later clicks can use
 * it: the phone lookup, the remark screens and the manual-complete screen. When either child
 * screen returns its success result code, onActivityResult fetches the waybill again so the page
 * shows the new state.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.WayBillDetailResponse;
import com.talnelin.dispatcher.ui.WaybillEventActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.StatusBarUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

public class WayBillDetailActivity extends AppCompatActivity {
    private TextView tv_driver_name,plate,tv_waybill_number,tv_vehicle_sign,tv_carriage_type,tv_vehicle_type,tv_vehicle_direction,tv_msg_no;
    private TextView originStartAddress,originPredictStartTime,originManualStartTime,originRealStartTime;
    private TextView tv_status,endPredictStartTime,endStartAddress,endManualStartTime,endRealStartTime;
    private TextView tv_title,tv_copy_plate,close_waybill,manual_complete;
    private ImageView iv_back,iv_call_phone;
    Intent intent;
    private RelativeLayout lookOperationLog,lookWayBillMark;
    /**
     * Waybill key read once from the "TRANS_NO"-less "trans_no" extra in onCreate; it is reused
     * for every fetch and passed on to the event-log and manual-complete screens.
     */
    private String trans_no;
    private SmartRefreshLayout refreshLayout;
    /**
     * Last successful detail response; it stays null until the first fetch succeeds and is
     * replaced on every refresh, so click handlers always read the latest data.
     */
    private WayBillDetailResponse response;
    private ScrollView scrollView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.white), true);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the next line.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_waybill_detail_bc);
        tv_driver_name =findViewById(R.id.tv_driver_name);
        lookOperationLog=findViewById(R.id.lookOperationLog);
        plate =findViewById(R.id.plate);
        tv_waybill_number =findViewById(R.id.tv_waybill_number);
        tv_vehicle_sign =findViewById(R.id.tv_vehicle_sign);
        tv_carriage_type =findViewById(R.id.tv_carriage_type);
        tv_vehicle_type =findViewById(R.id.tv_vehicle_type);
        tv_vehicle_direction=findViewById(R.id.tv_vehicle_direction);
        originStartAddress =findViewById(R.id.originStartAddress);
        originPredictStartTime =findViewById(R.id.originPredictStartTime);
        originManualStartTime =findViewById(R.id.originManualStartTime);
        originRealStartTime =findViewById(R.id.originRealStartTime);
        tv_status =findViewById(R.id.tv_status);
        tv_title = findViewById(R.id.title);tv_title.setText("运单详情");
        iv_back = findViewById(R.id.back);
        tv_msg_no=findViewById(R.id.tv_msg_no);
        endPredictStartTime=findViewById(R.id.endPredictStartTime);
        endStartAddress=findViewById(R.id.endStartAddress);
        endManualStartTime=findViewById(R.id.endManualStartTime);
        endRealStartTime=findViewById(R.id.endRealStartTime);
        iv_call_phone = findViewById(R.id.iv_call_phone);
        tv_copy_plate = findViewById(R.id.tv_copy_plate);
        close_waybill = findViewById(R.id.close_waybill);
        manual_complete = findViewById(R.id.manual_complete);
        // Copies whatever text the plate view currently shows, so before the first fetch it copies
        // the layout's placeholder text.
        tv_copy_plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.clip(WayBillDetailActivity.this, plate.getText().toString());
                ToastUtils.showLong("复制成功");
            }
        });
        iv_call_phone.setOnClickListener(v -> {
            // Does nothing until a detail has loaded, and also when the driver or its tpad id is
            // missing, because the real number is looked up by that id.
            if (response!=null) {
                if(response.getData().getDriver()==null || TextUtils.isEmpty(response.getData().getDriver().getTpad_id())){
                    return;
                }
                CallApiUtils.getRealTelephone(WayBillDetailActivity.this, response.getData().getDriver().getTpad_id(), new ApiCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        // This local name hides the activity's response field, so the waybill
                        // detail is not overwritten here.
                        SimpleResponse response = (SimpleResponse) result;
                        // Only result code "1000" dials; any other code fails silently without a
                        // toast.
                        if("1000".equals(response.code)){
                            ViewUtils.phoneTo(WayBillDetailActivity.this,response.data.driver_telephone);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        ToastUtils.showShort(error);
                    }
                });

            }
        });
        iv_back.setOnClickListener(v -> finish());
        // The refresh layout must be bound before requestData runs, because both of its callbacks
        // call finishRefresh on it.
        setRefreshLayout();
        trans_no=getIntent().getStringExtra("trans_no");
        requestData();
    }

    private void setRefreshLayout() {
        scrollView = findViewById(R.id.scrollView);
        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView gifView = findViewById(R.id.gifImageView);
        // The header GIF is loaded once here; its visible height is then driven by the drag offset
        // below.
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_header)//加载gif的资源
                .into(gifView);
        // Pull-to-refresh simply repeats the same detail request; requestData ends the spinner on
        // both success and failure.
        refreshLayout.setOnRefreshListener(refreshLayout -> requestData());
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // The GIF grows with the drag until the offset reaches the header height, then
                // keeps its last height. For example, with a 200-pixel header, an offset of 150
                // sets the GIF to 150 pixels, while an offset of 260 leaves it at whatever it was
                // last set to.
                if (offset < headerHeight) {
                    // 获取布局参数
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                    // 设置新的高度
                    layoutParams.height = offset;
                    gifView.setLayoutParams(layoutParams);
                }

            }
            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {}
            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {}
            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {}
            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int offset, int footerHeight) {}
            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {}
            @Override
            public void onHeaderReleased(RefreshHeader header, int offset, int headerHeight) {}
            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int offset, int headerHeight) {}
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {}
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {}
            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {}
        });
        // Returning false lets the ScrollView still scroll normally; the listener only switches
        // pull-to-refresh back on with each touch.
        scrollView.setOnTouchListener((v, event) -> {
            // 触摸滚动区域时启用下拉刷新，不消费触摸事件
            refreshLayout.setEnableRefresh(true);
            return false;
        });
    }

    /**
     * Asynchronous fetch of the waybill detail; the callbacks update the views and stop the
     * refresh animation, so the same method serves the first load, pull-to-refresh and reloads
     * after a child screen returns.
     */
    private void requestData() {
        CallApiUtils.requestWayBillDetail(this, trans_no, new ApiCallBack() {
            @Override
            public void onSuccess(Object result) {
                response = (WayBillDetailResponse) result;
                // The field is assigned before setData so that clicks made after this point see
                // the same data that is displayed.
                setData(response);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(error);
                refreshLayout.finishRefresh();

            }
        });
    }

    /**
     * Fills every detail view from one response; it reads the driver and truck objects without
     * null checks, so the response is expected to contain both.
     */
    private void setData(WayBillDetailResponse result) {
        WayBillDetailResponse.DataBean data = result.getData();
        String name = data.getDriver().getName();
        // An empty name shows the placeholder "未知" (unknown) instead of blank text.
        if (TextUtils.isEmpty(name)){
            tv_driver_name.setText("未知");
        }else {
            tv_driver_name.setText(name);
        }
        // The call icon's visibility follows the telephone field, while the click handler looks
        // the number up by tpad id.
        if (TextUtils.isEmpty(data.getDriver().getTelephone())){
            iv_call_phone.setVisibility(View.GONE);
        }else {
            iv_call_phone.setVisibility(View.VISIBLE);
        }

        plate.setText(data.getPlate());
        tv_waybill_number.setText(data.getTrans_number());
        data.getCq_number();
        tv_vehicle_sign.setText(data.getCq_number());
        // The reporting count is shown with the "条" counter suffix, so a count of 3 shows "3条".
        tv_msg_no.setText(data.getReporting_total_count()+"条");
        WayBillDetailResponse.DataBean.TruckBean truck = data.getTruck();

        // A container type of "0" shows "高栏" (high-sided); any other value, including an empty
        // string, shows "厢式" (box body).
        if (truck.getContainer_type().equals("0")){
            tv_carriage_type.setText("高栏");
        }else {
            tv_carriage_type.setText("厢式");
        }
        // The vehicle type value is shown with a metre suffix, so "9.6" becomes "9.6米"; the volume
        // line below likewise appends a cubic-metre unit.
        tv_vehicle_type.setText(result.getData().getVehicle_type()+"米");
        tv_vehicle_direction.setText(truck.getVolume()+"方/立方米");
        // Locations are filled before the status because changeStatus only touches the status
        // label and the two action buttons.
        setLocationInfo(result.getData().getLocations());
        changeStatus(data.getStatus());
    }

    /**
     * Maps the status code to a label and to which actions are offered. Close is offered for 200,
     * 300 and 500; manual completion is offered only for 300 and 500. A code not listed here
     * leaves the label and buttons exactly as they were before.
     */
    private void changeStatus(String status) {
        switch (status){
            case "200":
                tv_status.setText("待接单");
                close_waybill.setVisibility(View.VISIBLE);
                manual_complete.setVisibility(View.GONE);
                break;
            case "300":
                tv_status.setText("待装车");
                close_waybill.setVisibility(View.VISIBLE);
                manual_complete.setVisibility(View.VISIBLE);
                break;
            case "301":
                tv_status.setText("已关闭");
                close_waybill.setVisibility(View.GONE);
                manual_complete.setVisibility(View.GONE);
                break;
            case "500":
                tv_status.setText("运输中");
                close_waybill.setVisibility(View.VISIBLE);
                manual_complete.setVisibility(View.VISIBLE);
                break;
            case "501":
                tv_status.setText("已完成");
                close_waybill.setVisibility(View.GONE);
                manual_complete.setVisibility(View.GONE);
                break;
            case "502":
                tv_status.setText("人工完成");
                close_waybill.setVisibility(View.GONE);
                manual_complete.setVisibility(View.GONE);
                break;
        }
    }

    private void setLocationInfo(List<WayBillDetailResponse.DataBean.LocationsBean> locations) {
        // Only the first two entries are used, and only when there are at least two; with fewer,
        // the origin and destination views keep their earlier text. The two entries can come in
        // either order, because each one picks its own block by type.
        if (locations.size()>=2){
            setEndStartTime(locations.get(0));
            setEndStartTime(locations.get(1));
        }
    }

    private void setEndStartTime(WayBillDetailResponse.DataBean.LocationsBean locationsBean) {
        // "at" entries fill the departure block and "to" entries fill the arrival block; any other
        // type is ignored. If both entries are "at", the second overwrites the first.
        if (locationsBean.getLocation_type().equals("at")){
            originStartAddress.setText(locationsBean.getName());
            originPredictStartTime.setText("预计发车时间:"+locationsBean.getRelay_leave_time());
            originManualStartTime.setText("手动发车时间:"+locationsBean.getDepart_time_by_human());
            originRealStartTime.setText("实际发车时间:"+locationsBean.getDepart_time());
        }else if (locationsBean.getLocation_type().equals("to")){
            endStartAddress.setText(locationsBean.getName());
            endPredictStartTime.setText("预计到车时间:"+locationsBean.getRelay_arrived_time());
            endManualStartTime.setText("手动到车时间:"+locationsBean.getArrival_time_by_human());
            endRealStartTime.setText("实际到车时间:"+locationsBean.getReach_time());
        }
    }

    /**
     * Dispatches clicks on the log, remark, copy, manual-complete and close views by view id; the
     * two ids in each paired case open the same screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_trans_log:
            case R.id.lookOperationLog:
                intent = new Intent(this, WaybillEventActivity.class);
                intent.putExtra("TRANS_NO", trans_no);
                startActivity(intent);
                break;
            case R.id.tv_waybill_mark:
            case R.id.lookWayBillMark:
                intent = new Intent(this, WayBillRemarkActivity.class);
                // Remark content is passed only when notes exist and are non-empty, and only the
                // first note is sent; otherwise the remark screen opens in view mode without
                // content.
                if (response!=null){
                    if (response.data!=null){
                        if (response.data.getNotes()!=null){
                            if (response.data.getNotes().size()>=1){
                                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_CONTENT,response.data.getNotes().get(0).getNote());
                            }
                        }
                    }
                }
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TYPE,WayBillRemarkActivity.WAYBILL_REMARK_LOOK);
                startActivity(intent);
                break;
            case R.id.tv_copy_plate:
                MyUtils.clip(this, plate.getText().toString());
                ToastUtils.showLong("复制成功");
                break;
            case R.id.manual_complete:
                intent = new Intent(this, ManualCompleteActivity.class);
                // Every location is scanned, so if several share a type, the last matching entry's
                // time is the one passed.
                List<WayBillDetailResponse.DataBean.LocationsBean> locations = response.getData().getLocations();
                for (int i = 0; i < locations.size(); i++) {
                    WayBillDetailResponse.DataBean.LocationsBean locationsBean = locations.get(i);
                    if (locationsBean.getLocation_type().equals("at")){
                        intent.putExtra(ManualCompleteActivity.REAL_START_TIME,locationsBean.getDepart_time());
                    }
                    if (locationsBean.getLocation_type().equals("to")){
                        intent.putExtra(ManualCompleteActivity.REAL_END_TIME,locationsBean.getReach_time());
                    }
                }
                intent.putExtra(ManualCompleteActivity.TRANS_NO,trans_no);
                // The request code is always 1, and onActivityResult does not check it; it tells
                // the two child screens apart only by their result codes.
                startActivityForResult(intent, 1);
                break;
            case R.id.close_waybill:
                intent = new Intent(this, WayBillRemarkActivity.class);
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TYPE,WayBillRemarkActivity.WAYBILL_REMARK_CLOSE);
                // Close sends the waybill number taken from the loaded response, not the trans_no
                // extra used elsewhere.
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TRANS_NO,response.getData().getTrans_number());
                startActivityForResult(intent, 1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either success code triggers a fresh fetch, so the status label and the visible buttons
        // reflect the change; cancelled or other results leave the page as it was.
        if (resultCode==WayBillRemarkActivity.WAYBILL_REMARK_CLOSE_SUCCESS){
            requestData();
        }
        if (resultCode==ManualCompleteActivity.MANUAL_COMPLETE_SUCCESS){
            requestData();
        }
    }
}
