/*
 * Drives the personal-information and certification screens, then checks both the screen and the
 * data saved in ServerStore. Each test signs up a new number in one role, walks the screens with
 * clicks, typed text and photos, and reads back the current user's row through me(), or the centre
 * or truck row linked to it. Validation toasts are asserted in the order the screens check their
 * fields, so each step fills in just the field the previous toast asked for. localCertified reads
 * the certified flag from the cached local user instead of the server row, so the certification
 * tests cover both copies.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.ui.cerInfo.ActivityPersionCerInfo;
import com.zalvenex.commonlib.ui.cerInfo.ActivityTruckCerInfo;
import com.zalvenex.commonlib.ui.cerInfo.ActiviyCompanyCerInfo;
import com.zalvenex.commonlib.ui.cerInfo.ActiviyWuliuCerInfo;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.util.JsonUtils;

import org.junit.Test;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import photoview.photoscan.ImagePagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Personal information, the certification gate and the personal, LC and truck certification. */
public class PersonalInfoJobsTest extends AppTestBase {

    /**
     * The server-side row of the signed-in user; tests read fields from it right after an edit, so
     * they check what reached the store rather than what the screen shows.
     */
    private HashMap<String, Object> me() {
        return ServerStore.get().currentUser();
    }

    /**
     * Parses the user JSON kept by SettingUtil into a LocalUser and returns its certified value,
     * which should match the state set on the server.
     */
    private int localCertified() {
        return ((LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class)).getCertified();
    }

    /** Mine → 个人信息 shows the profile and the certification state; a certified user's photos open full size. */
    @Test
    public void viewsPersonalInfo() {
        signUp(BenbenApplication.clientType.AppCompany, "13700000001");
        certify();
        click(R.id.tab_mine);
        clickText("个人信息");
        forward();
        // texts() joins the screen's texts with "|", so this requires the phone number to come
        // right after its 联系方式 label.
        assertTrue(texts().contains("联系方式|13700000001"));
        assertTrue(texts().contains("已认证"));
        // The driving-licence photo cell is hidden for this AppCompany user, while the personal ID
        // photo stays visible.
        assertEquals(android.view.View.GONE, find(R.id.driveridpic).getVisibility());
        // Only the launch intent is checked: tapping the image inside the ID-photo cell must
        // target ImagePagerActivity.
        click(find(R.id.personalidpic).findViewById(R.id.cellimage));
        assertEquals(ImagePagerActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /**
     * An uncertified driver (here sent to 个人信息 by push type 6) edits name, ID number and both photos,
     * then requests certification; before the photos the request is refused.
     */
    @Test
    public void editsPersonalInfoAndRequestsCertification() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000002");
        // pushType 6 in the JPush extra JSON sends the opened notification to personal info;
        // setPackage limits the broadcast to this app's own receiver.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushType\":6}"));
        // idle lets the receiver handle the broadcast and start its screen before forward() moves
        // there.
        idle();
        forward();
        assertEquals("去认证", ((android.widget.TextView) find(R.id.verify_btn)).getText().toString());
        click(R.id.verify_btn);
        // Certification is refused while neither photo is uploaded; the toast names both the ID
        // card and the driving licence.
        assertEquals("请先上传身份证和驾驶证照片", toast());
        click(R.id.name);
        input("赵六");
        click(R.id.personalid);
        input("110101199001011234");
        // Name and ID number reach the server as soon as they are entered, before certification is
        // requested.
        assertEquals("赵六", me().get("name"));
        assertEquals("110101199001011234", me().get("personalID"));
        assertTrue(texts().contains("110101199001011234"));
        photo(R.id.personalidpic);
        photo(R.id.driveridpic);
        assertNotNull(me().get("personalIdPic"));
        assertNotNull(me().get("licensePic"));
        click(R.id.verify_btn);
        // After a successful request certified is 2 and the screen finishes.
        assertEquals(2, ((Number) me().get("certified")).intValue());
        assertTrue(current.isFinishing());
    }

    /** An uncertified user's guarded action pops ActivityCommonPop; the backdrop closes it, 去认证 opens the personal certification. */
    @Test
    public void certificationGatePops() {
        signUp(BenbenApplication.clientType.AppLC, "13700000003");
        click(R.id.tab_mine);
        clickText("个人信息");
        // For an uncertified LC, 个人信息 leads to the certification pop instead of the info screen.
        assertEquals(ActivityCommonPop.class, forward().getClass());
        // Clicking the backdrop view finishes the pop without leaving the guarded screen open.
        click(R.id.root_view);
        assertTrue(current.isFinishing());
        // Back on the home page, the post button is a second guarded action; its pop's autu_layout
        // leads on to personal certification.
        back();
        click(R.id.postbtn);
        forward();
        click(R.id.autu_layout);
        assertEquals(ActivityPersionCerInfo.class, next().getClass());
    }

    /** Personal certification checks name, icon and ID photo, saves them with certified 2 and goes on (a company to its enterprise's certification). */
    @Test
    public void requestsPersonalCertification() {
        signUp(BenbenApplication.clientType.AppCompany, "13700000004");
        openPersonalCertification();
        // The checks run in the order name, icon, ID photo; each next toast appears only once the
        // field before it is filled.
        click(R.id.next_btn);
        assertEquals("请填写姓名", toast());
        click(R.id.username_edit);
        input("王五");
        click(R.id.next_btn);
        assertEquals("请上传头像", toast());
        photo(R.id.user_icon_layout);
        click(R.id.next_btn);
        assertEquals("请上传身份证照片", toast());
        photo(R.id.user_card_layout);
        click(R.id.next_btn);
        // For AppCompany, finishing personal certification opens the company's certification
        // screen.
        assertEquals(ActiviyCompanyCerInfo.class, next().getClass());
        assertEquals("王五", me().get("name"));
        assertEquals(2, ((Number) me().get("certified")).intValue());
        assertNotNull(me().get("icon"));
        assertNotNull(me().get("personalIdPic"));
    }

    /** The LC's certification (the screen personal certification leads to for AppLC) checks its fields and photos, then opens the home. */
    @Test
    public void certifiesLogisticsCentre() {
        signUp(BenbenApplication.clientType.AppLC, "13700000005");
        // For AppLC, personal certification leads on to the logistics-centre certification screen.
        assertEquals(ActiviyWuliuCerInfo.class, personalCertification("陈经理").getClass());
        click(R.id.finish_btn);
        // Name, address and contact are checked together, before either photo.
        assertEquals("名称 地址 联系方式 必须填写", toast());
        click(R.id.logistics_name_edit);
        input("顺达物流部");
        click(R.id.logistics_num_edit);
        input("13700000005");
        click(R.id.logistics_address_edit);
        // The address picker is tapped through province, city and district; the saved address is
        // these three joined with no separator, as asserted below.
        tap("北京");
        tap("北京市");
        tap("海淀区");
        tap("确定");
        click(R.id.finish_btn);
        assertEquals("门头照片必须上传", toast());
        photo(R.id.logistics_head_layout);
        click(R.id.finish_btn);
        assertEquals("营业执照必须上传", toast());
        photo(R.id.logistics_bussiness_layout);
        click(R.id.finish_btn);
        // The local user is already marked certified 2 when the home page opens.
        assertEquals(2, localCertified());
        assertEquals(ActivityHomePage.class, next().getClass());
        // orgOf looks up the LogisticsCenter row linked to the current user, which holds the
        // centre's fields and its own certified state.
        HashMap<String, Object> lc = ServerStore.orgOf(me(), "LogisticsCenter");
        assertEquals("顺达物流部", lc.get("name"));
        assertEquals("13700000005", lc.get("phone"));
        assertEquals("北京北京市海淀区", lc.get("address"));
        assertEquals(2, ((Number) lc.get("certified")).intValue());
        assertNotNull(lc.get("logo"));
        assertNotNull(lc.get("businessLicensePic"));
    }

    /** The driver's truck certification saves each field at once, checks the photos and opens the home. */
    @Test
    public void certifiesTruck() {
        signUp(BenbenApplication.clientType.AppDriver, "13700000006");
        assertEquals(ActivityTruckCerInfo.class, personalCertification("赵师傅").getClass());
        // Length and truck type are picked from lists, the weight is typed; each goes to the truck
        // row without a separate save.
        click(R.id.truck_length_edit);
        tap("6.8米");
        click(R.id.truck_weight_edit);
        input("12");
        click(R.id.truck_type_edit);
        tap("厢式");
        click(R.id.truck_num_edit);
        // The plate number is entered on its own keyboard screen, which confirmbtn saves before
        // back() returns to the form.
        forward();
        // Tapping the province character, the letter and five digits one by one builds "京A12345".
        for (String key : new String[]{"京", "A", "1", "2", "3", "4", "5"}) tap(key);
        click(R.id.confirmbtn);
        back();
        // With the truck fields filled, the first failing check is the driving-licence photo, then
        // the truck-head photo.
        click(R.id.finish_btn);
        assertEquals("请上传行驶证照片", toast());
        photo(R.id.truck_layout);
        click(R.id.finish_btn);
        assertEquals("请上传车头照片", toast());
        photo(R.id.truck_head_layout);
        click(R.id.finish_btn);
        assertEquals(2, localCertified());
        assertEquals(ActivityDriverHomePage.class, next().getClass());
        HashMap<String, Object> truck = ServerStore.truckOf(me());
        assertEquals(6.8, ServerStore.toDouble(truck.get("length"), 0), 0.001);
        assertEquals(12, ServerStore.toDouble(truck.get("deadWeight"), 0), 0.001);
        assertEquals("厢式", truck.get("truckType"));
        assertEquals("京A12345", truck.get("licenseNumber"));
        assertEquals(2, ((Number) truck.get("certified")).intValue());
        assertNotNull(truck.get("photo"));
        assertNotNull(truck.get("drivingLicensePic"));
    }
}
