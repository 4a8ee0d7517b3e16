package com.talnelin.dispatcher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of v1/lines: lines matching the typed characters.
 */
public class WayLineResponse {

    public String code;
    public String errmsg;
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        public String line_name;
        public String line_property; // "B" B line, otherwise C line

        public String getLine_name() {
            return line_name;
        }

        public String getLine_property() {
            return line_property;
        }
    }
}
