/*
 * Models a freight delivery whose values live under string keys in the underlying object. Scalar
 * getters and setters each map one key, while relation getters resolve users, addresses,
 * enterprises and logistics centres through PubHelper. Several getters accept a value stored in
 * more than one form. The constructor writes defaults for a new delivery, and the nested enum
 * together with statusDesc turns a status code into a display label.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * Relation getters read keys such as sendFromData, while the setters write sendFrom. The address
 * getters fall back to the value set locally when no server copy is there.
 */
@AVClassName("Delivery")
public class Delivery extends BaseAVObject {

    /**
     * Each constant carries the integer stored under the status key. getStatus returns that raw
     * int, which lines up with getValue: for example, Deliverying is 3, and the constructor's
     * default status 1 is NoRecvOrder.
     */
    public static enum DeliveryStatue {
        Reserved(0), NoRecvOrder(1), NoRecvNotPublicOrder(2), Deliverying(3), Finished(4),
        Expired(5), Delete(6);

        private final int value;

        private DeliveryStatue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int getIndex() {
        return getInt("index");
    }

    public void setIndex(int index) {
        put("index", new Integer(index));
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int type) {
        put("type", new Integer(type));
    }

    public int getWeight() {
        return getInt("weight");
    }

    public void setWeight(int weight) {
        put("weight", new Integer(weight));
    }

    /**
     * Chooses by whether the value reads as a string. If getString gives null, it falls back to
     * getDate; otherwise the text is parsed by DateUtil.getDate. Unlike getDeliverDate, it has no
     * map case and no explicit fallback.
     */
    public Date getDeliverDateNew() {
        return getString("deliverDate") == null ? getDate("deliverDate") : DateUtil.getDate(getString("deliverDate"));
    }

    /**
     * Checks the stored form in order: a map is converted with AVUtils.dateFromMap, a Date is
     * returned as is, and a string is parsed by DateUtil.getDate. Any other value, including none,
     * gives the current time.
     */
    public Date getDeliverDate() {
        if (get("deliverDate") instanceof Map)
            return AVUtils.dateFromMap((Map<String, Object>) get("deliverDate"));
        else if (get("deliverDate") instanceof Date)
            return getDate("deliverDate");
        else if (get("deliverDate") instanceof String)
            return DateUtil.getDate(getString("deliverDate"));
        else
            return new Date();
    }

    public void setDeliverDate(Date deliverDate) {
        put("deliverDate", deliverDate);
    }

    /**
     * The key is chosen on every call, so once sendFromData holds a value, it takes precedence
     * over a sendFrom written later by setSendFrom.
     */
    public Address getSendFrom() {
        return PubHelper.getAVObjectByKey(this, get("sendFromData") != null ? "sendFromData" : "sendFrom", Address.class);
    }

    public void setSendFrom(Address sendFrom) {
        put("sendFrom", sendFrom);
    }

    public Address getSendTo() {
        return PubHelper.getAVObjectByKey(this, get("sendToData") != null ? "sendToData" : "sendTo", Address.class);
    }

    public void setSendTo(Address sendTo) {
        put("sendTo", sendTo);
    }

    public double getPriceForDriver() {
        return getDouble("priceForDriver");
    }

    /**
     * Prices and the bonus are written as Double and read with getDouble, while priceUnit,
     * priceType and validHour are stored as integers.
     */
    public void setPriceForDriver(double priceForDriver) {
        put("priceForDriver", new Double(priceForDriver));
    }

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

    public double getBonus() {
        return getDouble("bonus");
    }

    public void setBonus(double bonus) {
        put("bonus", new Double(bonus));
    }

    public int getValidHour() {
        return getInt("validHour");
    }

    public void setValidHour(int validHour) {
        put("validHour", new Integer(validHour));
    }

    /**
     * Publisher, intermediator and followedBy are read through PubHelper.getUserByKey under the
     * same key their setter writes, unlike the address getters, which first try a Data key.
     */
    public BBUser getPublisher() {
        return PubHelper.getUserByKey(this, "publisher");
    }

    public void setPublisher(BBUser publisher) {
        put("publisher", publisher);
    }

    public BBUser getIntermediator() {
        return PubHelper.getUserByKey(this, "intermediator");
    }

    public void setIntermediator(BBUser intermediator) {
        put("intermediator", intermediator);
    }

    public int getStatus() {
        return getInt("status");
    }

    public void setStatus(int status) {
        put("status", new Integer(status));
    }

    /**
     * deliveredBy, quotes, quoteNum and parent are only read here; no method in this class writes
     * them.
     */
    public BBUser getDeliveredBy() {
        return PubHelper.getUserByKey(this, "deliveredBy");
    }

    public BBUser getQuotes() {
        return PubHelper.getUserByKey(this, "quotes");
    }

    public String getNote() {
        return getString("note");
    }

    public void setNote(String note) {
        put("note", note);
    }

    public BBUser getFollowedBy() {
        return PubHelper.getUserByKey(this, "followedBy");
    }

    public void setFollowedBy(BBUser followedBy) {
        put("followedBy", followedBy);
    }

    public AVGeoPoint getCurrentLocation() {
        return getAVGeoPoint("currentLocation");
    }

    public void setCurrentLocation(AVGeoPoint currentLocation) {
        put("currentLocation", currentLocation);
    }

    /**
     * Returns an AVFile stored directly, or one rebuilt from a map with AVUtils.fileFromMap. With
     * no usable value it returns null, whereas getDeliverDate falls back to the current time.
     */
    public AVFile getPhoto() {
        if (get("photo") instanceof AVFile)
            return getAVFile("photo");
        else if (get("photo") instanceof Map)
            return AVUtils.fileFromMap((Map<String, Object>)get("photo"));
        else
            return null;
    }

    public void setPhoto(AVFile photo) {
        put("photo", photo);
    }

    public LogisticsCenter getTargetLC() {
        return PubHelper.getAVObjectByKey(this, "targetLC", LogisticsCenter.class);
    }

    public void setTargetLC(LogisticsCenter targetLC) {
        put("targetLC", targetLC);
    }

    public Delivery getParent() {
        return PubHelper.getAVObjectByKey(this, "parent", Delivery.class);
    }

    /**
     * Seeds a new delivery with defaults, all written through put. These are length 0, type 1,
     * weight 0, the current time as the deliver date, 4 valid hours, and status 1, which is
     * NoRecvOrder in the enum. It also sets deliveryType 1, zero for price type, price unit and
     * publish type, isPermanent false, and fixed text for name, truck type and remark.
     */
    public Delivery() {
        setLength(0);
        setTruckType("不限");
        setIsPermanent(false);
        setPriceType(0);
        setName("未知");
        setType(1);
        setWeight(0);
        setDeliverDate(new Date());
        setValidHour(4);
        setPriceUnit(0);
        setStatus(1);
        setRemark("联系时请说明货源来自示例货运平台！");
        setPublishType(0);
        setDeliveryType(1);
    }

    public Enterprise getPublisherEnt() {
        return PubHelper.getAVObjectByKey(this, "publisherEnt", Enterprise.class);
    }

    public void setPublisherEnt(Enterprise publisherEnt) {
        put("publisherEnt", publisherEnt);
    }

    public LogisticsCenter getPublisherLC() {
        return PubHelper.getAVObjectByKey(this, "publisherLC", LogisticsCenter.class);
    }

    public void setPublisherLC(LogisticsCenter publisherLC) {
        put("publisherLC", publisherLC);
    }

    /**
     * Stored as the integer 1 or 0 and read back as true for any value above zero.
     */
    public boolean getIsFollowed() {
        return getInt("isFollowed") > 0;
    }

    public void setIsFollowed(boolean isFollowed) {
        put("isFollowed", isFollowed ? 1 : 0);
    }

    public int getQuoteNum() {
        return getInt("quoteNum");
    }

    public String getReceiverName() {
        return getString("receiverName");
    }

    public void setReceiverName(String receiverName) {
        put("receiverName", receiverName);
    }

    public String getReceiverPhone() {
        return getString("receiverPhone");
    }

    public void setReceiverPhone(String receiverPhone) {
        put("receiverPhone", receiverPhone);
    }

    public int getbColor() {
        return getInt("bColor");
    }

    public void setbColor(int bColor) {
        put("bColor", bColor);
    }

    /**
     * NoRecvOrder and NoRecvNotPublicOrder fall through to one shared label. Reserved and Delete
     * match no case and keep the unknown-status default. A null status throws NullPointerException
     * at the switch.
     */
    public static String statusDesc(DeliveryStatue status) {
        String statusString = "未知状态";
        switch( status ) {
            case NoRecvOrder:
            case NoRecvNotPublicOrder: {
                statusString = "未接单";
            }
            break;
            case Deliverying: {
                statusString = "已接单";
            }
            break;
            case Finished: {
                statusString = "已发货";
            }
            break;
            case Expired: {
                statusString = "已过期";
            }
            break;
        }
        return statusString;
    }


    public void setTruckType(String truckType) {
        put("truckType", truckType);
    }

    public String getTruckType() {
        return getString("truckType");
    }

    public double getLength() {
        return getDouble("length");
    }

    public void setLength(double length) {
        put("length", new Double(length));
    }

    public int getDeliveryType() {
        return getInt("deliveryType");
    }

    public void setDeliveryType(int deliveryType) {
        put("deliveryType", deliveryType);
    }

    public boolean getIsPermanent() {
        return getBoolean("isPermanent");
    }

    public void setIsPermanent(boolean isPermanent) {
        put("isPermanent", isPermanent);
    }

    public int getPriceType() {
        return getInt("priceType");
    }

    public void setPriceType(int priceType) {
        put("priceType", priceType);
    }

    public String getRemark() {
        return getString("remark");
    }

    public void setRemark(String receiverPhone) {
        put("remark", receiverPhone);
    }

    public int getPublishType() {
        return getInt("publishType");
    }

    public void setPublishType(int publish) {
        put("publishType", publish);
    }

    /**
     * Reads the isForwarded key, which no setter in this class writes.
     */
    public boolean isForward() {
        return getBoolean("isForwarded");
    }

}
