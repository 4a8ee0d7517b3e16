/*
 * Holds a track history result: status, counts, a total distance and a list of points.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class HistoryTrackDataDto {

    public String message;
    public int status;
    public int size;
    public int total;
    public String entity_name;
    public double distance;
    public List<Points> points;

    /**
     * Each point's location is a list of Double values, and no fixed length is enforced.
     */
    public static class Points{
        public List<Double> location;
    }

}
