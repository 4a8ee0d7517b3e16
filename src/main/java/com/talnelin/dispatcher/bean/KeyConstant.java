/*
 * Supplies fixed key names and builds per-user keys by appending the user name read from the cache
 * to a fixed prefix.
 */
package com.talnelin.dispatcher.bean;

import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.util.MyUtils;

public class KeyConstant {
    /**
     * These fields are not final, so an assignment elsewhere would change the key for every later
     * reader.
     */
    public static String MOBILE="mobile";
    public static String VERIFYCODE="verify_code";
    public static String APK_VERSION="apk_version";
    public static String TO_TAB="to_tab";
    public static String PLATE_NUMBER="plate_number";
    public static String TRANS_NUMBER="trans_number";
    public static String WAYBILL_NUMBER="waybill_number";
    public static String ENV="environment";
    public static String PWD_MODE="pwd_mode";
    public static String WAYBILL_LIST_REFRESH="WAYBILL_LIST_REFRESH";



    /**
     * Reads the cache on each call, so the key follows the currently stored user name. A stored
     * name u1 gives PLATEu1, and if the lookup returns null, concatenation yields PLATEnull.
     */
    public static String getPlateMobileKey(){
        return "PLATE"+ MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }
    public static String getLocationRecordKey(){
        return "location"+ MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }
    public static String getManualStartCarTipKey(){
        return "start_car_tip"+MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }
    public static String getIsInitPwdKey(){
        return "init_pwd"+MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }
    public static String getIsJumpInitPwd(){
        return "jump_pwd"+MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }
}
