package com.zalvenex.commonlib.ui.wuliubu;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.driver.fragment.FragmentDeliveryItemDriver;
import com.zalvenex.commonlib.ui.wuliubu.fragment.FragmentDeliveryItemLc;
import com.zalvenex.commonlib.ui.wuliubu.fragment.FragmentDeliveryMainLc;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the LC job tests share: the other roles' part (a shipper posts, a driver quotes) and the goods lists. */
public abstract class LcJobsBase extends AppTestBase {
    static final BenbenApplication.clientType LC = BenbenApplication.clientType.AppLC;
    static final String LC_PHONE = "13900000001", DRIVER_PHONE = "13800000009", COMPANY_PHONE = "13700000007";

    /** The signed-in user publishes a delivery through BenRequestManager, as the post screens do. */
    static void publish(String name, String fromProv, String fromCity, String toProv, String toCity, String contact, String phone) {
        Delivery d = new Delivery();
        d.setSendFrom(address(fromProv, fromCity));
        d.setSendTo(address(toProv, toCity));
        d.setName(name);
        d.setWeight(20);
        d.setPrice(200);
        d.setReceiverName(contact);
        d.setReceiverPhone(phone);
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        d.setPublisher(me);
        BenbenApplication.getInstance().benRequestManager.publishDelivery(d, null);
    }

    static Address address(String province, String city) {
        Address a = new Address();
        a.setProvince(province);
        a.setCity(city);
        a.setDistrict("全市");
        return a;
    }

    String lcPosts(String name) {
        later();
        publish(name, "广东", "广州市", "浙江", "杭州市", "王经理", LC_PHONE);
        idle();
        return (String) ServerStore.newestFirst(ServerStore.get().list("Delivery")).get(0).get("objectId");
    }

    /** A shipper registers with the company build and posts a delivery. */
    void companyPosts(String name, String fromProv, String fromCity, String toProv, String toCity) {
        logOut();
        signUp(BenbenApplication.clientType.AppCompany, COMPANY_PHONE);
        enterprise();
        publish(name, fromProv, fromCity, toProv, toCity, "王经理", COMPANY_PHONE);
        idle();
    }

    /** Lets a second pass on the clock, so what happens next is stored as later. */
    void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String newestUpdated() {
        String best = null, name = null;
        for (HashMap<String, Object> d : ServerStore.get().list("Delivery")) {
            String at = (String) d.get("updatedAt");
            if (best == null || at.compareTo(best) > 0) {
                best = at;
                name = (String) d.get("name");
            }
        }
        return name;
    }

    /** A driver registers with the driver build and quotes the delivery through BenRequestManager, as its quote screen does. */
    String quote(String phone, String deliveryId, double price) {
        logOut();
        signUp(BenbenApplication.clientType.AppDriver, phone);
        quote(deliveryId, price);
        return BBUser.getCurrentUser().getObjectId();
    }

    /** On the LC home: taps the row of my published list and opens its detail. */
    void openMine(String name) {
        clickRow(list(1), name);
        forward();
    }

    View home() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof FragmentDeliveryMainLc) return f.getView();
        throw new AssertionError("no goods tab");
    }

    /** A list of the goods tab by its filter: 0 global, 1 my published (quoted, for a driver), 2 my grabbed. */
    View list(int filter) {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if ((f instanceof FragmentDeliveryItemLc || f instanceof FragmentDeliveryItemDriver) && f.getArguments().getInt("filter") == filter)
                return f.getView();
        throw new AssertionError("no list " + filter);
    }

    static View startingWith(View v, String prefix) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = startingWith(((ViewGroup) v).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    /** The goods names in the rows of a list, top first (each row rendered as the list renders it). */
    List<String> goods(int filter) {
        return goods(list(filter));
    }

    List<String> goods(View list) {
        ListView rows = (ListView) list.findViewById(R.id.delivery_list);
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, rows).findViewById(R.id.delivery_info_tv)).getText().toString().split(" ")[0]);
        return out;
    }

    /** The list row whose goods line starts with this text, scrolled into view. */
    View rowOf(View list, String prefix) {
        ListView rows = (ListView) list.findViewById(R.id.delivery_list);
        View v = startingWith(list, prefix);
        for (int i = 0; v == null && i < rows.getCount(); i++) {
            rows.setSelection(i);
            idle();
            v = startingWith(list, prefix);
        }
        assertNotNull("no row " + prefix + " in " + textsOf(list), v);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    void clickRow(View list, String prefix) {
        click(rowOf(list, prefix));
    }

    static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
