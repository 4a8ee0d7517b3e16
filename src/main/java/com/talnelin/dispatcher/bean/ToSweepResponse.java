/*
 * Holds a list of scan records, each with a transport number, scan time, integer scan_type and the
 * Driver's name and telephone.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class ToSweepResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public List<Item> data;

    public static class Item {

        public String trans_number;
        public String scan_time;
        public int scan_type;
        public Driver driver;

        public static class Driver {

            public String name;
            public String telephone;
        }
    }
}
