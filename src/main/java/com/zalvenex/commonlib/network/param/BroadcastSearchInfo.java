/*
 * Adds four integer filters to the paging map, and all four are always sent. Unset fields go out
 * as their defaults: timePeriod 2, publisherRole 7, and 0 for the address and type filters.
 */
package com.zalvenex.commonlib.network.param;

import java.util.Map;

/**
 * Message list filter ("benGetBroadcastList"): timePeriod 1 or 2, publisherRole a bit mask
 * (1|2|4), addressFilter 0-3, typeFilter 0/1/3/4 (4 = my messages).
 */
public class BroadcastSearchInfo extends PageInfo {
    private int timePeriod = 2;
    /**
     * 7 is 1|2|4, so by default every publisher role bit is set.
     */
    private int publisherRole = 7;
    private int addressFilter;
    private int typeFilter;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        // Unlike the text filters of other search classes, these keys are never left out, even at
        // 0.
        param.put("timePeriod", new Integer(timePeriod));
        param.put("publisherRole", new Integer(publisherRole));
        param.put("addressFilter", new Integer(addressFilter));
        param.put("typeFilter", new Integer(typeFilter));
        return param;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

    public int getPublisherRole() {
        return publisherRole;
    }

    public void setPublisherRole(int publisherRole) {
        this.publisherRole = publisherRole;
    }

    public int getAddressFilter() {
        return addressFilter;
    }

    /**
     * Values are stored without a range check; keeping them to the documented codes is up to the
     * caller.
     */
    public void setAddressFilter(int addressFilter) {
        this.addressFilter = addressFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public void setTypeFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }
}
