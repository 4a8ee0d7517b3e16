/*
 * Shows one page after another of vehicle scan records as a list. It gives the base list screen
 * the endpoint, the request parameters, the layout and a row adapter, and handles each server
 * reply. A reply with code "1000" has its rows handed to onPageLoaded. Codes "1101" and "1103"
 * show a dialog that exits the app. Any other code shows a toast or a dialog, chosen by the
 * reply's "type". The nested adapter fills each row from one ToSweepResponse.Item and reuses row
 * views through a tagged holder.
 */
package com.talnelin.dispatcher.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ToSweepResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.ActivityWithTitleAndList;
import com.talnelin.dispatcher.util.DialogUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class ToSweepActivity extends ActivityWithTitleAndList {

    @ViewInject(R.id.v_empty_top)
    private View v_empty_top;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;
    @Override
    protected RequestParams params() {
        // Page index comes from the base class, which counts in pages of 10 rows.
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("page_index", nextPageIndex() + "");
        params.put("page_size", "10");
        return params;
    }

    @Override
    protected void onDateHandle(String s) {
        try {
            Log.i("data -success", s);
            // A reply without a "type" field reads as 0; a reply that fails to parse shows a toast
            // and ends the page load with no rows.
            JSONObject jsonObject = JSON.parseObject(s);// 解析成 对应的JSON
            String code = jsonObject.getString("code");
            String errmsg = jsonObject.getString("errmsg");
            int type = jsonObject.getIntValue("type");
            String title = jsonObject.getString("title");
            // If the reply has no "code", this call throws and the catch below runs, so the user
            // sees the parse-failure toast and an empty page.
            if (code.equals("1000")) {
                ToSweepResponse response = JSON.parseObject(s, ToSweepResponse.class);
                // Both branches pass response.data on as it is, so onPageLoaded can receive a null
                // or empty list as well as real rows.
                if (response.data != null && response.data.size() > 0) {
                    onPageLoaded(response.data);
                } else {
                    onPageLoaded(response.data);
                }
            }else if (code.equals("1101") || code.equals("1103")) {
                // After the alias call, the dialog shows the reply's title and errmsg, and
                // dismissing it calls exit(). No rows are passed on for these codes.
                setAlias("dddddd");
                DialogUtil.inform(mContext, title, errmsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                });
            } else {
                // For any other code no rows are passed on. With type 1 the message is a centered
                // toast; otherwise it is a modal dialog.
                if (type == 1) {
                    toastCenter(errmsg);
                } else {
                    DialogUtil.inform(mContext, errmsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastCenter("数据解析失败");
            onPageLoaded(new ArrayList<>());
        }
    }

    @Override
    protected boolean loadByPage() {
        return true;
    }

    @Override
    protected void initPages() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the top spacer is shown again and the list background is reset
        // each time the screen returns.
        v_empty_top.setVisibility(View.VISIBLE);
        swipe_container.setBackgroundColor(ContextCompat.getColor(mContext,R.color.background_white_light));
    }
    @Override
    protected ActivityWithTitleAndList.MyAdapter newAdapter() {
        return new MyAdapter<>(this);
    }

    @Override
    protected String api() {
        return "v1/scans";
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_msg;
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    /**
     * The type parameter T is never used; rows are always ToSweepResponse.Item.
     */
    public static class MyAdapter<T> extends ActivityWithTitleAndList.MyAdapter<ToSweepResponse.Item> {

        public MyAdapter(ActivityWithTitleAndList activity) {
            super(activity);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row layout is inflated only when no recycled view is given. Its holder is stored
            // as the view's tag so later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_to_sweep, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ToSweepResponse.Item item = data.get(position);
            // scan_type 1 and 2 get their own labels. Any other value shows the label prefix with
            // nothing after it, so a stale text from a recycled row is still overwritten.
            if (item.scan_type == 1) {
                holder.tv_to_sweep_type.setText("扫描类型：到车扫描");
            } else if (item.scan_type == 2) {
                holder.tv_to_sweep_type.setText("扫描类型：发车扫描");
            }else {
                holder.tv_to_sweep_type.setText("扫描类型：");
            }
            // Expects every item to carry a non-null driver. The name and the telephone are joined
            // with a single space.
            holder.tv_to_sweep_info.setText("司机信息：" + item.driver.name + " " + item.driver.telephone);
            // An empty or null trans_number shows a fixed placeholder instead of a blank.
            holder.tv_to_sweep_trans.setText("运单号：" + (TextUtils.isEmpty(item.trans_number) ? "无" : item.trans_number));
            holder.tv_to_sweep_time.setText("扫描时间：" + item.scan_time);
            return convertView;
        }

        /**
         * Holds the four text views of one inflated row. They are looked up once, in the
         * constructor.
         */
        private static class ViewHolder {
            public TextView tv_to_sweep_type;
            public TextView tv_to_sweep_info;
            public TextView tv_to_sweep_trans;
            public TextView tv_to_sweep_time;

            ViewHolder(View view) {
                tv_to_sweep_type = (TextView) view.findViewById(R.id.tv_to_sweep_type);
                tv_to_sweep_info = (TextView) view.findViewById(R.id.tv_to_sweep_info);
                tv_to_sweep_trans = (TextView) view.findViewById(R.id.tv_to_sweep_trans);
                tv_to_sweep_time = (TextView) view.findViewById(R.id.tv_to_sweep_time);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return "发到车扫描成功记录";
    }
}
