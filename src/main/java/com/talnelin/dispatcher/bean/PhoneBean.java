/*
 * Response whose Data holds an integer retCode and an exception string, inside title, code, errmsg
 * and type.
 */
package com.talnelin.dispatcher.bean;

public class PhoneBean {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public Data data;

    public static class Data {

        public int retCode;
        public String exception;
    }
}
