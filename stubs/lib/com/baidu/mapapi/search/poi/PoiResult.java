// Stand-in for the Baidu search SDK (not served): one page of a nearby search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;
    private final int currentPageNum;
    private final int totalPoiNum;

    PoiResult(List<PoiInfo> allPoi, int currentPageNum, int totalPoiNum) {
        this.allPoi = allPoi;
        this.currentPageNum = currentPageNum;
        this.totalPoiNum = totalPoiNum;
    }

    /** The places of this page, nearest first; null when the page is empty. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
