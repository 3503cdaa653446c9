/*
 * Route preference record. It holds flat from and to address parts, a preferred type, spare weight
 * and time, price fields, and a status, objectId and new-delivery count that only fromMap fills.
 * toMap and fromMap use different shapes: toMap writes the flat fields, while fromMap reads nested
 * address maps and a few counters. A round trip through both methods therefore does not restore
 * every field.
 */
package com.zalvenex.commonlib.network.param;

import com.zalvenex.commonlib.datamodel.Address;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PreferenceParam implements Serializable {
    private String fromProvince;
    private String fromCity;
    private String fromDistrict;
    private String fromName;

    private String toProvince;
    private String toCity;
    private String toDistrict;
    private String toName;

    private int    preferredType;

    private int freeWeight;
    private Date freeTime;

    private int status;

    private double price;
    private int priceUnit;
    private int priceType;

    private int newDeliveryNum;

    private String objectId;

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

    public String getFromDistrict() {
        return fromDistrict;
    }

    public void setFromDistrict(String fromDistrict) {
        this.fromDistrict = fromDistrict;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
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

    public String getToDistrict() {
        return toDistrict;
    }

    public void setToDistrict(String toDistrict) {
        this.toDistrict = toDistrict;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getPreferredType() {
        return preferredType;
    }

    public void setPreferredType(int preferredType) {
        this.preferredType = preferredType;
    }

    /**
     * Writes fourteen flat keys and leaves out status, objectId and newDeliveryNum. Primitive
     * fields are autoboxed, and freeTime is put as the Date itself, or null when unset.
     */
    public Map toMap(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("fromProvince", fromProvince);
        map.put("fromCity", fromCity);
        map.put("fromDistrict", fromDistrict);
        map.put("fromName", fromName);
        map.put("toProvince", toProvince);
        map.put("toCity", toCity);
        map.put("toDistrict", toDistrict);
        map.put("toName", toName);
        map.put("freeWeight", freeWeight);
        map.put("freeTime", freeTime);
        map.put("preferredType", new Integer(preferredType));
        map.put("price", price);
        map.put("priceUnit", priceUnit);
        map.put("priceType", priceType);
        return map;
    }

    /**
     * Reads nested address maps from "fromAddressData" and "toAddressData" and copies province,
     * city, district and name from each through a new Address. freeWeight, freeTime and the three
     * price fields are not read, so they keep their current values.
     */
    public void fromMap(Map map){
        Address fromAddress = new Address();
        fromAddress.parseObject((Map<String, Object>)map.get("fromAddressData"));
        setFromProvince(fromAddress.getProvince());
        setFromCity(fromAddress.getCity());
        setFromDistrict(fromAddress.getDistrict());
        setFromName(fromAddress.getName());


        Address toAddress = new Address();
        toAddress.parseObject((Map<String, Object>)map.get("toAddressData"));
        setToProvince(toAddress.getProvince());
        setToCity(toAddress.getCity());
        setToDistrict(toAddress.getDistrict());
        setToName(toAddress.getName());

        // These counters are read as Number, so Integer, Long and Double all work; 2.0, for
        // example, gives 2 through intValue. A missing key gives 0, and a value that is not
        // numeric throws ClassCastException.
        Number ntype = (Number)map.get("preferredType");
        setPreferredType(ntype != null ? ntype.intValue() : 0);

        Number npstatus = (Number)map.get("status");
        setStatus(npstatus != null ? npstatus.intValue() : 0);

        // A missing objectId leaves the field null, and a value that is not a string throws
        // ClassCastException.
        String objectId = (String)(map.get("objectId"));
        setObjectId(objectId);

        Number nnewDeliveryNum = (Number)(map.get("newDeliveryNum"));
        setNewDeliveryNum(nnewDeliveryNum != null ? nnewDeliveryNum.intValue() : 0);
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getNewDeliveryNum() {
        return newDeliveryNum;
    }

    public void setNewDeliveryNum(int newDeliveryNum) {
        this.newDeliveryNum = newDeliveryNum;
    }

    public int getFreeWeight() {
        return freeWeight;
    }

    public void setFreeWeight(int freeWeight) {
        this.freeWeight = freeWeight;
    }

    public Date getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Date freeTime) {
        this.freeTime = freeTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(int priceUnit) {
        this.priceUnit = priceUnit;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
