package com.talnelin.dispatcher.adapter;

/**
 * Items are the consecutive integers minValue to maxValue inclusive. With 1 and 12 there are
 * twelve items, "1" to "12".
 */
public class NumericWheelAdapter implements WheelAdapter {

    // Default values
    /**
     * The default max value
     */
    public static final int DEFAULT_MAX_VALUE = 9;
    // Values
    private final int minValue;
    private final int maxValue;

    // format
    private String format;
    private String values = null;
    /**
     * Constructor
     *  @param minValue    the wheel min value
     * @param maxValue    the wheel max value
     * @param format      the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        // An index outside the range returns null and leaves values unchanged.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // Each successful getItem overwrites values, so getValues returns the text of the last
            // item fetched.
            values = format != null ? String.format(format, value) : Integer.toString(value);
            setValue(values);
            return values;
        }
        return null;
    }

    public String getValues() {
        return values;
    }

    public void setValue(String value) {
        values = value;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // This returns the digit count of the value with the largest magnitude.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        String maxLengthText = Integer.toString(max);
        return maxLengthText.length();
    }
}
