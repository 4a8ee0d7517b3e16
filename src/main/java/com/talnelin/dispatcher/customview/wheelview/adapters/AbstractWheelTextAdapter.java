package com.talnelin.dispatcher.customview.wheelview.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text items for a WheelView. Each item is inflated from the item layout, shows
 * {@link #getItemText(int)} in its text view (the item itself, or its child itemTextResourceId)
 * and carries its index as an Integer tag. The current item's text is maxsize dp, the others
 * minsize dp.
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private final int itemResourceId;
    protected int itemTextResourceId;
    private final int currentItem;
    private final int maxsize;
    private final int minsize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view of one item; cycleNumber is 0, the wheel does not cycle. */
    public View getItem(int index, int cycleNumber, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView text = itemTextResourceId == 0 ? (TextView) convertView : (TextView) convertView.findViewById(itemTextResourceId);
        text.setText(getItemText(index));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, index == currentItem ? maxsize : minsize);
        convertView.setTag(index);
        return convertView;
    }

    /** Called with the wheel's item views whenever the centred item changes, to restyle them. */
    public void moveChange(ViewGroup parent, int currentItem) {
    }
}
