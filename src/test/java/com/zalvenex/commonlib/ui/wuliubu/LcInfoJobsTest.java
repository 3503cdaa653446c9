/*
 * Tests the LC's own centre page, its followed shippers, other centres' pages and staff requests.
 * call() turns a BenRequestManager method that answers through a handler into a plain call: it
 * hands over a handler that stores the answer, runs queued work with idle(), and returns what was
 * stored. centre() and shipper() use it to load and save the enterprise records that each role's
 * screens would save. Each test signs roles up in turn against one ServerStore. user() reads raw
 * _User records from that store to check fields the UI does not show.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppCompany;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The LC's own centre, followed shippers, other centres and the centre's staff. */
public class LcInfoJobsTest extends AppTestBase {

    static BenRequestManager rm() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    /** The result of a manager call that answers through onRequestEnd4Object. */
    Object call(java.util.function.Consumer<BenRequestHandler> request) {
        // A one-element array, because the anonymous handler cannot assign to a local variable.
        final Object[] out = new Object[1];
        request.accept(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // ex is not checked; the caller gets obj exactly as passed in.
                out[0] = obj;
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });
        // Lets queued work run so the handler has been called before out[0] is read; otherwise the
        // result would still be null.
        idle();
        return out[0];
    }

    /** The session LC fills in its centre as the centre's info screen saves it; returns its id. */
    String centre(String name, String address, String phone) {
        // The answer is cast to LogisticsCenter, so any other result type throws
        // ClassCastException here.
        LogisticsCenter lc = (LogisticsCenter) call(h -> rm().getLogisticsCenterId(h));
        lc.setName(name);
        lc.setAddress(address);
        lc.setPhone(phone);
        // The introduction is the name plus 简介, which the tests search the screen for.
        lc.setIntroduction(name + "简介");
        call(h -> rm().updateEnterpriseInfoNew(lc, h));
        return lc.getObjectId();
    }

    /** A shipper registers in the company build and names its enterprise as its certification screen saves it. */
    void shipper(String phone, String name, String address) {
        signUp(AppCompany, phone);
        // Same pattern as centre(), for the company build's Enterprise.
        Enterprise ent = (Enterprise) call(h -> rm().getMyEnterpriseId(h));
        ent.setName(name);
        ent.setAddress(address);
        ent.setPhone(phone);
        call(h -> rm().updateEnterpriseInfoNew(ent, h));
        // Logs out so the next signUp starts its own session.
        logOut();
    }

    /** The LC app started again with its user logged in: back on the home page. */
    void restart() {
        start(AppLC);
        next();
    }

    HashMap<String, Object> user(String phone) {
        // Sign-ups use the phone as username, so the phone finds the user; when nothing matches,
        // the test fails.
        for (HashMap<String, Object> u : ServerStore.get().list("_User")) if (phone.equals(u.get("username"))) return u;
        throw new AssertionError("no user " + phone);
    }

    @Test
    public void viewsMyCentreBehindTheCertificationGate() {
        signUp(AppLC, "13800000010");
        centre("顺达物流部", "广州市白云区", "02088886666");
        restart();
        click(R.id.tab_mine);
        // Before certify() the mine tab shows the introduction and marks the centre as
        // uncertified.
        assertTrue(texts(), texts().contains("顺达物流部简介") && texts().contains("未认证"));
        tap("顺达物流部");
        // While uncertified, tapping the centre opens ActivityCommonPop instead of the centre
        // page.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        tap("顺达物流部");
        // After certify() the same tap opens the centre's info page.
        forward();
        for (String s : new String[] {"我的物流部信息", "顺达物流部", "广州市白云区", "02088886666", "顺达物流部简介"}) {
            assertTrue(s + " in " + texts(), texts().contains(s));
        }
    }

    @Test
    public void findsFollowsCallsAndUnfollowsAShipper() {
        shipper("13700000001", "宏达贸易", "广州市天河区");
        shipper("13700000002", "长沙食品厂", "长沙市雨花区");
        signUp(AppLC, "13800000010");
        certify();
        click(R.id.tab_mine);
        tap("关注的企业");
        forward();
        // The followed list starts without the shipper.
        assertFalse(texts().contains("宏达贸易"));
        click(R.id.right_btn);
        forward();
        assertTrue(texts(), texts().contains("宏达贸易") && texts().contains("长沙食品厂"));
        ((SearchView) find(R.id.searchView)).setQuery("宏达", true);
        idle();
        assertTrue(texts(), texts().contains("宏达贸易") && !texts().contains("长沙食品厂"));
        tap("宏达贸易");
        forward();
        assertTrue(texts(), texts().contains("广州市天河区") && texts().contains("13700000001"));
        click(R.id.followbtn);
        assertEquals("关注成功", toast());
        // Following stores one LCEnt link.
        assertEquals(1, ServerStore.get().list("LCEnt").size());
        back();
        back();
        // After two backs the followed list shows the new shipper.
        assertTrue(texts(), texts().contains("宏达贸易"));
        tap("电话");
        // The row's phone button dials the number that shipper() saved.
        assertEquals("tel:13700000001", nextIntent().getDataString());
        View row = viewWithText(current.getWindow().getDecorView(), "宏达贸易");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        tap("确定");
        assertTrue(ServerStore.get().list("LCEnt").isEmpty());
        // A long press, confirmed, deletes the link and removes the row.
        assertFalse(texts().contains("宏达贸易"));
    }

    @Test
    public void viewsAndCallsAnotherCentreFromItsCirclePost() {
        signUp(AppLC, "13800000011");
        centre("长沙快运", "长沙市岳麓区", "073188886666");
        Post post = new Post();
        post.setContent("长沙回程车");
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        post.setPublisher(me);
        // Saved with no callback; idle() below lets the save finish before logout.
        post.saveInBackground(null);
        idle();
        logOut();
        signUp(AppLC, "13800000010");
        certify();
        click(R.id.tab_msg);
        View row = viewWithText(current.getWindow().getDecorView(), "长沙回程车");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        click(row.findViewById(R.id.usericon_img));
        forward();
        assertTrue(texts(), texts().contains("长沙快运") && texts().contains("长沙市岳麓区"));
        assertEquals(View.GONE, find(R.id.followbtn).getVisibility());
        // Another centre's page hides the follow and right buttons.
        assertEquals(View.GONE, find(R.id.rightbtn).getVisibility());
        click(R.id.contact);
        tap("073188886666");
        // The contact button lists the centre's phone, and tapping it dials.
        assertEquals("tel:073188886666", nextIntent().getDataString());
    }

    @Test
    public void aStaffMembersRequestIsAccepted() {
        signUp(AppLC, "13800000010");
        String lcId = centre("顺达物流部", "广州市白云区", "02088886666");
        logOut();
        signUp(AppLC, "13800000011");
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        me.setName("小李");
        call(h -> rm().updateUserInfoNew(me, h));
        call(h -> rm().selectLC(lcId, h));   // the staff member's request, as the centre's 添加 button sends it
        // Right after the request, the staff user's adminStatus is 1.
        assertEquals(1, ServerStore.toInt(user("13800000011").get("adminStatus"), 0));
        logOut();
        signUp(AppLC, "13800000010");
        certify();
        click(R.id.tab_mine);
        tap("顺达物流部");
        forward();
        // The request shows on the centre page with the staff name and a reject option.
        assertTrue(texts(), texts().contains("小李") && texts().contains("拒绝"));
        tap("接受");
        assertEquals("已接受", toast());
        // Accepting moves adminStatus from 1 to 2 and removes the reject option.
        assertEquals(2, ServerStore.toInt(user("13800000011").get("adminStatus"), 0));
        assertFalse(texts().contains("拒绝"));
    }
}
