/*
 * Collects the search and filter fields for a query in one shared, serializable object and turns
 * them into request parameters. The keyword fields carrier_code, location_code, driver_id and
 * plate are exclusive, because each keyword setter blanks the other three. isHasFilterCondition
 * looks only at the filter fields, while toParams sends every field with a fixed page size.
 * Callers set the token and paging values on instance before calling toParams, and clear resets
 * every field to an empty string.
 */
package com.talnelin.dispatcher.bean;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

public class SearchCondition implements Serializable{

    //搜索条件
    private String app_status; //app状态
    private String carrier_code; //承运商 code 参数
    private String location_code; //网点 code 参数
    private String driver_id; //司机 id 参数
    private String plate; //车牌 参数
    private String exception_type;
    private String carrier_duty;
    private String location_duty;
    private String driver_duty;
    private String other_duty;
    /**
     * start_at and end_at start as empty strings while the other fields start null;
     * TextUtils.isEmpty treats both alike, but toParams passes whichever value is stored.
     */
    private String start_at = ""; //开始时间
    private String end_at = ""; //结束时间
    private String page_index; //第几页
    private String page_size; //每页 20 个
    private String token;

    /**
     * Shared object; the private constructor blocks new SearchCondition() outside the class, so
     * callers read and write this one object's state.
     */
    public static SearchCondition instance = new SearchCondition();

    private SearchCondition() {

    }

    /**
     * True when any of exception_type, the four duty fields, start_at or end_at is non-empty, with
     * null and "" both counting as empty. The keyword fields and app_status are ignored, so a
     * plate search alone returns false.
     */
    public boolean isHasFilterCondition() {
        if (!TextUtils.isEmpty(exception_type) || !TextUtils.isEmpty(carrier_duty) ||
                !TextUtils.isEmpty(location_duty) || !TextUtils.isEmpty(driver_duty) ||
                !TextUtils.isEmpty(other_duty) || !TextUtils.isEmpty(start_at) ||
                !TextUtils.isEmpty(end_at)) {
            return true;
        }
        return false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApp_status() {
        return app_status;
    }

    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public String getCarrier_code() {
        return carrier_code;
    }

    /**
     * Keeps the keyword fields exclusive: after setPlate("X") then setCarrier_code("C"),
     * carrier_code is C while plate, location_code and driver_id are "". The other three keyword
     * setters follow the same rule.
     */
    public void setCarrier_code(String carrier_code) {
        this.carrier_code = carrier_code;
        this.location_code = "";
        this.driver_id = "";
        this.plate = "";
    }

    public String getLocation_code() {
        return location_code;
    }

    public void setLocation_code(String location_code) {
        this.location_code = location_code;
        this.carrier_code = "";
        this.driver_id = "";
        this.plate = "";
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
        this.carrier_code = "";
        this.location_code = "";
        this.plate = "";
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
        this.carrier_code = "";
        this.location_code = "";
        this.driver_id = "";
    }

    public String getException_type() {
        return exception_type;
    }

    public void setException_type(String exception_type) {
        this.exception_type = exception_type;
    }

    public String getCarrier_duty() {
        return carrier_duty;
    }

    public void setCarrier_duty(String carrier_duty) {
        this.carrier_duty = carrier_duty;
    }

    public String getDriver_duty() {
        return driver_duty;
    }

    public void setDriver_duty(String driver_duty) {
        this.driver_duty = driver_duty;
    }

    public String getLocation_duty() {
        return location_duty;
    }

    public void setLocation_duty(String location_duty) {
        this.location_duty = location_duty;
    }

    public String getOther_duty() {
        return other_duty;
    }

    public void setOther_duty(String other_duty) {
        this.other_duty = other_duty;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public String getPage_index() {
        return page_index;
    }

    public void setPage_index(String page_index) {
        this.page_index = page_index;
    }

    /**
     * Sets only the four keyword fields to null, unlike clear, which uses empty strings; filters,
     * dates, paging and token stay as they were.
     */
    public void clearSearchKeyWord() {
        this.carrier_code = null;
        this.location_code = null;
        this.driver_id = null;
        this.plate = null;
    }

    public void clear() {
        // token is reset too, so setToken must be called again before the next toParams.
        this.token = "";
        this.app_status = "";
        this.carrier_code = "";
        this.location_code = "";
        this.driver_id = "";
        this.plate = "";
        this.exception_type = "";
        this.carrier_duty = "";
        this.driver_duty = "";
        this.location_duty = "";
        this.other_duty = "";
        this.start_at = "";
        this.end_at = "";
        this.page_size = "";
        this.page_index = "";
    }

    public RequestParams toParams() {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("app_status", app_status);
        params.put("carrier_code", carrier_code);
        params.put("location_code", location_code);
        params.put("driver_id", driver_id);
        params.put("plate", plate);
        params.put("exception_type", exception_type);
        params.put("driver_duty", driver_duty);
        params.put("carrier_duty", carrier_duty);
        params.put("location_duty", location_duty);
        params.put("other_duty", other_duty);
        params.put("start_at", start_at);
        params.put("end_at", end_at);
        // page_size is always sent as 20 through the int overload; the page_size field is not read
        // here.
        params.put("page_size", 20);
        params.put("page_index", page_index);
        return params;
    }
}
