/*
 * Shows a list of options, each with a label and a checked or unchecked icon, all using one row
 * type. setSelect toggles the tapped item, clears every other item and redraws. getLabel and getId
 * then return the fields of the first selected item, or an empty string when none is selected.
 */
package com.talnelin.dispatcher.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.TempFrequencyResponse;

import java.util.List;

public class TempFrequencyAdapter extends BaseMultiItemQuickAdapter<TempFrequencyResponse.Item, BaseViewHolder> {

    public TempFrequencyAdapter(List<TempFrequencyResponse.Item> data) {
        super(data);
        addItemType(0, R.layout.layout_choose_frequency_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TempFrequencyResponse.Item item) {
        helper.setText(R.id.tv, item.label);

        if (item.isSelected) {
            helper.setImageResource(R.id.iv, R.mipmap.ic_checked);
        } else {
            helper.setImageResource(R.id.iv, R.mipmap.ic_unchecked);
        }
    }

    public void setSelect(int position) {
        // Clearing all other items first means a call leaves at most one item selected.
        for (int i = 0; i < getData().size(); i++) {
            if (i != position) {
                getData().get(i).isSelected = false;
            }
        }
        // A toggle, so tapping the selected item again deselects it and leaves nothing selected.
        // The position must be within the data, or get throws.
        getData().get(position).isSelected = !getData().get(position).isSelected;

        notifyDataSetChanged();
    }

    public String getLabel() {
        for (TempFrequencyResponse.Item item : getData()) {
            if (item.isSelected) {
                return item.label;
            }
        }
        return "";
    }

    public String getId() {
        for (TempFrequencyResponse.Item item : getData()) {
            if (item.isSelected) {
                return item.id;
            }
        }
        return "";
    }

    /**
     * Scans the whole list and is true when any item is selected, which matches getLabel and getId
     * returning a non-empty value.
     */
    public boolean hasSelect() {
        boolean result = false;
        for (TempFrequencyResponse.Item item : getData()) {
            if (item.isSelected) {
                result = true;
            }
        }
        return result;
    }
}
