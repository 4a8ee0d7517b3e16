/*
 * Holds a loading list response: data is a list of Item, and each Item nests a Driver, a Truck, an
 * at and a to location and a relay location list. The nested types are separate declarations, not
 * shared with the other response classes that have the same fields.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class EntruckResponse {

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
        public String plate;
        public String start_time;
        public String status;
        public RelayLocations to_location;
        public String trans_number;
        public Truck truck;
        public String username;
        public String end_time;
        /**
         * relay_locations can hold several entries, each with only a name string.
         */
        public List<RelayLocations> relay_locations;
    }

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
