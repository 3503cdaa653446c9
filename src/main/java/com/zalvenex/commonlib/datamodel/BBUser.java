/*
 * Wraps a user record as an AVUser whose values live under string keys in the underlying object,
 * read with getX calls and written with put. Flags and codes are stored as integers, and related
 * objects are resolved through PubHelper.getAVObjectByKey, partly from keys ending in Data.
 * Several getters accept a stored value in more than one form. updateUser copies a fixed set of
 * keys from another user, and instanceWithObjectId gives a bare user carrying only the id.
 * currentLocationPlace is an ordinary Java field kept outside the key store.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.DateUtil;

import java.util.Date;
import java.util.Map;

public class BBUser extends AVUser {
    /**
     * The flag is stored as 1 or 0 and read back as true for any value above zero, so a stored 2
     * also reads as true.
     */
    public boolean getIsFree() {
        return getInt("isFree") > 0;
    }

    public void setIsFree(boolean isFree) {
        put("isFree", new Integer(isFree ? 1 : 0));
    }


    public int getCurrentStatus(){
        return getInt("currentStatus");
    }

    /**
     * Unboxing the Integer means a null argument throws NullPointerException before anything is
     * put. setRole and setAdminStatus behave the same way, while setRank stores its argument as
     * given.
     */
    public void setCurrentStatus(Integer currentStatus) {
        put("currentStatus", new Integer(currentStatus));
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getPersonalID() {
        return getString("personalID");
    }

    public void setPersonalID(String personalID) {
        put("personalID", personalID);
    }

    public int getRole() {
        return getInt("role");
    }

    public void setRole(Integer role) {
        put("role", new Integer(role));
    }

    /**
     * A location may be stored as a raw map or as an AVGeoPoint. Any other value, including no
     * value, falls to the last branch, which returns a new AVGeoPoint rather than null.
     */
    public AVGeoPoint getCurrentLocation() {
        if (get("currentLocation") instanceof Map)
            return AVUtils.geoPointFromMap((Map<String, Object>) get("currentLocation"));
        else if (get("currentLocation") instanceof AVGeoPoint)
            return getAVGeoPoint("currentLocation");
        else
            return new AVGeoPoint();
    }

    public void setCurrentLocation(AVGeoPoint currentLocation) {
        put("currentLocation", currentLocation);
    }

    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", certified);
    }

    public String getPreference() {
        return getString("preference");
    }

    public void setPreference(String preference) {
        put("preference", preference);
    }

    public AVFile getIcon() {
        return getAVFile("icon");
    }

    public void setIcon(AVFile icon) {
        put("icon", icon);
    }

    public AVFile getPersonalIdPic() {
        return getAVFile("personalIdPic");
    }

    public void setPersonalIdPic(AVFile personalIdPic) {
        put("personalIdPic", personalIdPic);
    }

    public String getLicenseId() {
        return getString("licenseId");
    }

    public void setLicenseId(String licenseId) {
        put("licenseId", licenseId);
    }

    public AVFile getLicensePic() {
        return getAVFile("licensePic");
    }

    public void setLicensePic(AVFile licensePic) {
        put("licensePic", licensePic);
    }

    public Enterprise getMyEnt() {
        return PubHelper.getAVObjectByKey(this, "myEnt", Enterprise.class);
    }

    /**
     * Reads the myLC key and types it as Enterprise. No setter writes this key here, so updateUser
     * leaves it as it is.
     */
    public Enterprise getMyLc() {
        return PubHelper.getAVObjectByKey(this, "myLC", Enterprise.class);
    }

    public void setMyEnt(Enterprise myEnt) {
        put("myEnt", myEnt);
    }

    public Truck getTruck() {
        return PubHelper.getAVObjectByKey(this, "truck", Truck.class);
    }

    /**
     * The three address getters read keys with a Data suffix, and this class has no setter for any
     * of them.
     */
    public Address getCurrentAddress() {
        return PubHelper.getAVObjectByKey(this, "currentAddressData", Address.class);
    }

    public Address getFromAddress() {
        return PubHelper.getAVObjectByKey(this, "fromAddressData", Address.class);
    }

    public Address getToAddress() {
        return PubHelper.getAVObjectByKey(this, "toAddressData", Address.class);
    }

    public int getFreeWeight() {
        return getInt("freeWeight");
    }

    public int getPrice() {
        return getInt("price");
    }

    public int getPriceType() {return getInt("priceType");}

    public int getPriceUnit() {return getInt("priceUnit");}

    /**
     * Checks the stored form in order. A Date is returned as is, a map is converted with
     * AVUtils.dateFromMap, and a string is parsed by DateUtil.getDate. Anything else, including no
     * value, gives the current time.
     */
    public Date getFreeTime(){
        if (get("freeTime") instanceof  Date)
            return getDate("freeTime");
        else if (get("freeTime") instanceof Map)
            return AVUtils.dateFromMap((Map<String, Object>) get("freeTime"));
        else return get("freeTime") instanceof String ? (DateUtil.getDate(getString("freeTime"))) : new Date();
    }

    public int getPreferredType() {
        return getInt("preferredType");
    }

    public void setTruck(Truck truck) {
        put("truck", truck);
    }

    public String getCurrentLocationPlace() {
        return currentLocationPlace;
    }

    public void setCurrentLocationPlace(String currentLocationPlace) {
        this.currentLocationPlace = currentLocationPlace;
    }

    public int getAdminStatus() {return getInt("adminStatus");}

    public void setAdminStatus(Integer adminStatus) {put("adminStatus", new Integer(adminStatus));}

    public int getRank() {
        return getInt("rank");
    }

    public void setRank(Integer rank) {
        put("rank", rank);
    }


    /**
     * Copies fifteen keys one by one through this class's own getters and setters, so each value
     * passes through their conversions. A missing location arrives as an empty AVGeoPoint, and
     * isFree is rewritten as 1 or 0. Rank, price, freeWeight and the in-memory
     * currentLocationPlace are not copied.
     */
    public void updateUser(BBUser user) {
        setName(user.getName());
        setPersonalID(user.getPersonalID());
        setRole(user.getRole());
        setCurrentLocation(user.getCurrentLocation());
        setCertified(user.getCertified());
        setPreference(user.getPreference());
        setIcon(user.getIcon());
        setPersonalIdPic(user.getPersonalIdPic());
        setLicenseId(user.getLicenseId());
        setLicensePic(user.getLicensePic());
        setMyEnt(user.getMyEnt());
        setTruck(user.getTruck());
        setAdminStatus(user.getAdminStatus());
        setCurrentStatus(user.getCurrentStatus());
        setIsFree(user.getIsFree());
    }

    /**
     * Builds a new user that carries only this user's objectId and none of its keys, so it refers
     * to the same record without holding its data.
     */
    public BBUser instanceWithObjectId() {
        BBUser user = new BBUser();
        user.objectId = objectId;
        return user;
    }

    /**
     * Kept only on this Java instance and never put under a key, so updateUser and
     * instanceWithObjectId do not carry it over.
     */
    private String currentLocationPlace;



}
