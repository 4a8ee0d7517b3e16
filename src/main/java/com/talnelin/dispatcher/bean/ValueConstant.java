/*
 * Collects fixed string keys, a counter value of 60 and a helper that builds a storage path for a
 * file named dispatcher_ plus a version name.
 */
package com.talnelin.dispatcher.bean;

import android.os.Environment;

import com.talnelin.dispatcher.util.BaseAppHelper;

import java.io.File;

public class ValueConstant {

    public static final String INIT_PWD = "init_pwd";
    public static final String WayBillDetail_A = "WayBillDetail_A";
    public static final String REGISTER_PWD = "register_pwd";
    public static final String FORGET_PWD = "forget_pwd";
    public static final String INIT_PWD_MYACCOUNT = "init_pwd_myaccount";
    public static final int TIME_COUNTER_TIMES = 60;
    public static final String HOME_PAGE = "HOME_PAGE";
    public static final String TAB_MSG = "TAB_MSG";

    /**
     * For versionName "1.2" the result is <app external files dir>/apk/dispatcher_1.2, with no
     * extension added; getExternalFilesDir returns null when shared storage is unavailable, and
     * the resulting exception sends control to the fallback.
     */
    public static final String getApkPath(String versionName) {
        String apkPath;
        try {
            apkPath = BaseAppHelper.getActivity().getExternalFilesDir("apk").getAbsolutePath() + File.separator + "dispatcher_" + versionName;
        } catch (Exception e) {
            // The fallback places the "dispatcher_" file directly under the external storage
            // root.
            apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dispatcher_" + versionName;
        }
        return apkPath;
    }
}
