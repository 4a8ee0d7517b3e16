/*
 * Shows a list of strings as rows in a RecyclerView. The type field picks the row layout and the
 * binding path. An optional second list, data, indexed like the first, holds a value per row that
 * is passed to MeasureVehicleActivity as "plate" when that row's state view is tapped. Row taps go
 * to the listener set through setItemClickListen. The key string only controls whether a search
 * icon shows on type 1 rows.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;

import java.util.List;

/**
 * @DESC 监听子控件adapter
 */

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> list;
    private OnItemClickListen onItemClickListen;
    /**
     * Type 2 inflates flow_item_two and every other value inflates flow_item. Binding treats type
     * 1 apart from all other values.
     */
    private int type = 0;
    /**
     * Read at the same position as list, so when it is non-null it needs an entry for every bound
     * row outside type 1.
     */
    private List<String> data;
    boolean isAll;
    private String key;

    /**
     * Each constructor sets only some optional fields and leaves the rest null, 0 or false. A null
     * data skips the state-view intent wiring and the icon logic, and an empty or null key hides
     * the search icon.
     */
    public VehicleAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    public VehicleAdapter(Context context, List<String> list, List<String> data) {
        this.data = data;
        this.list = list;
        this.context = context;
    }

    public VehicleAdapter(Context context, List<String> list, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    public VehicleAdapter(Context context, List<String> list, int type, boolean isAll) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.isAll = isAll;
    }

    public VehicleAdapter(Context context, List<String> list, List<String> data, int type, String key) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.key = key;
        this.data = data;
    }

    public VehicleAdapter(Context context, List<String> list, int type, String key) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.key = key;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 0 share the flow_item layout and differ only in how onBindViewHolder wires
        // them.
        if (type == 1) {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item, parent, false));
            return holder;
        } else if (type == 2) {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item_two, parent, false));
            return holder;
        } else {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item, parent, false));
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final MyHolder holder1 = (MyHolder) holder;
        holder1.text.setText(list.get(holder.getAdapterPosition()));
        if (type == 1) {
            // findViewById returns null when a layout has no iv_left, hence the check. The search
            // icon shows only when data is set and key is non-empty, and is hidden otherwise.
            if (data != null && holder1.iv_left != null) {
                if (!TextUtils.isEmpty(key)) {
                    holder1.iv_left.setVisibility(View.VISIBLE);
                    holder1.iv_left.setImageResource(R.mipmap.ic_search);
                } else {
                    holder1.iv_left.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check here, unlike MyHolder.onClick, so setItemClickListen must be
                    // called before any type 1 row is tapped. The position reported is the one
                    // captured when the row was bound.
                    onItemClickListen.onItemClick(v, position);


                }
            });
        } else {
            if (data != null) {
                final String bean = data.get(position);
                // This replaces the listener that MyHolder set on state. In this branch, tapping
                // state opens MeasureVehicleActivity with the row's data value and canModifyPlate
                // set to true, and does not notify onItemClickListen.
                holder1.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MeasureVehicleActivity.class);
                        intent.putExtra("plate", bean);
                        intent.putExtra("canModifyPlate", true);
                        context.startActivity(intent);
                    }
                });
                if (holder1.iv_left != null) {
                    holder1.iv_left.setVisibility(View.GONE);
                }

            }

            // A whole-row tap reports the position captured at bind time. Like the type 1 branch,
            // it requires a listener to be set.
            holder.itemView.setOnClickListener(v -> onItemClickListen.onItemClick(v, position));
        }
    }

    private SpannableString getMultiColoruText(String str, String key) {
        SpannableString ss = new SpannableString(str);
        if (str.contains(key)) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#008EF1")), str.indexOf(key), str.indexOf(key) + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setAll(boolean all) {
        isAll = all;
        notifyDataSetChanged();
    }

    /**
     * Both layouts must contain a state view, because its click listener is set unconditionally,
     * while iv_left may be absent. The default state tap reports the holder's current adapter
     * position and does nothing when no listener is set.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView text;
        private final TextView state;
        private final ImageView iv_left;

        MyHolder(View view) {
            super(view);
            text = view.findViewById(R.id.flow_text);
            state = view.findViewById(R.id.state);
            iv_left = view.findViewById(R.id.iv_left);
            state.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListen != null) {
                onItemClickListen.onItemClick(v, this.getAdapterPosition());
            }

        }
    }

    //定义接口
    public interface OnItemClickListen {
        /**
         * position indexes into the adapter's list of row strings.
         */
        void onItemClick(View view, int position);
    }

    //通过此方法将监听传递过来
    public void setItemClickListen(OnItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }
}
