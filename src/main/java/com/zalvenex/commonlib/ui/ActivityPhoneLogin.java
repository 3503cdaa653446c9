package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.ConfigManager;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Launcher: login with phone number and SMS code. A number without an account gets a
 * registration code instead (BenbenApplication.IsRegister) and is registered with it. A user
 * still logged in goes straight to the home page of this app's client type.
 */
public class ActivityPhoneLogin extends BenbenBaseActivity {

    EditText phone;
    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initUI();
        if (BBUser.getCurrentUser() != null && BBUser.getCurrentUser().isAuthenticated()) {
            ToastInstance.ShowLoading1();
            enterHome(this);
        }
    }

    void initUI() {
        phone = (EditText) findViewById(R.id.phone_et);
        code = (EditText) findViewById(R.id.code_et);
        findViewById(R.id.getcode_btn).setOnClickListener(this);
        findViewById(R.id.loginbtn).setOnClickListener(this);
        findViewById(R.id.passwordbtn).setOnClickListener(this);
        findViewById(R.id.registerbtn).setOnClickListener(this);
        findViewById(R.id.forgetbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        String mobile = phone.getText().toString();
        if (resId == R.id.getcode_btn) {
            if (mobile.length() == 0) {
                ToastInstance.ShowText("请输入手机号");
                return;
            }
            ToastInstance.ShowLoading1();
            // On code 213 (no such number) the manager sends a registration code instead and sets
            // BenbenApplication.IsRegister, which decides below how the code is used.
            BenbenApplication.getInstance().benRequestManager.loginSMSCode(mobile, codeSentHandler());
        }
        if (resId == R.id.loginbtn) {
            if (mobile.length() == 0 || code.getText().toString().length() == 0) {
                ToastInstance.ShowText("请输入手机号和验证码");
                return;
            }
            BenRequestHandler handler = new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    if (ex == null) {
                        enterHome(ActivityPhoneLogin.this);
                    } else {
                        ToastInstance.Hide();
                        ToastInstance.ShowText(ex.getLocalizedMessage());
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                }
            };
            ToastInstance.ShowLoading1();
            if (BenbenApplication.IsRegister) {
                BenbenApplication.getInstance().benRequestManager.userRegister(mobile, code.getText().toString(), getRole(), handler);
            } else {
                BenbenApplication.getInstance().benRequestManager.loginWithCode(mobile, code.getText().toString(), handler);
            }
        }
        if (resId == R.id.passwordbtn) {
            activityIn(new Intent(this, ActivityLogin.class));
        }
        if (resId == R.id.registerbtn) {
            activityIn(new Intent(this, ActivityRegister.class));
        }
        if (resId == R.id.forgetbtn) {
            activityIn(new Intent(this, ActivityForget.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityRegister returns 0xAAAA after opening the home page; the password login opens it
        // without a result, which shows here as a current user.
        if (resultCode == 0xAAAA || BBUser.getCurrentUser() != null) {
            finish();
        }
    }

    /**
     * The handler of the SMS code requests here, in ActivityRegister and in ActivityForget.
     */
    static BenRequestHandler codeSentHandler() {
        return new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
                if (ex == null) {
                    ToastInstance.ShowText("验证码已发送");
                } else {
                    ToastInstance.ShowText(ex.getLocalizedMessage());
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        };
    }

    /**
     * The role sent when registering: 100 company, 300 logistics centre, 500 driver.
     */
    static int getRole() {
        switch (BenbenApplication.getInstance().getClientType()) {
            case AppDriver:
                return ConfigManager.ROLE_DRIVER;
            case AppLC:
                return ConfigManager.ROLE_WULIU;
            default:
                return ConfigManager.ROLE_COMPANY;
        }
    }

    /**
     * The work BenRequestManager.login does after authentication: load the profile (which seeds
     * the LocalUser settings), bind the LC or enterprise id for those clients, then open the home
     * page of the client type as ActivityLogin does, start location and close the screen.
     */
    static void enterHome(final BenbenBaseActivity activity) {
        final BenRequestHandler bindHandler = new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                if (ex == null && obj != null) {
                    BenbenApplication.getInstance().benRequestManager.setBindId(BBUser.getCurrentUser().getObjectId(), ((Enterprise) obj).getObjectId());
                }
                ToastInstance.Hide();
                if (ex != null) {
                    ToastInstance.ShowText(ex.getLocalizedMessage());
                    return;
                }
                switch (BenbenApplication.getInstance().getClientType()) {
                    case AppDriver:
                        activity.activityIn(new Intent(activity, ActivityDriverHomePage.class));
                        break;
                    case AppLC:
                        activity.activityIn(new Intent(activity, ActivityHomePage.class));
                        break;
                    case AppCompany:
                        activity.activityIn(new Intent(activity, ActivityCompanyHomePage.class));
                        break;
                    default:
                        break;
                }
                LocationManager.getInstance(activity).startLocation();
                activity.finish();
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        };
        BenbenApplication.getInstance().benRequestManager.getMyProfile(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                if (ex != null) {
                    // getMyProfile has already shown "信息获取失败".
                    ToastInstance.Hide();
                } else if (BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppLC) {
                    BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(bindHandler);
                } else if (BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppCompany) {
                    BenbenApplication.getInstance().benRequestManager.getMyEnterpriseId(bindHandler);
                } else {
                    bindHandler.onRequestEnd4Object(null, null);
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });
    }
}
