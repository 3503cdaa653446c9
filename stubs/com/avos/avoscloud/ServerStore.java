/*
 * Stands in for LeanCloud's server storage: the backend's objects, one list of rows per class,
 * held in memory and saved to one JSON file in the app's files dir (plus the session of the
 * signed-in user). Also the small helpers the cloud functions share.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public final class ServerStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Random RANDOM = new Random();
    private static ServerStore instance;
    private static Context owner;

    private final File file;
    private final HashMap<String, ArrayList<HashMap<String, Object>>> classes = new HashMap<>();
    // The session of the signed-in user: its _User id, session token and the Java class of the
    // client object, so a restart can rebuild the same kind of user.
    String sessionUserId;
    String sessionToken;
    String sessionClass;

    private ServerStore(File file) {
        this.file = file;
        if (file == null || !file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            HashMap<String, Object> root = (HashMap<String, Object>) AVUtils.parseJson(new String(bytes, 0, n, UTF8));
            HashMap<String, Object> stored = (HashMap<String, Object>) root.get("classes");
            for (Map.Entry<String, Object> e : stored.entrySet()) {
                ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                for (Object row : (List<?>) e.getValue()) {
                    rows.add((HashMap<String, Object>) row);
                }
                classes.put(e.getKey(), rows);
            }
            HashMap<String, Object> session = (HashMap<String, Object>) root.get("session");
            if (session != null) {
                sessionUserId = str(session.get("userId"));
                sessionToken = str(session.get("token"));
                sessionClass = str(session.get("userClass"));
            }
        } catch (Exception e) {
            Log.e("AVOSCloud", "cannot read " + file, e);
        }
    }

    public static synchronized ServerStore get() {
        Context ctx = AVOSCloud.context;
        if (instance == null || owner != ctx) {
            // A new application (a restart, or the next Robolectric test) opens its own store.
            owner = ctx;
            instance = new ServerStore(ctx == null ? null : new File(ctx.getFilesDir(), "avoscloud_store.json"));
        }
        return instance;
    }

    public List<HashMap<String, Object>> list(String className) {
        ArrayList<HashMap<String, Object>> rows = classes.get(className);
        return rows == null ? new ArrayList<HashMap<String, Object>>() : new ArrayList<>(rows);
    }

    public HashMap<String, Object> find(String className, String objectId) {
        if (objectId == null) {
            return null;
        }
        for (HashMap<String, Object> row : list(className)) {
            if (objectId.equals(row.get("objectId"))) {
                return row;
            }
        }
        return null;
    }

    public HashMap<String, Object> insert(String className, Map<String, ?> fields) {
        HashMap<String, Object> row = new HashMap<>();
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            if (e.getValue() != null) {
                row.put(e.getKey(), AVUtils.plain(e.getValue()));
            }
        }
        String id;
        do {
            id = String.format("%08x%08x%08x", (int) (System.currentTimeMillis() / 1000), RANDOM.nextInt(), RANDOM.nextInt());
        } while (find(className, id) != null);
        row.put("objectId", id);
        String now = iso(new Date());
        row.put("createdAt", now);
        row.put("updatedAt", now);
        ArrayList<HashMap<String, Object>> rows = classes.get(className);
        if (rows == null) {
            rows = new ArrayList<>();
            classes.put(className, rows);
        }
        rows.add(row);
        persist();
        return row;
    }

    public void touch(HashMap<String, Object> row) {
        row.put("updatedAt", iso(new Date()));
        persist();
    }

    public void persist() {
        if (file == null) {
            return;
        }
        HashMap<String, Object> session = new HashMap<>();
        session.put("userId", sessionUserId);
        session.put("token", sessionToken);
        session.put("userClass", sessionClass);
        HashMap<String, Object> root = new HashMap<>();
        root.put("classes", classes);
        root.put("session", session);
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(AVUtils.toJsonText(root).getBytes(UTF8));
            out.close();
        } catch (IOException e) {
            Log.e("AVOSCloud", "cannot write " + file, e);
        }
    }

    public boolean delete(String className, String objectId) {
        HashMap<String, Object> row = find(className, objectId);
        if (row == null) {
            return false;
        }
        classes.get(className).remove(row);
        persist();
        return true;
    }

    public HashMap<String, Object> currentUser() {
        return find("_User", sessionUserId);
    }

    // ---- helpers ----

    public static AVException error(int code, String message) {
        return new AVException(code, message);
    }

    public static String str(Object v) {
        return v == null ? null : v.toString();
    }

    public static int toInt(Object v, int def) {
        return (int) toDouble(v, def);
    }

    public static double toDouble(Object v, double def) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static boolean isBlank(Object v) {
        return v == null || (v instanceof String && ((String) v).trim().isEmpty());
    }

    public static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (v instanceof Map) {
            return toDate(((Map<?, ?>) v).get("iso"));
        }
        if (v instanceof String) {
            for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
                try {
                    return utc(f).parse((String) v);
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        return null;
    }

    public static HashMap<String, Object> dateValue(Date d) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("__type", "Date");
        m.put("iso", iso(d));
        return m;
    }

    public static String iso(Date d) {
        return utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(d);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static HashMap<String, Object> pointer(String className, String objectId) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("__type", "Pointer");
        m.put("className", className);
        m.put("objectId", objectId);
        return m;
    }

    public static String idOf(Object pointerOrMapOrId) {
        if (pointerOrMapOrId instanceof Map) {
            return str(((Map<?, ?>) pointerOrMapOrId).get("objectId"));
        }
        if (pointerOrMapOrId instanceof AVObject) {
            return ((AVObject) pointerOrMapOrId).getObjectId();
        }
        return pointerOrMapOrId instanceof String ? (String) pointerOrMapOrId : null;
    }

    public static double distanceKm(Object geoA, Object geoB) {
        if (!(geoA instanceof Map) || !(geoB instanceof Map)) {
            return Double.MAX_VALUE;
        }
        double lat1 = toDouble(((Map<?, ?>) geoA).get("latitude"), 0), lon1 = toDouble(((Map<?, ?>) geoA).get("longitude"), 0);
        double lat2 = toDouble(((Map<?, ?>) geoB).get("latitude"), 0), lon2 = toDouble(((Map<?, ?>) geoB).get("longitude"), 0);
        if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static HashMap<String, Object> copy(Map<String, ?> row) {
        return (HashMap<String, Object>) AVUtils.plain(row);
    }

    public static ArrayList<HashMap<String, Object>> page(List<HashMap<String, Object>> rows, Map<String, ?> params) {
        ArrayList<HashMap<String, Object>> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> String.valueOf(b.get("createdAt")).compareTo(String.valueOf(a.get("createdAt"))));
        int index = params == null ? 0 : toInt(params.get("pageIndex"), 0);
        int size = params == null ? 20 : toInt(params.get("pageSize"), 20);
        if (size <= 0) {
            size = 20;
        }
        int from = Math.max(0, index) * size;
        return from >= sorted.size() ? new ArrayList<HashMap<String, Object>>()
                : new ArrayList<>(sorted.subList(from, Math.min(sorted.size(), from + size)));
    }
}
