package com.zalvenex.commonlib.ui.driver;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The driver jobs' shared start: an LC posts goods from its own build, then a driver signs up. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h2400dp")
abstract class DriverJobsBase extends AppTestBase {

    protected static final String LC = "13700000001", DRIVER = "13600000001";
    protected String lcId;

    /** A delivery as ActivityDeliveryPost fills one: route, name, weight, price, 整车 (1) or 散货 (2), truck. */
    protected static Delivery goods(String name, String from, String to, int deliveryType, double length, String truckType, double price) {
        Delivery d = new Delivery();
        d.setSendFrom(address(from));
        d.setSendTo(address(to));
        d.setName(name);
        d.setWeight(10);
        d.setPrice(price);
        d.setDeliveryType(deliveryType);
        d.setLength(length);
        d.setTruckType(truckType);
        d.setReceiverName("王经理");
        d.setReceiverPhone("13911112222");
        return d;
    }

    /** "省 市 区" as the address picker fills an Address. */
    private static Address address(String place) {
        String[] p = place.split(" ");
        Address a = new Address();
        a.setProvince(p[0]);
        a.setCity(p[1]);
        a.setDistrict(p[2]);
        return a;
    }

    /**
     * The LC build: a logistics centre signs up, fills in its LC's name, address and phone (as its
     * info screen saves them) and publishes the deliveries; then it logs out.
     */
    protected void lcPosts(Delivery... goods) {
        signUp(BenbenApplication.clientType.AppLC, LC);
        BenRequestManager brm = BenbenApplication.getInstance().benRequestManager;
        lcId = brm.getBindId(BBUser.getCurrentUser().getObjectId());
        LogisticsCenter lc = new LogisticsCenter();
        lc.setObjectId(lcId);
        lc.setName("顺达物流部");
        lc.setAddress("广州市白云区");
        lc.setPhone("02088886666");
        lc.setIntroduction("专线广州至长沙");
        brm.updateEnterpriseInfo(lc, null);
        idle();
        for (Delivery d : goods) {
            BBUser me = new BBUser();
            me.setObjectId(BBUser.getCurrentUser().getObjectId());
            d.setPublisher(me);
            brm.publishDelivery(d, null);
            idle();
        }
        logOut();
    }

    /** Opens the address popup with this view and picks a place: province, city, then a district if given. */
    protected void pickPlace(View opener, String province, String city, String district) {
        click(opener);
        tap(province);
        tap(city);
        if (district != null) tap(district);
        tap("确定");
    }

    /** Taps the row (or view) showing this text inside root. */
    protected void tapIn(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    /** Long-presses the row showing this text. */
    protected void longPress(String text) {
        View v = viewWithText(current.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        idle();
    }

    /** The driver build: the driver signs up (or in again) and lands on the driver home. */
    protected void driver() {
        signUp(BenbenApplication.clientType.AppDriver, DRIVER);
    }

    /** The driver opens the app again later: a signed-in user goes straight to the home page. */
    protected void reopen() {
        start(BenbenApplication.clientType.AppDriver);
        next();
    }

    /** From the goods list: the row's detail → 报价 → the price screen, where the price is entered and sent. */
    protected void quoteOnScreen(String row, String price) {
        tap(row);
        forward();
        click(R.id.btn_left);
        forward();
        click(R.id.goods_price);
        input(price);
        click(R.id.confirmbtn);
    }

    /** The LC signs in on its device, finds the driver's quote in the delivery's quote list and chooses it, as its quote screen does. */
    protected void lcChoosesQuote(final String deliveryId) {
        logOut();
        signUp(BenbenApplication.clientType.AppLC, LC);
        final BenRequestManager brm = BenbenApplication.getInstance().benRequestManager;
        brm.getQuoteList(deliveryId, new BenRequestHandler() {
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                assertEquals(1, ary.size());
                brm.selectQuote(deliveryId, ((Quote) ary.get(0)).getByDriver().getObjectId(), null);
            }
        });
        idle();
        logOut();
    }

    /** The id of the stored delivery of this name. */
    protected static String idOf(String goodsName) {
        for (HashMap<String, Object> d : ServerStore.get().list("Delivery"))
            if (goodsName.equals(d.get("name"))) return (String) d.get("objectId");
        throw new AssertionError("no delivery " + goodsName);
    }

    /** The visible texts of the ViewPager's current page. */
    protected String pageTexts(int pagerId) {
        ViewPager pager = (ViewPager) find(pagerId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++)
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem())
                collect(pager.getChildAt(i), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
