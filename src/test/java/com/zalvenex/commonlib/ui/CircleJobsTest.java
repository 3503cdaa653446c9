/*
 * Tests the circle shown on the driver and LC homes: posting with and without a photo, a double
 * tap on send, praise, comments and opening posters' profiles, checked both on screen and in
 * ServerStore's stored rows. member signs up a named, certified user and opens its circle tab.
 * await polls with short sleeps and idle until a condition holds. inRow climbs from a shown text
 * to its list row, so views with the same id in other rows are not picked.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import friendcircle.entity.activity.PicSelectActivity;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppDriver;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle (tab_msg of the driver and LC homes): browse, praise, comments, publish, a poster's profile. */
public class CircleJobsTest extends AppTestBase {

    /** A new user with this name, certified by an administrator, on the circle tab of its home. */
    private Activity member(BenbenApplication.clientType role, String phone, String name) {
        // The name is saved through updateUserInfoNew before certify, so the restarted home and
        // later posts and comments show it.
        signUp(role, phone);
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        me.setName(name);
        BenbenApplication.getInstance().benRequestManager.updateUserInfoNew(me, null);
        certify();
        // The app is started again after certification; next takes the home screen, and tab_msg
        // switches it to the circle.
        start(role);
        Activity home = next();
        click(R.id.tab_msg);
        return home;
    }

    /** Publishes a text post through the circle's publish screen and returns to the home. */
    private void publish(String text) {
        click(R.id.publish_img);
        forward();
        type(R.id.article_etv, text);
        click(R.id.send_tv);
        awaitFinished();
        back();
    }

    /** Waits for the publish screen's worker thread (and the calls it starts) to close the screen. */
    private void awaitFinished() {
        // The wait is at most 1000 rounds of 10 ms, about ten seconds. If the screen never closed,
        // the assertion's message carries the last toast.
        await(() -> current.isFinishing());
        assertTrue("screen did not close: " + toast(), current.isFinishing());
    }

    private void await(java.util.function.BooleanSupplier done) {
        // The condition is checked before each sleep, so one that already holds costs no wait.
        // Each round calls idle so that work the worker posts to the main thread runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The view with this id in the list row that shows the text. */
    private View inRow(String text, int id) {
        // The text is searched in the whole decor view, then the parents are climbed until one's
        // parent is an AdapterView; that ancestor is the row, and the id is looked up only inside
        // it.
        View v = viewWithText(current.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** The LC fills in its centre as the centre's info screen saves it; returns its id. */
    private String centre(String name) {
        // The one-element array lets the anonymous handler hand the centre out; it is read after
        // idle and stays null if the callback has not run by then.
        final LogisticsCenter[] lc = new LogisticsCenter[1];
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object o, Exception e) {
                lc[0] = (LogisticsCenter) o;
            }

            @Override
            public void onRequestEnd4Array(java.util.ArrayList a, Exception e) {
            }
        });
        idle();
        // The fetched centre gets its name and is saved back, so screens that show this centre
        // display that name.
        lc[0].setName(name);
        BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfoNew(lc[0], null);
        idle();
        return lc[0].getObjectId();
    }

    private HashMap<String, Object> user(String phone) {
        // Users are matched on the username column; no match fails the test instead of returning
        // null.
        for (HashMap<String, Object> u : ServerStore.get().list("_User")) if (phone.equals(u.get("username"))) return u;
        throw new AssertionError("no user " + phone);
    }

    @Test
    public void aSecondTapOnSendPublishesNoSecondPost() throws Exception {
        member(AppDriver, "13800000101", "王师傅");
        click(R.id.publish_img);
        forward();
        type(R.id.article_etv, "广州到长沙，今晚出发");
        // Two performClick calls with no idle between them model a double tap before the first
        // send can close the screen.
        find(R.id.send_tv).performClick();
        find(R.id.send_tv).performClick();
        awaitFinished();
        // After the screen closes, up to 50 rounds of 10 ms give a second post time to arrive. The
        // loop stops early if two appear, and the count must still be one.
        for (int i = 0; i < 50 && ServerStore.get().list("Post").size() < 2; i++) {
            Thread.sleep(10);   // time for a second post to land, if one was sent
            idle();
        }
        assertEquals(1, ServerStore.get().list("Post").size());
    }

    @Test
    public void driverPublishesPostWithPhoto() throws Exception {
        member(AppDriver, "13800000101", "王师傅");
        assertTrue(texts().contains("司机圈"));
        click(R.id.publish_img);
        forward();
        type(R.id.article_etv, "广州到长沙，今晚出发");
        assertTrue(texts().contains("10/140"));
        AdapterView<?> grid = (AdapterView<?>) find(R.id.upload_add_gridView);
        // Position 0 of the upload grid is the add cell, which opens the photo picker.
        grid.performItemClick(null, 0, 0);
        forward();
        assertEquals(PicSelectActivity.class, current.getClass());
        // A provider is registered under the MediaStore authority before the picker's grid is
        // used, so its queries have a provider to reach.
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AdapterView<?> pics = (AdapterView<?>) find(R.id.child_grid);
        pics.performItemClick(null, 0, 0);
        // The first picker cell starts the camera. The test writes a small JPEG to the
        // EXTRA_OUTPUT path, as a camera would, then returns RESULT_OK, and the picker must close.
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream f = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        shadowOf(current).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(current.isFinishing());
        back();
        // The chosen photo plus the add cell make two grid entries.
        assertEquals(2, grid.getAdapter().getCount());
        // with a photo chosen the picker closes only through its title button, not back
        grid.performItemClick(null, 1, 1);
        forward();
        current.onBackPressed();
        assertEquals("请点击右上角确定按钮", toast());
        click(R.id.right_btn);
        back();
        assertEquals(2, grid.getAdapter().getCount());
        java.io.File files = new java.io.File(app().getFilesDir(), "avoscloud_files");
        // A plain file named avoscloud_files in the files dir stops that path from being used as a
        // directory, so the upload fails; deleting it lets the retry go through.
        assertTrue(files.createNewFile());   // the file store refuses the photo
        click(R.id.send_tv);
        // The wait ends on either the failure toast or a close, so a wrongful success is caught by
        // the next assertion instead of by a timeout.
        await(() -> "发布失败".equals(toast()) || current.isFinishing());
        assertEquals("发布失败", toast());
        assertTrue(ServerStore.get().list("Post").isEmpty());
        assertTrue(files.delete());
        click(R.id.send_tv);
        awaitFinished();
        assertEquals("发布成功", toast());
        back();

        List<HashMap<String, Object>> posts = ServerStore.get().list("Post");
        assertEquals(1, posts.size());
        assertEquals("广州到长沙，今晚出发", posts.get(0).get("content"));
        List<?> images = (List<?>) posts.get(0).get("imageArray");
        assertEquals(1, images.size());
        assertTrue(images.get(0).toString().startsWith("file://"));
        assertEquals(View.VISIBLE, inRow("广州到长沙，今晚出发", R.id.iv_ngrid_layout).getVisibility());
        assertTrue(texts().contains("王师傅"));
    }

    @Test
    public void lcBrowsesAndPraisesPost() {
        member(AppDriver, "13800000102", "李师傅");
        publish("有车回程");
        logOut();
        signUp(AppLC, "13800000103");
        click(R.id.tab_msg);
        assertTrue(texts().contains("物流圈"));
        assertTrue(texts().contains("李师傅"));
        // One tap sets the count to 1, and invalidateViews rebinds the row, which must keep that
        // count. A second tap still leaves a single PostPraise row.
        click(inRow("有车回程", R.id.praise_layout));
        assertEquals("1", ((TextView) inRow("有车回程", R.id.praise_tv)).getText().toString());
        View list = inRow("有车回程", R.id.praise_tv);
        while (!(list instanceof AdapterView)) list = (View) list.getParent();
        ((android.widget.AbsListView) list).invalidateViews();   // the row is bound again, as when scrolled back
        idle();
        assertEquals("1", ((TextView) inRow("有车回程", R.id.praise_tv)).getText().toString());
        click(inRow("有车回程", R.id.praise_layout));
        assertEquals(1, ServerStore.get().list("PostPraise").size());
    }

    @Test
    public void commentsAndProfiles() {
        member(AppDriver, "13800000104", "赵师傅");
        publish("求货 9.6米");
        logOut();
        member(AppLC, "13800000105", "陈经理");
        String lcId = centre("长沙快运");
        click(inRow("求货 9.6米", R.id.comment_layout));
        forward();
        click(R.id.btn_comment);
        // An empty comment gives a toast. A sent one appears in the list, clears the input and
        // becomes the first Comment row.
        assertEquals("多少说点撒", toast());
        type(R.id.edit_coment, "明早有货");
        click(R.id.btn_comment);
        assertTrue(texts().contains("明早有货"));
        assertEquals("", ((TextView) find(R.id.edit_coment)).getText().toString());
        HashMap<String, Object> c = ServerStore.get().list("Comment").get(0);
        assertEquals("明早有货", c.get("content"));
        back();
        // a driver poster's avatar opens ActivityDriverDetail, for an LC with its fleet view
        click(inRow("求货 9.6米", R.id.usericon_img));
        Intent detail = nextIntent();
        assertEquals(ActivityDriverDetail.class.getName(), detail.getComponent().getClassName());
        // driverId carries the poster's objectId, and driver_lc is true because the viewer is an
        // LC.
        assertEquals(user("13800000104").get("objectId"), detail.getStringExtra("driverId"));
        assertTrue(detail.getBooleanExtra("driver_lc", false));
        logOut();
        // the poster reads the comment; an LC commenter's avatar opens its centre (code 8)
        signUp(AppDriver, "13800000104");
        click(R.id.tab_msg);
        click(inRow("求货 9.6米", R.id.comment_layout));
        forward();
        assertTrue(texts().contains("陈经理") && texts().contains("明早有货"));
        click(inRow("明早有货", R.id.img_commenter));
        // peekNextStartedActivity reads the intent without removing it, so it is still queued when
        // forward opens the centre and its lcId has been checked against the saved one.
        Intent centre = shadowOf(app()).peekNextStartedActivity();
        assertEquals(lcId, centre.getStringExtra("lcId"));
        forward();
        assertTrue(texts(), texts().contains("长沙快运"));
    }

    @Test
    public void publishRules() {
        signUp(AppDriver, "13800000106");
        click(R.id.tab_msg);
        click(R.id.publish_img);
        // An uncertified driver's publish button opens ActivityCommonPop instead of the publish
        // screen; after certify the same button opens the publish screen.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.publish_img);
        forward();
        click(R.id.send_tv);
        // With neither text nor a photo the send is refused and nothing is stored. The toast is
        // polled because it may come after the click returns.
        await(() -> "不说点撒,起码来张图".equals(toast()));
        assertEquals("不说点撒,起码来张图", toast());
        assertTrue(ServerStore.get().list("Post").isEmpty());
    }
}
