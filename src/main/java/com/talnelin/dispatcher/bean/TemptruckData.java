/*
 * Plain set of temporary-truck fields; vehicle_type is a float and carrier_type an int, unlike the
 * string types elsewhere.
 */
package com.talnelin.dispatcher.bean;

public class TemptruckData {

    public int type;
    public String plate;
    public float vehicle_type;
    public int carrier_type;
    public String vehicle_no;
    public float volume;
    public int run_mode;
    public String content;
    public float length;
}
