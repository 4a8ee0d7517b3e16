/*
 * Lets the user read or write a waybill remark in one of four modes chosen by the type extra, and
 * either returns the text to the caller or uses it to close the waybill. initPages sets the title,
 * hint, editability and save bar for the mode and prefills any given text. A text watcher filters
 * each edit, updates the n/120 counter and enables save only while the field is not empty. save
 * either sends the close request, finishing with WAYBILL_REMARK_CLOSE_SUCCESS when the code is
 * "1000", or returns the text under "remark" with result code 270.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description ：运单备注填写
 */
@ContentView(R.layout.activity_mark_layout)
public class WayBillRemarkActivity extends BaseActivity {

    /**
     * Extra key for the mode; its value is one of the LOOK, CREATE, MANUAL_COMPLETE or CLOSE
     * strings below, and it must be present because initPages and save call equals on it directly.
     */
    public static String WAYBILL_REMARK_TYPE = "waybill_remark_type";
    public static String WAYBILL_REMARK_LOOK = "waybill_remark_look";
    public static String WAYBILL_REMARK_CREATE = "waybill_remark_create";
    public static String WAYBILL_REMARK_MANUAL_COMPLETE = "waybill_remark_manual_complete";
    public static String WAYBILL_REMARK_CLOSE = "waybill_remark_close"; // 关闭运单
    public static String WAYBILL_REMARK_TRANS_NO = "waybill_trans_no";
    public static String WAYBILL_REMARK_CONTENT = "waybill_remark_content";

    /**
     * Result code set only after the server confirms the close.
     */
    public static int WAYBILL_REMARK_CLOSE_SUCCESS = 300;

    @ViewInject(R.id.tv_content_len)
    private TextView tv_content_len;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.et_input)
    private EditText et_input;
    @ViewInject(R.id.ll_save)
    private RelativeLayout ll_save;

    /**
     * In close mode the typed text is sent as the close reason and the screen stays open on
     * failure; every other mode returns the text at once.
     */
    @Event(R.id.tv_save)
    private void save(View v) {
        String type = getIntent().getStringExtra(WAYBILL_REMARK_TYPE);
        String transNo = getIntent().getStringExtra(WAYBILL_REMARK_TRANS_NO);

        //关闭运单的情况，直接发送请求
        if (type.equals(WAYBILL_REMARK_CLOSE)) {
            CallApiUtils.requestCloseWayBill(this, transNo,et_input.getText().toString(), new ApiCallBack() {
                @Override
                public void onSuccess(Object apiModel) {
                    SimpleResponse result = (SimpleResponse) apiModel;
                    // Only code "1000" counts as success; any other code shows the server's errmsg
                    // and keeps the screen open.
                    if (result.code.equals("1000")) {
                        ToastUtils.showLong("关闭成功");
                        setResult(WAYBILL_REMARK_CLOSE_SUCCESS);
                        finish();
                    } else {
                        ToastUtils.showLong(result.errmsg);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    ToastUtils.showLong(msg);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("remark", et_input.getText().toString());
            setResult(270, intent);
            finish();
        }
    }

    @Override
    protected void initPages() {
        // The prefill runs before the watcher is added, so prefilled text skips the filter and
        // setContent updates the counter itself.
        String type = getIntent().getStringExtra(WAYBILL_REMARK_TYPE);
        String content = getIntent().getStringExtra(WAYBILL_REMARK_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            setContent(content);
        }

        // Look mode hides the save bar and makes the field unfocusable, so the remark is
        // read-only; a type matching none of the four keeps the layout defaults.
        if (type.equals(WAYBILL_REMARK_LOOK)) {
            setTopTitle("运单备注");
            ll_save.setVisibility(View.GONE);
            et_input.setFocusable(false);
        } else if (type.equals(WAYBILL_REMARK_CREATE)) {
            setTopTitle("添加备注");
            ll_save.setVisibility(View.VISIBLE);
            et_input.setFocusable(true);
            et_input.setHint("请添加运单备注");
        } else if (type.equals(WAYBILL_REMARK_MANUAL_COMPLETE)) {
            setTopTitle("添加备注");
            ll_save.setVisibility(View.VISIBLE);
            et_input.setFocusable(true);
            et_input.setHint("请输入人工完成原因");
        } else if (type.equals(WAYBILL_REMARK_CLOSE)) {
            setTopTitle("关闭运单");
            ll_save.setVisibility(View.VISIBLE);
            et_input.setFocusable(true);
            et_input.setHint("请输入关闭运单原因");
        }

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the filter changes the text, setText runs this callback again with the
                // filtered text, so the counter and button end up reflecting what is actually in
                // the field.
                temp = s.toString();
                String filter = MyUtils.stringFilter(temp, mContext);
                if (!temp.equals(filter)) {
                    et_input.setText(filter);
                    temp = filter;
                }
                setCounterMarker(temp.length());
                setSubmitBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setSubmitBtnState();
    }

    /**
     * Latest text seen by the watcher, after filtering.
     */
    String temp;

    private void setSubmitBtnState() {
        String input = et_input.getText().toString();
        // Save is enabled only while the field has at least one character.
        ViewUtils.setSubmitBtnState(tv_save, this, !TextUtils.isEmpty(input));
    }

    private void setCounterMarker(int length) {
        // 120 is only shown as the limit; nothing in this class stops longer input.
        tv_content_len.setText(length + "/120");
    }

    private void setContent(String content) {
        et_input.setText(content);
        setCounterMarker(content.length());
    }
}
