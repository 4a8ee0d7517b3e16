/*
 * Binds entries the same way as CommenMyflexboxAdapter but inflates the exception filter item
 * layout. Each entry becomes one tag view whose text comes from a String, a WishConditionModel or
 * toString. The base adapter supplies textColor, and selected models get the base's selected
 * styling.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WishConditionModel;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;

import java.util.List;

public class CommenRightFlexboxAdapter extends MyFlexBoxLayout.BaseAdapter {
    public CommenRightFlexboxAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getItemView(final int position) {
        View convertView = makeItemView(R.layout.list_exception_filter_item);
        TextView txt = (TextView) convertView.findViewById(R.id.txt);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        txt.setTextColor(textColor);
        if (mDatas.get(position) instanceof String) {
            txt.setText((String) mDatas.get(position));
        } else if (mDatas.get(position) instanceof WishConditionModel) {
            WishConditionModel model = (WishConditionModel) mDatas.get(position);
            // Unselected models get no extra styling and keep the layout's defaults.
            if (model.isSel()) {
                setSelItemInner(convertView, model);
            }
            // Only model text is truncated; Strings and other objects appear in full.
            txt.setText(truncateStr(model.getTxt()));
        } else {
            txt.setText(mDatas.get(position).toString());
        }
        // Zero keeps the layout's own text size; other values are applied as scaled pixels.
        if (textSize != 0) {
            txt.setTextSize(textSize);
        }
        allViews.add(convertView);
        return convertView;
    }
}
