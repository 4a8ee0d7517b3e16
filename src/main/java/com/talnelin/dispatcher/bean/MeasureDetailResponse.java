/*
 * Holds one measurement-audit record: code, error message and type strings around a Data block
 * with plate, truck, vehicle and carriage types, inside dimensions and volume, photo URLs, axle
 * count, audit status and creation time.
 */
package com.talnelin.dispatcher.bean;

public class MeasureDetailResponse {

    public String code;
    public String errmsg;
    public Data data;
    public String type;

    public static class Data {

        public String audit_id;
        public String plate;
        public String truck_type;
        public String vehicle_type;
        public String carriage_type;
        public String high_hurdles_type;
        /**
         * Every dimension, volume and count is a String, so callers parse it before any
         * arithmetic.
         */
        public String inside_height;
        public String inside_width;
        public String inside_length;
        public String inside_volume;
        public String photo_urls;
        public String axle_num;
        public String audit_status;
        public String created_at;
    }
}
