/*
 * Holds a waybill list response shaped like the other list responses, with Item entries nesting a
 * Driver, a Truck, an at and a to location and relay locations.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class FragTempResponse {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<Item> data;

    public static class Item {

        public RelayLocations at_location;
        public String cq_number;
        public Driver driver;
        public String end_time;
        public String plate;
        public String start_time;
        public String status;
        public RelayLocations to_location;
        public String trans_number;
        public Truck truck;
        public String username;
        /**
         * This list is named relay_location in the singular, so code written against the
         * relay_locations field of the other responses does not apply here.
         */
        public List<RelayLocations> relay_location;
    }

    /**
     * Driver fields have no defaults and stay null unless set.
     */
    public static class Driver {

        public String telephone;
        public String username;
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
