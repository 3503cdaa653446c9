/*
 * Adds a post id to PageInfo's paging parameters; toMap always puts it under "postId" on top of
 * the parent's map.
 */
package com.zalvenex.commonlib.network.param;

import java.util.Map;

public class CommentPageInfo extends PageInfo {
    private String postId;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        param.put("postId", getPostId());
        return param;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

}
