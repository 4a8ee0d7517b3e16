// Stand-in for the Baidu location SDK (not served): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    /** Whether the GPS provider is asked before the network one. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
