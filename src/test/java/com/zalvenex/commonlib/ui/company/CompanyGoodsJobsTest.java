/*
 * Checks the company home page's start-up work, the mine tab and the company's own goods by
 * driving the company build under Robolectric. Users, enterprises and deliveries are set up
 * through the CompanyJobsBase helpers, and then the tests tap through tabs and forms. Each test
 * checks two things: the visible texts, which textsOf joins with "|" in view-tree order, and the
 * rows written to ServerStore. Each test signs up under its own phone number.
 */
package com.zalvenex.commonlib.ui.company;

import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The company home's start-up work, the mine tab and the company's own goods. */
public class CompanyGoodsJobsTest extends CompanyJobsBase {

    @Test
    public void homeRegistersPushAndBindsTheEnterprise() {
        // company() signs up, creates the enterprise and restarts onto the home page. The test
        // then checks what that start-up left behind: an Enterprise row created by this user, a
        // binding from the user to it, and an Installation row tagged "ent" with the phone as its
        // alias.
        company("13900000001");
        String uid = BBUser.getCurrentUser().getObjectId();
        HashMap<String, Object> ent = ServerStore.get().list("Enterprise").get(0);
        assertEquals(uid, ServerStore.idOf(ent.get("createdBy")));
        // getBindId maps the user id to the enterprise id. Later tests use the same lookup to find
        // the session company's enterprise.
        assertEquals(ServerStore.idOf(ent), brm().getBindId(uid));
        HashMap<String, Object> push = ServerStore.get().list("Installation").get(0);
        assertEquals("ent", push.get("tag"));
        assertEquals("13900000001", push.get("alias"));
        assertEquals(uid, ServerStore.idOf(push.get("user")));
    }

    @Test
    public void mineTabShowsTheCertificationState() {
        company("13900000002");
        click(R.id.tab_mine);
        // Page 2 is the mine tab. Because texts come in tree order, startsWith pins the title
        // first and the uncertified state right after 个人信息.
        assertTrue(textsOf(page(2)).startsWith("我的|个人信息|未认证|"));
        assertTrue(textsOf(page(2)).contains("|>|未接单|已接单|已过期|关注的物流部|"));
        certify();
        // The certified state is checked on a freshly started home page, which reads the state
        // again.
        restart();
        click(R.id.tab_mine);
        assertTrue(textsOf(page(2)).contains("|个人信息|已认证|"));
    }

    @Test
    public void goodsListShowsOnlyOwnGoodsAndLoadsTheSecondPage() {
        company("13900000003");
        // Another company's delivery is published first, so the list can be shown to leave it out.
        publish("别家的货", "深圳市", "株洲市");
        logOut();
        company("13900000004");
        for (int i = 0; i < 21; i++) publish("货" + i, "广州市", "长沙市");
        restart();
        RecyclerView list = (RecyclerView) page(0).findViewById(R.id.list_item);
        // publish() fixes the weight at 12 and the provinces at 广东省 and 湖南省, which gives the route
        // text and 泡货12.0T.
        assertTrue(textsOf(list).startsWith("广东省 广州市--湖南省 长沙市|接受配货|泡货12.0T|发货日期："));
        assertEquals(21, list.getAdapter().getItemCount());   // page 1: 20 rows and the footer
        // Scrolling to the last item twice asks for pages 2 and 3.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
        // The count is still 21, but position 20 now holds a route row and not the footer. So the
        // list holds 21 own rows and no footer, and the other company's delivery never appears.
        assertEquals(21, list.getAdapter().getItemCount());   // page 2 brought the 21st row, page 3 nothing
        assertEquals("广东省 广州市--湖南省 长沙市", ((android.widget.TextView) list.getLayoutManager().findViewByPosition(20).findViewById(R.id.address)).getText());
    }

    @Test
    public void publishGoodsThroughTheForm() {
        // The company must be certified, because an uncertified tap on rightbtn opens
        // ActivityCommonPop (see publishNeedsCertificationAndAddresses).
        certifiedCompany("13900000005");
        click(R.id.rightbtn);
        next();
        input(R.id.goods_name, "水泥");
        input(R.id.goods_weight, "30");
        chooseAddress(R.id.goods_sendfrom, "广东", "深圳市", "南山区", "科技园");
        click(R.id.rightbtn);
        // With only the sending address filled in, saving is refused with the receiving-address
        // toast.
        assertEquals("请输入收货地址", toast());
        chooseAddress(R.id.goods_sendto, "江苏", "南京市", "鼓楼区", "中山路");
        input(R.id.goods_price, "150");   // the editor's default unit: 元/吨
        assertTrue(texts(), texts().contains("|参考价格|150.0元/吨|"));
        // The tips value ends up as the Delivery's "bonus" field.
        input(R.id.goods_tips, "50");
        click(R.id.rightbtn);
        // Success here shows as a dialog, whereas the form that targets a logistics centre shows a
        // toast.
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("发布成功|"));
        assertEquals(50.0, ((Number) ServerStore.get().list("Delivery").get(0).get("bonus")).doubleValue(), 0);
        // btn_viewpublished leads to the order list, where the new delivery appears as 订单1 under
        // 未接单.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_viewpublished));
        next();
        assertTrue(texts().contains("|未订单|水泥|未接单|订单1|发货地：广东 深圳市|收货地：江苏 南京市|"));
        HashMap<String, Object> d = ServerStore.get().list("Delivery").get(0);
        assertEquals(30, ServerStore.toInt(d.get("weight"), 0));
        assertEquals(brm().getBindId(BBUser.getCurrentUser().getObjectId()), ServerStore.idOf(d.get("publisherEnt")));
        restart();
        // Reopening the delivery from the goods tab shows the stored price read back.
        clickRow(page(0), 0);
        next();
        assertTrue(texts().contains("|150.0元/吨|"));
    }

    @Test
    public void publishNeedsCertificationAndAddresses() {
        company("13900000006");
        click(R.id.rightbtn);
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.rightbtn);
        next();
        // An empty form is refused with the sending-address toast, and no Delivery row is written.
        click(R.id.rightbtn);
        assertEquals("请输入发货地址", toast());
        assertTrue(ServerStore.get().list("Delivery").isEmpty());
    }

    @Test
    public void viewOwnGoodsAndChangeItsStatus() {
        company("13900000007");
        String id = publish("钢材", "广州市", "长沙市");
        restart();
        clickRow(page(0), 0);
        next();
        assertTrue(texts().contains("订单状态|未接单|>|货物名称|钢材|"));
        // The address text joins province, city and the "一号路" name that address() sets; the
        // district is empty.
        assertTrue(texts().contains("发货地址|广东省广州市一号路|"));
        assertTrue(texts().contains("|编辑|"));
        click(R.id.goods_status);
        tap("确定");
        // The first status change stores 3, shown as 已接单. The second stores 5, shown as 已过期.
        assertEquals(3, ServerStore.toInt(row("Delivery", id).get("status"), 0));
        assertTrue(texts().contains("订单状态|已接单|"));
        // Once the goods are taken, 编辑 is not visible, and textsOf skips views that are not
        // visible.
        assertTrue(texts(), !texts().contains("|编辑|"));
        click(R.id.goods_status);
        tap("确定");
        assertEquals(5, ServerStore.toInt(row("Delivery", id).get("status"), 0));
        assertTrue(texts().contains("订单状态|已过期|"));
    }

    @Test
    public void editOwnGoods() {
        certifiedCompany("13900000008");
        String id = publish("钢材", "广州市", "长沙市");
        restart();
        clickRow(page(0), 0);
        next();
        // On the detail screen, rightbtn opens the form in edit mode, whose button reads 修改.
        click(R.id.rightbtn);
        next();
        assertTrue(texts().contains("|修改|"));
        input(R.id.goods_name, "钢管");
        click(R.id.rightbtn);
        assertEquals("修改成功", toast());
        assertEquals("钢管", row("Delivery", id).get("name"));
        // The untouched receiving address still points at the Address row for 长沙市, so the edit
        // keeps the fields it did not change.
        assertEquals("长沙市", ServerStore.get().find("Address", ServerStore.idOf(row("Delivery", id).get("sendTo"))).get("city"));
    }
}
