/*
 * Holds dispatch information: Data summarizes an order with volumes, carrier, status and times,
 * and lists its vehicles as Item entries. The outer class, Data and Item all implement
 * Serializable, so the whole object graph can be written with Java serialization.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class DispatchInfoResponse implements Serializable{

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    /**
     * The vehicles list must itself be a serializable list at runtime, or writing Data fails with
     * NotSerializableException.
     */
    public static class Data implements Serializable {

        public String actual_total_volume;
        public String antipate_arrive_time;
        public String carrier_name;
        public String carrier_status;
        public String create_time;
        public String order_number;
        public String order_status;
        public String require_total_volume;
        public String update_time;
        public List<Item> vehicles;
    }

    public static class Item implements MultiItemEntity, Serializable {

        public String antiplate_arrive_time;
        public String arrive_status;
        public String arrive_time;
        public String audit_status;
        public String carriage_audit_state;
        public String carriage_length_type;
        public String carriage_plate;

        public String dispatch_time;
        public String driver_name;
        public String driver_telephone;

        public String id;
        public String plate;
        public String plate_audit_state;
        public String volume;


        public String team_carrier_name;
        public String trans_number;

        public String remark;
        public String send_vehicle_flag;
        public String send_vehicle_type;

        public String plate_id_black;


        /**
         * Always returns 0, so a multi-type list adapter from the imported library treats every
         * vehicle as one view type.
         */
        @Override
        public int getItemType() {
            return 0;
        }
    }
}
