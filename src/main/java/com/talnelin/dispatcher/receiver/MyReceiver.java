/*
 * Receives JPush broadcast intents and branches on the action string. Most actions are only
 * logged. When a notification arrives with an extra payload that is neither empty nor "{}",
 * getData turns it into a saved MessageBean and a MESSAGE_RECEIVED_ACTION broadcast follows.
 * getData builds an unread type "1" message stamped with the current time and user name. It then
 * walks the bundle keys to fill in the content and title, and takes the waybill number, content
 * and a localTime in seconds from the extra JSON.
 */
package com.talnelin.dispatcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /**
     * Sent after a pushed notification has been saved, so screens can refresh their message list.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.talnelin.camel.MESSAGE_RECEIVED_ACTION";
    private AccountMgr mgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebuilt from the given context on each broadcast; getData reads the user name through
        // it.
        mgr = new AccountMgr(context);
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            bundle.getString("cn.jpush.android.REGISTRATION_ID");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            if (bundle != null) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                Log.d(TAG, "EXTRA_EXTRA: " + bundle.getString("cn.jpush.android.EXTRA"));
                // Notifications without extra data, including an empty JSON object "{}", are
                // logged but not stored.
                if (!TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA")) && !"{}".equals(bundle.getString("cn.jpush.android.EXTRA"))) {
                    // The message is saved before the broadcast, so anything that reloads on the
                    // broadcast already sees the new row.
                    getData(bundle);
                    Intent in = new Intent();
                    in.setAction(MESSAGE_RECEIVED_ACTION);
                    context.sendBroadcast(in);
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void getData(Bundle bundle) {
        String userName = mgr.getVal(UniqueKey.APP_USER_NAME);
        // The current local time in "yyyy-MM-dd HH:mm:ss" form becomes the message time, not any
        // time sent with the push.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Connector.getDatabase();
        MessageBean message = new MessageBean();
        message.setIsRead("0");
        message.setId((int) DateUtils.dateTolong());
        message.setUserName(userName);
        // Every pushed message is stored as type "1", the plain title-and-content kind.
        message.setType("1");
        message.setTime(time);
        try {
            // Bundle key order is not fixed. When both the alert text and the extra's "content"
            // are present, whichever key is visited last sets the content.
            for (String key : bundle.keySet()) {
                if (key.equals("cn.jpush.android.ALERT")) {
                    message.setContent(bundle.getString("cn.jpush.android.ALERT"));
                } else if (key.equals("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")) {
                    message.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                } else if (key.equals("cn.jpush.android.EXTRA")) {
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i(TAG, "This message has no Extra data");
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        // localTime (seconds) defaults to now and is replaced only when
                        // service_time has a recognised form.
                        message.setLocalTime(DateUtils.dateTolong() / 1000);
                        while (it.hasNext()) {
                            String myKey = it.next();
                            if (myKey.equals("trans_number")) {
                                message.setWaybillNo(json.optString(myKey));
                            }
                            if (myKey.equals("service_time")) {
                                String serviceTime = json.optString(myKey);
                                // date string, seconds (10 digits) or milliseconds (13 digits)
                                if (serviceTime.contains("-")) {
                                    // Strings containing "-" are treated as dates, and
                                    // DateUtils.dateToInt's result is divided by 1000.
                                    message.setLocalTime(DateUtils.dateToInt(serviceTime) / 1000);
                                } else {
                                    if (serviceTime.length() == 10) {
                                        // A 10-digit value is taken as seconds as it is. A
                                        // 13-digit value is taken as milliseconds and divided by
                                        // 1000. Any other length keeps the current-time default.
                                        message.setLocalTime(json.optInt(myKey));
                                    } else if (serviceTime.length() == 13) {
                                        message.setLocalTime(json.optLong(myKey) / 1000);
                                    }
                                }

                            }
                            if (myKey.equals("content")) {
                                message.setContent(json.optString(myKey));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Get message extra JSON error!");
                    }

                }
            }
            // The save runs even when the extra JSON fails to parse, because that error is caught
            // inside the loop. Any other exception skips the save and is only printed.
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
