/*
 * Runs an MQTT v5 client inside an Android service and receives dispatch messages on a topic
 * derived from the logged-in account's location code. onCreate builds the AccountMgr and then
 * calls init, which connects only when the network is up and a token is stored, and then
 * subscribes at QoS 1. Each payload that arrives on exactly that topic is parsed into a
 * MessageBean and filtered to today's messages. It is then saved through LitePal, shown as a
 * notification and announced with a refresh broadcast. After an abnormal disconnect the callback
 * reconnects, retrying every five seconds while the network is down; onDestroy disconnects and
 * closes the client.
 */
package com.talnelin.dispatcher.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talnelin.dispatcher.bean.MessageBean;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.NoticeManager;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.litepal.tablemanager.Connector;

public class MQTTService extends Service {

    private static final String TAG = "chris";
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service, so it only works as a started
        // service.
        return null;
    }

    /**
     * client and connOpts are created in init and reused by every reconnect; both stay null when
     * init returns early.
     */
    private MqttClient client;
    private MqttConnectionOptions connOpts;
    /**
     * Set in init; messageArrived drops payloads from any other topic, and drops every payload
     * while this is still empty.
     */
    private String topic;
    private AccountMgr mgr;
    /**
     * Copies an incoming bean into a new unread MessageBean stamped with the current user name and
     * saves it. The method is synchronized on the service, so concurrent saves cannot interleave.
     */
    private synchronized void saveMsgToDatabase(MessageBean bean){
        if (bean == null){
            return;
        }
        // Gets the LitePal database, creating or upgrading its tables as needed, before the save.
        Connector.getDatabase();
        MessageBean message = new MessageBean() ;
        message.setIsRead("0");
        message.setId((int) DateUtils.dateTolong());
        message.setType(bean.getType());
        message.setKey(bean.getKey());
        message.setLocationCode(bean.getLocationCode());
        message.setUserName(mgr.getVal(UniqueKey.APP_USER_NAME));
        // Type "1" is a plain notice that keeps its own title and content. Type "2" is an arrival:
        // the title is the plate plus "已到达", and the content is the line followed by vehicle and
        // truck type. Any other type leaves title and content unset. getType is non-null here
        // because messageArrived rejects empty types.
        if(bean.getType().equals("1")){
            message.setTitle(bean.getTitle());
            message.setContent(bean.getContent());
        }else if(bean.getType().equals("2")){
            message.setTitle(bean.getPlate() + "已到达");
            message.setContent(bean.getLine() + "\n车型：" +bean.getVehicleType()+ "；车厢类型："+ bean.getTruckType());
        }
        // The optional fields are copied only when they are non-empty; otherwise the new bean
        // keeps its defaults.
        if(!TextUtils.isEmpty(bean.getOrderNo())){
            message.setOrderNo(bean.getOrderNo());
        }
        if(!TextUtils.isEmpty(bean.getRunMode())){
            message.setRunMode(bean.getRunMode());
        }
        if(!TextUtils.isEmpty(bean.getTrailer())){
            message.setTrailer(bean.getTrailer());
        }
        if(!TextUtils.isEmpty(bean.getWaybillNo())){
            message.setWaybillNo(bean.getWaybillNo());
        }

        message.setTime(bean.getTime());
        // localTime is the parsed message time divided by 1000, the same seconds scale that
        // MyReceiver stores.
        message.setLocalTime(DateUtils.parseDateTime(bean.getTime()) / 1000);
        message.save();
    }

    /**
     * A string of 16 characters or fewer, such as the pattern "yyyy-MM-dd HH:mm", gets ":00"
     * appended so it parses as a full seconds-level timestamp. Longer strings are parsed as they
     * are. Either result is divided by 1000.
     */
    private long getLongTimeFromString(String timestamp){
        if(timestamp.length() > 16){
            return DateUtils.parseDateTime(timestamp) / 1000;
        }
        return DateUtils.parseDateTime(timestamp + ":00") / 1000;
    }

    public MQTTService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mgr = new AccountMgr(getApplicationContext());
        // init must run after mgr is built, because it reads the token, user name and location
        // code from it.
        init();
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
        Log.e(TAG, "onDestroy");
        try {
            if (client != null) {
                // Disconnect and close sit in separate try blocks, so a failed disconnect does not
                // stop close from running.
                client.disconnect();
            }
        } catch (MqttException e) {
            Log.e(TAG, "disconnect failed:" + e.getMessage());
        }
        try {
            if (client != null) {
                client.close();
            }
        } catch (MqttException e) {
            Log.e(TAG, "close failed:" + e.getMessage());
        }
        stopSelf();
    }


    /**
     * The single callback registered on the client; it handles disconnects, incoming messages and
     * reconnection.
     */
    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void disconnected(MqttDisconnectResponse disconnectResponse) {
            Log.e(TAG, "disconnected: " + disconnectResponse.getException());
            // A disconnect without an exception is treated as intended and is not retried. A user
            // with no token, meaning logged out, is not reconnected either.
            if(disconnectResponse.getException() == null){
                return;
            }
            if (TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))) {
                return;
            } else {
                doClientConnection();
            }
        }

        @Override
        public void mqttErrorOccurred(MqttException exception) {
            Log.e(TAG, "mqttErrorOccurred: " + exception.getLocalizedMessage() );
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String msgJson = new String(message.getPayload());

            // "connect lost" is the will payload that init sets on this same topic, so the
            // broker's last-will message is ignored rather than stored.
            if (TextUtils.isEmpty(MQTTService.this.topic) || TextUtils.isEmpty(topic) || TextUtils.isEmpty(msgJson) || msgJson.equals("connect lost")) {
                return;
            } else {
                if(!MQTTService.this.topic.equals(topic)){
                    return;
                }
                try {
                    // The payload is decoded with the platform default charset. Any parse or save
                    // failure is caught below and only printed.
                    MessageBean bean = JSON.parseObject(new String(message.getPayload()),MessageBean.class);
                    if (bean == null){
                        return;
                    }
                    if(TextUtils.isEmpty(bean.getType())){
                        return;
                    }
                    if(TextUtils.isEmpty(bean.getTime())){
                        return;
                    }
                    // Messages whose time is not today are dropped before they are saved or shown.
                    if(DateUtils.isNotToday(bean.getTime())){
                        return;
                    }
                    saveMsgToDatabase(bean);
                    // Builds the title and content the same way saveMsgToDatabase does, so the
                    // notification matches the stored row.
                    String title = "",content = "";
                    if(bean.getType().equals("1")){
                        title = bean.getTitle();
                        content = bean.getContent();
                    }else if(bean.getType().equals("2")){
                        title = bean.getPlate() + "已到达";
                        content = bean.getLine() + "\n车型：" +bean.getVehicleType()+ "；车厢类型："+ bean.getTruckType();
                    }
                    // Tapping the notification leads to IndexActivity; the broadcast below carries
                    // no extras, so receivers reload from the database.
                    NoticeManager.startNotification(title, content,  NoticeManager.getTag(), IndexActivity.class);
                    Intent in = new Intent();
                    in.setAction("com.talnelin.camel.MESSAGE_REFRESH_ACTION");
                    sendBroadcast(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Connects with the stored options only when the client is not already connected and
        // isConnectIsNomarl reports a network. When the network is down, that check schedules
        // another call to this method five seconds later on the main thread. The cycle repeats
        // until the network is back.
        public void doClientConnection() {
            if (!client.isConnected() && isConnectIsNomarl()) {
                try {
                    client.connect(connOpts);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }

        // Has a side effect as well as a result: when it returns false, it has already posted the
        // delayed retry.
        private boolean isConnectIsNomarl() {
            if (MyUtils.isConnected(getApplicationContext())) {
                return true;
            } else {
                // retry once the network is back
                new Handler(Looper.getMainLooper()).postDelayed(() -> doClientConnection(),5000);
                return false;
            }
        }

        @Override
        public void deliveryComplete(IMqttToken token) {
            Log.e(TAG, "deliveryComplete");
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.e(TAG, "connectComplete: " + (reconnect ? "reconnect to " : "connect to ") + serverURI);
        }

        @Override
        public void authPacketArrived(int reasonCode, MqttProperties properties) {
            Log.e(TAG, "authPacketArrived ");
        }
    };

    /**
     * If either check fails, client stays null and no connection is made until the service is
     * created again.
     */
    private void init() {
        if(!MyUtils.isConnected(this)){
            return;
        }
        if(TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))){
            return;
        }
        MemoryPersistence persistence = new MemoryPersistence();
        try {
            String serverUrl = new HttpConstant().getMqttSvrAddr();
            // The client id is the MD5 of the user name, so the same user reconnects with the same
            // id. That lets the non-clean session below resume.
            String clientId = MyUtils.getMD5(mgr.getVal(UniqueKey.APP_USER_NAME));
            topic = MyUtils.getPublisTopic("dispatcherApp" + mgr.getVal(UniqueKey.FK_LOCATION_CODE) + "TOPIC_SALT_PLACEHOLDER");
            client = new MqttClient(serverUrl, clientId, persistence);
            client.setCallback(callback);
            connOpts = new MqttConnectionOptions();
            // cleanStart false together with a session expiry of 3*24*60*60 = 259200 seconds lets
            // the broker keep the subscription and queued messages between connections. Automatic
            // reconnect is off because the disconnected callback does the reconnecting.
            connOpts.setCleanStart(false);
            connOpts.setUserName("admin");
            connOpts.setPassword("MQTT_PASSWORD_PLACEHOLDER".getBytes());
            connOpts.setAutomaticReconnect(false);
            connOpts.setConnectionTimeout(30);
            connOpts.setKeepAliveInterval(5);
            connOpts.setSessionExpiryInterval(3 * 24 * 60 * 60L);
            MqttMessage message = new MqttMessage("connect lost".getBytes());
            // If this client drops without a clean disconnect, the broker publishes "connect lost"
            // to the same topic, and messageArrived filters it out.
            connOpts.setWill(topic, message);
            // connect blocks until the connection is up or fails, so subscribe runs only on a live
            // connection.
            client.connect(connOpts);
            subscribe(topic);
        } catch (MqttException e) {
           // Retries the connect and subscribe once, for any connect error while the
           // network is up.
           Log.e(TAG, "connect failed:" + e.getMessage());
           if(client != null && MyUtils.isConnected(this)){
               try {
                   client.connect(connOpts);
                   subscribe(topic);
               } catch (MqttException ex) {
                   ex.printStackTrace();
               }
           }
        }
    }


    //订阅某个主题
    public void subscribe(String topic){
        // Subscribes at QoS 1; a failure is only logged, and the connection stays up without the
        // subscription.
        try {
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            Log.e(TAG,topic + "subscribeFailed！" + e.getMessage());
        }
    }


    //取消订阅某个主题
    public void unSubscribe(String topic){
        try {
            // A failure is only logged; the subscription may then remain active.
            client.unsubscribe(topic);
        } catch (MqttException e) {
            Log.e(TAG,topic + "unSubscribeFailed！" + e.getMessage());
        }
    }


    //发布消息
    public void publish(String topic, String msg){
        try {
            // Publishes at QoS 2 (exactly once) and without the retained flag, encoding msg with
            // the platform default charset; failures are only logged.
            client.publish(topic,msg.getBytes(), 2,false);
        } catch (MqttException e) {
            Log.e(TAG,topic + "publishFailed" + e.getMessage());
        }
    }



}
