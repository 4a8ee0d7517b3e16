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

    public String getSendTime() {
        return sendTime;
    }

    public String getStationName() {
        return stationName;
    }

    public String getEndTime() {
        return endTime;
    }
}
