/*
 * Tests what the app does with the device location, push registration, opened notifications, the
 * wxapi callback activity and the cached first page of taken-order lists. A push is simulated by
 * broadcasting the notification-opened action with a JSON extra that carries pushType. pushTargets
 * sends types 1 to 9 in turn and records what each starts, so one string compares a role's whole
 * routing table.
 */
package com.zalvenex.commonlib.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import com.zalvenex.benbenwuliu.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location tracking, the update check, push registration and opening, the WeChat callback, the local list cache. */
public class LocationPushJobsTest extends AppTestBase {

    /** The session user publishes goods as the goods form does; returns their id. */
    private String publish(String name) {
        // A minimal delivery with only a name and the session user as publisher; idle lets the
        // publish finish before its objectId is read.
        Delivery d = new Delivery();
        d.setName(name);
        BBUser me = new BBUser();
        me.setObjectId(AVUser.getCurrentUser().getObjectId());
        d.setPublisher(me);
        BenbenApplication.getInstance().benRequestManager.publishDelivery(d, null);
        idle();
        return d.getObjectId();
    }

    private void deviceAt(double lat, double lon) {
        // Location permission is granted and GPS is enabled with a last known fix, so code reading
        // the GPS provider's last location gets these coordinates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void currentPositionReachesTheBackend() {
        signUp(BenbenApplication.clientType.AppCompany, "13600000001");
        certify();
        click(R.id.rightbtn);
        forward();
        click(R.id.goods_sendfrom);
        forward();
        // 使用当前位置 with no fix on the device: three retries, no cached city
        click(R.id.selectaddress);
        // Before any fix exists the request gives 定位失败. After deviceAt, the second click stores
        // the point on the current user both as currentLocation and as currentAddressData.gpsData.
        assertEquals("定位失败", toast());
        deviceAt(30.25, 120.17);
        click(R.id.selectaddress);
        Map<?, ?> me = ServerStore.get().currentUser(), at = (Map<?, ?>) me.get("currentLocation");
        assertEquals(30.25, at.get("latitude"));
        assertEquals(120.17, at.get("longitude"));
        assertEquals(at, ((Map<?, ?>) me.get("currentAddressData")).get("gpsData"));
    }

    private void push(int type, String extra) {
        // The broadcast carries the notification-opened action and the app's package as its
        // category, so the app's receiver for that action gets it. idle lets it finish handling.
        Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName());
        // The JSON is built by concatenation: type 1 with extra ,"deliveryId":"x" gives
        // {"pushType":1,"deliveryId":"x"}.
        i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushType\":" + type + extra + "}");
        app().sendBroadcast(i);
        idle();
    }

    /** What opening a notification of each type (1-8, and an unknown 9) starts: screen[/ActivityCommon code], "-" for none. */
    private String pushTargets() {
        StringBuilder b = new StringBuilder();
        for (int t = 1; t <= 9; t++) {
            push(t, "");
            Intent i = nextIntent();
            // An intent with no component records '-'. Otherwise the class name is stripped of its
            // package by the greedy regex, so ...ui.ActivityCommon becomes ActivityCommon, and any
            // driver_follow_type code follows after a slash.
            b.append(t).append(':').append(i.getComponent() == null ? "-" : i.getComponent().getClassName().replaceAll(".*\\.", ""));
            if (i.hasExtra("driver_follow_type")) b.append('/').append(i.getStringExtra("driver_follow_type"));
            b.append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void lcRegistersForPushAndOpensEachType() {
        signUp(BenbenApplication.clientType.AppCompany, "13600000012");
        enterprise();
        String goods = publish("钢材");
        logOut();
        signUp(BenbenApplication.clientType.AppLC, "13600000002");
        // The company signed up first, so the LC's installation is the second row. It holds this
        // device's push registration id, the lc tag and the phone as alias.
        HashMap<String, Object> reg = ServerStore.get().list("Installation").get(1);
        assertEquals(JPushInterface.getRegistrationID(app()), reg.get("registrationId"));
        assertEquals("lc", reg.get("tag"));
        assertEquals("13600000002", reg.get("alias"));
        // The update check finds no update and shows nothing
        Dialog shown = ShadowDialog.getLatestDialog();
        // The check passes if no dialog was ever created or the latest one is not showing.
        assertTrue(shown == null || !shown.isShowing());
        assertEquals("1:ActivityCommon/161 2:ActivityDriverDetail 3:- 4:- 5:ActivityCommon/13 6:ActivityCommon/3 "
                + "7:ActivityCommon/12 8:- 9:ActivityHomePage", pushTargets());
        // The shared intentParam slot already holds another delivery. A type 1 push with a
        // deliveryId must show the pushed goods and leave that held object's name unchanged.
        Delivery wood = new Delivery();   // what an earlier detail was handed, still in the shared slot
        wood.setName("木材");
        BenbenApplication.getInstance().intentParam.put("activity_param", wood);
        push(1, ",\"deliveryId\":\"" + goods + "\"");
        next();
        assertTrue(texts().contains("货源详情") && texts().contains("钢材"));
        assertEquals("木材", wood.getName());
    }

    @Test
    public void driverOpensEachPushType() {
        signUp(BenbenApplication.clientType.AppDriver, "13600000003");
        // Each role tags its installation differently (driver here, ent for a company), and the
        // same type routes differently per role: type 1 opens goods detail for a driver but
        // nothing for a company.
        assertEquals("driver", ServerStore.get().list("Installation").get(0).get("tag"));
        assertEquals("1:ActivityDriverGoodsDetail 2:- 3:ActivityCommon/8 4:- 5:- 6:ActivityCommon/3 7:- "
                + "8:ActivityDriverGoodsDetail 9:ActivityDriverHomePage", pushTargets());
    }

    @Test
    public void companyOpensItsProfileAndHomeFromPushesAndLoggedOutTheLogin() {
        signUp(BenbenApplication.clientType.AppCompany, "13600000004");
        assertEquals("ent", ServerStore.get().list("Installation").get(0).get("tag"));
        assertEquals("1:- 2:- 3:- 4:- 5:- 6:ActivityCommon/3 7:ActivityCommon/12 8:- 9:ActivityCompanyHomePage", pushTargets());
        push(6, "");
        next();
        // For a logged-in company, type 6 opens the personal info screen showing its phone. After
        // logout the same push leads to ActivityPhoneLogin.
        assertTrue(texts().contains("个人信息|设置|头像") && texts().contains("13600000004"));
        logOut();
        push(6, "");
        assertEquals(ActivityPhoneLogin.class, next().getClass());
    }

    @Test
    public void weChatCallbackCloses() {
        Intent i = new Intent().setComponent(new ComponentName(app().getPackageName(), "com.zalvenex.benbenwuliu.wxapi.WXEntryActivity"));
        // Resolving the component checks that the manifest entry is exported, and setup alone must
        // leave the activity finishing.
        assertTrue(app().getPackageManager().resolveActivity(i, 0).activityInfo.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
    }


    /**
     * A taken-order list keeps its first page in the local cache and shows it from there until pulled to
     * refresh; 未接单 keeps no copy and always shows the server's current list.
     */
    @Test
    public void orderListShowsItsCachedPageUntilPulledToRefresh() {
        signUp(BenbenApplication.clientType.AppCompany, "13400000001");
        // Each published delivery is set to status 3 before the 已接单 list is opened.
        BenbenApplication.getInstance().benRequestManager.updateDeliveryStatus(publish("钢材"), 3, null);
        click(R.id.tab_mine);
        clickText("已接单");
        forward();
        assertTrue(texts().contains("钢材"));
        back();
        BenbenApplication.getInstance().benRequestManager.updateDeliveryStatus(publish("水泥"), 3, null);
        clickText("已接单");
        forward();
        assertTrue(texts().contains("钢材"));
        // 水泥 exists on the server but is missing on reopening, which tells the cached page apart
        // from a fresh fetch. pull then reloads and shows it.
        assertFalse(texts().contains("水泥"));
        pull();
        assertTrue(texts().contains("钢材") && texts().contains("水泥"));
        back();
        publish("木材");
        clickText("未接单");
        forward();
        assertTrue(texts().contains("木材"));
        back();
        publish("砖块");
        clickText("未接单");
        forward();
        // Unlike 已接单, the 未接单 list shows the newly published 砖块 on its second opening without a
        // pull.
        assertTrue(texts().contains("木材") && texts().contains("砖块"));
    }
}
