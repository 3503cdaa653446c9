/*
 * Keeps route search history as one JSON array string in SharedPreferences, using
 * Globalconfig.HISTORY_SEARCH as both the file name and the key. storeHistoryInfo appends one
 * object per call, getHistoryInfo parses the array back in insertion order, and
 * clearAllHistoryInfo empties it; all three work on the same stored string, and any exception is
 * swallowed.
 */
package com.zalvenex.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.network.param.DeliverySearchInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorySearchMgr {

    public static void clearAllHistoryInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Globalconfig.HISTORY_SEARCH, 0);
        // Putting null removes the key, so later reads fall back to the default "[]" and return an
        // empty list.
        sp.edit().putString(Globalconfig.HISTORY_SEARCH, null).commit();
    }

    public static void storeHistoryInfo(Context context, DeliverySearchInfo deliverySearchInfo) {

        //{"history_search" : [ { "fromP" : "北 京市", "fromC" : "", "toP" : "", "toC" : ""},{ "fromP" : "北京市", "fromC" : "", "toP" : "四川省", "toC" : "成都市"} ]}

        try {
            JSONObject hs = new JSONObject();
            // A null field makes put drop that key, and getHistoryInfo then throws on this entry's
            // getString.
            hs.put("fromP", deliverySearchInfo.getFromProvince());
            hs.put("fromC", deliverySearchInfo.getFromCity());
            hs.put("toP", deliverySearchInfo.getToProvince());
            hs.put("toC", deliverySearchInfo.getToCity());

            SharedPreferences sp = context.getSharedPreferences(Globalconfig.HISTORY_SEARCH, 0);
            String oldStr = sp.getString(Globalconfig.HISTORY_SEARCH, "[]");

            JSONArray arr = new JSONArray(oldStr);
            // Appends at the end with no duplicate check or size limit, so the list grows with
            // every call.
            arr.put(hs);

            SharedPreferences.Editor e = sp.edit();
            e.putString(Globalconfig.HISTORY_SEARCH, arr.toString());
            e.commit();
        } catch (Exception e)
        {

        }
    }

    public static ArrayList<String[]> getHistoryInfo(Context context) {
        ArrayList<String[]> histories = new ArrayList<String[]>();

        try {
            SharedPreferences sp = context.getSharedPreferences(Globalconfig.HISTORY_SEARCH, 0);
            String oldStr = sp.getString(Globalconfig.HISTORY_SEARCH, "[]");
            JSONArray arr = new JSONArray(oldStr);
            // Each entry becomes a four-element array ordered fromP, fromC, toP, toC; an exception
            // mid-array stops the loop but keeps the entries already added.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject one = arr.getJSONObject(i);
                String fromP = one.getString("fromP");
                String fromC = one.getString("fromC");
                String toP = one.getString("toP");
                String toC = one.getString("toC");
                String[] str = new String[4];
                str[0] = fromP;
                str[1] = fromC;
                str[2] = toP;
                str[3] = toC;
                histories.add(str);

            }
        } catch(Exception e)
        {

        }

        return histories;
    }
}
