/*
 * Binds each stop of a waybill detail to a row showing its address, an optional shift line, and
 * planned versus actual departure and arrival times. The constructors pass straight through to
 * BaseQuickAdapter, and convert does all the binding.
 */
package com.talnelin.dispatcher.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WayBillDetailResponse;

import java.util.List;

/**
 * @desc  我的运单明细Stop点位适配器
 */
public class WayBillDetailStopLocationAdapter extends BaseQuickAdapter<WayBillDetailResponse.DataBean.LocationsBean, BaseViewHolder> {



    public WayBillDetailStopLocationAdapter(int layoutResId, @Nullable List<WayBillDetailResponse.DataBean.LocationsBean> data) {
        super(layoutResId, data);
    }

    public WayBillDetailStopLocationAdapter(@Nullable List<WayBillDetailResponse.DataBean.LocationsBean> data) {
        super(data);
    }

    public WayBillDetailStopLocationAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, WayBillDetailResponse.DataBean.LocationsBean item) {
        helper.setText(R.id.originStartAddress, item.getAddress());
        // BaseViewHolder.setGone shows the view when passed true and hides it when passed false,
        // so an empty or null shift hides the line and any other value shows it with a prefix.
        if (TextUtils.isEmpty(item.getLine_shift())) {
            helper.setGone(R.id.line_shift, false);
        } else {
            helper.setGone(R.id.line_shift, true);
            helper.setText(R.id.line_shift, "班次：" + item.getLine_shift());
        }
        // Times are concatenated unchanged, so a null value appears as the text "null" after its
        // label.
        helper.setText(R.id.stopPredictStartTime, "预计发车时间：" + item.getStart_time());
        helper.setText(R.id.stopRealStartTime, "实际发车时间：" + item.getDepart_time());
        helper.setText(R.id.stopPredictEndTime, "预计到车时间：" + item.getEnd_time());
        helper.setText(R.id.stopRealEndTime, "实际到车时间：" + item.getReach_time());
    }



}
