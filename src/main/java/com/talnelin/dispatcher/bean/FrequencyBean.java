/*
 * Holds line frequency data: BeanData carries an auto_type string and a list of Frequency, each
 * with start and end names and times and a list of Relay stops.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class FrequencyBean {

    public String code;
    public BeanData data;
    public String errmsg;
    public String title;
    public int type;

    public static class BeanData {

        public String auto_type;
        public List<Frequency> frequencys;
    }

    public static class Frequency {

        public String end_org_name;
        public String end_time;
        public String line_frequency_name;
        public String line_frequency_no;
        public String start_org_name;
        public String start_time;
        public List<Relay> relays;
    }

    /**
     * day_span and index are ints, so unset values read as 0. The times stay strings, and this
     * class does not tie the list order to index.
     */
    public static class Relay {

        public int day_span;
        public int index;
        public String relay_end_time;
        public String relay_name;
        public String relay_org_code;
        public String relay_start_time;
    }
}
