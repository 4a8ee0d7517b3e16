/*
 * Shows POI search results with a name and address, plus a choose marker whose colour and
 * background follow each bean's isSelected flag. setSelect keeps at most one flag set and redraws
 * the list. getSelectIndex reads the flags back so the caller can tell which result was picked.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.PoiInfoBean;

import java.util.List;

public class ChoosePoiAddressAdapter extends BaseMultiItemQuickAdapter<PoiInfoBean, BaseViewHolder> {
    private Context context;

    public ChoosePoiAddressAdapter(Context context, List<PoiInfoBean> data) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.layout_select_poi_address_itme);
    }

    @Override
    protected void convert(BaseViewHolder holder, PoiInfoBean bean) {
        switch (bean.getItemType()) {
            case 0:
                // Selected rows use the primary colour on the blue select background; unselected
                // rows use the half-style blue background.
                if (bean.isSelected) {
                    holder.setTextColor(R.id.tv_choose, context.getResources().getColor(R.color.colorPrimary));
                    holder.setBackgroundRes(R.id.tv_choose, R.drawable.bg_blue_radius_select);

                } else {
                    holder.setTextColor(R.id.tv_choose, context.getResources().getColor(R.color.color22));
                    holder.setBackgroundRes(R.id.tv_choose, R.drawable.bg_blue_radius_half);
                }
                holder.setText(R.id.tv_name, bean.name);
                holder.setText(R.id.tv_address, bean.address);
                break;
        }
    }

    /**
     * Clears every other row and toggles this one, so calling it twice on the same position leaves
     * no row selected.
     */
    public void setSelect(int position) {
        //设置选中position
        for (int i = 0; i < getData().size(); i++) {
            if (i != position) {
                getData().get(i).isSelected = false;
            }
        }
        getData().get(position).isSelected = !getData().get(position).isSelected;
        notifyDataSetChanged();
    }

    /**
     * Stops at the first selected row. Because the fallback is also 0, a caller can't tell
     * "nothing chosen" from "first row chosen" without checking isSelected itself.
     */
    public int getSelectIndex() {
        int selectIndex = 0;
        //获取选中position，没有选中项时为0
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelected) {
                selectIndex = i;
                break;
            }
        }
        return selectIndex;
    }
}
