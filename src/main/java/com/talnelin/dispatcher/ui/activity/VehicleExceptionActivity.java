/*
 * Lets the user type a remark and post it as a vehicle exception report for the vehicle and order
 * passed in through the launching Intent. A text watcher keeps a length counter and enables the
 * submit button only while there is text. Submitting builds form parameters with the arrive status
 * fixed at 5, shows a progress dialog, and posts with token and app version headers. A response
 * code of 1000 closes the screen, and any other code shows the server's message.
 */
package com.talnelin.dispatcher.ui.activity;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ConfirmArriveResponse;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.MyUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_exception)
public class VehicleExceptionActivity extends BaseActivity {
    private String vehicle_id;
    private String arrive_status;
    private String order_number;
    private ProgressDialog dlg;
    @ViewInject(R.id.et_input)
    EditText et_input;
    @ViewInject(R.id.tv_summit)
    TextView tv_summit;
    @ViewInject(R.id.tv_content_len)
    TextView tv_content_len;

    @Override
    protected void initPages() {
        setTopTitle("车辆异常");
        // getStringExtra returns null when an extra is absent, and that null would then be put
        // into the request parameters.
        vehicle_id = getIntent().getStringExtra("vehicle_id");
        arrive_status = getIntent().getStringExtra("arrive_status");
        order_number = getIntent().getStringExtra("order_number");
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over 120; for example, 15 typed characters
                // display 15/120.
                tv_content_len.setText(s.length() + "/120");
                // The enabled state and color switch together: any text gives a white label on the
                // full blue background, and empty text gives the half-white, half-blue look.
                if(s.length() > 0){
                    tv_summit.setEnabled(true);
                    tv_summit.setTextColor(getResources().getColor(R.color.white));
                    tv_summit.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius));
                }else{
                    tv_summit.setEnabled(false);
                    tv_summit.setTextColor(getResources().getColor(R.color.half_white));
                    tv_summit.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_half));
                }
            }
        });
    }

    //车辆异常上报
    private void vehicleExceptionArrive(){
        // Leading and trailing spaces are trimmed before the remark is sent.
        String remark = et_input.getText().toString().trim();
        AsyncHttpClient ahc = new MyAsyncHttpClient();
        // The request may run for up to 45 seconds before it fails.
        ahc.setTimeout(45000);
        //接口地址
        String url = new HttpConstant().getAppSvrAddr() + "v1/orders/vehicle/confirm_arrive";
        //请求参数
        RequestParams params = new RequestParams();
        // The token is always sent as a form field, while the header at 316 is added only when the
        // token is non-empty.
        params.put("token", mgr.getVal(UniqueKey.TOKEN));// 用户账号Token
        params.put("arrive_status", "5");// 到货状态：5-异常上报
        params.put("order_number", order_number);// 车辆到达运单
        params.put("vehicle_id", vehicle_id);// 上报到货车辆
        params.put("remark", remark);// 说明

        // This progress dialog overload is not cancelable, so it blocks further taps until a
        // callback dismisses it.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if(!TextUtils.isEmpty(token))
            ahc.addHeader("token", token);
        // The app version name is sent as the appver header on every request.
        final String version = MyUtils.getVerName(mContext);
        ahc.addHeader("appver", version);
        ahc.post(mContext, url, params,new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // The dialog is closed before parsing, so a parse error still leaves it
                    // dismissed.
                    if(dlg.isShowing()) dlg.dismiss();

                    ConfirmArriveResponse response = JSON.parseObject(content,ConfirmArriveResponse.class);
                    // If the code field is missing, the call throws and the catch shows the retry
                    // toast instead.
                    if(response.code.equals("1000")){
                        toast("异常提交成功");
                        finish();
                    }else{
                        toast(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("异常提交失败，请重试");
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // On a network failure the dialog closes, but no message is shown.
                if(dlg.isShowing()) dlg.dismiss();
            }
        });
    }

    @Event({R.id.back,R.id.tv_summit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Each tap on the enabled submit button sends a new report request.
            case R.id.tv_summit:
                vehicleExceptionArrive();
                break;
        }
    }
}
