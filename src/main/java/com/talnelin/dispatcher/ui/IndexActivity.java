/*
 * Is the main screen. A bottom navigation bar switches between five fragments; only the
 * workstation tab is added at start, and the others are added when first selected. On setup it
 * sends device parameters to the server, checks for updates, subscribes to EventBus and prunes old
 * local records. It puts an unread badge on the fourth tab, which is refreshed on resume and on a
 * matching MsgEvent. Agreements are requested on start while no agreement version is stored. The
 * selected tab survives recreation through the saved instance state.
 */
package com.talnelin.dispatcher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.AgreementsResponse;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.KeyConstant;
import com.talnelin.dispatcher.bean.MainResponse;
import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.bean.UserUsageStatistics;
import com.talnelin.dispatcher.bean.ValueConstant;
import com.talnelin.dispatcher.events.MsgEvent;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseApplication;
import com.talnelin.dispatcher.ui.fragment.MineFragment;
import com.talnelin.dispatcher.ui.fragment.MsgFragment;
import com.talnelin.dispatcher.ui.fragment.OrderFragment;
import com.talnelin.dispatcher.ui.fragment.WaybillFragment;
import com.talnelin.dispatcher.ui.fragment.WorkStationFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.InstallUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_index)
public class IndexActivity extends BaseActivity {
    /**
     * Message text that a MsgEvent must carry for this screen to recount unread messages.
     */
    public final static String REFRESH_UNREAD_MSG_ACTION = "com.talnelin.camel.REFRESH_UNREAD_MSG_ACTION";

    @ViewInject(R.id.bottomView)
    private BottomNavigationView bottomNavigationView;
    @ViewInject(R.id.iv_middle)
    private ImageView iv_middle;
    /**
     * Index into fragments of the visible tab; it starts at 2, the workstation tab that
     * initFragment adds.
     */
    private int lastfragment = 2;
    /**
     * Order matches the menu items: index 0 is item_tab1 and index 4 is item_tab5.
     */
    private Fragment[] fragments;
    private TextView tvBadgeView;


    /**
     * Switches only when the tab changes, so reselecting the current tab does nothing. The middle
     * image is visible only on tab index 2. Returns false for unknown items so the bar does not
     * select them.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener changeFragment = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.item_tab1:
                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                        iv_middle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.item_tab2:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                        iv_middle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.item_tab3:
                    if (lastfragment != 2) {
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                        iv_middle.setVisibility(View.VISIBLE);
                    }
                    return true;
                case R.id.item_tab4:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                        iv_middle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.item_tab5:
                    if (lastfragment != 4) {
                        switchFragment(lastfragment, 4);
                        lastfragment = 4;
                        iv_middle.setVisibility(View.GONE);
                    }
                    return true;
                default:
                    return false;

            }
        }
    };


    @Override
    protected void initPages() {
        initParams();
        MyUtils.checkUpdate(IndexActivity.this);

        // Registered here and unregistered in onDestroy; onEventMainThread receives events only in
        // between.
        EventBus.getDefault().register(this);
        // A null tint list shows the menu icons in their own drawable colors instead of a uniform
        // tint.
        bottomNavigationView.setItemIconTintList(null);


        initFragment();

        // The listener is set before the default selection below, but since lastfragment is
        // already 2, selecting item 2 causes no fragment switch.
        bottomNavigationView.setOnNavigationItemSelectedListener(changeFragment);

        //手动设置默认选择
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(2).getItemId());

        /**
         *  把未读消息的角标显示在菜单上
         *
         */
        initBadge();
        deleteUserUsageStatistic();
        deleteOldMessage();

    }

    /**
     * 删除超过七天的信息
     */
    private void deleteOldMessage() {
        // Deletes messages whose time is more than seven days before the local current time, using
        // SQLite's datetime(). Any database error is only printed.
        try {
            Connector.getDatabase();
            String[] sql = {"time < datetime('now', '-7 day', 'localtime')"};
            DataSupport.deleteAll(MessageBean.class, sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除超过三十天的用户操作统计记录
     */
    private void deleteUserUsageStatistic() {
        // The cutoff is now minus 30 days in milliseconds, passed as a string bound to the "time <
        // ?" condition. Unlike deleteOldMessage, errors are not caught here.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);
        long currentTime = calendar.getTimeInMillis();
        DataSupport.deleteAll(UserUsageStatistics.class, "time < ?", "" + currentTime);
    }

    /**
     * 请求协议
     */
    private void getAgreements() {
        // On a "1000" reply, shows the protocol dialog; its confirm action stores the response
        // locally and closes the dialog. Other codes show errmsg, and a network failure shows a
        // connection message.
        CallApiUtils.requestUrls(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                AgreementsResponse response = (AgreementsResponse) o;
                if (response.code.equals("1000")) {
                    showProtocolDialog(response, view -> {
                        saveToLocal(response);
                        protocolDialog.dismiss();
                    });
                } else {
                    toast(response.errmsg);
                }
            }

            @Override
            public void onFailed(String error) {
                toast("网络连接失败，请检查网络");
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // While no agreement version is stored, every onStart requests the agreements again.
        String version = mgr.getVal(UniqueKey.AGREEMENT_VER);
        if (TextUtils.isEmpty(version)) {
            getAgreements();
        }

    }


    /**
     * 设置应用程序放在后台时保存选中的fragment
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "lastFragment" so that onRestoreInstanceState can reselect the same tab.
        outState.putInt("lastFragment", lastfragment);
    }

    /**
     * 设置再一次进入应用时，恢复退出前停留的fragment页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reselects through the bottom bar, so the listener hides the current tab and shows the
        // saved one.
        selectFragment(savedInstanceState.getInt("lastFragment"));
    }

    private void selectFragment(int which) {
        // Goes through the bottom bar, so the tab is switched (and added once) as a tap would.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(which).getItemId());
    }

    private void initFragment() {
        OrderFragment orderFragment = new OrderFragment();
        MsgFragment msgFragment = new MsgFragment();
        WaybillFragment waybillFragment = new WaybillFragment();
        MineFragment mineFragment = new MineFragment();
        WorkStationFragment workStationFragment = new WorkStationFragment();
        // Fragments left over from an earlier instance are removed from mainview before the fresh
        // workstation fragment is added, so the container holds only this instance's fragments.
        this.fragments = new Fragment[]{waybillFragment, orderFragment, workStationFragment, msgFragment, mineFragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tabs restored with a recreated activity give way to these new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == R.id.mainview) {
                transaction.remove(restored);
            }
        }
        transaction.add(R.id.mainview, workStationFragment).show(workStationFragment).commit();
    }

    /**
     * The parameter lastfragment shadows the field; the caller updates the field after the switch.
     */
    private void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastfragment]);
        // Fragments are added lazily on first visit and only hidden afterwards, so their state is
        // kept while switching.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.mainview, fragments[index]);
        }
        transaction.show(fragments[index]).commit();
    }

    private void initBadge() {
        // 拿到第四个菜单项，注意:相对于BottomNavigationView中的每一项
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Child 0 of the bar is its menu view; child 3 is the fourth tab, the message tab.
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
        //加载角标View
        View badge = LayoutInflater.from(this).inflate(R.layout.menu_badge, menuView, false);
        // 添加到Menu项中
        itemView.addView(badge);
        // 消息未读数，初始隐藏
        tvBadgeView = (TextView) badge.findViewById(R.id.badgeTextView);
        tvBadgeView.setText("0");
        tvBadgeView.setVisibility(View.GONE);
    }

    /**
     * Zero or negative hides the badge. Counts from 1 to 98 are shown as is; 99 and up show "99+".
     * For example, 98 shows "98" and 99 shows "99+".
     */
    public void showBadge(int count) {
        if (count <= 0) {
            tvBadgeView.setVisibility(View.GONE);
        } else if (count < 99) {
            tvBadgeView.setVisibility(View.VISIBLE);
            tvBadgeView.setText(count + "");
        } else {
            tvBadgeView.setVisibility(View.VISIBLE);
            tvBadgeView.setText("99+");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // noReadCount returns a string that is parsed here, so a non-numeric value throws
        // NumberFormatException.
        showBadge(Integer.parseInt(noReadCount()));
        checkServerIsRun();
    }

    private void initParams() {
        // Sends device id, app version, OS version, model and device type 1 as a GET to
        // "v1/params".
        AsyncHttpClient client = new MyAsyncHttpClient();
        String url = new HttpConstant().getAppSvrAddr() + "v1/params";
        RequestParams params = new RequestParams();
        params.put("device_id", application.getDeviceId_2());
        params.put("app_ver", BaseApplication.getVerName());
        params.put("sys_ver", android.os.Build.VERSION.RELEASE);
        params.put("device_model", android.os.Build.MODEL);
        params.put("device_type", "1");
        String token = mgr.getVal(UniqueKey.TOKEN);
        // The token header is added only when a token is stored, so the first launch before login
        // sends none.
        if (!TextUtils.isEmpty(token)) client.addHeader("token", token);
        client.addHeader("appver", MyUtils.getVerName(mContext));
        // A network failure is ignored, and a parse error is only printed; neither is shown to the
        // user.
        client.get(url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onSuccess(String json) {
                try {
                    Log.e("INIT PARAMS SUCCESS", json);
                    JSONObject jsono = JSON.parseObject(json);
                    String code = jsono.getString("code");
                    String errmsg = jsono.getString("errmsg");

                    // A missing "type" reads as 0.
                    int type = jsono.getIntValue("type");
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exit();
                        }
                    };
                    // On success only the high-season start and end are cached, under the
                    // HIGH_SEASON_START and HIGH_SEASON_END keys.
                    if (code.equals("1000")) {
                        MainResponse mainResponse = JSON.parseObject(json, MainResponse.class);

                        mCache.put(UniqueKey.HIGH_SEASON_START.toString(), mainResponse.data.high_season_start);
                        mCache.put(UniqueKey.HIGH_SEASON_END.toString(), mainResponse.data.high_season_end);
                    } else if (code.equals("1101") || code.equals("1103")) {
                        // Same session-error handling as in other screens: setAlias with a fixed
                        // value, then a dialog whose button exits.
                        setAlias("dddddd");
                        DialogUtil.inform(mContext, "提示", errmsg, "返回登录", onClickListener);
                    } else {
                        if (type == 1) {
                            toastCenter(errmsg);
                        } else {
                            DialogUtil.inform(mContext, errmsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MsgEvent msgEvent) {
        // Other MsgEvent messages are ignored by this screen.
        if (msgEvent.getMsg().equals(IndexActivity.REFRESH_UNREAD_MSG_ACTION)) {
            showBadge(Integer.parseInt(noReadCount()));
        }
    }

    //从安装未知应用返回的
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources permission screen installs the APK whose path is
        // built from the cached APK version.
        if (requestCode == InstallUtil.UNKNOWN_CODE) {
            toast("UNKNOWN_CODE");
            MyUtils.install(this, ValueConstant.getApkPath(mCache.getAsString(KeyConstant.APK_VERSION)));
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键退出程序
        if (keyCode == 4 && event.getAction() == event.ACTION_DOWN) {
            // A second back press within 1000 ms sends the user to the home screen instead of
            // finishing the activity. For example, presses at t and t+800 ms go home, while a
            // press at t+1500 ms only shows the hint again.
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

}
