/*
 * Holds one order's detail: Data gives the order header fields, then four lists of status_flow
 * steps, vehicle counts per carriage length type sent by the carrier, operation records, and the
 * vehicles on the order with driver, audit and arrival data.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class OrderDetailResponse {

    public String code;
    public int type;
    public String title;
    public String errmsg;
    public Data data;

    public static class Data {

        public String line_name;
        public String order_number;
        public String demand_carriage_type;
        public String demand_vehicle_amount;
        public String require_total_volume;
        public String actual_total_volume;
        public String settlement_type;
        public String create_time;
        public String update_time;
        public String antipate_arrive_time;
        public String run_mode;
        public String carrier_status;
        public String finish_enabled;
        public String order_status;
        public String carrier_name;
        /**
         * Data has its own errmsg besides the outer one; they are separate fields and each is read
         * on its own.
         */
        public String errmsg;
        public List<StatusFlowDTO> status_flow;
        public List<CarrierSendVehiclesDTO> carrier_send_vehicles;
        public List<OperationRecordsDTO> operation_records;
        public List<VehiclesDTO> vehicles;

        /**
         * One step of the order's status flow; index and if_active are strings, so sorting by
         * index or testing activity needs parsing first.
         */
        public static class StatusFlowDTO {

            public String order_status;
            public String index;
            public String if_active;
        }

        /**
         * Pairs a carriage length type with a vehicle amount, both as strings.
         */
        public static class CarrierSendVehiclesDTO {

            public String carriage_length_type;
            public String vehicle_amount;
        }

        public static class OperationRecordsDTO {

            public String action;
            public String action_description;
            public String op_time;
            public String operator_name;
            public String remark;
        }

        /**
         * One vehicle on the order, with separate audit states for the plate and the carriage
         * plate, a _black field for each, driver and carrier details, and expected, actual arrival
         * and dispatch times.
         */
        public static class VehiclesDTO {

            public String id;
            public String trans_number;
            public String arrive_status;
            public String plate;
            public String audit_status;
            public String plate_audit_state;
            public String carriage_audit_state;
            public String carriage_plate;
            public String plate_id_black;
            public String carriage_plate_id_black;
            public String driver_telephone;
            public String driver_name;
            public String team_carrier_name;
            public String carriage_type;
            public String volume;
            public String antipate_arrive_time;
            public String arrive_time;
            public String dispatch_time;
            public String remark;
            public String carriage_length_type;
            public String send_vehicle_flag;
            public String send_vehicle_type;
        }
    }
}
