/*
 * Binds waybill records to list rows through a multi-item adapter from
 * BaseRecyclerViewAdapterHelper, with one row layout registered under item type 2. For each row,
 * convert sets a status image, then up to three label and time pairs chosen by the status code,
 * then the numbers, start and end place names, plate, and driver name and phone. Taps on the phone
 * icon and on the vehicle sign number are registered as child clicks, so the host handles them
 * through the adapter's child click listener.
 */
package com.talnelin.dispatcher.ui.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WayBillListResponse;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

public class BillListAdapter extends BaseMultiItemQuickAdapter<WayBillListResponse.DataBean, BaseViewHolder> {

    public static int WAY_BILL = 2;

    private String billType;


    public BillListAdapter(List<WayBillListResponse.DataBean> dataBeans, String billType) {
        super(dataBeans);
        this.billType = billType;

        // An item reporting any type other than WAY_BILL has no layout registered here.
        addItemType(WAY_BILL, R.layout.layout_billlist_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, WayBillListResponse.DataBean item) {
        helper.addOnClickListener(R.id.iv_call_phone);
        helper.addOnClickListener(R.id.vehicle_sign_number);
        ImageView iv_way_state = helper.getView(R.id.iv_way_state);
        //更改运单状态显示标签
        ViewUtils.setOnWayStateLableImageViewV120(iv_way_state, item.getStatus());

        //经停状态显示
        switch (item.getStatus()) {
            // Statuses 200 and 300 show planned departure and dispatch time and hide the third
            // pair; setGone with false sets that view to GONE.
            case "200":
            case "300":

                helper.setText(R.id.tv_label1, "预发");
                // Each time is cleared before the check because rows are recycled: without it, an
                // item with an empty time would show the previous item's value.
                helper.setText(R.id.tv_time1, "");
                if (!TextUtils.isEmpty(item.getStart_time())) {
                    // Drops the first five characters, then keeps eleven, so a "yyyy-MM-dd
                    // HH:mm:ss" value becomes "MM-dd HH:mm"; any non-empty value shorter than 16
                    // characters throws StringIndexOutOfBoundsException.
                    helper.setText(R.id.tv_time1, item.getStart_time().substring(5).substring(0, 11));
                }
                helper.setText(R.id.tv_label2, "派车");
                helper.setText(R.id.tv_time2, "");
                if (!TextUtils.isEmpty(item.getCreate_time())) {
                    helper.setText(R.id.tv_time2, item.getCreate_time().substring(5).substring(0, 11));
                }
                helper.setGone(R.id.ll_time3, false);
                break;
            // Status 301 shows the close time from status_time in place of a departure time.
            case "301":
                helper.setText(R.id.tv_label1, "关闭");
                helper.setText(R.id.tv_time1, "");
                if (!TextUtils.isEmpty(item.getStatus_time())) {
                    helper.setText(R.id.tv_time1, item.getStatus_time().substring(5).substring(0, 11));
                }
                helper.setText(R.id.tv_label2, "派车");
                helper.setText(R.id.tv_time2, "");
                if (!TextUtils.isEmpty(item.getCreate_time())) {
                    helper.setText(R.id.tv_time2, item.getCreate_time().substring(5).substring(0, 11));
                }
                helper.setGone(R.id.ll_time3, false);
                break;

            // Status 500 uses all three pairs: actual departure, expected arrival and dispatch.
            case "500":
                helper.setText(R.id.tv_label1, "实发");
                helper.setText(R.id.tv_time1, "");
                if (!TextUtils.isEmpty(item.getDepart_time())) {
                    helper.setText(R.id.tv_time1, item.getDepart_time().substring(5).substring(0, 11));
                }
                helper.setText(R.id.tv_label2, "预到");
                helper.setText(R.id.tv_time2, "");
                if (!TextUtils.isEmpty(item.getEnd_time())) {
                    helper.setText(R.id.tv_time2, item.getEnd_time().substring(5).substring(0, 11));
                }
                helper.setGone(R.id.ll_time3, true);
                helper.setText(R.id.tv_label3, "派车");
                helper.setText(R.id.tv_time3, "");
                if (!TextUtils.isEmpty(item.getCreate_time())) {
                    helper.setText(R.id.tv_time3, item.getCreate_time().substring(5).substring(0, 11));
                }
                break;
            // Statuses 501 and 502 replace expected arrival with actual arrival. Any code not
            // listed leaves the label and time views as a recycled row last set them, and a null
            // status throws NullPointerException at the switch.
            case "501":
            case "502":


                helper.setText(R.id.tv_label1, "实发");
                helper.setText(R.id.tv_time1, "");
                if (!TextUtils.isEmpty(item.getDepart_time())) {
                    helper.setText(R.id.tv_time1, item.getDepart_time().substring(5).substring(0, 11));
                }
                helper.setText(R.id.tv_label2, "实到");
                helper.setText(R.id.tv_time2, "");
                if (!TextUtils.isEmpty(item.getReach_time())) {
                    helper.setText(R.id.tv_time2, item.getReach_time().substring(5).substring(0, 11));
                }
                helper.setGone(R.id.ll_time3, true);
                helper.setText(R.id.tv_label3, "派车");
                helper.setText(R.id.tv_time3, "");
                if (!TextUtils.isEmpty(item.getCreate_time())) {
                    helper.setText(R.id.tv_time3, item.getCreate_time().substring(5).substring(0, 11));
                }

                break;
        }

        helper.setText(R.id.trans_number, item.getTrans_number());
        TextView tv_cqnumber = helper.getView(R.id.vehicle_sign_number);

        helper.setText(R.id.vehicle_sign_number, item.getCq_number());
        helper.setText(R.id.tv_dispatch_time, item.getCreate_time());

        // Only entries typed "at" or "to" are used; when several share a type the last one wins,
        // and if none matches, the recycled text stays. getLocations and each location_code_type
        // must be non-null.
        for (int i = 0; i < item.getLocations().size(); i++) {
            if (item.getLocations().get(i).getLocation_code_type().equals("at")) {
                helper.setText(R.id.startAddress, item.getLocations().get(i).getName());
            } else if (item.getLocations().get(i).getLocation_code_type().equals("to")) {
                helper.setText(R.id.endAddress, item.getLocations().get(i).getName());
            }
        }

        helper.setText(R.id.tv_predict_start_time, item.getStart_time());
        if (item.getDriver() != null) {
            helper.setText(R.id.tv_driver, item.getDriver().getUsername());
        }

        //车牌后在后面加上挂头
        if (TextUtils.isEmpty(item.getTrailer_head())) {
            helper.setText(R.id.plateNumber, item.getPlate());
        } else {
            helper.setText(R.id.plateNumber, item.getPlate() + "&" + item.getTrailer_head());
        }

        //设置司机信息
        WayBillListResponse.DataBean.DriverBean driver = item.getDriver();
        // This block sets the final driver text, replacing what was written above; a missing
        // driver or an empty name shows "未知".
        if (driver == null) {
            helper.setText(R.id.tv_driver, "未知");
            helper.setVisible(R.id.iv_call_phone, false);
        } else {
            String driverName = driver.getUsername() + " ";
            if (TextUtils.isEmpty(driver.getUsername())) {
                helper.setText(R.id.tv_driver, "未知");
            } else {
                helper.setText(R.id.tv_driver, driverName);
            }
            // setText casts the view to TextView, so iv_call_phone must be a TextView subclass;
            // the number becomes its text.
            helper.setText(R.id.iv_call_phone, driver.getTelephone());
            helper.setVisible(R.id.iv_call_phone, true);

            // setVisible with false makes the view INVISIBLE, keeping its space, so the row layout
            // does not shift when no phone is known.
            if (android.text.TextUtils.isEmpty(driver.getTelephone())) {
                //电话隐藏
                helper.setVisible(R.id.iv_call_phone, false);
            }
        }
    }
}
