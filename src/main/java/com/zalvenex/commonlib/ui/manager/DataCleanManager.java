/*
 * Finds each preference file in the app's shared_prefs directory and clears it through the
 * SharedPreferences API, which also empties any copy already loaded in memory.
 */
package com.zalvenex.commonlib.ui.manager;

import android.content.Context;

import java.io.File;

/**
 * Clears every shared-preferences store of the app (settings, config, history) on logout.
 */
public class DataCleanManager {

    public static void cleanSharedPreference(Context ctx) {
        // listFiles returns null if the directory is missing or unreadable; the method then does
        // nothing.
        File[] files = new File(ctx.getFilesDir().getParentFile(), "shared_prefs").listFiles();
        if (files == null)
            return;
        for (File f : files) {
            String name = f.getName();
            // Strips the ".xml" suffix, so "config.xml" becomes the store name "config".
            if (name.endsWith(".xml"))
                ctx.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                        .edit().clear().commit();
        }
    }
}
