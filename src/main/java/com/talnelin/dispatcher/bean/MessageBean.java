/*
 * Holds one message both as a LitePal table row, since the class extends DataSupport, and as the
 * object filled from the push payload. Every field is private with a getter and a setter, except
 * userName, which has only a setter. The read flag and the two time fields sit on the same row as
 * the message data.
 */
package com.talnelin.dispatcher.bean;

import org.litepal.crud.DataSupport;

/**
 * A received message: a LitePal row (fields are columns) and the MQTT payload (keys follow the
 * setters). type "1" is a plain message, "2" a vehicle arrival.
 */
public class MessageBean extends DataSupport {

    private int id;
    /**
     * Kept as a String, so checks compare the text "0" or "1" rather than a boolean.
     */
    private String isRead; // "0" unread, "1" read
    private String userName;
    /**
     * Compared as text, so the value has to match "1" or "2" exactly as sent.
     */
    private String type;
    private String key;
    private String locationCode;
    private String title;
    private String content;
    private String plate;
    private String line;
    private String vehicleType;
    private String truckType;
    private String orderNo;
    private String runMode;
    private String trailer;
    private String waybillNo;
    /**
     * The fixed-width, zero-padded pattern sorts the same as text and as time.
     */
    private String time; // "yyyy-MM-dd HH:mm:ss"
    /**
     * A plain number of seconds, so rows can be compared or ordered numerically without parsing
     * the time text.
     */
    private long localTime; // epoch seconds

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getTruckType() {
        return truckType;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }
}
