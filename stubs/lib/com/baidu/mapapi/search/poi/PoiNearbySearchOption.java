// Stand-in for the Baidu search SDK (not served): what a nearby search asks for.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    String keyword = "";
    LatLng location;
    int pageNum;
    int pageCapacity = 10;
    int radius;

    /** Terms joined by '$'; a place matches any of them. */
    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** From 0. */
    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    /** Metres. */
    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }
}
