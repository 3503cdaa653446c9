/*
 * Stands in for LeanCloud's AVGeoPoint: a latitude/longitude pair.
 */
package com.avos.avoscloud;

/**
 * Unlike the SDK's AVGeoPoint, the coordinates here can be set only through this constructor, and
 * there are no setters or distance methods.
 */
public class AVGeoPoint {
    private double latitude;
    private double longitude;

    public AVGeoPoint() {
    }

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
