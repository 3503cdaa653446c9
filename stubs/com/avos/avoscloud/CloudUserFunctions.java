// Stand-in for the LeanCloud app's cloud functions, part 1: users, logistics centres (LC), enterprises,
// trucks, the fleet, follows, certification and push registration. Each benXxx does the real work over
// ServerStore; AVCloud.callFunctionInBackground finds them by name.
package com.avos.avoscloud;

import static com.avos.avoscloud.ServerStore.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CloudUserFunctions {
    private static final String USER = "_User", LC = "LogisticsCenter", ENT = "Enterprise", TRUCK = "Truck";
    // Server-only relations: LCDriver{lc, driver} (fleet = drivers following an LC), LCEnt{lc, ent} (contracts)
    private static final String LC_DRIVER = "LCDriver", LC_ENT = "LCEnt";
    private static final int ROLE_COMPANY = 100, ROLE_DRIVER = 500;

    private CloudUserFunctions() {}

    // ---- profile, location, trucks ----

    static Object benGetMyProfile(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me(), at = geo(p.get("curLocation"));
        if (at != null) {
            me.put("currentLocation", at);
            get().touch(me);
        }
        return userMap(me);
    }

    static Object benUpdateCurrentAddress(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        if (geo(p.get("currentLocation")) != null) me.put("currentLocation", geo(p.get("currentLocation")));
        HashMap<String, Object> a = new HashMap<String, Object>();
        putIf(a, "province", p.get("currentProvince"));
        putIf(a, "city", p.get("currentCity"));
        putIf(a, "district", p.get("currentDistrict"));
        putIf(a, "name", p.get("currentAddrDetails"));
        // gpsData must be present whenever a province is (DriverAdapter); (0,0) reads as "unknown"
        HashMap<String, Object> at = geo(me.get("currentLocation"));
        a.put("gpsData", at != null ? at : geoPoint(0, 0));
        me.put("currentAddressData", a);
        get().touch(me);
        return Boolean.TRUE;
    }

    static Object benGetDriverProfile(Map<String, Object> p) throws AVException {
        return userMap(need(USER, p.get("driverId")));
    }

    static Object benGetMyTruck(Map<String, Object> p) throws AVException {
        HashMap<String, Object> t = truckOf(me());
        if (t == null) throw error(101, "还没有车辆信息");
        return truckMap(t);
    }

    static Object benGetTruckProfile(Map<String, Object> p) throws AVException {
        return truckMap(need(TRUCK, p.get("truckId")));
    }

    // ---- logistics centres and enterprises ----

    // An LC user without an LC gets an empty one (the login needs its id); a company caller gets its
    // enterprise (ActiviyCompanyCerInfo loads through this call); drivers have none.
    static Object benGetMyLC(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        int role = toInt(me.get("role"), 0);
        if (role == ROLE_DRIVER) throw error(101, "没有物流部");
        return orgMap(myOrg(me, role == ROLE_COMPANY ? ENT : LC, true));
    }

    // The caller's own enterprise (created or joined and accepted); none (null) otherwise, so the
    // company mine tab offers find/join. Certification (benGetMyLC) creates one.
    static Object benGetMyEnt(Map<String, Object> p) throws AVException {
        HashMap<String, Object> ent = orgOf(me(), ENT);
        return ent == null ? null : orgMap(ent);
    }

    static Object benGetLCProfile(Map<String, Object> p) throws AVException {
        return orgMap(need(LC, p.get("lcId")));
    }

    static Object benGetEntProfile(Map<String, Object> p) throws AVException {
        return orgMap(need(ENT, p.get("entId")));
    }

    static Object benGetLCList(Map<String, Object> p) throws AVException {
        return orgList(orgs(LC, null), p);
    }

    static Object benFindLC(Map<String, Object> p) throws AVException {
        return orgList(orgs(LC, p.get("keyword")), p);
    }

    static Object benGetDefaultLCList(Map<String, Object> p) throws AVException {
        return orgList(orgs(LC, null), p);
    }

    static Object benFindEnt(Map<String, Object> p) throws AVException {
        return orgList(orgs(ENT, p.get("keyword")), p);
    }

    static Object benGetDefaultEntList(Map<String, Object> p) throws AVException {
        return orgList(orgs(ENT, null), p);
    }

    // Joining an LC as staff: pending (adminStatus 1) until its creator accepts (benSetAdminStatus).
    static Object benSelectMyLC(Map<String, Object> p) throws AVException {
        return select(LC, "myLC", p.get("logisticsCenterId"));
    }

    static Object benSelectMyEnt(Map<String, Object> p) throws AVException {
        return select(ENT, "myEnt", p.get("enterpriseId"));
    }

    // ---- contracts between an LC and an enterprise (LCEnt) ----

    static Object benAddContractedEnt(Map<String, Object> p) throws AVException {
        return setRel(LC_ENT, "lc", LC, orgId(me(), LC), "ent", ENT, str(p.get("enterpriseId")), toInt(p.get("action"), 1) == 1);
    }

    static Object benSetContractedLC(Map<String, Object> p) throws AVException {
        return setRel(LC_ENT, "lc", LC, str(p.get("lcId")), "ent", ENT, orgId(me(), ENT), toInt(p.get("action"), 1) == 1);
    }

    static Object benEntIsFollowed(Map<String, Object> p) throws AVException {
        return Boolean.valueOf(!rel(LC_ENT, "lc", orgId(me(), LC), "ent", str(p.get("entId"))).isEmpty());
    }

    static Object benGetContractedEnt(Map<String, Object> p) throws AVException {
        String lcId = isBlank(p.get("bindId")) ? orgId(me(), LC) : str(p.get("bindId"));
        return wrapped(page(rel(LC_ENT, "lc", lcId, null, null), p), "ent", ENT, "contractedEnt");
    }

    static Object benGetContractedLC(Map<String, Object> p) throws AVException {
        String entId = isBlank(p.get("bindId")) ? orgId(me(), ENT) : str(p.get("bindId"));
        return wrapped(page(rel(LC_ENT, "ent", entId, null, null), p), "lc", LC, "contractedLC");
    }

    // ---- follows: a driver follows an LC (LCDriver); a company's "follow" is its contract (LCEnt) ----

    static Object benFollowLC(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        boolean on = toInt(p.get("action"), 1) == 1;
        if (toInt(me.get("role"), 0) == ROLE_COMPANY) {
            return setRel(LC_ENT, "lc", LC, str(p.get("lcId")), "ent", ENT, orgId(me, ENT), on);
        }
        return setRel(LC_DRIVER, "lc", LC, str(p.get("lcId")), "driver", USER, idOf(me), on);
    }

    static Object benLCIsFollowed(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        String lcId = str(p.get("logisticsCenterId"));
        if (toInt(me.get("role"), 0) == ROLE_COMPANY) {
            return Boolean.valueOf(!rel(LC_ENT, "lc", lcId, "ent", orgId(me, ENT)).isEmpty());
        }
        return Boolean.valueOf(!rel(LC_DRIVER, "lc", lcId, "driver", idOf(me)).isEmpty());
    }

    static Object benGetMyFollowedLC(Map<String, Object> p) throws AVException {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> link : page(rel(LC_DRIVER, "driver", idOf(me()), null, null), p)) {
            HashMap<String, Object> lc = get().find(LC, idOf(link.get("lc")));
            if (lc != null) out.add(orgMap(lc));
        }
        return out;
    }

    // ---- drivers and the fleet ----

    static Object benGetDriverList(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        int filter = toInt(p.get("filter"), 0);
        Set<String> fleet = null;
        if (filter == 1 || !isBlank(p.get("bindId"))) {
            fleet = new HashSet<String>();
            String lcId = isBlank(p.get("bindId")) ? orgId(me, LC) : str(p.get("bindId"));
            for (HashMap<String, Object> link : rel(LC_DRIVER, "lc", lcId, null, null)) fleet.add(idOf(link.get("driver")));
        }
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> u : drivers()) {
            if ((fleet == null || fleet.contains(idOf(u))) && driverFits(u, p)) rows.add(u);
        }
        if (filter == 2 || p.get("curLocation") != null) return users(nearest(rows, at(p, me), p));
        return users(page(rows, p));
    }

    static Object benSearchDriver(Map<String, Object> p) throws AVException {
        return benGetDriverList(p);
    }

    static Object benFindDriver(Map<String, Object> p) throws AVException {
        return benGetDriverList(p);
    }

    static Object benGetDefaultDriverList(Map<String, Object> p) throws AVException {
        return users(nearest(drivers(), at(p, me()), p));
    }

    static Object benAddDriver(Map<String, Object> p) throws AVException {
        String lcId = isBlank(p.get("lcId")) ? orgId(me(), LC) : str(p.get("lcId"));
        return setRel(LC_DRIVER, "lc", LC, lcId, "driver", USER, str(p.get("driverId")), toInt(p.get("action"), 1) == 1);
    }

    static Object benGetMyDriver(Map<String, Object> p) throws AVException {
        String lcId = isBlank(p.get("bindId")) ? orgId(me(), LC) : str(p.get("bindId"));
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> link : page(rel(LC_DRIVER, "lc", lcId, null, null), p)) {
            HashMap<String, Object> u = get().find(USER, idOf(link.get("driver")));
            if (u != null) out.add(userMap(u));
        }
        return out;
    }

    static Object benDriverIsFollowed(Map<String, Object> p) throws AVException {
        return Boolean.valueOf(!rel(LC_DRIVER, "lc", orgId(me(), LC), "driver", str(p.get("driverId"))).isEmpty());
    }

    // ---- certification and admins ----

    static Object benRequestEntCert(Map<String, Object> p) throws AVException {
        return requestCert(ENT, p.get("entId"));
    }

    static Object benRequestLCCert(Map<String, Object> p) throws AVException {
        return requestCert(LC, p.get("lcId"));
    }

    static Object benRequestTruckCert(Map<String, Object> p) throws AVException {
        return requestCert(TRUCK, p.get("truckId"));
    }

    static Object benGetEntAdminList(Map<String, Object> p) throws AVException {
        return admins(need(ENT, p.get("entId")), "myEnt", p);
    }

    static Object benGetLCAdminList(Map<String, Object> p) throws AVException {
        return admins(need(LC, p.get("lcId")), "myLC", p);
    }

    // action 1 accepts (stored as 2: 1 is shown as "pending"), 0 declines; only the org's creator may.
    static Object benSetAdminStatus(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me(), u = need(USER, p.get("userId"));
        if (!ownedBy(me, get().find(LC, idOf(u.get("myLC")))) && !ownedBy(me, get().find(ENT, idOf(u.get("myEnt"))))) {
            throw error(119, "无权操作");
        }
        u.put("adminStatus", toInt(p.get("action"), 0) == 1 ? 2 : 0);
        get().touch(u);
        return Boolean.TRUE;
    }

    // ---- push registration ----

    static Object benRegisterJpush(Map<String, Object> p) throws AVException {
        HashMap<String, Object> me = me();
        String regId = isBlank(p.get("registerationId")) ? "" : str(p.get("registerationId"));
        HashMap<String, Object> row = null;
        for (HashMap<String, Object> r : get().list("Installation")) {
            // a device is one installation; without an id, one per user
            if (regId.equals(r.get("registrationId")) && (!regId.isEmpty() || idOf(me).equals(idOf(r.get("user"))))) row = r;
        }
        HashMap<String, Object> f = new HashMap<String, Object>();
        f.put("user", pointer(USER, idOf(me)));
        f.put("registrationId", regId);
        putIf(f, "tag", p.get("tag"));
        putIf(f, "alias", p.get("alias"));
        putIf(f, "platform", p.get("platform"));
        if (row == null) {
            get().insert("Installation", f);
        } else {
            row.putAll(f);
            get().touch(row);
        }
        return Boolean.TRUE;
    }

    // ---- private helpers (the ones both function files need are in ServerStore) ----

    private static void putIf(Map<String, Object> m, String key, Object v) {
        if (v != null) m.put(key, v);
    }

    private static HashMap<String, Object> myOrg(HashMap<String, Object> me, String cls, boolean create) throws AVException {
        HashMap<String, Object> o = orgOf(me, cls);
        if (o == null && create) {
            HashMap<String, Object> f = new HashMap<String, Object>();
            f.put("createdBy", pointer(USER, idOf(me)));
            f.put("certified", 0);
            o = get().insert(cls, f);
            String key = LC.equals(cls) ? "myLC" : "myEnt";
            if (me.get(key) == null) {
                me.put(key, pointer(cls, idOf(o)));   // a pending selection of another one stays
                get().touch(me);
            }
        }
        if (o == null) throw error(101, LC.equals(cls) ? "没有物流部" : "没有企业");
        return o;
    }

    private static Object select(String cls, String key, Object orgId) throws AVException {
        HashMap<String, Object> me = me(), org = need(cls, orgId);
        me.put(key, pointer(cls, idOf(org)));
        me.put("adminStatus", ownedBy(me, org) ? 2 : 1);
        get().touch(me);
        return Boolean.TRUE;
    }

    private static Object requestCert(String cls, Object id) throws AVException {
        HashMap<String, Object> me = me(), row = need(cls, id);
        if (!ownedBy(me, row)) throw error(119, "无权操作");
        row.put("certified", 2);
        get().touch(row);
        return Boolean.TRUE;
    }

    private static ArrayList<HashMap<String, Object>> admins(HashMap<String, Object> org, String key, Map<String, Object> p) {
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> u : rel(USER, key, idOf(org), null, null)) {
            if (!ownedBy(u, org)) rows.add(u);
        }
        return users(page(rows, p));
    }

    private static ArrayList<HashMap<String, Object>> wrapped(List<HashMap<String, Object>> links, String key, String cls, String as) {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> link : links) {
            HashMap<String, Object> o = get().find(cls, idOf(link.get(key)));
            if (o == null) continue;
            HashMap<String, Object> w = new HashMap<String, Object>();
            w.put(as, orgMap(o));
            out.add(w);
        }
        return out;
    }

    // Named LCs / enterprises (the empty ones made for new users are not listed), matching the keyword.
    private static List<HashMap<String, Object>> orgs(String cls, Object keyword) {
        String kw = isBlank(keyword) ? null : str(keyword).trim();
        List<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> o : get().list(cls)) {
            if (!isBlank(o.get("name")) && (kw == null || has(o, kw, "name", "address", "phone", "phone1", "phone2"))) out.add(o);
        }
        return out;
    }

    private static ArrayList<HashMap<String, Object>> orgList(List<HashMap<String, Object>> rows, Map<String, Object> p) {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> o : page(rows, p)) out.add(orgMap(o));
        return out;
    }

    private static boolean has(Map<String, ?> row, String kw, String... keys) {
        for (String k : keys) {
            String v = str(row.get(k));
            if (v != null && v.contains(kw)) return true;
        }
        return false;
    }

    private static List<HashMap<String, Object>> drivers() {
        List<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> u : get().list(USER)) {
            if (toInt(u.get("role"), 0) == ROLE_DRIVER) out.add(u);
        }
        return out;
    }

    // DriverSearchInfo criteria (benGetDriverList) plus the keyword of benFindDriver /
    // DriverSearchDetail (phone, name or plate); absent keys don't restrict.
    private static boolean driverFits(HashMap<String, Object> u, Map<String, Object> p) {
        HashMap<String, Object> t = truckOf(u);
        Map<String, Object> tk = t == null ? new HashMap<String, Object>() : t;
        String kw = str(p.get("keyword")), note = str(p.get("note")), type = str(tk.get("truckType"));
        if (!isBlank(kw) && !has(u, kw.trim(), "mobilePhoneNumber", "name", "username") && !has(tk, kw.trim(), "licenseNumber")) return false;
        double len = toDouble(p.get("len"), 0), dw = toDouble(p.get("deadweight"), 0);
        int pref = toInt(p.get("preferredType"), 0);
        if (!isBlank(note) && (type == null || !type.contains(note.trim()))) return false;
        if (len > 0 && Math.abs(toDouble(tk.get("length"), 0) - len) > 0.05) return false;
        // the UI puts the index of its 拉货偏好 list into deadweight: small values are a preferredType
        if (dw > 0 && (dw <= 2 ? toInt(u.get("preferredType"), 0) != (int) dw : toDouble(tk.get("deadWeight"), 0) < dw)) return false;
        if (pref > 0 && toInt(u.get("preferredType"), 0) != pref) return false;
        if (toInt(p.get("driverStatus"), 0) == 1 && toInt(u.get("isFree"), 0) != 1 && !freeFromToday(u)) return false;
        return within(u.get("currentAddressData"), p.get("driverAddress"))
                && within(u.get("fromAddressData"), p.get("fromAddress"))
                && within(u.get("toAddressData"), p.get("toAddress"));
    }

    private static boolean freeFromToday(Map<String, ?> u) {
        Date free = toDate(u.get("freeTime"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return u.get("fromAddressData") != null && free != null && !free.before(c.getTime());
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> geo(Object g) {
        if (!(g instanceof Map)) return null;
        Map<String, ?> m = (Map<String, ?>) g;
        if (toDouble(m.get("latitude"), 0) == 0 && toDouble(m.get("longitude"), 0) == 0) return null;
        return copy(m);
    }

    private static HashMap<String, Object> geoPoint(double lat, double lng) {
        HashMap<String, Object> g = new HashMap<String, Object>();
        g.put("__type", "GeoPoint");
        g.put("latitude", lat);
        g.put("longitude", lng);
        return g;
    }

    // Where "near" is measured from: the curLocation sent, else the caller's stored location.
    private static Object at(Map<String, Object> p, Map<String, ?> me) {
        return geo(p.get("curLocation")) != null ? geo(p.get("curLocation")) : geo(me.get("currentLocation"));
    }

    // Users nearest first (unknown locations last, newest first among equals), then paged like ServerStore.page.
    private static ArrayList<HashMap<String, Object>> nearest(List<HashMap<String, Object>> rows, final Object from, Map<String, Object> p) {
        ArrayList<HashMap<String, Object>> sorted = newestFirst(rows);
        Collections.sort(sorted, (a, b) -> Double.compare(distanceKm(a.get("currentLocation"), from), distanceKm(b.get("currentLocation"), from)));
        return slice(sorted, p);
    }

    private static ArrayList<HashMap<String, Object>> users(List<HashMap<String, Object>> rows) {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> u : rows) out.add(userMap(u));
        return out;
    }

    // An LC / enterprise with createdBy as a Pointer (getCreatedBy) and its creator embedded as createdByData.
    private static HashMap<String, Object> orgMap(Map<String, ?> o) {
        HashMap<String, Object> m = copy(o);
        HashMap<String, Object> by = get().find(USER, idOf(o.get("createdBy")));
        if (by != null) {
            m.put("createdBy", pointer(USER, idOf(by)));
            m.put("createdByData", userMap(by));
        }
        return m;
    }
}
