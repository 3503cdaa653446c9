/*
 * Starts the app from its launch intent and follows each activity the previous one starts, then
 * prints the visible texts of the last screen and saves a 480x800 PNG of it. Each activity is
 * built through setup, and the main looper is idled so posted work and started intents settle
 * first. texts then walks the view tree depth-first to collect the labels.
 */
package com.zalvenex.commonlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app as the Android host does -- the Application named in the
 * manifest, then the activity of its MAIN/LAUNCHER filter -- prints the screen and saves a PNG of it under target/.
 * Left out of the default test run; run it with {@code mvn -q test -Dtest=StartRunner -Drole=AppDriver}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity and returns
        // null when there is none, which makes the next line throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Follows a chain of starts, such as a splash screen that opens a login screen. Each
        // started intent is consumed and built, and the loop ends once the current activity starts
        // nothing more.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            Intent next = shadowOf(app).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        texts(root, out);
        System.out.println(out);
        // Measuring with EXACTLY specs and laying out at 0,0,480,800 gives the decor view the same
        // bounds as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does in a Maven build, or the
        // FileOutputStream throws.
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void texts(View v, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden panes
        // do not appear in the printout.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint, so an empty field still prints its placeholder. A
            // view with neither prints nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
