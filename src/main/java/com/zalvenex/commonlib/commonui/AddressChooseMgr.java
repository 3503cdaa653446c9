/*
 * Keeps recent-address histories as JSON text. There are three lists: a general one under key
 * "data" in the "BenbenwuliuConfig" preferences, separate from/to lists stored through
 * SettingUtil, and a route list of SearchedAddress. Each store method reads the current list and
 * looks for a case-insensitive duplicate. If there is none, it puts the new entry first and writes
 * the whole list back. If there is a match, the stored order is rewritten unchanged and the
 * existing entry is not moved to the front. The from/to and route lists keep at most 10 entries by
 * dropping the last one; the general list has no cap.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressChooseMgr {
    // 保存地址
    public static void storeAddress(AddressUtil newAdr) {
        SharedPreferences sharepreferences = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);

        boolean bFind = false;
        ArrayList<AddressUtil> listAdr = getAddressList();
        for (AddressUtil aul : listAdr) {
            // Two addresses match when province, city, district and address all match ignoring
            // case, with each value first passed through Globalhelp.checkNull.
            if (Globalhelp.checkNull(aul.province).equalsIgnoreCase(Globalhelp.checkNull(newAdr.province))
                    && Globalhelp.checkNull(aul.city).equalsIgnoreCase(Globalhelp.checkNull(newAdr.city))
                    && Globalhelp.checkNull(aul.district).equalsIgnoreCase(Globalhelp.checkNull(newAdr.district))
                    && Globalhelp.checkNull(aul.address).equalsIgnoreCase(Globalhelp.checkNull(newAdr.address))) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            // Index 0 holds the newest entry, so the list runs from newest to oldest.
            listAdr.add(0, newAdr);
        }

        // 保存
        JSONArray jsonArray = new JSONArray();
        try {
            for (AddressUtil auls : listAdr) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("province", Globalhelp.checkNull(auls.province));
                jsonObject.put("city", Globalhelp.checkNull(auls.city));
                jsonObject.put("district", Globalhelp.checkNull(auls.district));
                // The address field is saved under "name". The readers fetch it with
                // Globalhelp.getJSONString, while province, city and district use getString.
                jsonObject.put("name", Globalhelp.checkNull(auls.address));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // If a put fails, the entries added so far are still saved by the next statement.
            e.printStackTrace();
        }

        // 保存
        sharepreferences.edit().putString("data", jsonArray.toString()).commit();
    }

    // 提取地址--->
    public static ArrayList<AddressUtil> getAddressList() {
        ArrayList<AddressUtil> listAdr = new ArrayList<>();
        SharedPreferences sharepreferences = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
        try {
            // If nothing is stored, the default "[]" gives an empty list. A JSON error partway
            // through returns only the entries read before it.
            JSONArray jsonArray = new JSONArray(sharepreferences.getString("data", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AddressUtil addr = new AddressUtil();
                addr.province = Globalhelp.checkNull(json.getString("province"));
                addr.city = Globalhelp.checkNull(json.getString("city"));
                addr.district = Globalhelp.checkNull(json.getString("district"));
                addr.address = Globalhelp.checkNull(Globalhelp.getJSONString(json, "name"));
                listAdr.add(addr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listAdr;
    }


    // 保存地址
    public static void storeAddress(AddressUtil newAdr, boolean isFrom) {
        boolean bFind = false;
        // 最多保留10条
        ArrayList<AddressUtil> listAdr = getAddressList(isFrom);
        for (AddressUtil aul : listAdr) {
            if (Globalhelp.checkNull(aul.province).equalsIgnoreCase(Globalhelp.checkNull(newAdr.province))
                    && Globalhelp.checkNull(aul.city).equalsIgnoreCase(Globalhelp.checkNull(newAdr.city))
                    && Globalhelp.checkNull(aul.district).equalsIgnoreCase(Globalhelp.checkNull(newAdr.district))
                    && Globalhelp.checkNull(aul.address).equalsIgnoreCase(Globalhelp.checkNull(newAdr.address))) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            listAdr.add(0, newAdr);
            // With 10 stored and a new address added, the size becomes 11 and index 10 is removed.
            // That leaves the 10 newest entries.
            if (listAdr.size() > 10) {
                listAdr.remove(listAdr.size() - 1);
            }
        }

        // 保存
        JSONArray jsonArray = new JSONArray();
        try {
            for (AddressUtil auls : listAdr) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("province", Globalhelp.checkNull(auls.province));
                jsonObject.put("city", Globalhelp.checkNull(auls.city));
                jsonObject.put("district", Globalhelp.checkNull(auls.district));
                jsonObject.put("name", Globalhelp.checkNull(auls.address));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 保存
        if (isFrom) {
            SettingUtil.setFromAddress(jsonArray.toString());
        } else {
            SettingUtil.setToAddress(jsonArray.toString());
        }
    }

    // 提取地址--->
    public static ArrayList<AddressUtil> getAddressList(boolean isFrom) {
        ArrayList<AddressUtil> listAdr = new ArrayList<>();
        String strResult;

        if (isFrom) {
            strResult = SettingUtil.getFromAddress();
        } else {
            strResult = SettingUtil.getToAddress();
        }

        try {
            // If the stored string is not valid JSON, the caught exception leaves an empty or
            // partial list.
            JSONArray jsonArray = new JSONArray(strResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AddressUtil addr = new AddressUtil();
                addr.province = Globalhelp.checkNull(json.getString("province"));
                addr.city = Globalhelp.checkNull(json.getString("city"));
                addr.district = Globalhelp.checkNull(json.getString("district"));
                addr.address = Globalhelp.checkNull(Globalhelp.getJSONString(json, "name"));
                listAdr.add(addr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listAdr;
    }

    // 保存线路地址
    public static void storeLineAddress(SearchedAddress newAdr) {
        boolean bFind = false;
// 缓存
        ArrayList<SearchedAddress> listAdr = getLineAddressList();
        for (SearchedAddress aul : listAdr) {
            // Routes are deduplicated by from-district and to-district only. Routes with the same
            // pair of districts but different provinces or streets count as duplicates.
            if (Globalhelp.checkNull(aul.getFromAdress().district).equalsIgnoreCase(Globalhelp.checkNull(newAdr.getFromAdress().district))
                    && Globalhelp.checkNull(aul.getToAddress().district).equalsIgnoreCase(Globalhelp.checkNull(newAdr.getToAddress().district))) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            listAdr.add(0, newAdr);
            if (listAdr.size() > 10) {
                listAdr.remove(listAdr.size() - 1);
            }
        }

        // The route list is serialised with JsonUtils rather than field by field, and
        // getLineAddressList reads it back through JsonUtils.getList.
        SettingUtil.setLineAddress(JsonUtils.ObjectToJson(listAdr));
    }

    // 提取地址--->
    public static ArrayList<SearchedAddress> getLineAddressList() {
        ArrayList<SearchedAddress> listAdr = JsonUtils.getList(SettingUtil.getLineAddress());
        return listAdr;
    }
}
