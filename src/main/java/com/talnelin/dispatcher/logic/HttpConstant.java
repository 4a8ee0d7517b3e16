package com.talnelin.dispatcher.logic;

import com.blankj.utilcode.util.Utils;
import com.talnelin.dispatcher.R;

/**
 * Addresses of the app's server and of its MQTT broker. They are settings (res/values/settings.xml),
 * not addresses fixed in the code.
 */
public class HttpConstant {

    /** The environment of this build. */
    public static HttpType MODE = HttpType.RLS;

    /** Base address of the app's server, ending in "/": callers append "v1/…". */
    public String getAppSvrAddr() {
        return Utils.getApp().getString(R.string.server_address);
    }

    /** URI of the MQTT broker. */
    public String getMqttSvrAddr() {
        return Utils.getApp().getString(R.string.mqtt_address);
    }
}
