/*
 * Shows the signed-in user's messages from the local database as a list grouped under day headers.
 * Network loads, broadcasts with either of two refresh actions, item taps and the clear dialog all
 * end in refreshData. refreshData re-reads the current user's rows, converts them to list items,
 * marks the first item of each day group, hands the list to the base class and posts an
 * unread-count event. Rows older than three days are deleted when the view is set up. Tapping a
 * message or one of its action links writes isRead "1" back before the list is rebuilt, and the
 * receiver registered in initView is unregistered in onDestroy.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.bean.MessageResponse;
import com.talnelin.dispatcher.events.MsgEvent;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.receiver.MyReceiver;
import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity1;
import com.talnelin.dispatcher.ui.base.FragWithList;
import com.talnelin.dispatcher.ui.exception.CreateException;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MsgFragment extends FragWithList<MessageResponse.Item> {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;
    /**
     * Items last built by refreshData; the clear button reads it to decide whether there is
     * anything to delete.
     */
    List<MessageResponse.Item> finalList = null;

    public static final String MESSAGE_REFRESH_ACTION = "com.talnelin.camel.MESSAGE_REFRESH_ACTION";

    /**
     * Inner, not static, so it can call refreshData on this fragment; intents with any other
     * action are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_REFRESH_ACTION.equals(intent.getAction()) || MyReceiver.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                //接到刷新消息页面请求。
                refreshData();
            }
        }
    }

    private MessageReceiver mMessageReceiver;

    /**
     * Registered on the fragment's context so it stays active until onDestroy unregisters it; the
     * priority only matters for ordered broadcasts.
     */
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_REFRESH_ACTION);
        filter.addAction(MyReceiver.MESSAGE_RECEIVED_ACTION);
        getContext().registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void initView() {
        super.initView();
        back.setVisibility(View.GONE);
        title.setText("消息中心");
        // Old rows are pruned each time the view is set up, not on every refresh.
        registerMessageReceiver();
        clearOutTimeData();
        setListViewStyle(lv);
    }

    private void setListViewStyle(ListView lv) {
        // The divider is an opaque light grey (alpha ff), and its height is converted from 10 dp
        // to pixels for the screen density.
        lv.setDivider(new ColorDrawable(0xffeeeeee));
        lv.setDividerHeight(MyUtils.dip2px(Objects.requireNonNull(getActivity()), 10));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The right title button is set up as the clear action each time the fragment resumes.
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText("清空");
        YTOUtils.setView(btn_title_right, MyUtils.dip2px(Objects.requireNonNull(getActivity()), 63), MyUtils.dip2px(getActivity(), 27));
        swipe_container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorf5));
    }

    @Override
    public void onDestroy() {
        // getContext() returns null once the fragment is detached, so the receiver is only
        // unregistered while a context is still available.
        if (this.getContext() != null) {
            getContext().unregisterReceiver(mMessageReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter<>(this);
    }

    @Override
    protected String api() {
        return "v1/messages/";
    }

    @Override
    protected RequestParams params() {
        RequestParams params = new RequestParams();
        // The request carries the stored token and user name; the response body is not read
        // directly (see onDateHandle).
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("username", mgr.getVal(UniqueKey.APP_USER_NAME));
        return params;
    }

    /**
     * 获取列表成功
     */
    @Override
    protected void onDateHandle(String items) {
        // The downloaded string is ignored; the list is rebuilt from the local table instead.
        refreshData();
    }

    /**
     * 从数据库刷新数据到列表。
     */
    public void refreshData() {
        // Clearing first means a database error still leaves an empty list rather than stale
        // items.
        adapter.clear();
        try {
            // Only rows whose userName matches the stored user are read, newest localTime first;
            // this order lets the header loop below mark the first item of each day.
            List<MessageBean> query = DataSupport
                    .where("userName = ?",
                            mgr.getVal(UniqueKey.APP_USER_NAME))
                    .order("localTime desc")
                    .find(MessageBean.class);
            finalList = new ArrayList<>();
            if (query != null && !query.isEmpty()) {
                for (MessageBean temp : query) {
                    MessageResponse.Item item = new MessageResponse.Item();
                    item.title = temp.getTitle();
                    item.id = temp.getId();
                    item.waybillNo = temp.getWaybillNo();
                    item.content = temp.getContent();
                    item.datetime = temp.getTime();
                    item.localTime = temp.getLocalTime();
                    item.isRead = temp.getIsRead();
                    item.type = temp.getType();
                    item.runMode = temp.getRunMode();
                    finalList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("数据库读取错误");
            // On a read failure the list becomes empty, so the rest of the method still runs and
            // shows the empty state.
            finalList = new ArrayList<>();
        }
        // temp holds the day offset of the last header placed, and a header is written only when
        // an item's offset is larger. Example with newest-first offsets 0,0,1,3,5: "今天" goes on
        // the first item, "昨天" on the third and "2天前" on the fourth, and the fifth gets none
        // because temp was set to Integer.MAX_VALUE.
        long date;
        int temp = -1;
        for (MessageResponse.Item item : finalList) {
            // Only the date part before the first space is used; "yyyy-MM-dd" becomes the number
            // yyyyMMdd once the dashes are removed.
            String[] time = item.datetime.split(" ");
            date = Long.parseLong(time[0].replace("-", "").replace(":", "").replace(" ", ""));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Today's date is turned into the same yyyyMMdd number so that both sides go through
            // toDayMillis.
            long currentTime = Long.parseLong(format.format(new Date()).replace("-", "").replace(":", "").replace(" ", ""));
            // 按日历天数计算相差天数（一天 86400000 毫秒，四舍五入以消除夏令时误差）
            int days = (int) Math.round((toDayMillis(currentTime) - toDayMillis(date)) / 86400000.0);
            // Two midnights one calendar day apart differ by 86400000 ms, giving 1. A 23-hour day
            // across a clock change gives 0.958, which still rounds to 1.
            if (days == 0) {
                if (days > temp) {
                    item.showTitleTime = true;
                    item.titleText = "今天";
                    temp = days;
                }
            } else if (days == 1) {
                if (days > temp) {
                    item.showTitleTime = true;
                    item.titleText = "昨天";
                    temp = days;
                }
            } else {
                if (days > temp) {
                    item.showTitleTime = true;
                    item.titleText = "2天前";
                    temp = Integer.MAX_VALUE;
                }
            }
        }
        onPageLoaded(finalList, false);
        // The button text is dark when there are messages to clear and grey when the list is
        // empty.
        if (!finalList.isEmpty()) {
            btn_title_right.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color33));
        } else {
            btn_title_right.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color99));
        }
        // Posted after every rebuild, so reads, clears and newly arrived messages all refresh the
        // unread count.
        sendMsgCountBroadcast();
    }

    /**
     * 将 yyyyMMdd 形式的数字日期转换为当天零点的毫秒数
     */
    private static long toDayMillis(long yyyyMMdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // yyyyMMdd / 10000 is the year, / 100 % 100 the month and % 100 the day. Calendar months
        // are zero-based, hence the minus one. clear() first zeroes the time fields, so the result
        // is midnight of that day in the default time zone.
        calendar.set((int) (yyyyMMdd / 10000), (int) (yyyyMMdd / 100 % 100) - 1, (int) (yyyyMMdd % 100));
        return calendar.getTimeInMillis();
    }

    @Event(value = {R.id.btn_title_right})
    private void onClick(View v) {
        // The dialog needs an activity, so nothing happens once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_title_right:
                // With an empty list no dialog is shown; the grey text set in refreshData marks
                // this state.
                if (finalList != null && !finalList.isEmpty()) {
                    DialogUtil.inform(getActivity(), "温馨提示", "确定清除消息？当前收到的消息将全部被清空", (dialog, which) -> {
                        dialog.dismiss();
                        // The delete only removes the current user's rows shown here.
                        DataSupport.deleteAll(MessageBean.class, "userName = ?", mgr.getVal(UniqueKey.APP_USER_NAME));
                        // Rebuilding after the delete empties the list, greys the button and posts
                        // the count event.
                        refreshData();
                    }, (dialog, which) -> {
                        dialog.dismiss();
                    });
                }
                break;
        }
    }

    /**
     * 通知刷新未读消息条数
     */
    private void sendMsgCountBroadcast() {
        // Sent through EventBus rather than as an Android broadcast; the action string travels
        // inside the MsgEvent.
        EventBus.getDefault().post(new MsgEvent("com.talnelin.camel.REFRESH_UNREAD_MSG_ACTION"));
    }

    /**
     * 清理距离现在超过三天的消息
     */
    private void clearOutTimeData() {
        // The time column holds "yyyy-MM-dd HH:mm:ss", so the cut-off is compared in that form.
        // 60*60*24*3 = 259200 s, which is three days.
        long currentTime = System.currentTimeMillis() / 1000;
        long outTime = 60 * 60 * 24 * 3;
        // The cut-off string compares correctly as text because the format is fixed-width and
        // zero-padded, so earlier times sort first. Unlike the clear button, this delete has no
        // userName condition, so old rows of every user are removed.
        DataSupport.deleteAll(MessageBean.class, "time < ?", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date((currentTime - outTime) * 1000)));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_with_title_and_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The base class handling runs first, then the tapped item is marked read.
        super.onItemClick(adapterView, view, i, l);
        MessageResponse.Item item = (MessageResponse.Item) adapterView.getItemAtPosition(i);
        //存入本地数据库
        releaseRedCount(item.id);
    }

    /**
     * 将该消息标记为已读，消除未读标记（小红点）并刷新列表
     *
     * @param id 该消息在本地的id
     */
    private void releaseRedCount(int id) {
        // A new bean with only isRead set supplies the values for updateAll, which is applied to
        // the row whose id matches. refreshData then reloads the list, so the dot disappears and
        // the count event is sent.
        MessageBean messageBean = new MessageBean();
        messageBean.setIsRead("1");
        messageBean.updateAll("id = ?", "" + id);
        refreshData();
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected int getEmptyImg() {
        return R.mipmap.ic_no_message;
    }

    @Override
    protected String getEmptyText() {
        return "还没有接收到消息哦~";
    }

    /**
     * Binds each message to a row view, keeping its ViewHolder in the view's tag for reuse.
     */
    public class MyAdapter<T> extends FragWithList.MyAdapter<MessageResponse.Item> {
        public MyAdapter(FragWithList f) {
            super(f);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row is inflated only when there is no view to reuse; a reused one already
            // carries its ViewHolder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_list_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final MessageResponse.Item item = data.get(position);

            // "0" means unread. INVISIBLE rather than GONE keeps the row layout the same whether
            // or not the dot shows.
            if (item.isRead.equals("0")) {
                vh.dot.setVisibility(View.VISIBLE);
            } else {
                vh.dot.setVisibility(View.INVISIBLE);
            }

            vh.waybill_status.setText(item.title);
            // An empty or null runMode hides the label; "0" shows 单边 and any other value shows 双边.
            if (TextUtils.isEmpty(item.runMode)) {
                vh.tv_runmode.setVisibility(View.GONE);
            } else {
                vh.tv_runmode.setVisibility(View.VISIBLE);
                vh.tv_runmode.setText(item.runMode.equals("0") ? "单边" : "双边");
            }
            vh.waybill_desc.setText(item.content);
            vh.timestamp.setText(item.datetime);
            if (item.type.equals("1")) {//Type 1：老消息 2：运单消息
                vh.rl_bottom.setVisibility(View.GONE);
            } else if (item.type.equals("2")) {
                vh.rl_bottom.setVisibility(View.VISIBLE);
            }
            vh.timestamp.setText(item.datetime);
            // Reset to hidden before checking showTitleTime, because a recycled view may still
            // show the header of an earlier row.
            vh.tv_date_time.setVisibility(View.GONE);
            if (item.showTitleTime) {
                vh.tv_date_time.setVisibility(View.VISIBLE);
                vh.tv_date_time.setText(item.titleText);
            }
            // Listeners are set on every bind so they capture this row's item rather than the one
            // the recycled view last held. Both mark the message read before opening the next
            // screen.
            vh.tv_waybill_detail.setOnClickListener(view -> {
                releaseRedCount(item.id);
                Intent intent = new Intent(getActivity(), WayBillDetailActivity1.class);
                intent.putExtra("trans_no", item.waybillNo);
                startActivity(intent);
            });
            vh.tv_abnormal_submit.setOnClickListener(view -> {
                releaseRedCount(item.id);
                Intent intent = new Intent(getActivity(), CreateException.class);
                startActivity(intent);
            });
            return convertView;
        }

        private class ViewHolder {
            public TextView waybill_status;
            public TextView tv_runmode;
            public TextView waybill_no;
            public TextView waybill_desc;
            public TextView timestamp;
            public TextView tv_waybill_detail;
            public TextView tv_abnormal_submit;
            public ImageView dot;
            public RelativeLayout rl_bottom;
            public TextView tv_date_time;

            /**
             * Looks up the children once per inflated row, so getView does not repeat findViewById
             * calls.
             */
            ViewHolder(View convertView) {
                tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
                dot = convertView.findViewById(R.id.ivMsgCricle);
                waybill_status = (TextView) convertView.findViewById(R.id.waybill_status);
                tv_runmode = convertView.findViewById(R.id.tv_runmode);
                waybill_no = (TextView) convertView.findViewById(R.id.waybill_no);
                waybill_desc = (TextView) convertView.findViewById(R.id.waybill_desc);
                timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                rl_bottom = convertView.findViewById(R.id.rl_bottom);
                tv_waybill_detail = convertView.findViewById(R.id.tv_waybill_detail);
                tv_abnormal_submit = convertView.findViewById(R.id.tv_abnormal_submit);
            }
        }
    }
}
