package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;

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

/** S17–S21: the circle (tab_msg of the driver and LC homes): browse, praise, comments, publish, a poster's profile. */
public class CircleJobsTest extends AppTestBase {

    /** A new user with this name, certified by an administrator, on the circle tab of its home. */
    private Activity member(BenbenApplication.clientType role, String phone, String name) {
        signUp(role, phone);
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        me.setName(name);
        BenbenApplication.getInstance().benRequestManager.updateUserInfoNew(me, null);
        certify();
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
        await(() -> current.isFinishing());
        assertTrue("screen did not close: " + toast(), current.isFinishing());
    }

    private void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The view with this id in the list row that shows the text. */
    private View inRow(String text, int id) {
        View v = viewWithText(current.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /**
     * The device's media provider: a camera intent with a file:// output (target SDK 22) has the file scanned
     * into a media item, which the camera then writes; the item stands for the file it scanned.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        static String scanned;

        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private HashMap<String, Object> user(String phone) {
        for (HashMap<String, Object> u : ServerStore.get().list("_User")) if (phone.equals(u.get("username"))) return u;
        throw new AssertionError("no user " + phone);
    }

    @Test
    public void s20DriverPublishesPostWithPhoto() throws Exception {
        member(AppDriver, "13800000101", "王师傅");
        assertTrue(texts().contains("司机圈"));
        click(R.id.publish_img);
        forward();
        type(R.id.article_etv, "广州到长沙，今晚出发");
        assertTrue(texts().contains("10/140"));
        AdapterView<?> grid = (AdapterView<?>) find(R.id.upload_add_gridView);
        grid.performItemClick(null, 0, 0);
        forward();
        assertEquals(PicSelectActivity.class, current.getClass());
        org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AdapterView<?> pics = (AdapterView<?>) find(R.id.child_grid);
        pics.performItemClick(null, 0, 0);
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream f = new FileOutputStream(MediaScanner.scanned);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        shadowOf(current).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(current.isFinishing());
        back();
        assertEquals(2, grid.getAdapter().getCount());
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
    public void s17s18LcBrowsesAndPraisesPost() {
        member(AppDriver, "13800000102", "李师傅");
        publish("有车回程");
        logOut();
        signUp(AppLC, "13800000103");
        click(R.id.tab_msg);
        assertTrue(texts().contains("物流圈"));
        assertTrue(texts().contains("李师傅"));
        click(inRow("有车回程", R.id.praise_layout));
        assertEquals("1", ((TextView) inRow("有车回程", R.id.praise_tv)).getText().toString());
        click(inRow("有车回程", R.id.praise_layout));
        assertEquals(1, ServerStore.get().list("PostPraise").size());
    }

    @Test
    public void s19s21CommentsAndProfiles() {
        member(AppDriver, "13800000104", "赵师傅");
        publish("求货 9.6米");
        logOut();
        member(AppLC, "13800000105", "陈经理");
        click(inRow("求货 9.6米", R.id.comment_layout));
        forward();
        click(R.id.btn_comment);
        assertEquals("多少说点撒", toast());
        type(R.id.edit_coment, "明早有货");
        click(R.id.btn_comment);
        assertTrue(texts().contains("明早有货"));
        assertEquals("", ((TextView) find(R.id.edit_coment)).getText().toString());
        HashMap<String, Object> c = ServerStore.get().list("Comment").get(0);
        assertEquals("明早有货", c.get("content"));
        back();
        // the poster's profile (S21): a driver opens ActivityDriverDetail for the LC
        click(inRow("求货 9.6米", R.id.usericon_img));
        Intent detail = nextIntent();
        assertEquals(ActivityDriverDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(user("13800000104").get("objectId"), detail.getStringExtra("driverId"));
        assertTrue(detail.getBooleanExtra("driver_lc", false));
    }

    @Test
    public void publishRules() {
        signUp(AppDriver, "13800000106");
        click(R.id.tab_msg);
        click(R.id.publish_img);
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        click(R.id.publish_img);
        forward();
        click(R.id.send_tv);
        await(() -> "不说点撒,起码来张图".equals(toast()));
        assertEquals("不说点撒,起码来张图", toast());
        assertTrue(ServerStore.get().list("Post").isEmpty());
    }
}
