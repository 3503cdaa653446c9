package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.Map;

/**
 * Base of the app's LeanCloud objects. parseObject fills this object from one server object map
 * (fields, objectId, createdAt, updatedAt); nested objects stay maps. A null map changes nothing.
 */
public abstract class BaseAVObject extends AVObject {

    @SuppressWarnings("unchecked")
    public void parseObject(Map map) {
        AVUtils.copyPropertiesFromMapToAVObject(map, this);
    }
}
