/*
 * Serves as the base activity that the app's screens extend, adding bookkeeping, analytics hooks
 * and animated navigation on top of XActivity. On create it marks itself active, creates the toast
 * instance and registers with MyActivityManager, while pause and resume report to AVAnalytics and
 * Bugtags. onStop and onResume share the static BenbenApplication.isBackground flag: onStop sets
 * it once the app's process is no longer foreground, and the next onResume restarts location and
 * clears it. Navigation helpers pair each start or finish with a slide or pop-up animation and tag
 * outgoing intents with an "ActivityInMode" extra (0 slides in from the right, 1 pops up from the
 * bottom).
 */
package com.zalvenex.commonlib.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.bugtags.library.Bugtags;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.ui.manager.MyActivityManager;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.XActivity;

import java.util.List;

import vv.cc.tt.misc.ToastInstance;

public class BenbenBaseActivity extends XActivity implements View.OnClickListener {

	/**
	 * Set true in onCreate and false in onDestroy, so isActive lets callers test whether this
	 * activity has been destroyed.
	 */
	protected boolean mbIsActive;
	public boolean isActive() {
		return mbIsActive;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mbIsActive = true;
		ToastInstance.CreateInstance(this);
		
		MyActivityManager.getInstance().pushOneActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
		mbIsActive = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
		Bugtags.onPause(this);
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag set here is read by the next onResume of any activity extending this class.
		if (!isAppOnForeground()) { //应用在后台
			BenbenApplication.isBackground = true;
		}
	}
	
	@Override
	protected void onRestart() {
		try {
			super.onRestart();
		} catch (Exception e) {
			Log.e("onRestart Exception", e.toString());
		}
	}
	
	@Override
	protected void onStart() {
		try {
			super.onStart();
		} catch (Exception e) {
			Log.e("onStart Exception", e.toString());
		}
	}
	
	@Override
	protected void onResume() {
		// The super call is wrapped so that an exception from it is logged and the Bugtags call
		// and the location restart below still run.
		AVAnalytics.onResume(this);
		try {
			super.onResume();
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		Bugtags.onResume(this);
		// Location is restarted only when coming back from background; clearing the flag stops
		// ordinary in-app resumes from restarting it again.
		if(BenbenApplication.isBackground){
			//开启定位
			LocationManager.getInstance(BenbenBaseActivity.this).startLocation();
			BenbenApplication.isBackground =false;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		
        // On each touch-down while some view holds focus and is attached to a window, the soft
        // keyboard is hidden before the event is dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && v.getWindowToken() != null) {
                Utils.hideInputMethod(BenbenBaseActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
	
	@Override
	protected String getCloseWarning() {
		return "再按一次返回键退出";
	}

	@Override
	protected int getFragmentContainerId() {
		return 0;
	}
	

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		// Only the view with id backbtn closes the activity here; subclasses that register for
		// other views must handle those ids themselves.
		if(resid == R.id.backbtn){
			activityOut(null);
		}
	}
	
	public void activityIn(Intent intent)
	{
		// Mode 0 marks a slide-in launch, while activityPopup sends mode 1; activityInNew launches
		// without setting this extra at all.
		intent.putExtra("ActivityInMode", 0);
		startActivityForResult(intent,0);
		overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	public void activityInNew(Intent intent)
	{
		startActivityForResult(intent,0);
		overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	public void activityInWithoutResult(Intent intent)
	{
		this.startActivity(intent);
		overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	
	public void activityInResult(Intent intent)
	{
		// Uses request code 65506 instead of 0, so onActivityResult can tell these launches apart
		// from the other helpers.
		startActivityForResult(intent,65506);
		overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	
	public void activityFragmentIn(Fragment fg, Intent intent)
	{
		intent.putExtra("ActivityInMode", 0);
		// The fixed request code 65505 is shared with activityFragmentPopup.
		startActivityFromFragment(fg, intent, 65505);
		overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	
	public void activityPopup(Intent intent)
	{
		intent.putExtra("ActivityInMode",1);
		startActivityForResult(intent,0);
		overridePendingTransition(R.animator.in_from_bottom, R.animator.hold_place);
	}	
	
	public void activityFragmentPopup(Fragment fg, Intent intent)
	{
		intent.putExtra("ActivityInMode", 1);
		startActivityFromFragment(fg, intent, 65505);
		overridePendingTransition(R.animator.in_from_bottom, R.animator.hold_place);
	}
	
	public void activityOut(Intent intent)
	{
		// Clears the shared "activity_param" entry and returns RESULT_OK with the given intent,
		// which may be null as onClick passes it; the transition is set right after finish so it
		// applies to the closing animation.
		BenbenApplication.getInstance().intentParam.put("activity_param",null);
		setResult(RESULT_OK,intent);
		finish();
		overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
	}
	
	public void activityOut()
	{
		// Unlike activityOut(Intent), this sets no result and leaves "activity_param" untouched.
		finish();
		overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
	}
	
	public void activityPopdown()
	{
		BenbenApplication.getInstance().intentParam.put("activity_param", null);
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.animator.hold_place, R.animator.out_to_bottom);
	}

	@Override
	protected void doReturnBack() {
		// With one or zero fragments on the back stack the whole activity closes, so a count of 1
		// calls activityOut(null) while a count of 3 lets the superclass handle it.
		if(getSupportFragmentManager().getBackStackEntryCount() <=1)
			activityOut(null);
		else {
			super.doReturnBack();
		}
	}
	
	/*
	 * 程序是否在前台运行  
	 */
	private boolean isAppOnForeground() {
		// Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND;
		// a null list or no match yields false, which onStop treats as the app being in
		// background.
		ActivityManager activityManager =
		(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		}catch(Exception e)
		{
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
}
