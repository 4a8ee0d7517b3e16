/*
 * Holds an exception report response: data wraps a total and a list of ItemsBean, each a report
 * with carrier, driver, location, duty, time and photo fields. Unlike the public-field beans
 * beside it, every field here is private and reached through a getter and setter that read or
 * write that field unchanged. ItemsBean implements the imported MultiItemEntity, so the items can
 * feed a multi-type list adapter directly.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ExceptionResponse {

    public String code;
    public DataBean data;
    public String errmsg;
    /**
     * type is a String here, while most other responses in this package declare it as int, so
     * comparisons must use string equality.
     */
    public String type;

    public String getCode() {
        return code;
    }

    /**
     * Setters store the value as given, including null, and nothing is validated.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * DataBean pairs the item list with a total kept as a String. The total is not derived from
     * the list size, so the two can differ; for example, a total of 40 can sit beside a 10-item
     * list.
     */
    public static class DataBean {

        private String total;
        private List<ItemsBean> items;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Returns the stored list itself, so changes made through it show in this DataBean; it is
         * null if never set.
         */
        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Stores the given list reference without copying, so later changes by the caller are
         * visible here.
         */
        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * Each field is a String, including times, ids and duty values, so sorting or arithmetic
         * needs parsing first.
         */
        public static class ItemsBean implements MultiItemEntity {

            private String app_status;
            private String carrier_code;
            private String carrier_duty;
            private String carrier_name;
            private String content;
            private String cq_number;
            private String create_at;
            private String driver_duty;
            private String driver_name;
            private String end_time;
            /**
             * trans_number and fk_trans_number are independent fields; setting one leaves the
             * other unchanged.
             */
            private String fk_trans_number;
            private String fk_user_id;
            private String id;
            private String location_code;
            private String location_duty;
            private String location_name;
            private String other_duty;
            /**
             * photo_urls is one string rather than a list, and any splitting into separate
             * addresses is up to the caller.
             */
            private String photo_urls;
            private String plate;
            private String province_code;
            private String reportor;
            /**
             * report_type is a string, and this class enforces no fixed set of values for it.
             */
            private String report_type;
            private String start_time;
            private String tel_no;
            private String trans_number;

            public String getApp_status() {
                return app_status;
            }

            public void setApp_status(String app_status) {
                this.app_status = app_status;
            }

            public String getCarrier_code() {
                return carrier_code;
            }

            public void setCarrier_code(String carrier_code) {
                this.carrier_code = carrier_code;
            }

            public String getCarrier_duty() {
                return carrier_duty;
            }

            public void setCarrier_duty(String carrier_duty) {
                this.carrier_duty = carrier_duty;
            }

            public String getCarrier_name() {
                return carrier_name;
            }

            public void setCarrier_name(String carrier_name) {
                this.carrier_name = carrier_name;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCq_number() {
                return cq_number;
            }

            public void setCq_number(String cq_number) {
                this.cq_number = cq_number;
            }

            public String getCreate_at() {
                return create_at;
            }

            public void setCreate_at(String create_at) {
                this.create_at = create_at;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDriver_duty() {
                return driver_duty;
            }

            public void setDriver_duty(String driver_duty) {
                this.driver_duty = driver_duty;
            }

            public String getDriver_name() {
                return driver_name;
            }

            public void setDriver_name(String driver_name) {
                this.driver_name = driver_name;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public String getFk_trans_number() {
                return fk_trans_number;
            }

            public void setFk_trans_number(String fk_trans_number) {
                this.fk_trans_number = fk_trans_number;
            }

            public String getFk_user_id() {
                return fk_user_id;
            }

            public void setFk_user_id(String fk_user_id) {
                this.fk_user_id = fk_user_id;
            }

            public String getLocation_code() {
                return location_code;
            }

            public void setLocation_code(String location_code) {
                this.location_code = location_code;
            }

            public String getLocation_duty() {
                return location_duty;
            }

            public void setLocation_duty(String location_duty) {
                this.location_duty = location_duty;
            }

            public String getLocation_name() {
                return location_name;
            }

            public void setLocation_name(String location_name) {
                this.location_name = location_name;
            }

            public String getOther_duty() {
                return other_duty;
            }

            public void setOther_duty(String other_duty) {
                this.other_duty = other_duty;
            }

            public String getPhoto_urls() {
                return photo_urls;
            }

            public void setPhoto_urls(String photo_urls) {
                this.photo_urls = photo_urls;
            }

            public String getPlate() {
                return plate;
            }

            public void setPlate(String plate) {
                this.plate = plate;
            }

            public String getProvince_code() {
                return province_code;
            }

            public void setProvince_code(String province_code) {
                this.province_code = province_code;
            }

            public String getReport_type() {
                return report_type;
            }

            public void setReport_type(String report_type) {
                this.report_type = report_type;
            }

            public String getReportor() {
                return reportor;
            }

            public void setReportor(String reportor) {
                this.reportor = reportor;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getTel_no() {
                return tel_no;
            }

            public void setTel_no(String tel_no) {
                this.tel_no = tel_no;
            }

            public String getTrans_number() {
                return trans_number;
            }

            public void setTrans_number(String trans_number) {
                this.trans_number = trans_number;
            }

            /**
             * Always returns 0, so every report uses one view type in a multi-type adapter,
             * whatever its report_type or status.
             */
            @Override
            public int getItemType() {
                return 0;
            }
        }
    }
}
