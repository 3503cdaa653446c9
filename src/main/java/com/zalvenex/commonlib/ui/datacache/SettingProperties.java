/*
 * Gives callers one private preferences file, fetched from the application context on each call
 * rather than held in a field.
 */
package com.zalvenex.commonlib.ui.datacache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.ui.BenbenApplication;

/**
 * 信息设置的存储(settingProperties),SettingUtil 的所有键都在这里
 */
public class SettingProperties {

    public static SharedPreferences getInstance() {
        // MODE_PRIVATE limits the file to this app's own user id.
        return BenbenApplication.getInstance().getSharedPreferences("settingProperties", Context.MODE_PRIVATE);
    }
}
