/*
 * Holds a reply's title, int type, code, message and a single voucher string.
 */
package com.talnelin.dispatcher.bean;

/**
 * 出库凭证实体类
 */

public class VoucherResponse {

    public String title;
    public int type;
    public String code;
    public String errmsg;
    public Data data;

    public static class Data {

        public String voucher;
    }
}
