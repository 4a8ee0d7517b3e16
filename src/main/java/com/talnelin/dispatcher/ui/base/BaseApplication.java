/*
 * Sets up each app process: onCreate initialises the database, push, map, date-time, analytics and
 * xUtils libraries in order, then sets the Ijk decoder as the video player factory unless this is
 * the tracking remote process. MultiDex is installed in attachBaseContext, before onCreate runs.
 * The instance also keeps a list of activities and offers helpers for dp-to-pixel conversion, a
 * device id, the version name and the storage path.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePalApplication;
import org.xutils.x;

public class BaseApplication extends LitePalApplication {
    public List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        LitePalApplication.initialize(this);
        JPushInterface.setDebugMode(false);    //关闭调试模式
        JPushInterface.init(this);
        // Consent is recorded before initialize, so the map SDK already has it set when it starts.
        SDKInitializer.setAgreePrivacy(this,true);
        SDKInitializer.initialize(getApplicationContext());
        AndroidThreeTen.init(this);   //日期处理
        //umeng 统计
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_GAME);
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // 百度鹰眼轨迹的远程进程不需要初始化播放器
        String processName = "com.baidu.track:remote";
        // Each process of the app creates this Application, so the tracking remote process returns
        // here and skips the player setup.
        if (processName.equals(MyUtils.getCurProcessName(this)) ){
            return;
        }
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //使用IjkPlayer解码
                .setPlayerFactory(IjkPlayerFactory.create())
                .build());
    }


    /**
     * Duplicate registrations are ignored, so the list holds each activity at most once.
     */
    public void addAct(Activity act){
        if (!activityList.contains(act)){
            activityList.add(act);
        }
    }

    public int dip2px(float dpValue) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int)(dpValue * density + 0.5F);
    }

    public String getDeviceId_2() {
        String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), "android_id");
        // Falls back to the telephony device id only when the secure Android id is null or empty.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager)this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        }

    }

    public static String getVerName() {
        String versionName = "";

        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            ;
        }

        return versionName;
    }

    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 方法数超过65535 解决方案， 添加此方法   集成MultiDex 库
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded before any library
        // is initialised.
        MultiDex.install(this);

    }
}
