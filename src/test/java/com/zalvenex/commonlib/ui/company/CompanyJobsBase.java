package com.zalvenex.commonlib.ui.company;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The company build's users and the other roles' users who give them data, each acting as its own app does. */
@Config(qualifiers = "w480dp-h1400dp")
abstract class CompanyJobsBase extends AppTestBase {
    static final BenbenApplication.clientType COMPANY = BenbenApplication.clientType.AppCompany;

    /** A new company user with its enterprise (as certification creates it), on the company home page. */
    protected Activity company(String phone) {
        signUp(COMPANY, phone);
        enterprise();
        return restart();
    }

    /** The company app started again with its user logged in: back on the home page. */
    protected Activity restart() {
        start(COMPANY);
        return next();
    }

    /** The view of the home page's tab page i (0 goods, 1 logistics centres, 2 mine). */
    protected View page(int i) {
        ViewPager pager = (ViewPager) find(R.id.msg_view_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Taps row i of the list (id list_item) under root. */
    protected void clickRow(View root, int i) {
        click(((RecyclerView) root.findViewById(R.id.list_item)).findViewHolderForAdapterPosition(i).itemView);
    }

    /** A new company user on its home page, certified by an administrator. */
    protected Activity certifiedCompany(String phone) {
        company(phone);
        certify();
        return current;
    }

    /** An LC user registers in the LC build, fills in its centre and logs out; returns the centre's id. */
    protected String lc(String phone, final String name, final String address) {
        signUp(BenbenApplication.clientType.AppLC, phone);
        final BBUser user = (BBUser) BBUser.getCurrentUser();
        user.setName(name + "管理员");
        call(h -> brm().updateUserInfoNew(user, h));
        final LogisticsCenter center = (LogisticsCenter) call(h -> brm().getLogisticsCenterId(h));
        center.setName(name);
        center.setAddress(address);
        center.setPhone(phone);
        center.setIntroduction(name + "简介");
        call(h -> brm().updateEnterpriseInfoNew(center, h));
        logOut();
        return center.getObjectId();
    }

    /** The session company names its enterprise as its certification screen saves it; returns the enterprise id. */
    protected String nameEnterprise(String name, String address) {
        final Enterprise ent = (Enterprise) call(h -> brm().getMyEnterpriseId(h));
        ent.setName(name);
        ent.setAddress(address);
        ent.setPhone(BBUser.getCurrentUser().getUsername());
        ent.setIntroduction(name + "简介");
        call(h -> brm().updateEnterpriseInfoNew(ent, h));
        return ent.getObjectId();
    }

    /** A driver registers in the driver build, quotes the delivery at this price (元/吨) and logs out. */
    protected void driverQuotes(String phone, String deliveryId, double price) {
        signUp(BenbenApplication.clientType.AppDriver, phone);
        final BBUser user = (BBUser) BBUser.getCurrentUser();
        user.setName("司机" + phone.substring(7));
        call(h -> brm().updateUserInfoNew(user, h));
        final Quote quote = new Quote();
        quote.setDeliveryId(deliveryId);
        quote.setPrice(price);
        quote.setPriceUnit(0);
        quote.setValidTime(4);
        call(h -> brm().addQuote(quote, h));
        logOut();
    }

    /** The session user publishes a delivery as the goods form does; returns its id. */
    protected String publish(String name, String fromCity, String toCity) {
        final Delivery d = new Delivery();
        d.setName(name);
        d.setWeight(12);
        d.setSendFrom(address("广东省", fromCity));
        d.setSendTo(address("湖南省", toCity));
        BBUser publisher = new BBUser();
        publisher.setObjectId(BBUser.getCurrentUser().getObjectId());
        d.setPublisher(publisher);
        d.setReceiverPhone(BBUser.getCurrentUser().getUsername());
        call(h -> brm().publishDelivery(d, h));
        return d.getObjectId();
    }

    static Address address(String province, String city) {
        Address a = new Address();
        a.setProvince(province);
        a.setCity(city);
        a.setDistrict("");
        a.setName("一号路");
        return a;
    }

    /** Hands the current screen's result back to the screen that started it, which becomes current again. */
    protected Activity backTo(Activity caller) {
        ShadowActivity done = shadowOf(current);
        shadowOf(caller).receiveResult(current.getIntent(), done.getResultCode(), done.getResultIntent());
        current = caller;
        idle();
        return caller;
    }

    /** Taps a cell that opens the one-line editor, types the value and confirms. */
    protected void input(int cell, String value) {
        Activity form = current;
        click(cell);
        next();
        type(R.id.content_input, value);
        click(R.id.confirmbtn);
        backTo(form);
    }

    /** Taps a cell that opens the address chooser, picks the region and confirms. */
    protected void chooseAddress(int cell, String province, String city, String district, String detail) {
        Activity form = current;
        click(cell);
        next();
        click(R.id.provincecitydistrict);
        tap(province);
        tap(city);
        tap(district);
        type(R.id.cellinput, detail);
        click(R.id.confirmbtn);
        backTo(form);
    }

    /** The visible texts under one view, joined with "|". */
    protected static String textsOf(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(textsOf(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected HashMap<String, Object> row(String cls, String id) {
        return ServerStore.get().find(cls, id);
    }

    protected BenRequestManager brm() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    /** Runs one BenRequestManager call to its end and returns its object (or list); fails on an error. */
    protected Object call(Consumer<BenRequestHandler> request) {
        final Object[] out = new Object[2];
        request.accept(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception e) {
                out[0] = object;
                out[1] = e;
            }

            @Override
            public void onRequestEnd4Array(ArrayList list, Exception e) {
                out[0] = list;
                out[1] = e;
            }
        });
        idle();
        assertNull(out[1]);
        return out[0];
    }
}
