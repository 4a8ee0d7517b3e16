/*
 * Response whose Data is a set of string fields, among them operator info, an upload URL, an
 * avatar URL, a file name, a telephone, carriage and vehicle types and content info.
 */
package com.talnelin.dispatcher.bean;

public class SimpleResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public Data data;

    public static class Data {

        public String operator_info;
        public String upload_url;
        public String avatar_oss_url;
        public String driver_telephone;
        public String file_name;
        public String carriage_type;
        public String vehicle_type;
        public String content_info;
    }
}
