package com.talnelin.dispatcher.bean;

/**
 * Reply of v1/params/check/update: the newest version and where to download it.
 */
public class CheckUpdateBean {

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public String version_no;
        public String download_url;
        public String description;
    }
}
