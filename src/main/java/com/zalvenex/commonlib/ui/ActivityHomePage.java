/*
 * Hosts the main screen: four fragment pages in a pager, switched by a radio tab bar, plus a post
 * button. On create it builds the pages in a fixed order and starts an update check. It then
 * registers the push registration ID and chains a profile request into a logistics-center lookup,
 * which stores the bind id and certification state in local settings. Tab clicks move the pager
 * and call onEnter on the chosen page and onLeave on the other three. The back key first gives the
 * delivery and driver list pages a chance to close an open view, then uses a press-twice exit.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.circle.FragmentHomeCircle;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.ActivityDeliveryPost;
import com.zalvenex.commonlib.ui.manager.MyActivityManager;
import com.zalvenex.commonlib.ui.wuliubu.fragment.FragmentDeliveryMainLc;
import com.zalvenex.commonlib.ui.wuliubu.fragment.FragmentDriverMainLc;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

public class ActivityHomePage extends BenbenBaseActivity implements View.OnClickListener{

    private RadioGroup mTabs = null;// viewpager的标题栏
    /**
     * Checked in onKeyDown to decide which list page gets the back key.
     */
    private RadioButton tab_list,tab_home;
    private ArrayList<Fragment> mFragmentList = null;// ViewPager所要显示的全部页面的集合
    private MyViewPager mViewPager;// 用来切换页面的ViewPager
    private FragmentViewPagerAdapter mAdapter = null;// FragmentViewPagerAdapter适配器，用于绑定数据
    
    /**
     * Kept as fields as well as list entries so onKeyDown can call goneView on them.
     */
    private FragmentDriverMainLc fragmentDriverList;
    private FragmentDeliveryMainLc fragmentDeliveryMain;
	/**
	 * Time of the last first back press; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long exitTime = 0;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		fragmentDriverList = FragmentDriverMainLc.newInstance();
		fragmentDeliveryMain = FragmentDeliveryMainLc.newInstance();
		// 初始化tab对应的页卡
		mFragmentList = new ArrayList<Fragment>();
		// The list order sets each page index: 0 delivery, 1 driver list, 2 circle, 3 mine;
		// onClick and onKeyDown rely on these positions.
		mFragmentList.add(fragmentDeliveryMain);
		mFragmentList.add(fragmentDriverList);
		mFragmentList.add(FragmentHomeCircle.newInstance());
		mFragmentList.add(FragmentHomeMine.newInstance());
		
		// 初始化UI
		mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);
		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(1);

		mTabs = (RadioGroup) findViewById(R.id.main_radio);
		// Starts on the home tab to match page 0, which the pager shows first.
		mTabs.check(R.id.tab_home);
		mTabs.findViewById(R.id.tab_home).setOnClickListener(this);
		mTabs.findViewById(R.id.tab_list).setOnClickListener(this);
		mTabs.findViewById(R.id.tab_msg).setOnClickListener(this);
		mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);
		
		findViewById(R.id.postbtn).setOnClickListener(this);
		
		tab_list = (RadioButton) findViewById(R.id.tab_list);
		tab_home = (RadioButton) findViewById(R.id.tab_home);
		
		//更新软件
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(ActivityHomePage.this);
		
		String registrationID = JPushInterface.getRegistrationID(BenbenApplication.getInstance());
		// The reply is ignored, so a failed push registration is not retried here.
		BenbenApplication.getInstance().benRequestManager.registerJpush(registrationID,new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
			}
		});
		
		BenbenApplication.getInstance().benRequestManager.getMyProfile(new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				// Runs whether or not the profile request failed, since its result and error are
				// not checked.
				BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler(){
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						if (ex == null && obj != null){
							BenbenApplication.getInstance().benRequestManager.setBindId(BBUser.getCurrentUser().getObjectId(),((Enterprise)obj).getObjectId());
							//同步本地bindId
							if(TextUtils.isEmpty(SettingUtil.getBindId())){
								SettingUtil.setBindId(((Enterprise)obj).getObjectId());
							}
							((BBUser)BBUser.getCurrentUser()).setMyEnt((Enterprise) obj);
							// The stored user JSON is read, its entCer updated and written back: a
							// certified value of 1 gives entCer 2, and 0 gives entCer 0.
							LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
							
							if (obj != null && ((Enterprise)obj).getCertified() != 0){
								localUser.setEntCer(2);
							}
							else {
								localUser.setEntCer(0);
							}
							SettingUtil.setUser(JsonUtils.ObjectToJson(localUser));
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
			    });
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
			}
		});
	}
	
	@Override
    public void onClick(View view) { 
		int resId = view.getId();
		// The post screen opens only when turnAutnPop returns false; the shared intentParam map is
		// cleared first so the post screen does not read earlier entries.
		if (resId == R.id.postbtn){
			if (!Utils.turnAutnPop(this)) {
    			Intent intent = new Intent(this, ActivityDeliveryPost.class);
	    		BenbenApplication.getInstance().intentParam.clear();
	    		activityIn(intent);
    		}
		}
		// Each tab jumps without animation and casts every page to CubeFragment, so every list
		// entry must extend it.
		if (resId == R.id.tab_home){
			mViewPager.setCurrentItem(0, false);
			((CubeFragment)mFragmentList.get(0)).onEnter(null);
			((CubeFragment)mFragmentList.get(1)).onLeave();
			((CubeFragment)mFragmentList.get(2)).onLeave();
			((CubeFragment)mFragmentList.get(3)).onLeave();
		}
		if (resId == R.id.tab_list) {
			mViewPager.setCurrentItem(1, false);
			((CubeFragment)mFragmentList.get(1)).onEnter(null);
			((CubeFragment)mFragmentList.get(0)).onLeave();
			((CubeFragment)mFragmentList.get(2)).onLeave();
			((CubeFragment)mFragmentList.get(3)).onLeave();
		}
		if (resId == R.id.tab_msg){
			mViewPager.setCurrentItem(2, false);
			((CubeFragment)mFragmentList.get(2)).onEnter(null);
			((CubeFragment)mFragmentList.get(0)).onLeave();
			((CubeFragment)mFragmentList.get(1)).onLeave();
			((CubeFragment)mFragmentList.get(3)).onLeave();
		}
		if (resId == R.id.tab_mine){
			mViewPager.setCurrentItem(3, false);
			((CubeFragment)mFragmentList.get(3)).onEnter(null);
			((CubeFragment)mFragmentList.get(0)).onLeave();
			((CubeFragment)mFragmentList.get(1)).onLeave();
			((CubeFragment)mFragmentList.get(2)).onLeave();
		}
	}
	
	/**
	 * Serves the prebuilt fragment list, so getItem always returns the same instances rather than
	 * new ones.
	 */
	private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<Fragment> mViewPagerFragments;

		public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			mViewPagerFragments = fragments;
		}

		/**
		 * The empty body replaces the base removal, so pages leaving the offscreen range are not
		 * removed by the adapter.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Fragment getItem(int position) {
			return mViewPagerFragments.get(position);
		}

		@Override
		public int getCount() {
			return mViewPagerFragments.size();
		}
	}

	/**
	 * On back, the list and home tabs exit only when their page's goneView returns true; the other
	 * tabs go straight to exit. Back always returns false; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(tab_list.isChecked()){
				if (fragmentDriverList.goneView()) {
					exit();
				}
			}else if(tab_home.isChecked()){
				if(fragmentDeliveryMain.goneView()) {
					exit();
				}
			}else{
				exit();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 再点击一次退出程序
	 */
	public void exit() {
		// Two presses within 2000 ms quit: a press at 10000 with exitTime 0 shows the toast and
		// stores 10000, and a press at 11500 (1500 ms later) quits. A press at 12500 would show
		// the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Closes this screen and every activity MyActivityManager tracks, then ends the
			// process.
			finish();
			MyActivityManager.getInstance().finishAllActivity();
			System.exit(0);
		}
	}
}
