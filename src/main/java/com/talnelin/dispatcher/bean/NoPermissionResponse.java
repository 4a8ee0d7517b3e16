/*
 * Response whose data is a plain String, beside code, errmsg and type.
 */
package com.talnelin.dispatcher.bean;

public class NoPermissionResponse {

    public String code;
    public String data;
    public String errmsg;
    public String type;
}
