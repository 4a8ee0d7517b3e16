package com.talnelin.dispatcher.bean;

/**
 * Inside this file the simple name PlateBean means the nested class, not
 * com.talnelin.dispatcher.bean.PlateBean.
 */
public class PlatesResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public PlateBean data;

    public static class PlateBean {

        public String plate;
        public String trans_number;
    }
}
