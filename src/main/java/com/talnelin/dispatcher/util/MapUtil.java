package com.talnelin.dispatcher.util;

import android.content.Context;
import android.location.LocationManager;

public class MapUtil {

    /** Whether the GPS location provider is switched on. */
    public static boolean GPS_isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
