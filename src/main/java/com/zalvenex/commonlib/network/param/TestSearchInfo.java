package com.zalvenex.commonlib.network.param;

/**
 * Delivery list of the LC or enterprise given by bindId ("benGetDeliveryList"), with the keys of
 * DeliverySearchInfo.
 */
public class TestSearchInfo extends DeliverySearchInfo {
}
