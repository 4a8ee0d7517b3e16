/*
 * Holds a waybill list response: the usual code, error message, title and type, with data as a
 * list of Item. Each Item nests one Driver and a list of Locations, and all leaf values are
 * strings.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class AllWayBillResponse {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<Item> data;

    public static class Item {

        public String cq_number;
        public String create_time;
        public Driver driver;
        public String fk_driver_id;
        public String plate;
        public String start_time;
        public String status;
        public String trans_number;
        /**
         * Each item carries its own list of Locations, and each entry has only a name and a
         * location code type string.
         */
        public List<Locations> locations;
    }

    public static class Driver {

        public String telephone;
        public String username;
    }

    public static class Locations {

        public String location_code_type;
        public String name;
    }
}
