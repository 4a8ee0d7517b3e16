/*
 * Holds a response whose Data carries counts, locks, season bounds, intervals and sizes as
 * strings, with FENCES as a string array.
 */
package com.talnelin.dispatcher.bean;

public class MainResponse {

    public String code;
    public Data data;
    public String errmsg;
    public String title;
    public int type;

    public static class Data {

        public String MSG_COUNT;
        public String fence_flow_lock;
        public String fence_status_lock;
        public String gatherIn;
        public String high_season_end;
        public String high_season_start;
        public String navi_lock;
        public String packInterval;
        public String photo_size;
        /**
         * FENCES is an array that stays null if never set, so check it before reading its length.
         */
        public String[] FENCES;

    }
}
