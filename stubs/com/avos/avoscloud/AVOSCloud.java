/*
 * Stands in for LeanCloud's AVOSCloud (SDK set-up and the sign-up SMS code), plus the stand-in's
 * own way of answering: every request is worked on the main looper after the call returns, and
 * its callback runs there exactly once.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {
    static Context context;

    /** Keeps the application context; the store is read lazily on first use. */
    public static void initialize(Context ctx, String appId, String appKey) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static void requestSMSCodeInBackground(final String phone, RequestMobileCodeCallback callback) {
        async(() -> UserEndpoints.sendCode(phone, "signup"), callback::done);
    }

    interface Task {
        void run() throws AVException;
    }

    interface Done {
        void done(AVException e);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void async(final Task task, final Done done) {
        post(() -> {
            AVException error = null;
            try {
                task.run();
            } catch (AVException e) {
                error = e;
            }
            if (done != null) {
                done.done(error);
            }
        });
    }
}
