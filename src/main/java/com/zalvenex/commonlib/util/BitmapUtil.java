/*
 * Turns a photo file into a smaller upload copy: the EXIF orientation is read, the file is decoded
 * with a sample size chosen against the screen size, rotated upright, and re-encoded in memory
 * toward about 100 KB. getPhoto chains these steps, and saveBitmap then writes the bitmap at a
 * quality picked from its encoded size. Every encode uses ConfigManager.IMAGE_FORAMT, which is
 * JPEG. resizeImage is not part of this path and only stretches a bitmap to fixed dimensions.
 */
package com.zalvenex.commonlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private final static int SCALE=100;
    /**
     * Returns the written upload path, or an empty string when decoding or writing failed; the
     * source file is deleted only after a successful write and only when delete is true, so a
     * failure never removes the original.
     */
    public static String getPhoto(String localfile,boolean delete){
        int degree = readPictureDegree(localfile);
         Bitmap bitmap = decodePhoto(localfile,degree);
            String upPath = CacheFileUtils.getUpLoadPhotosPath();
            if (!saveBitmap(upPath, bitmap)) {
                upPath = "";
            } else if(delete){
                File fileOld=new File(localfile);
                fileOld.delete();
            }

        return upPath;
    }
    private static boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream fos = null;
        boolean isSave = false;
        if (null != bitmap) {
            try {
                fos = new FileOutputStream(path);
                int zoomSacle = SCALE;// default 100
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes once at quality 100 into memory only to measure the size in KB; the file
                // itself is written by one of the branches below.
                bitmap.compress(ConfigManager.IMAGE_FORAMT, SCALE, baos);
                byte[] b = baos.toByteArray();
                int size = b.length / 1024;
                // Quality steps by that measured size: up to 60 KB keeps 100, 61 to 100 KB uses
                // 90, 101 to 179 uses 80, and 180 or more uses 70, so a 150 KB measure is written
                // at 80.
                if (size <= 60) {
                    zoomSacle = 100;
                    bitmap.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, fos);

                } else if (size > 60 && size <= 100) {
                    zoomSacle = 90;
                    bitmap.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, fos);
                } else if (size > 100 && size < 180) {
                    zoomSacle = 80;
                    bitmap.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, fos);
                } else if (size >= 180) {
                    zoomSacle = 70;
                    bitmap.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, fos);

                }

                isSave = true;

            } catch (Exception e) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } catch (OutOfMemoryError e) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } finally {
                // Runs on success as well as failure, so the bitmap passed in is always recycled
                // and the caller must not draw or reuse it afterwards.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                try {
                    fos.close();
                } catch (Exception e) {
                }

            }
        }

        return isSave;
    }

    /**
     * Returns null when the file cannot be decoded or has zero width; otherwise the result comes
     * from compressImage, which also returns null on OutOfMemoryError.
     */
    public static Bitmap decodePhoto(String localfile,int degree) {
        Bitmap dstBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localfile, opts);
        int reqW = ScreenUtils.getScreenWidth();
        int reqH = ScreenUtils.getScreenHeight();

        int inJustDecodeBounds = calculateInSampleSize(opts, reqW, reqH);
        opts.inSampleSize = inJustDecodeBounds;
        opts.inJustDecodeBounds = false;

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(localfile, opts);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();

            if (degree != 0) {
                matrix.setRotate(degree);
            }
            if (bw <= 0) {
                dstBitmap = null;
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix,
                        true);
                dstBitmap = compressImage(bitmap);
            }

        }
        return dstBitmap;
    }

    /**
     * Only the three plain rotation tags give a non-zero result; flipped or transposed
     * orientations, a missing tag, an empty path or any read error all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        if(TextUtils.isEmpty(path)){
           return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (Exception e) {
        }
        return degree;
    }

    /**
     * Scales x and y separately, so the aspect ratio is not kept: 200x100 to 100x100 scales x by
     * 0.5 and y by 1.0.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap compressImage(Bitmap image) {
        Bitmap dstBitmap = null;
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            image.compress(ConfigManager.IMAGE_FORAMT, 100, baos);
            byte[] bs = baos.toByteArray();
            // last is 10000 divided by the quality-100 size in whole KB: 400 KB gives 25 and
            // quality 50, 150 KB gives 66 and keeps 66, 50 KB gives 200 and quality 90; under 1 KB
            // the int divisor is 0, the double result is infinity and the cast yields
            // Integer.MAX_VALUE, so quality 90.
            double scale = (double) SCALE / (bs.length / 1024);
            int last = (int) (scale * 100);
            int zoomSacle = last;
            if (last < 10) {
                zoomSacle = 40;
            } else if (last >= 10 && last < 30) {
                zoomSacle = 50;
            } else if (last >= 30 && last <= 50) {
                zoomSacle = 70;
            } else if (last >= 100) {
                zoomSacle = 90;
            }
            if (zoomSacle <= 100) {
                baos.reset();
                image.compress(ConfigManager.IMAGE_FORAMT, zoomSacle, baos);
            }

            // While the output is still over 100 KB, quality drops in steps of 5 starting from 85,
            // regardless of zoomSacle, and the loop stops before reaching 0, so the lowest quality
            // tried is 5.
            int options = 90;
            while (true) {
                if (baos.toByteArray().length / 1024 > SCALE) {
                    options = options - 5;
                    if (options <= 0 || options >= 100) {
                        break;
                    }
                    baos.reset();
                    image.compress(ConfigManager.IMAGE_FORAMT, options, baos);

                } else {
                    break;
                }
            }

            byte[] bb = baos.toByteArray();
            ByteArrayInputStream isBm = new ByteArrayInputStream(bb);
            dstBitmap = BitmapFactory.decodeStream(isBm);
        } catch (OutOfMemoryError e) {
            dstBitmap = null;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }
        }

        return dstBitmap;

    }

    /**
     * Takes the smaller rounded ratio so one side stays near the requested size: a 4000x3000 image
     * against 1080x1920 gives width ratio 4, height ratio 2 and returns 2; when only one side is
     * larger, the other ratio can round to 0, which the decoder treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math
                    .round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

}
