/*
 * Adds optional province and city filters to PageInfo's paging map. A null value leaves its key
 * out, so the server gets no filter for that part.
 */
package com.zalvenex.commonlib.network.param;

import java.util.Map;

/**
 * Default addresses (logistics parks) of one province/city; null parts are left out.
 */
public class AddressSearchInfo extends PageInfo {
    private String province;
    private String city;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        // Only null is skipped; an empty string is still sent.
        if (province != null)
            param.put("province", province);
        if (city != null)
            param.put("city", city);
        return param;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
