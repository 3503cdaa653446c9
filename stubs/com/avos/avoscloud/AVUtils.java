/*
 * Stands in for LeanCloud's AVUtils (SDK-internal helpers the app calls), plus the stand-in's
 * JSON conversions: values travel as plain HashMap / ArrayList / Number / String / Boolean.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AVUtils {
    public static boolean isBlankString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isBlankContent(String content) {
        return isBlankString(content) || content.trim().equals("{}");
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void copyPropertiesFromJsonStringToAVObject(String json, AVObject target) {
        Object map = parseJson(json);
        if (map instanceof Map) {
            copyPropertiesFromMapToAVObject((Map<String, Object>) map, target);
        }
    }

    /**
     * objectId, createdAt and updatedAt go to the object's own fields, every other key (null values
     * left out) becomes readable through get(key); the copy counts as server state, not as changes.
     */
    public static void copyPropertiesFromMapToAVObject(Map<String, Object> map, AVObject target) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId")) {
                target.objectId = ServerStore.str(e.getValue());
            } else if (key.equals("createdAt")) {
                target.createdAt = ServerStore.toDate(e.getValue());
            } else if (key.equals("updatedAt")) {
                target.updatedAt = ServerStore.toDate(e.getValue());
            } else if (e.getValue() != null && e.getValue() != JSONObject.NULL && !key.equals("__type") && !key.equals("className")) {
                target.data.put(key, plain(e.getValue()));
            }
        }
        target.dirty.clear();
    }

    public static AVGeoPoint geoPointFromMap(Map<String, Object> map) {
        return new AVGeoPoint(ServerStore.toDouble(map.get("latitude"), 0), ServerStore.toDouble(map.get("longitude"), 0));
    }

    public static Date dateFromMap(Map<String, Object> map) {
        return ServerStore.toDate(map);
    }

    public static AVFile fileFromMap(Map<String, Object> map) {
        return AVFile.fromMap(map);
    }

    /** A deep copy in which JSON objects are HashMaps, arrays ArrayLists and JSON null is null. */
    static Object plain(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof JSONObject) {
            HashMap<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, plain(((JSONObject) v).opt(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            ArrayList<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                l.add(plain(((JSONArray) v).opt(i)));
            }
            return l;
        }
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                l.add(plain(o));
            }
            return l;
        }
        return v;
    }

    /**
     * The wire form of a client value: objects become pointers, files, geo points and dates their
     * typed maps. With save, unsaved files and objects inside are saved first (as the SDK does).
     */
    static Object wire(Object v, boolean save) throws AVException {
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (save && isBlankString(o.objectId)) {
                o.saveNow();
            }
            return ServerStore.pointer(o.className, o.getObjectId());
        }
        if (v instanceof AVFile) {
            if (save) {
                ((AVFile) v).saveNow();
            }
            return ((AVFile) v).toMap();
        }
        if (v instanceof AVGeoPoint) {
            HashMap<String, Object> m = new HashMap<>();
            m.put("__type", "GeoPoint");
            m.put("latitude", ((AVGeoPoint) v).getLatitude());
            m.put("longitude", ((AVGeoPoint) v).getLongitude());
            return m;
        }
        if (v instanceof Date) {
            return ServerStore.dateValue((Date) v);
        }
        if (v instanceof JSONObject || v instanceof JSONArray) {
            return plain(v);
        }
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), wire(e.getValue(), save));
            }
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                l.add(wire(o, save));
            }
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** HashMap / ArrayList for JSON text, or null when the text is not JSON. */
    static Object parseJson(String text) {
        try {
            return plain(new JSONTokener(text).nextValue());
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    static Object toJson(Object v) throws JSONException {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object o : (Collection<?>) v) {
                a.put(toJson(o));
            }
            return a;
        }
        if (v instanceof Date) {
            return toJson(ServerStore.dateValue((Date) v));
        }
        return v instanceof Number || v instanceof Boolean || v instanceof String ? v : String.valueOf(v);
    }

    static String toJsonText(Object v) {
        try {
            return toJson(v).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
