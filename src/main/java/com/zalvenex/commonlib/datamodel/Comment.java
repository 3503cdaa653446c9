/*
 * Represents a comment on a Post, with content, publisher and post held under keys in the
 * underlying object. Five ordinary fields hold the icon and temporary display values; they stay on
 * the instance and are not put into the key store.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVUser;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.Date;

@AVClassName("Comment")
public class Comment extends BaseAVObject {

    private String userIcon;

    private String tempNick;

    private String tempContent;

    private boolean isTemp;

    private Date tempDate;



    public String getContent() {
        return getString("content");
    }

    public void setContent(String content) {
        put("content", content);
    }

    /**
     * Reads the key createdByData, which is a different key from the createdBy that setPublisher
     * writes.
     */
    public BBUser getPublisher() {
        return PubHelper.getUserByKey(this, "createdByData");
    }

    public void setPublisher(AVUser publisher) {
        put("createdBy", publisher);
    }

    /**
     * Stores the parent post under the post key; no getter in this class reads it back.
     */
    public void setPost(Post post) {
        put("post", post);
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getTempContent() {
        return tempContent;
    }

    public void setTempContent(String tempContent) {
        this.tempContent = tempContent;
    }

    public String getTempNick() {
        return tempNick;
    }

    public void setTempNick(String tempNick) {
        this.tempNick = tempNick;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setIsTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    public Date getTempDate() {
        return tempDate;
    }

    public void setTempDate(Date tempDate) {
        this.tempDate = tempDate;
    }
}
