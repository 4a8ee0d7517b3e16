/*
 * Describes one relay stop through private fields behind plain getters and setters: name, org
 * code, an index, start and end times as strings, and an int day_span.
 */
package com.talnelin.dispatcher.bean;

public class RelayBean {

    /**
     * Setters store each value exactly as given, with no checks, so nulls and negative numbers
     * pass through unchanged.
     */
    private int day_span;
    /**
     * index is a plain int; nothing here compares it with other relays' indexes or keeps them
     * unique.
     */
    private int index;
    private String relay_end_time;
    private String relay_name;
    private String relay_org_code;
    private String relay_start_time;

    public int getDay_span() {
        return day_span;
    }

    public void setDay_span(int day_span) {
        this.day_span = day_span;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRelay_end_time() {
        return relay_end_time;
    }

    public void setRelay_end_time(String relay_end_time) {
        this.relay_end_time = relay_end_time;
    }

    public String getRelay_name() {
        return relay_name;
    }

    public void setRelay_name(String relay_name) {
        this.relay_name = relay_name;
    }

    public String getRelay_org_code() {
        return relay_org_code;
    }

    public void setRelay_org_code(String relay_org_code) {
        this.relay_org_code = relay_org_code;
    }

    public String getRelay_start_time() {
        return relay_start_time;
    }

    public void setRelay_start_time(String relay_start_time) {
        this.relay_start_time = relay_start_time;
    }
}
