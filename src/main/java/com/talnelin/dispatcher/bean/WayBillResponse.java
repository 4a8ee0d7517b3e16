/*
 * Models the waybill reply as public fields with no accessors: the outer object holds code, error
 * message, title, an int type and one Data. Data gathers the bills, stops, truck, driver, fences,
 * amendment records and operation notes as nested plain classes. Values are read and written
 * directly on the fields, and Bills is the only class in this file that implements Serializable.
 */
package com.talnelin.dispatcher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 运单实体类
 */

public class WayBillResponse {

    public String code, errmsg, title;
    public Data data;

    /**
     * An absent type leaves the int at 0, so 0 cannot be told apart from a missing value.
     */
    public int type;

    public static class Data {

        public List<Bills> bills;
        public List<Stops> locations;
        public Truck truck;
        public Driver driver;
        public Temptruck is_empty_truck;
        public TrailerPlate trailer_plate;
        public VehicleType note_vehicle_type;
        public TelephoneFunction telephone_functions;
        public List<Fence> cfences;
        public String cq_number, carrier_name;
        public List<CQNumber> cq_numbers;
        /**
         * An int here, so an unset value reads as 0; the detail response keeps is_link as a String
         * instead.
         */
        public int is_link;//是否联动
        public String note;
        public String link;
        public String status;
        public String status_time;
        public String link_trans_number;
        /**
         * Each element is one record with its own dispatcher, flag, location name and upload time.
         */
        public List<QFNumber> qf_number;//补签编号
        public String plate;
        public List<LineName> line_names;
        public String vehicle_type;
        public List<Notes> notes;//操作记录

        public String start_time;//计划发车时间
        public String end_time;//计划到达时间
        public String is_onway;//是否是在途运单
        public String id;//运单id
        public String makeup_total_count;//补签总量
        public String reporting_total_count;//正常上报数
        public String run_mode;//营运方式
        public String create_date;
        public String create_time;
        public String update_time;
        public String fk_driver_id;//司机ID
        public String is_temp_truck;//是否临时调运车
        public String fk_operator_id;//调度员ID
        public String relay_status;//是否有中转
        public String trans_number;//单证票号
        public String is_overtime;//运单是否已经逾期
        public String relay_location;//中转地
        public String driver_freight;
        public String fk_at_location_id;
        public String fk_to_location_id;
        public String settlement_mode;

        /**
         * Both fields start as the placeholder "无" rather than null, so a Driver whose fields are
         * never assigned still shows that text; assigning null afterwards replaces it.
         */
        public static class Driver {
            public String telephone = "无";
            public String name = "无";
        }

        public static class QFNumber {
            public String dispatcher;
            public String flag;
            public String location_name;
            public String upload_time;
        }

        public static class CQNumber {
            public String cq_number;
            public String dispatcher;
            public String upload_time;
        }

        public static class LineName {
            public String dispatcher;
            public String line_name;
            public String upload_time;
        }

        public static class Notes {
            public String dispatcher;
            public String location_name;
            public String note;
            public int note_type;
            public String upload_time;
        }

        public static class VehicleType {
            public String dispatcher;
            public String type;
            public String upload_time;
        }

        public static class TrailerPlate {
            public String dispatcher;
            public String plate;
            public String upload_time;
        }

        public static class Stops {
            public String address;
            public String code;
            public String contact;
            public String depart_time;
            public String end_time;
            /**
             * The int fields default to 0, so an unset if_reach or index reads as 0; the detail
             * response stores both as Strings.
             */
            public int if_reach;
            public int index;
            public String location_type;
            public String name;
            public String reach_time;
            public String start_time;
            public String telephone;
        }

        public static class Truck {

            public String carrier_code;
            public String carrier_name;
            public String container_type;
            public String id;
            public String length;
            public String plate;
            public String vehicle_no;
            public String vehicle_type;
            /**
             * volume is text here, while the detail response's TruckBean holds it as a double.
             */
            public String volume;
            public String weight;
            public String wide;
        }

        public static class TelephoneFunction {
            public String ABNORMAL_COMPLETION_AND_REPEAL;
            public String ADD_TEMPORARY_LINE;
            public String HEADQUARTERS_DISPATCHER;
            public String OTHER;
            public String SETTLEMENT_DATA_PROBLEM;
        }

        public static class DriverPhone {
            public String DELAY_APPEAL;
            public String OTHER;
        }

        public static class Network {
            public String depart_time = "无";
            public String address, code, contact, end_time, fence_id, fk_area_code, fk_city_code, fk_province_code, id, lat, lon, name, reach_time, road_address, start_time, telephone;
            public int if_reach;
        }

        public static class Fence {
            public String fence_id, fk_trans_number, id, status, th_trigger_at, trigger_at, fk_location_code, create_at, fence_name;
            /**
             * radius is text, so numeric use needs parsing; for example, Double.parseDouble("500")
             * gives 500.0.
             */
            public String radius;
        }

        /**
         * All its fields are Strings, which are Serializable too, so a Bills object can be
         * serialized on its own.
         */
        public static class Bills implements Serializable {

            public String at_address, cargo_total_volumn, bill_number, update_time, consignee_mobile, at_date,
                    delivery_type, df_account, dianf_account, to_address, create_time, consignor_email, consignee_email,
                    consignor_name, consignee_name, consignee_phone, to_date, total_account, consignor_phone, create_date,
                    consignor_mobile, yj_account, hdf_account, at_segment_type, receipt_number, xf_account, receipt_count,
                    is_receipt, cargo_total_weight;
            public String to_segment_type, fk_to_address_id, note, fk_at_address_id,
                    id, fk_trans_number, fk_operator_id;

        }

        public static class Temptruck {

            /**
             * flag defaults to 0 when never set.
             */
            public int flag;
            public String upload_time;
            public String dispatcher;
        }
    }
}
