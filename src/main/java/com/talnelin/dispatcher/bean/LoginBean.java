/*
 * Holds a login response: Data carries the user profile, role, location fields and a token, all as
 * strings.
 */
package com.talnelin.dispatcher.bean;

public class LoginBean {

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
        public String fk_location_code;
        public String fullname;
        public String id;
        public String location_name;
        public String mobile;
        public String photo_url;
        public String role_type;
        public String telephone;
        /**
         * token is a plain string field, and nothing here stores or expires it.
         */
        public String token;
        public String user_no;
        public String user_type;
        public String username;
    }
}
