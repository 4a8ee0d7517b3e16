// Stand-in for the Baidu search SDK (not served): a result type this stand-in never delivers.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
