package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestManager;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppDriver;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S13–S16: the message board. No home page hosts FragmentHomeMessage (tab_msg holds the circle), so the
 * tests show it in an ActivityCommon as a host would push it; the rest is reached through the board and the
 * driver's Mine tab.
 */
public class MessageBoardJobsTest extends AppTestBase {

    private BenRequestManager brm() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    /** A new certified user with this name and place, on its home page. */
    private Activity member(BenbenApplication.clientType role, String phone, String name, String province, String city) {
        signUp(role, phone);
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        me.setName(name);
        brm().updateUserInfoNew(me, null);
        brm().updateGeoLocation(new AVGeoPoint(23.1, 113.3), province, city, "", "", null);
        idle();
        certify();
        start(role);
        return next();
    }

    /** The LC fills in its centre as the centre's info screen saves it. */
    private void centre(final String name) {
        final LogisticsCenter[] lc = new LogisticsCenter[1];
        brm().getLogisticsCenterId(new Handler(o -> lc[0] = (LogisticsCenter) o));
        idle();
        lc[0].setName(name);
        brm().updateEnterpriseInfoNew(lc[0], null);
        idle();
    }

    /** The board, pushed into a fragment host as a home page would show it. */
    private void board() {
        open(new Intent(app(), ActivityCommon.class));
        ((ActivityCommon) current).pushFragmentToBackStack(FragmentHomeMessage.class, null);
        idle();
    }

    /** Posts a message of this type through the board's post screen and returns to the board. */
    private void post(String text, String type) {
        click(R.id.postbtn);
        forward();
        type(R.id.article_etv, text);
        click(R.id.rl_article_type);
        tap(type);
        click(R.id.confirmbtn);
        assertEquals("发布成功", toast());
        back();
    }

    private View inRow(String text) {
        View v = viewWithText(current.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private boolean shows(String text) {
        return texts().contains(text);
    }

    /** Two publishers: a driver in Guangzhou (吐槽) and an LC with its centre in Changsha (行业动态). */
    private void twoMessages() {
        member(AppDriver, "13800000201", "王师傅", "广东省", "广州市");
        board();
        post("广州堵车严重", "吐槽");
        logOut();
        member(AppLC, "13800000202", "陈经理", "湖南省", "长沙市");
        centre("长沙快运");
        board();
        post("长沙新开专线", "行业动态");
        logOut();
    }

    @Test
    public void s13s14PostAndFilterTheBoard() {
        twoMessages();
        List<HashMap<String, Object>> rows = ServerStore.get().list("Broadcast");
        assertEquals(2, rows.size());
        assertEquals(1, ((Number) rows.get(0).get("category")).intValue());
        assertEquals(4, ((Number) rows.get(1).get("category")).intValue());
        member(AppDriver, "13800000203", "刘师傅", "广东省", "深圳市");
        board();
        assertTrue(shows("广州堵车严重") && shows("长沙新开专线"));
        click(R.id.titlename);
        click(R.id.tucao);
        assertTrue(shows("广州堵车严重") && !shows("长沙新开专线"));
        click(R.id.titlename);
        click(R.id.all);
        click(R.id.historybtn);
        click(R.id.messagebtn12); // 司机 off: LC (and other) publishers only
        assertTrue(!shows("广州堵车严重") && shows("长沙新开专线"));
        click(R.id.historybtn);
        click(R.id.messagebtn12);
        click(R.id.historybtn);
        click(R.id.messagebtn32); // 本省
        assertTrue(shows("广州堵车严重") && !shows("长沙新开专线"));
        click(R.id.historybtn);
        click(R.id.messagebtn33); // 本市
        assertFalse(shows("广州堵车严重") || shows("长沙新开专线"));
        click(R.id.historybtn);
        click(R.id.messagebtn31);
        click(R.id.titlename);
        click(R.id.mymsg);
        assertFalse(shows("广州堵车严重") || shows("长沙新开专线"));
    }

    @Test
    public void s16ReadMessagesAndOpenPublishers() {
        twoMessages();
        member(AppDriver, "13800000204", "刘师傅", "广东省", "深圳市");
        board();
        click(inRow("长沙新开专线"));
        forward();
        assertTrue(shows("长沙快运(陈经理)") && shows("长沙新开专线"));
        click(R.id.message_publisher);
        forward();
        assertTrue(texts(), shows("长沙快运"));
        back();
        back();
        click(inRow("广州堵车严重"));
        forward();
        assertTrue(shows("王师傅"));
        click(R.id.message_publisher);
        Intent driver = nextIntent();
        assertEquals(ActivityDriverDetail.class.getName(), driver.getComponent().getClassName());
        assertEquals("王师傅", ServerStore.get().find("_User", driver.getStringExtra("driverId")).get("name"));
    }

    @Test
    public void s15DriverManagesOwnMessages() {
        member(AppDriver, "13800000205", "王师傅", "广东省", "广州市");
        System.out.println("T1 " + (System.nanoTime()/1000000));
        board();
        System.out.println("T2 " + (System.nanoTime()/1000000));
        post("第一条", "吐槽");
        System.out.println("T3 " + (System.nanoTime()/1000000));
        post("第二条", "行业动态");
        System.out.println("T4 " + (System.nanoTime()/1000000));
        start(AppDriver);
        System.out.println("T5 " + (System.nanoTime()/1000000));
        next();
        System.out.println("T6 " + (System.nanoTime()/1000000));
        click(R.id.tab_mine);
        System.out.println("T7 " + (System.nanoTime()/1000000));
        ((RecyclerView) inRow("个人信息").getParent()).scrollToPosition(7);
        System.out.println("T8 " + (System.nanoTime()/1000000));
        idle();
        System.out.println("T9 " + (System.nanoTime()/1000000));
        tap("我的消息");
        System.out.println("T10 " + (System.nanoTime()/1000000));
        forward();
        System.out.println("T11 " + (System.nanoTime()/1000000));
        assertTrue(shows("第一条") && shows("第二条"));
        System.out.println("T12 " + (System.nanoTime()/1000000));
        inRow("第一条").performLongClick();
        System.out.println("T13 " + (System.nanoTime()/1000000));
        idle();
        System.out.println("T14 " + (System.nanoTime()/1000000));
        tap("删除");
        System.out.println("T15 " + (System.nanoTime()/1000000));
        assertEquals("删除成功", toast());
        System.out.println("T16 " + (System.nanoTime()/1000000));
        assertFalse(shows("第一条"));
        System.out.println("T17 " + (System.nanoTime()/1000000));
        assertEquals(1, ServerStore.get().list("Broadcast").size());
        System.out.println("T18 " + (System.nanoTime()/1000000));
        click(inRow("第二条"));
        System.out.println("T19 " + (System.nanoTime()/1000000));
        forward();
        System.out.println("T20 " + (System.nanoTime()/1000000));
        assertTrue(shows("王师傅") && shows("第二条"));
        System.out.println("T21 " + (System.nanoTime()/1000000));
    }

    @Test
    public void postRules() {
        signUp(AppDriver, "13800000206");
        board();
        click(R.id.postbtn);
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.postbtn);
        forward();
        click(R.id.confirmbtn);
        assertEquals("请输入内容", toast());
        assertTrue(ServerStore.get().list("Broadcast").isEmpty());
    }

    private static class Handler extends com.zalvenex.commonlib.network.BenRequestHandler {
        private final java.util.function.Consumer<Object> done;

        Handler(java.util.function.Consumer<Object> done) {
            this.done = done;
        }

        @Override
        public void onRequestEnd4Object(Object o, Exception e) {
            done.accept(o);
        }

        @Override
        public void onRequestEnd4Array(java.util.ArrayList a, Exception e) {
            done.accept(a);
        }
    }
}
