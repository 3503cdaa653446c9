/*
 * Inflates every layout id found by reflection on R.layout into a fresh FrameLayout of a themed
 * Robolectric activity. Each failure is collected instead of stopping the loop, so one run reports
 * every broken layout at once.
 */
package com.zalvenex.commonlib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 10: every layout of R.layout inflates with the app theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // getFields lists the public static int fields of the generated R.layout class, and
        // getInt(null) reads a static field without an instance.
        for (Field f : R.layout.class.getFields()) {
            try {
                FrameLayout parent = new FrameLayout(activity);
                assertNotNull(inflater.inflate(f.getInt(null), parent, true));
            } catch (Exception | Error e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        // The joined failure list is the assertion message, so a non-zero count prints each layout
        // name with its exception.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
