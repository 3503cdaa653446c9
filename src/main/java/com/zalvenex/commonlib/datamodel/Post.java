/*
 * Models a post with text content, a publisher, an image list, and a praise flag and count, all
 * held under keys in the underlying object.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVUser;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.List;

/**
 * 朋友圈对应的model
 */
@AVClassName("Post")
public class Post extends BaseAVObject {
    public String getContent() {
        return getString("content");
    }

    public void setContent(String content) {
        put("content", content);
    }

    /**
     * Reads createdByData, which is a different key from the createdBy that setPublisher writes.
     */
    public BBUser getPublisher() {
        return PubHelper.getUserByKey(this, "createdByData");
    }

    public void setPublisher(AVUser publisher) {
        put("createdBy", publisher);
    }

    /**
     * Uses addAll rather than put, so the given list is appended to imageArray instead of
     * replacing what is already there.
     */
    public  void setImageArray(List<String> files)
    {
        addAll("imageArray", files);
    }


    public List<String> getImageArray() {
        return getList("imageArray");
    }

    public boolean isPraise() {
        return getBoolean("isPraised");
    }

    public void setPraise(boolean praise) {
        put("isPraised", praise);
    }

    public int getTotalPraise() {
        return getInt("totalPraise");
    }

    public void setTotalPraise(int totalPraise) {
        put("totalPraise", totalPraise);
    }
}
