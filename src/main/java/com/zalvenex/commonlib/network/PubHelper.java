/*
 * Static helpers for the cloud SDK. They cover one-time setup that registers the model subclasses
 * and initializes the SDK, and conversion of geo points and objects into plain maps for request
 * parameters. They also rebuild typed objects from values stored as maps. Object-to-map conversion
 * goes through the object's JSON form and then recursively through toMap and toList, dropping the
 * four bookkeeping keys at every depth. clientType is static state set only by initializeAVCloud,
 * so getClientType returns null until that has run.
 */
package com.zalvenex.commonlib.network;

import android.content.Context;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Ads;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Comment;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.ui.BenbenApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubHelper {
    private static BenbenApplication.clientType clientType;
    
    /**
     * Registration happens before AVOSCloud.initialize, so the SDK knows the typed subclasses for
     * their class names before it starts.
     */
    public static void initializeAVCloud(Context ctx, BenbenApplication.clientType ctype){
        clientType = ctype;
        AVObject.registerSubclass(Address.class);
        AVObject.registerSubclass(Delivery.class);
        AVObject.registerSubclass(Broadcast.class);
        AVObject.registerSubclass(Enterprise.class);
        AVObject.registerSubclass(LogisticsCenter.class);
        AVObject.registerSubclass(Truck.class);
        AVObject.registerSubclass(Ads.class);
        AVObject.registerSubclass(Post.class);
        AVObject.registerSubclass(Comment.class);
        final String appKey = "YOUR_APP_KEY";
        final String appId  = "YOUR_APP_ID";
        AVOSCloud.initialize(ctx, appId, appKey);
    }
    
    public static BenbenApplication.clientType getClientType(){
        return clientType;
    }

    /**
     * A null point gives null. Otherwise (31.2, 121.5) becomes {__type=GeoPoint, latitude=31.2,
     * longitude=121.5}.
     */
    public static Map geoPointToMap(AVGeoPoint geoPoint) {
        Map ret = null;
        if (geoPoint != null) {
            ret = new HashMap();
            ret.put("__type", "GeoPoint");
            ret.put("latitude", new Double(geoPoint.getLatitude()));
            ret.put("longitude", new Double(geoPoint.getLongitude()));
        }
        return ret;
    }
    
    
    /**
     * Gives null, never an empty map, when the object or its JSON form is null.
     */
    public static Map<String, Object> toMap(AVObject object) throws JSONException {
        Map<String, Object> map = null;
        if (object != null){
            JSONObject json = object.toJSONObject();
            if (json != null){
                map = jsonToMap(json);
            }
        }
        return  map;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // JSONObject.NULL, the JSON null marker, gives an empty map instead of being iterated.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    private static void removePrivateKey(Map dataMap){
        dataMap.remove("objectId");
        dataMap.remove("createdAt");
        dataMap.remove("updatedAt");
        dataMap.remove("className");
    }

    private static boolean isPrivateKey(String key){
        return key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt") || key.equals("className");
    }

    /**
     * Nested objects and arrays are converted recursively, so the key skip applies at every depth.
     * For example, {"objectId":"a","p":{"createdAt":1,"x":2}} becomes {p={x=2}}. Other values,
     * including JSONObject.NULL, are copied unchanged.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator keysItr = object.keys();

        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            if (isPrivateKey(key)) continue;
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            map.put(key, value);

        }
        return map;
    }

    /**
     * Keeps the array's order and length; only elements that are arrays or objects are converted.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    
    public static BBUser getUserByKey(AVObject object, String key) {
        Object detailInfo = object.get(key);
        BBUser user = null;
        // There are three cases: no value gives null, a plain map is copied key by key into a new
        // BBUser, and anything else is read through getAVUser as a BBUser.
        if (detailInfo == null){
            user = null;
        }
        else if(detailInfo instanceof Map){
            user = new BBUser();
            AVUtils.copyPropertiesFromMapToAVObject((Map)detailInfo, user);
        }
        else{
            user = (BBUser)(object.getAVUser(key, BBUser.class));
        }
        return user;
    }    
    
    @SuppressWarnings("unchecked")
    public static <T extends AVObject> T getAVObjectByKey(AVObject object, String key, @SuppressWarnings("rawtypes") Class cls) {
        // The map case needs cls to have an accessible no-argument constructor. If construction
        // fails, the error is printed and null is returned; if the copy fails afterwards, the
        // partly filled object is returned. The cast to T is unchecked, so a wrong cls only fails
        // where the caller uses the result.
        Object detailInfo = object.get(key);
        AVObject obj = null;
        if (detailInfo == null){
            obj = null;
        }
        else if(detailInfo instanceof Map){
            try {
                obj = (AVObject) cls.newInstance();
                AVUtils.copyPropertiesFromMapToAVObject((Map)detailInfo, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            obj = (AVObject)(object.getAVObject(key));
        }
        return (T) obj;
    }    	    
    	
}
