package com.talnelin.dispatcher.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.receiver.NotificationClickMsgReceiver;

/** System notifications of pushed messages. */
public class NoticeManager {

    private static final String CHANNEL_ID = "message";
    private static int lastTag;

    /** A new notification id per call. */
    public static int getTag() {
        return ++lastTag;
    }

    /**
     * Posts a notification under the given id. A tap reaches NotificationClickMsgReceiver, which
     * opens the target screen (IndexActivity) when signed in, else the login screen.
     */
    public static void startNotification(String title, String content, int tag, Class<?> target) {
        Context context = Utils.getApp();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent click = PendingIntent.getBroadcast(context, tag,
                new Intent(context, NotificationClickMsgReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(tag, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(click)
                .build());
    }
}
