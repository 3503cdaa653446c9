/*
 * Typed wrapper for records of the "Truck" class. Most getters and setters read or write one named
 * key through get and put. The photo and creator keys may hold either a typed object or a plain
 * map, so their getters check the kind of the stored value before converting it. The driver
 * relation is held in a Java field instead.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Utils;

import java.util.Map;

@AVClassName("Truck")
public class Truck extends BaseAVObject {
    /**
     * This property is never passed to put, unlike the other properties here, so get and put calls
     * on this object's keys never see it.
     */
    private AVRelation<BBUser> drivenBy;

    public Truck(){
    }

    /**
     * Double.toString keeps the decimal part, so a dead weight of 5.0 gives "5.0" followed by the
     * fixed suffix, not "5".
     */
    public String getCarDesc(){
    	return Double.toString(getDeadWeight()) + "T货车";
    }
    
    
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }
    
    public int getType(){
        return getInt("type");
    }
    
    public void setType(int type){
        put("type", new Integer(type));
    }
    
    
    public void setTruckType(String value){
        put("truckType", value);
    }
    
    
    
    
    public String getTruckType(){
        return getString("truckType");
    }

    public double getLength(){
        return getDouble("length");
    }
    
    public void setLength(double value){
        put("length", new Double(value));
    }
    public double getDeadWeight(){
        return getDouble("deadWeight");
    }
    
    public void setDeadWeight(double value){
        put("deadWeight", new Double(value));
    }    
    public String getLicenseNumber(){
        return getString("licenseNumber");
    }    
    public void setLicenseNumber(String value){
        put("licenseNumber", value);
    }
    public String getDrivingLicenseId(){
        return getString("drivingLicenseId");
    }
    public void setDrivingLicenseId(String value){
        put("drivingLicenseId", value);
    }    
    public AVFile getDrivingLicensePic(){
        return (AVFile) getAVFile("drivingLicensePic");
    }
    public void setDrivingLicensePic(AVFile value){
        put("drivingLicensePic", value);
    }   
    
    public AVRelation<BBUser> getDrivenBy() {
        return drivenBy;
    }

    public void setDrivenBy(AVRelation<BBUser> drivenBy) {
        this.drivenBy = drivenBy;
    }
    
    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", Integer.valueOf(certified));
    }
    
    public String getNote() {
        return getString("note");
    }

    public void setNote(String note) {
        put("note", note);
    }
    
    // "photo" may hold an AVFile or a plain map describing the file
    public AVFile getPhoto() {
        // An AVFile is returned as it is, and a Map is rebuilt into a file by AVUtils.fileFromMap.
        // Any other stored value, or an absent key, gives null.
        return (get("photo") instanceof AVFile)  ? (AVFile)(getAVFile("photo")) 
        		        :                         ((get("photo") instanceof Map) ? AVUtils.fileFromMap((Map) (get("photo"))): null);
    }

    public String getPhotoUrl(){
        // An absent value gives "". If the value's string form contains "AVFile" after its first
        // character, the URL comes from getAVFile, or is "" when that returns null. Any other
        // value, such as a map, has its string form passed to Utils.getUrl.
        return (get("photo") == null) ? "" : 
                      ((get("photo").toString().indexOf("AVFile") > 0) ? 
                              (getAVFile("photo") == null ? "" : getAVFile("photo").getUrl()) 
                              : (com.zalvenex.commonlib.util.Utils.getUrl(get("photo").toString())));
    }
    
    public void setPhoto(AVFile value){
        put("photo", value);
    }

    public BBUser getCreatedBy() {
        // Delegating here means a creator stored as a plain map still comes back as a BBUser.
        return PubHelper.getUserByKey(this, "createdBy");
    }
    
    public void setCreatedBy(BBUser user){
        put("createdBy", user);
    }

}
