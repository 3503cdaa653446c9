/*
 * Exercises the logistics-centre (LC) build's driver screens end to end: the full driver list, the
 * nearby list, the fleet list, the search screen and a driver's detail page. Each test first seeds
 * drivers with driver(), which signs one up in the driver build, saves his profile, truck,
 * position and route, and logs out again. Then it signs up an LC and drives the UI with clicks and
 * taps. names() reads a list's rows straight from its adapter. all() gathers views by id in tree
 * order, so onDriverPage can pick page 0, 1 or 2 of the driver pager by index.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.widget.FilterView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppDriver;
import static com.zalvenex.commonlib.ui.BenbenApplication.clientType.AppLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The LC finds drivers, views one and takes him into its fleet. */
public class LcDriverJobsTest extends AppTestBase {

    /**
     * Fetched from the application singleton on each call, so every helper uses whatever session
     * signUp or logOut last left.
     */
    static BenRequestManager rm() {
        return BenbenApplication.getInstance().benRequestManager;
    }

    /** A driver registers in the driver build and saves his name, truck, position and route (常跑线路 and 找货 to 上海) as its screens do. */
    String driver(String phone, String name, String plate, String type, double len, String province, String city, double lat, double lon) {
        signUp(AppDriver, phone);
        BBUser me = new BBUser();
        // A bare BBUser that carries only the session user's object id, so the name set next is
        // sent against that id.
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
        // The position uses the same province and city as the route start; the LC's nearby list
        // orders drivers by these coordinates.
        rm().updateGeoLocation(new AVGeoPoint(lat, lon), province, city, "", null, null);
        PreferenceParam route = new PreferenceParam();
        route.setFromProvince(province);
        route.setFromCity(city);
        route.setToProvince("上海市");
        route.setToCity("上海市");
        // The same route object is sent to both subRoute and brMyRoute; the detail page later
        // shows its destination.
        rm().subRoute(route, null);
        rm().brMyRoute(route, null);
        // Runs queued background work, so the saves land while this driver is still signed in,
        // before logOut ends the session.
        idle();
        logOut();
        // Returned so a test can hand this driver's id to addDriver.
        return me.getObjectId();
    }

    /** The names a driver list shows (page 0 全部司机, 1 附近司机, 2 我的车队 of the driver tab, or the only list). */
    List<String> names(int page) {
        // Every driver_list in the window, in tree order; with only one list on screen, page must
        // be 0 or get() throws IndexOutOfBoundsException.
        ListView list = (ListView) all(current.getWindow().getDecorView(), R.id.driver_list, new ArrayList<View>()).get(page);
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built by the adapter with no recycled view, just as the list would
            // render it; rows without a namelabel add nothing.
            TextView name = (TextView) a.getView(i, null, list).findViewById(R.id.namelabel);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /**
     * Pre-order depth-first walk: a matching parent comes before matching children; matches are
     * appended to out, so callers pass a new list.
     */
    static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /**
     * Searches only inside the driver pager, so controls with the same id elsewhere are not
     * counted; the index is the match's position in tree order.
     */
    View onDriverPage(int page, int id) {
        return all(find(R.id.driver_view_pager), id, new ArrayList<View>()).get(page);
    }

    @Test
    public void findsDriversNearbyInTheFleetAndByFilters() {
        // Three drivers: a 9.6 m box truck in Guangzhou, a 6.8 m flatbed in Changsha, and a 9.6 m
        // box truck in Hangzhou.
        driver("13900000001", "张师傅", "粤A12345", "厢式", 9.6, "广东省", "广州市", 23.1, 113.3);
        String li = driver("13900000002", "李师傅", "湘B54321", "平板", 6.8, "湖南省", "长沙市", 28.2, 112.9);
        String wang = driver("13900000003", "王师傅", "浙C11111", "厢式", 9.6, "浙江省", "杭州市", 30.3, 120.2);
        signUp(AppLC, "13800000010");
        // The centre id bound to the LC user, which addDriver takes as its first argument.
        String lc = rm().getBindId(BBUser.getCurrentUser().getObjectId());
        rm().addDriver(lc, li, true, null);
        rm().addDriver(lc, wang, true, null);
        // The LC sits at (28.0, 113.0), close to Changsha, which sets the nearby order checked
        // below.
        rm().updateGeoLocation(new AVGeoPoint(28.0, 113.0), "湖南省", "长沙市", "", null, null);
        start(AppLC);
        next();
        click(R.id.tab_list);
        // All drivers come in the reverse of their registration order.
        assertEquals(Arrays.asList("王师傅", "李师傅", "张师傅"), names(0));
        // Ordered by distance: Changsha (28.2, 112.9) is about 0.2° away, Guangzhou (23.1, 113.3)
        // about 5°, Hangzhou (30.3, 120.2) over 7°.
        assertEquals(Arrays.asList("李师傅", "张师傅", "王师傅"), names(1));
        // Only the two drivers added to the fleet, in the reverse of the order addDriver was
        // called.
        assertEquals(Arrays.asList("王师傅", "李师傅"), names(2));
        click(onDriverPage(0, R.id.one_filter));
        tap("9.6米");
        tap("厢式");
        tap("确定");
        // Length 9.6 and box type together drop the 6.8 m flatbed and keep the two box trucks.
        assertEquals(Arrays.asList("王师傅", "张师傅"), names(0));
        click(onDriverPage(2, R.id.two_filter));
        tap("浙江");
        tap("杭州市");
        tap("确定");
        // The area filter on the fleet page leaves only the Hangzhou driver; the Guangzhou driver
        // is not in the fleet at all.
        assertEquals(Arrays.asList("王师傅"), names(2));
        // The filter's label joins province, city and district with dashes; the district shows as
        // 全市 when only a city was picked.
        assertEquals("浙江-杭州市-全市", ((FilterView) onDriverPage(2, R.id.two_filter)).getBottomText());
        click(onDriverPage(1, R.id.three_filter));
        View panel = onDriverPage(1, R.id.selectaddress);
        // The nearby page's filter opens an address panel; its start-point field opens the
        // province and city picker.
        click(panel.findViewById(R.id.send_from).findViewById(R.id.input_tv));
        tap("广东");
        tap("广州市");
        tap("确定");
        click(panel.findViewById(R.id.sure_btn));
        // A Guangzhou start point leaves only the Guangzhou driver, even though the Changsha
        // driver is closer.
        assertEquals(Arrays.asList("张师傅"), names(1));
    }

    @Test
    public void searchesDriversByPhoneNameAndPlate() {
        driver("13900000001", "张师傅", "粤A12345", "厢式", 9.6, "广东省", "广州市", 23.1, 113.3);
        driver("13900000003", "王师傅", "浙C11111", "厢式", 9.6, "浙江省", "杭州市", 30.3, 120.2);
        signUp(AppLC, "13800000010");
        click(R.id.tab_list);
        // Opens the search screen, and forward() moves to the activity it starts.
        clickText("搜索");
        forward();
        click(R.id.search_btn);
        // Searching with an empty keyword is refused with a toast before any query runs.
        assertEquals("请输入搜索关键词", toast());
        type(R.id.search_et, "13900000001");
        click(R.id.search_btn);
        // Phone is the default mode: the full number matches one driver.
        assertEquals(Arrays.asList("张师傅"), names(0));
        click(R.id.name_btn);
        type(R.id.search_et, "赵");
        click(R.id.search_btn);
        // In name mode a name that matches no one gives a toast and an empty list.
        assertEquals("没有搜到结果", toast());
        assertEquals(Arrays.asList(), names(0));
        click(R.id.car_num_btn);
        click(R.id.search_et);
        // In plate mode the input opens a separate plate keyboard screen; the keys tapped enter
        // 浙C1, confirm returns the text, and back closes the screen.
        forward();
        tap("浙");
        tap("C");
        tap("1");
        click(R.id.confirmbtn);
        back();
        click(R.id.search_btn);
        // The partial plate 浙C1 matches only the Hangzhou driver's plate.
        assertEquals(Arrays.asList("王师傅"), names(0));
        tap("电话");
        // This LC never ran certify(), and the call button leads to ActivityCommonPop instead of a
        // dial intent.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void viewsADriverAndTakesHimIntoTheFleet() {
        driver("13900000001", "张师傅", "粤A12345", "厢式", 9.6, "广东省", "广州市", 23.1, 113.3);
        signUp(AppLC, "13800000010");
        // Certified here, unlike in the search test, before the detail page is opened.
        certify();
        click(R.id.tab_list);
        tap("张师傅");
        forward();
        assertEquals(ActivityDriverDetail.class, current.getClass());
        String shown = texts();
        // The plate is shown masked, keeping only its first two and last two characters; the route
        // line joins the saved province and city.
        for (String s : new String[] {"张师傅", "13900000001", "粤A****45", "车型: 厢式", "车长: 9.6米", "广东省 ---- 广州市", "拉入车队"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        click(R.id.arrow_img);
        // The arrow expands the routes and shows the destination that driver() saved.
        assertTrue(texts().contains("上海市"));
        click(R.id.contact_btn);
        // The contact button dials the driver's own phone number.
        assertEquals("tel:13900000001", nextIntent().getDataString());
        click(R.id.attention_btn);
        assertEquals("拉入车队成功", toast());
        // Taking him into the fleet stores exactly one LCDriver record.
        assertEquals(1, ServerStore.get().list("LCDriver").size());
        back();
        click(onDriverPage(2, R.id.two_filter));
        tap("广东");
        tap("广州市");
        tap("确定");
        // Back on the list, the fleet page now holds the driver, found through a Guangdong area
        // filter.
        assertEquals(Arrays.asList("张师傅"), names(2));
    }
}
