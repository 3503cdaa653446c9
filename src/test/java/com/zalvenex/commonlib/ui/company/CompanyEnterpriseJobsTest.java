/*
 * Exercises a company user's enterprise: viewing its page, editing and resubmitting it, asking to
 * join another user's enterprise as administrator, and certifying it for the first time. Helpers
 * from CompanyJobsBase set up users and enterprises, and each test checks the screen text (joined
 * with "|"), the toasts and the Enterprise and _User rows in ServerStore. The enterprise page is
 * editable before certification and read-only once it is under review with certified 2. A joining
 * administrator's adminStatus is 1 after the request and 2 once the creator accepts.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.widget.SearchView;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonPop;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.cerInfo.ActiviyCompanyCerInfo;

import org.junit.Test;

import java.util.HashMap;

import photoview.photoscan.ImagePagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The company's enterprise: its page, its administrators, joining one, its certification. */
public class CompanyEnterpriseJobsTest extends CompanyJobsBase {

    @Test
    public void viewMyEnterprise() {
        company("13900000031");
        nameEnterprise("华南钢铁", "广州市天河区");
        restart();
        click(R.id.tab_mine);
        tap("华南钢铁");
        // Before certify() the enterprise row only leads to the certification pop; after it the
        // same tap opens the page.
        assertEquals(ActivityCommonPop.class.getName(), nextIntent().getComponent().getClassName());
        certify();
        tap("华南钢铁");
        next();
        // The whole joined sequence fixes the order of the cells; the ">" after each value marks a
        // row that can be opened to edit.
        assertTrue(texts().contains("|我的企业信息|提交|门头照|>|企业名称|华南钢铁|>|地址|广州市天河区|>|联系方式|13900000031|>|"));
        assertTrue(texts().contains("|简介|华南钢铁简介|>|认证星级|☆☆☆☆☆|营业执照|>"));   // uncertified: editable
    }

    @Test
    public void editTheEnterpriseAndResubmitItForReview() {
        company("13900000035");
        String ent = nameEnterprise("华南钢铁", "广州市天河区");
        certify();
        restart();
        click(R.id.tab_mine);
        tap("华南钢铁");
        next();
        // Name, phone and address are changed first, so the save below is refused only for the
        // missing photos.
        input(R.id.name, "华南钢铁集团");
        input(R.id.contact1, "02088886666");
        chooseAddress(R.id.address, "广东", "广州市", "天河区", "体育西路1号");
        click(R.id.right_btn);
        assertEquals("请输入门头照和营业执照", toast());   // the first check: both photos
        click(R.id.photo);
        takePhoto();
        click(R.id.license);
        takePhoto();
        click(R.id.right_btn);
        // With both photos taken the save succeeds, the screen closes and the row goes back to
        // certified 2, waiting for review.
        assertEquals("信息上传成功，等待系统审核中", toast());
        assertTrue(current.isFinishing());
        HashMap<String, Object> row = row("Enterprise", ent);
        assertEquals("华南钢铁集团", row.get("name"));
        assertEquals("02088886666", row.get("phone1"));
        // The address is the picked province, city and district followed by the typed street, with
        // no separators.
        assertEquals("广东广州市天河区体育西路1号", row.get("address"));
        assertEquals(2, ServerStore.toInt(row.get("certified"), 0));
        assertNotNull(row.get("logo"));
        assertNotNull(row.get("businessLicensePic"));
    }

    @Test
    public void joinAnEnterpriseFromMineAndItsCreatorAcceptsTheAdministrator() {
        company("13900000032");
        String ent = nameEnterprise("华南钢铁", "广州市天河区");
        logOut();
        signUp(COMPANY, "13900000033");   // no enterprise of its own: Mine row 1 finds one to join
        certify();
        click(R.id.tab_mine);
        // Row 1 of the Mine page, for a user with no enterprise, opens the search for one to join.
        clickRow(page(2), 1);
        forward();
        ((SearchView) find(R.id.searchView)).setQuery("钢铁", true);
        idle();
        // Tapping the first search result sends the join request at once.
        clickRow(current.getWindow().getDecorView(), 0);
        assertEquals("添加成功", toast());
        HashMap<String, Object> admin = ServerStore.get().currentUser();
        // The request links the user to the enterprise through myEnt and sets adminStatus to 1,
        // pending.
        assertEquals(ent, ServerStore.idOf(admin.get("myEnt")));
        assertEquals(1, ServerStore.toInt(admin.get("adminStatus"), 0));
        logOut();
        certifiedCompany("13900000032");
        click(R.id.tab_mine);
        tap("华南钢铁");
        next();
        // The creator's enterprise page ends with the pending administrator's phone and the accept
        // and reject choices.
        assertTrue(texts().endsWith("|管理员|13900000033|接受|拒绝"));
        tap("接受");
        assertEquals("已接受", toast());
        assertTrue(texts().endsWith("|管理员|13900000033|已接受"));
        // Accepting moves the administrator's adminStatus from 1 to 2.
        assertEquals(2, ServerStore.toInt(admin.get("adminStatus"), 0));
    }

    @Test
    public void certifyTheEnterprise() {
        signUp(COMPANY, "13900000034");
        assertEquals(ActiviyCompanyCerInfo.class, personalCertification("王五").getClass());
        click(R.id.finish_btn);
        assertEquals("名称 地址 联系方式 必须填写", toast());
        input(R.id.logistics_name_edit, "华南钢铁");
        input(R.id.logistics_num_edit, "02088886666");
        click(R.id.logistics_address_edit);
        tap("广东");
        tap("广州市");
        tap("天河区");
        tap("确定");
        click(R.id.finish_btn);
        assertEquals("门头照片必须上传", toast());
        click(R.id.logistics_head_layout);
        takePhoto();
        click(R.id.finish_btn);
        assertEquals("营业执照必须上传", toast());
        click(R.id.logistics_bussiness_layout);
        takePhoto();
        click(R.id.finish_btn);
        next();
        assertEquals(1, ServerStore.get().list("Enterprise").size());   // the company's own record, no second one
        HashMap<String, Object> row = ServerStore.get().list("Enterprise").get(0);
        // The enterprise row records the signed-in user as its creator.
        assertEquals(BBUser.getCurrentUser().getObjectId(), ServerStore.idOf(row.get("createdBy")));
        assertEquals("华南钢铁", row.get("name"));
        assertEquals("广东广州市天河区", row.get("address"));
        assertEquals(2, ServerStore.toInt(row.get("certified"), 0));
        assertNotNull(row.get("logo"));
        assertNotNull(row.get("businessLicensePic"));
        click(R.id.tab_mine);
        // The Mine page marks personal info as 认证中 and lists the enterprise by name.
        assertTrue(textsOf(page(2)).contains("|个人信息|认证中|华南钢铁|"));
        tap("华南钢铁");
        next();
        // Under review the name row has no ">" entry, so it can no longer be edited.
        assertFalse(texts().contains("|企业名称|华南钢铁|>|"));   // under review: read-only
        click(R.id.photo);
        Intent photo = nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        // The door photo opens full size from the local file it was taken to.
        assertTrue(photo.getStringExtra("image_url").startsWith("file:"));
    }
}
