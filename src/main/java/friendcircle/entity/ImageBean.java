package friendcircle.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvenex.commonlib.util.BitmapUtil;

/**
 * One local picture: its file path and size in bytes, whether it is checked in the picker and
 * whether it was edited (then shown through getBitmap).
 */
public class ImageBean {
    public String path;
    public long size;
    public boolean isChecked;
    public boolean isedit;

    // The picture decoded at about thumbnail size.
    public Bitmap getBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, 400, 400);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }
}
