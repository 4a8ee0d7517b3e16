/*
 * Binds each waybill DataBean into a list row. convert chooses up to three label-and-time pairs by
 * the status code. It then fills in the transport number, vehicle number, start and end places
 * from the locations list, the plate text, and the driver with a phone icon. Every short time
 * shown drops the first five characters of the stored value and keeps the next eleven. Taps on the
 * phone icon and on the vehicle number are registered for each row so that the adapter's child
 * click listener receives them.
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

/**
 * 路由列表适配器
 */
public class GXBillListAdapter extends BaseMultiItemQuickAdapter<WayBillListResponse.DataBean, BaseViewHolder> {

    /**
     * The only item type this adapter registers; rows of this type are drawn with
     * layout_billlist_item.
     */
    public static int WAY_BILL = 2;//线路调度单
    private String billType;//单据类型

    public GXBillListAdapter(List<WayBillListResponse.DataBean> data, String billType) {
        super(data);
        this.billType = billType;
        addItemType(WAY_BILL, R.layout.layout_billlist_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, WayBillListResponse.DataBean item) {
        // Registering these two views on the holder sends their taps to the adapter's item child
        // click listener instead of the whole-row click.
        holder.addOnClickListener(R.id.iv_call_phone);
        holder.addOnClickListener(R.id.vehicle_sign_number);
        ImageView iv_way_stateImageView = holder.getView(R.id.iv_way_state);
        // The state image gets the raw status and whether an assigned driver has a non-empty
        // username.
        ViewUtils.setOnALineWayStateLableImageView(iv_way_stateImageView, item.getStatus(), item.getDriver() != null && !TextUtils.isEmpty(item.getDriver().getUsername()));

        // Status picks the labels. 200, 203 and 300 show planned departure and dispatch; 301 shows
        // voided and dispatch. 500 shows actual departure, expected arrival and dispatch. 501 to
        // 503 show actual departure, actual arrival and dispatch. An empty or unlisted status sets
        // none of these label and time views.
        if (!TextUtils.isEmpty(item.getStatus())) {
            switch (item.getStatus()) {
                case "203":
                case "200":
                case "300":
                    holder.setText(R.id.tv_label1, "预发");
                    if (!TextUtils.isEmpty(item.getStart_time())) {
                        // Keeps characters five to fifteen, so a value shaped like yyyy-MM-dd
                        // HH:mm:ss becomes MM-dd HH:mm. A non-empty value shorter than sixteen
                        // characters throws StringIndexOutOfBoundsException.
                        String time = item.getStart_time().substring(5);
                        time = time.substring(0, 11);
                        holder.setText(R.id.tv_time1, time);
                    } else {
                        holder.setText(R.id.tv_time1, "");
                    }
                    holder.setText(R.id.tv_label2, "派车");
                    if (!TextUtils.isEmpty(item.getCreate_time())) {
                        String time1 = item.getCreate_time().substring(5);
                        time1 = time1.substring(0, 11);
                        holder.setText(R.id.tv_time2, time1);
                    } else {
                        holder.setText(R.id.tv_time2, "");
                    }
                    // setGone with false hides the third label-and-time row, since these statuses
                    // show only two times.
                    holder.setGone(R.id.ll_time3, false);
                    break;
                case "301":
                    holder.setText(R.id.tv_label1, "废止");//废止
                    if (!TextUtils.isEmpty(item.getStatus_time())) {
                        String status_time1 = item.getStatus_time().substring(5);
                        status_time1 = status_time1.substring(0, 11);
                        holder.setText(R.id.tv_time1, status_time1);
                    } else {
                        holder.setText(R.id.tv_time1, "");
                    }
                    holder.setText(R.id.tv_label2, "派车");//派车
                    if (!TextUtils.isEmpty(item.getCreate_time())) {
                        String create_time1 = item.getCreate_time().substring(5);
                        create_time1 = create_time1.substring(0, 11);
                        holder.setText(R.id.tv_time2, create_time1);
                    } else {
                        holder.setText(R.id.tv_time2, "");
                    }
                    holder.setGone(R.id.ll_time3, false);
                    break;
                case "500":
                    // A time that is too short in this branch is caught and printed, so the rest
                    // of the row is still bound. Views set before the failing cut keep their new
                    // values and the later ones keep their old ones.
                    try {
                        holder.setText(R.id.tv_label1, "实发");
                        if (!TextUtils.isEmpty(item.getDepart_time())) {
                            String time = item.getDepart_time().substring(5);
                            time = time.substring(0, 11);
                            holder.setText(R.id.tv_time1, time);
                        } else {
                            holder.setText(R.id.tv_time1, "");
                        }
                        holder.setText(R.id.tv_label2, "预到");
                        if (!TextUtils.isEmpty(item.getEnd_time())) {
                            String time2 = item.getEnd_time().substring(5);
                            time2 = time2.substring(0, 11);
                            holder.setText(R.id.tv_time2, time2);
                        } else {
                            holder.setText(R.id.tv_time2, "");
                        }
                        // Shown again here, because a reused row may have hidden it for an earlier
                        // status.
                        holder.setGone(R.id.ll_time3, true);
                        holder.setText(R.id.tv_label3, "派车");
                        if (!TextUtils.isEmpty(item.getCreate_time())) {
                            String time3 = item.getCreate_time().substring(5);
                            time3 = time3.substring(0, 11);
                            holder.setText(R.id.tv_time3, time3);
                        } else {
                            holder.setText(R.id.tv_time3, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "501":
                case "502":
                case "503":
                    holder.setText(R.id.tv_label1, "实发");
                    if (!TextUtils.isEmpty(item.getDepart_time())) {
                        String depart_time1 = item.getDepart_time().substring(5);
                        depart_time1 = depart_time1.substring(0, 11);
                        holder.setText(R.id.tv_time1, depart_time1);
                    } else {
                        holder.setText(R.id.tv_time1, "");
                    }
                    holder.setText(R.id.tv_label2, "实到");
                    if (!TextUtils.isEmpty(item.getReach_time())) {
                        String reach_time1 = item.getReach_time().substring(5);
                        reach_time1 = reach_time1.substring(0, 11);
                        holder.setText(R.id.tv_time2, reach_time1);
                    } else {
                        holder.setText(R.id.tv_time2, "");
                    }
                    // The third row is shown for these statuses as well, carrying the dispatch
                    // time.
                    holder.setGone(R.id.ll_time3, true);
                    holder.setText(R.id.tv_label3, "派车");
                    if (!TextUtils.isEmpty(item.getCreate_time())) {
                        String create_time1 = item.getCreate_time().substring(5);
                        create_time1 = create_time1.substring(0, 11);
                        holder.setText(R.id.tv_time3, create_time1);
                    } else {
                        holder.setText(R.id.tv_time3, "");
                    }
                    break;
            }
        }

        holder.setText(R.id.trans_number, item.getTrans_number());
        holder.setText(R.id.vehicle_sign_number, item.getCq_number());
        // Shows the full creation time, unlike the shortened copy in the status labels.
        holder.setText(R.id.tv_dispatch_time, item.getCreate_time());
        TextView vehicleSign = holder.getView(R.id.vehicle_sign_number);

        // Location type "at" fills the start address and "to" fills the end address. If several
        // share one type the last one wins, and other types are ignored. The list and each type
        // must be non-null, because size and equals are called on them.
        for (int i = 0; i < item.getLocations().size(); i++) {
            if (item.getLocations().get(i).getLocation_code_type().equals("at")) {
                holder.setText(R.id.startAddress, item.getLocations().get(i).getName());
            } else {
                if (item.getLocations().get(i).getLocation_code_type().equals("to")) {
                    holder.setText(R.id.endAddress, item.getLocations().get(i).getName());
                }
            }
        }
        holder.setText(R.id.tv_predict_start_time, item.getStart_time());
        if (item.getDriver() != null) {
            holder.setText(R.id.tv_driver, item.getDriver().getUsername());
        }
        // Plate text shows only the plate when the trailer head is empty, and only the trailer
        // head when the plate is empty. Otherwise both are joined, so plate A1 and trailer head B2
        // give A1&B2.
        String committed = "&";
        if (TextUtils.isEmpty(item.getTrailer_head())) {
            holder.setText(R.id.plateNumber, item.getPlate());
        } else {
            if (TextUtils.isEmpty(item.getPlate()))
                holder.setText(R.id.plateNumber, item.getTrailer_head());
            else {
                if (TextUtils.isEmpty(item.getTrailer_head())) {
                    holder.setText(R.id.plateNumber, item.getPlate());
                } else {
                    holder.setText(R.id.plateNumber, item.getPlate() + committed + item.getTrailer_head());
                }
            }
        }
        // This block replaces the driver text set above. No driver or an empty username shows 未知
        // (unknown); otherwise the username is shown with a trailing space.
        WayBillListResponse.DataBean.DriverBean driver = item.getDriver();
        if (driver == null) {
            holder.setText(R.id.tv_driver, "未知");
            holder.setVisible(R.id.iv_call_phone, false);
        } else {
            String driver_name = driver.getUsername() + " ";
            if (TextUtils.isEmpty(driver.getUsername())) {
                holder.setText(R.id.tv_driver, "未知");
            } else {
                holder.setText(R.id.tv_driver, driver_name);
            }
            // The phone number is stored as the icon's text, and the icon stays visible only when
            // a number is present.
            holder.setVisible(R.id.iv_call_phone, true);
            holder.setText(R.id.iv_call_phone, driver.getTelephone());
            if (TextUtils.isEmpty(driver.getTelephone()))
                holder.setVisible(R.id.iv_call_phone, false);
        }


    }
}
