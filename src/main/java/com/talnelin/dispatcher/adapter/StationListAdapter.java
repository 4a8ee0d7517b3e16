/*
 * Shows one plain text row per entry, putting the entry's name into the tv_waybill_no view of
 * search_list_item.
 */
package com.talnelin.dispatcher.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.SimpleListResponse;

import java.util.List;

/**
 * 站点列表适配器
 */
public class StationListAdapter extends BaseMultiItemQuickAdapter<SimpleListResponse.Data, BaseViewHolder> {

    /**
     * Type 0 is the only registered layout, so every item must report type 0.
     */
    public StationListAdapter(List<SimpleListResponse.Data> data) {
        super(data);
        addItemType(0, R.layout.search_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SimpleListResponse.Data item) {
        helper.setText(R.id.tv_waybill_no, item.name);
    }
}
