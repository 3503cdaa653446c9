package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.zalvenex.commonlib.network.PubHelper;

/**
 * A message on the message board. Written as content, contentPhoto, type and category; the
 * publisher comes back embedded under publisherLC and publisherUser.
 */
@AVClassName("Broadcast")
public class Broadcast extends BaseAVObject {

    public String getContent() {
        return getString("content");
    }

    public LogisticsCenter getPublisherLC() {
        return PubHelper.getAVObjectByKey(this, "publisherLC", LogisticsCenter.class);
    }

    public BBUser getPublisherUser() {
        return PubHelper.getUserByKey(this, "publisherUser");
    }
}
