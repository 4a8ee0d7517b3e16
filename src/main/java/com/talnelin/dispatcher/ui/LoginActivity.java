/*
 * Lets a dispatcher sign in with an 8-digit staff number and password, once the privacy-agreement
 * box is ticked. initPages registers a connectivity receiver, which enables the box and fetches
 * agreement data whenever a network is up, and onDestroy unregisters it. login validates the
 * fields locally, posts them with the MD5 of the password, and branches on the response code. A
 * successful login stores the profile in mgr and opens IndexActivity, while code 1201 opens
 * RePwdActivity, whose result can clear the password field. Leaving the screen takes two Back
 * presses within one second and goes to the home screen.
 */
package com.talnelin.dispatcher.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.AgreementsResponse;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.LoginBean;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseApplication;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.ClassPathResource;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.StatusBarUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * True while the password is shown as plain text; showOrHide flips it together with the eye
     * icon and the transformation method.
     */
    private boolean mbDisplayFlg = false;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.iv_pwd_ctr)
    private ImageView iv_pwd_ctr;

    @ViewInject(R.id.tv_register)
    private TextView tv_register;

    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;

    @ViewInject(R.id.tv_protocol)
    private TextView tv_protocol;

    @ViewInject(R.id.cb_protocol)
    private CheckBox cb_protocol;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @ViewInject(R.id.line_phone)
    private View line_phone;

    @ViewInject(R.id.line_pwd)
    private View line_pwd;


    /**
     * Time in milliseconds of the last Back press that showed the exit hint; it starts at zero, so
     * the first press always shows the hint.
     */
    private long exitTime = 0l;// 定义退出时间
    private ProgressDialog dlg;
    private ConnectionChangeReceiver mConnectionReceiver;
    private InputMethodManager imm;

    /**
     * Read from the "isAgree" intent extra, defaulting to false, and used here only to preset the
     * agreement checkbox.
     */
    private boolean isAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar, which the next two lines make transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void initPages() {
        // Registered first in the setup; onDestroy pairs it with unregisterReceiver.
        registerReceiver();
        tv_version.setText("当前版本：v" + MyUtils.getVerName(mContext));
        StatusBarUtils.setStatusBarStyle(this, getResources().getColor(R.color.transparent), true);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //是否同意过服务协议
        isAgree = getIntent().getBooleanExtra("isAgree", false);
        cb_protocol.setChecked(isAgree);
        initEditText();
    }

    /**
     * Wires the phone and password fields: shows the clear icon on edits, raises the keyboard and
     * resets both underline views on focus, prefills the staff number from the "user_name" extra,
     * and keeps the keyboard out of full-screen extract mode.
     */
    private void initEditText() {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including one that empties the field, shows the clear icon; nothing in
                // this class hides it again.
                iv_clear.setVisibility(View.VISIBLE);
            }
        });

        et_phone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // showSoftInput asks for the keyboard on the focused field without flipping its
                // current state.
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                // Both underlines are set to white whichever of the two fields gains focus.
                line_phone.setBackgroundResource(R.color.white);
                line_pwd.setBackgroundResource(R.color.white);
            }
        });

        et_pwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                line_phone.setBackgroundResource(R.color.white);
                line_pwd.setBackgroundResource(R.color.white);
            }
        });

        // The field is prefilled only when the extra is non-empty, so a null or empty extra leaves
        // it as laid out.
        String account = getIntent().getStringExtra("user_name");
        if (!(TextUtils.isEmpty(account))) {
            et_phone.setText(account);
        }

        et_phone.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);    //该方法可以使EditText不进入全屏输入模式
        et_pwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);    //该方法可以使EditText不进入全屏输入模式
        // onCreateActionMode returns true so the selection mode may start; the other hooks add,
        // prepare and handle nothing.
        et_phone.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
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

    /**
     * Clears only the staff-number field; the password is left as it is.
     */
    @Event(R.id.iv_clear)
    private void clear(View view) {
        et_phone.setText("");
    }


    /**
     * Opens WebViewActivity on the URL held in mgr under PRIVACY_AGREEMENT_URL, with a fixed
     * title.
     */
    @Event(R.id.tv_protocol)
    private void protocol(View view) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("title", "运盟隐私协议");
        intent.putExtra("url", mgr.getVal(UniqueKey.PRIVACY_AGREEMENT_URL));
        startActivity(intent);
    }

    @Event(R.id.iv_pwd_ctr)
    private void showOrHide(View view) {
        if (!mbDisplayFlg) {
            mbDisplayFlg = true;
            iv_pwd_ctr.setImageResource(R.drawable.ico_visible);
            // HideReturnsTransformationMethod shows the characters as typed;
            // PasswordTransformationMethod in the other branch masks them again.
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mbDisplayFlg = false;
            iv_pwd_ctr.setImageResource(R.drawable.ico_invisible);
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * No account can be created here; the button only shows a toast.
     */
    @Event(R.id.tv_register)
    private void register(View view) {
        toast("请通过OA流程申请账号");
    }

    /**
     * Checks run in a fixed order and each failure returns after one message: network, agreement
     * box, then empty or malformed staff number, empty or out-of-range password, and one refused
     * account. signClick records the click only after the first two checks pass.
     */
    @Event(R.id.btn_login)
    private void login(View view) {
        if (!MyUtils.isConnected(mContext)) {
            toast("网络连接失败，请检查网络");
            return;
        }
        if (!cb_protocol.isChecked()) {
            toast("请先勾选下方隐私协议");
            return;
        }
        signClick("click_login", "click_login");

        // Both values are trimmed first, so surrounding spaces count toward neither the length
        // checks nor the request.
        String user_name = et_phone.getText().toString().trim();
        String user_pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(user_name)) {
            toastCenter("请输入工号");
            return;
        } else if (!ClassPathResource.isSomeLengthNum(8, user_name)) {
            toastCenter("请输入正确的8位工号");
            return;
        }
        if (TextUtils.isEmpty(user_pwd)) {
            toastCenter("请输入密码");
            return;
        } else if (user_pwd.length() < 6 || user_pwd.length() > 16) {
            toastCenter("密码长度为6-16位");
            return;
        }
        // This exact staff number passes the format checks but is refused with its own message
        // before any request is sent.
        if ("00999999".equals(user_name)) {
            toastCenter("调度端暂未对总调开放");
            return;
        }

        // The password is sent as YTOUtils.getMD5 of the trimmed text, not as typed; the other
        // fields describe the device and app, with device_type and role_type fixed at "1".
        AsyncHttpClient client = new MyAsyncHttpClient();
        String URL = new HttpConstant().getAppSvrAddr() + "v1/auth/dispatcher/app";
        RequestParams rp = new RequestParams();
        rp.put("user_no", user_name);
        rp.put("password", YTOUtils.getMD5(user_pwd));
        rp.put("device_id", application.getDeviceId_2());
        rp.put("app_ver", BaseApplication.getVerName());
        rp.put("sys_ver", Build.VERSION.RELEASE);
        rp.put("device_model", Build.MODEL);
        rp.put("device_type", "1");
        rp.put("role_type", "1");
        // This dialog is dismissed first on every path of both callbacks, before any message or
        // screen change.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        // Requests from this client give up after 40 seconds.
        client.setTimeout(40000);
        client.post(URL, rp, new MyAsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                dlg.dismiss();
                // A timeout is recognised by comparing the exception's class name as a string, so
                // any other class, even a subclass, gets the generic message.
                if (error.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                    toast("连接超时，请检查网络或稍后重试");
                } else {
                    toast("网络连接失败，请检查网络");
                }
            }

            @Override
            public void onSuccess(String res) {
                try {
                    dlg.dismiss();
                    LoginBean bean = JSON.parseObject(res, LoginBean.class);
                    // If the body doesn't parse or code is null, the exception is caught below:
                    // the dialog closes and a failure message is shown.
                    if (bean.code.equals("1000")) {
                        // Code 1000 is a full login: the push alias becomes the user number, each
                        // profile field is saved in mgr, FIRST_SIGN is reset to "0", and
                        // IndexActivity replaces this screen.
                        setAlias(bean.data.user_no);//设置推送别名

                        // APP_MOBILE and APP_USER_NAME both receive data.username.
                        mgr.putString(UniqueKey.APP_MOBILE, bean.data.username);
                        mgr.putString(UniqueKey.APP_USER_NAME, bean.data.username);
                        mgr.putString(UniqueKey.TOKEN, bean.data.token);
                        mgr.putString(UniqueKey.PHOTO_URL, bean.data.photo_url);
                        mgr.putString(UniqueKey.FULL_NAME, bean.data.fullname);
                        mgr.putString(UniqueKey.TELEPHONE, bean.data.telephone);
                        mgr.putString(UniqueKey.FK_LOCATION_CODE, bean.data.fk_location_code);
                        mgr.putString(UniqueKey.LOCATION_NAME, bean.data.location_name);
                        mgr.putString(UniqueKey.USER_NO, bean.data.user_no);
                        mgr.putString(UniqueKey.ROLE_TYPE, bean.data.role_type);
                        mgr.putString(UniqueKey.FIRST_SIGN, "0");
                        startActivity(new Intent(mContext, IndexActivity.class));
                        finish();
                    } else if (bean.code.equals("1201")) {
                        mgr.putString(UniqueKey.ROLE_TYPE, bean.data.role_type);
                        mgr.putString(UniqueKey.TOKEN, bean.data.token);
                        Intent it = new Intent();
                        it.setClass(mContext, RePwdActivity.class);
                        it.putExtra("name", et_phone.getText().toString().trim());
                        startActivityForResult(it, 0x012E);
                    } else if (bean.code.equals("1101") || bean.code.equals("1103")) {
                        setAlias("dddddd");//设置推送别名
                        DialogUtil.inform(mContext, "提示",
                                bean.errmsg,
                                "返回登录", (dialog, which) -> {
                                    dialog.dismiss();
                                    exit();
                                });
                    } else if (bean.code.equals("1204")) {
                        //无权限登录
                        DialogUtil.inform(mContext, "暂无登录权限");
                    } else if (bean.code.equals("1102") || bean.code.equals("1100") || bean.code.equals("1105")) {
                        // Codes 1102, 1100 and 1105 all get the same wrong-credentials dialog,
                        // whatever errmsg says.
                        DialogUtil.inform(mContext, "用户名或密码错误");
                    } else {
                        // Any other code shows errmsg: as a centred toast when type is 1,
                        // otherwise in a dialog.
                        if (bean.type == 1) {
                            toastCenter(bean.errmsg);
                        } else {
                            DialogUtil.inform(mContext, bean.errmsg);
                        }
                    }
                } catch (Exception aa) {
                    // Also reached when data is null on code 1000 or 1201; both branches read data
                    // before their first mgr write, so nothing is stored.
                    dlg.dismiss();
                    aa.printStackTrace();
                    toast("登录失败，请稍后重试");
                }
            }
        });
    }

    /**
     * The first Back press shows a hint and records the time; a press no more than 1000 ms later
     * starts the home screen. For example, presses at 0 and 800 ms go home, while presses at 0 and
     * 1500 ms show the hint again. This activity is not finished, and other keys and key-up events
     * go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                toastCenter("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return false;
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only resultCode is checked, so any child screen returning 0x012F clears the password field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0x012F) {
            et_pwd.setText("");
        }
    }

    /**
     * Unregisters the receiver registered in initPages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    //注册广播接收器
    void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(mConnectionReceiver, filter);
    }

    //注销广播接收器
    void unregisterReceiver() {
        unregisterReceiver(mConnectionReceiver);
    }

    /**
     * 监听网络连接的广播
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast checks mobile and Wi-Fi again; with either connected it
            // enables the box and calls getAgreements, so the agreements can be requested several
            // times while this screen is open. Exceptions are printed and ignored.
            try {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = conn
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = conn
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Both mobile and Wi-Fi down disables the agreement box. A null NetworkInfo counts
                // as not connected.
                boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
                boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
                if (!mobConnected && !wifiConnected) {
                    cb_protocol.setEnabled(false);
                } else {
                    cb_protocol.setEnabled(true);
                    getAgreements();
                }
            } catch (Exception aa) {
                aa.printStackTrace();
            }
        }
    }

    //获取协议
    private void getAgreements() {
        // The result is cast to AgreementsResponse and passed to saveToLocal only when its code is
        // "1000"; any other code or a failure changes nothing here.
        CallApiUtils.requestUrls(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                AgreementsResponse response = (AgreementsResponse) o;
                if (response.code.equals("1000")) {
                    saveToLocal(response);
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    @Override
    public String getName() {
        return "LoginActivity";
    }
}
