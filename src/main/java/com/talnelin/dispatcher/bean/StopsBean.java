package com.talnelin.dispatcher.bean;

/**
 * One stop of a route as StopsAdapter shows it.
 */
public class StopsBean {

    private int type; // 1 start, 2 via, 3 end
    private String sendTime;
    private String stationName;
    private String endTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
