// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter over a list, with row clicks and load-more paging.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are bound by {@link #convert}. With a load-more listener set and rows present, a footer row
 * follows the list; binding it (the user reached the end) asks for the next page, until
 * {@link #loadMoreEnd} says there is none; after {@link #loadMoreFail} a tap on the footer asks again. The holders are plain {@link BaseViewHolder}s, so K is
 * BaseViewHolder in every subclass.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int FOOTER = Integer.MIN_VALUE;
    private static final int IDLE = 0, LOADING = 1, END = 2, END_GONE = 3, FAIL = 4;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private int loadState = IDLE;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private OnItemClickListener<T> itemClickListener;
    private OnItemChildClickListener<T> itemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Replaces the rows (null clears them) and allows loading more again. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        loadState = IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
        notifyDataSetChanged();
    }

    /** The requested page has arrived: the next time the end is reached, the next page is asked for. */
    public void loadMoreComplete() {
        loadState = IDLE;
    }

    /** No more pages: the footer says so, or is removed when gone is true. */
    public void loadMoreEnd(boolean gone) {
        loadState = gone ? END_GONE : END;
        notifyDataSetChanged();
    }

    /** The requested page failed: the footer says so, and a tap on it asks for the page again. */
    public void loadMoreFail() {
        loadState = FAIL;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> listener) {
        itemChildClickListener = listener;
    }

    void onChildClick(View view, int position) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    int getItemType(int position) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return layoutResId;
    }

    private boolean hasFooter() {
        return loadMoreListener != null && !data.isEmpty() && loadState != END_GONE;
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? getItemType(position) : FOOTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == FOOTER) {
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setOnClickListener(v -> {
                if (loadState == FAIL) {
                    loadState = IDLE;
                    notifyDataSetChanged();
                }
            });
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != FOOTER) {
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position < data.size()) {
            convert(holder, data.get(position));
            return;
        }
        ((TextView) holder.itemView).setText(loadState == END ? "没有更多数据了" : loadState == FAIL ? "加载失败，请点我重试" : "正在加载...");
        if (loadState == IDLE) {
            loadState = LOADING;
            // Posted: the listener may change the rows, which is not allowed during a layout pass.
            recyclerView.post(loadMoreListener::onLoadMoreRequested);
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, ?> adapter, View view, int position);
    }
}
