/*
 * Holds a plate list response; each Plates entry pairs a plate string with the int flag is_onway.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class CarBean {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<Plates> data;

    public static class Plates {

        public int is_onway;
        public String plate;
    }
}
