/*
 * Follows a goods photo from the gallery pick to its upload and its full-size view, and checks
 * that a failed upload publishes nothing. goodsFormWithPhoto builds the state both tests start
 * from: a certified company on the goods form with both addresses set, and a 640x480 green JPEG
 * returned as the gallery result. The first test publishes and follows the stored photo URL from
 * the home list to ImagePagerActivity. The second deletes the cached copies before publishing and
 * expects a failure toast with no Delivery or _File rows.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.CacheFileUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import photoview.photoscan.ImagePagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked from the gallery is compressed, uploaded with the goods and opens full size. */
public class PhotoJobsTest extends AppTestBase {

    /** A certified company user on the goods form with both addresses chosen and a gallery photo picked. */
    private void goodsFormWithPhoto(String phone) {
        signUp(BenbenApplication.clientType.AppCompany, phone);
        certify();
        click(R.id.rightbtn);
        forward();
        address(R.id.goods_sendfrom, "杭州市", "上城区");
        address(R.id.goods_sendto, "宁波市", "海曙区");
        click(R.id.goods_uploadphoto);
        tap("从系统相册选择");
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Real JPEG bytes are registered under a content URI on the shadow ContentResolver, so the
        // app can open and decode the picked image.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // receiveResult hands the gallery intent's result back to the form as if the picker had
        // returned this URI; idle lets the app finish handling it.
        shadowOf(current).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * Picks 浙江 and the given city and district on the address screen, confirms, then returns to
     * the goods form.
     */
    private void address(int cell, String city, String district) {
        click(cell);
        forward();
        click(R.id.provincecitydistrict);
        tap("浙江");
        tap(city);
        tap(district);
        click(R.id.confirmbtn);
        back();
    }

    @Test
    public void pickedPhotoUploadsWithTheGoodsAndOpensFullSize() {
        goodsFormWithPhoto("13500000001");
        click(R.id.rightbtn);
        Map<?, ?> photo = (Map<?, ?>) ServerStore.get().list("Delivery").get(0).get("photo");
        String url = (String) photo.get("url");
        // The stored photo url is a local file path here, and the file must exist.
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        // the company opens its goods from the home list and taps the photo
        start(BenbenApplication.clientType.AppCompany);
        next();
        RecyclerView list = (RecyclerView) find(R.id.list_item);
        // Row 0 of the home list is the goods published above; its detail screen shows the photo.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        forward();
        click(R.id.goods_image);
        Activity full = next();
        assertEquals(ImagePagerActivity.class, full.getClass());
        // The full-size viewer gets the very url saved with the Delivery row as its image_url
        // extra.
        assertEquals(url, full.getIntent().getStringExtra("image_url"));
    }

    @Test
    public void failedPhotoUploadPublishesNothing() {
        goodsFormWithPhoto("13500000002");
        // the picked (compressed) copy is gone before the upload, e.g. storage was cleaned
        for (File f : new File(CacheFileUtils.getUpLoadPhotosPath()).getParentFile().listFiles()) f.delete();
        click(R.id.rightbtn);
        assertEquals("发布失败", toast());
        assertTrue(ServerStore.get().list("Delivery").isEmpty());
        // No goods row and no file row are left behind by the failed publish.
        assertTrue(ServerStore.get().list("_File").isEmpty());
    }
}
