/*
 * Holds the reply to an arrival confirmation: Data carries order and trans numbers, a line number
 * and a list of Item, each describing one section with center, yard and times.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class ConfirmArriveResponse {

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    public static class Data {

        public String order_number;
        public String trans_number;
        public String line_no;
        public List<Item> estimate_section_info;

        /**
         * String concatenation calls the list's toString and so each Item.toString. One item gives
         * estimate_section_info=[Item{center_code='…', …}], and a null list prints as null.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "order_number='" + order_number + '\'' +
                    ", trans_number='" + trans_number + '\'' +
                    ", line_no='" + line_no + '\'' +
                    ", estimate_section_info=" + estimate_section_info +
                    '}';
        }
    }

    public static class Item {

        public String center_code;
        public String center_name;
        public String depart_time;
        public String reach_time;
        public String yard_code;
        public String yard_name;
        public String yard_short_name;
        public String yard_type;

        /**
         * Null fields print as the text null inside the quotes, e.g. center_code='null', because
         * concatenation turns null into that text.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "center_code='" + center_code + '\'' +
                    ", center_name='" + center_name + '\'' +
                    ", depart_time='" + depart_time + '\'' +
                    ", reach_time='" + reach_time + '\'' +
                    ", yard_code='" + yard_code + '\'' +
                    ", yard_name='" + yard_name + '\'' +
                    ", yard_short_name='" + yard_short_name + '\'' +
                    ", yard_type='" + yard_type + '\'' +
                    '}';
        }
    }
}
