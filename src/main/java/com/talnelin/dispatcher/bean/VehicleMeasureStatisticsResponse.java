/*
 * Holds a reply code, message and three statistic values, all kept as Strings.
 */
package com.talnelin.dispatcher.bean;

/**
 * 车辆过地磅应到统计数实体类
 */

public class VehicleMeasureStatisticsResponse {

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {

        public String appointment, statistic_measure, should_measure;
    }
}
