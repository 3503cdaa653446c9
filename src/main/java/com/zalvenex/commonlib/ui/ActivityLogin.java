/*
 * Signs the user in and opens the home screen for the app's client type. Login checks that both
 * fields are non-empty, shows a loading toast and calls login. On success it opens the matching
 * home screen, starts location updates and closes itself; on failure it shows the error message.
 * Register and forgot-password open their own screens, and a return code of 0xAAAA from either one
 * closes login.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.ui.manager.LocationManager;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityLogin extends BenbenBaseActivity{

	EditText userName;
	EditText passWord;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		((BenbenApplication)this.getApplication()).getClientType();
	}
	
	@Override
	public void onClick(View v)
	{
    	int resId = v.getId();
    	if (resId == R.id.loginbtn)
    	{
    		// Only empty fields are rejected; input made of spaces passes to the server.
    		if (userName.getEditableText().toString().length() == 0 || passWord.getEditableText().toString().length() == 0)
    		{
    			ToastInstance.ShowText("请输入用户名和密码");
    			return;
    		}
    		ToastInstance.ShowLoading1();
    		BenbenApplication.getInstance().benRequestManager.login(userName.getEditableText().toString(), passWord.getEditableText().toString(), new BenRequestHandler(){
    			@Override
    			public void onRequestEnd4Object(Object obj, Exception ex) {
    				ToastInstance.Hide();
    				if (ex == null)
    				{
    					// The home screen is chosen by client type; any other type opens nothing
    					// but still starts location and closes login.
    					BenbenApplication.clientType et = ((BenbenApplication)ActivityLogin.this.getApplication()).getClientType();
    					switch (et){
    					case AppDriver:
    						activityIn(new Intent(ActivityLogin.this, ActivityDriverHomePage.class));
    						break;
    					case AppLC:
    						activityIn(new Intent(ActivityLogin.this, ActivityHomePage.class));
    						break;
    					case AppCompany:
    						activityIn(new Intent(ActivityLogin.this, ActivityCompanyHomePage.class));
    						break;
    					default:
    						break;
    					}
    					// Location starts after the next screen is launched and before login
    					// finishes.
    					LocationManager.getInstance(ActivityLogin.this).startLocation();
    					finish();
    				}
    				else
    				{
    					ToastInstance.ShowText(ex.getLocalizedMessage());
    				}
    			}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				}
    		});
    	}
		if (resId == R.id.registerbtn)
		{
			activityIn(new Intent(this, ActivityRegister.class));
		}
		if (resId == R.id.forgetbtn)
		{
			activityIn(new Intent(this, ActivityForget.class));
		}
	}
	
	void initUI()
	{
		findViewById(R.id.loginbtn).setOnClickListener(this);
		findViewById(R.id.registerbtn).setOnClickListener(this);
		findViewById(R.id.forgetbtn).setOnClickListener(this);
		
		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0xAAAA is handled, and the base class is not called for other codes.
		if(resultCode == 0xAAAA){
			finish();
		}
	}
}
