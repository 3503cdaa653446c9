/*
 * Application singleton shared by every screen. onCreate stores the instance, initialises the
 * cloud backend through PubHelper with the role read from manifest meta-data, builds the one
 * BenRequestManager the screens call, and sets the image loader to cache in memory and on disk.
 * Static flags carry refresh signals between screens, and intentParam hands objects from one
 * activity to the next.
 */
package com.zalvenex.commonlib.ui;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.network.PubHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The application of all three role apps. The role comes from the manifest's meta-data
 * "client_type" (AppLC, AppDriver or AppCompany), which each role's build fills in.
 */
public class BenbenApplication extends Application {

    /**
     * The names must match the manifest's client_type string exactly, since readClientType
     * resolves it with valueOf.
     */
    public enum clientType {
        AppDriver, AppLC, AppCompany
    }

    private static BenbenApplication instance;

    // One-shot "something changed, reload on resume" signals: the setter raises, the reader clears.
    public static boolean isBackground;
    public static boolean IsDeleteDelivery;
    public static boolean IsHuoyuanInfoRefresh;
    public static boolean IsMineInfoRefresh;
    public static boolean IsPriceDelivery;
    public static boolean IsPublishSuccessful;
    public static boolean IsQiyeInfoRefresh;
    /**
     * Read by ActivityPhoneLogin to choose between userRegister and loginWithCode for the entered
     * code.
     */
    public static boolean IsRegister;
    public static boolean IsSetLine;
    public static boolean IsWlbInfoRefresh;

    public BenRequestManager benRequestManager;
    /** Hand-over between screens, mostly under the key "activity_param". */
    public Map<String, Object> intentParam = new HashMap<String, Object>();

    /**
     * Null until onCreate has run.
     */
    public static BenbenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already works while PubHelper and BenRequestManager are being
        // set up.
        instance = this;
        PubHelper.initializeAVCloud(this, readClientType());
        benRequestManager = new BenRequestManager(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }

    /**
     * Comes from PubHelper, which received the type at initialisation, not from the manifest
     * again.
     */
    public clientType getClientType() {
        return PubHelper.getClientType();
    }

    private clientType readClientType() {
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, and a missing key
            // gives null. Either ends startup, as does the wrapped NameNotFoundException.
            return clientType.valueOf(getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("client_type"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
