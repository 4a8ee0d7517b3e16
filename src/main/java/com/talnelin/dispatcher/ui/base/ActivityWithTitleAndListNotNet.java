/*
 * A local-data variant of the list screen, with the same ListView, pull-to-refresh, footer, empty
 * view and back-to-top button. Here loadNextPage calls the subclass's onDateHandle() directly
 * instead of making a request. A load starts from pullToRefresh (first resume, an OK activity
 * result) or from tryLoadNextPage (swipe, footer tap, reaching the bottom) and sets isLoading.
 * isLoading stays set until the items reach onPageLoaded, which ends the load, fills or hides the
 * empty view, sets the footer and replaces or appends rows.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.AccountMgr;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public abstract class ActivityWithTitleAndListNotNet<T_ITEM> extends ActivityWithTitleBar implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Request code whose OK result triggers a first-page reload.
     */
    protected static final int RQ_CHANGE_SOMETHING = 1;
    protected MyAdapter<T_ITEM> adapter;
    protected AccountMgr mgr;
    protected ListView lv;

    /**
     * Footer states for updateFooterStatus: MORE attaches a tappable footer, LOADING attaches it
     * with a spinner, NO_MORE removes it.
     */
    protected final int MORE = 0;
    protected final int LOADING = 1;
    protected final int NO_MORE = 2;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Set by onPageLoaded after a result shorter than a page, or after any non-paged result; while
     * true, no load starts from scrolling or the footer.
     */
    private boolean noMore = false;
    /**
     * Set when a load starts and cleared only in onPageLoaded, so if onPageLoaded is never called,
     * every later load stays blocked.
     */
    private boolean isLoading = false;
    protected int lastFirstVisibleItem = 0;
    protected int maxVisibleItemCount = 0;
    protected Button btn_to_top;
    private TextView footer_tv;
    private ProgressBar footer_progress;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyImg;
    /**
     * Injected targets of the public setEmpty_* setters; the load path uses emptyText and emptyImg
     * instead, which findViews looks up.
     */
    @ViewInject(R.id.empty_img)
    ImageView empty_img;
    @ViewInject(R.id.empty_text)
    TextView empty_text;
    /**
     * Back-to-top animates unless the user has scrolled five screens down; the flag is reset after
     * each instant jump.
     */
    protected boolean moveWithFlash = true;

    /**
     * 0 hides the image and any other id shows it; nothing happens if the injected field is null.
     */
    public void setEmpty_img(int res) {
        if (empty_img == null) {
            return;
        }
        if (res != 0) {
            empty_img.setVisibility(View.VISIBLE);
            empty_img.setImageResource(res);
        } else {
            empty_img.setVisibility(View.GONE);
        }
    }

    public void setEmpty_text(int res) {
        if (res != 0) {
            setEmpty_text(getString(res));
        } else {
            empty_text.setVisibility(View.GONE);
        }
    }

    public void setEmpty_text(String text) {
        if (empty_text == null) {
            return;
        }
        empty_text.setVisibility(View.VISIBLE);
        empty_text.setText(text);
    }

    private View footView;

    /**
     * Called synchronously for every load. The subclass produces the items and must pass them to
     * onPageLoaded to end the load.
     */
    protected abstract void onDateHandle();

    protected abstract boolean getRequestMode();

    protected String getEmptyText() {
        return "没有内容";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the resume count so the next onResume counts as the first.
        onResumeCounter = 0;

        mgr = new AccountMgr(this);

        mSwipeLayout.setOnRefreshListener(this);
        changeLv(lv);

        // A placeholder until the first onPageLoaded replaces or hides it.
        emptyText.setText("正在加载");
        lv.setEmptyView(emptyView);
        // The footer is added before the adapter so the list accepts it; updateFooterStatus later
        // removes and re-adds it.
        lv.addFooterView(footView);
        adapter = newAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private int preLast;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        int firstVisiableChildView = 0;
                        if (lv != null && lv.getChildCount() != 0) {
                            firstVisiableChildView = lv.getChildAt(0).getTop();
                        }
                        // Swipe refresh works only when the list is fully at the top: row 0 first,
                        // with its top not cut off.
                        mSwipeLayout.setEnabled((firstVisibleItem == 0) && (firstVisiableChildView >= 0));
                        //根据滚动位置隐藏回到顶部按钮
                        if ((firstVisibleItem + visibleItemCount) >= 2 * visibleItemCount &&
                                firstVisibleItem > lastFirstVisibleItem) {
                            // With 10 visible rows, the button appears when scrolling down past
                            // firstVisibleItem 10 (20 >= 20); from firstVisibleItem 40 (50 >= 50)
                            // the return jump is instant.
                            if ((firstVisibleItem + visibleItemCount) >= 5 * visibleItemCount) {
                                moveWithFlash = false;//超过5个页面后，回到顶部时采取无动画直接移动
                            }
                            btn_to_top.setVisibility(View.VISIBLE);
                        } else {
                            // Hidden when scrolling up within the first screen; otherwise left
                            // unchanged.
                            if ((firstVisibleItem + visibleItemCount) < 2 * visibleItemCount &&
                                    firstVisibleItem < lastFirstVisibleItem) {
                                btn_to_top.setVisibility(View.GONE);
                            }
                        }
                        //更新第一个可见元素的位置
                        lastFirstVisibleItem = firstVisibleItem;

                        // The footer counts in totalItemCount, so this triggers when the footer
                        // comes into view.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        //滑到底部时自动加载
                        if (lastItem == totalItemCount) {
                            // preLast holds the bottom count that last triggered a load, so
                            // repeated scroll events at the same end do not reload.
                            if (preLast != lastItem) {    //to avoid multiple calls for last item
                                preLast = lastItem;
                                //load more
                                if (!noMore) {
                                    if (loadByPage()) {
                                        tryLoadNextPage(true);
                                    }
                                }
                            }
                        }
                    }
                }
        );
        btn_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moveWithFlash) {
                    lv.smoothScrollToPosition(0);
                } else {
                    lv.setSelection(0);
                    moveWithFlash = true;
                }
            }
        });
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap loads even when loadByPage is false, as long as noMore is false.
                if (!noMore) {
                    tryLoadNextPage(true);
                }
            }
        });
    }

    /**
     * Return true for sources paged by tens; this enables bottom auto-load and the 10-item end
     * test.
     */
    protected boolean loadByPage() {
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Inflated without a parent so the same view can be attached as a footer, removed and
        // attached again.
        footView = getLayoutInflater().inflate(R.layout.footer, null);
        footer_tv = footView.findViewById(R.id.tv);
        footer_progress = footView.findViewById(R.id.progress);
        lv = (ListView) findViewById(android.R.id.list);
        emptyText = findViewById(R.id.empty_text);
        emptyImg = findViewById(R.id.empty_img);
        emptyView = (LinearLayout) findViewById(android.R.id.empty);
        btn_to_top = findViewById(R.id.btn_to_top);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_with_title_and_list;
    }

    protected void changeLv(ListView lv) {

    }

    protected abstract MyAdapter<T_ITEM> newAdapter();

    private long onResumeCounter;

    /**
     * Automatic reload on the first onResume; return false to wait for a swipe or an explicit
     * call.
     */
    protected boolean autoRefreshForFirstResume() {
        return true;
    }

    /**
     * Return true to reload from page one on every later resume.
     */
    protected boolean autoRefreshForSecondAndLaterResume() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ++onResumeCounter;
        if (1L == onResumeCounter) {
            if (autoRefreshForFirstResume()) {
                pullToRefresh();
            }
        } else {
            if (autoRefreshForSecondAndLaterResume()) {
                pullToRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already set the layout refreshing, so this load replaces the rows
        // and shows no footer spinner.
        tryLoadNextPage(false);
    }

    /**
     * Ignored while a load is pending. The swipe layout is left as it is, so outside a swipe the
     * result is appended.
     */
    protected void tryLoadNextPage(boolean showFoot) {
        if (!isLoading) {
            emptyText.setText("正在加载");
            if (showFoot) {
                updateFooterStatus(LOADING);
            }
            isLoading = true;
            loadNextPage();
        }
    }

    /**
     * Sets the spinner before loading so onPageLoaded and nextPageIndex treat the load as page
     * one.
     */
    public void pullToRefresh() {
        if (!isLoading) {
            mSwipeLayout.setRefreshing(true);
            isLoading = true;
            loadNextPage();
        }
    }

    private boolean isRefreshingFirstPage() {
        return mSwipeLayout.isRefreshing();
    }

    private void loadNextPage() {
        // No request is made; the load is whatever onDateHandle does.
        onDateHandle();
    }

    protected String getClassName() {
        return this.getClass().getName();
    }


    protected void onPageLoaded(List<T_ITEM> added) {
        // Read before the spinner is stopped below, because the clear-or-append choice depends on
        // it.
        boolean refreshingFirstPage = isRefreshingFirstPage();
        if (added.size() > 0) {
            mSwipeLayout.setRefreshing(false);
            isLoading = false;
            emptyText.setVisibility(View.GONE);
            emptyImg.setVisibility(View.GONE);
        } else {
            mSwipeLayout.setRefreshing(false);
            isLoading = false;
            // An empty result shows the NO_MESSAGE string and the getEmptyImg image; a non-empty
            // result hides both.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.NO_MESSAGE));
            emptyImg.setVisibility(View.VISIBLE);
            emptyImg.setImageResource(getEmptyImg());
            noMore = false;
        }
        // Paged lists end on a result under 10 items (for example, 4 items remove the footer);
        // non-paged lists end after any result.
        if (loadByPage()) {
            if (added.size() < 10) {
                updateFooterStatus(NO_MORE);
                noMore = true;
            } else {
                updateFooterStatus(MORE);
                noMore = false;
            }
        } else {
            updateFooterStatus(NO_MORE);
            noMore = true;
        }

        if (refreshingFirstPage) {
            adapter.clear();
        }
        adapter.addMore(added);
        adapter.notifyDataSetChanged();
    }

    protected int nextPageIndex() {
        // Page 1 during a first-page reload, otherwise 1 + rows/10, so 30 rows ask for page 4 and
        // 35 rows also ask for page 4.
        return isRefreshingFirstPage() ? 1 : 1 + adapter.getCount() / 10;
    }

    /**
     * Override to choose the image shown when a load returns no items.
     */
    protected int getEmptyImg() {
        return R.mipmap.icon_no_waybill;
    }

    /**
     * The footer is added only when none is attached and removed only when one is, so repeated
     * calls keep at most one footer.
     */
    private void updateFooterStatus(int stat) {
        switch (stat) {
            case MORE:
                if (0 == lv.getFooterViewsCount()) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("更多");
                footer_progress.setVisibility(View.GONE);
                break;
            case LOADING:
                if (0 == lv.getFooterViewsCount()) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("正在加载");
                footer_progress.setVisibility(View.VISIBLE);
                break;
            case NO_MORE:
                if (lv.getFooterViewsCount() > 0) {
                    lv.removeFooterView(footView);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void toastCenter(String txt) {
        try {
            Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ArrayList-backed adapter, and subclasses must write getView. clear and addMore change the
     * data without notifying the list, so call notifyDataSetChanged afterward, as onPageLoaded
     * does.
     */
    protected abstract static class MyAdapter<T> extends BaseAdapter {

        protected List<T> data;
        protected Context context;
        protected LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            this.data = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        public void clear() {
            data.clear();
        }

        public void addMore(List<T> added) {
            data.addAll(added);
        }

        public void remove(T item) {
            data.remove(item);
        }

        public List<T> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift when rows are removed.
            return i;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case RQ_CHANGE_SOMETHING:
                pullToRefresh();
                break;
        }
    }

    protected void hideDivider() {
        lv.setDividerHeight(0);
    }
}
