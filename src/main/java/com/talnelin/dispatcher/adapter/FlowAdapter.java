/*
 * Shows a list of strings as rows and forwards taps to an OnItemClickListen with the row position.
 * An optional data list, indexed in parallel with the strings, adds a per-row state. For type 1
 * its entries are read as VehicleResponse.DataBean and the state view appears when is_onway is
 * "1". For every other type they are read as WayLineResponse.DataBean and the state view shows a
 * B-line or C-line label. When a key is given, its first occurrence in the text is coloured. The
 * constructors only choose which of list, data, type and key are set.
 */
package com.talnelin.dispatcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.talnelin.dispatcher.bean.VehicleResponse;
import com.talnelin.dispatcher.bean.WayLineResponse;

import java.util.List;

public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> list;
    private final Context context;
    boolean isAll;
    //1:车辆数据，其他:线路数据
    private int type = 0;
    private String key;
    /**
     * Must be set through setItemClickListen before any row is tapped, because the click handlers
     * call it without a null check.
     */
    private OnItemClickListen onItemClickListen;

    /**
     * Read at the same index as list, so when present it must have at least as many entries as
     * list. Its element class has to match type, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    private List<Object> data;

    public FlowAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    public FlowAdapter(Context context, List<String> list, List<Object> data) {
        this.data = data;
        this.list = list;
        this.context = context;
    }

    public FlowAdapter(Context context, List<String> list, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    public FlowAdapter(Context context, List<String> list, int type, boolean isAll) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.isAll = isAll;
    }

    public FlowAdapter(Context context, List<String> list, List<Object> data, int type, String key) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.key = key;
        this.data = data;
    }

    public FlowAdapter(Context context, List<String> list, int type, String key) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.key = key;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 2 uses flow_item_two. Type 1 and every other value use flow_item.
        if (type == 1) {
            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item, parent, false));
        } else if (type == 2) {
            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item_two, parent, false));
        } else {
            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item, parent, false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyHolder h = (MyHolder) holder;

        // A null or empty key skips highlighting and shows the plain string.
        h.text.setText(TextUtils.isEmpty(key) ? list.get(position) : getMultiColoruText(list.get(position), key));
        if (type == 1) {
            if (data != null) {
                // INVISIBLE rather than GONE keeps the state view's space, so rows with and
                // without the marker line up.
                if (((VehicleResponse.DataBean) data.get(position)).getIs_onway().equals("1")) {
                    h.state.setVisibility(View.VISIBLE);
                } else {
                    h.state.setVisibility(View.INVISIBLE);
                }
                // findViewById returns null when the inflated layout has no iv_left, hence the
                // check.
                if (h.iv_left != null) {
                    h.iv_left.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final value captured when the row was bound, so it is the
                    // index reported to the listener.
                    onItemClickListen.onItemClick(v, position);
                }
            });
        } else {
            if (data != null) {
                // Any line_property other than exactly "B", including other letters, is labelled
                // as a C line.
                if (((WayLineResponse.DataBean) data.get(position)).getLine_property().equals("B")) {
                    h.state.setText("B线");
                } else {
                    h.state.setText("C线");
                }
                if (h.iv_left != null) {
                    h.iv_left.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListen.onItemClick(v, position);
                }
            });
        }
    }

    //设置搜索出来的文字高亮
    private SpannableString getMultiColoruText(String content, String key) {
        SpannableString spr = new SpannableString(content);
        if (content.contains(key)) {
            // Colours only the first match: "京A12A1" with key "A1" colours indexes 1 to 3 only.
            spr.setSpan(new ForegroundColorSpan(Color.parseColor("#008EF1")), content.indexOf(key),
                    content.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spr;
    }

    @Override
    public int getItemCount() {
        // The row count comes from list alone; data is never consulted for size.
        return list.size();
    }

    /**
     * Looks each view up once per holder. A view that is absent from the chosen layout stays null.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final TextView state;
        private final ImageView iv_left;

        MyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.flow_text);
            state = (TextView) itemView.findViewById(R.id.state);
            iv_left = (ImageView) itemView.findViewById(R.id.iv_left);
        }
    }

    public void setAll(boolean all) {
        isAll = all;
        notifyDataSetChanged();
    }

    public void setItemClickListen(OnItemClickListen itemClickListen) {
        this.onItemClickListen = itemClickListen;
    }

    public interface OnItemClickListen {
        void onItemClick(View v, int position);
    }
}
