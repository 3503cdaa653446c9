/*
 * Models a quote on a delivery, with price, unit, validity, note, status and delivery id under
 * keys in the underlying object. The driver and truck are read from profile maps and rebuilt into
 * new objects. toMap copies the core quote fields into a plain HashMap.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVUtils;

import java.util.HashMap;
import java.util.Map;

@AVClassName("Quote")
public class Quote extends BaseAVObject {

    public double getPrice() {
        return getDouble("price");
    }

    public void setPrice(double price) {
        put("price", new Double(price));
    }

    public int getPriceUnit() {
        return getInt("priceUnit");
    }

    public void setPriceUnit(int priceUnit) {
        put("priceUnit", new Integer(priceUnit));
    }

    public int getValidTime() {
        return getInt("validTime");
    }

    public void setValidTime(int validTime) {
        put("validTime", new Integer(validTime));
    }

    public String getNote() {
        return getString("note");
    }

    public void setNote(String note) {
        put("note", note);
    }

    public BBUser getByDriver() {
        // Returns the stored BBUser, or builds a new BBUser from the driverProfile map.
        Object value = get("driverProfile");
        if (value instanceof BBUser) {
            return (BBUser) value;
        }
        // Any value that is neither a BBUser nor a Map makes this cast throw ClassCastException.
        // The map case yields a fresh BBUser on each call.
        Map<String, Object> map = (Map<String, Object>) value;
        BBUser user = new BBUser();
        AVUtils.copyPropertiesFromMapToAVObject(map, user);

        return user;
    }

    /**
     * Builds a fresh Truck from the truckProfile map on every call. No setter writes truckProfile
     * in this class.
     */
    public Truck getTruck(){
        Map<String, Object> map = (Map<String, Object>)get("truckProfile");
        Truck truck = new Truck();
        AVUtils.copyPropertiesFromMapToAVObject(map, truck);

        return truck;
    }

    public void setByDriver(BBUser byDriver) {
        put("driverProfile", byDriver);
    }

    public int getStatus() {
        return getInt("status");
    }

    public void setStatus(int status) {
        put("status", new Integer(status));
    }

    public String getDeliveryId() {
        return getString("deliveryId");
    }

    public void setDeliveryId(String deliveryId) {
        put("deliveryId", deliveryId);
    }



    /**
     * Copies only deliveryId, price, priceUnit, validTime and note, skipping any that are null.
     * For example, after only setPrice(120) and setPriceUnit(1), the map holds price 120.0 and
     * priceUnit 1 and no other keys.
     */
    public Map toMap(){

        Map map = new HashMap();
        if(get("deliveryId") != null){
            map.put("deliveryId", get("deliveryId"));
        }
        if (get("price") != null){
            map.put("price", get("price"));
        }
        if (get("priceUnit") != null){
            map.put("priceUnit", get("priceUnit"));
        }
        if (get("validTime") != null){
            map.put("validTime", get("validTime"));
        }
        if (get("note") != null){
            map.put("note", get("note"));
        }
        return map;
    }
}
