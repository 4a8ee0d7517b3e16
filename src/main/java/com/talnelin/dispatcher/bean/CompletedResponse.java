/*
 * Holds a completed waybill list response: data is a list of Item, and each Item nests a Driver, a
 * Truck, an at and a to location and a list of relay locations. All nested types are declared in
 * this class, so they are distinct from the same-named types in the other response classes.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class CompletedResponse {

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
        public String start_time;
        public String status;
        public RelayLocations to_location;
        public String trans_number;
        public Truck truck;
        public String username;
        public List<RelayLocations> relay_locations;
    }

    public static class Driver {

        public String telephone;
        public String username;
    }

    public static class RelayLocations {

        public String name;
    }

    /**
     * Truck keeps length, volume and weight as strings, so any arithmetic needs parsing first.
     */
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
