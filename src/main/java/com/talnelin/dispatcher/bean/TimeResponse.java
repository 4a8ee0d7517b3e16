/*
 * Response whose data is a boxed Long, which stays null when no value is set.
 */
package com.talnelin.dispatcher.bean;

public class TimeResponse {

    public String code;
    public int type;
    public String title;
    public String errmsg;
    public Long data;
}
