// Stand-in for the Baidu search SDK (not served): one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    /** Metres from the search centre. */
    public int distance;
}
