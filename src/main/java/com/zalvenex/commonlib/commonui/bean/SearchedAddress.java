/*
 * Holds a source and a destination AddressUtil for an address query as two independent fields with
 * plain getters and setters; either may be null until it is set.
 */
package com.zalvenex.commonlib.commonui.bean;

import com.zalvenex.commonlib.commonui.AddressUtil;

/**
 * 输入到查询的地址的model
 */
public class SearchedAddress {

    private AddressUtil fromAdress ;    // 源地址

    private AddressUtil toAddress ;     // 目的地址

    public AddressUtil getToAddress() {
        return toAddress;
    }

    public void setToAddress(AddressUtil toAddress) {
        this.toAddress = toAddress;
    }

    public AddressUtil getFromAdress() {
        return fromAdress;
    }

    public void setFromAdress(AddressUtil fromAdress) {
        this.fromAdress = fromAdress;
    }

}
