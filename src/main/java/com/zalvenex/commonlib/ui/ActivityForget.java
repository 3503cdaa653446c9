/*
 * A password-reset screen with two buttons. The get-code button checks that the phone field is not
 * empty, shows a loading indicator and asks for a reset SMS code. The confirm button checks the
 * code and new-password fields, shows the indicator and sends both. It then hides the indicator
 * and either closes the screen on success or shows the error text.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Password reset: the phone number gets a reset code, then the code and a new password are sent.
 */
public class ActivityForget extends BenbenBaseActivity {

    EditText phone;
    EditText code;
    EditText passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        phone = (EditText) findViewById(R.id.phone_et);
        code = (EditText) findViewById(R.id.code_et);
        passWord = (EditText) findViewById(R.id.passWord);
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.getcode_btn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // backbtn has no branch below, so its click is handled only by super.onClick.
        super.onClick(v);
        int resId = v.getId();
        if (resId == R.id.getcode_btn) {
            // Only an empty field is rejected; spaces or a bad format still go to the server.
            if (phone.getText().toString().length() == 0) {
                ToastInstance.ShowText("请输入手机号");
                return;
            }
            ToastInstance.ShowLoading1();
            // The reply to the code request goes to ActivityPhoneLogin.codeSentHandler(), not to
            // this class.
            BenbenApplication.getInstance().benRequestManager.resetPassSMSCode(phone.getText().toString(), ActivityPhoneLogin.codeSentHandler());
        }
        if (resId == R.id.confirmbtn) {
            // Both fields must be filled. The phone field is not checked or sent with the reset.
            if (code.getText().toString().length() == 0 || passWord.getText().toString().length() == 0) {
                ToastInstance.ShowText("请输入验证码和新密码");
                return;
            }
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.userResetPassWithSMSCode(code.getText().toString(), passWord.getText().toString(), new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    // The indicator is hidden first, whatever the result.
                    ToastInstance.Hide();
                    if (ex == null) {
                        ToastInstance.ShowText("密码重置成功");
                        // On failure the screen stays open so the user can try again.
                        activityOut(null);
                    } else {
                        ToastInstance.ShowText(ex.getLocalizedMessage());
                    }
                }

                // Left empty, since the reset reports through onRequestEnd4Object.
                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                }
            });
        }
    }
}
