/*
 * Collects the actual start and end times and a note for one transport order, identified by the
 * trans_no extra, and submits them as a manual completion. Times passed in by the caller are
 * shown, and their fields are made non-focusable and non-clickable. Empty times are filled from
 * one of two time pickers, opened from either the value field or its label. The note is edited in
 * WayBillRemarkActivity, started with request code 1, and comes back through onActivityResult.
 * Submitting sends the field texts through CallApiUtils.requestManualComplete; code "1000" returns
 * MANUAL_COMPLETE_SUCCESS and closes the screen, and anything else shows the error.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.manual_complete_activity)
public class ManualCompleteActivity extends BaseActivity {
    /**
     * Result code returned to the caller after a successful submit.
     */
    public static int MANUAL_COMPLETE_SUCCESS =400;
    /**
     * Intent extra keys through which the caller passes the order number and any known start and
     * end times.
     */
    public static String TRANS_NO="trans_no";
    public static String REAL_START_TIME="real_start_time";
    public static String REAL_END_TIME="real_end_time";
    /**
     * Values read from the intent in initPages; a null or empty time means that row is still to be
     * picked.
     */
    String trans_no;
    String real_start_time;
    String real_end_time;
    @ViewInject(R.id.tv_real_start_time)
    TextView tv_real_start_time;
    @ViewInject(R.id.tv_real_end_time)
    TextView tv_real_end_time;
    @ViewInject(R.id.tv_note)
    TextView tv_note;
    @Override
    protected void initPages() {
        setTopTitle("人工完成");
        trans_no = getIntent().getStringExtra(TRANS_NO);
        real_start_time = getIntent().getStringExtra(REAL_START_TIME);
        real_end_time = getIntent().getStringExtra(REAL_END_TIME);
        // A known start time is shown as given. An empty one leaves the field blank until a time
        // is picked.
        if(!TextUtils.isEmpty(real_start_time)){
            tv_real_start_time.setText(real_start_time);
            tv_real_start_time.setFocusable(false);
            tv_real_start_time.setClickable(false);
        }
        if(!TextUtils.isEmpty(real_end_time)){
            tv_real_end_time.setText(real_end_time);
            tv_real_end_time.setFocusable(false);
            tv_real_end_time.setClickable(false);
        }

    }

    @Event({R.id.tv_real_start_time,R.id.tv_real_end_time,R.id.tv_note,R.id.tv_submit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_real_start_time:
               showTimePicker();
                break;
            case R.id.tv_real_end_time:
                showRealEndTimePicker();
                break;
            case R.id.tv_note:
                // The current note text is handed to the remark screen so editing starts from it;
                // the reply arrives in onActivityResult under request code 1.
                Intent intent = new Intent(ManualCompleteActivity.this,WayBillRemarkActivity.class);
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_TYPE, WayBillRemarkActivity.WAYBILL_REMARK_MANUAL_COMPLETE);
                intent.putExtra(WayBillRemarkActivity.WAYBILL_REMARK_CONTENT, tv_note.getText().toString());
                startActivityForResult(intent,1);

                break;
            case R.id.tv_submit:
                // Fields are sent as their displayed text, so a time that was neither passed in
                // nor picked is sent as an empty string.
                String note = tv_note.getText().toString();
                String startTime = tv_real_start_time.getText().toString();
                String endTime = tv_real_end_time.getText().toString();
                CallApiUtils.requestManualComplete(ManualCompleteActivity.this, trans_no, note, startTime, endTime, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        SimpleResponse simpleResponse = (SimpleResponse) response;
                        // Only code "1000" counts as success. Any other code shows the server's
                        // errmsg and keeps the form open for another try.
                        if(simpleResponse.code.equals("1000")){
                            setResult(MANUAL_COMPLETE_SUCCESS);
                            finish();
                        }else{
                            ToastUtils.showLong(simpleResponse.errmsg);
                        }
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        ToastUtils.showLong(errMessage);
                    }
                });
                break;

        }

    }

    @Event({R.id.startTime, R.id.arrive_time})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.startTime:
                // Each label opens its own row's picker, as its value field does: only when no time
                // was passed in for that row.
                if (TextUtils.isEmpty(real_start_time)) {
                    showTimePicker();
                }
                break;
            case R.id.arrive_time:
                if (TextUtils.isEmpty(real_end_time)) {
                    showRealEndTimePicker();
                }
                break;
        }
    }

    /**
     * 开始时间选择
     */
    private void showTimePicker() {
        // The picker opens at the current time, limited to the range set below.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // 注意：月份start+1
        startDate.set(2013, 0, 1);
        // Calendar months are zero-based, so 0 and 11 are the first and last months of the year.
        endDate.set(2099, 11, 31);
        TimePickerBuilder builder = new TimePickerBuilder(ManualCompleteActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中后回调
                String timeDate = DateUtils.dateToString(date);
                // The chosen time, formatted by DateUtils, replaces the start field text and is
                // what submit sends.
                tv_real_start_time.setText(timeDate);
            }
        });
        // setType is called twice in this chain; the later call, which hides seconds, is the one
        // in effect.
        builder.setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")// 取消按钮文字
                .setSubmitText("确定")// 确认按钮文字
                .setContentTextSize(18)// 滚轮文字大小
                .setTitleSize(20)// 标题文字大小
                .setTitleText("")// 标题文字
                .setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)// 是否循环滚动
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setSubmitColor(getResources().getColor(R.color.color008ef1))// 确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.color44))// 取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#f6f6f6"))// 标题背景颜色 Night mode
                .setType(new boolean[]{true, true, true, true, true, false})// 不显示秒
                .setBgColor(Color.parseColor("#f6f6f6"))// 滚轮背景颜色 Night mode
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")// 默认设置为年月日时分秒
                .isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false);// 是否显示为对话框样式
        // A new picker is built on every tap, so no picker state carries over between openings.
        TimePickerView pvTime = builder.build();
        pvTime.show();
    }



    /**
     * 实际到达时间选择
     */
    private void showRealEndTimePicker() {
        // Set up the same way as showTimePicker, with the same range and display; the only
        // difference is that the chosen time goes to the end field.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // 注意：月份start+1
        startDate.set(2013, 0, 1);
        endDate.set(2099, 11, 31);
        TimePickerBuilder builder = new TimePickerBuilder(ManualCompleteActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中后回调
                String createTimeStr = DateUtils.dateToString(date);
                tv_real_end_time.setText(createTimeStr);
            }
        });
        builder.setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")// 取消按钮文字
                .setSubmitText("确定")// 确认按钮文字
                .setContentTextSize(18)// 滚轮文字大小
                .setTitleSize(20)// 标题文字大小
                .setTitleText("")// 标题文字
                .setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)// 是否循环滚动
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setSubmitColor(getResources().getColor(R.color.color008ef1))// 确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.color44))// 取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#f6f6f6"))// 标题背景颜色 Night mode
                .setType(new boolean[]{true, true, true, true, true, false})// 不显示秒
                .setBgColor(Color.parseColor("#f6f6f6"))// 滚轮背景颜色 Night mode
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")// 默认设置为年月日时分秒
                .isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false);// 是否显示为对话框样式
        TimePickerView pvTime = builder.build();
        pvTime.show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted for request 1. A null intent keeps the current note, while
        // an intent without a "remark" extra sets the note from a null string, which leaves it
        // empty.
        if(requestCode==1){
            if(data!=null) {
                String remark = data.getStringExtra("remark");
                tv_note.setText(remark);
            }
        }
    }


}
