package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVGeoPoint;

/**
 * An address: province, city, district, name (street or place) and its GPS point.
 */
@AVClassName("Address")
public class Address extends BaseAVObject {

    public String getProvince() {
        return getString("province");
    }

    public void setProvince(String province) {
        put("province", province);
    }

    public String getCity() {
        return getString("city");
    }

    public void setCity(String city) {
        put("city", city);
    }

    public String getDistrict() {
        return getString("district");
    }

    public void setDistrict(String district) {
        put("district", district);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public AVGeoPoint getGpsData() {
        // Never null: an address without a point gives (0,0), which callers treat as unknown.
        AVGeoPoint point = getAVGeoPoint("gpsData");
        return point == null ? new AVGeoPoint() : point;
    }
}
