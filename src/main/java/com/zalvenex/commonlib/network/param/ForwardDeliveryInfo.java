/*
 * Parameters for forwarding a delivery. Setters fill them, and toMap serializes them into a plain
 * map. The id, receiver and price keys are always written, while targetGroup and the driver list
 * are written only when they hold a value. The current location is turned into a GeoPoint map by
 * PubHelper.geoPointToMap.
 */
package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ForwardDeliveryInfo {
    private String deliveryId;
    private double forwardPrice;
    private int forwardPriceUnit;
    private String receiverName;
    private String receiverPhone;
    private int targetGroup;
    /**
     * Plain driver ids; toMap wraps each one in its own map.
     */
    private ArrayList<String> targetDriverList;

    private AVGeoPoint curLocation;

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public double getForwardPrice() {
        return forwardPrice;
    }

    public void setForwardPrice(double forwardPrice) {
        this.forwardPrice = forwardPrice;
    }

    public int getForwardPriceUnit() {
        return forwardPriceUnit;
    }

    public void setForwardPriceUnit(int forwardPriceUnit) {
        this.forwardPriceUnit = forwardPriceUnit;
    }



    public int getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(int targetGroup) {
        this.targetGroup = targetGroup;
    }

    public ArrayList<String> getTargetDriverList() {
        return targetDriverList;
    }

    public void setTargetDriverList(ArrayList<String> targetDriverList) {
        this.targetDriverList = targetDriverList;
    }

    public AVGeoPoint getCurLocation() {
        return curLocation;
    }

    public void setCurLocation(AVGeoPoint curLocation) {
        this.curLocation = curLocation;
    }


    public Map toMap(){
        HashMap ret = new HashMap();

        ret.put("deliveryId", getDeliveryId());
        ret.put("receiverName", getReceiverName());
        ret.put("receiverPhone", getReceiverPhone());
        // Price and unit are sent even when they are 0, and the id and receiver keys are put even
        // when null.
        ret.put("forwardPrice", new Double(getForwardPrice()));
        ret.put("forwardPriceUnit", new Integer(getForwardPriceUnit()));
        // A group of zero or below is left out.
        if (getTargetGroup() > 0) ret.put("targetGroup", new Integer(getTargetGroup()));
        ArrayList<String> driverList = getTargetDriverList();
        // A null or empty list leaves out the key. Otherwise ["d1","d2"] becomes [{driverId=d1},
        // {driverId=d2}], in list order.
        if (driverList != null && driverList.size() > 0){
            ArrayList list1 = new ArrayList();
            for (String driverId: driverList){
                HashMap driverInfo = new HashMap();
                driverInfo.put("driverId", driverId);
                list1.add(driverInfo);
            }
            ret.put("targetDriverList", list1);
        }
        // With no location set, geoPointToMap returns null, and the key is still put with a null
        // value.
        ret.put("curLocation", PubHelper.geoPointToMap(getCurLocation()));

        return ret;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }
}
