/*
 * Response whose Data holds several string entries plus a nested TruckInfo for the truck dispatch
 * and transport operation entry, split into first and second dispatch values and a history value.
 */
package com.talnelin.dispatcher.bean;

public class PhoneResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public Data data;

    public static class Data {

        public String composite_anomaly;
        public String temp_line_and_route;
        public String truck_dispatch_and_trans_operat;
        public TruckInfo truck_dispatch_and_trans_operat_info;
    }

    public static class TruckInfo {

        public String truck_dispatch_first;
        public String truck_dispatch_second;
        public String history_trans_operat;
    }
}
