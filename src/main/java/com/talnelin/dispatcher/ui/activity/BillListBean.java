/*
 * Holds a list response: a result code, an error message and a list of items, each a set of string
 * fields for one bill with start, end and relay places and several times. Items implement
 * MultiItemEntity, so a multi-item adapter takes each row's layout type from the item's type
 * field, which starts at BILL (1). Every field is public and also has a getter and setter that
 * read and write that same field.
 */
package com.talnelin.dispatcher.ui.activity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class BillListBean {
    public String code;
    public String errmsg;
    /**
     * Stays null until assigned; nothing here creates an empty list.
     */
    public List<BillListItem> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<BillListItem> getData() {
        return data;
    }

    public void setData(List<BillListItem> data) {
        this.data = data;
    }


    /**
     * One row of the list; apart from type, nothing here checks or converts any value, so times
     * and status stay as the strings they were set to.
     */
    public static class BillListItem implements MultiItemEntity {
        //运单
        public static final int BILL = 1;
        //手动发车
        public static final int MANUAL_STARTCAR = 2;

        /**
         * Starts at BILL; setType(MANUAL_STARTCAR) makes getItemType return 2, which changes the
         * layout a multi-item adapter picks for the row.
         */
        private int type = 1;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * 实际到达终点时间
         */
        public String actual_end_time;
        public String trans_type;
        /**
         * 车辆车牌号码
         */
        public String plate;
        /**
         * 预勾选结束时间
         */
        public String approach_time_end;
        /**
         * 预勾选开始时间
         */
        public String approach_time_start;
        public String trans_number;
        /**
         * 派车时间
         */
        public String sent_time;
        public String expected_start_time;
        public String expected_end_time;
        public String tp_status;
        public String start_location_address;
        public String end_location_address;
        public String cq_number;
        /**
         * Relay addresses and relay names are separate lists; nothing here keeps them the same
         * length or order.
         */
        public List<String> relay_location_address;
        public String start_location_name;
        public String end_location_name;
        public List<String> relay_location_name;


        /**
         * Returns the same field as getType, so both always agree.
         */
        @Override
        public int getItemType() {
            return type;
        }

        /**
         * Plain accessors follow; each getter returns its field unchanged and may return null when
         * nothing was set.
         */
        public String getActual_end_time() {
            return actual_end_time;
        }

        public void setActual_end_time(String actual_end_time) {
            this.actual_end_time = actual_end_time;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public void setTrans_type(String trans_type) {
            this.trans_type = trans_type;
        }

        public String getPlate() {
            return plate;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getApproach_time_end() {
            return approach_time_end;
        }

        public void setApproach_time_end(String approach_time_end) {
            this.approach_time_end = approach_time_end;
        }

        public String getApproach_time_start() {
            return approach_time_start;
        }

        public void setApproach_time_start(String approach_time_start) {
            this.approach_time_start = approach_time_start;
        }

        public String getTrans_number() {
            return trans_number;
        }

        public void setTrans_number(String trans_number) {
            this.trans_number = trans_number;
        }

        public String getSent_time() {
            return sent_time;
        }

        public void setSent_time(String sent_time) {
            this.sent_time = sent_time;
        }

        public String getExpected_start_time() {
            return expected_start_time;
        }

        public void setExpected_start_time(String expected_start_time) {
            this.expected_start_time = expected_start_time;
        }

        public String getExpected_end_time() {
            return expected_end_time;
        }

        public void setExpected_end_time(String expected_end_time) {
            this.expected_end_time = expected_end_time;
        }

        public String getTp_status() {
            return tp_status;
        }

        public void setTp_status(String tp_status) {
            this.tp_status = tp_status;
        }

        public String getStart_location_address() {
            return start_location_address;
        }

        public void setStart_location_address(String start_location_address) {
            this.start_location_address = start_location_address;
        }

        public String getEnd_location_address() {
            return end_location_address;
        }

        public void setEnd_location_address(String end_location_address) {
            this.end_location_address = end_location_address;
        }

        public String getCq_number() {
            return cq_number;
        }

        public void setCq_number(String cq_number) {
            this.cq_number = cq_number;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it are seen by this item.
         */
        public List<String> getRelay_location_address() {
            return relay_location_address;
        }

        /**
         * Stores the given reference; a later change to the caller's list shows up here, and null
         * is accepted.
         */
        public void setRelay_location_address(List<String> relay_location_address) {
            this.relay_location_address = relay_location_address;
        }

        public String getStart_location_name() {
            return start_location_name;
        }

        public void setStart_location_name(String start_location_name) {
            this.start_location_name = start_location_name;
        }

        public String getEnd_location_name() {
            return end_location_name;
        }

        public void setEnd_location_name(String end_location_name) {
            this.end_location_name = end_location_name;
        }

        public List<String> getRelay_location_name() {
            return relay_location_name;
        }

        /**
         * Like the address setter, keeps the caller's list reference as is.
         */
        public void setRelay_location_name(List<String> relay_location_name) {
            this.relay_location_name = relay_location_name;
        }
    }
}
