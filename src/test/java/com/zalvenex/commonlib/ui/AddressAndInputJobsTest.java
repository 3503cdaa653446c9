package com.zalvenex.commonlib.ui;

import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S22–S25: choosing addresses, the recent addresses and routes, the one-field input screens. */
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
        System.out.println("CHOOSER: " + texts());
        click(R.id.confirmbtn);
        assertEquals("地址不能为空", toast());
        click(R.id.provincecitydistrict);
        System.out.println("PICK: " + texts());
        tap("浙江");
        tap("杭州市");
        tap("西湖区");
        System.out.println("HOT: " + texts());
        tap("浙江杭州市西湖区转塘物流园");
        click(R.id.confirmbtn);
        System.out.println("RES: " + org.robolectric.Shadows.shadowOf(current).getResultCode() + " " + org.robolectric.Shadows.shadowOf(current).getResultIntent() + " toast " + toast());
        back();
        System.out.println("FORM: " + texts());
        click(R.id.goods_sendfrom);
        forward();
        System.out.println("AGAIN: " + texts());
    }

    @Test
    public void driverPicksRegionInPopupThenFromRecent() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000002");
        certify();
        click(R.id.emptybtn);
        forward();
        click(R.id.empty_from);
        assertEquals("获取位置失败", toast());
        tap("浙江");
        tap("确定");
        assertEquals("请选择详细地址", toast());
        tap("杭州市");
        tap("确定");
        assertEquals("浙江杭州市全市", text(R.id.empty_from_address));
        click(R.id.empty_to);
        tap("最近");
        tap("确定");
        assertEquals("还未选择地址", toast());
        tap("全国");
        tap("江苏");
        tap("南京市");
        tap("确定");
        assertEquals("江苏南京市全市", text(R.id.empty_to_address));
        click(R.id.empty_from);
        tap("最近");
        android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        System.out.println("HIST " + textsOf(pop.getContentView()));
        tap("浙江杭州市全市");
        tap("确定");
        assertTrue(!pop.isShowing());
    }

    @Test
    public void driverReusesRecentRoute() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000003");
        click(R.id.three_filter);
        android.view.View panel = find(R.id.selectaddress);
        click(panel.findViewById(R.id.send_from).findViewById(R.id.input_tv));
        tap("浙江");
        tap("杭州市");
        tap("确定");
        click(panel.findViewById(R.id.send_to).findViewById(R.id.input_tv));
        tap("江苏");
        tap("南京市");
        tap("确定");
        System.out.println("PANEL " + textsOf(panel));
        click(panel.findViewById(R.id.sure_btn));
        System.out.println("LIST " + texts());
        click(R.id.three_filter);
        click(panel.findViewById(R.id.tv_sendFrom));
        System.out.println("PANEL2 " + textsOf(panel));
    }

    private String text(int id) {
        return ((android.widget.TextView) find(id)).getText().toString();
    }

    private static String textsOf(android.view.View v) {
        if (v.getVisibility() != android.view.View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
