/*
 * Lists exception reports, one line each, as location name and report type joined by a hyphen,
 * with the current search key highlighted in colour. The setNewData and addData overloads store
 * the key before handing the data to the base adapter. convert reads that key for every row it
 * binds, so all rows share one key.
 */
package com.talnelin.dispatcher.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionResponse;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.List;

public class ExceptionAdapter extends BaseMultiItemQuickAdapter<ExceptionResponse.DataBean.ItemsBean, BaseViewHolder> {
    /**
     * Starts empty; only the two key-taking overloads change it.
     */
    private String key = "";

    public ExceptionAdapter(List<ExceptionResponse.DataBean.ItemsBean> data) {
        super(data);
        addItemType(0, R.layout.layout_exception_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExceptionResponse.DataBean.ItemsBean bean) {
        int type = holder.getItemViewType();
        holder.addOnClickListener(R.id.tv);
        switch (type) {
            case 0:
                // ViewUtils turns the report type id into display text, and the location name and
                // a hyphen are put in front of it.
                holder.setText(R.id.tv, getMultiColoruText(bean.getLocation_name() + "-" + ViewUtils.getExceptionTypeTxtById(bean.getReport_type()), key));
                break;
        }
    }

    public void setNewData(List<ExceptionResponse.DataBean.ItemsBean> data, String key) {
        // The key is set before super.setNewData, whose refresh already binds rows with the new
        // key.
        this.key = key;
        super.setNewData(data);
    }

    public void addData(List<ExceptionResponse.DataBean.ItemsBean> data, String key) {
        // The key applies to all rows, so older rows are also highlighted with this key once they
        // are rebound.
        this.key = key;
        super.addData(data);
    }

    private SpannableString getMultiColoruText(String allText, String subStr) {
        SpannableString spannableString = new SpannableString(allText);
        // Only the first match is coloured, since indexOf finds the earliest one. For example,
        // "Dock A-Late" with key "Dock" colours indices 0 to 4. EXCLUSIVE_INCLUSIVE lets text
        // inserted at the span's end take the colour.
        if (allText.contains(subStr)) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#008EF1")), allText.indexOf(subStr), allText.indexOf(subStr) + subStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }
}
