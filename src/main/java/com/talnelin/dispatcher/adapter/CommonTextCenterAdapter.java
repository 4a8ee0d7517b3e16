/*
 * Shows each ExceptionItemBean's name as a single centred text row, using the one layout
 * registered for item type 0, with no selection or click state of its own.
 */
package com.talnelin.dispatcher.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionItemBean;

import java.util.List;

public class CommonTextCenterAdapter extends BaseMultiItemQuickAdapter<ExceptionItemBean, BaseViewHolder> {

    public CommonTextCenterAdapter(List<ExceptionItemBean> data) {
        super(data);
        addItemType(0, R.layout.list_item_text_center);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExceptionItemBean bean) {
        holder.setText(R.id.tv_text, bean.name);
    }
}
