// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding answers through Android's own
// android.location.Geocoder, once, later on the main looper, to the listener set by then (none:
// nothing happens). The SDK needs no initialisation: the Context is the running Application.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the Baidu SDK, which asks Baidu's servers, this sends the point unconverted to Android's
 * Geocoder. Every failure, an IOException included, comes back only as RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and calls nobody, when the request cannot be issued. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (destroyed || point == null || !Geocoder.isPresent()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(lookUp(point));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        List<Address> list;
        try {
            list = new Geocoder(application(), Locale.CHINA).getFromLocation(point.latitude, point.longitude, 1);
        } catch (IOException e) {
            return result;
        }
        if (list == null || list.isEmpty()) {
            return result;
        }
        Address a = list.get(0);
        ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
        c.province = a.getAdminArea();
        c.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        c.district = a.getSubLocality();
        c.street = a.getThoroughfare();
        result.addressDetail = c;
        result.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
                : (nz(c.province) + nz(c.city) + nz(c.district) + nz(c.street));
        result.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return result;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
