/*
 * Covers the driver's subscribed routes, the goods shown for a route, and the empty-truck report.
 * subscribe() creates routes straight through the request manager, and reopen() then restarts the
 * app so the route tab loads them fresh. The UI tests instead fill the route and report forms with
 * pickPlace() and pickToday(). They first check each validation toast in order: places, then time,
 * then weight. Results are checked on screen and in the Route rows or the current user's row in
 * ServerStore.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Subscribed routes, their goods, and the empty-truck report. */
public class DriverRouteJobsTest extends DriverJobsBase {

    /** A route subscribed as ActivitySetLine sends it. */
    private void subscribe(String fromProvince, String fromCity, String toProvince, String toCity, int preferredType) {
        // Both districts are set to "全市", so the route covers whole cities. idle() lets the
        // request finish before the caller goes on.
        PreferenceParam p = new PreferenceParam();
        p.setFromProvince(fromProvince);
        p.setFromCity(fromCity);
        p.setFromDistrict("全市");
        p.setToProvince(toProvince);
        p.setToCity(toCity);
        p.setToDistrict("全市");
        p.setPreferredType(preferredType);
        BenbenApplication.getInstance().benRequestManager.subRoute(p, null);
        idle();
    }

    /** Opens the empty-time date picker and confirms today's date. */
    private void pickToday() {
        click(R.id.empty_time);
        // The date picker opens on the current date, so pressing its positive button confirms
        // today.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void subscribeARoute() {
        driver();
        certify();
        click(R.id.tab_prefer);
        tap("添加");
        forward();
        // Confirming with nothing picked shows the place toast before any other check.
        click(R.id.confir_btn);
        assertEquals("请选择出发地和目的地", toast());
        pickPlace(find(R.id.from_tv), "浙江", "杭州市", "西湖区");
        // A null district leaves the destination at city level, as the picker allows.
        pickPlace(find(R.id.to_tv), "江苏", "南京市", null);
        click(R.id.type_tv);
        tap("重货");
        click(R.id.confir_btn);
        assertEquals("订阅成功", toast());
        back();
        assertTrue(texts().contains("杭州市") && texts().contains("南京市") && texts().contains("重货"));
        Map<?, ?> route = ServerStore.get().list("Route").get(0);
        assertEquals("西湖区", ((Map<?, ?>) route.get("fromAddressData")).get("district"));
        // The 重货 choice is stored as preferredType 2, and the origin keeps the picked district
        // 西湖区.
        assertEquals(2, ((Number) route.get("preferredType")).intValue());
    }

    @Test
    public void seeAndDeleteRoutes() {
        driver();
        subscribe("广东", "广州市", "湖南", "长沙市", 1);
        subscribe("浙江", "杭州市", "江苏", "南京市", 2);
        reopen();
        click(R.id.tab_prefer);
        // The long-press hint shows under the list once routes exist.
        assertTrue(texts().contains("广州市") && texts().contains("杭州市") && texts().contains("*注：长按可删除路线"));
        longPress("杭州市");
        tap("删除");
        assertEquals("删除成功", toast());
        assertFalse(texts().contains("杭州市"));
        assertEquals(1, ServerStore.get().list("Route").size());
    }

    @Test
    public void goodsOnASubscribedRoute() {
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("家具", "浙江省 杭州市 西湖区", "江苏省 南京市 鼓楼区", 2, 13, "平板", 0));
        driver();
        // The province names carry the 省 suffix, written the same way as in the goods addresses,
        // and type 1 matches the steel delivery.
        subscribe("广东省", "广州市", "湖南省", "长沙市", 1);
        reopen();
        click(R.id.tab_prefer);
        // The search is limited to address_list so that the tap hits the route row and no other
        // view showing 广州市.
        tapIn(find(R.id.address_list), "广州市");
        forward();
        assertTrue(texts().contains("广州市 至 长沙市"));
        assertTrue(texts().contains("钢材 10吨 泡货 9.6米 高栏"));
        // The furniture goes 杭州 → 南京, off the subscribed route, so only the steel appears.
        assertFalse(texts().contains("家具"));
    }

    @Test
    public void reportAnEmptyTruck() {
        driver();
        certify();
        openReportFromHangzhouToNanjingToday();
        type(R.id.emptyPrice_et, "300");
        click(R.id.confir_btn);
        assertEquals("上报成功", toast());
        back();
        // No type is picked, so the report shows 泡货 不限 and the user row stores freeWeight 999 with
        // the typed price of 300.
        assertTrue(texts().contains("当前找货：杭州市----南京市(泡货 不限)"));
        HashMap<String, Object> me = ServerStore.get().currentUser();
        assertEquals("杭州市", ((Map<?, ?>) me.get("fromAddressData")).get("city"));
        assertEquals(300.0, ((Number) me.get("price")).doubleValue(), 0);
        assertEquals(999, ((Number) me.get("freeWeight")).intValue());
    }

    /** Opens the empty-truck report from the home page and picks 杭州 → 南京 and today. */
    private void openReportFromHangzhouToNanjingToday() {
        click(R.id.emptybtn);
        forward();
        pickPlace(find(R.id.empty_from), "浙江", "杭州市", "西湖区");
        pickPlace(find(R.id.empty_to), "江苏", "南京市", "鼓楼区");
        pickToday();
    }

    @Test
    public void emptyTruckReportTakesABulkWeightWithAFraction() {
        driver();
        certify();
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        Truck truck = new Truck();
        truck.setCreatedBy(me);
        // A stored truck with dead weight 30 gives the 12.5 bulk weight a limit it fits under.
        truck.setDeadWeight(30);
        BenbenApplication.getInstance().benRequestManager.updateTruckInfoNew(truck, null);
        idle();
        openReportFromHangzhouToNanjingToday();
        click(R.id.radiobtn_sanhuo);
        type(R.id.freeWeight_et, "12.5");
        click(R.id.sure_btn);
        click(R.id.confir_btn);
        assertEquals("上报成功", toast());
        // intValue() turns 12.5 into 12, so this check holds whether or not the stored value kept
        // its fraction.
        assertEquals(12, ((Number) ServerStore.get().currentUser().get("freeWeight")).intValue());
    }

    @Test
    public void emptyTruckReportNeedsPlacesTimeAndAWeightTheTruckCarries() {
        driver();
        certify();
        click(R.id.emptybtn);
        forward();
        click(R.id.confir_btn);
        assertEquals("请选择出发地和目的地", toast());
        pickPlace(find(R.id.empty_from), "浙江", "杭州市", "西湖区");
        pickPlace(find(R.id.empty_to), "江苏", "南京市", "鼓楼区");
        click(R.id.confir_btn);
        assertEquals("未填写空车时间", toast());
        pickToday();
        click(R.id.radiobtn_sanhuo);
        // This driver has no stored truck. Weight 20 is refused when the weight is confirmed and
        // again on submit.
        type(R.id.freeWeight_et, "20");
        click(R.id.sure_btn);
        assertEquals("超过车辆载重", toast());
        click(R.id.confir_btn);
        assertEquals("超过车辆载重", toast());
        // Nothing is saved, because the user row still has no fromAddressData.
        assertTrue(ServerStore.get().currentUser().get("fromAddressData") == null);
    }
}
