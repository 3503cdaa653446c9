package com.zalvenex.commonlib.ui.driver;

import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.robolectric.annotation.Config;

/** The driver jobs' shared start: an LC posts goods from its own build, then a driver signs up. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h2400dp")
abstract class DriverJobsBase extends AppTestBase {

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
        signUp(BenbenApplication.clientType.AppLC, "13700000001");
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

    /** The driver build: a new driver signs up and lands on the driver home. */
    protected void driver() {
        signUp(BenbenApplication.clientType.AppDriver, "13600000001");
    }
}
