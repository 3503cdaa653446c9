/*
 * Drives the logistics-centre side of deliveries: the post form and its checks, the global goods
 * list with its filters, the own and grabbed lists, the detail with its quotes, topping,
 * cancelling, choosing a quote, calling drivers, and how a deal closes a delivery. Most tests
 * first create server rows with the base-class helpers lcPosts, companyPosts and quote. Then they
 * sign the centre in again, open a screen and assert on texts, started intents and ServerStore
 * rows. pick() and edit() at the bottom fill the post form's address popups and text fields.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LC jobs: post, browse, the detail with its quotes, top, cancel, deal, drivers, global goods. */
public class LcDeliveryJobsTest extends LcJobsBase {
    @Test
    public void postsADeliveryFromTheFormAndViewsIt() {
        signUp(LC, LC_PHONE);
        certify();
        click(R.id.postbtn);
        forward();
        pick(R.id.send_from, "广东", "广州市");
        pick(R.id.send_to, "浙江", "杭州市");
        click(R.id.car_common_type);
        tap("9.6米");
        tap("高栏");
        tap("确定");
        edit(R.id.send_name, "钢材");
        edit(R.id.send_count, "30");
        edit(R.id.send_price, "1500");
        // radio_bulk makes the stored deliveryType 2, which is checked below.
        click(R.id.radio_bulk);
        // tv_getmore is clicked before contacts_name is filled, and that name ends up as
        // receiverName.
        click(R.id.tv_getmore);
        edit(R.id.contacts_name, "李调度");
        // The first post goes to my drivers only and is stored with publishType 1.
        click(R.id.radiobtn_my_driver);
        click(R.id.post_sure);
        tap("继续发布");
        // After 继续发布 the form is back on the all-drivers choice. The second post toggles through
        // my drivers and back, and is stored with publishType 0.
        assertEquals(R.id.radiobtn_all_driver, ((RadioGroup) find(R.id.main_radio)).getCheckedRadioButtonId());
        pick(R.id.send_from, "江苏", "南京市");
        pick(R.id.send_to, "四川", "成都市");
        edit(R.id.send_name, "木材");
        edit(R.id.send_count, "12");
        click(R.id.radiobtn_my_driver);
        click(R.id.radiobtn_all_driver);
        click(R.id.post_sure);
        tap("查看已发布");
        next();
        click(R.id.arrow_img);
        String shown = texts();   // the newest post, with its own route
        assertTrue(shown, shown.contains("货源详情") && shown.contains("木材 12吨") && shown.contains("南京市") && shown.contains("成都市"));
        assertTrue(shown, !shown.contains("广州市") && shown.contains(LC_PHONE));
        // The list is in posting order here: the steel post comes first and the wood post second.
        HashMap<String, Object> d = ServerStore.get().list("Delivery").get(0), wood = ServerStore.get().list("Delivery").get(1);
        assertEquals("钢材", d.get("name"));
        assertEquals(30, ServerStore.toInt(d.get("weight"), 0));
        assertEquals(1500, ServerStore.toInt(d.get("price"), 0));
        assertEquals(2, ServerStore.toInt(d.get("deliveryType"), 0));
        assertEquals(9.6, ServerStore.toDouble(d.get("length"), 0), 0.01);
        assertEquals("李调度", d.get("receiverName"));
        assertEquals(1, ServerStore.toInt(d.get("publishType"), 0));
        assertEquals(0, ServerStore.toInt(wood.get("publishType"), 0));
        // No phone was typed, yet receiverPhone holds the centre's own phone.
        assertEquals(LC_PHONE, d.get("receiverPhone"));
        // sendFrom and sendTo refer to Address rows, so the city is read from the Address row
        // looked up by that id.
        assertEquals("广州市", ServerStore.get().find("Address", ServerStore.idOf(d.get("sendFrom"))).get("city"));
        assertEquals("成都市", ServerStore.get().find("Address", ServerStore.idOf(wood.get("sendTo"))).get("city"));
        // After a restart, each row on the own list still shows its own route and not the other
        // post's.
        start(LC);
        next();
        String row = textsOf(rowOf(list(1), "木材"));
        assertTrue(row, row.contains("南京市") && row.contains("成都市"));
        row = textsOf(rowOf(list(1), "钢材"));
        assertTrue(row, row.contains("广州市") && row.contains("杭州市"));
    }

    @Test
    public void postingNeedsCertificationBothAddressesAndAWeightNotBelowZero() {
        signUp(LC, LC_PHONE);
        click(R.id.postbtn);
        // An uncertified centre gets the ActivityCommonPop screen and not the post form.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.postbtn);
        forward();
        click(R.id.post_sure);
        assertEquals("请输入发货地址", toast());
        pick(R.id.send_from, "广东", "广州市");
        click(R.id.post_sure);
        assertEquals("请输入收货地址", toast());
        pick(R.id.send_to, "浙江", "杭州市");
        // A negative weight is refused after both addresses pass, and no Delivery row is ever
        // stored.
        edit(R.id.send_count, "-3");
        click(R.id.post_sure);
        assertEquals("输入重量有误，请重新输入", toast());
        assertTrue(ServerStore.get().list("Delivery").isEmpty());
    }

    @Test
    public void browsesGlobalGoodsFilteredByTypeAndRoute() {
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        publish("大米", "江苏", "南京市", "四川", "成都市", "王经理", COMPANY_PHONE);
        logOut();
        signUp(LC, LC_PHONE);
        click(R.id.gloabl_btn);
        // The global list shows both companies' goods, 大米 (posted later) ahead of 服装.
        assertEquals(Arrays.asList("大米", "服装"), goods(0));
        click(R.id.one_filter);
        // 零担 matches neither delivery, so the list empties and shows 暂无数据. 整车 brings both back.
        tap("零担");
        assertEquals(0, goods(0).size());
        assertTrue(textsOf(list(0)).contains("暂无数据"));
        click(R.id.one_filter);
        tap("整车");
        assertEquals(Arrays.asList("大米", "服装"), goods(0));
        click(R.id.two_filter);
        // The route filter panel sets only an origin of 南京市, so the filter label reads "南京市-不限"
        // and only 大米 stays.
        View panel = home().findViewById(R.id.selectaddress);
        click(panel.findViewById(R.id.send_from).findViewById(R.id.input_tv));
        tap("江苏");
        tap("南京市");
        tap("确定");
        click(panel.findViewById(R.id.sure_btn));
        assertEquals(Arrays.asList("大米"), goods(0));
        assertNotNull(viewWithText(home(), "南京市-不限"));
        clickRow(list(0), "大米");
        // A delivery opened from the global list gets driver_follow_type "161", while one from the
        // own list gets "12".
        assertEquals("161", next().getIntent().getStringExtra("driver_follow_type"));
        assertTrue(texts(), texts().contains("大米"));
    }

    @Test
    public void listsMyPublishedDeliveriesAndOpensOne() {
        signUp(LC, LC_PHONE);
        lcPosts("钢材");
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        logOut();
        signUp(LC, LC_PHONE);
        // The own list holds only this centre's deliveries and not the company's.
        assertEquals(Arrays.asList("钢材"), goods(1));
        String mine = textsOf(list(1));
        // Own rows carry top and delete buttons. Grabbed rows, checked below, show no 置顶 text.
        assertTrue(mine, mine.contains("置顶") && mine.contains("删除"));
        clickRow(list(1), "钢材");
        assertEquals("12", next().getIntent().getStringExtra("driver_follow_type"));
        assertTrue(texts(), texts().contains("钢材") && texts().contains("撤单"));
    }

    @Test
    public void listsMyGrabbedDeliveriesReadOnly() {
        signUp(LC, LC_PHONE);
        String id = lcPosts("钢材");
        lcPosts("木材");
        // quote() returns the quoting driver's id, which selectQuote then needs to close the deal.
        String driver = quote(DRIVER_PHONE, id, 1400);
        logOut();
        signUp(LC, LC_PHONE);
        BenbenApplication.getInstance().benRequestManager.selectQuote(id, driver, null);
        start(LC);
        next();
        click(R.id.received_delivery_btn);
        assertEquals(Arrays.asList("钢材"), goods(2));
        assertFalse(textsOf(list(2)).contains("置顶"));
        clickRow(list(2), "钢材");
        // The grabbed detail opens with is_finish true and shows the deal price but no 撤单.
        assertTrue(next().getIntent().getBooleanExtra("is_finish", false));
        assertTrue(texts(), texts().contains("已成交(1400.0元)") && !texts().contains("撤单"));
    }

    @Test
    public void detailShowsTheDeliveryAndItsQuotes() {
        signUp(LC, LC_PHONE);
        String id = lcPosts("钢材");
        quote(DRIVER_PHONE, id, 1400);
        quote("13800000008", id, 1300);
        logOut();
        signUp(LC, LC_PHONE);
        // The row's num_tv counts the quotes received, here two.
        assertEquals("2", ((TextView) rowOf(list(1), "钢材").findViewById(R.id.num_tv)).getText().toString());
        openMine("钢材");
        click(R.id.arrow_img);
        String shown = texts();
        assertTrue(shown, shown.contains("收到报价:2条") && shown.contains("1400.0元") && shown.contains("1300.0元"));
        // 钢材 20吨 shows the weight that lcPosts stores.
        assertTrue(shown, shown.contains("王经理") && shown.contains(LC_PHONE) && shown.contains("钢材 20吨"));
    }

    @Test
    public void putsADeliveryBackOnTopFromTheRowAndTheDetail() {
        signUp(LC, LC_PHONE);
        lcPosts("钢材");
        lcPosts("木材");
        start(LC);
        next();
        // The newest post is listed first. Topping the older steel post moves it ahead, and
        // newestUpdated then names it.
        assertEquals(Arrays.asList("木材", "钢材"), goods(1));
        later();
        click(rowOf(list(1), "钢材").findViewById(R.id.up_btn));
        assertEquals(Arrays.asList("钢材", "木材"), goods(1));
        assertEquals("钢材", newestUpdated());
        openMine("木材");
        later();
        // btn_right on the detail tops the delivery it shows, so after back() the wood post leads
        // again.
        click(R.id.btn_right);
        assertEquals("置顶成功", toast());
        assertEquals("木材", newestUpdated());
        back();
        assertEquals(Arrays.asList("木材", "钢材"), goods(1));
    }

    @Test
    public void cancelsADeliveryFromTheRowAndTheDetail() {
        signUp(LC, LC_PHONE);
        String steel = lcPosts("钢材");
        String wood = lcPosts("木材");
        start(LC);
        next();
        click(rowOf(list(1), "钢材").findViewById(R.id.delete_btn));
        tap("确定");
        assertEquals("撤单成功", toast());
        assertEquals(Arrays.asList("木材"), goods(1));
        // Cancelling from the row stores status 6. The detail's btn_left, further down, does the
        // same with a different toast.
        assertEquals(6, ServerStore.toInt(ServerStore.get().find("Delivery", steel).get("status"), 0));
        openMine("木材");
        click(R.id.btn_left);
        tap("确定");
        assertEquals("删除成功", toast());
        assertEquals(6, ServerStore.toInt(ServerStore.get().find("Delivery", wood).get("status"), 0));
        back();
        assertEquals(0, goods(1).size());
    }

    @Test
    public void choosesAQuote() {
        signUp(LC, LC_PHONE);
        String id = lcPosts("钢材");
        String driver = quote(DRIVER_PHONE, id, 1400);
        // The note is written straight into the stored quote so that the quote screen shows it.
        ServerStore.get().list("Quote").get(0).put("note", "可以帮忙装卸");
        logOut();
        signUp(LC, LC_PHONE);
        openMine("钢材");
        tap("1400.0元");
        forward();
        assertTrue(texts(), texts().contains("1400.0元/吨") && texts().contains("4小时") && texts().contains("可以帮忙装卸"));
        tap("成交");
        assertEquals("已选择", toast());
        HashMap<String, Object> d = ServerStore.get().find("Delivery", id);
        // Choosing the quote stores delivery status 3 with deliveredBy set to the driver, and
        // quote status 1.
        assertEquals(3, ServerStore.toInt(d.get("status"), 0));
        assertEquals(driver, ServerStore.idOf(d.get("deliveredBy")));
        assertEquals(1, ServerStore.toInt(ServerStore.get().list("Quote").get(0).get("status"), 0));
    }

    @Test
    public void callsAQuotingDriverAndViewsHimAfterTheDeal() {
        signUp(LC, LC_PHONE);
        String id = lcPosts("钢材");
        String driver = quote(DRIVER_PHONE, id, 1400);
        logOut();
        signUp(LC, LC_PHONE);
        openMine("钢材");
        tap("电话");
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + DRIVER_PHONE, call.getDataString());
        // The deal is made through the request manager. Reopening the detail then shows the quote
        // as 已成交, which opens the driver's profile with driver_lc set.
        BenbenApplication.getInstance().benRequestManager.selectQuote(id, driver, null);
        idle();
        back();
        openMine("钢材");
        tap("已成交(1400.0元)");
        Intent profile = nextIntent();
        assertEquals(ActivityDriverDetail.class.getName(), profile.getComponent().getClassName());
        assertEquals(driver, profile.getStringExtra("driverId"));
        assertTrue(profile.getBooleanExtra("driver_lc", false));
    }

    @Test
    public void viewsAGlobalDeliveryAndCallsItsContact() {
        companyPosts("服装", "广东", "广州市", "浙江", "杭州市");
        logOut();
        signUp(LC, LC_PHONE);
        certify();
        click(R.id.gloabl_btn);
        clickRow(list(0), "服装");
        forward();
        String shown = texts();
        assertTrue(shown, shown.contains("服装") && shown.contains("200.0元/吨") && shown.contains("王经理") && shown.contains(COMPANY_PHONE));
        assertTrue(shown, shown.contains("转发") && shown.contains("关注"));
        click(R.id.btn_right);
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + COMPANY_PHONE, call.getDataString());
    }

    @Test
    public void aDealClosesTheDeliveryToNewQuotesAndOtherChoices() {
        signUp(LC, LC_PHONE);
        String id = lcPosts("钢材");
        quote("13800000008", id, 1300);
        String driver = quote(DRIVER_PHONE, id, 1400);
        logOut();
        signUp(LC, LC_PHONE);
        openMine("钢材");
        tap("1300.0元");
        forward();
        // While the 1300 quote's screen is open, the other driver's deal is closed behind it.
        // Tapping 成交 then fails and deliveredBy keeps the first choice.
        BenbenApplication.getInstance().benRequestManager.selectQuote(id, driver, null);
        idle();
        tap("成交");
        assertEquals("提交失败", toast());
        assertEquals(driver, ServerStore.idOf(ServerStore.get().find("Delivery", id).get("deliveredBy")));
        quote("13800000007", id, 1200);
        // A quote made after the deal is not stored, so the count stays at the two made before it.
        assertEquals(2, ServerStore.get().list("Quote").size());
    }

    /** Picks a province and city in the post form's address popup. */
    void pick(int input, String province, String city) {
        // Unlike pickPlace, there is no district step: the popup is confirmed right after the
        // city.
        click(find(input).findViewById(R.id.input_tv));
        tap(province);
        tap(city);
        tap("确定");
    }

    /**
     * Sets the field's inner edit_content text directly rather than typing into it.
     */
    void edit(int input, String text) {
        ((EditText) find(input).findViewById(R.id.edit_content)).setText(text);
    }
}
