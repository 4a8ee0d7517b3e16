package com.talnelin.dispatcher.bean;

/**
 * Vehicle list rows, as FlowAdapter reads them.
 */
public class VehicleResponse {

    public static class DataBean {

        public String is_onway; // "1" on the way

        public String getIs_onway() {
            return is_onway;
        }
    }
}
