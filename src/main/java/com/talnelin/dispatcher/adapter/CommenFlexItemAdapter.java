/*
 * Builds one tag view per position for MyFlexBoxLayout from a list of WishConditionModel or String
 * entries, and optionally lets the user remove a tag. When canDelete is on, a long press reveals
 * that tag's close icon and hides the icon shown before it. Tapping the icon reports the entry to
 * the layout's listener and removes it. When the last entry goes, the listener is also told the
 * list is empty. Of the styling values, getItemView applies only textSize.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WishConditionModel;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;

import java.util.List;

public class CommenFlexItemAdapter extends MyFlexBoxLayout.BaseAdapter {
    private int textMinWidth;
    private int textSize;
    private int bgDrawableResId = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int paddingRL;
    private int paddingTB;
    private boolean canDelete = false;
    /**
     * Holds the close icon currently shown. It is shared by all item views of this adapter, so
     * long presses leave at most one close icon visible.
     */
    private View curCloseImg;

    public CommenFlexItemAdapter(Context context, List list) {
        super(context, list);
    }

    public int getTextMinWidth() {
        return textMinWidth;
    }

    public void setTextMinWidth(int textMinWidth) {
        this.textMinWidth = textMinWidth;
    }

    @Override
    public int getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getBgDrawableResId() {
        return bgDrawableResId;
    }

    @Override
    public void setBgDrawableResId(int bgDrawableResId) {
        this.bgDrawableResId = bgDrawableResId;
    }

    @Override
    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public int getPaddingRL() {
        return paddingRL;
    }

    @Override
    public void setPaddingRL(int paddingRL) {
        this.paddingRL = paddingRL;
    }

    public int getPaddingTB() {
        return paddingTB;
    }

    public void setPaddingTB(int paddingTB) {
        this.paddingTB = paddingTB;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    @Override
    public View getItemView(final int position) {
        View itemView = makeItemView(R.layout.list_prepare_college_item);
        TextView txt = (TextView) itemView.findViewById(R.id.txt);
        // An entry that is neither a WishConditionModel nor a String shows empty text rather than
        // its toString.
        if (mDatas.get(position) instanceof WishConditionModel) {
            txt.setText(((WishConditionModel) mDatas.get(position)).getTxt());
        } else if (mDatas.get(position) instanceof String) {
            txt.setText((String) mDatas.get(position));
        } else {
            txt.setText("");
        }
        // Zero keeps the layout's own size. Any other value goes to TextView.setTextSize, which
        // treats it as scaled pixels.
        if (textSize != 0) {
            txt.setTextSize(textSize);
        }
        final View imgView = itemView.findViewById(R.id.img);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read and passed to the listener before removeItem runs, so the
                // listener receives the entry being deleted. With no layout attached or no
                // listener set, the entry is still removed.
                if (getFlexBoxLayout() != null && getFlexBoxLayout().getOnClicklistener() != null){
                    getFlexBoxLayout().getOnClicklistener().OnDelete(mDatas.get(position));
                }
                removeItem(position);
                // After removal, an empty or null data list triggers OnEmpty, using the same guard
                // as the delete callback.
                if (mDatas == null || mDatas.size() ==0){
                    if (getFlexBoxLayout() != null && getFlexBoxLayout().getOnClicklistener() != null){
                        getFlexBoxLayout().getOnClicklistener().OnEmpty();
                    }
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true even when deletion is off consumes the long press, so it is not
                // also handled as a plain click.
                if (!canDelete) {
                    return true;
                }
                // Hides the previously revealed icon first, keeping only one close icon open.
                if (curCloseImg != null) {
                    curCloseImg.setVisibility(View.GONE);
                }
                imgView.setVisibility(View.VISIBLE);
                curCloseImg = imgView;
                return true;
            }
        });
        allViews.add(itemView);
        return itemView;
    }
}
