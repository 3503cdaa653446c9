package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;

/**
 * A system advertisement; no field is read by the app.
 */
@AVClassName("Ads")
public class Ads extends BaseAVObject {
}
