/*
 * Holds a vehicle list response of plate and truck id pairs, with only code, error message and
 * data and no title or type.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class CommonVehicleResponse {

    public String code;
    public String errmsg;
    public List<Data> data;

    public static class Data {
        public String plate;
        public String truck_id;
    }
}
