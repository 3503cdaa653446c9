/*
 * Stands in for LeanCloud's AVObject: a map of fields with objectId, createdAt and updatedAt,
 * saved into the local ServerStore (the stand-in's server) under its @AVClassName class.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AVObject {
    private static final HashMap<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();

    protected String objectId;
    final String className;
    Date createdAt;
    Date updatedAt;
    final HashMap<String, Object> data = new HashMap<>();
    // keys put since construction, the last save or the last copy from server data
    final HashSet<String> dirty = new HashSet<>();

    public AVObject() {
        className = classNameOf(getClass());
    }

    static String classNameOf(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            AVClassName name = c.getAnnotation(AVClassName.class);
            if (name != null) {
                return name.value();
            }
            if (c == AVUser.class) {
                return "_User";
            }
        }
        return cls.getSimpleName();
    }

    public static <T extends AVObject> void registerSubclass(Class<T> cls) {
        SUBCLASSES.put(classNameOf(cls), cls);
    }

    static <T> T newInstance(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getObjectId() {
        return objectId == null ? "" : objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
    }

    /**
     * Appends to a local copy of the list and marks the key changed, so saving writes the whole
     * list. The SDK instead records an atomic Add operation, which the server applies to its own
     * stored array.
     */
    public void addAll(String key, Collection<?> values) {
        ArrayList<Object> list = data.get(key) instanceof List ? new ArrayList<Object>((List<?>) data.get(key)) : new ArrayList<Object>();
        list.addAll(values);
        put(key, list);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public Date getDate(String key) {
        Object v = data.get(key);
        return v instanceof Date || v instanceof Map ? ServerStore.toDate(v) : null;
    }

    public List getList(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = data.get(key);
        return v instanceof AVFile ? (AVFile) v : v instanceof Map ? AVFile.fromMap((Map<String, Object>) v) : null;
    }

    public AVGeoPoint getAVGeoPoint(String key) {
        Object v = data.get(key);
        return v instanceof AVGeoPoint ? (AVGeoPoint) v : v instanceof Map ? AVUtils.geoPointFromMap((Map<String, Object>) v) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object v = data.get(key);
        if (v instanceof Map && "Pointer".equals(((Map<?, ?>) v).get("__type"))) {
            Class<? extends AVObject> cls = SUBCLASSES.get(((Map<?, ?>) v).get("className"));
            AVObject o = cls == null ? new AVObject() : newInstance(cls);
            AVUtils.copyPropertiesFromMapToAVObject((Map<String, Object>) v, o);
            return (T) o;
        }
        return v instanceof AVObject ? (T) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key) {
        return (T) getAVUser(key, AVUser.class);
    }

    /** The stored user if it is a cls, else a new cls filled from the stored user or map. */
    public <T extends AVUser> T getAVUser(String key, Class<T> cls) {
        Object v = data.get(key);
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (!(v instanceof Map) && !(v instanceof AVUser)) {
            return null;
        }
        T user = newInstance(cls);
        AVUtils.copyPropertiesFromMapToAVObject(v instanceof AVUser ? ((AVUser) v).snapshot() : (Map<String, Object>) v, user);
        return user;
    }

    /** The fields with objectId, createdAt and updatedAt as the server would send them. */
    HashMap<String, Object> snapshot() {
        HashMap<String, Object> m = new HashMap<>(data);
        m.put("objectId", objectId);
        m.put("createdAt", createdAt == null ? null : ServerStore.iso(createdAt));
        m.put("updatedAt", updatedAt == null ? null : ServerStore.iso(updatedAt));
        return m;
    }

    public JSONObject toJSONObject() {
        HashMap<String, Object> m = snapshot();
        m.put("className", className);
        try {
            return (JSONObject) AVUtils.toJson(AVUtils.wire(m, false));
        } catch (AVException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        AVOSCloud.async(this::saveNow, callback == null ? null : callback::done);
    }

    /** Creates the row (blank id) or writes the changed keys into it; unsaved files and objects inside go first. */
    void saveNow() throws AVException {
        ServerStore store = ServerStore.get();
        HashMap<String, Object> fields = new HashMap<>();
        for (String key : dirty) {
            fields.put(key, AVUtils.wire(data.get(key), true));
        }
        HashMap<String, Object> row;
        if (AVUtils.isBlankString(objectId)) {
            row = store.insert(className, fields);
        } else {
            row = store.find(className, objectId);
            if (row == null) {
                throw ServerStore.error(101, "Object is not found.");
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (e.getValue() != null) {
                    row.put(e.getKey(), e.getValue());
                }
            }
            store.touch(row);
        }
        objectId = (String) row.get("objectId");
        createdAt = ServerStore.toDate(row.get("createdAt"));
        updatedAt = ServerStore.toDate(row.get("updatedAt"));
        dirty.clear();
    }
}
