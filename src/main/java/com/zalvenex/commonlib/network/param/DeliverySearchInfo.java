/*
 * Adds delivery filters to the paging map. The five text filters are sent only when not null.
 * filter and deliveryType are always sent, as 0 if never set. getters exist only for the texts.
 */
package com.zalvenex.commonlib.network.param;

import java.util.Map;

/**
 * Delivery list filter ("benGetDeliveryList"). Null texts are left out; filter and deliveryType
 * are always sent (0 = any).
 */
public class DeliverySearchInfo extends PageInfo {
    private String keyword;
    private String fromProvince;
    private String fromCity;
    private String toProvince;
    private String toCity;
    /**
     * Both ints go to the server unchecked, so any code the caller sets is sent as is.
     */
    private int filter;
    private int deliveryType;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        // Order of puts doesn't matter: each key is distinct in the map.
        putText(param, "keyword", keyword);
        putText(param, "fromProvince", fromProvince);
        putText(param, "fromCity", fromCity);
        putText(param, "toProvince", toProvince);
        putText(param, "toCity", toCity);
        // Always present, so a blank search and one with filter 0 build equal maps.
        param.put("filter", new Integer(filter));
        param.put("deliveryType", new Integer(deliveryType));
        return param;
    }

    /**
     * Skips only null. An empty or blank string is still sent, unlike bindId in PageInfo, which is
     * dropped when blank.
     */
    private static void putText(Map<String, Object> param, String key, String value) {
        if (value != null)
            param.put(key, value);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFromProvince() {
        return fromProvince;
    }

    public void setFromProvince(String fromProvince) {
        this.fromProvince = fromProvince;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToProvince() {
        return toProvince;
    }

    public void setToProvince(String toProvince) {
        this.toProvince = toProvince;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }
}
