/*
 * Stands in for LeanCloud's AVAnalytics (usage statistics): does nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
