/*
 * Adds one integer orderStatus to PageInfo's paging map. It is always sent, as 0 if never set, and
 * its value is not checked.
 */
package com.zalvenex.commonlib.network.param;

import java.util.Map;

/**
 * The user's orders ("benGetMyOrder") with one status.
 */
public class OrderSearchInfo extends PageInfo {
    private int orderStatus;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        param.put("orderStatus", new Integer(orderStatus));
        return param;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
