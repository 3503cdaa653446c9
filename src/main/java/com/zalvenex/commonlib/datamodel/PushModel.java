/*
 * Holds a push type and four id strings, entId, lcId, deliveryId and driverId, as plain fields
 * with getters and setters. The PUSHTYPR constants list the type codes 1 to 8. The PUSHPARAM
 * constants give key names that match the four id fields.
 */
package com.zalvenex.commonlib.datamodel;

public class PushModel {
    public static final int PUSHTYPR_DELIVERY_DETAIL = 1;
    public static final int PUSHTYPR_MINE_DETAIL = 6;
    public static final int PUSHTYPR_ENT_DETAIL = 5;
    public static final int PUSHTYPR_LC_DETAIL_COM = 4;
    public static final int PUSHTYPR_LC_DETAIL = 3;
    public static final int PUSHTYPR_DRIVER_DETAIL = 2;
    public static final int PUSHTYPR_LC_DELIVERY_DETAIL = 7;
    public static final int PUSHTYPR_DRIVER_DELIVERY_DETAIL = 8;
    public static final String PUSHPARAM_ENTID = "entId";
    public static final String PUSHPARAM_LCID = "lcId";
    public static final String PUSHPARAM_DELIVERYID = "deliveryId";
    public static final String PUSHPARAM_DRIVERID = "driverId";

    /**
     * Not checked against the PUSHTYPR codes; any int can be set.
     */
    private int pushType;

    /**
     * Each id stays null until it is set, and nothing in this class ties which ids are filled to
     * the push type.
     */
    private String entId;
    private String lcId;
    private String deliveryId;
    private String driverId;


    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getLcId() {
        return lcId;
    }

    public void setLcId(String lcId) {
        this.lcId = lcId;
    }
}
