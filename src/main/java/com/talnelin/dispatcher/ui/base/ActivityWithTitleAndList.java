/*
 * A base screen that shows server data in a ListView with pull-to-refresh, a load-more footer, an
 * empty view and a back-to-top button. A load starts from pullToRefresh (first resume, an OK
 * activity result) or from tryLoadNextPage (swipe, footer tap, reaching the bottom). Each path
 * sets isLoading and runs loadNextPage, which posts api() with params() through ApiCaller and
 * passes the raw response to the subclass's onDateHandle. onPageLoaded takes a list of new items,
 * sets the footer state and either replaces or appends rows. The swipe layout's refreshing flag
 * decides replace versus append, so that flag is shared state.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public abstract class ActivityWithTitleAndList<T_ITEM> extends ActivityWithTitleBar implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Request code for child activities; an OK result for it reloads the list from page one.
     */
    protected static final int RQ_CHANGE_SOMETHING = 1;
    protected MyAdapter<T_ITEM> adapter;
    protected AccountMgr mgr;
    protected ListView lv;

    /**
     * Footer states for updateFooterStatus: MORE shows a tappable footer, LOADING shows it with
     * its spinner, NO_MORE removes it.
     */
    protected final int MORE = 0;
    protected final int LOADING = 1;
    protected final int NO_MORE = 2;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Set once a result shorter than a page, or any non-paged result, arrives; while true, neither
     * reaching the bottom nor tapping the footer starts a load. A failure clears it so the user
     * can retry.
     */
    private boolean noMore = false;
    /**
     * Prevents overlapping requests; set before each request and cleared in the success or failure
     * callback.
     */
    private boolean isLoading = false;
    /**
     * Previous first visible position, compared in onScroll to tell scrolling down from scrolling
     * up.
     */
    protected int lastFirstVisibleItem = 0;
    protected int maxVisibleItemCount = 0;
    protected Button btn_to_top;
    private TextView footer_tv;
    private ProgressBar footer_progress;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyImg;
    /**
     * These injected fields are what the public setEmpty_* setters change; the load callbacks
     * instead update emptyText and emptyImg, which findViews looks up with the same ids.
     */
    @ViewInject(R.id.empty_img)
    ImageView empty_img;
    @ViewInject(R.id.empty_text)
    TextView empty_text;
    /**
     * When true, back-to-top animates. Scrolling five screens down turns it off so the jump is
     * instant, and it is turned on again after that jump.
     */
    protected boolean moveWithFlash = true;

    /**
     * A resource id of 0 hides the image and any other id shows it; nothing happens if the
     * injected view is null.
     */
    public void setEmpty_img(int res) {
        if(empty_img==null){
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

    /**
     * Makes the text visible as well as setting it; nothing happens if the injected view is null.
     */
    public void setEmpty_text(String text) {
        if(empty_text==null){
            return;
        }
        empty_text.setVisibility(View.VISIBLE);
        empty_text.setText(text);
    }

    private View footView;

    protected abstract String api();

    private ProgressDialog dlg;

    protected abstract boolean getRequestMode();

    protected String getEmptyText() {
        return "没有内容";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned in findViews, so they must be set by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        onResumeCounter = 0;

        mgr = new AccountMgr(this);

        mSwipeLayout.setOnRefreshListener(this);
        changeLv(lv);

        emptyText.setText("正在加载");
        lv.setEmptyView(emptyView);
        // The footer is added before setAdapter, which older ListView versions require; it starts
        // visible, and updateFooterStatus later removes or restores it.
        lv.addFooterView(footView);
        adapter = newAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Item count at which the last bottom-triggered load started, so reaching the
                    // same bottom again does not start another load.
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
                        // Swipe refresh is enabled only when row 0 is first and its top edge is
                        // not above the list, so a swipe partway down the list scrolls instead of
                        // refreshing.
                        mSwipeLayout.setEnabled((firstVisibleItem == 0) && (firstVisiableChildView >= 0));
                        //根据滚动位置隐藏回到顶部按钮
                        if ((firstVisibleItem + visibleItemCount) >= 2 * visibleItemCount &&
                                firstVisibleItem > lastFirstVisibleItem) {
                            // The button appears while scrolling down once firstVisibleItem is at
                            // least one screen in: with 8 visible rows and first 9, 17 >= 16. From
                            // four screens in (first 32, 40 >= 40) the return jump becomes
                            // instant.
                            if ((firstVisibleItem + visibleItemCount) >= 5 * visibleItemCount) {
                                moveWithFlash = false;//超过5个页面后，回到顶部时采取无动画直接移动
                            }
                            btn_to_top.setVisibility(View.VISIBLE);
                        } else {
                            // Hidden only while scrolling up within the first screen; between the
                            // two bands the visibility stays as it was.
                            if ((firstVisibleItem + visibleItemCount) < 2 * visibleItemCount &&
                                    firstVisibleItem < lastFirstVisibleItem) {
                                btn_to_top.setVisibility(View.GONE);
                            }
                        }
                        //更新第一个可见元素的位置
                        lastFirstVisibleItem = firstVisibleItem;

                        // totalItemCount includes the footer row, so this fires when the footer
                        // itself comes into view.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        //滑到底部时自动加载
                        if (lastItem == totalItemCount) {
                            if (preLast != lastItem) {    //to avoid multiple calls for last item
                                preLast = lastItem;
                                //load more
                                if (!noMore) {
                                    // Only paged lists load automatically at the bottom; for other
                                    // lists, only a footer tap can start a load here.
                                    if (loadByPage()) {
                                        tryLoadNextPage(true);
                                    }
                                }
                            }
                        }
                    }
                }
        );
        // Scrolls with animation over short distances; from far down it jumps with setSelection
        // and restores the animation flag for next time.
        btn_to_top.setOnClickListener(v -> {
            if (moveWithFlash) {
                lv.smoothScrollToPosition(0);
            } else {
                lv.setSelection(0);
                moveWithFlash = true;
            }
        });
        // A footer tap loads even when loadByPage is false, as long as noMore is false.
        footView.setOnClickListener(v -> {
            if (!noMore) {
                tryLoadNextPage(true);
            }
        });
    }

    /**
     * Return true when the API is paged by tens; this enables bottom auto-load and the 10-item end
     * test in onPageLoaded.
     */
    protected boolean loadByPage() {
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        mSwipeLayout = findViewById(R.id.swipe_container);
        // Inflated without a parent so the same view can be attached as a footer, removed and
        // attached again.
        footView = getLayoutInflater().inflate(R.layout.footer, null);
        footer_tv = footView.findViewById(R.id.tv);
        footer_progress = footView.findViewById(R.id.progress);
        lv = findViewById(android.R.id.list);
        emptyText = findViewById(R.id.empty_text);
        emptyImg = findViewById(R.id.empty_img);
        emptyView = findViewById(android.R.id.empty);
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
     * Return false to skip the automatic load on the first onResume.
     */
    protected boolean autoRefreshForFirstResume() {
        return true;
    }

    /**
     * Return true to reload from page one each time the screen returns to the foreground.
     */
    protected boolean autoRefreshForSecondAndLaterResume() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts resumes since onCreate, so 1 means the first show after creation.
        onResumeCounter++;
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
        // The swipe gesture has already put the layout in refreshing state, so this load counts as
        // a first-page reload and shows no footer spinner.
        tryLoadNextPage(false);
    }

    /**
     * Ignored while a request is pending. Otherwise it shows the loading text and, if asked, the
     * footer spinner. The swipe layout is not set to refreshing, so outside a swipe the result is
     * appended.
     */
    protected void tryLoadNextPage(boolean showFoot) {
        if (!isLoading) {
            emptyText.setText("正在加载");
            if (showFoot) {
                updateFooterStatus(1);
            }
            isLoading = true;
            loadNextPage();
        }
    }

    /**
     * Turns the swipe spinner on before loading, so isRefreshingFirstPage and nextPageIndex treat
     * the request as page one.
     */
    public void pullToRefresh() {
        if (!isLoading) {
            mSwipeLayout.setRefreshing(true);
            isLoading = true;
            loadNextPage();
        }
    }

    /**
     * True while the swipe spinner shows; it selects page 1 and makes onPageLoaded clear the old
     * rows.
     */
    private boolean isRefreshingFirstPage() {
        return mSwipeLayout.isRefreshing();
    }

    private void loadNextPage() {
        String url = api();
        RequestParams params = params();
        // A progress dialog is shown for every load and dismissed in each callback below.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        ApiCaller.call(mContext, url, params, getRequestMode(), false, false,
                new ApiCaller.AHandler(mContext, false, null, null) {
                    @Override
                    protected void onOk(String responseString) {
                        super.onOk(responseString);
                        dlg.dismiss();
                        // The response is passed to the subclass unparsed.
                        onDateHandle(responseString);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        dlg.dismiss();
                        // Ends the loading state and gives the empty view its final text and
                        // image, which show if the list stays empty.
                        mSwipeLayout.setRefreshing(false);
                        isLoading = false;
                        emptyText.setText(getEmptyText());
                        emptyImg.setVisibility(View.VISIBLE);
                        // The empty image is chosen by runtime class name: the message screen gets
                        // the no-message icon, and every other subclass gets the no-waybill icon.
                        if (getClassName().equals("com.talnelin.dispatcher.ui.MessageActivity")) {
                            emptyImg.setImageResource(R.mipmap.icon_no_message);
                        } else {
                            emptyImg.setImageResource(R.mipmap.icon_no_waybill);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {

                        mSwipeLayout.setRefreshing(false);
                        dlg.dismiss();
                        isLoading = false;
                        emptyText.setText("加载失败");
                        // The footer returns to MORE and noMore is cleared, so tapping the footer
                        // retries.
                        updateFooterStatus(0);
                        noMore = false;
                        // A connection timeout is recognised by its exception class name and gets
                        // its own toast; every other failure gets a general network message.
                        if (e.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                            toast("连接超时，请检查网络或稍后重试");
                        } else {
                            toast("网络连接失败，请检查网络");
                        }
                    }
                });
    }

    protected String getClassName() {
        return this.getClass().getName();
    }

    protected abstract RequestParams params();

    protected abstract void onDateHandle(String response);

    /**
     * Assumes 10 items per page. A first-page refresh asks for page 1; otherwise it asks for 1 +
     * rows/10, so 20 rows give 3. The division rounds down, so 25 rows also give 3.
     */
    protected int nextPageIndex() {
        return isRefreshingFirstPage() ? 1 : 1 + adapter.getCount() / 10;
    }

    /**
     * For paged lists, fewer than 10 new items marks the end (for example, 7 items set NO_MORE);
     * non-paged lists always end after one load. Nothing in this class calls it.
     */
    protected void onPageLoaded(List<T_ITEM> added) {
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
        // Old rows are dropped only if the swipe layout still reports refreshing at this point;
        // otherwise the new items are appended.
        if (isRefreshingFirstPage()) {
            adapter.clear();
        }
        adapter.addMore(added);
        adapter.notifyDataSetChanged();
    }

    /**
     * MORE and LOADING add the footer only when none is attached, so it is never added twice;
     * NO_MORE removes it only if present.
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
     * ArrayList-backed adapter, and subclasses must write getView. getData returns the live list,
     * and changes made through it show after notifyDataSetChanged.
     */
    public abstract static class MyAdapter<T> extends BaseAdapter {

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
            // The position serves as the id, so ids shift when rows are removed.
            return i;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for RQ_CHANGE_SOMETHING reloads; cancelled results and other codes are
        // ignored.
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
