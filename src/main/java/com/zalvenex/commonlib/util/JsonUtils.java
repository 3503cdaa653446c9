/*
 * Wraps fastjson. Parsing failures become null, or an empty list for address lists, so callers
 * check for null instead of catching exceptions.
 */
package com.zalvenex.commonlib.util;

import com.alibaba.fastjson.JSON;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversions (fastjson). Null, empty or invalid JSON reads as null (an empty list for getList).
 */
public class JsonUtils {

    public static Object jsonToObject(String json, Class<?> cls) {
        try {
            // Null or empty text returns null before fastjson is called.
            return json == null || json.isEmpty() ? null : JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String ObjectToJson(Object o) {
        return JSON.toJSONString(o);
    }

    public static ArrayList<SearchedAddress> getList(String json) {
        try {
            List<SearchedAddress> list = JSON.parseArray(json, SearchedAddress.class);
            // A null result from parseArray becomes an empty list, and the result is copied into a
            // new ArrayList to match the return type.
            return list == null ? new ArrayList<SearchedAddress>() : new ArrayList<SearchedAddress>(list);
        } catch (Exception e) {
            return new ArrayList<SearchedAddress>();
        }
    }
}
