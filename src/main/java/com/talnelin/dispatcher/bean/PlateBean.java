/*
 * Holds one truck record for a plate: identifiers, carrier fields, float dimensions, a string
 * volume and int fields such as is_temp_truck, run_mode, if_valid and is_forbidden.
 */
package com.talnelin.dispatcher.bean;

public class PlateBean {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public Data data;

    /**
     * Data is an inner, non-static class, so each instance is tied to an enclosing PlateBean and
     * new Data() works only from inside one.
     */
    public class Data {

        public String id;
        public String carrier_code;
        public String plate;
        public String carrier_name;
        public String truck_id;
        public String qr_code;
        public String vehicle_no;
        public float wide;
        public float weight;
        public float length;
        public float high;
        public String volume;
        public String container_type;
        public String vehicle_type;
        public String cal_type;
        public String line_property;
        public int is_temp_truck;
        public String fk_carrier_id;
        public int run_mode;
        public int if_valid;
        public int is_forbidden;
    }
}
