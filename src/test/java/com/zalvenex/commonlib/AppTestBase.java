package com.zalvenex.commonlib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.ActivityPhoneLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: start at the launcher, type, click, follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Activity current;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The role's build: the default build is AppLC, the others set their role as their build would. */
    protected Activity start(BenbenApplication.clientType role) {
        PubHelper.initializeAVCloud(app(), role);
        return open(new Intent(app(), ActivityPhoneLogin.class));
    }

    protected Activity open(Intent intent) {
        try {
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return current;
    }

    protected void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(Looper.getMainLooper()).isIdle()) Robolectric.flushForegroundThreadScheduler();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the next screen the app started (the newest last); fails when none was started. */
    protected Activity next() {
        Intent intent = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) intent = i;
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    protected Intent nextIntent() {
        Intent intent = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) intent = i;
        return intent;
    }

    /** The last SMS code the stand-in logged for this number. */
    protected String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVOSCloud")) {
            if (item.msg.contains(phone)) code = item.msg.substring(item.msg.length() - 6);
        }
        assertNotNull("no SMS code for " + phone, code);
        return code;
    }

    /** Registers a new number through the launcher's SMS path and lands on the role's home page. */
    protected Activity signUp(BenbenApplication.clientType role, String phone) {
        start(role);
        type(R.id.phone_et, phone);
        click(R.id.getcode_btn);
        type(R.id.code_et, smsCode(phone));
        click(R.id.loginbtn);
        return next();
    }

    protected View find(int id) {
        View v = current.findViewById(id);
        assertNotNull("view not found", v);
        return v;
    }

    protected void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    protected void click(int id) {
        click(find(id));
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }

    /** Clicks the first visible view whose text is exactly this (or the view holding it). */
    protected void clickText(String text) {
        View v = viewWithText(current.getWindow().getDecorView(), text);
        if (v == null) fail("no view shows \"" + text + "\" on " + current.getClass().getSimpleName() + ": " + texts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    protected View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The visible texts of the current screen, joined with "|". */
    protected String texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
