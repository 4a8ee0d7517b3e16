package com.talnelin.dispatcher.bean;

/**
 * Reply of v1/trucks/plate.
 */
public class VehicleDetailResponse {

    public String code;
    public String errmsg;
}
