/*
 * Exercises the address chooser, the driver's region popup, the recent route filter and the
 * one-field editors of the goods and certification forms, driving the screens through
 * AppTestBase's click, type, tap and navigation helpers. The expected strings are '|'-joined runs
 * of visible texts in view-tree order, the format textsOf builds. typeKeys enters text one
 * character at a time so that the limits set on a field apply as they would to a keyboard.
 */
package com.zalvenex.commonlib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing addresses, the recent addresses and routes, the one-field input screens. */
public class AddressAndInputJobsTest extends AppTestBase {

    /** A certified company user on the goods form (发布). */
    private void companyGoodsForm(String phone) {
        signUp(BenbenApplication.clientType.AppCompany, phone);
        certify();
        click(R.id.rightbtn);
        forward();
    }

    @Test
    public void companyChoosesAddressFromHotPlacesAndHistory() {
        companyGoodsForm("13700000001");
        // Publishing a delivery sent from 转塘物流园 in 西湖区 seeds the backend, so that park is listed
        // under 热门物流园 once the chooser is narrowed to that district.
        Delivery d = new Delivery();
        d.setName("钢材");
        Address a = new Address();
        a.setProvince("浙江");
        a.setCity("杭州市");
        a.setDistrict("西湖区");
        a.setName("转塘物流园");
        d.setSendFrom(a);
        BenbenApplication.getInstance().benRequestManager.publishDelivery(d, null);
        idle();

        click(R.id.goods_sendfrom);
        forward();
        // Confirming before any address is chosen must give the empty-address toast and keep the
        // chooser open.
        click(R.id.confirmbtn);
        assertEquals("地址不能为空", toast());
        click(R.id.provincecitydistrict);
        tap("浙江");
        tap("杭州市");
        tap("西湖区");
        // The hot-place label joins province, city, district and name: 浙江 + 杭州市 + 西湖区 + 转塘物流园.
        assertTrue(texts().contains("热门物流园|浙江杭州市西湖区转塘物流园"));
        tap("浙江杭州市西湖区转塘物流园");
        click(R.id.confirmbtn);
        back();
        assertTrue(texts().contains("发货地址|浙江杭州市西湖区转塘物流园"));
        // the form hands its address back in; the chooser now also lists it under 历史记录
        click(R.id.goods_sendfrom);
        forward();
        // On reopening, the chooser shows the region and the detail already filled in, followed by
        // the same address under 历史记录.
        assertTrue(texts().contains("所在地区|浙江杭州市西湖区|详细地址|转塘物流园|历史记录|浙江杭州市西湖区转塘物流园"));
    }

    @Test
    public void driverPicksRegionInPopupThenFromRecent() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000002");
        certify();
        click(R.id.emptybtn);
        forward();
        click(R.id.empty_from);
        // With no location fix the popup reports 获取位置失败 but still accepts a manual pick.
        assertEquals("获取位置失败", toast());
        tap("浙江");
        tap("确定");
        // A province alone is refused. Once a city is picked, the field reads as that city's whole
        // area, for example 浙江杭州市全市.
        assertEquals("请选择详细地址", toast());
        tap("杭州市");
        tap("确定");
        assertEquals("浙江杭州市全市", text(R.id.empty_from_address));
        click(R.id.empty_to);
        tap("最近");
        tap("确定");
        // The 最近 tab has nothing selected yet, so confirming warns; 全国 then returns to the
        // province list.
        assertEquals("还未选择地址", toast());
        tap("全国");
        tap("江苏");
        tap("南京市");
        tap("确定");
        assertEquals("江苏南京市全市", text(R.id.empty_to_address));
        click(R.id.empty_from);
        tap("四川");
        tap("成都市");
        tap("确定");
        assertEquals("四川成都市全市", text(R.id.empty_from_address));
        // 最近 lists this user's recent starting points (not the destination), newest first
        click(R.id.empty_from);
        tap("最近");
        // The popup's own content view is read. The newer pick, 四川成都市全市, is listed before 浙江杭州市全市,
        // and the destination 江苏南京市 does not appear.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(textsOf(pop.getContentView()).contains("出发地历史|最近使用地址|四川成都市全市|浙江杭州市全市|取消"));
        tap("浙江杭州市全市");
        tap("确定");
        // Picking a recent entry and confirming closes the popup and fills the starting field.
        assertFalse(pop.isShowing());
        assertEquals("浙江杭州市全市", text(R.id.empty_from_address));
    }

    @Test
    public void driverReusesRecentRoute() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000003");
        click(R.id.three_filter);
        // The filter panel is looked up once, and each end of the route is reached through nested
        // ids: its row, then that row's input_tv.
        View panel = find(R.id.selectaddress);
        click(panel.findViewById(R.id.send_from).findViewById(R.id.input_tv));
        tap("浙江");
        tap("杭州市");
        tap("确定");
        click(panel.findViewById(R.id.send_to).findViewById(R.id.input_tv));
        tap("江苏");
        tap("南京市");
        tap("确定");
        click(panel.findViewById(R.id.sure_btn));
        assertTrue(texts().contains("杭州市-南京市"));
        // cleared, the route filter is gone; the recent route brings it back
        click(R.id.three_filter);
        // Tapping tv_sendFrom and tv_sendTo clears both ends, so the filter label falls back to
        // 不限-不限.
        click(panel.findViewById(R.id.tv_sendFrom));
        click(panel.findViewById(R.id.tv_sendTo));
        click(panel.findViewById(R.id.sure_btn));
        assertTrue(texts().contains("不限-不限"));
        click(R.id.three_filter);
        // The recent route is listed under its starting province and city, 浙江杭州市, and tapping it
        // restores both ends of the route.
        tap("浙江杭州市");
        click(panel.findViewById(R.id.sure_btn));
        assertTrue(texts().contains("杭州市-南京市"));
    }

    @Test
    public void goodsEditorsKeepLengthLimitUnitAndHelpText() {
        companyGoodsForm("13700000004");
        click(R.id.goods_price);
        forward();
        // Six digits are typed one key at a time and only 1234 stays, so the price field keeps at
        // most four characters.
        typeKeys(R.id.content_input, "123456");
        assertEquals("1234", text(R.id.content_input));
        click(R.id.radiobtn_fang);
        click(R.id.confirmbtn);
        back();
        // The summary shows the price as a decimal, so 1234 becomes 1234.0, followed by 元/ and the
        // unit.
        assertTrue(texts().contains("参考价格|1234.0元/"));
        click(R.id.goods_timelimit);
        forward();
        assertTrue(texts().contains("在时间限制内，只有关注的司机可以看到这个货源"));
        typeKeys(R.id.content_input, "12");
        click(R.id.confirmbtn);
        back();
        assertTrue(texts().contains("时间限制|12小时"));
    }

    @Test
    public void certificationNameEditorRefusesBlank() {
        signUp(BenbenApplication.clientType.AppCompany, "13700000005");
        click(R.id.rightbtn);
        next();
        click(R.id.autu_layout);
        next();
        click(R.id.username_edit);
        forward();
        assertEquals("请输入真实姓名", ((EditText) find(R.id.content_input)).getHint().toString());
        // Two spaces count as blank and give the toast with the same text as the hint. type with
        // an empty string then clears the field before the real name is entered.
        typeKeys(R.id.content_input, "  ");
        click(R.id.confirmbtn);
        assertEquals("请输入真实姓名", toast());
        type(R.id.content_input, "");
        // Five characters are typed and four are kept. The trimmed name reaches both the form and
        // the stored current user.
        typeKeys(R.id.content_input, "张三丰李四");
        click(R.id.confirmbtn);
        back();
        assertEquals("张三丰李", text(R.id.username_edit));
        assertEquals("张三丰李", ServerStore.get().currentUser().get("name"));
    }

    /** Types key by key at the cursor, as a keyboard does. */
    private void typeKeys(int id, String keys) {
        EditText et = (EditText) find(id);
        // Each character is inserted at the selection end, so existing text stays and the field's
        // input filters see one-character edits. idle then runs any UI work posted by the edits.
        for (char c : keys.toCharArray()) et.getText().insert(et.getSelectionEnd(), String.valueOf(c));
        idle();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static String textsOf(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // A visible TextView, buttons included since they extend it, adds its text and a '|'. The
        // children are then appended in order, so a hidden view contributes nothing for itself or
        // its subtree.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(textsOf(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
