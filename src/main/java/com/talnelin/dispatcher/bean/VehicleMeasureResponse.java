/*
 * Holds a reply's code, message and type plus a data block of plates and a textual count; both
 * classes are Serializable.
 */
package com.talnelin.dispatcher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆是否需要过地磅实体类
 */

public class VehicleMeasureResponse implements Serializable {

    public String type;
    public String code, errmsg;

    public DataBean data;

    public static class DataBean implements Serializable {

        public List<String> plates;
        public String count;
    }
}
