/*
 * Drives the app's message features end to end in Robolectric: a local mosquitto broker feeds MQTT
 * payloads to a hand-built MQTTService, and push broadcasts are handed straight to the receivers
 * the manifest declares. The tests then read back the same result in three places: the message
 * tab's list, the unread badge on the index, and the MessageBean rows in the database. The broker
 * is started once for the class and is stopped only if this class started it. Tests that need no
 * MQTT seed rows with stored(), shaped like the service's own rows.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.bean.MessageResponse;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.receiver.MQTTService;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity1;
import com.talnelin.dispatcher.ui.exception.CreateException;
import com.talnelin.dispatcher.ui.fragment.MsgFragment;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.MyUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Messages: MQTT from the broker (stubs/mqtt), push broadcasts, the message tab and its purges. */
public class MessageTest extends AppTestBase {

    /**
     * Milliseconds in one day (86,400,000), used to back-date messages by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Non-null only when startBroker launched the broker itself, so stopBroker never kills a
     * broker that was already running.
     */
    private static Process broker;

    /** Starts the broker (stubs/mqtt/mosquitto.conf) unless one already listens on its port. */
    @BeforeClass
    public static void startBroker() throws Exception {
        // A broker already listening on the port is reused rather than started a second time.
        if (!brokerListens()) {
            broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", "stubs/mqtt/mosquitto.conf")
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        }
        // Polls every 50 ms and fails after 100 tries, which gives a freshly started broker about
        // 5 seconds to open its port.
        for (int i = 0; !brokerListens(); i++) {
            if (i == 100) {
                fail("no MQTT broker on 127.0.0.1:18830");
            }
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stopBroker() {
        // Null when an already running broker was reused; that broker is left running.
        if (broker != null) {
            broker.destroy();
        }
    }

    private static boolean brokerListens() {
        // A plain TCP connect counts as "listening"; try-with-resources closes the probe socket
        // straight away.
        try (Socket ignored = new Socket("127.0.0.1", 18830)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Publishes to the signed-in user's topic as the server does, with the user and password the app gives. */
    private static void publish(String payload) throws Exception {
        // The topic comes from the app's own MyUtils, so it matches the topic the service
        // subscribes to for the signed-in user.
        String topic = MyUtils.getPublisTopic("dispatcherApp021001TOPIC_SALT_PLACEHOLDER");
        // Publishes with QoS 1 through the mosquitto_pub command-line client; inheritIO sends its
        // output to the test log.
        Process pub = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", "18830", "-q", "1",
                "-u", "admin", "-P", "MQTT_PASSWORD_PLACEHOLDER", "-t", topic, "-m", payload).inheritIO().start();
        // A non-zero exit code means the publish failed, and the test stops here instead of timing
        // out later in waitFor.
        assertEquals(0, pub.waitFor());
    }

    /** Opens the 4th tab; its view. */
    private static View messageTab(IndexActivity index) {
        // Fragments are looked up after the tab tap, so the MsgFragment has to be attached by the
        // time tapTab returns.
        tapTab(index, R.id.item_tab4);
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MsgFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no message tab");
    }

    /**
     * Keeps only MessageResponse.Item rows and skips any adapter row of another type, so sizes
     * compare message counts only.
     */
    private static List<MessageResponse.Item> items(ListView list) {
        List<MessageResponse.Item> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MessageResponse.Item) {
                items.add((MessageResponse.Item) list.getAdapter().getItem(i));
            }
        }
        return items;
    }

    private static String badge(IndexActivity index) {
        TextView badge = index.findViewById(R.id.badgeTextView);
        // A hidden badge reads as "", so "no unread messages" is asserted the same way as any
        // count.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** A row as MQTTService stores it. */
    private static void stored(String user, String type, String title, long millis) {
        // Mirrors a row saved by MQTTService: unread ("0"), a waybill number of "YD" plus the
        // title, and the time kept both as a formatted string and as localTime in seconds (millis
        // / 1000).
        MessageBean message = new MessageBean();
        message.setIsRead("0");
        message.setUserName(user);
        message.setType(type);
        message.setTitle(title);
        message.setWaybillNo("YD" + title);
        message.setTime(DateUtils.dateToString(new Date(millis)));
        message.setLocalTime(millis / 1000);
        message.save();
    }

    @Test
    public void aMessagePublishedToTheUsersTopicIsStoredNotifiedListedAndOpensTheApp() throws Exception {
        signIn("10000001", "1");
        IndexActivity index = start(IndexActivity.class, new Intent());
        // Robolectric records the service start without running it; the recorded intent is used at
        // 142 to build and create the service by hand.
        Intent started = shadowOf(index).getNextStartedService();
        assertEquals(MQTTService.class.getName(), started.getComponent().getClassName());
        View tab = messageTab(index);
        ListView list = tab.findViewById(android.R.id.list);
        // Waiting for the empty-state text first means that a later list size of 1 can only come
        // from the MQTT delivery.
        waitFor("the empty tab", () -> "还没有接收到消息哦~".equals(text(tab, R.id.empty_text)));
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, started).create();
        try {
            String now = DateUtils.dateToString(new Date());
            // The three payloads before the type "2" one (non-JSON text, a type "1" dated
            // yesterday, one with no type) must leave no row: 150 and 159 expect exactly one
            // message.
            publish("connect lost");
            publish("{\"type\":\"1\",\"title\":\"昨天的\",\"time\":\"" + DateUtils.dateToString(new Date(System.currentTimeMillis() - DAY)) + "\"}");
            publish("{\"title\":\"无类型\",\"time\":\"" + now + "\"}");
            publish("{\"type\":\"2\",\"plate\":\"沪A12345\",\"line\":\"上海-杭州\",\"vehicleType\":\"9.6米\",\"truckType\":\"厢式\","
                    + "\"waybillNo\":\"YD2001\",\"runMode\":\"0\",\"time\":\"" + now + "\"}");
            waitFor("the message on the tab", () -> items(list).size() == 1);
        } finally {
            // Destroying the service in finally releases its broker connection even when the wait
            // above times out.
            service.destroy();
        }
        MessageResponse.Item item = items(list).get(0);
        // The title is built from the plate and the content from line, vehicleType and truckType;
        // none of these appear verbatim as fields in the payload.
        assertEquals("沪A12345已到达", item.title);
        assertEquals("上海-杭州\n车型：9.6米；车厢类型：厢式", item.content);
        assertEquals("YD2001", item.waybillNo);
        // localTime must be the payload time in whole seconds, the same unit stored() uses.
        assertEquals(DateUtils.parseDateTime(item.datetime) / 1000, item.localTime);
        assertEquals(1, DataSupport.where("userName = ?", "10000001").find(MessageBean.class).size());
        assertEquals("1", badge(index));

        NotificationManager manager = (NotificationManager) index.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("沪A12345已到达", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is the broadcast that the notification's PendingIntent would send on a
        // tap.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        deliver(tap);
        assertEquals(IndexActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        // After the account is cleared, the same tap intent must lead to the login screen instead
        // of the index.
        new AccountMgr(index).clear();
        deliver(tap);
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Delivers a broadcast to the receivers that the manifest declares for it, as Android does
     * (Robolectric delivers only to receivers registered in code).
     */
    private static void deliver(Intent intent) throws Exception {
        // Receivers are called with the application context, synchronously and in the order the
        // package manager returns them.
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // An action or category that matches no manifest filter fails here, instead of passing
        // silently with nothing delivered.
        assertFalse("no receiver for " + intent, receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /** A broadcast of the push service, as it sends them to the app's package. */
    private static Intent push(String action) {
        // The category carries the app's package name so the intent matches the receiver's
        // manifest filter.
        return new Intent("cn.jpush.android.intent." + action).addCategory("com.talnelin.dispatcher");
    }

    @Test
    public void pushBroadcastsStoreTheNotificationsWithExtrasForTheMessageTab() throws Exception {
        signIn("10000001", "1");
        // One minute in the past, so the stored time falls on the same day as the test run and is
        // labelled as today.
        long serviceTime = System.currentTimeMillis() - 60000;
        // The registration, custom-message and extra-less notification broadcasts must not add
        // rows: only one message is listed at 208.
        deliver(push("REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a"));
        deliver(push("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "自定义消息"));
        deliver(push("NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.ALERT", "没有附加数据")
                .putExtra("cn.jpush.android.EXTRA", "{}"));
        deliver(push("NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "运单提醒")
                .putExtra("cn.jpush.android.ALERT", "运单已签收").putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.EXTRA", "{\"trans_number\":\"YD3001\",\"service_time\":\"" + serviceTime + "\"}"));
        // Opening notification 7 must not remove its row or mark it read; the badge still shows
        // "1" at 206.
        deliver(push("NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 7));

        // The index is started only after all broadcasts, so the badge and the list must come from
        // stored rows.
        IndexActivity index = start(IndexActivity.class, new Intent());
        assertEquals("1", badge(index));
        ListView list = messageTab(index).findViewById(android.R.id.list);
        waitFor("the pushed message", () -> items(list).size() == 1);
        MessageResponse.Item item = items(list).get(0);
        assertEquals("运单提醒", item.title);
        assertEquals("运单已签收", item.content);
        assertEquals("YD3001", item.waybillNo);
        // localTime comes from the service_time extra, converted from milliseconds to seconds.
        assertEquals(serviceTime / 1000, item.localTime);
        assertEquals("今天", item.titleText);
    }

    @Test
    public void aPushNotificationRefreshesTheOpenTabAndItsBadge() throws Exception {
        signIn("10000001", "1");
        IndexActivity index = start(IndexActivity.class, new Intent());
        View tab = messageTab(index);
        ListView list = tab.findViewById(android.R.id.list);
        // The tab is already open and empty here, so this test checks that the receiver refreshes
        // a visible list and the badge.
        waitFor("the empty tab", () -> "还没有接收到消息哦~".equals(text(tab, R.id.empty_text)));
        deliver(push("NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "运单提醒")
                .putExtra("cn.jpush.android.ALERT", "运单已签收").putExtra("cn.jpush.android.EXTRA", "{\"trans_number\":\"YD3001\"}"));
        waitFor("the pushed message on the open tab", () -> items(list).size() == 1);
        assertEquals("运单提醒", items(list).get(0).title);
        assertEquals("1", badge(index));
    }

    @Test
    public void theTabListsTheUsersMessagesNewestFirstOpensThemAndClearsAll() {
        signIn("10000001", "1");
        long now = System.currentTimeMillis();
        // Three rows for the signed-in user, 1 s, 2 s and one day old, plus one row for another
        // user that must stay out of both the badge and the list.
        stored("10000001", "1", "早", now - 2000);
        stored("10000001", "2", "晚", now - 1000);
        stored("10000001", "1", "昨", now - DAY);
        stored("10000009", "1", "别人的", now);
        IndexActivity index = start(IndexActivity.class, new Intent());
        assertEquals("3", badge(index));
        View tab = messageTab(index);
        ListView list = tab.findViewById(android.R.id.list);
        waitFor("the messages", () -> items(list).size() == 3);
        List<MessageResponse.Item> items = items(list);
        // Rows are sorted newest first, and only the first row of each day carries a day label
        // (titleText); the second row of today has none.
        assertEquals("晚", items.get(0).title);
        assertEquals("今天", items.get(0).titleText);
        assertEquals("早", items.get(1).title);
        assertEquals(null, items.get(1).titleText);
        assertEquals("昨", items.get(2).title);
        assertEquals("昨天", items.get(2).titleText);

        // Tapping position 1 (the type "1" row) marks it read: the badge drops from 3 to 2 and
        // that item's isRead becomes "1".
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("2", badge(index));
        assertEquals("1", items(list).get(1).isRead);
        // A fresh view for position 0, the type "2" row, shows the bottom bar whose buttons lead
        // to the waybill detail and the abnormal report.
        View waybillRow = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, waybillRow.findViewById(R.id.rl_bottom).getVisibility());
        waybillRow.findViewById(R.id.tv_waybill_detail).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(WayBillDetailActivity1.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the row's waybill number, "YD" plus the title.
        assertEquals("YD晚", detail.getStringExtra("trans_no"));
        // Opening the waybill detail also marks the row read, so the badge drops from 2 to 1.
        assertEquals("1", badge(index));
        waybillRow.findViewById(R.id.tv_abnormal_submit).performClick();
        assertEquals(CreateException.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // Clearing goes through a confirmation dialog; only the positive button empties the list
        // and hides the badge.
        click(tab.findViewById(R.id.btn_title_right));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(items(list).isEmpty());
        assertEquals("", badge(index));
    }

    @Test
    public void clearingTheTabKeepsTheMessagesOfOtherUsers() {
        signIn("10000001", "1");
        long now = System.currentTimeMillis();
        stored("10000001", "1", "我的", now);
        stored("10000009", "1", "别人的", now);
        IndexActivity index = start(IndexActivity.class, new Intent());
        View tab = messageTab(index);
        ListView list = tab.findViewById(android.R.id.list);
        waitFor("the user's message", () -> items(list).size() == 1);
        click(tab.findViewById(R.id.btn_title_right));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(items(list).isEmpty());
        // The purge removes only the signed-in user's rows; the other user's row is still in the
        // database.
        assertEquals(1, DataSupport.where("userName = ?", "10000009").find(MessageBean.class).size());
    }

    @Test
    public void messagesOlderThanAWeekGoAtStartAndOlderThanThreeDaysWhenTheTabOpens() {
        signIn("10000001", "1");
        long now = System.currentTimeMillis();
        stored("10000001", "1", "八天前", now - 8 * DAY);
        stored("10000001", "1", "四天前", now - 4 * DAY);
        stored("10000001", "1", "两天前", now - 2 * DAY);
        IndexActivity index = start(IndexActivity.class, new Intent());
        // The 8-day-old row is already gone when the index starts, so the badge counts only the
        // 4-day and 2-day rows.
        assertEquals("2", badge(index));
        ListView list = messageTab(index).findViewById(android.R.id.list);
        waitFor("the list", () -> items(list).size() == 1);
        assertEquals("两天前", items(list).get(0).title);
        // Opening the tab removes the 4-day-old row as well, leaving one row labelled "2天前" and a
        // badge of 1.
        assertEquals("2天前", items(list).get(0).titleText);
        assertEquals("1", badge(index));
    }
}
