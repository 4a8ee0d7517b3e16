/*
 * Holds a carrier list response: Data wraps the carriers list, and each Carrier has a name, a
 * truck id and a vehicle number.
 */
package com.talnelin.dispatcher.bean;

import java.io.Serializable;
import java.util.List;

public class CarriersBean {

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    /**
     * Data and Carrier implement Serializable but the outer class does not, so a Data object can
     * go through Java serialization on its own, while writing a whole CarriersBean throws
     * NotSerializableException.
     */
    public static class Data implements Serializable{

        public List<Carrier> carriers;

    }

    public static class Carrier implements Serializable {
        public String carrier_name;
        public String truck_id;
        public String vehicle_no;
    }
}
