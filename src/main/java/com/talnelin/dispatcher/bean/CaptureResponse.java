/*
 * Holds a capture response whose Data carries a plate, a QR code string and a trans number, all as
 * strings.
 */
package com.talnelin.dispatcher.bean;

public class CaptureResponse {

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    public static class Data {

        public String plate;
        public String qr_code;
        public String trans_number;
    }
}
