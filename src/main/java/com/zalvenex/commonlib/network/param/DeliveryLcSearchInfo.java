/*
 * Delivery search filters, turned into a request map on top of PageInfo's paging fields. The
 * setters fill the fields, and toMap reads them once. Addresses are turned into nested maps
 * through PubHelper.toMap.
 */
package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.Map;

import org.json.JSONException;

public class DeliveryLcSearchInfo extends PageInfo {
    private Address fromAddress;

    private Address toAddress;


    private int filter;
    private int     deliveryType;
    private double truckLength;
    private String truckType;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();

        // If converting an address to JSON fails, the error is printed and only that address key
        // is left out; the rest of the map is still built.
        if (fromAddress != null) try {
            param.put("fromAddress", PubHelper.toMap(fromAddress));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (toAddress != null) try {
            param.put("toAddress", PubHelper.toMap(toAddress));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A blank truck type and a zero or negative length count as unset and are left out. A
        // length of 0 sends no truckLength key, while 9.6 sends truckLength=9.6.
        if (!AVUtils.isBlankString(truckType))
            param.put("truckType", truckType);
        if (truckLength > 0)
            param.put("truckLength", new Double(truckLength));


        // These two are always sent, as 0 when never set.
        param.put("filter", new Integer(filter));
        param.put("deliveryType", new Integer(deliveryType));
        return param;
    }

    public void setFromAddress(Address fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(Address toAddress) {
        this.toAddress = toAddress;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setTruckLength(double truckLength) {
        this.truckLength = truckLength;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }
}
