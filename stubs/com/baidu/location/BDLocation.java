// Stand-in for the Baidu location SDK's BDLocation: one fix, filled by the stand-in LocationClient
// from Android's own LocationManager (and Geocoder for the address parts).
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String province = "";
    String city = "";
    String district = "";
    String street = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
