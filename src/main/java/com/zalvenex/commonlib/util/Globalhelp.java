/*
 * Lenient conversions: bad or null number text gives 0, and most text outputs go through checkNull
 * so that missing values show as "". It builds display strings for addresses, plates, trucks and
 * star ranks. It loads images through Universal Image Loader with two option sets that are built
 * on first use. It turns picked or captured photos into files at paths from CacheFileUtils,
 * rebuilds AVObjects from cached JSON, and updates "cell" rows through their view ids and tags.
 */
package com.zalvenex.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.ui.BenbenApplication;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import photoview.photoscan.ImagePagerActivity;

/**
 * App-wide helpers: text/number conversion, image loading, photo files and the "cell" rows (an
 * included row layout with celltitle, cellcontent, optionally cellimage and an arrow image).
 */
public class Globalhelp {

    /**
     * Each option set is built on the first call to its load method and then shared by every later
     * call.
     */
    private static DisplayImageOptions imgOptions, imgOptionsNew;

    /**
     * "12" gives 12. "12.7" fails parseInt, falls back to String2Double and is truncated to 12.
     * Null or junk text gives 0, because the NullPointerException from trim is caught on both
     * paths.
     */
    public static int String2Int(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return (int) String2Double(s);
        }
    }

    public static double String2Double(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String checkNull(String s) {
        // "null" is how a missing value reads once joined into text (e.g. freeTime + "").
        return s == null || s.equals("null") ? "" : s;
    }

    public static String getDoubleOne(double d) {
        // String.format uses the default locale, so some locales show a comma as the decimal
        // separator; for example, 5 gives "5.0".
        return String.format("%.1f", d);
    }

    public static String getTimeFromDate(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern).format(d);
    }

    // Goods type as stored by the post screens: which + 1 of R.array.goods_type.
    public static String getPreferType(int type) {
        String[] types = BenbenApplication.getInstance().getResources().getStringArray(R.array.goods_type);
        // Type 1 gives the first array entry; 0, a negative value or a value past the end gives
        // "".
        return type >= 1 && type <= types.length ? types[type - 1] : "";
    }

    public static String getAddressName(Address a) {
        if (a == null)
            return "";
        // The parts are joined with no separator, and null parts are dropped.
        return checkNull(a.getProvince()) + checkNull(a.getCity()) + checkNull(a.getDistrict()) + checkNull(a.getName());
    }

    // "AB12345" shows as "AB****45"; shorter texts are shown as they are.
    public static String getDisplayCarNo(String plate) {
        if (plate == null || plate.length() < 7)
            return checkNull(plate);
        // substring(5) keeps everything from index 5 on, so the 8-character plate "AB123456" shows
        // as "AB****456".
        return plate.substring(0, 2) + "****" + plate.substring(5);
    }

    public static String getCarDesc(Truck t) {
        if (t == null)
            return "";
        // For a null truck type, length 9.6 and weight 30, this gives "  9.6米 30.0吨", with a
        // leading space.
        return " " + checkNull(t.getTruckType()) + " " + getDoubleOne(t.getLength()) + "米 "
                + getDoubleOne(t.getDeadWeight()) + "吨";
    }

    public static String getJSONString(JSONObject json, String key) {
        // A missing key or a JSON null gives null, not ""; a present number is returned as text by
        // optString.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static String getAVFileUrl(AVFile f) {
        return f == null ? "" : checkNull(f.getUrl());
    }

    public static String getAVFileUrlThuml(AVFile f, int w, int h) {
        return f == null ? "" : checkNull(f.getThumbnailUrl(true, w, h));
    }

    private static DisplayImageOptions options(int defaultRes) {
        // The same default image is shown while loading, for an empty URL and on failure. Results
        // are cached in memory and on disk.
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void loadImg(ImageView iv, String url) {
        if (imgOptions == null)
            imgOptions = options(R.drawable.img_pic_default);
        ImageLoader.getInstance().displayImage(url, iv, imgOptions);
    }

    // Head images and logos: default picture head_default.
    public static void loadImgNew(ImageView iv, String url) {
        if (imgOptionsNew == null)
            imgOptionsNew = options(R.drawable.head_default);
        ImageLoader.getInstance().displayImage(url, iv, imgOptionsNew);
    }

    public static void scanPhoto(Context ctx, String url) {
        Intent intent = new Intent(ctx, ImagePagerActivity.class);
        intent.putExtra("image_url", url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it, Android throws.
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void largeImg(Activity a, AVFile f) {
        // A null file opens nothing.
        if (f != null)
            scanPhoto(a, f.getUrl());
    }

    // A gallery Uri: its bytes are copied to a new file, which is then scaled and compressed.
    public static String getBitmapFileFromCapture(Context ctx, Uri uri) {
        // A new unique path is taken first, so each call writes its own copy.
        String tmp = CacheFileUtils.getUpLoadPhotosPath();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            // The bytes are copied in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            // If opening or copying fails, the result is "" and the bitmap step is skipped.
            return "";
        } finally {
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return BitmapUtil.getPhoto(tmp, true);
    }

    // The file path in the DATA column of a picked image's first row, or null when the cursor has
    // no row or no such column. The cursor is closed.
    public static String firstPicturePath(Cursor c) {
        try {
            // getColumnIndex returns -1 when the column is missing, which the check below turns
            // into null.
            int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
            return c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
        } finally {
            c.close();
        }
    }

    // A camera or gallery file path; the source file is kept.
    public static String getBitmapFileFromCapture(Context ctx, String path) {
        return BitmapUtil.getPhoto(path, false);
    }

    public static String getBitmapFileFromCapture1(Context ctx, Bitmap bmp) {
        String path = CacheFileUtils.getUpLoadPhotosPath();
        try {
            FileOutputStream out = new FileOutputStream(path);
            // The bitmap is written at quality 90 to a newly taken path; a failure gives ""
            // instead of the path.
            bmp.compress(ConfigManager.IMAGE_FORAMT, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return path;
    }

    /**
     * Rebuilds model objects from a list cached by CacheManager.saveCacheList (one raw server map
     * as JSON per TempBean).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ArrayList parseArrayList(ArrayList<TempBean> cached, Class cls) {
        // A list is always returned, never null; a null cache gives an empty list.
        ArrayList list = new ArrayList();
        if (cached == null)
            return list;
        for (TempBean bean : cached) {
            try {
                // cls must be an AVObject subclass with a public no-argument constructor.
                // Otherwise the exception is caught and that entry is skipped, while the others
                // are kept.
                AVObject obj = (AVObject) cls.newInstance();
                AVUtils.copyPropertiesFromJsonStringToAVObject(bean.getMapString(), obj);
                list.add(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static void callActivity(Context ctx, String phone) {
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call. A
        // null phone gives "tel:".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + checkNull(phone)));
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The cell must contain a TextView with the id celltitle; updateCellContent needs cellcontent
     * in the same way.
     */
    public static void updateCellTitle(View cell, String title) {
        ((TextView) cell.findViewById(R.id.celltitle)).setText(checkNull(title));
    }

    public static void updateCellContent(View cell, String text) {
        ((TextView) cell.findViewById(R.id.cellcontent)).setText(checkNull(text));
    }

    // The arrow is the cell's child tagged "cellarrow".
    public static void updateCellArrow(View cell, boolean show) {
        // A cell without the tagged child is left as it is. GONE removes the arrow from the
        // layout, not only from sight.
        View arrow = cell.findViewWithTag("cellarrow");
        if (arrow != null)
            arrow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Vertical centring is kept in both cases; only the horizontal side changes.
     */
    public static void updateCellContentRight(View cell, boolean right) {
        ((TextView) cell.findViewById(R.id.cellcontent))
                .setGravity((right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    public static void updateCellImage(View cell, String url) {
        // Uses the general default picture, not the head picture.
        loadImg((ImageView) cell.findViewById(R.id.cellimage), url);
    }

    /**
     * The three rank variants differ only in star size: 14, 18 and 12 sp.
     */
    public static void updateCellRank(View v, int rank) {
        showRank(v, rank, 14);
    }

    public static void updateCellRankBig(View v, int rank) {
        showRank(v, rank, 18);
    }

    public static void updateCellRankNew(View v, int rank) {
        showRank(v, rank, 12);
    }

    // Rank 0-5 as stars, in a TextView tagged "rank_stars" that is added to v the first time.
    private static void showRank(View v, int rank, int sizeSp) {
        // The tag lookup lets repeated calls reuse the same TextView instead of adding another
        // one. v must be a ViewGroup for the first call to add it.
        TextView stars = (TextView) v.findViewWithTag("rank_stars");
        if (stars == null) {
            stars = new TextView(v.getContext());
            stars.setTag("rank_stars");
            ((ViewGroup) v).addView(stars);
        }
        // The rank is clamped to 0..5: 7 shows five filled stars, -1 shows none, and 3 gives
        // "★★★☆☆".
        int n = Math.max(0, Math.min(5, rank));
        stars.setText("★★★★★".substring(0, n) + "☆☆☆☆☆".substring(n));
        stars.setTextColor(Color.rgb(0xfe, 0x92, 0x00));
        // setTextSize with a plain number takes the size in sp.
        stars.setTextSize(sizeSp);
    }

    public static void updateTextDrableLeft(Context ctx, TextView tv, int drawableRes) {
        // Resource id 0 means no drawable. The drawable is drawn at its own intrinsic size.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public static void updateTextDrableLeft(Context ctx, TextView tv, Integer drawableRes, int sizeDp) {
        // A null or 0 resource leaves the TextView's current drawables unchanged.
        if (drawableRes == null || drawableRes == 0)
            return;
        Drawable d = ctx.getResources().getDrawable(drawableRes);
        int size = dip2px(ctx, sizeDp);
        // setCompoundDrawables draws with the drawable's own bounds, so the square size in pixels
        // is set first. For example, 20 dp at density 2 gives 40 px.
        d.setBounds(0, 0, size, size);
        tv.setCompoundDrawables(d, null, null, null);
    }

    public static void updateTextDrableRight(Context ctx, TextView tv, int drawableRes) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }
}
