/*
 * Checks the company's orders through the mine tab's three status lists, the order detail with
 * drivers' quotes, and the actions on an order: remove, cancel, put on top and accept a quote.
 * Deliveries are published through publish(), and their status is set through the request manager.
 * Drivers quote through driverQuotes, which signs each driver up and logs them out, so the company
 * signs in again before opening its orders. Each check reads the screen texts and the Delivery
 * row's status, quoteNum and deliveredBy.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The company's orders by status, their detail with the drivers' quotes, and the deal. */
public class CompanyOrderJobsTest extends CompanyJobsBase {

    @Test
    public void ordersByStatus() {
        company("13900000021");
        publish("钢材", "广州市", "长沙市");
        // Both deliveries go to 3 first. The expired one then moves on to 5, the same order the
        // detail screen's status taps follow.
        String taken = publish("水泥", "广州市", "长沙市"), expired = publish("木材", "广州市", "长沙市");
        call(h -> brm().updateDeliveryStatus(taken, 3, h));
        call(h -> brm().updateDeliveryStatus(expired, 3, h));
        call(h -> brm().updateDeliveryStatus(expired, 5, h));
        restart();
        click(R.id.tab_mine);
        // orders() returns the list title and then the goods names. The title of the 未接单 list
        // reads 未订单.
        assertEquals("未订单|钢材|", orders("未接单"));
        assertEquals("已接订单|水泥|", orders("已接单"));
        assertEquals("已过期订单|木材|", orders("已过期"));
    }

    @Test
    public void removeAnOrder() {
        company("13900000022");
        String id = publish("钢材", "广州市", "长沙市");
        restart();
        click(R.id.tab_mine);
        tap("未接单");
        forward();
        // A long press offers 删除. Removal stores status -1 and drops the delivery from this list.
        rowOf("钢材").performLongClick();
        idle();
        tap("删除");
        assertEquals("删除成功", toast());
        assertFalse(texts().contains("钢材"));
        assertEquals(-1, ServerStore.toInt(row("Delivery", id).get("status"), 0));
        restart();
        // After the removal, the goods page runs straight from its header to "Updated.", with no
        // delivery row.
        assertTrue(textsOf(page(0)).startsWith("我的货源|发布|Updated."));   // gone from the goods list too
    }

    @Test
    public void orderDetailWithQuotes() {
        // Two drivers quote 1500 and 1600. driverQuotes names each driver "司机" plus
        // phone.substring(7), so 13600000001 becomes 司机0001. The 1600 quote is listed first.
        String id = companyOrderQuotedBy("13900000023", "13600000001", "13600000002");
        assertTrue(texts().contains("|钢材 12吨 泡货|收到报价:2条|司机0002|1600.0元|"));
        assertTrue(texts().contains("|司机0001|1500.0元|"));
        // arrow_img opens the publisher block, which shows the company's phone.
        click(R.id.arrow_img);
        assertTrue(texts().contains("|钢材 12吨 泡货|未知|上线历史:0天|联系人：|电话：|13900000023|"));
        click(rowOf("司机0001").findViewById(R.id.call_btn));
        assertEquals("tel:13600000001", nextIntent().getData().toString());
        assertEquals(2, ServerStore.toInt(row("Delivery", id).get("quoteNum"), 0));
    }

    @Test
    public void cancelAnOrder() {
        String id = companyOrderQuotedBy("13900000024");
        // btn_left cancels the order: it stores status 6 and finishes the detail screen.
        click(R.id.btn_left);
        tap("确定");
        assertEquals("删除成功", toast());
        assertEquals(6, ServerStore.toInt(row("Delivery", id).get("status"), 0));
        assertTrue(current.isFinishing());
    }

    @Test
    public void putAnOrderOnTop() {
        company("13900000025");
        String older = publish("钢材", "深圳市", "株洲市");
        publish("水泥", "广州市", "长沙市");
        restart();
        click(R.id.tab_mine);
        tap("未接单");
        forward();
        click(rowOf("钢材"));
        next();
        // btn_right puts the order on top. The older 钢材 then leads the home list, although
        // newestFirst still ranks it second, so the top order is kept apart from creation time.
        click(R.id.btn_right);
        assertEquals("置顶成功", toast());
        restart();
        assertTrue(textsOf(page(0)).startsWith("我的货源|发布|广东省 深圳市--湖南省 株洲市|"));
        assertEquals(older, ServerStore.idOf(ServerStore.newestFirst(ServerStore.get().list("Delivery")).get(1)));
    }

    @Test
    public void acceptAQuoteThenViewTheDriver() {
        String id = companyOrderQuotedBy("13900000026", "13600000003", "13600000004");
        // Tapping the price opens that quote. The quote shows 元/吨 and the valid time of 4 that
        // driverQuotes set.
        tap("1500.0元");
        next();
        assertTrue(texts().contains("|成交|报价|1500.0元/吨|>|有效时间|4小时|"));
        click(R.id.confirmbtn);
        assertEquals("已选择", toast());
        HashMap<String, Object> d = row("Delivery", id);
        // Accepting stores status 3 and links deliveredBy to the driver who quoted 1500.
        assertEquals(3, ServerStore.toInt(d.get("status"), 0));
        String driver = ServerStore.idOf(d.get("deliveredBy"));
        assertEquals("13600000003", ServerStore.get().find("_User", driver).get("username"));
        certify();
        restart();
        companyOrder("已接单", "钢材");
        assertTrue(texts().contains("|司机0003|已成交(1500.0元)|"));
        tap("已成交(1500.0元)");
        // The 已成交 link carries the driver's id as driverId, and open() starts that screen.
        Intent detail = nextIntent();
        assertEquals(ActivityDriverDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(driver, detail.getStringExtra("driverId"));
        open(detail);
        assertTrue(texts().contains("司机0003") && texts().contains("13600000003"));
        click(R.id.contact_btn);
        assertEquals("tel:13600000003", nextIntent().getData().toString());
    }

    @Test
    public void aQuoteWithoutPriceCannotBeAccepted() {
        String id = companyOrderQuotedBy("13900000027");
        // A third driver quotes 0 after the company's session ended, so the company logs back in
        // and reopens the order.
        driverQuotes("13600000005", id, 0);
        company("13900000027");
        companyOrder("未接单", "钢材");
        tap("0.0元");
        next();
        click(R.id.confirmbtn);
        assertEquals("请输入报价", toast());
        // The refused quote leaves the status at 1.
        assertEquals(1, ServerStore.toInt(row("Delivery", id).get("status"), 0));
    }

    /** A company publishes 钢材, these drivers quote 1500, 1600, ... on it, and the company opens its detail. */
    private String companyOrderQuotedBy(String company, String... drivers) {
        // publish() uses the session user, so the company must log out before drivers sign up.
        // Driver i quotes 1500 + 100 * i. With no drivers, the order has no quotes.
        company(company);
        String id = publish("钢材", "广州市", "长沙市");
        logOut();
        for (int i = 0; i < drivers.length; i++) driverQuotes(drivers[i], id, 1500 + 100 * i);
        company(company);
        companyOrder("未接单", "钢材");
        return id;
    }

    /** From the company home: mine tab, the orders of this status, the order with this name. */
    private void companyOrder(String status, String name) {
        click(R.id.tab_mine);
        tap(status);
        forward();
        click(rowOf(name));
        next();
    }

    /** The title and goods names of one status's order list, opened from the mine tab and left again. */
    private String orders(String status) {
        tap(status);
        forward();
        // Removes the back button's 返回 label from the title bar texts.
        String out = textsOf(find(R.id.title_bar)).replace("返回|", "");
        View list = find(R.id.list_item);
        // Only rows the list has laid out are read, and the tall test screen leaves room for all
        // of them.
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++)
            out += ((android.widget.TextView) ((android.view.ViewGroup) list).getChildAt(i).findViewById(R.id.celltitle)).getText() + "|";
        // Going back returns to the mine tab so the next call can tap another status.
        back();
        return out;
    }

    /** The list row (an ancestor directly under a list) showing this text. */
    private View rowOf(String text) {
        View v = viewWithText(current.getWindow().getDecorView(), text);
        // Climbs from the text view until its parent is a list. The text must therefore sit inside
        // a list row.
        while (!(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView))
            v = (View) v.getParent();
        return v;
    }
}
