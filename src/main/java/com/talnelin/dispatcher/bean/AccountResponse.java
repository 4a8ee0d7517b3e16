/*
 * Holds an account response: a status code, error message, title and int type, plus one nested
 * Data object whose fields are all strings, including time and flag values.
 */
package com.talnelin.dispatcher.bean;

public class AccountResponse {

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    public static class Data {

        public String active;
        public String create_time;
        public String device_id;
        public String email;
        public String expire_time;
        public String fullname;
        public String mobile;
        public String photo_url;
        public String telephone;
        public String user_type;
        public String username;
    }
}
