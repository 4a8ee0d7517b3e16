/*
 * Builds its children from a companion BaseAdapter and keeps the selection only in each child's
 * selected flag, so child index and data index must stay equal. getSelItems maps selected children
 * back to mDatas by that index. setAdapter links the adapter and the layout both ways before
 * making the views, which lets getItemView call setSelItemInner on a view it is building.
 * onMeasure and onLayout apply the same wrap rule, one to size the view and one to place the
 * children, so a change to one has to be made to the other too. The selection colours and
 * backgrounds are read at every select, so set them before the first tap or preselection.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WishConditionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow of selectable chips: the adapter's item views are laid out left to right and wrap to a
 * new row when the width runs out. A tap selects a chip (one at a time in {@link #SINGLE_MODEL},
 * any number in {@link #Mutiple_MODEL}); a selected chip shows the adapter's selected background
 * and the layout's selected text colour, and is remembered as the view's selected state.
 */
public class MyFlexBoxLayout extends ViewGroup {

    public static final int SINGLE_MODEL = 1;
    public static final int Mutiple_MODEL = 2;

    private int selectModel = SINGLE_MODEL;
    /**
     * Both text colours start at 0, which as an ARGB int is fully transparent, until their setters
     * run.
     */
    private int selTextColor;
    private int unSelTextColor;
    private BaseAdapter adapter;
    private OnClickListener onClicklistener;

    public MyFlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectModel(int selectModel) {
        this.selectModel = selectModel;
    }

    public void setSelTextColor(int selTextColor) {
        this.selTextColor = selTextColor;
    }

    public void setUnSelTextColor(int unSelTextColor) {
        this.unSelTextColor = unSelTextColor;
    }

    public void setOnClicklistener(OnClickListener onClicklistener) {
        this.onClicklistener = onClicklistener;
    }

    public OnClickListener getOnClicklistener() {
        return onClicklistener;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /** Shows the adapter's items; any previous items and selection are dropped. */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Set before any item is made, because getItemView may call setSelItemInner, which goes
        // through this back-reference.
        adapter.flexBoxLayout = this;
        removeAllViews();
        adapter.allViews.clear();
        for (int i = 0; i < adapter.mDatas.size(); i++) {
            View item = adapter.getItemView(i);
            // An item that was already marked selected while being made keeps its selected
            // background.
            if (!item.isSelected()) {
                item.setBackgroundResource(adapter.getBgDrawableResId());
            }
            item.setMinimumWidth(adapter.getItemWidth());
            item.setMinimumHeight(adapter.getItemHeight());
            // Every child gets MarginLayoutParams here, and onMeasure and onLayout cast to that
            // type.
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(adapter.marginRL, adapter.marginTB, adapter.marginRL, adapter.marginTB);
            // Only a positive paddingRL replaces the item's own left and right padding; top and
            // bottom padding are kept.
            if (adapter.getPaddingRL() > 0) {
                item.setPadding(adapter.getPaddingRL(), item.getPaddingTop(), adapter.getPaddingRL(), item.getPaddingBottom());
            }
            if (adapter.itemShape > 0) {
                roundCorners(item, adapter.itemShape);
            }
            // The index is fixed when the view is made. removeItem rebuilds every view, so the
            // indices stay in step with the data.
            final int index = i;
            item.setOnClickListener(v -> onItemClick(index));
            addView(item, params);
        }
    }

    /** The data items of the selected chips, in list order. */
    public List<Object> getSelItems() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                items.add(adapter.mDatas.get(i));
            }
        }
        return items;
    }

    /** Clears the selection. */
    public void removeSelectedItemViews() {
        for (int i = 0; i < getChildCount(); i++) {
            selectItem(getChildAt(i), false);
        }
    }

    private void onItemClick(int index) {
        View item = getChildAt(index);
        boolean sel = !item.isSelected();
        // In single mode, selecting a chip first clears the others. Tapping the selected chip
        // again only clears it and leaves none selected.
        if (sel && selectModel == SINGLE_MODEL) {
            removeSelectedItemViews();
        }
        selectItem(item, sel);
        if (onClicklistener != null) {
            // The listener gets the selection after the change, for example one item after a
            // select, or an empty list after clearing in single mode.
            onClicklistener.OnItemClick(getSelItems(), index, selectModel);
        }
    }

    private void selectItem(View item, boolean sel) {
        item.setSelected(sel);
        // selDrawableResId is read straight from the adapter, so it has to be set before anything
        // is selected.
        item.setBackgroundResource(sel ? adapter.selDrawableResId : adapter.getBgDrawableResId());
        // Works for a TextView item or for a layout whose text child is R.id.txt. Other items
        // change only their background.
        TextView text = item instanceof TextView ? (TextView) item : (TextView) item.findViewById(R.id.txt);
        if (text != null) {
            text.setTextColor(sel ? selTextColor : unSelTextColor);
        }
    }

    private static void roundCorners(View item, final int radius) {
        item.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Computed from the view's size at the time the outline is taken, so the rounding
                // follows later size changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        item.setClipToOutline(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so every child goes on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0, usedWidth = 0, usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only when it already holds a chip, so a chip wider than maxWidth gets a
            // row of its own. With maxWidth 200 and chips 80 wide, the third chip would end at
            // 240, so it starts row two; usedWidth is 160 and the height covers two rows.
            if (rowWidth > 0 && rowWidth + w > maxWidth) {
                usedHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // Adds the height of the last row, which is still open when the loop ends.
        usedHeight += rowHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Same wrap test as in onMeasure, with the margins counted. The left and top margins
            // are added only when the child is placed.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            int left = x + lp.leftMargin, top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            // Row height includes the vertical margins, as in onMeasure, so both passes agree on
            // where each row starts.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    /** Item taps; OnDelete and OnEmpty come from adapters whose items can be removed. */
    public abstract static class OnClickListener {
        /**
         * Called after every tap with the current selection, the tapped index and the selection
         * mode.
         */
        public abstract void OnItemClick(List<Object> selectedItems, int index, int model);

        /**
         * Empty by default, so a subclass overrides only the callbacks it uses.
         */
        public void OnDelete(Object item) {
        }

        public void OnEmpty() {
        }
    }

    /**
     * Makes the chip views of a data list. Sizes are in px; item width and height are minimums.
     * The text view of an item is the item itself or its child R.id.txt.
     */
    public abstract static class BaseAdapter {
        private static final int MAX_TEXT_LENGTH = 10;

        private final Context context;
        private MyFlexBoxLayout flexBoxLayout;
        /**
         * Raw list whose indices match the layout's children.
         */
        protected List mDatas;
        protected int textColor;
        protected int textSize;
        protected List<View> allViews = new ArrayList<>();
        private int bgDrawableResId;
        private int selDrawableResId;
        private int itemWidth;
        private int itemHeight;
        private int paddingRL;
        private int marginRL;
        private int marginTB;
        private int itemShape;

        public BaseAdapter(Context context, List list) {
            this.context = context;
            this.mDatas = list;
        }

        public abstract View getItemView(int position);

        /**
         * Inflated without a parent, so the root's layout params are dropped; setAdapter supplies
         * the margins and minimum sizes instead.
         */
        public View makeItemView(int layoutRes) {
            return LayoutInflater.from(context).inflate(layoutRes, null);
        }

        /** Gives an item that is being made the selected look and state. */
        public void setSelItemInner(View itemView, WishConditionModel model) {
            // Needs setAdapter to have linked the layout first, because the back-reference is null
            // until then.
            flexBoxLayout.selectItem(itemView, true);
        }

        public String truncateStr(String text) {
            // Keeps at most ten characters and adds an ellipsis: a 12-character label becomes its
            // first 10 plus "…". Null passes through unchanged.
            return text != null && text.length() > MAX_TEXT_LENGTH ? text.substring(0, MAX_TEXT_LENGTH) + "…" : text;
        }

        public MyFlexBoxLayout getFlexBoxLayout() {
            return flexBoxLayout;
        }

        /** Removes the item from the data and shows the rest again. */
        public void removeItem(int position) {
            // Rebuilding through setAdapter drops every selection, not only the removed item's.
            mDatas.remove(position);
            flexBoxLayout.setAdapter(this);
        }

        /** Selects the item at the index, if there is one. */
        public void setSelItemIndex(int index) {
            // An out-of-range index does nothing. The click listener is not called for a selection
            // made here.
            if (index >= 0 && index < flexBoxLayout.getChildCount()) {
                if (flexBoxLayout.selectModel == SINGLE_MODEL) {
                    flexBoxLayout.removeSelectedItemViews();
                }
                flexBoxLayout.selectItem(flexBoxLayout.getChildAt(index), true);
            }
        }

        /** Selects every item whose text is one of the labels. */
        public void setSelItems(List<String> labels) {
            for (int i = 0; i < mDatas.size(); i++) {
                Object item = mDatas.get(i);
                // A WishConditionModel is matched by its label and anything else by
                // String.valueOf. Earlier selections are not cleared, even in single mode.
                String text = item instanceof WishConditionModel ? ((WishConditionModel) item).getTxt() : String.valueOf(item);
                if (labels.contains(text)) {
                    flexBoxLayout.selectItem(flexBoxLayout.getChildAt(i), true);
                }
            }
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public int getBgDrawableResId() {
            return bgDrawableResId;
        }

        public void setBgDrawableResId(int bgDrawableResId) {
            this.bgDrawableResId = bgDrawableResId;
        }

        public void setSelDrawableResId(int selDrawableResId) {
            this.selDrawableResId = selDrawableResId;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public int getPaddingRL() {
            return paddingRL;
        }

        public void setPaddingRL(int paddingRL) {
            this.paddingRL = paddingRL;
        }

        public void setMarginRL(int marginRL) {
            this.marginRL = marginRL;
        }

        public void setMarginTB(int marginTB) {
            this.marginTB = marginTB;
        }

        /** Corner radius of the items in px. */
        public void setItemShape(int itemShape) {
            // Zero or less leaves the corners square, since setAdapter rounds them only for a
            // positive value.
            this.itemShape = itemShape;
        }
    }
}
