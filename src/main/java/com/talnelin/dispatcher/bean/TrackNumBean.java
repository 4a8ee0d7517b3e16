/*
 * A LitePal model, since it extends DataSupport, holding one transport-number entry: line and
 * frequency numbers, display content, start date, plate, cq number, temporary-truck and overtime
 * flags and a username, all behind getters and setters. The flags are Strings, so checks on them
 * compare text. Saving and querying go through the DataSupport methods.
 */
package com.talnelin.dispatcher.bean;

import org.litepal.crud.DataSupport;

public class TrackNumBean extends DataSupport {

    private String line_no; //线路ID
    private String content;//要显示的正文值
    private String start_date; //开始时间
    private String plate;
    /**
     * temp_truck and is_temp_truck are two separate String fields, and their setters do not keep
     * them in step.
     */
    private String temp_truck;
    private String line_str;
    private String is_temp_truck;

    private String cq_number;

    private String is_overtime;

    private String line_frequency_no; //班次编号

    /**
     * An int field named id, which LitePal uses for the row's generated identifier.
     */
    private int id;

    private String username;

    /**
     * Getters and setters pass values straight through; nothing is validated, trimmed or
     * converted.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLine_str() {
        return line_str;
    }

    public void setLine_str(String line_str) {
        this.line_str = line_str;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCq_number() {
        return cq_number;
    }

    public void setCq_number(String cq_number) {
        this.cq_number = cq_number;
    }

    public String getIs_overtime() {
        return is_overtime;
    }

    public void setIs_overtime(String is_overtime) {
        this.is_overtime = is_overtime;
    }

    public String getIs_temp_truck() {
        return is_temp_truck;
    }

    public void setIs_temp_truck(String is_temp_truck) {
        this.is_temp_truck = is_temp_truck;
    }

    public String getLine_frequency_no() {
        return line_frequency_no;
    }

    public void setLine_frequency_no(String line_frequency_no) {
        this.line_frequency_no = line_frequency_no;
    }

    public String getLine_no() {
        return line_no;
    }

    public void setLine_no(String line_no) {
        this.line_no = line_no;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getTemp_truck() {
        return temp_truck;
    }

    public void setTemp_truck(String temp_truck) {
        this.temp_truck = temp_truck;
    }
}
