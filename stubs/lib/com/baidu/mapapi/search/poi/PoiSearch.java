// Stand-in for the Baidu search SDK (not served): searches the small place list places.txt beside this class.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the places within the radius whose name or address holds one of the keyword's terms
     * (an empty keyword matches all), nearest first, and posts the asked page to the main thread.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : places()) {
            poi.distance = (int) Math.round(distance(option.location, poi.location));
            if (poi.distance <= option.radius && matches(option.keyword, poi)) {
                found.add(poi);
            }
        }
        Collections.sort(found, (a, b) -> a.distance - b.distance);
        int from = Math.min(option.pageNum * option.pageCapacity, found.size());
        List<PoiInfo> page = new ArrayList<>(found.subList(from, Math.min(from + option.pageCapacity, found.size())));
        PoiResult result = new PoiResult(page.isEmpty() ? null : page, option.pageNum, found.size());
        OnGetPoiSearchResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onGetPoiResult(result));
    }

    /** A result already posted is still delivered. */
    public void destroy() {
        listener = null;
    }

    private static boolean matches(String keyword, PoiInfo poi) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String term : keyword.split("\\$")) {
            if (!term.isEmpty() && (poi.name.contains(term) || poi.address.contains(term))) {
                return true;
            }
        }
        return false;
    }

    /** Haversine distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** One place a line: name, address, latitude and longitude, separated by tabs. */
    private static List<PoiInfo> places() {
        List<PoiInfo> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.split("\t");
                PoiInfo poi = new PoiInfo();
                poi.name = parts[0];
                poi.address = parts[1];
                poi.location = new LatLng(Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                places.add(poi);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return places;
    }
}
