/*
 * Holds app-wide constants: the JPEG format that every BitmapUtil encode uses, folder and file
 * name texts, a fixed test flag, and integer role codes 100, 300 and 500.
 */
package com.zalvenex.commonlib.util;

import android.graphics.Bitmap;

public class ConfigManager {
    public final static Bitmap.CompressFormat IMAGE_FORAMT = Bitmap.CompressFormat.JPEG;
    public final static String APP_FOLDER="benben";
    public final static String APP_LOG_FILE="logs";
    public final static String APP_FOLDER_COMPANY="benben_company";
    public final static String APP_FOLDER_DRIVER="benben_driver";
    public final static String APP_FOLDER_WULIU="benben_wuliu";
    public final static String CACHE_UPLOAD_PHOTOS=".uplaod_photos";
    public final static boolean isTest=false;

    public final static int ROLE_COMPANY=100;//委托方，货主
    public final static int ROLE_DRIVER=500;//司机
    public final static int ROLE_WULIU=300;//物流
}
