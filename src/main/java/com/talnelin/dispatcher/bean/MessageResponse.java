/*
 * Holds a list of message items with title, code, error and type fields; each Item carries
 * content, push type, plate, order and waybill numbers along with localTime, showTitleTime and
 * titleText.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class MessageResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public List<Item> data;

    public static class Item {
        public int id;
        /**
         * localTime is a long while datetime and startdate are strings; nothing here converts
         * between them.
         */
        public long localTime;
        public boolean showTitleTime;
        public String key;
        public String trans_number;
        public String datetime;
        public String startdate;
        public String type;
        public String content;
        public String push_type;
        public String locationCode;
        /**
         * isRead is a String rather than a boolean, so a read check compares text.
         */
        public String isRead;
        public String linename;
        public String qr_code;
        public String runMode;
        public String to_location;
        public String upload;
        public String plate;
        public String titleText;
        public String title;
        public String orderNo;
        public String waybillNo;

    }
}
