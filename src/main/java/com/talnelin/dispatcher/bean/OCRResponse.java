/*
 * Response whose Data carries a recognised plate number and color together with vehicle and
 * carriage types, all as strings.
 */
package com.talnelin.dispatcher.bean;

public class OCRResponse {

    public String code;
    public String errmsg;
    public int type;
    public String title;
    public Data data;

    public static class Data {

        public String vehicle_type;
        public String carriage_type;
        public String number;
        public String color;
    }
}
