/*
 * Sets up logistics centres with lc(), which signs up in the LC build, fills in the centre and
 * logs out. A company then signs up and works through the centres tab, which is page 1. The tests
 * cover the list, the search screen, a centre's detail with its follow state, the phone link, the
 * followed list on the mine tab and the form that sends goods to one centre. Results are read from
 * screen texts and from the LCEnt and Delivery rows.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.widget.SearchView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The logistics centres a company browses, searches, follows and sends goods to. */
public class CompanyLcJobsTest extends CompanyJobsBase {

    @Test
    public void browseCentresAndPhoneOne() {
        lc("13700000001", "顺达物流部", "广州市白云区");
        lc("13700000002", "安通物流部", "长沙市雨花区");
        company("13900000011");
        click(R.id.tab_list);
        // The centre registered second, 安通, is listed first.
        assertEquals("物流部|查询|安通物流部|长沙市雨花区|安通物流部简介|13700000002|电话|"
                + "顺达物流部|广州市白云区|顺达物流部简介|13700000001|电话|Updated.|", textsOf(page(1)));
        // findViewById returns the first wulibu_call in the tree, which belongs to the top row, so
        // the number dialled is 安通's phone.
        click(page(1).findViewById(R.id.wulibu_call));
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("13700000002", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void searchCentresByKeyword() {
        lc("13700000003", "顺达物流部", "广州市白云区");
        lc("13700000004", "安通物流部", "长沙市雨花区");
        company("13900000012");
        click(R.id.tab_list);
        click(page(1).findViewById(R.id.rightbtn));
        next();
        search("长沙");
        // 长沙 matches only 安通's address.
        assertTrue(texts().contains("|物流部查询|长沙|安通物流部|长沙市雨花区|") && !texts().contains("顺达"));
        search("武汉");
        // "物流部|" matches only centre names that end a text. The screen title 物流部查询 does not match,
        // so the check proves that no centre is shown.
        assertFalse(texts().contains("物流部|"));
    }

    @Test
    public void viewAndFollowACentre() {
        String lcId = lc("13700000005", "安通物流部", "长沙市雨花区");
        company("13900000013");
        click(R.id.tab_list);
        clickRow(page(1), 0);
        next();
        assertTrue(texts().contains("|关注|管理员|安通物流部管理员|星级|☆☆☆☆☆|地址|长沙市雨花区|电话|13700000005|简介|安通物流部简介"));
        click(R.id.followbtn);
        // Following before certification opens ActivityCommonPop, and no LCEnt row is written.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(ServerStore.get().list("LCEnt").isEmpty());
        certify();
        click(R.id.followbtn);
        assertEquals("关注成功", toast());
        String entId = brm().getBindId(BBUser.getCurrentUser().getObjectId());
        // ServerStore.rel finds the LCEnt link between this centre and the user's bound
        // enterprise; exactly one must exist.
        assertEquals(1, ServerStore.rel("LCEnt", "lc", lcId, "ent", entId).size());
        restart();
        click(R.id.tab_list);
        clickRow(page(1), 0);
        next();
        click(R.id.followbtn);   // the state read back: following, so this unfollows
        assertEquals("取消关注成功", toast());
        assertTrue(ServerStore.get().list("LCEnt").isEmpty());
    }

    @Test
    public void sendGoodsToOneCentre() {
        String lcId = lc("13700000006", "安通物流部", "长沙市雨花区");
        certifiedCompany("13900000014");
        click(R.id.tab_list);
        clickRow(page(1), 0);
        next();
        // rightbtn on a centre's detail opens a goods form bound to that centre. Only the name and
        // the addresses are filled in.
        click(R.id.rightbtn);
        next();
        input(R.id.goods_name, "家具");
        chooseAddress(R.id.goods_sendfrom, "广东", "广州市", "天河区", "体育西路");
        click(R.id.rightbtn);
        assertEquals("请输入收货地址", toast());
        chooseAddress(R.id.goods_sendto, "江苏", "苏州市", "姑苏区", "观前街");
        click(R.id.rightbtn);
        // This form reports success with a toast rather than a dialog. The delivery keeps the
        // centre in targetLC and the user in publisher.
        assertEquals("发布成功", toast());
        HashMap<String, Object> d = ServerStore.get().list("Delivery").get(0);
        assertEquals("家具", d.get("name"));
        assertEquals(lcId, ServerStore.idOf(d.get("targetLC")));
        assertEquals(BBUser.getCurrentUser().getObjectId(), ServerStore.idOf(d.get("publisher")));
    }

    @Test
    public void followedCentresList() {
        lc("13700000007", "顺达物流部", "广州市白云区");
        String lcId = lc("13700000008", "安通物流部", "长沙市雨花区");
        certifiedCompany("13900000015");
        // The follow is made directly through the request manager, so only 安通 should appear in the
        // followed list.
        call(h -> brm().setContractedLC(lcId, 1, h));
        click(R.id.tab_mine);
        tap("关注的物流部");
        next();
        assertTrue(texts().contains("|关注的物流部|添加|安通物流部|长沙市雨花区|") && !texts().contains("顺达"));
        // The whole window is searched, so clickRow taps row 0 of its first list_item.
        clickRow(current.getWindow().getDecorView(), 0);
        next();
        assertTrue(texts().contains("|取消关注|管理员|安通物流部管理员|"));
    }

    private void search(String keyword) {
        ((SearchView) find(R.id.searchView)).setQuery(keyword, true);
        idle();
    }
}
