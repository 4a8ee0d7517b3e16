/*
 * Feeds a list widget with one row per route stop, showing an icon, the station name and one or
 * two time labels picked by the stop's type. getView reuses the recycled row when one is passed in
 * and keeps its child views in a ViewHolder stored as the row's tag, so the lookups run only when
 * a row is first inflated. The constructor keeps the caller's list reference, so rows follow later
 * changes to that list once the widget redraws.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.StopsBean;

import java.util.List;

public class StopsAdapter extends BaseAdapter {

    Context mcontext;
    List<StopsBean> mdata;

    public StopsAdapter(Context mcontext, List<StopsBean> mdata) {
        this.mcontext = mcontext;
        this.mdata = mdata;
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached; otherwise the holder set earlier through setTag is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.stops_item, null);
            holder = new ViewHolder();
            holder.tv_stime = (TextView) convertView.findViewById(R.id.tv_stime);
            holder.tv_etime = (TextView) convertView.findViewById(R.id.tv_etime);
            holder.iv_stop = (ImageView) convertView.findViewById(R.id.iv_stop);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StopsBean bean = mdata.get(position);

        // Type 1 shows only the departure time in tv_stime. Type 2 shows departure in tv_etime and
        // arrival in tv_stime. Type 3 shows only arrival in tv_etime. Each case sets visibility
        // explicitly because a reused row may have hidden a view for another type. Any other type
        // changes nothing, so the row keeps whatever the reused view last showed.
        switch (bean.getType()) {
            case 1:
                //起点
                holder.iv_stop.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.creat_icon_shi));
                holder.tv_etime.setVisibility(View.GONE);
                holder.tv_stime.setText("发车时间:" + bean.getSendTime());
                holder.tv_stime.setVisibility(View.VISIBLE);
                holder.tv_address.setText(bean.getStationName());
                break;
            case 2:
                holder.iv_stop.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.creat_icon_jing));
                holder.tv_etime.setText("发车时间:" + bean.getSendTime());
                holder.tv_etime.setVisibility(View.VISIBLE);
                holder.tv_address.setText(bean.getStationName());
                holder.tv_stime.setText("到车时间" + bean.getEndTime());
                holder.tv_stime.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.iv_stop.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.creat_icon_zhong));
                holder.tv_stime.setVisibility(View.GONE);
                holder.tv_address.setText(bean.getStationName());
                holder.tv_etime.setVisibility(View.VISIBLE);
                holder.tv_etime.setText("到车时间" + bean.getEndTime());
                break;

        }
        return convertView;
    }

    /**
     * Holds the four child views found at inflation so later binds skip findViewById.
     */
    static class ViewHolder {
        TextView tv_stime, tv_etime, tv_address;
        ImageView iv_stop;
    }
}
