/*
 * Response holder with a code, an error message and a Data payload whose list gives, per carriage
 * type, min and max lengths, a default height and a high-hurdles type.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class MeasureConfigResponse {

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public List<MeasureConfig> truck_height_configs;
    }

    public static class MeasureConfig {

        public String carriage_type;
        public String max_length;
        public String min_length;
        public String default_height;
        public String high_hurdles_type;
    }
}
