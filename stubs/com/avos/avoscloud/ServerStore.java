/*
 * Stands in for LeanCloud's server storage: the backend's objects, one list of rows per class,
 * held in memory and saved to one JSON file in the app's files dir (plus the session of the
 * signed-in user), the server-side hooks on new rows, and the helpers the cloud functions share.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Consumer;

public final class ServerStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Random RANDOM = new Random();
    private static ServerStore instance;
    private static Context owner;
    private static final String LC = "LogisticsCenter", ENT = "Enterprise";
    // What the server fills into a new row of a class itself (LeanCloud's beforeSave hooks).
    private static final HashMap<String, Consumer<HashMap<String, Object>>> ON_INSERT = new HashMap<>();

    static {
        // A message-board post is published by the session user, an LC user's also by their LC.
        ON_INSERT.put("Broadcast", row -> {
            HashMap<String, Object> u = get().currentUser();
            if (u != null) {
                row.putIfAbsent("publisherUser", pointer("_User", idOf(u)));
                String lc = toInt(u.get("role"), 0) == 300 ? orgId(u, LC) : null;
                if (lc != null) {
                    row.putIfAbsent("publisherLC", pointer(LC, lc));
                }
            }
        });
    }

    private final File file;
    private final HashMap<String, ArrayList<HashMap<String, Object>>> classes = new HashMap<>();
    private long lastStamp;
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
        if (ON_INSERT.containsKey(className)) {
            ON_INSERT.get(className).accept(row);
        }
        String id;
        do {
            id = String.format("%08x%08x%08x", (int) (System.currentTimeMillis() / 1000), RANDOM.nextInt(), RANDOM.nextInt());
        } while (find(className, id) != null);
        row.put("objectId", id);
        String now = now();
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
        row.put("updatedAt", now());
        persist();
    }

    /** The server clock: always later than its last reading, so "newest first" never meets a tie. */
    private synchronized String now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return iso(new Date(lastStamp));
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
        return slice(newestFirst(rows), params);
    }

    /** A new list of the rows, newest createdAt first (stable). */
    public static ArrayList<HashMap<String, Object>> newestFirst(List<HashMap<String, Object>> rows) {
        ArrayList<HashMap<String, Object>> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> String.valueOf(b.get("createdAt")).compareTo(String.valueOf(a.get("createdAt"))));
        return sorted;
    }

    /** Page `pageIndex` (0-based, default 0) of `pageSize` (default 20) items, as a new list. */
    public static <T> ArrayList<T> slice(List<T> rows, Map<String, ?> params) {
        int index = params == null ? 0 : toInt(params.get("pageIndex"), 0);
        int size = params == null ? 20 : toInt(params.get("pageSize"), 20);
        if (size <= 0) {
            size = 20;
        }
        int from = Math.min(rows.size(), Math.max(0, index) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ---- shared by the cloud functions (_User.role: 100 company, 300 LC, 500 driver) ----

    /** The session user's live row, or error 211. */
    public static HashMap<String, Object> me() throws AVException {
        HashMap<String, Object> u = get().currentUser();
        if (u == null) {
            throw error(211, "用户未登录");
        }
        return u;
    }

    /** The live row of cls named by id (an id, pointer or map): error 142 if blank, 101 if there is none. */
    public static HashMap<String, Object> need(String cls, Object id) throws AVException {
        if (isBlank(id)) {
            throw error(142, "参数错误");
        }
        HashMap<String, Object> row = get().find(cls, idOf(id));
        if (row == null) {
            throw error(101, "对象不存在");
        }
        return row;
    }

    public static boolean ownedBy(Map<String, ?> user, Map<String, ?> row) {
        return row != null && idOf(user).equals(idOf(row.get("createdBy")));
    }

    /** The newest row of cls the user created, or null. */
    private static HashMap<String, Object> newestOwned(String cls, Map<String, ?> user) {
        ArrayList<HashMap<String, Object>> own = new ArrayList<>();
        for (HashMap<String, Object> r : get().list(cls)) {
            if (ownedBy(user, r)) {
                own.add(r);
            }
        }
        return own.isEmpty() ? null : newestFirst(own).get(0);
    }

    /** The user's truck: the one its row points at (truck), else the newest Truck it created. */
    public static HashMap<String, Object> truckOf(Map<String, ?> user) {
        HashMap<String, Object> t = get().find("Truck", idOf(user.get("truck")));
        return t != null ? t : newestOwned("Truck", user);
    }

    /**
     * The user's LogisticsCenter / Enterprise: myLC / myEnt once accepted (adminStatus not 0/1) or its own,
     * else the newest one it created (a new LC / Enterprise thus counts as U.myLC / U.myEnt); null user: null.
     */
    public static HashMap<String, Object> orgOf(Map<String, ?> user, String cls) {
        if (user == null) {
            return null;
        }
        HashMap<String, Object> sel = get().find(cls, idOf(user.get(LC.equals(cls) ? "myLC" : "myEnt")));
        return sel != null && (toInt(user.get("adminStatus"), 2) > 1 || ownedBy(user, sel)) ? sel : newestOwned(cls, user);
    }

    public static String orgId(Map<String, ?> user, String cls) {
        return idOf(orgOf(user, cls));
    }

    /**
     * A user as results embed it: no secrets, route addresses always maps ({} if unset); a driver with its
     * truck ({} if none), others with their LC / Enterprise under myLC (getMyLc) and, for companies, myEnt.
     */
    public static HashMap<String, Object> userMap(Map<String, ?> u) {
        HashMap<String, Object> m = copy(u);
        m.keySet().removeAll(Arrays.asList("password", "sessionToken", "smsCode", "authData", "truck", "myLC", "myEnt"));
        for (String k : new String[] {"fromAddressData", "toAddressData"}) {
            if (!(m.get(k) instanceof Map)) {
                m.put(k, new HashMap<String, Object>());
            }
        }
        int role = toInt(u.get("role"), 0);
        HashMap<String, Object> org = role == 500 ? null : orgOf(u, role == 100 ? ENT : LC);
        if (role == 500) {
            HashMap<String, Object> t = truckOf(u);
            m.put("truck", t == null ? new HashMap<String, Object>() : truckMap(t));
        } else if (org != null) {
            m.put("myLC", copy(org));
            if (role == 100) {
                m.put("myEnt", copy(org));
            }
        }
        return m;
    }

    /** A truck as results embed it; lists show name as the plate, and the app never writes name. */
    public static HashMap<String, Object> truckMap(Map<String, ?> t) {
        HashMap<String, Object> m = copy(t);
        if (isBlank(m.get("name")) && m.get("licenseNumber") != null) {
            m.put("name", m.get("licenseNumber"));
        }
        return m;
    }

    /**
     * Rows of a relation class (LCDriver{lc, driver}, LCEnt{lc, ent}, DeliveryFollow{user, delivery}, ...) whose k1
     * names id1 and, unless k2 is null, k2 names id2; a null id matches nothing.
     */
    public static List<HashMap<String, Object>> rel(String cls, String k1, String id1, String k2, String id2) {
        List<HashMap<String, Object>> out = new ArrayList<>();
        for (HashMap<String, Object> r : get().list(cls)) {
            if (id1 != null && id1.equals(idOf(r.get(k1))) && (k2 == null || id2 != null && id2.equals(idOf(r.get(k2))))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Adds the relation row {k1: c1 id1, k2: c2 id2} if missing (on), else removes it; both ends must exist. */
    public static Boolean setRel(String cls, String k1, String c1, String id1, String k2, String c2, String id2, boolean on) throws AVException {
        need(c1, id1);
        need(c2, id2);
        List<HashMap<String, Object>> old = rel(cls, k1, id1, k2, id2);
        if (on && old.isEmpty()) {
            HashMap<String, Object> f = new HashMap<>();
            f.put(k1, pointer(c1, id1));
            f.put(k2, pointer(c2, id2));
            get().insert(cls, f);
        }
        for (int i = 0; !on && i < old.size(); i++) {
            get().delete(cls, idOf(old.get(i)));
        }
        return Boolean.TRUE;
    }

    /** Place name without a trailing 省/市; the pickers' whole-area labels count as empty. */
    public static String norm(Object v) {
        String s = v == null ? "" : v.toString().trim();
        if (Arrays.asList("全国", "全省", "全市", "不限", "全部", "null").contains(s)) {
            return "";
        }
        return s.length() > 1 && (s.endsWith("省") || s.endsWith("市")) ? s.substring(0, s.length() - 1) : s;
    }

    /** Whether address a (a map) lies in filter f: each province / city / district f names must match a's ("广东" fits "广东省"). */
    public static boolean within(Object a, Object f) {
        for (String k : new String[] {"province", "city", "district"}) {
            String x = f instanceof Map ? norm(((Map<?, ?>) f).get(k)) : "", y = a instanceof Map ? norm(((Map<?, ?>) a).get(k)) : "";
            if (!x.isEmpty() && (y.isEmpty() || !x.startsWith(y) && !y.startsWith(x))) {
                return false;
            }
        }
        return true;
    }
}
