/*
 * Holds an exception list response whose data is a list of ExceptionListItem, with the usual code,
 * message, title and type.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class ExceptionListResponse {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<ExceptionListItem> data;

}
