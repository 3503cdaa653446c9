package com.zalvenex.commonlib.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vv.cc.tt.misc.ToastInstance;

public class Utils {

    public interface DateGetListener {
        void getDate(Date date);
    }

    public static boolean isConnect(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context ctx, String text) {
        ToastInstance.ShowText(text);
    }

    /**
     * The certification gate. A user who has not yet applied for certification (LocalUser
     * certified 0, or no cached user) gets the "未认证" popup and true: the caller drops the
     * action. Certified or under review (1, 2) gives false.
     */
    public static boolean turnAutnPop(Context ctx) {
        LocalUser user = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
        if (user != null && user.getCertified() != 0)
            return false;
        Intent intent = new Intent(ctx, ActivityCommonPop.class);
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }

    public static void hideInputMethod(Activity a) {
        View focus = a.getCurrentFocus();
        View v = focus != null ? focus : a.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Hides the keyboard when it is open for et.
    public static void isActive(Activity a, EditText et) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive(et))
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Truck length label of R.array.car_length to metres, as the delivery post screen maps it:
     * "不限" 0, the 2nd and 3rd entries 5.99 and 8.99, others "N米".
     */
    public static double getCarWidth(String lengthLabel) {
        if (lengthLabel == null || lengthLabel.contains("不限"))
            return 0;
        String[] lengths = BenbenApplication.getInstance().getResources().getStringArray(R.array.car_length);
        if (lengths.length > 2 && lengthLabel.equals(lengths[1]))
            return 5.99;
        if (lengths.length > 2 && lengthLabel.equals(lengths[2]))
            return 8.99;
        return Globalhelp.String2Double(lengthLabel.replace("米", ""));
    }

    // Great-circle distance in km.
    public static Double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static int daysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 3600 * 1000));
    }

    // One-line goods summary: name, weight, goods type, truck length and type.
    public static void setDeliveryInfo(Delivery d, TextView tv) {
        StringBuilder sb = new StringBuilder(Globalhelp.checkNull(d.getName()));
        sb.append(" ").append(d.getWeight()).append("吨 ").append(Globalhelp.getPreferType(d.getType()));
        if (d.getLength() > 0)
            sb.append(" ").append(Globalhelp.getDoubleOne(d.getLength())).append("米");
        if (d.getTruckType() != null && !d.getTruckType().contains("不限"))
            sb.append(" ").append(d.getTruckType());
        tv.setText(sb.toString());
    }

    public static void showDialog(Activity a, final DateGetListener l) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                l.getDate(picked.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static double getKb(long bytes) {
        return bytes / 1024.0;
    }

    /**
     * The file URL inside the text form of a stored file value: a URL itself, a file map's text
     * ({url=...} or {"url":"..."}) or a file object's text.
     */
    public static String getUrl(String s) {
        Matcher m = Pattern.compile("(https?|file)://[^,}\"\\s]+").matcher(Globalhelp.checkNull(s));
        return m.find() ? m.group() : "";
    }

    public static String getVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
