/*
 * Settings screen that shows the app version and handles logging out. On exit it sets a fixed
 * result code, clears shared preferences, logs out the AVUser, opens the phone login screen and
 * finishes every activity MyActivityManager tracks. Back only leaves through activityOut.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.ActivityPhoneLogin;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.manager.DataCleanManager;
import com.zalvenex.commonlib.ui.manager.MyActivityManager;
import com.zalvenex.commonlib.util.Utils;

/**
 * 更多——退出登陆
 *
 */
public class ActivityOut extends BenbenBaseActivity {
    private TextView version_tv;
    private Button exit_btn;
    private Button backbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out);
        initViews();
    }

    private void initViews() {
        version_tv = (TextView) findViewById(R.id.version_tv);
        exit_btn = (Button) findViewById(R.id.exit_btn);
        backbtn = (Button) findViewById(R.id.backbtn);

        exit_btn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        String version = Utils.getVersion(this);
        version_tv.setText("版本" + version);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        if (resId == R.id.exit_btn) {
            // The result code is set before any activity is finished, while this activity is still
            // alive to carry it.
            setResult(43982);
            DataCleanManager.cleanSharedPreference(this);//清除sharparferenced
            BBUser.getCurrentUser();
            AVUser.logOut();      //清除缓存用户对象


            // The login screen is started before finishAllActivity runs, so starting it does not
            // depend on this activity still being open.
            Intent intent = new Intent(this, ActivityPhoneLogin.class);
            startActivity(intent);
            MyActivityManager.getInstance().finishAllActivity();
        }
        if (resId == R.id.backbtn) {
            activityOut();
        }
    }
}
