// Stand-in for the Baidu location SDK (not served): reports the last position known to Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK, which works out positions through its own location service, this stub's
 * start posts one fix read from Android's last known GPS or network position, and setAgreePrivacy
 * ignores its argument.
 */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Posts one fix to the listeners: GPS (61) or network (161), or 167 when no position is known. */
    public void start() {
        started = true;
        BDLocation fix = new BDLocation(BDLocation.TypeServerError, 0, 0);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps != null) {
                fix = new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
            } else if (network != null) {
                fix = new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
            }
        } catch (SecurityException e) {
            // no location permission: nothing is known
        }
        BDLocation location = fix;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
