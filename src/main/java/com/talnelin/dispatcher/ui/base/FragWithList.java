/*
 * Base fragment for a list screen that fetches items from an API, with pull-to-refresh, optional
 * paging triggered by scrolling to the bottom or tapping the footer, a back-to-top button and an
 * empty-state view. Subclasses supply api(), params(), getRequestMode(), newAdapter() and
 * onDateHandle(), which receives the raw response and can hand parsed items to onPageLoaded. Each
 * load path (onResume, swipe, scroll, footer, activity result) goes through tryLoadNextPage or
 * pullToRefresh, which set isLoading and call loadNextPage; the ApiCaller handler clears it again
 * and updates the empty view and footer. The swipe layout's refreshing state doubles as the
 * first-page marker read by nextPageIndex and onPageLoaded. A static handler and callback also
 * register a JPush alias.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.util.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;
import org.xutils.x;

// 带下拉刷新、加载更多的列表Fragment基类。子类给出api、请求参数、adapter及数据处理。
public abstract class FragWithList<T_ITEM> extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnCreateContextMenuListener {

    /**
     * Counts resumes since onCreate; onResume compares it to 1 to pick which auto-refresh hook
     * applies, so setting it to 0 makes the next resume count as the first again.
     */
    private long onResumeCounter = 0;

    public long getOnResumeCounter() {
        return onResumeCounter;
    }

    public void setOnResumeCounter(long onResumeCounter) {
        this.onResumeCounter = onResumeCounter;
    }

    public static final String TAG = "FragWithList";

    protected AccountMgr mgr;
    protected DialogUtil dialogUtil;

    /**
     * Footer states for updateFooterStatus: MORE shows "更多" without a spinner, LOADING shows the
     * spinner, NO_MORE removes the footer from the list.
     */
    protected final int MORE = 0;
    protected final int LOADING = 1;
    protected final int NO_MORE = 2;

    protected MyAdapter<T_ITEM> adapter;
    /**
     * noMore blocks scroll- and footer-triggered loads; onPageLoaded sets it and onFailure clears
     * it. isLoading is set before every request and cleared only in the handler's onSuccess or
     * onFailure, so overlapping requests are dropped.
     */
    private boolean noMore = false;
    private boolean isLoading = false;

    protected ListView lv;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView emptyText;
    private ImageView emptyImg;
    private LinearLayout emptyView;
    protected Button btn_to_top;
    //私有页脚对象
    private View footView;
    private TextView footer_tv;
    private ProgressBar footer_progress;
    /**
     * First visible position from the previous onScroll call, compared with the current one to
     * tell scrolling down from scrolling up.
     */
    protected int lastFirstVisibleItem = 0;
    protected int maxVisibleItemCount = 0;

    /**
     * True means back-to-top scrolls smoothly; after the user scrolls five screens down it becomes
     * false, so the next tap jumps at once and then sets it back to true.
     */
    protected boolean moveWithFlash = true;

    /**
     * Request code whose RESULT_OK in onActivityResult triggers pullToRefresh.
     */
    protected static final int RQ_CHANGE_SOMETHING = 1;

    /**
     * By default only the first resume refreshes; override either hook to refresh on later resumes
     * too.
     */
    protected boolean autoRefreshForFirstResume() {
        return true;
    }

    protected boolean autoRefreshForSecondAndLaterResume() {
        return false;
    }

    protected abstract String api();

    protected abstract RequestParams params();

    protected abstract boolean getRequestMode();

    protected abstract void onDateHandle(String res);

    protected abstract MyAdapter<T_ITEM> newAdapter();

    protected void changeLv(ListView lv) {

    }

    /**
     * When true, reaching the bottom loads another page and a page of fewer than 10 items is taken
     * as the last; when false, one response is the whole list and the footer is removed after it.
     */
    protected boolean loadByPage() {
        return false;
    }

    protected int getLayout() {
        return R.layout.frag_base;
    }

    protected String getEmptyText() {
        return "您还没有相关运单";
    }

    /**
     * Returning 0 makes onSuccess use the default icon_no_waybill image.
     */
    protected int getEmptyImg() {
        return 0;
    }

    protected void initView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResumeCounter = 0;
        mgr = new AccountMgr(getActivity());
        dialogUtil = new DialogUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);
        // Lets xUtils fill annotated view fields of the subclass from v before initView runs.
        x.view().inject(this, v);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

        // Inflated without a parent and kept in a field, because updateFooterStatus removes and
        // re-adds this same view to the list.
        footView = getLayoutInflater().inflate(R.layout.footer, null);
        footer_tv = (TextView) footView.findViewById(R.id.tv);
        footer_progress = (ProgressBar) footView.findViewById(R.id.progress);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lv = (ListView) v.findViewById(android.R.id.list);
        changeLv(lv);

        emptyText = (TextView) v.findViewById(R.id.empty_text);
        emptyImg = (ImageView) v.findViewById(R.id.empty_img);
        emptyView = (LinearLayout) v.findViewById(android.R.id.empty);
        btn_to_top = (Button) v.findViewById(R.id.btn_to_top);

        // The empty view shows the loading text until the first response replaces it in onSuccess
        // or onFailure.
        emptyText.setText("正在加载");

        lv.setEmptyView(emptyView);//列表的空视图

        // Added before setAdapter, which older Android releases require for footer views.
        lv.addFooterView(footView);

        adapter = newAdapter();

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setOnCreateContextMenuListener(this);

        //lv滑动监听，包括是否滑动到底部
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Bottom position last acted on, so one bottom triggers one load until the list grows.
            // Example: 10 items plus footer give 11; reaching 11 stores 11, and further scroll
            // events there are ignored until a new page makes the total 21.
            private int preLast = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否滚到顶部
                int topPosition = 0;
                // Swipe-to-refresh is enabled only when the first row is at the very top, so the
                // pull gesture does not compete with scrolling the list up.
                if (lv != null && lv.getChildCount() != 0) {
                    topPosition = lv.getChildAt(0).getTop();
                }
                mSwipeLayout.setEnabled((firstVisibleItem == 0 && topPosition >= 0));

                //主要是用于操作一键回到顶部的按钮
                if (firstVisibleItem + visibleItemCount >= visibleItemCount * 2 && firstVisibleItem > lastFirstVisibleItem) { //下滚
                    // Example with 6 visible rows: scrolling down shows the button once
                    // firstVisibleItem reaches 6, switches to jump mode once it reaches 24, and
                    // scrolling up hides it again below 6.
                    if (firstVisibleItem + visibleItemCount >= visibleItemCount * 5) {
                        moveWithFlash = false;
                    }
                    btn_to_top.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem + visibleItemCount < visibleItemCount * 2 && firstVisibleItem < lastFirstVisibleItem) {//上滚
                    btn_to_top.setVisibility(View.GONE);
                }
                lastFirstVisibleItem = firstVisibleItem;// 记录当前第一项被显示的位置

                //判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (preLast != firstVisibleItem + visibleItemCount) {
                        preLast = firstVisibleItem + visibleItemCount;
                        if (!noMore) {
                            if (loadByPage()) {
                                // Passing true shows the loading footer while the next page is
                                // requested.
                                tryLoadNextPage(true);
                            }
                        }
                    }
                }
            }
        });
        //回到顶部按钮：滚动较远时直接跳转，否则平滑滚动
        btn_to_top.setOnClickListener(
                v1 -> {
                    if (!moveWithFlash) {
                        lv.setSelection(0);
                        moveWithFlash = true;
                    } else {
                        lv.smoothScrollToPosition(0);
                    }
                }
        );

        // 点击页脚加载下一页
        footView.setOnClickListener(v1 -> {
            // Ignored once the last page is known; tryLoadNextPage also ignores it while a request
            // is running.
            if (!noMore) {
                tryLoadNextPage(true);
            }
        });

        initView();
        // The handler is static, so each new view replaces it for all instances and it refers to
        // the activity of the most recent one.
        myHandler = new MyHandler(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is reset in onCreate, so the first resume sets it to 1. Whether a refresh is
        // started depends on the first-resume and later-resume hooks.
        onResumeCounter++;
        if (onResumeCounter == 1 ? autoRefreshForFirstResume() : autoRefreshForSecondAndLaterResume()) {
            pullToRefresh();
        }
    }

    /*
     * 返回未读消息数
     * */
    static protected String noReadCount() {
        // Counts the stored MessageBean rows whose isRead is "0" and returns the count as text,
        // for example "3".
        List<MessageBean> messages = DataSupport.where("isRead = ?", "0").find(MessageBean.class);
        int nums = messages.size();
        return "" + nums;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already turned the refreshing indicator on, so this load counts as
        // a first-page refresh, with no footer spinner.
        tryLoadNextPage(false);
    }

    private void tryLoadNextPage(boolean showFooter) {
        if (isLoading) {
            return;
        }
        // Unlike pullToRefresh, this path does not turn the swipe indicator on, so nextPageIndex
        // computes the next page from the items already loaded.
        emptyText.setText("正在加载");
        if (showFooter) {
            updateFooterStatus(LOADING);
        }
        isLoading = true;
        loadNextPage();

    }

    public void pullToRefresh() {
        if (isLoading) {
            return;
        }
        // Turning the indicator on before loadNextPage marks this as a first-page load, so
        // nextPageIndex returns 1 if params() uses it, and onPageLoaded clears the old items.
        mSwipeLayout.setRefreshing(true);
        isLoading = true;
        loadNextPage();
    }

    private boolean isRefreshingFirstPage() {
        // Stays true until onSuccess or onFailure turns the indicator off.
        return mSwipeLayout.isRefreshing();
    }

    private ProgressDialog dlg;

    private void loadNextPage() {
        String api = api();
        RequestParams params = params();

        Log.i("当前参数", params.toString());
        // Every request shows a progress dialog; the field keeps the latest one so the callbacks
        // can dismiss it.
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        // onSuccess resets the loading state and swaps the loading text for the subclass's empty
        // message and image; onOk hands the body to onDateHandle; onFailure also resets state,
        // shows a retry message, restores the MORE footer and clears noMore so the user can try
        // again.
        ApiCaller.AHandler handler = new ApiCaller.AHandler(this.getActivity(), false, null, null) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                dlg.dismiss();
                mSwipeLayout.setRefreshing(false);
                isLoading = false;
                emptyText.setText(getEmptyText());
                emptyImg.setVisibility(View.VISIBLE);
                emptyImg.setImageResource(getEmptyImg() == 0 ? R.mipmap.icon_no_waybill : getEmptyImg());
            }

            @Override
            protected void onOk(String res) {
                super.onOk(res);
                Log.e(TAG, res);
                dlg.dismiss();
                onDateHandle(res);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mSwipeLayout.setRefreshing(false);
                dlg.dismiss();
                isLoading = false;
                emptyText.setText("网络连接失败，点击刷新重试");
                emptyImg.setVisibility(View.VISIBLE);
                emptyImg.setImageResource(R.mipmap.icon_nosign_blue);
                updateFooterStatus(MORE);
                noMore = false;
                //超时
                if (error.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                    // A timeout is recognised by the exception's class name; any other error type
                    // gets the general network message.
                    toast("连接超时，请检查网络或稍后重试");
                } else {
                    toast("网络连接失败，请检查网络");
                }
            }
        };
        // Both flags go to ApiCaller.call as false.
        boolean throwMsg = false;
        boolean showErr = false;
        ApiCaller.call(getActivity(), api, params, getRequestMode(), showErr, throwMsg, handler);
    }

    protected void onPageLoaded(List<T_ITEM> data, boolean isNoMore) {
        if (loadByPage()) {
            // Example: a page of 10 items keeps the MORE footer; a page of 7, or 0, removes it and
            // sets noMore.
            if (data.size() < 10) {// 如果是按页取，则可以假设已经是最后一页了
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

        if (isRefreshingFirstPage()) {
            adapter.clear();
        }
        // isNoMore also clears the old items first, so data replaces the whole list as in a
        // first-page refresh.
        if (isNoMore){
            adapter.clear();
        }
        adapter.addMore(data);
        adapter.notifyDataSetChanged();
    }

    /*下拉刷新时为第1页，否则按已加载条数（每页10条）计算下一页*/
    protected int nextPageIndex() {
        // Example: with 20 items loaded, the next page is 20 / 10 + 1 = 3; with 25, integer
        // division also gives 3.
        return isRefreshingFirstPage() ? 1 : adapter.getCount() / 10 + 1;
    }

    private void updateFooterStatus(int next) {
        switch (next) {
            case MORE:
                // Re-adds the footer only when none is attached, so the list never gets it twice
                // after a NO_MORE removal.
                if (lv.getFooterViewsCount() == 0) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("更多");
                footer_progress.setVisibility(View.GONE);
                break;
            case LOADING:
                if (lv.getFooterViewsCount() == 0) {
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

    protected void toast(String text) {
        // A null text is skipped, and exceptions from creating or showing the toast are printed
        // instead of thrown.
        if (text != null) {
            try {
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void toastCenter(String text) {
        if (text != null) {
            try {
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with RQ_CHANGE_SOMETHING acts; other codes and results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case RQ_CHANGE_SOMETHING:
                        pullToRefresh();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    //子类使用本类的同名内部类,继承
    public abstract static class MyAdapter<T> extends BaseAdapter {

        /**
         * The adapter owns its item list, which starts empty; the fragment changes it through
         * clear and addMore and then calls notifyDataSetChanged. Subclasses supply getView.
         */
        protected LayoutInflater inflater;
        protected List<T> data;
        protected Context context;
        protected FragWithList frag;

        /**
         * Takes its context from frag.getActivity(), so it must be built while the fragment is
         * attached, as newAdapter is in onCreateView; the Context constructor leaves frag null.
         */
        public MyAdapter(FragWithList frag) {
            this.frag = frag;
            this.context = frag.getActivity();
            this.data = new ArrayList<T>();
            inflater = LayoutInflater.from(context);
        }

        public MyAdapter(Context c) {
            this.context = c;
            this.data = new ArrayList<T>();
            inflater = LayoutInflater.from(c);
        }

        public void clear() {
            this.data.clear();
        }

        public void addMore(List<T> list) {
            this.data.addAll(list);
        }

        public void remove(T t) {
            this.data.remove(t);
        }

        public List<T> getData() {
            return this.data;
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when items before it are removed.
            return position;
        }

    }

    protected void setAlias(String alias) {
        // Push is resumed first if it was stopped; an empty alias only shows a toast, otherwise
        // the alias is posted to the shared handler, which needs onCreateView to have run in some
        // instance.
        if (JPushInterface.isPushStopped(getActivity())) {

            JPushInterface.resumePush(getActivity());
        }
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(getActivity(), R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Code 0 is logged as success; 6002, logged as a timeout, re-posts the same alias after 60
     * seconds through the handler; any other code is logged as an error.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Shared by all instances and assigned in onCreateView; setAlias and the retry in
     * mAliasCallback both post to it.
     */
    static MyHandler myHandler;

    static class MyHandler extends Handler {
        /**
         * Held weakly so the handler does not keep the activity alive; a message that arrives
         * after the activity is gone sets no alias.
         */
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity activity = mActivityReference.get();

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    if (activity != null) {
                        JPushInterface.setAliasAndTags(activity.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    }

                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    }

}
