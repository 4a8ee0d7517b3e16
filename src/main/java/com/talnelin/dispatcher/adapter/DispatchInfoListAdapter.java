/*
 * Binds one dispatch record per row: tractor and carriage plates, carrier, driver, times, volume
 * and an arrival-status label. The order status, given at construction or through setOrderStatus,
 * combines with each item's arrive_status and audit_status codes. Together they decide whether the
 * bottom action bar, the exception remark and the transport number are shown. Clicks on the driver
 * phone, vehicle exception and confirm buttons are registered as child clicks, so the hosting
 * screen handles them through the adapter's child-click listener.
 */
package com.talnelin.dispatcher.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.DispatchInfoResponse;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.List;

public class DispatchInfoListAdapter extends BaseMultiItemQuickAdapter<DispatchInfoResponse.Item, BaseViewHolder> {
    private String orderStatus;

    public DispatchInfoListAdapter(String orderStatus, List<DispatchInfoResponse.Item> data) {
        super(data);
        addItemType(0, R.layout.layout_dispatch_info_item);
        this.orderStatus = orderStatus;
    }

    @Override
    protected void convert(BaseViewHolder holder, DispatchInfoResponse.Item item) {
        // With no tractor plate, only the carriage plate is shown. Otherwise both are joined by
        // four spaces: for example, "A1" and "B2" give "A1    B2".
        if (TextUtils.isEmpty(item.plate)) {
            holder.setText(R.id.tv_plate, item.carriage_plate);
        } else {
            holder.setText(R.id.tv_plate, item.plate + "    " + item.carriage_plate);
        }
        holder.setText(R.id.tv_plate_type, item.send_vehicle_flag);
        holder.setText(R.id.tv_subcontractor, item.team_carrier_name);
        holder.setText(R.id.tv_arrive_info, getArriveInfo(item.arrive_status));

        // setGone shows the view when its flag is true. The remark therefore appears for
        // arrive_status 3 and above and is hidden for 1 and 2.
        holder.setGone(R.id.tv_exception, Integer.parseInt(item.arrive_status) >= 3);
        holder.setText(R.id.tv_exception, item.remark);
        holder.addOnClickListener(R.id.tv_driver_phone);
        holder.setText(R.id.tv_plate_model, item.carriage_length_type);
        holder.setText(R.id.tv_volume, MyUtils.getPattern(item.volume));
        holder.setText(R.id.tv_driver_name, item.driver_name);
        holder.setText(R.id.tv_driver_phone, item.driver_telephone);
        holder.setText(R.id.tv_dispatch_time, item.dispatch_time);
        holder.setText(R.id.tv_arrive_time, item.arrive_time);

        // The action bar appears only for arrive_status "1" while the order status is "201". The
        // button then reads the vehicle-model review label for audit_status 2, 3, 6, 7, 8 or 101,
        // and the confirm-arrival label for any other value.
        if (item.arrive_status.equals("1") && orderStatus.equals("201")) {
            holder.setGone(R.id.ll_bottom, true);
            if (item.audit_status.equals("3")||item.audit_status.equals("2")||item.audit_status.equals("6")||item.audit_status.equals("7")||item.audit_status.equals("8")||item.audit_status.equals("101")){
                ((TextView) holder.getView(R.id.tv_sure_arrive)).setText("创建车型审核");
            }else {
                ((TextView) holder.getView(R.id.tv_sure_arrive)).setText("确认到达");
            }
        } else {
            holder.setGone(R.id.ll_bottom, false);
        }
        holder.addOnClickListener(R.id.tv_vehicle_exception);
        holder.addOnClickListener(R.id.tv_sure_arrive);

        // The transport number row is shown only for arrive_status "2"; every other status hides
        // it.
        if (item.arrive_status.equals("2")) {
            holder.setGone(R.id.ll_trans_number, true);
            holder.setText(R.id.tv_trans_number, item.trans_number);
        } else {
            holder.setGone(R.id.ll_trans_number, false);
        }
    }

    /**
     * Empty or null codes, and any code outside 1 to 5, yield an empty label.
     */
    private String getArriveInfo(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        switch (code) {
            case "1":
                return "未到达";
            case "2":
                return "已到达";
            case "3":
                return "异常到达";
            case "4":
                return "未知";
            case "5":
                return "车辆异常";
        }
        return "";
    }

    /**
     * Does not refresh the list itself, so already bound rows keep their old bar visibility and
     * button text until they are rebound.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
