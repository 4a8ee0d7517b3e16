/*
 * Holds a list of active transport runs: each Item has times, status and status_200_time, plate, a
 * Truck, start and destination networks with address, coordinates, region codes and fence id,
 * relay stops and a list of fences.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class UnderWayResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;

    public List<Item> data;

    public static class Item {

        public String trans_number;
        public String start_time;
        public String end_time;
        public String status;
        public String status_200_time;
        public String plate;
        public Truck truck;
        public AtNetwork at_location;
        public ToNetwork to_location;
        public List<RelayLocations> relay_locations;
        /**
         * cfences reuses WayBillResponse.Data.Fence, so any change to that class changes what this
         * list holds.
         */
        public List<WayBillResponse.Data.Fence> cfences;//围栏
    }

    public static class Truck {

        public String id;
        public String plate;
        public String length;
        public String volume;
        public String weight;
        public String type;
        public String qr_code;
    }

    /**
     * AtNetwork and ToNetwork have the same fields in a different order, yet are separate types,
     * so one cannot be assigned to the other.
     */
    public static class AtNetwork {

        public String name;
        public String address;
        /**
         * lat and lon are strings and must be parsed before numeric use.
         */
        public String lat;
        public String lon;
        public String code;
        public String fence_id;
        public String id;
        public String contact;
        public String telephone;
        public String fk_province_code;
        public String fk_city_code;
        public String fk_area_code;
        public String road_address;
    }

    public static class ToNetwork {

        public String name;
        public String code;
        public String address;
        public String lat;
        public String lon;
        public String fence_id;
        public String id;
        public String contact;
        public String telephone;
        public String fk_province_code;
        public String fk_city_code;
        public String fk_area_code;
        public String road_address;
    }

    public static class RelayLocations {

        /**
         * This RelayLocations has code, address, coordinates and fence_id but no name, unlike the
         * RelayLocations in OnWayResponse.
         */
        public String code;
        public String address;
        public String lat;
        public String lon;
        public String fence_id;
    }
}
