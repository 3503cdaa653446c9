package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVUtils;

import java.util.Map;

/**
 * Detailed driver search ("benSearchDriver"): the DriverSearchInfo criteria plus a free search text
 * (phone, name or plate), sent as "keyword" when not blank.
 */
public class DriverSearchDetail extends DriverSearchInfo {
    private String keyword;

    public Map<String, Object> toMap() {
        Map<String, Object> param = super.toMap();
        if (!AVUtils.isBlankString(keyword))
            param.put("keyword", keyword);
        return param;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
