/*
 * Displays search results as single text rows and colours the first match of the current search
 * keyword in each row. An item's view type, 0 to 3, decides whether its row shows the carrier
 * name, the name, the driver name or the plate; all four types share one layout. The keyword is
 * passed in with every new or appended page of data and kept in a field, so each binding pass uses
 * the most recent keyword.
 */
package com.talnelin.dispatcher.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionListItem;

import java.util.List;

public class ExceptionListAdapter extends BaseMultiItemQuickAdapter<ExceptionListItem, BaseViewHolder> {
    private String key = "";
    private int billType = 1;

    public ExceptionListAdapter(List<ExceptionListItem> data) {
        super(data);
        addItemType(0, R.layout.layout_exception_item);
        addItemType(1, R.layout.layout_exception_item);
        addItemType(2, R.layout.layout_exception_item);
        addItemType(3, R.layout.layout_exception_item);
    }

    /**
     * The key is stored before the refresh so rows rebound by setNewData already use it. The key
     * is shared by all rows, not kept per page.
     */
    public void setNewData(List<ExceptionListItem> data, String key) {
        this.key = key;
        setNewData(data);
    }

    /**
     * Same ordering as setNewData: appended rows and rows rebound later all use this key.
     */
    public void addData(List data, String key) {
        this.key = key;
        addData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExceptionListItem item) {
        int type = helper.getItemViewType();
        // Registers the text view with the adapter's child-click callback, so the host receives
        // taps on the row text itself.
        helper.addOnClickListener(R.id.tv);
        if (type == 0) {
            helper.setText(R.id.tv, getMultiColoruText(item.getCarrier_name(), key));
        } else if (type == 1) {
            helper.setText(R.id.tv, getMultiColoruText(item.getName(), key));
        } else if (type == 2) {
            helper.setText(R.id.tv, getMultiColoruText(item.getDriver_name(), key));
        } else if (type == 3) {
            helper.setText(R.id.tv, getMultiColoruText(item.getPlate(), key));
        }
    }

    //设置搜索出来的文字高亮
    private SpannableString getMultiColoruText(String content, String key) {
        // Only the first occurrence is coloured: content "ABCAB" with key "AB" colours characters
        // 0 to 2 and leaves the second "AB" plain.
        SpannableString spr = new SpannableString(content);
        if (content.contains(key)) {
            spr.setSpan(new ForegroundColorSpan(Color.parseColor("#008EF1")), content.indexOf(key),
                    content.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spr;
    }
}
