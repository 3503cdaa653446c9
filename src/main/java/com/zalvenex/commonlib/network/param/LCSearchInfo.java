package com.zalvenex.commonlib.network.param;

/**
 * Logistics-centre list ("benGetLCList"): paging and curLocation only.
 */
public class LCSearchInfo extends PageInfo {
}
