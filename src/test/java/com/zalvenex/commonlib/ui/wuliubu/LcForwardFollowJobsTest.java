/*
 * Covers what a certified LC does with a shipper's delivery: forwarding it at its own price,
 * either to everyone or only to picked drivers, following the shipper, and browsing the shipper's
 * other goods. companyPosts (from LcJobsBase) signs up a shipper, who posts a delivery at 200 per
 * ton. openShippersDelivery then switches the session to the LC and opens that delivery from the
 * global list. Every role shares one ServerStore across logOut and signUp. This lets the tests
 * check raw records afterwards: a forwarded copy is the Delivery that has a parent, and a follow
 * is an LCEnt row.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LC jobs: forward a shipper's delivery, follow the shipper, browse its goods. */
public class LcForwardFollowJobsTest extends LcJobsBase {

    @Test
    public void forwardsADeliveryToTheGroupAtItsOwnPrice() {
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        openShippersDelivery("服装");
        click(R.id.btn_left);
        forward();
        String form = texts();
        // The forward form starts out with the original's price, contact and phone.
        assertTrue(form, form.contains("200.0元/吨") && form.contains("王经理") && form.contains(COMPANY_PHONE));
        click(R.id.transfer_price);
        forward();
        type(R.id.content_input, "180");
        click(R.id.radiobtn_fang);
        click(R.id.confirmbtn);
        back();
        // After the price editor sets 180 and the 方 unit, the form shows 180.0元/方.
        assertTrue(texts().contains("180.0元/方"));
        click(R.id.rightbtn);
        assertEquals("转发成功", toast());
        HashMap<String, Object> copy = forwardedCopy();
        assertEquals(180, ServerStore.toInt(copy.get("price"), 0));
        // The 方 choice selected by radiobtn_fang is stored as priceUnit 1.
        assertEquals(1, ServerStore.toInt(copy.get("priceUnit"), 0));
        // The copy is published under the LC's own centre, looked up from the session user.
        assertEquals(ServerStore.orgId(ServerStore.get().currentUser(), "LogisticsCenter"), ServerStore.idOf(copy.get("publisherLC")));
        // No driver was picked, so the copy has no targetDrivers list.
        assertNull(copy.get("targetDrivers"));
        back();
        back();
        clickRow(list(0), "服装");
        forward();
        // Back on the home page, the original row now shows it was forwarded.
        assertTrue(texts().contains("已转发"));
        click(R.id.btn_left);
        // The same button now opens the copy, whose objectId arrives as the deliveryId extra.
        assertEquals(copy.get("objectId"), forward().getIntent().getStringExtra("deliveryId"));
        assertTrue(texts(), texts().contains("180.0元/方") && texts().contains("撤单"));
    }

    @Test
    public void forwardsToPickedDriversOnlyAndNeedsOne() {
        String picked = driver("13800000001");
        driver("13800000002");
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        openShippersDelivery("服装");
        click(R.id.btn_left);
        forward();
        click(R.id.choosebtn);
        click(R.id.rightbtn);
        // Sending when no target is chosen is refused with a toast.
        assertEquals("请选择转发对象", toast());
        click(R.id.transfer_driver_nearby);
        forward();
        View row = startingWith(current.getWindow().getDecorView(), "13800000001");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        click(row.findViewById(R.id.choosebtn));
        click(R.id.rightbtn);
        back();
        // The form's target label counts the one picked driver.
        assertTrue(texts().contains("转发对象(1)"));
        click(R.id.rightbtn);
        assertEquals("转发成功", toast());
        // targetDrivers holds only the picked driver's id.
        assertEquals(Collections.singletonList(picked), forwardedCopy().get("targetDrivers"));
        logOut();
        signUp(BenbenApplication.clientType.AppDriver, "13800000002");
        // The driver who was not picked sees none of the goods in his first list.
        assertEquals(0, goods(0).size());
        logOut();
        signUp(BenbenApplication.clientType.AppDriver, "13800000001");
        // The picked driver sees the forwarded goods.
        assertEquals(Arrays.asList("服装"), goods(0));
    }

    @Test
    public void followsAndUnfollowsTheShipper() {
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        openShippersDelivery("服装");
        click(R.id.tv_follow);
        assertTrue(texts().contains("已关注"));
        List<HashMap<String, Object>> links = ServerStore.get().list("LCEnt");
        assertEquals(1, links.size());
        // Following creates one LCEnt link whose lc points at the LC's own centre.
        assertEquals(ServerStore.orgId(ServerStore.get().currentUser(), "LogisticsCenter"), ServerStore.idOf(links.get(0).get("lc")));
        click(R.id.tv_follow);
        assertTrue(texts().contains("关注") && !texts().contains("已关注"));
        // A second tap unfollows: the label goes back to 关注 and the link is deleted.
        assertTrue(ServerStore.get().list("LCEnt").isEmpty());
    }

    @Test
    public void browsesTheShippersOtherDeliveries() {
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        // Still signed in as the shipper after companyPosts, so both deliveries have the same
        // publisher.
        publish("大米", "江苏", "南京市", "四川", "成都市", "王经理", COMPANY_PHONE);
        logOut();
        signUp(LC, LC_PHONE);
        // The LC's own delivery must not appear in the shipper's list checked below.
        lcPosts("钢材");
        start(LC);
        next();
        click(R.id.gloabl_btn);
        clickRow(list(0), "服装");
        forward();
        click(R.id.check_delivery_btn);
        forward();
        assertEquals("184", current.getIntent().getStringExtra("driver_follow_type"));
        // Only the shipper's two deliveries, newest first; the LC's 钢材 is left out.
        assertEquals(Arrays.asList("大米", "服装"), goods(current.getWindow().getDecorView()));
        clickRow(current.getWindow().getDecorView(), "大米");
        assertEquals("161", forward().getIntent().getStringExtra("driver_follow_type"));
        assertTrue(texts().contains("大米"));
    }

    /** The LC (certified) signs up and opens the shipper's delivery from the global goods. */
    void openShippersDelivery(String name) {
        // Logs out first, so this works whichever role is signed in.
        logOut();
        signUp(LC, LC_PHONE);
        // Certified before opening, so the forward, follow and check buttons on the detail page
        // are usable.
        certify();
        click(R.id.gloabl_btn);
        clickRow(list(0), name);
        forward();
    }

    String driver(String phone) {
        logOut();
        signUp(BenbenApplication.clientType.AppDriver, phone);
        return BBUser.getCurrentUser().getObjectId();
    }

    static HashMap<String, Object> forwardedCopy() {
        // Original deliveries have no parent, so the first one with a parent is the forwarded
        // copy; if there is none, the test fails with this message.
        for (HashMap<String, Object> d : ServerStore.get().list("Delivery")) if (d.get("parent") != null) return d;
        throw new AssertionError("no forwarded copy");
    }
}
