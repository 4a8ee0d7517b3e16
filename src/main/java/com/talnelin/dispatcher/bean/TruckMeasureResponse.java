/*
 * Holds one truck measurement: id and auditing_id, plate, truck, vehicle, carriage and
 * high-hurdles types, inside dimensions and volume as strings, photo URLs, and axle_num beside an
 * axle_options string list.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class TruckMeasureResponse {

    public String code;
    public String title;
    public String errmsg;
    public int type;
    public Data data;

    public static class Data {

        public String id;
        public String auditing_id;
        public String plate;
        public String truck_type;
        public String vehicle_type;
        public String carriage_type;
        public String high_hurdles_type;
        public String inside_height;
        public String inside_width;
        public String inside_length;
        public String inside_volume;
        public String photo_urls;
        public String axle_num;
        public List<String> axle_options;
    }
}
