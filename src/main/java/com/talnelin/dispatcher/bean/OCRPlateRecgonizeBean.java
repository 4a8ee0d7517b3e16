/*
 * Plate recognition result: log_id plus words_result with color, number, a probability list of
 * floats and vertexes_location points given as string x and y pairs.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class OCRPlateRecgonizeBean {

    public String log_id;
    public WordsResult words_result;

    public static class WordsResult {

        public String color;
        public String number;
        public List<Float> probability;
        public List<VertexesLocation> vertexes_location;
    }

    public static class VertexesLocation {

        public String x;
        public String y;
    }
}
