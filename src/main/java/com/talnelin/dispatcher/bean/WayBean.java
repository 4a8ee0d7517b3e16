/*
 * Holds a reply with a list of line records; both classes are Serializable, and an unset
 * line_status reads as 0.
 */
package com.talnelin.dispatcher.bean;

import java.io.Serializable;
import java.util.List;

public class WayBean implements Serializable {

    public String code, errmsg, title;

    public int type;
    public List<Data> data;

    public static class Data implements Serializable {

        public String end_time;
        public int line_status;
        public String line_name;
        public String start_time;
        public String line_no;
    }
}
