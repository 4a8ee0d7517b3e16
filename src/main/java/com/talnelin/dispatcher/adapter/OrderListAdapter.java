/*
 * Shows one row per order: line name, order number, carrier name, creation time and expected
 * arrival time. The order-state icon is not set here; ViewUtils.setOnOrderStateImageView chooses
 * it from item.order_status.
 */
package com.talnelin.dispatcher.adapter;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.OrderListResponse;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseMultiItemQuickAdapter<OrderListResponse.DataBean, BaseViewHolder> {
    /**
     * Type 0 is the only registered layout, so every item must report item type 0.
     */
    public OrderListAdapter(List<OrderListResponse.DataBean> data) {
        super(data);
        addItemType(0, R.layout.layout_order_list_item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, OrderListResponse.DataBean item) {
        // 线路名称
        helper.setText(R.id.tv_line_name, item.line_name);
        // 订单状态
        ImageView view = helper.getView(R.id.iv_way_state);
        // All mapping from status to image is done inside ViewUtils, so changes to state icons
        // belong there.
        ViewUtils.setOnOrderStateImageView(view, item.order_status);
        // 订单号
        helper.setText(R.id.order_number, item.order_number);
        // 承运商名称
        helper.setText(R.id.carrier_name, item.carrier_name);
        // 订单创建时间
        helper.setText(R.id.tv_create_time, item.create_date);
        // 预达时间
        helper.setText(R.id.tv_arrive_time, item.antipate_arrive_time);
    }
}
