package com.talnelin.dispatcher.constant;

/**
 * Choices of the temporary-truck form. Arrays with the same prefix are index-aligned.
 */
public class Constant {

    // Truck types; the tag is the container type (0 高栏, 1 厢式).
    public static final String[] mtypes_str = {"厢式车", "高栏车"};
    public static final int[] mtypes_tag = {1, 0};

    // Lengths in metres and the volume in cubic metres that goes with each.
    public static final String[] mlengths_str = {"4.2米", "6.8米", "9.6米", "13米", "17.5米"};
    public static final float[] mlengths_tag = {4.2f, 6.8f, 9.6f, 13f, 17.5f};
    public static final float[] mvolumes_tag = {18f, 40f, 58f, 80f, 140f};
    public static final String[] mvolumes_str = {"18", "40", "58", "80", "140"};

    // Run modes; only 单边 (run_mode 0) is offered.
    public static final int[] modes_tag = {0};
}
