/*
 * Shows an order's operation history as a vertical timeline. findViews reads the order number from
 * the launching Intent's "order_number" extra, and params() sends it with the stored token to the
 * "v1/orders/detail" endpoint named by api(). onDateHandle parses the JSON reply into
 * OrderDetailResponse and hands its operation_records list to onPageLoaded. The inner MyAdapter
 * then binds each record into an order_event_list_item row, with the first row drawn as the
 * current entry. params() reads the order_number field, so findViews has to have run before the
 * request is built.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.OrderDetailResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.ActivityWithTitleAndList;
import com.talnelin.dispatcher.util.CallApiUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderOperateLogActivity extends ActivityWithTitleAndList {
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;

    @Override
    protected void findViews() {
        super.findViews();

        // Looked up by id here so the header text can be set later in this same method.
        tv_order_number = (TextView)findViewById(R.id.tv_order_number);

        // This is the only place order_number is assigned, and params() reads it when the request
        // is built.
        order_number = this.getIntent().getStringExtra("order_number");
        // TextUtils.isEmpty treats null and "" alike, so a missing extra also shows the toast and
        // leaves the header unset.
        if(TextUtils.isEmpty(order_number)){
            toast("订单号为空");
        }else{
            tv_order_number.setText("订单号："+order_number);
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.operate_log_layout;
    }

    @Override
    protected String getTitleText() {
        return "操作日志";
    }


    @Override
    protected String api() {
        return "v1/orders/detail";
    }

    @Override
    protected RequestParams params() {
        RequestParams params = new RequestParams();
        // The token comes from the shared value store mgr under UniqueKey.TOKEN.
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("order_number",order_number);

        return params;
    }

    String order_number;
    /**
     * Left empty: the screen sets itself up in findViews.
     */
    @Override protected void initPages() {

    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }

    @ViewInject(R.id.tv_order_number)
    TextView tv_order_number;

    /**
     * Binds OperationRecordsDTO items from the inherited data list; the type parameter T is not
     * used in the binding.
     */
    public class MyAdapter<T> extends ActivityWithTitleAndList.MyAdapter<OrderDetailResponse.Data.OperationRecordsDTO> {

        public MyAdapter(Context context) {
            super(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = null;
            ViewHolder holder = null;
            // Row recycling: a row is inflated only when there is no view to reuse, and its
            // ViewHolder is kept in the view's tag so a reused row skips the findViewById calls.
            if (convertView == null) {
                cv = inflater.inflate(R.layout.order_event_list_item, null);
                holder = new ViewHolder(cv);
                cv.setTag(holder);
            } else {
                cv = convertView;
                holder = (ViewHolder) cv.getTag();
            }
            OrderDetailResponse.Data.OperationRecordsDTO operate = data.get(position);
            // Row 0 gets the current-entry icon and a hidden top connector. Every other row sets
            // both values again, because a recycled view that last showed row 0 would otherwise
            // keep the hidden line and the current icon.
            if (position == 0) {
                holder.line.setVisibility(View.INVISIBLE);
                holder.dot.setImageResource(R.drawable.timeline_ico_current);
            }else {
                holder.line.setVisibility(View.VISIBLE);
                holder.dot.setImageResource(R.drawable.timeline_ico_point);
            }

            // Null or empty fields are written as "", so a recycled row never keeps text from the
            // record it showed before.
            holder.time.setText(TextUtils.isEmpty(operate.op_time) ? "" : operate.op_time);
            holder.content.setText(TextUtils.isEmpty(operate.action) ? "" : operate.action);
            holder.contentDetail.setText(TextUtils.isEmpty(operate.action_description) ? "" : operate.action_description);

            // The operator label is always shown; with no operator_name only the prefix appears.
            holder.operator.setText("操作人："+(TextUtils.isEmpty(operate.operator_name) ? "" : operate.operator_name));

            return cv;
        }
    }


    /**
     * Holds one row's child views, looked up once per inflated row.
     */
    private static class ViewHolder {
        public ImageView dot;
        public ImageView loc;
        public TextView operator;
        public View line;
        public TextView contentDetail;
        public TextView content;
        public TextView time;
        public ViewHolder(View v) {
            dot = (ImageView) v.findViewById(R.id.dot);
            loc = (ImageView) v.findViewById(R.id.loc);
            operator = (TextView) v.findViewById(R.id.operator);
            line = v.findViewById(R.id.top_line);
            contentDetail = (TextView) v.findViewById(R.id.contentDetail);
            content = (TextView) v.findViewById(R.id.content);
            time = (TextView) v.findViewById(R.id.time);
        }
    }
    @Override
    protected void changeLv(ListView list) {
        super.changeLv(list);
        // A divider height of 0 removes the gap between rows, so the timeline pieces of
        // neighbouring rows meet.
        list.setDividerHeight(0);
    }



    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected void onDateHandle(String res) {
        try{
            OrderDetailResponse detailResponse = JSON.parseObject(res,OrderDetailResponse.class);
            // When interceptResponse returns false, handling stops here with no toast of its own.
            if (!CallApiUtils.interceptResponse(detailResponse.code, detailResponse.errmsg)) {
                return;
            }
            // "1000" is the success code; for any other code the server's errmsg is shown as a
            // toast.
            if (detailResponse.code.equals("1000")) {
                // An empty record list skips onPageLoaded. A reply without data or
                // operation_records throws here, and the catch below only prints the trace.
                if(detailResponse.data.operation_records.size()>0){
                    onPageLoaded(detailResponse.data.operation_records);
                }
            } else {
                toast(detailResponse.errmsg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background colour is set again on every resume, not only the first time.
        swipe_container.setBackgroundColor(ContextCompat.getColor(mContext,R.color.background_white_light));
    }

    /**
     * back, title and ok are bound, but only back is handled; taps on the other two do nothing.
     */
    @Event({R.id.back,R.id.title,R.id.ok})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public String getName() {
        return "OrderOperateLogActivity";
    }

    public static final String TAG = "chris";
}
