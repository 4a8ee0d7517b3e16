/*
 * Shows a single-choice list of named options; the selected entry's text is drawn in the primary
 * colour and the rest in color33. Selection lives in each bean's isSelected flag. Both setSelect
 * overloads rewrite the flags across the whole data list and then redraw every row. isSelect
 * reports whether any flag is set.
 */
package com.talnelin.dispatcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionItemBean;

import java.util.List;

public class ExceptionTypeAdapter extends BaseMultiItemQuickAdapter<ExceptionItemBean, BaseViewHolder> {

    private Context context;

    public ExceptionTypeAdapter(Context context, List<ExceptionItemBean> data) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.layout_select_item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, ExceptionItemBean item) {
        switch (item.getItemType()) {
            case 0:
                // The colour is recomputed from the flag on every bind, so flag changes only
                // appear after the notifyDataSetChanged calls below.
                if (item.isSelected) {
                    helper.setTextColor(R.id.txt, context.getResources().getColor(R.color.colorPrimary));
                } else {
                    helper.setTextColor(R.id.txt, context.getResources().getColor(R.color.color33));
                }
                helper.setText(R.id.txt, item.name);
                break;
        }
    }

    /**
     * Clears every other entry and toggles the chosen one, so selecting the same position twice
     * leaves nothing selected. For example, if position 2 is selected, setSelect(2) turns all
     * flags false. pos must be a valid index, or get throws IndexOutOfBoundsException.
     */
    public void setSelect(int pos) {
        for (int i = 0; i < getData().size(); i++) {
            if (i != pos) {
                getData().get(i).isSelected = false;
            }
        }

        getData().get(pos).isSelected = !getData().get(pos).isSelected;
        notifyDataSetChanged();
    }

    /**
     * Matches by equals, so every entry with that name becomes selected. A name with no match
     * clears the selection.
     */
    public void setSelect(String name) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).name.equals(name)) {
                getData().get(i).isSelected = true;
            } else {
                getData().get(i).isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list without stopping early. It returns false for an empty list.
     */
    public boolean isSelect() {
        boolean isSelect = false;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelected) {
                isSelect = true;
            }
        }

        return isSelect;
    }

}
