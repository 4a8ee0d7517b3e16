/*
 * Holds a response whose data is a list of container length strings; unlike most envelopes here,
 * code is an int.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class CalTypeResponse {

    public int code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    public static class Data {
        public List<String> container_length;
    }
}
