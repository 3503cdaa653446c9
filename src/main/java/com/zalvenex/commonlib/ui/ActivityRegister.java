/*
 * Registers a new user from phone number, SMS code and password, with the role that matches this
 * app's client type. The code button asks registerSMSCode for a code and reports through the
 * shared handler from ActivityPhoneLogin. The register button needs all three fields non-empty. It
 * then calls userRegister and, on success, sets the result before ActivityPhoneLogin.enterHome
 * loads the profile, binds ids, opens the home page and finishes this screen. The agreement button
 * opens ActivityCommon.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Registration with phone number, SMS code and password. On success it opens the home page like
 * a login and returns 0xAAAA (Globalconfig.QX_REGISTER_SUCCESS), which closes the login screen.
 */
public class ActivityRegister extends BenbenBaseActivity {

    EditText phone;
    EditText code;
    EditText passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phone = (EditText) findViewById(R.id.phone_et);
        code = (EditText) findViewById(R.id.code_et);
        passWord = (EditText) findViewById(R.id.passWord);
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.getcode_btn).setOnClickListener(this);
        findViewById(R.id.registerbtn).setOnClickListener(this);
        findViewById(R.id.agreementbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // backbtn is registered but has no branch below, so only the base class call can act on
        // it.
        super.onClick(v);
        int resId = v.getId();
        // Read once as raw text, untrimmed; a string of spaces passes the length checks.
        String mobile = phone.getText().toString();
        if (resId == R.id.getcode_btn) {
            if (mobile.length() == 0) {
                ToastInstance.ShowText("请输入手机号");
                return;
            }
            // codeSentHandler hides this loading toast whether the request succeeds or fails.
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.registerSMSCode(mobile, ActivityPhoneLogin.codeSentHandler());
        }
        if (resId == R.id.registerbtn) {
            // Only emptiness is checked here.
            if (mobile.length() == 0 || code.getText().toString().length() == 0 || passWord.getText().toString().length() == 0) {
                ToastInstance.ShowText("请输入手机号、验证码和密码");
                return;
            }
            ToastInstance.ShowLoading1();
            // Unlike the register branch in ActivityPhoneLogin, this call also sends the password;
            // getRole maps the client type to the role code.
            BenbenApplication.getInstance().benRequestManager.userRegister(mobile, code.getText().toString(), passWord.getText().toString(), ActivityPhoneLogin.getRole(), new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    if (ex == null) {
                        // Set before enterHome, because enterHome finishes this activity and the
                        // result is delivered on finish; ActivityPhoneLogin then finishes itself
                        // on this value.
                        setResult(0xAAAA);
                        ActivityPhoneLogin.enterHome(ActivityRegister.this);
                    } else {
                        // Only failure hides the toast here; on success enterHome hides it later.
                        ToastInstance.Hide();
                        ToastInstance.ShowText(ex.getLocalizedMessage());
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                }
            });
        }
        if (resId == R.id.agreementbtn) {
            Intent intent = new Intent(this, ActivityCommon.class);
            // The type goes as a String, the same form FragmentFindEnt uses for this extra.
            intent.putExtra("driver_follow_type", String.valueOf(183));
            activityIn(intent);
        }
    }
}
