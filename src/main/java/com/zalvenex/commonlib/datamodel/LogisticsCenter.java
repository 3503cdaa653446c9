package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;

/**
 * A logistics centre (物流部): the same fields as an enterprise, in its own class.
 */
@AVClassName("LogisticsCenter")
public class LogisticsCenter extends Enterprise {
}
