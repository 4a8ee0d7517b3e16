/*
 * Renders one card per measurement record: a coloured audit status, plate, truck type, axle count,
 * carriage type, inner dimensions, measurement time, a detail button and a modify/resubmit button.
 * The audit status decides both the status text and which label, if any, the second button gets. A
 * key of "true", passed along with each page of data, hides that button on every card.
 */
package com.talnelin.dispatcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.MeasureResponse;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.List;

public class MeasureAdapter extends BaseMultiItemQuickAdapter<MeasureResponse.Data.DataDTO, BaseViewHolder> {
    private final Context context;
    private String key = "";

    public MeasureAdapter(Context context, List<MeasureResponse.Data.DataDTO> data) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.layout_measure_item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, MeasureResponse.Data.DataDTO item) {
        // A missing height, whether empty or the literal "None", switches both the label and the
        // value to two dimensions. Length 4.2, width 2.0 and height "None" show "4.2x2.0m"; with
        // height 2.1 they show "4.2x2.0x2.1m".
        boolean noHeight = TextUtils.isEmpty(item.inside_height) || "None".equals(item.inside_height);
        // getStatus runs inside this chain and, as a side effect, sets the status text colour
        // before returning the label.
        helper.addOnClickListener(R.id.tv_detail)
                .addOnClickListener(R.id.tv_modify_summit)
                .setText(R.id.tv_status, getStatus(helper, item.audit_status))
                .setText(R.id.tv_vehicle_no, item.plate)
                .setText(R.id.tv_truck_type, MyUtils.getName(item.truck_type))
                .setText(R.id.tv_axle_num, MyUtils.getValue(item.axle_num))
                .setText(R.id.tv_vehicle_type, item.carriage_type)
                .setText(R.id.tv_desc, noHeight ? "车厢内径-长x宽" : "车厢内径-长x宽x高")
                .setText(R.id.tv_length_width_height, noHeight ? item.inside_length + "x" + item.inside_width + "m" : item.inside_length + "x" + item.inside_width + "x" + item.inside_height + "m")
                .setText(R.id.tv_measure_time, item.created_at);
        // BaseViewHolder.setGone shows the view when passed true and hides it with GONE when
        // passed false. So only "高栏" carriages show the high-hurdle type row and its label.
        if (item.carriage_type.equals("高栏")) {
            helper.setGone(R.id.tv_high_hurdles_type_desc, true);
            helper.setGone(R.id.tv_high_hurdles_type, true);
            helper.setText(R.id.tv_high_hurdles_type, MyUtils.getHighHurdlesType(item.high_hurdles_type));
        } else {
            helper.setGone(R.id.tv_high_hurdles_type_desc, false);
            helper.setGone(R.id.tv_high_hurdles_type, false);
        }

        // ll_container is shown for every truck_type except "2".
        helper.setGone(R.id.ll_container, !item.truck_type.equals("2"));
        //修改重新提交的按钮逻辑
        if (item.audit_status.equals("99")) {
            //做修改按钮
            helper.setText(R.id.tv_modify_summit, "修改");
            // setVisible toggles between VISIBLE and INVISIBLE, so the hidden button still takes
            // up its space.
            helper.setVisible(R.id.tv_modify_summit, true);
        } else if (item.audit_status.equals("101")) {
            //做重新提交按钮
            helper.setText(R.id.tv_modify_summit, "重新提交");
            helper.setVisible(R.id.tv_modify_summit, true);
        } else {
            //隐藏按钮
            helper.setVisible(R.id.tv_modify_summit, false);
        }
        //key为true时，修改按钮隐藏
        if (key.equals("true")) {
            // Placed after the status branch so it overrides whatever that branch chose.
            helper.setVisible(R.id.tv_modify_summit, false);
        }
    }


    @SuppressLint("SetTextI18n")
    private String getStatus(BaseViewHolder helper, String status) {
        // An unrecognised status returns an empty label and leaves the text colour as it was.
        switch (status) {
            case "0":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_auditing));
                return "审核中";
            case "1":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_pass));
                return "审核通过";
            case "2":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_reject));
                return "审核驳回";
            case "6":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_reject));
                return "已废弃";
            case "99":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_create));
                return "创建成功";
            case "101":
                helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.color_summit_fail));
                return "提交失败";
            default:
                return "";
        }
    }

    /**
     * Only the exact string "true" hides the modify button. Any other key leaves it to the status
     * logic.
     */
    public void setNewData(List data, String key) {
        this.key = key;
        setNewData(data);
    }

    public void addData(List data, String key) {
        this.key = key;
        addData(data);
    }
}
