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
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.manager.MyAVObjectManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppDriver;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message board, which a driver opens from the Mine tab (全部消息). The LC build opens no
 * board, so the LC's message comes as another user's data, sent as the post screen sends it. The driver's
 * 我的消息 is tested in DriverMineJobsTest.
 */
@Config(qualifiers = "w400dp-h2400dp")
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

    /** From the driver home: Mine → 全部消息, pulled to refresh (the device keeps the first page it saw). */
    private void board() {
        click(R.id.tab_mine);
        tap("全部消息");
        forward();
        pull();
    }

    /** The signed-in user's message, as the post screen sends it. */
    private void send(String text, int category) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", text);
        params.put("type", 1);
        params.put("category", category);
        MyAVObjectManager.getIntance().request(params, false, new Broadcast(), new Handler(o -> { }));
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
    private void twoMessages() throws IOException {
        member(AppDriver, "13800000201", "王师傅", "广东省", "广州市");
        board();
        post("广州堵车严重", "吐槽");
        assertTrue(shows("广州堵车严重"));
        logOut();
        member(AppLC, "13800000202", "陈经理", "湖南省", "长沙市");
        centre("长沙快运");
        send("长沙新开专线", 4);
        logOut();
    }

    @Test
    public void postAndFilterTheBoard() throws IOException {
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
        tap("司机"); // off: LC (and other) publishers only
        assertTrue(!shows("广州堵车严重") && shows("长沙新开专线"));
        click(R.id.historybtn);
        tap("司机");
        click(R.id.historybtn);
        tap("本省");
        assertTrue(shows("广州堵车严重") && !shows("长沙新开专线"));
        click(R.id.historybtn);
        tap("本市");
        assertFalse(shows("广州堵车严重") || shows("长沙新开专线"));
        click(R.id.historybtn);
        tap("全国");
        click(R.id.titlename);
        click(R.id.mymsg);
        assertFalse(shows("广州堵车严重") || shows("长沙新开专线"));
        // days later, as the server dates the rows: 近三天 (the default) keeps the 2-day-old one, 今天 none
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        rows.get(0).put("createdAt", ServerStore.iso(new Date(now - 5 * day)));
        rows.get(1).put("createdAt", ServerStore.iso(new Date(now - 2 * day)));
        click(R.id.titlename);
        click(R.id.all);
        assertTrue(!shows("广州堵车严重") && shows("长沙新开专线"));
        click(R.id.historybtn);
        tap("今天");
        assertFalse(shows("广州堵车严重") || shows("长沙新开专线"));
    }

    @Test
    public void readMessagesAndOpenPublishers() throws IOException {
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
        // reopened with the shared slot empty, as after the process was killed: the detail closes
        BenbenApplication.getInstance().intentParam.remove("activity_param");
        assertTrue(open(new Intent(app(), ActivityMessageDetail.class)).isFinishing());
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
