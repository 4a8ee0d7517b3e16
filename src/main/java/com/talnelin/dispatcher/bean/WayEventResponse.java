package com.talnelin.dispatcher.bean;

import java.util.List;

/**
 * Reply of v1/reports: the waybill event log and the make-up records.
 */
public class WayEventResponse {

    public Data data;

    public static class Data {
        public List<TramsLogs> trans_logs;
        public List<Confirmation> trans_makeup;
    }

    public static class TramsLogs {
        public int report_type;
        public String create_at;
        public String end_time;
        public String duration_time;
        public String content;
        public String address;
        public String s_address;
        public String event_type; // "1" timed event (s_address), "0" point event (address)
        public String operator;
        public Masked masked_content;
        public Masked masked_operator;
        public List<String> photo_urls_path;
        public List<Resource> resources_data_list;
    }

    /**
     * Reference to the unmasked value of a masked field.
     */
    public static class Masked {
        public String id;
        public String value_type;
    }

    public static class Resource {
        public String preview_image_url;
    }

    public static class Confirmation {
        public String create_at;
        public String report_type; // "1001", "302", "501", "502"
        public String type; // "1" arrival, "2" departure
        public String location_name;
        public String status_time;
        public String operator;
    }
}
