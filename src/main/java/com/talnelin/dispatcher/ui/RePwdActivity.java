/*
 * Lets a user replace the initial password with a new one, which is checked locally and then sent
 * to the server. initPages fills in the user name passed in the Intent and sets up the two
 * password fields: each highlights its own underline when it gets focus, and neither allows the
 * copy/paste menu. Clicks come to onClick, where the eye icons toggle masking and the confirm
 * button runs resetPwd. resetPwd validates the input, shows a progress dialog and posts the MD5
 * hashes of the old and new passwords. The response handler then either finishes with a result for
 * the caller, sends the user back to login, or shows the server's message.
 */
package com.talnelin.dispatcher.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description:    修改初始密码
 */
@ContentView(R.layout.activity_re_pwd)
public class RePwdActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.et_name)
    TextView et_name;
    @ViewInject(R.id.et_new_pwd)
    EditText et_new_pwd;
    @ViewInject(R.id.et_renew_pwd)
    EditText et_renew_pwd;
    @ViewInject(R.id.iv_pwd_ctr)
    ImageView iv_pwd_ctr;
    @ViewInject(R.id.iv_repwd_ctr)
    ImageView iv_repwd_ctr;
    @ViewInject(R.id.v_new_pwd)
    View v_new_pwd;
    @ViewInject(R.id.v_renew_pwd)
    View v_renew_pwd;
    /**
     * True means the new-password field is currently shown as plain text; each tap on the matching
     * eye icon flips it and swaps both the icon and the transformation method.
     */
    private boolean isNewVis = true;
    /**
     * Same visibility flag as isNewVis, but for the confirm-password field and its own icon.
     */
    private boolean isReNewVis = true;
    /**
     * Progress dialog created when the request starts and dismissed in both onSuccess and
     * onFailure.
     */
    private ProgressDialog dlg;
    /**
     * User name taken from the launching Intent's "name" extra; it is displayed and sent as the
     * "username" parameter.
     */
    private String name;

    @Override
    public String getName() {
        return "RePwdActivity";
    }

    @Override
    protected void initPages() {
        title.setText("修改初始密码");
        name = getIntent().getStringExtra("name");
        et_name.setText(name);
        // Only the gaining-focus event recolours the underlines: the focused field's underline
        // turns blue and the other turns back to the line colour, so exactly one is highlighted
        // after any focus change between them.
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v_renew_pwd.setBackgroundResource(R.color.line);
                    v_new_pwd.setBackgroundResource(R.color.btn_blue);
                }
            }
        });
        et_renew_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v_new_pwd.setBackgroundResource(R.color.line);
                    v_renew_pwd.setBackgroundResource(R.color.btn_blue);
                }
            }
        });

        setNotCopy(et_new_pwd);
        setNotCopy(et_renew_pwd);
    }

    /**
     * Returning false from onCreateActionMode stops the text-selection action mode from starting,
     * so no cut/copy/paste menu appears for this field.
     */
    public void setNotCopy(EditText mEditText) {
        // Keeps the keyboard from switching to its full-screen extract editor, which has its own
        // editing controls.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // 禁止弹出复制、粘贴菜单
        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    @Event(value = {R.id.back, R.id.tv_sure, R.id.iv_pwd_ctr, R.id.iv_repwd_ctr})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_pwd_ctr:
                // Tapping while visible masks the text and shows the invisible icon; tapping again
                // shows it with HideReturnsTransformationMethod, which leaves normal characters
                // readable.
                if (isNewVis) {
                    isNewVis = false;
                    iv_pwd_ctr.setImageResource(R.drawable.ico_invisible);
                    et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isNewVis = true;
                    iv_pwd_ctr.setImageResource(R.drawable.ico_visible);
                    et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_repwd_ctr:
                if (isReNewVis) {
                    isReNewVis = false;
                    iv_repwd_ctr.setImageResource(R.drawable.ico_invisible);
                    et_renew_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isReNewVis = true;
                    iv_repwd_ctr.setImageResource(R.drawable.ico_visible);
                    et_renew_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.tv_sure:
                signClick("click_confirm", "click_confirm");

                resetPwd();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message: new
     * password empty, confirmation empty, new password under 6 characters, the two differ, pattern
     * rejected.
     */
    private void resetPwd() {
        // Both values are trimmed, so leading or trailing spaces are ignored in every check and
        // are never part of the password that gets hashed.
        String renewpwd = et_renew_pwd.getText().toString().trim();
        String newpwd = et_new_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            toastCenter("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(renewpwd)) {
            toastCenter("请再次输入密码");

            return;
        }
        // Only the lower bound is checked here; longer input is rejected by checkPwd's {6,16},
        // which gives the general format message rather than the length one.
        if (newpwd.length() < 6) {
            toastCenter("密码长度为6~16位");

            return;
        }
        if (!newpwd.equals(renewpwd)) {
            toastCenter("两次密码输入不一致，请重新输入");
            return;
        }
        if (!checkPwd(newpwd)) {
            toast("密码格式错误，请重新输入");
            return;
        }

        AsyncHttpClient client = new MyAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("username", name);
        // The old password is not typed by the user: the request always sends the MD5 of this
        // fixed initial value, and the new one is hashed the same way.
        params.put("old_pwd", YTOUtils.getMD5("111111"));
        params.put("new_pwd", YTOUtils.getMD5(newpwd));
        HttpConstant httpConstant = new HttpConstant();
        String url = httpConstant.getAppSvrAddr() + "v1/users/pwd/id";
        // Timeout is 40 × 1000 ms, i.e. 40 seconds.
        client.setTimeout(40 * 1000);

        // The dialog is shown before the request is posted, so each callback below has to dismiss
        // it.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");

        // The token is also sent as a request parameter above, but it is added as a header only
        // when it is non-empty.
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
                    // Only code "1000" counts as success: the new password goes back to the caller
                    // with result code 303, the manager's stored values are cleared and the screen
                    // closes.
                    if (code.equals("1000")) {
                        toast("修改初始密码成功，请重新登录");
                        Intent intent = new Intent();
                        // Returns the confirmation text untrimmed, which can differ from the
                        // hashed value when the input had surrounding spaces.
                        intent.putExtra("new_pwd", et_renew_pwd.getText().toString());
                        setResult(303, intent);
                        mgr.clear();
                        finish();
                    }else if (code.equals("1101") || code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(mContext, "返回登录", "修改失败，请重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exit();
                            }
                        });

                    }
                    else {
                        //1 吐司提示 其他自定义样式弹窗
                        if (type==1){
                            // When the response's "type" is 1, errmsg is shown as a centred toast;
                            // any other type, including a missing one that getIntValue reads as 0,
                            // shows it in a dialog.
                            toastCenter(msg);
                        }else {
                            DialogUtil.inform(mContext, msg);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network or HTTP failures only close the progress dialog; the user gets no
                // message.
                dlg.dismiss();
            }
        });

    }

    /**
     * 密码的正则，6-16位，只含字母、数字，且大写字母、小写字母、数字都至少有一个
     *
     * @param password
     * @return
     */
    public boolean checkPwd(String password) {
        // The lookaheads require at least one uppercase letter, one lowercase letter and one
        // digit, and the body allows only 6–16 ASCII letters or digits. Example: "Abc123" matches,
        // "abc123" fails because it has no uppercase letter, and "Abc12!" fails because of the
        // symbol.
        String regex = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])[a-zA-Z0-9]{6,16}";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(password);
        return matcher.matches();
    }
}
