package com.zalvenex.commonlib.ui.wuliubu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.ui.BenbenApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppDriver;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;

public class LcDriverJobsTest extends AppTestBase {

    private BenRequestManager rm() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    /** A driver registers in the driver build and saves his name, truck and position as its screens do. */
    private String driver(String phone, String name, String plate, String type, double len, String province, String city, double lat, double lon) {
        signUp(AppDriver, phone);
        BBUser me = new BBUser();
        me.setObjectId(BBUser.getCurrentUser().getObjectId());
        me.setName(name);
        rm().updateUserInfoNew(me, null);
        Truck t = new Truck();
        t.setCreatedBy(me);
        t.setLicenseNumber(plate);
        t.setTruckType(type);
        t.setLength(len);
        t.setDeadWeight(10);
        rm().updateTruckInfoNew(t, null);
        rm().updateGeoLocation(new AVGeoPoint(lat, lon), province, city, "", null, null);
        idle();
        logOut();
        return me.getObjectId();
    }

    /** The names a driver list shows, page by page of the pager (global, nearby, my fleet). */
    private List<String> names(int page) {
        List<View> lists = new ArrayList<>();
        all(find(R.id.driver_view_pager), R.id.driver_list, lists);
        ListView list = (ListView) lists.get(page);
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView name = (TextView) a.getView(i, null, list).findViewById(R.id.namelabel);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private static void all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    @Test
    public void l14FindDrivers() {
        driver("13900000001", "张师傅", "粤A12345", "厢式", 9.6, "广东省", "广州市", 23.1, 113.3);
        String li = driver("13900000002", "李师傅", "湘B54321", "平板", 6.8, "湖南省", "长沙市", 28.2, 112.9);
        signUp(AppLC, "13800000010");
        rm().addDriver(rm().getBindId(BBUser.getCurrentUser().getObjectId()), li, true, null);
        click(R.id.tab_list);
        System.out.println(names(0) + " " + names(1) + " " + names(2));
        List<View> f = new ArrayList<>();
        all(find(R.id.driver_view_pager), R.id.one_filter, f);
        click(f.get(0));
        android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        System.out.println("POP " + pw + " " + (pw == null ? "" : pw.isShowing() + " " + f.get(0).isClickable() + f.get(0).getClass()));
        tap("9.6米");
        tap("厢式");
        tap("确定");
        System.out.println(names(0) + " " + names(1) + " " + names(2));
        f.clear();
        all(find(R.id.driver_view_pager), R.id.two_filter, f);
        click(f.get(2));
        System.out.println(toast());
        tap("湖南");
        tap("长沙市");
        tap("确定");
        System.out.println(names(0) + " " + names(1) + " " + names(2));
    }
}
