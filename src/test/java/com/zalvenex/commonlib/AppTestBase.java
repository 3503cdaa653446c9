package com.zalvenex.commonlib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.ActivityPhoneLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;

import android.widget.Scroller;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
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
@Config(shadows = AppTestBase.InstantScroller.class)
public abstract class AppTestBase {

    /**
     * The pull-to-refresh header re-posts itself until its Scroller ends, and the test clock does not move while
     * the looper idles: scrolls end at once so that idle() always returns.
     */
    @Implements(Scroller.class)
    public static class InstantScroller {
        @RealObject Scroller real;

        @Implementation
        protected void startScroll(int sx, int sy, int dx, int dy, int duration) {
            org.robolectric.util.reflector.Reflector.reflector(Direct.class, real).startScroll(sx, sy, dx, dy, 0);
        }

        @ForType(Scroller.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void startScroll(int sx, int sy, int dx, int dy, int duration);
        }
    }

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

    // ---- going forward and back, taps in dialogs and popups, a second user on this device ----

    /** Screens left through forward(), the newest last; back() returns to them. */
    private final List<Activity> below = new ArrayList<>();

    /** Opens the screen the app started, keeping the current one (paused) below it for back(). */
    protected Activity forward() {
        Activity from = current;
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, from, "performPause");
        below.add(from);
        return next();
    }

    /** Leaves the current screen (finishing it if it is still open) and resumes the one below with its result. */
    protected Activity back() {
        Activity top = current, prev = below.remove(below.size() - 1);
        if (!top.isFinishing()) top.finish();
        top.getWindowManager().removeViewImmediate(top.getWindow().getDecorView());
        shadowOf(prev).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, prev, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));
        current = prev;
        idle();
        return prev;
    }

    /**
     * Taps the view showing exactly this text in the top-most window that shows it: an open dialog or
     * popup first, then the current screen. A row of a list or grid is tapped as an item click.
     */
    protected void tap(String text) {
        List<View> roots = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        View screen = current.getWindow().getDecorView();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = viewWithText(roots.get(i), text);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
                if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    idle();
                } else {
                    click(v);
                }
                return;
            }
            if (roots.get(i) == screen) break;
        }
        fail("no window shows \"" + text + "\" on " + current.getClass().getSimpleName() + ": " + texts());
    }

    /** Logs the user out as ActivityOut does, so another user can sign in on this device. */
    protected void logOut() {
        com.zalvenex.commonlib.ui.manager.DataCleanManager.cleanSharedPreference(app());
        com.avos.avoscloud.AVUser.logOut();
    }

    /** An administrator certifies the signed-in user (certified 1 in the store); the app reloads the profile. */
    protected void certify() {
        com.avos.avoscloud.ServerStore.get().currentUser().put("certified", 1);
        BenbenApplication.getInstance().benRequestManager.getMyProfile(null);
        idle();
    }

    /** Pulls the current screen's list down to refresh it, as a user does. */
    protected void pull() {
        ptr(current.getWindow().getDecorView()).autoRefresh();
        idle();
    }

    private static PtrFrameLayout ptr(View v) {
        if (v instanceof PtrFrameLayout) return (PtrFrameLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PtrFrameLayout p = ptr(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /**
     * From the home page: Mine → 个人信息 pops the certification gate, 去认证 opens the personal
     * certification, filled in and sent; returns the role's certification screen it opens next.
     */
    protected Activity personalCertification(String name) {
        openPersonalCertification();
        click(R.id.username_edit);
        input(name);
        photo(R.id.user_icon_layout);
        photo(R.id.user_card_layout);
        if (find(R.id.user_driver_layout).getVisibility() == View.VISIBLE)   // a driver's licence too
            photo(R.id.user_driver_layout);
        click(R.id.next_btn);
        return next();
    }

    /** From the home page: Mine → 个人信息, whose certification gate's 去认证 opens the personal certification. */
    protected void openPersonalCertification() {
        click(R.id.tab_mine);
        clickText("个人信息");
        forward();
        click(R.id.autu_layout);
        next();
    }

    /** The signed-in driver quotes on the delivery as the price screen does. */
    protected void quote(String deliveryId, double price) {
        Quote q = new Quote();
        q.setDeliveryId(deliveryId);
        q.setPrice(price);
        q.setValidTime(4);
        BenbenApplication.getInstance().benRequestManager.addQuote(q, null);
        idle();
    }

    /** Types into the single-field input screen the current screen opened, confirms and returns. */
    protected void input(String text) {
        forward();
        type(R.id.content_input, text);
        click(R.id.confirmbtn);
        back();
    }

    /** Taps a photo cell and answers its popup with a picture from the camera. */
    protected void photo(int cell) {
        click(cell);
        takePhoto();
    }

    /** The signed-in company user's enterprise, created as its certification screen creates it on opening. */
    protected void enterprise() {
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(null);
        idle();
    }

    /**
     * Taps 拍照 in the open photo popup and answers the camera as the camera app does: a picture in the file
     * its EXTRA_OUTPUT names, then RESULT_OK. The screen's photo work (AsyncTask) runs at once.
     */
    protected void takePhoto() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        tap("拍照");
        Intent camera = nextIntent();
        assertNotNull("no camera was started", camera);
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath())) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(current).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * The device's media store as far as handing a file to the camera needs it (Android scans a file://
     * EXTRA_OUTPUT of an app targeting SDK < 30 when the camera starts): the scanned file keeps its URI.
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri u) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Each test is a fresh install: SettingUtil keeps the settings store of the first application it saw
     * in static fields, so a later test would read the previous test's user id, LocalUser and bind id.
     */
    @org.junit.Before
    public void freshSettingsStore() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zalvenex.commonlib.ui.datacache.SettingUtil.class, "sharePre", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zalvenex.commonlib.ui.datacache.SettingUtil.class, "settingEditor", null);
    }

    /** Likewise the location manager and the list cache keep the Context (and cache dir) of the first application. */
    @org.junit.Before
    public void freshContextSingletons() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zalvenex.commonlib.ui.manager.LocationManager.class, "mInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zalvenex.commonlib.cache.CacheManager.class, "mIntance", null);
    }
}
