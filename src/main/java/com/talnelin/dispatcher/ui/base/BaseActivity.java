/*
 * Provides the shared base for the app's screens. onCreate registers the activity with
 * BaseAppHelper, forces portrait and a white status bar, and creates the cache, dialog and account
 * helpers. It then injects views, calls the subclass's initPages(), records the page name and
 * wires any back view to onBack(). The back key, system back and the back view all end in
 * onBack(), which by default finishes the activity. onResume and onPause report the page to JPush
 * and MobclickAgent under getName(). Further helpers cover the privacy-agreement dialog, title-bar
 * colours, a push alias with a timed retry, restarting the MQTT service, dialling and local usage
 * statistics.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.AgreementsResponse;
import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.bean.UserUsageStatistics;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.receiver.MQTTService;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.WebViewActivity;
import com.talnelin.dispatcher.util.ACache;
import com.talnelin.dispatcher.util.BaseAppHelper;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.litepal.crud.DataSupport;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * 基础栏标题，由xUtils注入
     */
    @ViewInject(R.id.title)
    private TextView titleView;

    /**
     * The only message code that MyHandler acts on; the handler logs any other code and ignores
     * it.
     */
    public static final int MSG_SET_ALIAS = 1001;
    /**
     * This field is static and is reassigned in every onCreate, so it always belongs to the most
     * recently created activity. The static alias callback reaches the handler through this field.
     */
    static MyHandler myHandler;
    public BaseApplication application;
    protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Set from getName() after initPages(). It is the page name reported to MobclickAgent in
     * onResume and onPause.
     */
    protected String name;    //页面名称
    protected ACache mCache;
    protected DialogUtil dialogUtil;
    protected AppCompatDialog protocolDialog;  //隐私协议dialog

    /**
     * Holds the number last shown by showphoneDialog, which the dial button in that popup reads
     * back.
     */
    protected String num = "";
    protected AccountMgr mgr;
    protected Context mContext;
    private PopupWindow popupWindow;

    /**
     * This callback is static, so it keeps no reference to any activity and posts its retries
     * through the shared myHandler.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                // On a timeout the same alias is posted back to the handler after 60 * 1000 =
                // 60000 ms. The handler calls setAliasAndTags again with this same callback, so
                // retries repeat every 60 s for as long as timeouts continue.
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    //延迟 60 秒来调用 Handler 设置别名
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * The activity is held weakly, so a queued or delayed message does not keep a finished
     * activity in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {

            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            final Activity activity = mActivityReference.get();

            if (msg.what == MSG_SET_ALIAS) {

                Log.d(TAG, "Set alias in handler.");
                // If the activity has already been collected when a delayed retry arrives, the
                // alias is silently not set.
                if (activity != null) {
                    JPushInterface.setAliasAndTags(activity.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                }
            } else {

                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    }

    /**
     * 设置页面标题，
     * 子类布局中需包含基础栏布局模块
     *
     * @param newTitle 标题名称
     */
    public void setTopTitle(String newTitle) {

        // The xUtils-injected view is null when the layout has no R.id.title, and the call then
        // does nothing.
        if (titleView != null) {
            titleView.setText(newTitle);
        }
    }

    /**
     * 初次初始化页面时，方法在onCreate中执行
     * 子类通过此方法 初始化视图和逻辑
     */
    protected abstract void initPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy, so the helper tracks only activities that have not
        // yet been destroyed.
        BaseAppHelper.Instance().pushActivity(this);

        try {

            // Exceptions are printed and swallowed. Requesting a window feature throws once
            // content has been added, and the screen should still open.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {

            e.printStackTrace();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        StatusBarUtils.setStatusBarStyle(BaseActivity.this,
                getResources().getColor(R.color.white), true);

        mContext = this;
        //ACache实例
        mCache = ACache.get(this);
        //弹框工具
        dialogUtil = new DialogUtil();
        // For subclasses that set their layout after super.onCreate, this injection runs before
        // any layout exists, which is why ActivityWithTitleBar injects a second time.
        x.view().inject(this);
        application = (BaseApplication) getApplication();
        mgr = new AccountMgr(getApplicationContext());
        myHandler = new MyHandler(this);
        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();
        }

        // initPages() must set the content view if the R.id.back lookup below is to find anything.
        // name is read only afterwards, so an override of getName() may use state set up in
        // initPages().
        initPages();
        name = getName();

        View btnLayout = findViewById(R.id.back);
        if (btnLayout != null) {

            // Routes the back view through onBack(), so a subclass override of onBack() covers
            // both this view and the hardware back key.
            btnLayout.setOnClickListener(v -> onBack());
        }
    }

    /**
     * 本地保存埋点记录
     *
     * @param type 统计类型
     */
    protected void saveToLocal(StatisticType type) {
        // Each call stores one row in which exactly one counter is 1 for the matching type and the
        // other three are 0. For example, VEHICLE_MEASURE gives head 0, recognized 0, measure 1,
        // abnormal 0, stamped with the current time and user name.
        UserUsageStatistics userUsageStatistics = new UserUsageStatistics();

        userUsageStatistics.time = DateUtils.dateTolong();
        userUsageStatistics.username = mgr.getVal(UniqueKey.APP_USER_NAME);

        switch (type) {

            case HEAD:
                userUsageStatistics.headModifyCount = 1;
                userUsageStatistics.vehicleRecognizedCount = 0;
                userUsageStatistics.vehicleMeasureCount = 0;
                userUsageStatistics.abnormalCount = 0;
                break;
            case VEHICLE_RECOGNIZE:
                userUsageStatistics.headModifyCount = 0;
                userUsageStatistics.vehicleRecognizedCount = 1;
                userUsageStatistics.vehicleMeasureCount = 0;
                userUsageStatistics.abnormalCount = 0;
                break;
            case ABNORMAL_REPORT:
                userUsageStatistics.headModifyCount = 0;
                userUsageStatistics.vehicleRecognizedCount = 0;
                userUsageStatistics.vehicleMeasureCount = 0;
                userUsageStatistics.abnormalCount = 1;
                break;
            case VEHICLE_MEASURE:
                userUsageStatistics.headModifyCount = 0;
                userUsageStatistics.vehicleRecognizedCount = 0;
                userUsageStatistics.vehicleMeasureCount = 1;
                userUsageStatistics.abnormalCount = 0;
                break;
            default:
                break;
        }
        userUsageStatistics.save();
    }

    /**
     * 加载隐私协议本地化
     *
     * @param bean 后台请求返回的数据
     */
    protected void saveToLocal(AgreementsResponse bean) {

        // Copies the agreement version and eight URLs from bean.data into AccountMgr, so bean and
        // bean.data must both be non-null.
        mgr.putString(UniqueKey.AGREEMENT_VER, bean.data.agreement_version);
        mgr.putString(UniqueKey.PERSONAL_INFO_URL, bean.data.personal_information_url);
        mgr.putString(UniqueKey.PRIVACY_AGREEMENT_URL, bean.data.privacy_agreement_url);
        mgr.putString(UniqueKey.PRIVACY_SUMMARY_URL, bean.data.privacy_digest_url);
        mgr.putString(UniqueKey.REGISTER_AGREEMENT_URL, bean.data.register_agreement_url);
        mgr.putString(UniqueKey.SERVICE_AGREEMENT_URL, bean.data.service_agreement_url);
        mgr.putString(UniqueKey.SHARE_LIST_URL, bean.data.share_list_url);
        mgr.putString(UniqueKey.USER_ACCOUNT_INFO_URL, bean.data.user_account_info_url);
        mgr.putString(UniqueKey.LOGOUT_PROTOCOL_URL, bean.data.logout_protocol_url);
    }

    /**
     * 展示隐私协议dialog
     *
     * @param bean 数据网络请求返回值
     */
    protected void showProtocolDialog(AgreementsResponse bean, View.OnClickListener listener) {

        // The dialog is neither cancelable nor closed by an outside touch, so only the confirm or
        // disagree buttons can end it.
        protocolDialog = new AppCompatDialog(this, R.style.Dialog_Radius);
        protocolDialog.setContentView(R.layout.dialog_protocol);
        protocolDialog.setCanceledOnTouchOutside(false);
        protocolDialog.setCancelable(false);

        TextView tvProtocol = protocolDialog.findViewById(R.id.tv_protocol);
        assert tvProtocol != null;
        tvProtocol.setText(getSpanableStr(bean));
        //解决spannerstring点击问题
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colour flash that LinkMovementMethod otherwise draws
        // when the link is tapped.
        tvProtocol.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));

        TextView tvConfirm = protocolDialog.findViewById(R.id.tv_confirm);
        TextView tvDisAgree = protocolDialog.findViewById(R.id.tv_disagree);
        assert tvConfirm != null;
        // This method never dismisses the dialog on confirm, so the caller's listener must close
        // protocolDialog itself.
        tvConfirm.setOnClickListener(listener);

        assert tvDisAgree != null;
        // Disagreeing logs the user out through exit(), which clears the account data and returns
        // to the login screen.
        tvDisAgree.setOnClickListener(v -> exit());

        protocolDialog.show();
    }

    /**
     * Builds the dialog text from three parts: an intro in color22, a clickable agreement title in
     * the primary colour, and the numbered notice in color22.
     */
    private SpannableStringBuilder getSpanableStr(AgreementsResponse bean) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        ForegroundColorSpan colorSpan = null;
        SpannableString intrSpannableString = new SpannableString("欢迎使用运盟调度APP！为了更好的保护您的权益，同时遵守相关监管要求，在您使用APP前，请务必认真阅读");

        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseActivity.this, R.color.color22));
        intrSpannableString.setSpan(colorSpan, 0, intrSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(intrSpannableString);

        SpannableString firstSpannableString = new SpannableString("《运盟隐私协议》");
        firstSpannableString.setSpan(new Clickable((view) -> {

            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", "运盟隐私协议");
            // A null bean still opens the web page, with a null URL; a non-null bean must have
            // non-null data.
            intent.putExtra("url", bean == null ? null : bean.data.privacy_agreement_url);
            startActivity(intent);
        }), 0, firstSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseActivity.this, R.color.colorPrimary));
        firstSpannableString.setSpan(colorSpan, 0, firstSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(firstSpannableString);

        SpannableString secondSpannableString = new SpannableString("。特向您说明如下：\n1、基于您的授权我们可能会收集和使用您的相关信息，您有权拒绝或取消授权；" +
                "\n2、未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途；" +
                "\n3、您可以对上述信息进行访问、更正、删除，以及注销用户。");

        // 同一个span对象在一个builder里只能附着一处，所以这里另建一个
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseActivity.this, R.color.color22));
        secondSpannableString.setSpan(colorSpan, 0, secondSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(secondSpannableString);

        return spannableStringBuilder;
    }

    //隐私协议
    protected static class Clickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {

            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // Drawing uses the paint's link colour without an underline. The ForegroundColorSpan
            // set on the same range also sets the colour.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * This is the single place where every back path ends; subclasses override it to change what
     * leaving a screen does.
     */
    public void onBack() {
        finish();
    }

    /**
     * 点击弹出全屏dialog时调用
     *
     * @param alpha 窗口透明度
     */
    protected void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lowers the whole window's alpha and adds a dim flag behind it. The caller must pass 1f
        // later to restore the window.
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 更换状态栏和基础条颜色
     *
     * @param isWhiteIcon true为白色底，false为主题色底
     */
    public void setTitleBarColor(boolean isWhiteIcon) {
        View parent = this.findViewById(R.id.title_bar);

        if (isWhiteIcon) {
            StatusBarUtils.setStatusBarStyle(BaseActivity.this,
                    getResources().getColor(R.color.white), true);
            // On devices whose Build.BRAND is exactly that value, an extra call switches the
            // status bar icons to dark mode over the white background.
            if (Build.BRAND.equals("Xiaomi")) {
                StatusBarUtils.setMiuiStatusBarDarkMode(BaseActivity.this, true);
            }

            if (parent != null) {
                setTitleLayout(parent, true);
            }
        } else {
            StatusBarUtils.setStatusBarStyle(BaseActivity.this,
                    getResources().getColor(R.color.colorPrimary), false);
            if (parent != null) {
                setTitleLayout(parent, false);
            }
        }
    }

    /**
     * 设置基础条右侧文字
     */
    public void setTitleBarRightText(String text) {
        TextView tvRight = findViewById(R.id.btn_title_right);
        if (tvRight != null) {
            tvRight.setText(text);
            // Showing the text also makes the button visible, so the view is revealed even if it
            // started hidden.
            tvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置基础条布局
     *
     * @param parent      基础条布局
     * @param isWhiteIcon true为白色底，false为主题色底
     */
    private void setTitleLayout(View parent, boolean isWhiteIcon) {
        // The check covers only parent. The back, title and right views are assumed present, so a
        // title bar missing any of them throws.
        if (parent == null) {
            return;
        }
        ImageView imgBack = parent.findViewById(R.id.back);
        TextView tvTitle = parent.findViewById(R.id.title);
        TextView tvRight = parent.findViewById(R.id.btn_title_right);
        if (isWhiteIcon) {
            parent.setBackgroundResource(R.color.white);
            imgBack.setImageResource(R.mipmap.ic_arrow_left_black);
            tvTitle.setTextColor(Color.parseColor("#222222"));
            tvRight.setTextColor(Color.parseColor("#222222"));
        } else {
            parent.setBackgroundResource(R.color.colorPrimary);
            imgBack.setImageResource(R.mipmap.ic_arrow_left_white);
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
            tvRight.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private static final int FAST_CLICK_DELAY_TIME = 500;  // 快速点击间隔
    /**
     * Kept per instance, so the 500 ms window applies to each activity separately.
     */
    private long lastClickTime = 0;

    /**
     * 防止快速点击
     *
     */
    protected void checkServerIsRun() {
        // The timestamp is saved only when a check runs. With clicks at 1000, 1300 and 1600 ms,
        // the 1300 click is ignored (300 < 500) and the 1600 click runs (600 ≥ 500, measured from
        // 1000).
        long curClickTime = System.currentTimeMillis();
        // 如果点击间隔小于指定时间则不处理点击事件
        if (curClickTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = curClickTime;
        checkMQTTServiceAlive();
    }

    /**
     * 检查服务是否关闭了，若关闭了就重启mqtt推送服务
     */
    public void checkMQTTServiceAlive() {

        // The service is restarted only if it is not running, the device is connected, and a
        // stored token exists.
        if (!MyUtils.isServiceRunning(getApplicationContext(), MQTTService.class)
                && MyUtils.isConnected(getApplicationContext())
                && !TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))) {

            try {
                // Any exception from startService is printed and swallowed, so a failed restart
                // leaves the service stopped without telling the user.
                startService(new Intent(getApplicationContext(), MQTTService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重写响应下返回键方法
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * 返回键按下时也走返回逻辑
     *
     * @param keyCode 返回键值
     * @param event   事件
     * @return super
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key is consumed by returning true, so default handling does not also run.
            // Back presses still reach onBack() exactly once.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 吐司
     *
     * @param arg0 提示文字
     */
    public void toast(String arg0) {
        // Uses a half-black background with white text for every toast in the app.
        ToastUtils.make().setBgColor(this.getResources().getColor(R.color.half_black))
                .setTextColor(this.getResources().getColor(R.color.white))
                .show(arg0);
    }

    /**
     * 吐司
     *
     * @param arg0 提示文字
     */
    protected void toastCenter(String arg0) {
        // Delegates to toast() unchanged, so the message is not centred specially.
        toast(arg0);
    }

    // 打电话
    protected void phoneTo(String cellphone) {
        // Empty strings and the literal "无" are treated as "no number" and open no dialer.
        if (!"".equals(cellphone) && !"无".equals(cellphone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + cellphone));
            startActivity(intent);
        }
    }

    //返回未读信息的个数
    protected String noReadCount() {
        // Counts this user's MessageBean rows whose isRead equals "0", and returns the count as a
        // string such as "3".
        int count = DataSupport.where("isRead = ? and userName = ?", "0", mgr.getVal(UniqueKey.APP_USER_NAME)).find(MessageBean.class).size();
        return count + "";
    }

    @Override
    protected void onResume() {

        // super.onResume runs inside the try, so an exception from either SDK call is printed
        // rather than propagated.
        try {
            super.onResume();
            JPushInterface.onResume(BaseActivity.this);
            MobclickAgent.onPageStart(name);
            MobclickAgent.onResume(this);
        } catch (Exception abc) {

            abc.printStackTrace();
        }
    }

    /**
     * 设置调度相关权限，由子类实现
     *
     * @param code 权限代码
     */
    public void setPermissionView(int code) {
    }

    @Override
    protected void onPause() {

        super.onPause();
        JPushInterface.onPause(BaseActivity.this);
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Closes any open progress or normal dialog before the window goes away.
        if (dialogUtil.isProgressDialogShowing())
            dialogUtil.closeProgressDialog();

        if (dialogUtil.isDialogShowing())
            dialogUtil.closeDialog();

        BaseAppHelper.Instance().popActivity(this);
        super.onDestroy();
    }

    /**
     * 底部popwindow弹窗
     *
     * @param uaView 弹窗锚点
     * @param num    电话号码
     */
    protected void showphoneDialog(View uaView, String num) {

        // Stores the number so the dial click below reads the same value that is displayed.
        this.num = num;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        // Dims the window to half opacity while the popup is open; the dismiss listener restores
        // it.
        getWindow().setAttributes(lp);
        if (popupWindow != null) {
            popupWindow = null;
        }
        //解析布局PopupWindow
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_aboutus_phoneto, null);
        TextView phoneNo = contentView.findViewById(R.id.phoneNo);
        phoneNo.setText(this.num);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.window_bottom);
        //软件盘弹出方式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Every way of closing the popup, including an outside touch, restores the window to full
        // opacity.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1.0f;
            getWindow().setAttributes(lp1);
        });
        //设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置此参数可以使点击popuwindow外部会自动关闭
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        //1.拨号模块
        phoneNo.setOnClickListener(view -> {
            // phoneTo skips empty and "无" numbers, and the popup closes either way.
            phoneTo(this.num);
            popupWindow.dismiss();
        });
        //2.免费电话模块
        contentView.findViewById(R.id.one).setOnClickListener(v -> {
            phonefree();
            popupWindow.dismiss();
        });
        //取消模块
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            // Restores opacity before dismissing; the dismiss listener then sets it to 1.0 again.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 1f;
            getWindow().setAttributes(attributes);
            popupWindow.dismiss();
        });
        // Anchored to the root view at the bottom, centred horizontally, with no offset.
        popupWindow.showAtLocation(uaView.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //免费电话
    private void phonefree() {
        toastCenter("更多免费服务，我们正在努力！");
    }

    /**
     * 退出登录
     */
    public void exit() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The user name is read before mgr.clear() below, so the login screen can prefill the name
        // after the account data is wiped.
        intent.putExtra("user_name", mgr.getVal(UniqueKey.APP_USER_NAME));
        intent.putExtra("isAgree", false);
        mgr.clear();
        // CLEAR_TOP finishes the activities above an existing login screen in the task instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        try {
            // Stops the push service only if it is running; exceptions are printed and swallowed
            // so logout still finishes.
            if (MyUtils.isServiceRunning(mContext, MQTTService.class)) {
                stopService(new Intent(mContext, MQTTService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * 友盟的功能埋点
     */
    public void signClick(String s, String name) {
        // The same name is both the MobclickAgent event id and the value in the map, stored under
        // key s.
        HashMap<String, String> map = new HashMap<>();
        map.put(s, name);
        MobclickAgent.onEvent(mContext, name, map);
    }

    /**
     * 跳转拨号界面
     *
     * @param phoneNum 电话号码
     */
    public void call(String phoneNum) {

        Intent intent = new Intent();
        String uri = "tel:" + phoneNum;
        intent.setData(Uri.parse(uri));
        intent.setAction(Intent.ACTION_DIAL);
        // Opens the dialer with the number filled in but does not place the call.
        mContext.startActivity(intent);
    }

    /**
     * 设置推送别名
     */
    protected void setAlias(String alias) {

        // Push is resumed first so that the alias request below is not made while push is stopped.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        // 调用 Handler 来异步设置别名
        if (TextUtils.isEmpty(alias)) {
            // An empty or null alias shows an error toast and sends nothing to the handler.
            Toast.makeText(mContext, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Queues MSG_SET_ALIAS on the main-thread handler. MyHandler then calls setAliasAndTags,
        // and timeouts are retried through mAliasCallback.
        myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 获取页面名称
     *
     * @return 页面名称（默认设置为BaseActivity）
     */
    public String getName() {
        // Returns "BaseActivity" unless a subclass overrides it, so every screen that does not
        // override it is reported to MobclickAgent under the same page name.
        return TAG;
    }

    /**
     * Selects which single counter saveToLocal sets to 1 in a usage record.
     */
    public enum StatisticType {
        HEAD, VEHICLE_RECOGNIZE,
        VEHICLE_MEASURE, ABNORMAL_REPORT
    }
}
