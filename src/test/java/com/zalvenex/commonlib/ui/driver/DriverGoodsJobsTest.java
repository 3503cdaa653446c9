/*
 * Checks the driver's side of the goods: a logistics centre posts a steel and a furniture load,
 * and a driver browses, filters, searches, opens details, quotes, calls the contact and follows
 * the centre. Setup and navigation come from DriverJobsBase. Checks read the screen texts and the
 * Quote and LCDriver rows. Several tests share steelAndFurniture and openSteelCertified, so the
 * two loads and their row texts stay the same from test to test.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The driver's goods, their detail, quotes, the contact and the publishing LC. */
public class DriverGoodsJobsTest extends DriverJobsBase {

    @Test
    public void browseGoodsFilteredByTypeTruckAndRoute() {
        // The two loads differ in route, length, truck type, price and the fourth argument, so
        // each filter should keep exactly one of them.
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("家具", "浙江省 杭州市 西湖区", "江苏省 南京市 鼓楼区", 2, 13, "平板", 0));
        driver();
        assertTrue(texts().contains("钢材") && texts().contains("家具"));
        click(R.id.two_filter);
        // Each filter is reset before the next one is tried, so every check sees one filter alone.
        tap("零担");
        assertTrue(texts().contains("家具"));
        assertFalse(texts().contains("钢材"));
        click(R.id.two_filter);
        tap("不限");
        click(R.id.one_filter);
        tap("9.6米");
        tap("高栏");
        tap("确定");
        assertTrue(texts().contains("钢材"));
        assertFalse(texts().contains("家具"));
        click(R.id.one_filter);
        tap("车长不限");
        tap("不限车型");
        tap("确定");
        click(R.id.three_filter);
        // The sending place picked here matches only 家具's origin.
        pickPlace(find(R.id.selectaddress).findViewById(R.id.send_from).findViewById(R.id.input_tv), "浙江", "杭州市", "西湖区");
        click(find(R.id.selectaddress).findViewById(R.id.sure_btn));
        assertTrue(texts().contains("家具"));
        assertFalse(texts().contains("钢材"));
    }

    /**
     * The 钢材 row text, used both to find that row and to tap it.
     */
    private static final String STEEL = "钢材 10吨 泡货 9.6米 高栏";

    private void steelAndFurniture() {
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("家具", "浙江省 杭州市 西湖区", "江苏省 南京市 鼓楼区", 2, 13, "平板", 0));
    }

    @Test
    public void quotedTabListsOnlyTheGoodsIQuotedOn() {
        steelAndFurniture();
        driver();
        quote(idOf("钢材"), 150);
        // Reopening reloads the lists so the quoted tab shows the new quote.
        reopen();
        click(R.id.priced_btn);
        assertTrue(pageTexts(R.id.delivery_view_pager).contains(STEEL));
        assertFalse(pageTexts(R.id.delivery_view_pager).contains("家具"));
    }

    @Test
    public void chosenQuoteShowsAsWonAndLeavesTheOpenList() {
        steelAndFurniture();
        driver();
        quote(idOf("钢材"), 150);
        // After the centre chooses this driver's quote, the driver signs in again. 钢材 now sits
        // under received goods and is gone from the open list.
        lcChoosesQuote(idOf("钢材"));
        driver();
        click(R.id.received_delivery_btn);
        assertTrue(pageTexts(R.id.delivery_view_pager).contains(STEEL));
        click(R.id.gloabl_btn);
        assertFalse(pageTexts(R.id.delivery_view_pager).contains(STEEL));
        assertTrue(pageTexts(R.id.delivery_view_pager).contains("家具"));
    }

    @Test
    public void deliveryDetail() {
        steelAndFurniture();
        driver();
        tap(STEEL);
        forward();
        String shown = texts();
        // Each failure message carries the whole screen text.
        for (String s : new String[] {"钢材", "120.0元/吨", "整车", "9.6米", "高栏", "王经理", "13911112222", "顺达物流部", "广州市白云区", "报价", "关注"})
            assertTrue(s + " in " + shown, shown.contains(s));
    }

    @Test
    public void quoteAPriceThenSeeMyQuote() {
        steelAndFurniture();
        driver();
        certify();
        quoteOnScreen(STEEL, "150");
        assertEquals("报价成功", toast());
        back();
        assertTrue(texts().contains("已报价"));
        // The stored quote holds 150.0, parsed from the typed "150".
        assertEquals(150.0, ((Number) ServerStore.get().list("Quote").get(0).get("price")).doubleValue(), 0);
        click(R.id.btn_left);
        forward();
        assertTrue(texts().contains("150.0元/吨"));
        // Reopening my own quote shows it read-only: the confirm button is gone.
        assertEquals(View.GONE, find(R.id.confirmbtn).getVisibility());
    }

    @Test
    public void quotingNeedsCertificationAndAPrice() {
        steelAndFurniture();
        driver();
        tap(STEEL);
        forward();
        click(R.id.btn_left);
        // Quoting before certification opens ActivityCommonPop.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.btn_left);
        forward();
        click(R.id.goods_price);
        forward();
        // An empty price is confirmed, so submitting the quote is refused and no Quote row
        // appears.
        type(R.id.content_input, "");
        click(R.id.confirmbtn);
        back();
        click(R.id.confirmbtn);
        assertEquals("请输入报价", toast());
        assertTrue(ServerStore.get().list("Quote").isEmpty());
    }

    @Test
    public void searchGoodsByKeyword() {
        steelAndFurniture();
        driver();
        tap("搜索");
        forward();
        click(R.id.search_btn);
        // An empty keyword is refused before any search runs.
        assertEquals("请输入搜索关键词", toast());
        type(R.id.search_et, "长沙");
        click(R.id.search_btn);
        // 长沙 matches only the steel load's destination.
        assertTrue(texts().contains(STEEL));
        assertFalse(texts().contains("家具"));
        type(R.id.search_et, "冷藏");
        click(R.id.search_btn);
        assertEquals("没有结果", toast());
    }

    /**
     * Leaves a certified driver on the 钢材 detail.
     */
    private void openSteelCertified() {
        steelAndFurniture();
        driver();
        certify();
        tap(STEEL);
        forward();
    }

    @Test
    public void callTheContact() {
        openSteelCertified();
        click(R.id.btn_right);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
    }

    @Test
    public void followAndUnfollowTheLc() {
        openSteelCertified();
        click(R.id.tv_follow);
        // Following adds one LCDriver row, and a second tap removes it.
        assertTrue(texts().contains("已关注"));
        assertEquals(1, ServerStore.get().list("LCDriver").size());
        click(R.id.tv_follow);
        assertTrue(texts().contains("关注") && !texts().contains("已关注"));
        assertTrue(ServerStore.get().list("LCDriver").isEmpty());
    }

    @Test
    public void theLcsOtherGoods() {
        openSteelCertified();
        // The centre's other goods list shows both loads. 家具's detail shows 散货 where steel shows
        // 整车.
        tap("查看该物流部的货源");
        forward();
        assertTrue(texts().contains(STEEL) && texts().contains("家具 10吨 泡货 13.0米 平板"));
        tap("家具 10吨 泡货 13.0米 平板");
        forward();
        assertTrue(texts().contains("家具") && texts().contains("散货"));
    }

    @Test
    public void theLcsProfileAndItsPhone() {
        openSteelCertified();
        // Following first puts the centre under 关注的物流部, where its profile then offers 取消关注.
        click(R.id.tv_follow);
        back();
        click(R.id.tab_mine);
        tap("关注的物流部");
        forward();
        tap("顺达物流部");
        forward();
        String shown = texts();
        for (String s : new String[] {"顺达物流部", "专线广州至长沙", "广州市白云区", "02088886666", "取消关注"})
            assertTrue(s + " in " + shown, shown.contains(s));
        click(R.id.contact);
        // contact lists the phone; tapping the number dials it.
        tap("02088886666");
        assertEquals("tel:02088886666", nextIntent().getDataString());
        click(R.id.followbtn);
        assertEquals("取消关注成功", toast());
        assertTrue(ServerStore.get().list("LCDriver").isEmpty());
    }
}
