/*
 * Binds a list of image items to grid cells, loading each picture with Glide and marking the cells
 * whose item is in the selection list. The adapter only reads the selection. A tap on a cell's
 * toggle goes to the registered listener with the position, the toggle's new checked state and the
 * check-mark view, and that listener has to change selectedDataList and the mark itself. Both
 * lists are kept by reference, so changes the caller makes to them appear at the next getView, for
 * example after notifyDataSetChanged.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.util.ImageItem;

import java.util.ArrayList;

/**
 * Grid of device images. Each cell shows the picture, a toggle over it and a check mark shown
 * while the image is in the selected list; a tap on the toggle goes to the listener, which
 * updates the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<ImageItem> dataList;
    /**
     * Membership is tested with contains, so it follows ImageItem's equals, which is identity
     * unless ImageItem overrides it.
     */
    private final ArrayList<ImageItem> selectedDataList;
    private OnItemClickListener mOnItemClickListener;

    public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
        mContext = c;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled cell keeps its ViewHolder in the tag, so findViewById runs only when a cell
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_view);
            holder.toggleButton = convertView.findViewById(R.id.toggle_button);
            holder.choosetoggle = convertView.findViewById(R.id.choosedbt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = dataList.get(position);
        Glide.with(mContext).load(item.imagePath).centerCrop()
                .placeholder(R.drawable.plugin_camera_no_pictures).into(holder.imageView);
        boolean selected = selectedDataList.contains(item);
        holder.toggleButton.setChecked(selected);
        holder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind so a recycled cell reports its current position.
        // ToggleButton flips its state before onClick runs, so isChecked() is already the new
        // state.
        holder.toggleButton.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder.toggleButton, position,
                        holder.toggleButton.isChecked(), holder.choosetoggle);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, ImageView chooseBt);
    }

    private static class ViewHolder {
        ImageView imageView;
        ToggleButton toggleButton;
        ImageView choosetoggle;
    }
}
