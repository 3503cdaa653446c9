/*
 * Driver search filters, flattened into a request map on top of PageInfo's paging fields. Numeric
 * filters are sent only when positive, and the remark only when it is not blank, so zero or blank
 * means no filter. filter itself is always sent, as 0 when unset. The three addresses become
 * nested maps through PubHelper.toMap.
 */
package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.Map;

import org.json.JSONException;

public class DriverSearchInfo extends PageInfo {
    private Address fromAddress;

    private Address toAddress;

    private Address driverAddress;

    private String carRemark;
    private double carWidth;
    private double carDeadWeight;
    private int driverStatus;
    private int preferredType;

    private int filter;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        // The keys differ from the field names: carRemark is sent as "note", carDeadWeight as
        // "deadweight" and carWidth as "len".
        if (!AVUtils.isBlankString(carRemark))
            param.put("note", carRemark);
        // A dead weight of 0 sends no deadweight key, while 8.5 sends deadweight=8.5.
        if (carDeadWeight > 0)
            param.put("deadweight", new Double(carDeadWeight));
        if (carWidth > 0)
            param.put("len", new Double(carWidth));

        // Status and type values of zero or below are left out in the same way.
        if (driverStatus > 0)
            param.put("driverStatus", new Integer(driverStatus));
        if (preferredType > 0)
            param.put("preferredType", new Integer(preferredType));

        // If converting an address to JSON fails, the error is printed and only that address key
        // is left out.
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

        if (driverAddress != null) try {
            param.put("driverAddress", PubHelper.toMap(driverAddress));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("filter", new Integer(filter));
        return param;
    }

    public String getCarRemark() {
        return carRemark;
    }

    public void setCarRemark(String carRemark) {
        this.carRemark = carRemark;
    }

    public double getCarWidth() {
        return carWidth;
    }

    public void setCarWidth(double carWidth) {
        this.carWidth = carWidth;
    }

    public double getCarDeadWeight() {
        return carDeadWeight;
    }

    public void setCarDeadWeight(double carDeadWeight) {
        this.carDeadWeight = carDeadWeight;
    }

    public int getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(int driverStatus) {
        this.driverStatus = driverStatus;
    }

    public int getPreferredType() {
        return preferredType;
    }

    public void setPreferredType(int preferredType) {
        this.preferredType = preferredType;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setDriverAddress(Address driverAddress) {
        this.driverAddress = driverAddress;
    }

    public void setFromAddress(Address fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(Address toAddress) {
        this.toAddress = toAddress;
    }
}
