/*
 * Stores and reads the app's location, address, city coordinate and user profile strings in the
 * SharedPreferences returned by SettingProperties.getInstance(). Each key is passed through
 * MD5Utils.md5 before use. Most user-related keys have the current user ID appended first, so each
 * user's values sit under separate keys. The user ID must therefore be saved with setUserId before
 * those per-user values are written or read.
 */
package com.zalvenex.commonlib.ui.datacache;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalvenex.commonlib.util.MD5Utils;

/**
 * 信息设置工具包(存储在settingProperties里面)
 */
public class SettingUtil {

    private static final String LOCATIONADDRESS = "location_address";// 当前定位地点
    private static final String FROM_ADDRESS = "from_address";// 起点地址
    private static final String TO_ADDRESS = "to_address";// 目的地地址
    private static final String BIND_ID = "bind_id";// 绑定ID
    private static final String USER_JSON = "user_json";// 保存用户json
    private static final String USER_NAME = "user_name";// 保存用户姓名
    private static final String USER_ICON_URL = "user_icon_url";// 保存用户头像的url
    private static final String SP_LOCATION = "icon_locate";// 定位信息
    private static final String SEARCHEDADDRESS = "searched_address";// 保存的历史搜索
    private static final String PREFS_CITY_LAT = "city_lat";// 城市位置纬度
    private static final String PREFS_CITY_LON = "city_lon";// 城市位置经度
    private static final String USER_ID = "user_id";// 用户ID

    /**
     * Created once from getSp() and reused by every setter, so all writes share the same Editor
     * instance.
     */
    private static Editor settingEditor = null;

    /**
     * Filled lazily on first use by getSp(). Every getter and getEditor() read through it.
     */
    private static SharedPreferences sharePre = null;

    private static Editor getEditor() {
        if (settingEditor == null) {
            settingEditor = getSp().edit();
        }
        return settingEditor;
    }

    private static SharedPreferences getSp() {
        if (sharePre == null) {
            sharePre = SettingProperties.getInstance();
        }
        return sharePre;
    }

    /************************************************************************
     * 地址定位
     ************************************************************************/
    public static void setLocation(String location) {
        // commit() writes synchronously before returning. The key is global, not per user.
        getEditor().putString(MD5Utils.md5(SP_LOCATION), location).commit();
    }

    public static String getLocation() {
        return getSp().getString(MD5Utils.md5(SP_LOCATION), "");
    }

    /**
     * 获取城市纬度,无法解析时返回0
     */
    public static double getCityLat() {
        // Starts at 0 so that a missing value ends up as 0. A missing value is read as "", which
        // makes parseDouble throw; that exception is swallowed.
        double cityLat = 0d;
        try {
            cityLat = Double.parseDouble(getSp().getString(
                    MD5Utils.md5(PREFS_CITY_LAT), ""));
        } catch (NumberFormatException e) {

        }
        return cityLat;
    }

    /**
     * Stored as text, for example 31.5 becomes "31.5", which getCityLat parses back into a double.
     */
    public static void setCityLat(double cityIat) {
        getEditor().putString(MD5Utils.md5(PREFS_CITY_LAT), String.valueOf(cityIat)).commit();


    }

    public static double getCityLon() {
        double cityLon = 0d;
        try {
            // Same fallback as getCityLat: an unset or unparsable longitude yields 0.
            cityLon = Double.parseDouble(getSp().getString(MD5Utils.md5(PREFS_CITY_LON), ""));
        } catch (NumberFormatException e) {

        }
        return cityLon;
    }

    public static void setCityLon(double cityLon) {
        getEditor().putString(MD5Utils.md5(PREFS_CITY_LON), String.valueOf(cityLon)).commit();


    }

    /**
     * 用户姓名
     */
    public static void setUserName(String name) {
        // The key is built from "user_name" plus the current user ID, e.g. "user_name" + "42"
        // becomes "user_name42" before hashing. Changing the user ID makes the previous user's
        // name unreachable through this getter without deleting it.
        getEditor().putString(MD5Utils.md5(USER_NAME + getUserId()), name).commit();
    }

    public static String getUserName() {
        return getSp().getString(MD5Utils.md5(USER_NAME + getUserId()), "");
    }

    /**
     * 用户头像Url
     */
    public static void setUserIconUrl(String url) {
        getEditor().putString(MD5Utils.md5(USER_ICON_URL + getUserId()), url).commit();
    }

    public static String getUserIconUrl() {
        return getSp().getString(MD5Utils.md5(USER_ICON_URL + getUserId()), "");
    }

    /**
     * 绑定ID保存
     */
    public static void setBindId(String id) {
        getEditor().putString(MD5Utils.md5(BIND_ID + getUserId()), id).commit();
    }

    public static String getBindId() {
        return getSp().getString(MD5Utils.md5(BIND_ID + getUserId()), "");
    }

    /**
     * 保存用户json
     */
    public static void setUser(String user) {
        getEditor().putString(MD5Utils.md5(USER_JSON + getUserId()), user).commit();
    }

    public static String getUser() {
        return getSp().getString(MD5Utils.md5(USER_JSON + getUserId()), "");
    }

    /**
     * 保存用户ID
     */
    public static void setUserId(String userId) {
        // Not suffixed with the user ID, because every per-user key is derived from this value.
        getEditor().putString(MD5Utils.md5(USER_ID), userId).commit();
    }

    public static String getUserId() {
        // Returns "" when no ID has been saved. Per-user keys then use the bare constant plus "",
        // so values written before login share a single unsuffixed key.
        return getSp().getString(MD5Utils.md5(USER_ID), "");
    }

    /*****************************************************************************
     * 地址保存
     ****************************************************************************/
    public static void setLocationAddress(String locationaddress) {
        // Like the current location, this address is global rather than per user.
        getEditor().putString(MD5Utils.md5(LOCATIONADDRESS), locationaddress).commit();
    }

    public static String getLocationAddress() {
        return getSp().getString(MD5Utils.md5(LOCATIONADDRESS), "");
    }

    public static void setFromAddress(String fromAddress) {
        // The start and destination addresses are per user, unlike the location address above.
        getEditor().putString(MD5Utils.md5(FROM_ADDRESS + getUserId()), fromAddress).commit();
    }

    public static String getFromAddress() {
        return getSp().getString(MD5Utils.md5(FROM_ADDRESS + getUserId()), "");
    }

    public static void setToAddress(String toAddress) {
        getEditor().putString(MD5Utils.md5(TO_ADDRESS + getUserId()), toAddress).commit();
    }

    public static String getToAddress() {
        return getSp().getString(MD5Utils.md5(TO_ADDRESS + getUserId()), "");
    }

    public static String getLineAddress() {
        // Shares its key with setLineAddress, which stores the per-user searched-address history.
        return getSp().getString(MD5Utils.md5(SEARCHEDADDRESS + getUserId()), "");
    }

    public static void setLineAddress(String locationaddress) {
        getEditor().putString(MD5Utils.md5(SEARCHEDADDRESS + getUserId()), locationaddress).commit();
    }


}
