/*
 * Maps the JSON reply for one site exception report: a code and errmsg at the top, and the report
 * itself in the nested Data. Each value arrives as a string or a list of strings, and each public
 * field has a getter that returns it unchanged.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

/**
 * Reply of v1/app/exception/{id}: one site exception report.
 */
public class SiteExceptionBean {

    public String code;
    public String errmsg;
    /**
     * Stays null unless the parser fills it from the reply's data object.
     */
    public Data data;

    public String getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        public String report_type; // e.g. "3000"
        public String plate;
        public String remark;
        public String carrier_duty; // duties: "1" full, "2" half, "3" none, "4" other
        /**
         * Takes the same duty codes as carrier_duty, applied to the driver. location_duty and
         * other_duty use the same codes.
         */
        public String driver_duty;
        public String location_duty;
        public String other_duty;
        public String content;
        public String app_status; // "1" still to be processed
        /**
         * Stays null unless the parser fills it from the reply.
         */
        public List<String> photo_urls;
        public String carrier_name;
        public String driver_name;
        public String location_name;

        public String getReport_type() {
            return report_type;
        }

        public String getPlate() {
            return plate;
        }

        public String getRemark() {
            return remark;
        }

        public String getCarrier_duty() {
            return carrier_duty;
        }

        public String getDriver_duty() {
            return driver_duty;
        }

        public String getLocation_duty() {
            return location_duty;
        }

        public String getOther_duty() {
            return other_duty;
        }

        public String getContent() {
            return content;
        }

        public String getApp_status() {
            return app_status;
        }

        public List<String> getPhoto_urls() {
            return photo_urls;
        }

        public String getCarrier_name() {
            return carrier_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public String getLocation_name() {
            return location_name;
        }
    }
}
