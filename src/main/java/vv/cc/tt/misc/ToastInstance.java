/*
 * Shows short toasts through the application context, and one loading dialog at a time over the
 * last registered activity, running each request on the main thread. The activity is held only
 * weakly, so registering it does not keep it alive.
 */
package vv.cc.tt.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvenex.commonlib.ui.BenbenApplication;

import java.lang.ref.WeakReference;

/**
 * App-wide toast text and modal loading indicator. Callable from any thread: the work runs on the
 * main thread. The indicator is shown over the activity given last to CreateInstance.
 */
public class ToastInstance {
    private static WeakReference<Context> current = new WeakReference<Context>(null);
    private static ProgressDialog loading;

    public static void CreateInstance(Context ctx) {
        current = new WeakReference<Context>(ctx);
    }

    public static void ShowText(final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The application context lets a toast show with no activity open; null text shows
                // as an empty toast.
                Toast.makeText(BenbenApplication.getInstance(), text == null ? "" : text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void ShowLoading1() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Any dialog already up is dismissed first, so repeated calls leave one dialog,
                // not a stack.
                hideNow();
                Context ctx = current.get();
                // Nothing shows when the registered context is gone, is not an activity, or is
                // finishing.
                if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                    loading = new ProgressDialog(ctx);
                    loading.setMessage("加载中...");
                    loading.setCanceledOnTouchOutside(false);
                    loading.show();
                }
            }
        });
    }

    public static void Hide() {
        onMain(new Runnable() {
            @Override
            public void run() {
                hideNow();
            }
        });
    }

    private static void hideNow() {
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
        loading = null;
    }

    private static void onMain(Runnable r) {
        // On the main thread the work runs at once, keeping calls in order; from other threads it
        // is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
