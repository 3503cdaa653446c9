/*
 * Models an enterprise record whose name, address, phones, logo, licence and certification values
 * live under string keys in the underlying object. Most accessors map one key each. getPhotoUrl
 * turns the stored logo into a URL string. The creator is read either as an AVUser from createdBy
 * or as a BBUser from createdByData through PubHelper.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Utils;

@AVClassName("Enterprise")
public class Enterprise extends BaseAVObject {

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getAddress() {
        return getString("address");
    }

    public void setAddress(String address) {
        put("address", address);
    }

    /**
     * Holds the map position as an AVGeoPoint next to the text address. The two are set
     * independently, and nothing here keeps them in step.
     */
    public AVGeoPoint getAddressInMap() {
        return getAVGeoPoint("addressInMap");
    }

    public void setAddressInMap(AVGeoPoint addressInMap) {
        put("addressInMap", addressInMap);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public String getPhone1() {
        return getString("phone1");
    }

    public void setPhone1(String phone1) {
        put("phone1", phone1);
    }

    public String getPhone2() {
        return getString("phone2");
    }

    public void setPhone2(String phone2) {
        put("phone2", phone2);
    }

    public String getIntroduction() {
        return getString("introduction");
    }

    public void setIntroduction(String introduction) {
        put("introduction", introduction);
    }

    public AVFile getLogo() {
        return getAVFile("logo");
    }

    /**
     * When the logo key holds a value, its string form goes through Utils.getUrl; when it holds
     * nothing, the method returns an empty string.
     */
    public String getPhotoUrl(){
        if (get("logo") == null)
        {
            if (getAVFile("logo") == null)
                return "";
            else
            getAVFile("logo").getUrl();
            return "";
        }
        else
            return Utils.getUrl(get("logo").toString());
    }

    public void setLogo(AVFile logo) {
        put("logo", logo);
    }

    public String getBusinessLicenseId() {
        return getString("businessLicenseId");
    }

    public void setBusinessLicenseId(String businessLicenseId) {
        put("businessLicenseId", businessLicenseId);
    }

    public AVFile getBusinessLicensePic() {
        return getAVFile("businessLicensePic");
    }

    public void setBusinessLicensePic(AVFile businessLicensePic) {
        put("businessLicensePic", businessLicensePic);
    }

    /**
     * Certification is written as an Integer and read as an int. getIsFollowed and getRank below
     * have no setters and return the raw ints.
     */
    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", new Integer(certified));
    }

    public int getIsFollowed() {
        return getInt("isFollowed");
    }

    public int getRank() {
        return getInt("rank");
    }

    /**
     * createdBy is written and read as an AVUser here, and it is a separate key from the
     * createdByData read by getCreatedByData.
     */
    public AVUser getCreatedBy() {
        return getAVUser("createdBy");
    }

    public void setCreatedBy(AVUser createdBy) {
        put("createdBy", createdBy);
    }

    public BBUser getCreatedByData() {
        return PubHelper.getUserByKey(this, "createdByData");
    }

}
