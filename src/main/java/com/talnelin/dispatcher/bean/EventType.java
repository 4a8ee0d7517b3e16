/*
 * Wraps an event message string, optionally with a target switch type, and names the known
 * messages as static constants.
 */
package com.talnelin.dispatcher.bean;

public class EventType {
    public static final String BIND_VEHICLE_SUCCESS = "BIND_VEHICLE_SUCCESS";
    public static final String UNBIND_VEHICLE_SUCCESS = "UNBIND_VEHICLE_SUCCESS";
    /**
     * Unlike the two constants above, these are not final, so any code can reassign them.
     */
    public static String WAYBILL_REFRESH  = "waybill_refresh";
    public static String CLOSE_WAYBILL_REFRESH  = "close_waybill_refresh";
    public static String SWITCH_FRAGMENT="switch_fragment";
    public static String MANUAL_START_CAR="manual_start_car";
    public static String MANUAL_ARRIVE_CAR="manual_ARRIVE_car";


    private final String msg;

    public String getMsg() {
        return msg;
    }

    public String getSwitch_type() {
        return switch_type;
    }

    private String switch_type;
    /**
     * This constructor leaves switch_type null, so getSwitch_type returns null for such events.
     */
    public EventType(String msg) {
        this.msg = msg;
    }
    /**
     * to_tab is stored in switch_type, and msg is final and set only by the constructors.
     */
    public EventType(String msg, String to_tab) {
        this.msg = msg;
        this.switch_type = to_tab;
    }

}
