// Stand-in for the Baidu location SDK (not served): one fix.
package com.baidu.location;

public class BDLocation {
    /** locType of a GPS fix, of a network fix, and when no position is known. */
    static final int TypeGpsLocation = 61;
    static final int TypeNetWorkLocation = 161;
    static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
