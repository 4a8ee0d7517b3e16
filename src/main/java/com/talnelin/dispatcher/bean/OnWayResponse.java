/*
 * Holds a list of transport runs: each Item has transport and cq numbers, creation, start and end
 * times, status, plate, a Driver, start and destination locations, relay stops and a Truck.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class OnWayResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public List<Item> data;

    public static class Item {
        public String trans_number;
        public String create_time;
        public String start_time;
        public String end_time;
        public String status;
        public String cq_number;
        public String username;
        public String plate;
        public Driver driver;
        /**
         * at_location, to_location and every relay stop share the RelayLocations type, which
         * carries only a name.
         */
        public RelayLocations at_location;
        public RelayLocations to_location;
        public List<RelayLocations> relay_locations;
        public Truck truck;
    }

    public static class Driver {

        public String username;
        public String telephone;
    }

    public static class RelayLocations {

        public String name;
    }

    /**
     * Truck length, volume and weight are strings here, unlike the floats in PlateBean.
     */
    public static class Truck {

        public String id;
        public String plate;
        public String length;
        public String volume;
        public String weight;
        public String type;
        public String qr_code;
    }
}
