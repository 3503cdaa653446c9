package com.zalvenex.commonlib.ui;

import android.app.Activity;

import com.avos.avoscloud.ServerStore;
import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityOut;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.util.ConfigManager;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password login, registration, reset and settings, and the checks on the login path (empty fields, wrong code, the 213 registration path). */
public class AccountJobsTest extends AppTestBase {

    private HashMap<String, Object> account(String phone) {
        for (HashMap<String, Object> row : ServerStore.get().list("_User")) {
            if (phone.equals(row.get("mobilePhoneNumber"))) return row;
        }
        return null;
    }

    /** A user registered with a password logs in with it through ActivityLogin. */
    @Test
    public void logsInWithPassword() {
        PubHelper.initializeAVCloud(app(), BenbenApplication.clientType.AppLC);
        BenRequestManager manager = BenbenApplication.getInstance().benRequestManager;
        manager.registerSMSCode("13900000001", null);
        idle();
        manager.userRegister("13900000001", smsCode("13900000001"), "pass123", ConfigManager.ROLE_WULIU, null);
        idle();
        logOut();
        start(BenbenApplication.clientType.AppLC);
        click(R.id.passwordbtn);
        forward();
        type(R.id.userName, "13900000001");
        type(R.id.passWord, "wrong");
        click(R.id.loginbtn);
        assertEquals("手机号码和密码不匹配", toast());
        type(R.id.passWord, "pass123");
        click(R.id.loginbtn);
        assertEquals(ActivityHomePage.class, next().getClass());
    }

    /** A new number registers with a password through ActivityRegister and lands on the home page. */
    @Test
    public void registersWithPassword() {
        start(BenbenApplication.clientType.AppDriver);
        click(R.id.registerbtn);
        forward();
        type(R.id.phone_et, "13900000002");
        click(R.id.getcode_btn);
        type(R.id.code_et, smsCode("13900000002"));
        type(R.id.passWord, "pass123");
        click(R.id.registerbtn);
        assertEquals(0xAAAA, org.robolectric.Shadows.shadowOf(current).getResultCode());
        assertEquals(ActivityDriverHomePage.class, next().getClass());
        assertEquals("pass123", account("13900000002").get("password"));
        assertEquals(ConfigManager.ROLE_DRIVER, ((Number) account("13900000002").get("role")).intValue());
    }

    /** A forgotten password is reset through ActivityForget; the new one logs in through ActivityLogin. */
    @Test
    public void resetsForgottenPassword() {
        signUp(BenbenApplication.clientType.AppCompany, "13900000003");
        logOut();
        start(BenbenApplication.clientType.AppCompany);
        click(R.id.forgetbtn);
        forward();
        type(R.id.phone_et, "13900000003");
        click(R.id.getcode_btn);
        type(R.id.code_et, smsCode("13900000003"));
        type(R.id.passWord, "newpass");
        click(R.id.confirmbtn);
        assertEquals("密码重置成功", toast());
        back();
        click(R.id.passwordbtn);
        forward();
        type(R.id.userName, "13900000003");
        type(R.id.passWord, "newpass");
        click(R.id.loginbtn);
        assertEquals(ActivityCompanyHomePage.class, next().getClass());
    }

    /** Settings (Mine → 个人信息 → 设置) show the version; 退出登录 logs out and opens ActivityPhoneLogin. */
    @Test
    public void logsOutFromSettings() {
        signUp(BenbenApplication.clientType.AppLC, "13900000004");
        certify();
        click(R.id.tab_mine);
        clickText("个人信息");
        forward();
        click(R.id.right_btn);
        assertEquals(ActivityOut.class, forward().getClass());
        assertTrue(texts().contains("版本1.0"));
        click(R.id.exit_btn);
        assertNull(BBUser.getCurrentUser());
        assertTrue(current.isFinishing());
        assertEquals(ActivityPhoneLogin.class, next().getClass());
        assertTrue(texts().contains("获取验证码"));
    }

    /** Empty fields: each screen's own toast, and no request. */
    @Test
    public void emptyFieldsGiveTheirToast() {
        start(BenbenApplication.clientType.AppLC);
        click(R.id.getcode_btn);
        assertEquals("请输入手机号", toast());
        type(R.id.phone_et, "13900000005");
        click(R.id.loginbtn);
        assertEquals("请输入手机号和验证码", toast());
        click(R.id.passwordbtn);
        forward();
        type(R.id.userName, "13900000005");
        click(R.id.loginbtn);
        assertEquals("请输入用户名和密码", toast());
        assertTrue(ServerStore.get().list("SmsCode").isEmpty());
    }

    /**
     * The SMS code again: an unknown number gets a registration code (213 path); a registered one a login code, with
     * which a wrong code shows the returned error and the right one logs in.
     */
    @Test
    public void smsCodeFollowsTheNumber() {
        start(BenbenApplication.clientType.AppDriver);
        type(R.id.phone_et, "13900000006");
        click(R.id.getcode_btn);
        assertTrue(BenbenApplication.IsRegister);
        assertEquals("signup", ServerStore.get().list("SmsCode").get(0).get("purpose"));
        signUp(BenbenApplication.clientType.AppDriver, "13900000007");
        logOut();
        start(BenbenApplication.clientType.AppDriver);
        type(R.id.phone_et, "13900000007");
        click(R.id.getcode_btn);
        assertFalse(BenbenApplication.IsRegister);
        String code = smsCode("13900000007");
        type(R.id.code_et, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        click(R.id.loginbtn);
        assertEquals("短信验证码错误", toast());
        assertNull(nextIntent());
        type(R.id.code_et, code);
        click(R.id.loginbtn);
        assertEquals(ActivityDriverHomePage.class, next().getClass());
    }
}
