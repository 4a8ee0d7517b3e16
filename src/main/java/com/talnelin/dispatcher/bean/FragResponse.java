/*
 * Holds a waybill list response whose Item entries nest a Driver, a Truck, an at and a to location
 * and a list of relay locations, all declared here.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class FragResponse {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<Item> data;

    public static class Item {

        public RelayLocations at_location;
        public String cq_number;
        public String create_time;
        public Driver driver;
        public String end_time;
        public String plate;
        public String status;
        public RelayLocations to_location;
        public String trans_number;
        public Truck truck;
        public String username;
        public List<RelayLocations> relay_locations;
    }

    /**
     * Both Driver fields start with a fixed placeholder text rather than null, so a Driver whose
     * values are never set still yields that text. A null Driver reference is not covered by this.
     */
    public static class Driver {

        public String telephone = "无";
        public String username = "无";
    }

    public static class RelayLocations {

        public String name;
    }

    public static class Truck {

        public String id;
        public String length;
        public String plate;
        public String qr_code;
        public String type;
        public String volume;
        public String weight;
    }
}
