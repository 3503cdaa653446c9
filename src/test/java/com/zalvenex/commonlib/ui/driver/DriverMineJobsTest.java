/*
 * Walks the driver home's "mine" tab into each of its screens: the truck certification form,
 * followed logistics centres, searching for and adding one, followed goods, the message board, and
 * orders split by status. Each test seeds its data through the shared helpers or straight through
 * the request manager. It then calls idle() so those requests finish before any screen reads them.
 * Next it opens a screen with mine(row). It checks both the visible texts and the rows ServerStore
 * holds afterwards.
 */
package com.zalvenex.commonlib.ui.driver;

import android.widget.SearchView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The driver home's "mine" tab. */
public class DriverMineJobsTest extends DriverJobsBase {

    /**
     * Callers must be on the driver home. forward() moves the test onto the activity that the
     * tapped row starts.
     */
    private void mine(String row) {
        click(R.id.tab_mine);
        tap(row);
        forward();
    }

    /** Types into ActivityContentInput opened by the cell and confirms. */
    private void input(int cell, String text) {
        // The back() after confirming returns the test to the truck form, so the next click finds
        // the form's own views.
        click(cell);
        forward();
        type(R.id.content_input, text);
        click(R.id.confirmbtn);
        back();
    }

    @Test
    public void truckInfoSubmittedForCertification() {
        driver();
        certify();
        mine("添加车辆信息");
        assertTrue(texts().contains("创建"));
        // Validation runs in a fixed order: photos first, then length. So a bare submit shows the
        // photo toast, and only after both photos does it complain about length.
        click(R.id.verifybtn);
        assertEquals("请先上传车辆图片和行驶证", toast());
        click(R.id.one_layout);
        takePhoto();
        click(R.id.two_layout);
        takePhoto();
        click(R.id.verifybtn);
        assertEquals("请输入车长", toast());
        input(R.id.length, "9.6");
        input(R.id.weight, "30");
        click(R.id.remark);
        tap("高栏");
        click(R.id.lisence);
        forward();
        // The plate is entered key by key on the plate keyboard screen and comes out as 浙A12345.
        for (String key : new String[] {"浙", "A", "1", "2", "3", "4", "5"}) tap(key);
        click(R.id.confirmbtn);
        back();
        // The form formats its values: 9.6 shows as "9.6米" and 30 as "30.0T".
        assertTrue(texts().contains("9.6米") && texts().contains("30.0T") && texts().contains("浙A12345"));
        click(R.id.verifybtn);
        assertEquals("信息上传成功，等待系统审核中", toast());
        back();
        assertTrue(texts().contains("浙A12345") && texts().contains("认证中"));
        // Only one truck exists, so the first Truck row is the one just submitted. It is stored
        // with certified 2, matching the "认证中" shown on the list.
        HashMap<String, Object> truck = ServerStore.get().list("Truck").get(0);
        assertEquals(2, ((Number) truck.get("certified")).intValue());
        assertEquals(30.0, ((Number) truck.get("deadWeight")).doubleValue(), 0);
        assertEquals("高栏", truck.get("truckType"));
        assertTrue(truck.get("photo") != null && truck.get("drivingLicensePic") != null);
    }

    private void lcAndCertifiedDriver() {
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("家具", "浙江省 杭州市 西湖区", "江苏省 南京市 鼓楼区", 2, 13, "平板", 0));
        driver();
        certify();
    }

    @Test
    public void followedLcsCallAndUnfollow() {
        lcAndCertifiedDriver();
        // The follow is made through the request manager rather than the UI, so the test starts on
        // an already filled list.
        BenbenApplication.getInstance().benRequestManager.followLC(lcId, true, null);
        idle();
        mine("关注的物流部");
        assertTrue(texts().contains("顺达物流部") && texts().contains("广州市白云区"));
        click(R.id.wulibu_call);
        // The call button dials the phone that lcPosts saved for the logistics centre.
        assertEquals("tel:02088886666", nextIntent().getDataString());
        longPress("顺达物流部");
        tap("确定");
        assertFalse(texts().contains("顺达物流部"));
        assertTrue(ServerStore.get().list("LCDriver").isEmpty());
    }

    @Test
    public void findAndAddAnLc() {
        lcAndCertifiedDriver();
        mine("关注的物流部");
        tap("添加");
        forward();
        assertTrue(texts().contains("顺达物流部"));
        ((SearchView) find(R.id.searchView)).setQuery("冷链", true);
        idle();
        assertFalse(texts().contains("顺达物流部"));
        ((SearchView) find(R.id.searchView)).setQuery("顺达", true);
        idle();
        tap("顺达物流部");
        forward();
        click(R.id.rightbtn);
        assertEquals("添加成功", toast());
        assertEquals(1, ServerStore.get().list("LCDriver").size());
    }

    @Test
    public void followedGoods() {
        lcAndCertifiedDriver();
        // Only the steel delivery is followed. Its row text joins the name, the weight of 10 that
        // goods() sets, 泡货, the length and the truck type.
        BenbenApplication.getInstance().benRequestManager.followDelivery(idOf("钢材"), 1, null, null);
        idle();
        mine("关注的货源");
        assertTrue(texts().contains("钢材 10吨 泡货 9.6米 高栏"));
        assertFalse(texts().contains("家具"));
        tap("钢材 10吨 泡货 9.6米 高栏");
        forward();
        assertTrue(texts().contains("顺达物流部"));
    }

    /** The driver posts on the board from Mine → 全部消息 and finds the posts in 我的消息. */
    @Test
    public void postsOnTheBoardThenOpensAndDeletesMyMessages() {
        driver();
        certify();
        mine("全部消息");
        // Each post returns to the board with back() after its success toast, so both posts end up
        // on the same list.
        for (String text : new String[] {"明天有空车去长沙", "后天回广州"}) {
            click(R.id.postbtn);
            forward();
            type(R.id.article_etv, text);
            click(R.id.confirmbtn);
            assertEquals("发布成功", toast());
            back();
        }
        assertTrue(texts().contains("明天有空车去长沙") && texts().contains("后天回广州"));
        back();
        mine("我的消息");
        assertTrue(texts().contains("明天有空车去长沙") && texts().contains("后天回广州"));
        tap("明天有空车去长沙");
        forward();
        assertTrue(texts().contains("明天有空车去长沙"));
        back();
        longPress("明天有空车去长沙");
        tap("删除");
        assertEquals("删除成功", toast());
        assertFalse(texts().contains("明天有空车去长沙"));
        // Of the two posts, one Broadcast row remains after the delete.
        assertEquals(1, ServerStore.get().list("Broadcast").size());
    }

    @Test
    public void myOrdersByStatus() {
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("木材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 100));
        driver();
        certify();
        // Both quotes go through the screens. Each pair of back() calls walks back out of the
        // price and detail screens to the goods list, where the next row can be tapped.
        quoteOnScreen("钢材 10吨 泡货 9.6米 高栏", "180");
        back();
        back();
        quoteOnScreen("木材 10吨 泡货 9.6米 高栏", "250");
        back();
        back();
        mine("未接单");
        assertTrue(texts().contains("钢材") && texts().contains("木材"));
        back();
        // lcChoosesQuote signs the driver out, picks the driver's only quote on the steel delivery
        // as the logistics centre, and logs out again. driver() then signs the driver back in.
        lcChoosesQuote(idOf("钢材"));
        driver();
        mine("未接单");
        // The chosen delivery moves from 未接单 to 已接单, while the wood delivery stays unaccepted.
        assertFalse(texts().contains("钢材"));
        assertTrue(texts().contains("木材"));
        back();
        mine("已接单");
        assertTrue(texts().contains("钢材"));
        tap("钢材");
        forward();
        assertTrue(texts().contains("顺达物流部"));
    }
}
