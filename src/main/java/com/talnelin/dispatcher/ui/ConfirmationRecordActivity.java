/*
 * Shows the confirmation records of one waybill as a list. The waybill number comes from the
 * launching intent, and the base list activity sends it with the stored token to "v1/reports". The
 * JSON reply arrives in onDateHandle. On success the parsed record list goes to onPageLoaded,
 * which the adapter then renders one row per record. Session-error codes show a dialog that leaves
 * the screen; other errors show a toast or a dialog.
 */
package com.talnelin.dispatcher.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WayEventResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.ActivityWithTitleAndList;
import com.talnelin.dispatcher.util.DialogUtil;

import org.xutils.view.annotation.ViewInject;

public class ConfirmationRecordActivity extends ActivityWithTitleAndList<WayEventResponse.Confirmation>{
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;
    /**
     * Read from the "trans_no" intent extra in initPages and sent as "trans_number" on every
     * request; it stays null when the extra is absent.
     */
    private String trans_no;

    @Override
    protected void initPages() {
        trans_no = getIntent().getStringExtra("trans_no");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the pull-to-refresh container always has this background,
        // whatever the layout declares.
        swipe_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_white_light));
    }

    @Override
    protected String getTitleText() {
        return "查看确认记录";
    }

    @Override
    protected MyAdapter<WayEventResponse.Confirmation> newAdapter() {
        return new MyAdapter<>(this);
    }

    @Override
    protected RequestParams params() {
        // Built each time the base class asks for parameters, so the token reflects whatever is
        // stored at request time.
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("trans_number", trans_no);
        return params;
    }

    @Override
    protected String api() {
        return "v1/reports";
    }

    /**
     * Keeps the last successful reply; it is replaced only when the code is "1000".
     */
    private WayEventResponse response;

    /**
     * Receives the raw reply body and picks the outcome by "code": "1000" loads the list,
     * "1101"/"1103" end the screen, and any other code is shown to the user. Any exception,
     * including a failed bean parse, is caught and reported as a parse failure.
     */
    @Override
    protected void onDateHandle(String json) {
        try {
            JSONObject jsono = JSON.parseObject(json);
            String code = jsono.getString("code");
            String errmsg = jsono.getString("errmsg");
            // A missing "type" reads as 0. A missing "code" lands in the catch and shows
            // "数据解析失败".
            int type = jsono.getIntValue("type");
            String title = jsono.getString("title");

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exit();
                }
            };
            if (code.equals("1000")) {
                response = JSON.parseObject(json, WayEventResponse.class);
                // Only the trans_makeup list of the reply's data is handed to the list; other
                // fields in the reply are not used here.
                onPageLoaded(response.data.trans_makeup);
            } else if (code.equals("1101") || code.equals("1103")){

                // Calls setAlias with a fixed value before the dialog; the dialog's button
                // dismisses it and calls exit().
                setAlias("dddddd");
                DialogUtil.inform(mContext, title, errmsg, onClickListener);

            } else {
                // "type" 1 asks for a light centered toast; any other value, including the default
                // 0, gets a blocking dialog.
                if (type == 1) {
                    toastCenter(errmsg);
                } else {
                    DialogUtil.inform(mContext, errmsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastCenter("数据解析失败");
        }
    }

    public class MyAdapter<T> extends ActivityWithTitleAndList.MyAdapter<WayEventResponse.Confirmation> {
        public MyAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_confirmation_record, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WayEventResponse.Confirmation confirmation = data.get(position);

            viewHolder.tv_time.setText(confirmation.create_at);
            // report_type and type are compared by calling equals on them, so each record needs
            // both non-null. Example: report_type "1001" with type "2" reads "补录时间:" + location +
            // "实际发车时间" + status_time; a type other than "1" or "2" leaves the label empty.
            if(confirmation.report_type.equals("1001")){
                //补录生成的轨迹
                String type = "";
                if(confirmation.type.equals("1")){
                    type = "实际到车时间";
                }else if(confirmation.type.equals("2")){
                    type = "实际发车时间";
                }
                viewHolder.tv_content.setText("补录时间:" + confirmation.location_name + type + confirmation.status_time);
            }else if(confirmation.report_type.equals("302")){
                //无效运单
                viewHolder.tv_content.setText("无效运单:" + confirmation.operator + "填写的运单无效" + confirmation.status_time);
            }else if(confirmation.report_type.equals("501") || confirmation.report_type.equals("502")){
                viewHolder.tv_content.setText("运单已完成:" + confirmation.operator + "填写的运单有效" + confirmation.status_time);
            }else{
                // Cleared explicitly because a recycled row would otherwise keep the previous
                // record's text.
                viewHolder.tv_content.setText("");
            }


            viewHolder.tv_dispatch.setText("操作人:" + confirmation.operator);
            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_dispatch;

        ViewHolder(View v) {
            this.tv_time = (TextView) v.findViewById(R.id.tv_time);
            this.tv_content = (TextView) v.findViewById(R.id.tv_content);
            this.tv_dispatch = (TextView) v.findViewById(R.id.tv_dispatch);
        }
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    public String getName() {
        return "ConfirmationRecordActivity";
    }
}
