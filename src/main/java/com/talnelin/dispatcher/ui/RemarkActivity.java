/*
 * Edits a remark of up to 120 characters, and either returns it to the caller or uploads it for a
 * transport, depending on the "tag" extra. initPages reads the existing text, tag and transport
 * number from the Intent and attaches a watcher that keeps the remaining or excess count label up
 * to date. Save validates the text. For tag "A" it returns the text with setResult; for tag "B" it
 * posts it to the server, and the response decides whether to finish, force an exit or show the
 * message. The back button and the back key both go through quitRemarkActivity, which asks for
 * confirmation only when the text differs from what the screen started with.
 */
package com.talnelin.dispatcher.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加备注
 */
@ContentView(R.layout.activity_remark)
public class RemarkActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.et_remark)
    EditText content;
    @ViewInject(R.id.tv_left)
    TextView hasnumTV;
    /**
     * Maximum remark length, used both for the counter label and for the watcher's over-limit
     * branch; the save check repeats the value as the literal 120.
     */
    int num = 120;
    /**
     * Remark passed in by the caller (null when absent); quitRemarkActivity compares against it to
     * decide whether anything changed.
     */
    String text;
    /**
     * "A" means the text is returned to the caller, and "B" means it is uploaded; any other value
     * makes save do nothing after validation.
     */
    String tag = "";
    /**
     * Read only when tag is "B", since that is the only path that sends it to the server.
     */
    String trans_number = "";
    private ProgressDialog dlg;

    @Override
    public String getName() {
        return "RemarkActivity";
    }

    @Override
    protected void initPages() {
        title.setText("添加备注");
        // Example: a passed-in remark of 20 characters sets the label to "剩余100字" (120 − 20); with
        // no remark the label starts empty and is filled on the first edit.
        text = getIntent().getStringExtra("et_remark");
        tag = getIntent().getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) {
            tag = "B";//未传值，默认是上报备注
        }
        if (tag.equals("B")) {
            trans_number = getIntent().getStringExtra("trans_number");
        }

        if (text != null) {
            content.setText("" + text);
            hasnumTV.setText("剩余" + (num - text.length()) + "字");
        } else {
            hasnumTV.setText("");
        }

        // The watcher only updates the label and colour: over 120 characters it shows the excess
        // in red, otherwise the remaining count in gray.
        content.addTextChangedListener(new TextWatcher() {
            // Re-entry guard: calling content.setText inside afterTextChanged triggers this
            // callback again, and the flag makes that nested call return at once.
            private boolean isChanged = false;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                if (isChanged) {
                    return;
                }
                // The cursor position is saved before setText, because setText moves the cursor
                // and it is restored from this value afterwards.
                selectionStart = content.getSelectionStart();
                selectionEnd = content.getSelectionEnd();
                if (s.length() > num) {

                    // Example: 125 characters gives del = 125 − 120 = 5 and the label "超出5字".
                    int del = s.length() - num;//超出提示字数
                    hasnumTV.setText("超出" + del + "字");
                    hasnumTV.setTextColor(getResources().getColor(R.color.red));
                    int tempSelection = selectionEnd;
                    isChanged = true;//在set之前设置标志标识为true，否则会出现死循环

                    // Writes the same Editable back into the field, with the flag set so the
                    // nested callback is skipped.
                    content.setText(s);
                    isChanged = false;//为了下面的光标起到作用，可以在set之后将标识设置为false
                    content.setSelection(tempSelection);
                } else {
                    // Example: 100 characters gives del = 120 − 100 = 20 and the label "剩余20字".
                    int del = num - s.length();//还可以输入的字数
                    hasnumTV.setText("剩余" + del + "字");
                    hasnumTV.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Event(value = {R.id.back, R.id.tv_save})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // A text length is never negative, so this always goes to quitRemarkActivity.
                if (content.getText().length() >= 0) {
                    quitRemarkActivity();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.tv_save:

                // Save checks, in order: empty text, then the character-set check in isEqual (a
                // failure also clears the field when the dialog is dismissed), then the
                // 120-character limit.
                if (TextUtils.isEmpty(content.getText().toString())) {
                    DialogUtil.inform(mContext, "请输入备注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                if (!isEqual(content.getText().toString())) {
                    DialogUtil.inform(mContext, "温馨提示", "备注内容格式错误，请重新输入", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            content.setText("");
                        }
                    });
                    return;
                }
                if (content.getText().length() > 120) {
                    toastCenter("不能超过120个字");
                    return;
                }
                // Result code -1 is Activity.RESULT_OK; the caller gets the remark under the
                // "result" extra.
                if (tag.equals("A")) {
                    Intent intent = new Intent();
                    intent.putExtra("result", content.getText().toString());
                    setResult(-1, intent);
                    finish();

                } else if (tag.equals("B")) {
                    AsyncHttpClient client = new MyAsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("token", mgr.getVal(UniqueKey.TOKEN));
                    params.put("trans_number", trans_number);
                    params.put("note", content.getText().toString());
                    // The upload time is the current device time, formatted by
                    // DateUtils.dateToString.
                    params.put("upload_time", DateUtils.dateToString(new Date()));
                    params.put("comt_type", "2");

                    HttpConstant httpConstant = new HttpConstant();
                    String url = httpConstant.getAppSvrAddr() + "v1/transports/note/id";
                    dlg = ProgressDialog.show(mContext, "", "请稍等...");
                    String tokenStr = mgr.getVal(UniqueKey.TOKEN);
                    if (!TextUtils.isEmpty(tokenStr)) {
                        client.addHeader("token", tokenStr);
                    }
                    client.addHeader("appver", MyUtils.getVerName(mContext));
                    client.post(url, params, new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            dlg.dismiss();
                            try {
                                JSONObject result = JSON.parseObject(content);
                                String code = result.getString("code");
                                String msg = result.getString("errmsg");
                                String title = result.getString("title");
                                int type = result.getIntValue("type");
                                // Code "1000" shows a success dialog and closes the screen only
                                // after the user dismisses it.
                                if (code.equals("1000")) {
                                    DialogUtil.inform(mContext, "提交成功！", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                }else if (code.equals("1101") || code.equals("1103")) {
                                    // For codes "1101" and "1103" the server's errmsg is shown,
                                    // and dismissing the dialog calls exit().
                                    setAlias("dddddd");
                                    DialogUtil.inform(mContext, msg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            exit();
                                        }
                                    });

                                } else {
                                    //1 吐司提示 其他自定义样式弹窗
                                    if (type == 1) {
                                        // When "type" is 1, errmsg becomes a centred toast; any
                                        // other value shows it in a dialog.
                                        toastCenter(msg);
                                    } else {
                                        DialogUtil.inform(mContext, msg);
                                    }

                                }

                            } catch (Exception e) {
                                // Any error while parsing or handling the response, such as a body
                                // that is not JSON or has no "code", ends up here and shows a
                                // generic failure toast.
                                e.printStackTrace();
                                toast("提交失败！");
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Unlike the success path, this calls the parent handler before
                            // closing the dialog and showing the failure toast.
                            super.onFailure(error, content);
                            dlg.dismiss();
                            toast("提交失败！");
                        }
                    });


                }
                break;
        }
    }

    /**
     * The back key is routed through the same path as the on-screen back button, and false is
     * returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (content.getText().length() >= 0) {
                quitRemarkActivity();
            } else {
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Treats a missing starting text as empty. Then, if the field still equals the starting text,
     * it leaves at once; otherwise it asks for confirmation, and only the first button leaves.
     */
    private void quitRemarkActivity() {
        if (text == null) {
            text = "";
        }
        String titleStr = "";
        // The wording depends on the mode and on the starting text: tag "A" with no starting text
        // asks about abandoning a new remark, tag "A" with existing text asks about abandoning
        // changes, and every other tag uses the abandon-and-clear wording.
        if (tag.equals("A")) {
            if (TextUtils.isEmpty(text)) {
                titleStr = "确认放弃添加备注？当前录入对内容将被清空";
            } else {
                titleStr = "确认放弃更改备注内容？";
            }
        } else {
            titleStr = "确定放弃添加备注？当前录入的内容将被清空";
        }


        if (text.equals(content.getText().toString())) {
            onBackPressed();
        } else {
            DialogUtil.inform(mContext, "温馨提示", titleStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 只能输入中文，字母，数字，标点符号
     */
    public String stringFilter(String strPart)
            throws PatternSyntaxException {
        // Matches a single character when it is an ASCII letter, a digit, a CJK ideograph in
        // U+4E00–U+9FA5, a Unicode punctuation character or one of the listed curly quotes.
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";//只能输入中文，字母，数字，标点符号
        Pattern.compile(regEx);
        StringBuilder sb = new StringBuilder(strPart);
        // The loop walks from the end, so deleting a character at i does not shift the indices
        // still to be checked; each rejected character also shows its own toast.
        for (int i = strPart.length() - 1; i >= 0; i--) {
            String s = String.valueOf(strPart.charAt(i));
            boolean rs = Pattern.matches(regEx, s);
            if (!rs) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.emoji), Toast.LENGTH_SHORT).show();
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }


    /**
     * 只能输入中文，字母，数字，标点符号
     */
    public boolean isEqual(String strPart) {
        // The whole string must be one or more ASCII letters, digits, CJK ideographs in
        // U+4E00–U+9FA5 or Unicode punctuation. Whitespace, including spaces and line breaks, is
        // not in the class, so "备注 1" fails while "备注1。" passes.
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}]+$";//只能输入中文，字母，数字，标点符号
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(strPart);
        return matcher.matches();
    }
}
