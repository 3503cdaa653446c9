package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging parameters: pageIndex is a 0-based page number, pageSize the rows per page. bindId and
 * curLocation are sent only when set.
 */
public class PageInfo {
    private int pageIndex;
    private int pageSize = 20;
    private String bindId;
    private AVGeoPoint curLocation;

    public Map<String, Object> toMap() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageIndex", new Integer(pageIndex));
        param.put("pageSize", new Integer(pageSize));
        if (!AVUtils.isBlankString(bindId))
            param.put("bindId", bindId);
        if (curLocation != null)
            param.put("curLocation", PubHelper.geoPointToMap(curLocation));
        return param;
    }

    /**
     * True when this asks for page 0 with nothing set beyond what blank, a new search of the same
     * kind, holds at this page size.
     */
    public boolean isUnfilteredFirstPage(PageInfo blank) {
        blank.setPageSize(pageSize);
        return blank.toMap().equals(toMap());
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public AVGeoPoint getCurLocation() {
        return curLocation;
    }

    public void setCurLocation(AVGeoPoint curLocation) {
        this.curLocation = curLocation;
    }
}
