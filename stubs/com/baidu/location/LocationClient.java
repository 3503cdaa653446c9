// Stand-in for the Baidu location SDK's LocationClient: each requestLocation() reports the newest
// last known location of Android's own LocationManager (null when there is none), with the
// address parts from android.location.Geocoder, once, later on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the Baidu SDK, start() here only sets a flag, and a fix comes only for each
 * requestLocation() call. The option's scan span, coordinate type and location mode are ignored.
 * So no periodic updates follow start(), and the coordinates are Android's own WGS84 values, not
 * converted to a requested system such as bd09ll.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Returns 0 when a fix is on its way, 1 when the client is not started (as the SDK does). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private BDLocation currentFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        BDLocation fix = new BDLocation();
        fix.latitude = best.getLatitude();
        fix.longitude = best.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    fix.province = orEmpty(a.getAdminArea());
                    fix.city = orEmpty(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                    fix.district = orEmpty(a.getSubLocality());
                    fix.street = orEmpty(a.getThoroughfare());
                }
            } catch (IOException e) {
                // no address: the fix keeps its coordinates and empty address parts
            }
        }
        return fix;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
