/*
 * Holds a page of orders: Data has trans_count and orders, each a DataBean row with line name,
 * demand, dispatcher and carrier vehicle amounts, volume, settlement type, status, carrier and
 * times.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class OrderListResponse {

    public String code;
    public String type;
    public String errmsg;
    public Data data;

    public static class Data {

        /**
         * trans_count is a String and is not derived from orders.size().
         */
        public String trans_count;
        public List<DataBean> orders;
    }

    public static class DataBean implements MultiItemEntity {

        public String order_number;
        public String line_name;
        public String create_date;
        public String demand_vehicle_amount;
        public String dispatcher_vehicle_amount;
        public String carrier_vehicle_amount;
        public String settlement_type;
        public String require_total_volume;
        public String update_time;
        public String order_status;
        public String carrier_name;
        public String antipate_arrive_time;

        /**
         * A constant 0 puts every order row in the same adapter view type.
         */
        @Override
        public int getItemType() {
            return 0;
        }
    }
}
