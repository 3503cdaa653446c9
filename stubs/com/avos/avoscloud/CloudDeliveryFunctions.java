/*
 * Stand-in for the LeanCloud app's cloud code, part 2: the "ben..." cloud functions for deliveries, quotes,
 * routes and preferences, the message board, the circle and ads, computed over ServerStore.
 * AVCloud.callFunctionInBackground finds them by name.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.avos.avoscloud.ServerStore.*;

final class CloudDeliveryFunctions {
    private static final String U = "_User", D = "Delivery", Q = "Quote", LC = "LogisticsCenter", ENT = "Enterprise";

    private CloudDeliveryFunctions() {
    }

    // ---------------------------------------------------------------- deliveries

    static Object benGetDeliveryList(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        String uid = idOf(me), bind = str(p.get("bindId"));
        boolean driver = toInt(me.get("role"), 0) == 500;
        int filter = toInt(p.get("filter"), 0);
        Map<String, Object> from = place(p.get("fromProvince"), p.get("fromCity")), to = place(p.get("toProvince"), p.get("toCity"));
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> d : deliveries()) {
            if (!isBlank(bind) && !bind.equals(idOf(d.get("publisherLC")))
                    && !(bind.equals(idOf(d.get("publisherEnt"))) && d.get("parent") == null)) continue;
            if (driver && filter != 2 && !openTo(d, uid)) continue;
            if (filter == 1 && toInt(d.get("publishType"), 0) != 1) continue;
            if (filter == 2 && !uid.equals(idOf(d.get("deliveredBy"))) && !uid.equals(idOf(d.get("publisher")))) continue;
            if (fits(d, p, from, to)) rows.add(d);
        }
        return recent(rows, p);
    }

    static Object benGetDeliveryListForLC(Map<String, Object> p) throws AVException {
        String lc = orgId(me(), LC);
        int filter = toInt(p.get("filter"), 0);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> d : deliveries()) {
            int st = toInt(d.get("status"), 1);
            boolean ok = filter == 0 ? d.get("publisherEnt") != null && d.get("parent") == null && (st == 1 || st == 2)
                    : lc != null && lc.equals(idOf(d.get("publisherLC"))) && (filter == 1 || st == 3 || st == 4);
            if (ok && fits(d, p, p.get("fromAddress"), p.get("toAddress"))) rows.add(d);
        }
        ArrayList<HashMap<String, Object>> res = recent(rows, p);
        if (filter == 0) for (HashMap<String, Object> m : res) m.put("isForwarded", forwardOf(idOf(m), lc) != null);
        return res;
    }

    static Object benGetDeliveryListForDriver(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        int filter = toInt(p.get("filter"), 0);
        HashSet<String> quoted = quotedBy(uid);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> d : deliveries()) {
            boolean ok = filter == 0 ? openTo(d, uid) : filter == 1 ? quoted.contains(idOf(d)) : uid.equals(idOf(d.get("deliveredBy")));
            if (ok && fits(d, p, p.get("fromAddress"), p.get("toAddress"))) rows.add(d);
        }
        return recent(rows, p);
    }

    static Object benGetDeliveryProfile(Map<String, Object> p) throws AVException {
        return out(delivery(p));
    }

    static Object benGetMyOrder(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        String uid = idOf(me), bind = str(p.get("bindId"));
        String lc = isBlank(bind) ? orgId(me, LC) : bind, ent = isBlank(bind) ? orgId(me, ENT) : bind;
        int os = toInt(p.get("orderStatus"), 201), s = os % 100;
        HashSet<String> quoted = os < 200 && s <= 2 ? quotedBy(uid) : null;
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> d : deliveries()) {
            int st = toInt(d.get("status"), 1);
            boolean mine = os >= 200 ? uid.equals(idOf(d.get("publisher"))) || lc != null && lc.equals(idOf(d.get("publisherLC")))
                    || ent != null && d.get("parent") == null && ent.equals(idOf(d.get("publisherEnt")))
                    : quoted != null ? quoted.contains(idOf(d)) : uid.equals(idOf(d.get("deliveredBy")));
            if (mine && (s <= 2 ? st <= 2 : s == 3 ? st == 3 || st == 4 : st == 5)) rows.add(d);
        }
        return recent(rows, p);
    }

    static Object benUpdateDeliveryStatus(Map<String, Object> p) throws AVException {
        HashMap<String, Object> d = owned(p);
        int st = toInt(p.get("deliveryStatus"), -2);
        if (st < -1 || st > 6) throw error(142, "状态无效");
        d.put("status", st < 0 ? 6 : st);
        get().touch(d);
        return true;
    }

    static Object benRefreshDelivery(Map<String, Object> p) throws AVException {
        get().touch(owned(p));
        return true;
    }

    static Object benForwardDelivery(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me(), d = delivery(p);
        String lc = orgId(me, LC);
        if (lc == null) throw error(119, "没有物流部，不能转发");
        HashMap<String, Object> f = forwardOf(idOf(d), lc);
        if (f == null) {
            HashMap<String, Object> c = copy(d);
            for (String k : new String[]{"objectId", "createdAt", "updatedAt", "index", "quoteNum", "isForwarded", "deliveredBy", "bColor", "publishType"})
                c.remove(k);
            c.put("parent", pointer(D, idOf(d)));
            c.put("publisher", pointer(U, idOf(me)));
            c.put("publisherLC", pointer(LC, lc));
            c.put("status", 1);
            f = get().insert(D, c);
        }
        f.put("price", toDouble(p.get("forwardPrice"), 0));
        f.put("priceUnit", toInt(p.get("forwardPriceUnit"), 0));
        for (String k : new String[]{"receiverName", "receiverPhone"}) if (!isBlank(p.get(k))) f.put(k, str(p.get(k)));
        // Sent to picked drivers (targetDriverList): only they are offered the copy; the group mode offers it to all.
        ArrayList<String> to = new ArrayList<>();
        if (p.get("targetDriverList") instanceof List)
            for (Object t : (List<?>) p.get("targetDriverList")) if (t instanceof Map) to.add(str(((Map<?, ?>) t).get("driverId")));
        if (to.isEmpty()) f.remove("targetDrivers");
        else f.put("targetDrivers", to);
        d.put("isForwarded", true);
        get().touch(f);
        return out(f);
    }

    static Object benDeliveryIsForwarded(Map<String, Object> p) throws AVException {
        HashMap<String, Object> f = forwardOf(str(p.get("deliveryId")), orgId(me(), LC));
        return f == null ? (Object) Boolean.FALSE : out(f);
    }

    static Object benFollowDelivery(Map<String, Object> p) throws AVException {
        return setRel("DeliveryFollow", "user", U, idOf(me()), "delivery", D, idOf(delivery(p)), toInt(p.get("action"), 1) == 1);
    }

    static Object benDeliveryIsFollowed(Map<String, Object> p) throws AVException {
        return !rel("DeliveryFollow", "user", idOf(me()), "delivery", str(p.get("deliveryId"))).isEmpty();
    }

    static Object benGetMyFollowedDelivery(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        HashSet<String> ids = new HashSet<>();
        for (HashMap<String, Object> f : rel("DeliveryFollow", "user", uid, null, null)) ids.add(idOf(f.get("delivery")));
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> d : deliveries()) if (ids.contains(idOf(d))) rows.add(d);
        return recent(rows, p);
    }

    // ---------------------------------------------------------------- quotes

    static Object benAddQuote(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me(), d = delivery(p);
        if (toInt(d.get("status"), 1) > 2) throw error(142, "该货源已成交");
        HashMap<String, Object> q = myQuote(idOf(d), idOf(me)), t = truckOf(me);
        if (q == null) {
            q = get().insert(Q, fields("deliveryId", idOf(d), "driverProfile", pointer(U, idOf(me))));
            d.put("quoteNum", toInt(d.get("quoteNum"), 0) + 1);
        }
        if (t != null) q.put("truckProfile", pointer("Truck", idOf(t)));
        for (String k : new String[]{"price", "priceUnit", "note"}) if (p.get(k) != null) q.put(k, p.get(k));
        int valid = toInt(p.get("validTime"), toInt(q.get("validTime"), 4));
        q.put("validTime", valid > 0 ? valid : 4);
        q.put("status", 0);
        get().touch(q);
        return true;
    }

    static Object benGetMyQuote(Map<String, Object> p) throws AVException {
        HashMap<String, Object> q = myQuote(str(p.get("deliveryId")), idOf(me()));
        return q == null ? new HashMap<String, Object>() : outQuote(q);
    }

    static Object benGetQuoteList(Map<String, Object> p) throws AVException {
        me();
        String did = str(p.get("deliveryId"));
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> q : newestFirst(rel(Q, "deliveryId", did, null, null))) res.add(outQuote(q));
        return res;
    }

    static Object benSelectQuote(Map<String, Object> p) throws AVException {
        HashMap<String, Object> d = owned(p);
        if (toInt(d.get("status"), 1) > 2) throw error(142, "该货源已成交");
        String driver = str(p.get("driverId"));
        HashMap<String, Object> q = myQuote(idOf(d), driver);
        if (q == null) throw error(101, "该司机没有报价");
        q.put("status", 1);
        d.put("deliveredBy", pointer(U, driver));
        d.put("status", 3);
        get().touch(q);
        get().touch(d);
        return true;
    }

    // ---------------------------------------------------------------- routes and preferences

    static Object benReportMyRoute(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        apply(me, routeFields(p));
        me.put("isFree", 1);
        get().touch(me);
        return true;
    }

    static Object benSubscribeRoute(Map<String, Object> p) throws AVException {
        HashMap<String, Object> r = routeFields(p);
        if (((Map<?, ?>) r.get("fromAddressData")).isEmpty() || ((Map<?, ?>) r.get("toAddressData")).isEmpty())
            throw error(142, "请选择出发地和目的地");
        if (toInt(r.get("preferredType"), 0) <= 0) r.put("preferredType", 1);
        r.put("driver", pointer(U, idOf(me())));
        r.put("status", 0);
        get().insert("Route", r);
        return true;
    }

    static Object benUnsubscribeRoute(Map<String, Object> p) throws AVException {
        HashMap<String, Object> r = get().find("Route", str(p.get("routeId")));
        if (r == null || !idOf(me()).equals(idOf(r.get("driver")))) throw error(101, "路线不存在");
        get().delete("Route", idOf(r));
        return true;
    }

    static Object benGetSubscribedRoutes(Map<String, Object> p) throws AVException {
        String did = isBlank(p.get("driverId")) ? idOf(me()) : str(p.get("driverId"));
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> r : rel("Route", "driver", did, null, null)) res.add(withNew(r, did));
        return res;
    }

    static Object benRegisterPreference(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        HashMap<String, Object> r = preference(uid), f = routeFields(p);
        if (r == null) {
            f.put("user", pointer(U, uid));
            f.put("status", 0);
            get().insert("Preference", f);
        } else {
            apply(r, f);
            get().touch(r);
        }
        return true;
    }

    static Object benGetMyPreference(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        HashMap<String, Object> r = preference(uid);
        return r == null ? new HashMap<String, Object>() : withNew(r, uid);
    }

    static Object benGetDefaultAddressList(Map<String, Object> p) throws AVException {
        Map<String, Object> area = place(p.get("province"), p.get("city"));
        LinkedHashMap<String, HashMap<String, Object>> seen = new LinkedHashMap<>();
        final HashMap<String, Integer> uses = new HashMap<>();
        List<HashMap<String, Object>> ds = deliveries();
        Collections.reverse(ds);
        for (HashMap<String, Object> d : ds)
            for (String side : new String[]{"sendFrom", "sendTo"}) {
                HashMap<String, Object> a = addrOf(d, side);
                if (isBlank(a.get("name")) || !within(a, area)) continue;
                String key = norm(a.get("city")) + "|" + norm(a.get("district")) + "|" + str(a.get("name")).trim();
                if (!seen.containsKey(key)) seen.put(key, a);
                uses.put(key, uses.containsKey(key) ? uses.get(key) + 1 : 1);
            }
        ArrayList<String> keys = new ArrayList<>(seen.keySet());
        keys.sort((a, b) -> uses.get(b) - uses.get(a));
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (String k : slice(keys, p)) res.add(seen.get(k));
        return res;
    }

    // ---------------------------------------------------------------- message board

    static Object benGetBroadcastList(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        String uid = idOf(me);
        int type = toInt(p.get("typeFilter"), 0), roles = toInt(p.get("publisherRole"), 7), area = toInt(p.get("addressFilter"), 0);
        long since = System.currentTimeMillis() - (toInt(p.get("timePeriod"), 2) == 1 ? 1 : 3) * 24L * 3600 * 1000; // 今天 / 近三天
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> b : messages(uid)) {
            HashMap<String, Object> u = get().find(U, publisherOf(b));
            int role = u == null ? 0 : toInt(u.get("role"), 0);
            Date at = toDate(b.get("createdAt"));
            if (type == 4 ? !uid.equals(publisherOf(b)) : type > 0 && toInt(b.get("category"), 0) != type) continue;
            if ((roles & (role == 300 ? 2 : role == 500 ? 4 : 1)) == 0 || at != null && at.getTime() < since) continue;
            if (area == 0 || sameArea(me, u, area)) rows.add(b);
        }
        return outMessages(page(rows, p));
    }

    static Object benGetMyBroadcast(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> b : messages(uid)) if (uid.equals(publisherOf(b))) rows.add(b);
        return outMessages(page(rows, p));
    }

    static Object benDeleteMyMsg(Map<String, Object> p) throws AVException {
        String uid = idOf(me()), mid = str(p.get("msgId"));
        HashMap<String, Object> b = get().find("Broadcast", mid);
        if (b == null) throw error(101, "消息不存在");
        if (uid.equals(publisherOf(b))) get().delete("Broadcast", mid);
        else if (rel("MessageDelete", "user", uid, "msgId", mid).isEmpty())
            get().insert("MessageDelete", fields("user", pointer(U, uid), "msgId", mid));
        return true;
    }

    static Object benGetSMSContent(Map<String, Object> p) throws AVException {
        int code = toInt(p.get("code"), 0);
        for (HashMap<String, Object> t : get().list("SmsTemplate"))
            if (toInt(t.get("code"), -1) == code && t.get("content") != null) return fields("content", str(t.get("content")));
        return new HashMap<String, Object>();
    }

    // ---------------------------------------------------------------- circle

    static Object benGetPostList(Map<String, Object> p) throws AVException {
        String uid = idOf(me());
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> post : page(get().list("Post"), p)) {
            HashMap<String, Object> m = authored(post);
            m.put("isPraised", !rel("PostPraise", "user", uid, "post", idOf(post)).isEmpty());
            m.put("totalPraise", rel("PostPraise", "post", idOf(post), null, null).size());
            res.add(m);
        }
        return res;
    }

    // Action 1 praises once, 0 takes it back; totalPraise counts the PostPraise rows.
    static Object benPraisePost(Map<String, Object> p) throws AVException {
        return setRel("PostPraise", "user", U, idOf(me()), "post", "Post", str(p.get("postId")), toInt(p.get("action"), 1) == 1);
    }

    static Object benGetCommentList(Map<String, Object> p) throws AVException {
        me();
        String pid = str(p.get("postId"));
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> c : page(rel("Comment", "post", pid, null, null), p)) res.add(authored(c));
        return res;
    }

    // ---------------------------------------------------------------- ads

    static Object benGetSysAds(Map<String, Object> p) throws AVException {
        int role = toInt(p.get("clientRole"), 0);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> a : get().list("Ads")) {
            int t = toInt(a.get("clientRole"), 0);
            if (t == 0 || role == 0 || t == role) rows.add(a);
        }
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> a : newestFirst(rows)) res.add(copy(a));
        return res;
    }

    // ---------------------------------------------------------------- helpers

    private static HashMap<String, Object> fields(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Puts each value into the live row; a null value removes the key (results never carry JSON null). */
    private static void apply(HashMap<String, Object> row, Map<String, Object> f) {
        for (Map.Entry<String, Object> e : f.entrySet()) {
            if (e.getValue() == null) row.remove(e.getKey());
            else row.put(e.getKey(), e.getValue());
        }
    }

    /** The referenced object (pointer, map or id) as a plain map without __type, as results embed it. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> plain(Object ref, String cls) {
        HashMap<String, Object> row = get().find(cls, idOf(ref));
        if (row != null && U.equals(cls)) return userMap(row);
        HashMap<String, Object> m = row != null ? copy(row) : ref instanceof Map ? copy((Map<String, ?>) ref) : new HashMap<String, Object>();
        m.remove("__type");
        m.remove("className");
        if (!m.containsKey("objectId") && idOf(ref) != null) m.put("objectId", idOf(ref));
        return "Truck".equals(cls) ? truckMap(m) : m;
    }

    private static void embed(HashMap<String, Object> m, String key, String cls) {
        if (m.get(key) != null) m.put(key, plain(m.get(key), cls));
    }

    /** A delivery's address: the embedded sendFromData map, else the sendFrom pointer resolved; {} if none. */
    private static HashMap<String, Object> addrOf(Map<String, Object> d, String key) {
        Object v = d.get(key + "Data") != null ? d.get(key + "Data") : d.get(key);
        return v == null ? new HashMap<String, Object>() : plain(v, "Address");
    }

    private static Map<String, Object> place(Object province, Object city) {
        return isBlank(province) && isBlank(city) ? null : fields("province", str(province), "city", str(city));
    }

    /** The search filters a delivery list shares: route, goods type, truck type and length, keyword. */
    private static boolean fits(HashMap<String, Object> d, Map<String, Object> p, Object from, Object to) {
        HashMap<String, Object> a = addrOf(d, "sendFrom"), b = addrOf(d, "sendTo");
        if (!within(a, from) || !within(b, to)) return false;
        int type = toInt(p.get("deliveryType"), 0);
        if (type > 0 && toInt(d.get("deliveryType"), 1) != type) return false;
        String want = str(p.get("truckType")), has = norm(d.get("truckType"));
        if (!isBlank(want) && has.length() > 0 && !has.contains(want.trim()) && !want.contains(has)) return false;
        double len = toDouble(p.get("truckLength"), 0), l = toDouble(d.get("length"), 0);
        if (len > 0 && l > 0 && !(l == 5.99 ? len >= 4 && len <= 6 : l == 8.99 ? len >= 6 && len <= 9 : Math.abs(l - len) < 0.05)) return false;
        String kw = str(p.get("keyword"));
        if (isBlank(kw)) return true;
        StringBuilder text = new StringBuilder();
        for (Object v : new Object[]{d.get("name"), d.get("remark"), d.get("receiverName"), a.get("province"), a.get("city"),
                a.get("district"), a.get("name"), b.get("province"), b.get("city"), b.get("district"), b.get("name")})
            text.append(v == null ? "" : v).append('\n');
        return text.toString().contains(kw.trim());
    }

    /** An LC delivery a driver may take: open (1/2), for publishType 1 only the LC's fleet (LCDriver), a forward to picked drivers only them. */
    private static boolean openTo(HashMap<String, Object> d, String uid) {
        int st = toInt(d.get("status"), 1);
        String lc = idOf(d.get("publisherLC"));
        return (st == 1 || st == 2) && lc != null && (toInt(d.get("publishType"), 0) != 1 || !rel("LCDriver", "lc", lc, "driver", uid).isEmpty())
                && (!(d.get("targetDrivers") instanceof List) || ((List<?>) d.get("targetDrivers")).contains(uid));
    }

    /**
     * The live (not deleted) deliveries, after the store-side derivations of rows the app saved directly:
     * index, status within 0..6 (-1 becomes 6), quoteNum, isForwarded, publisherLC / publisherEnt from the publisher.
     */
    private static List<HashMap<String, Object>> deliveries() {
        List<HashMap<String, Object>> all = get().list(D), live = new ArrayList<>();
        int next = 0;
        boolean dirty = false;
        for (HashMap<String, Object> d : all) next = Math.max(next, toInt(d.get("index"), 0));
        for (HashMap<String, Object> d : all) {
            if (d.get("index") == null) {
                d.put("index", ++next);
                dirty = true;
            }
            int st = toInt(d.get("status"), 1);
            if (d.get("status") == null || st < 0 || st > 6) {
                d.put("status", st < 0 || st > 6 ? 6 : st);
                dirty = true;
            }
            dirty |= d.putIfAbsent("quoteNum", 0) == null;
            dirty |= d.putIfAbsent("isForwarded", false) == null;
            if (d.get("publisherLC") == null && d.get("publisherEnt") == null) {
                HashMap<String, Object> u = get().find(U, idOf(d.get("publisher")));
                int role = u == null ? 0 : toInt(u.get("role"), 0);
                String lc = role == 100 || role == 500 ? null : orgId(u, LC), ent = lc != null || role == 500 ? null : orgId(u, ENT);
                if (lc != null) d.put("publisherLC", pointer(LC, lc));
                if (ent != null) d.put("publisherEnt", pointer(ENT, ent));
                dirty |= lc != null || ent != null;
            }
            if (toInt(d.get("status"), 1) != 6) live.add(d);
        }
        if (dirty) get().persist();
        return live;
    }

    private static HashMap<String, Object> delivery(Map<String, Object> p) throws AVException {
        deliveries();
        HashMap<String, Object> d = get().find(D, str(p.get("deliveryId")));
        if (d == null) throw error(101, "货源不存在");
        return d;
    }

    /** The delivery of p, if the caller published it or belongs to its publishing LC / enterprise (else 119). */
    private static HashMap<String, Object> owned(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me(), d = delivery(p);
        String lc = idOf(d.get("publisherLC")), ent = idOf(d.get("publisherEnt"));
        if (!idOf(me).equals(idOf(d.get("publisher"))) && !(lc != null && lc.equals(orgId(me, LC)))
                && !(lc == null && ent != null && ent.equals(orgId(me, ENT)))) throw error(119, "无权操作该货源");
        return d;
    }

    private static HashMap<String, Object> forwardOf(String parentId, String lc) {
        if (parentId != null && lc != null)
            for (HashMap<String, Object> d : deliveries()) if (lc.equals(idOf(d.get("publisherLC"))) && parentId.equals(idOf(d.get("parent")))) return d;
        return null;
    }

    private static HashMap<String, Object> out(HashMap<String, Object> d) {
        HashMap<String, Object> m = copy(d);
        m.put("sendFromData", addrOf(d, "sendFrom"));
        m.put("sendToData", addrOf(d, "sendTo"));
        embed(m, "publisher", U);
        embed(m, "deliveredBy", U);
        embed(m, "publisherLC", LC);
        embed(m, "publisherEnt", ENT);
        embed(m, "parent", D);
        int st = toInt(d.get("status"), 1);
        m.put("status", st < 0 || st > 6 ? 6 : st);
        return m;
    }

    /** Deliveries newest updatedAt first (so 置顶 moves one up), paged like ServerStore.page, as result maps. */
    private static ArrayList<HashMap<String, Object>> recent(List<HashMap<String, Object>> rows, Map<String, Object> p) {
        Collections.reverse(rows);
        rows.sort((a, b) -> String.valueOf(b.get("updatedAt")).compareTo(String.valueOf(a.get("updatedAt"))));
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> d : slice(rows, p)) res.add(out(d));
        return res;
    }

    /** Ids of the deliveries on which the driver has a quote. */
    private static HashSet<String> quotedBy(String uid) {
        HashSet<String> ids = new HashSet<>();
        for (HashMap<String, Object> q : rel(Q, "driverProfile", uid, null, null)) ids.add(str(q.get("deliveryId")));
        return ids;
    }

    private static HashMap<String, Object> myQuote(String did, String uid) {
        List<HashMap<String, Object>> q = rel(Q, "deliveryId", did, "driverProfile", uid);
        return q.isEmpty() ? null : q.get(0);
    }

    private static HashMap<String, Object> outQuote(HashMap<String, Object> q) {
        HashMap<String, Object> m = copy(q);
        m.put("driverProfile", plain(q.get("driverProfile"), U));
        m.put("truckProfile", q.get("truckProfile") == null ? new HashMap<String, Object>() : plain(q.get("truckProfile"), "Truck"));
        return m;
    }

    /** PreferenceParam.toMap as stored route fields: from/to address maps, capacity, free time and price. */
    private static HashMap<String, Object> routeFields(Map<String, Object> p) {
        HashMap<String, Object> r = new HashMap<>();
        for (String side : new String[]{"from", "to"}) {
            HashMap<String, Object> a = new HashMap<>();
            for (String k : new String[]{"Province", "City", "District", "Name"})
                if (!isBlank(p.get(side + k))) a.put(k.toLowerCase(), str(p.get(side + k)));
            r.put(side + "AddressData", a);
        }
        for (String k : new String[]{"freeWeight", "preferredType", "price", "priceUnit", "priceType"}) r.put(k, p.get(k));
        Date t = toDate(p.get("freeTime"));
        r.put("freeTime", t == null ? null : dateValue(t));
        return r;
    }

    private static HashMap<String, Object> preference(String uid) {
        List<HashMap<String, Object>> r = rel("Preference", "user", uid, null, null);
        return r.isEmpty() ? null : r.get(0);
    }

    /** A route or preference with newDeliveryNum: open deliveries on its cities posted since it was made. */
    private static HashMap<String, Object> withNew(HashMap<String, Object> r, String uid) {
        HashMap<String, Object> m = copy(r), a = addrOf(r, "fromAddress"), b = addrOf(r, "toAddress");
        String since = String.valueOf(r.get("createdAt"));
        int n = 0;
        for (HashMap<String, Object> d : deliveries())
            if (openTo(d, uid) && String.valueOf(d.get("createdAt")).compareTo(since) > 0
                    && within(addrOf(d, "sendFrom"), place(a.get("province"), a.get("city")))
                    && within(addrOf(d, "sendTo"), place(b.get("province"), b.get("city")))) n++;
        m.put("newDeliveryNum", n);
        embed(m, "driver", U);
        embed(m, "user", U);
        return m;
    }

    /** The publisher's id, set by ServerStore's save hook when the app saves a new Broadcast. */
    private static String publisherOf(HashMap<String, Object> b) {
        return idOf(b.get("publisherUser"));
    }

    /** The Broadcast rows the user has not hidden (MessageDelete). */
    private static ArrayList<HashMap<String, Object>> messages(String uid) {
        HashSet<String> hidden = new HashSet<>();
        for (HashMap<String, Object> h : rel("MessageDelete", "user", uid, null, null)) hidden.add(str(h.get("msgId")));
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> b : get().list("Broadcast")) if (!hidden.contains(idOf(b))) rows.add(b);
        return rows;
    }

    /** Same province (1), city (2) or district (3) in both users' currentAddressData. */
    private static boolean sameArea(HashMap<String, Object> a, HashMap<String, Object> b, int level) {
        Object x = a.get("currentAddressData"), y = b == null ? null : b.get("currentAddressData");
        if (!(x instanceof Map) || !(y instanceof Map)) return false;
        String[] keys = {"province", "city", "district"};
        for (int i = 0; i < Math.min(level, 3); i++) {
            String s = norm(((Map<?, ?>) x).get(keys[i]));
            if (s.isEmpty() || !s.equals(norm(((Map<?, ?>) y).get(keys[i])))) return false;
        }
        return true;
    }

    private static ArrayList<HashMap<String, Object>> outMessages(List<HashMap<String, Object>> rows) {
        ArrayList<HashMap<String, Object>> res = new ArrayList<>();
        for (HashMap<String, Object> b : rows) {
            HashMap<String, Object> m = copy(b);
            embed(m, "publisherLC", LC);
            embed(m, "publisherUser", U);
            res.add(m);
        }
        return res;
    }

    /** A post or comment with its author embedded as createdByData. */
    private static HashMap<String, Object> authored(HashMap<String, Object> row) {
        HashMap<String, Object> m = copy(row);
        m.put("createdByData", plain(row.get("createdBy"), U));
        return m;
    }
}
