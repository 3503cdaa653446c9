/*
 * Runs the driver's home screen: four fragments in a pager, switched by a radio group of tabs,
 * plus a separate button that opens the empty-car screen. On creation it builds the fragment list,
 * wires the pager and tab clicks, and starts an update check. It then sends the push registration
 * ID and requests the profile, followed by the truck, keeping the truck on the current user and
 * its certification flag in the locally saved user JSON. Each tab click moves the pager and calls
 * onEnter or onLeave on every fragment. The back key needs two presses within 2000 ms to close the
 * app.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.MyViewPager;
import com.zalvenex.commonlib.ui.circle.FragmentHomeCircle;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.driver.fragment.FragmentDeliveryMainDriver;
import com.zalvenex.commonlib.ui.manager.MyActivityManager;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

public class ActivityDriverHomePage extends BenbenBaseActivity implements View.OnClickListener {
    /**
     * Order here fixes the page indexes 0 to 3 that onClick and onResume rely on: 0 deliveries, 1
     * FragmentSetLine, 2 FragmentHomeCircle, 3 FragmentDriverHomeMine.
     */
    private ArrayList<Fragment> mFragmentList = null;
    private FragmentViewPagerAdapter mAdapter = null;
    private RadioGroup mTabs = null;
    private MyViewPager mViewPager;
    private RadioButton tab_goods;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it, since the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;
    /**
     * Held apart from the list so onKeyDown can call goneView on it directly.
     */
    private FragmentDeliveryMainDriver fragmentDeliveryListDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home_page);

        fragmentDeliveryListDriver = FragmentDeliveryMainDriver.newInstance();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(fragmentDeliveryListDriver);
        mFragmentList.add(FragmentSetLine.newInstance());
        mFragmentList.add(FragmentHomeCircle.newInstance());
        mFragmentList.add(FragmentDriverHomeMine.newInstance());

        tab_goods = (RadioButton) findViewById(R.id.tab_goods);
        mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);

        mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(1);

        mTabs = (RadioGroup) findViewById(R.id.main_radio);
        // Checking tab_goods matches the pager's starting page 0, so tab and page agree at launch.
        mTabs.check(R.id.tab_goods);

        mTabs.findViewById(R.id.tab_goods).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_prefer).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_msg).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);

        findViewById(R.id.emptybtn).setOnClickListener(this);

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Runs on any network, because the line above turned off the wifi-only setting.
        UmengUpdateAgent.update(this);
        // Both callbacks are empty, so the result of sending the push registration ID has no
        // effect here.
        BenbenApplication.getInstance().benRequestManager.registerJpush(JPushInterface.getRegistrationID(BenbenApplication.getInstance()), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception e) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList list, Exception e) {

            }
        });
        BenbenApplication.getInstance().benRequestManager.getMyProfile(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception e) {
                // Nested in the profile callback so the truck request starts only after the
                // profile reply, using the current user's location; it runs whatever the profile
                // callback receives.
                BenbenApplication.getInstance().benRequestManager.getMyTruck(((BBUser)BBUser.getCurrentUser()).getCurrentLocation(), new BenRequestHandler( ) {
                    @Override
                    public void onRequestEnd4Object(Object object, Exception e) {
                        // On an error or a null result a new empty Truck is stored, so the current
                        // user keeps a non-null truck object.
                        if (e == null && object != null) {
                            ((BBUser)BBUser.getCurrentUser()).setTruck((Truck) object);
                        } else {
                            ((BBUser)BBUser.getCurrentUser()).setTruck(new Truck());
                        }

                        // The saved user is read from JSON, changed, and written back below,
                        // replacing the stored string.
                        LocalUser user = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
                        // Example: no truck, or certified 0, gives TruckCer 0; a truck with
                        // certified 1 (any non-zero value) gives TruckCer 2.
                        if (object == null || ((Truck) object).getCertified() == 0) {
                            user.setTruckCer(0);
                        } else {
                            user.setTruckCer(2);
                        }
                        SettingUtil.setUser(JsonUtils.ObjectToJson(user));
                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList arrayList, Exception e) {

                    }
                });
            }

            @Override
            public void onRequestEnd4Array(ArrayList arrayList, Exception e) {

            }
        });
    }

    @Override
    protected void onResume() {
        // If super.onResume throws, the exception is only logged and the tab switch below still
        // runs.
        try {
            super.onResume();
        }catch (Exception ex){
            Log.e("ActivityDriverException",ex.toString());
        }

        // While the application flag IsSetLine is set, every resume jumps without animation to
        // page 1 and checks tab_prefer; this method does not clear the flag.
        if (BenbenApplication.IsSetLine && mViewPager != null && mTabs != null) {
            mViewPager.setCurrentItem(1, false);
            mTabs.check(R.id.tab_prefer);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab branch switches pages without smooth scrolling, calls onEnter(null) on the
        // chosen fragment and onLeave on the other three; the casts require all four fragments to
        // be CubeFragment.
        int resId = view.getId();
        if (resId == R.id.tab_goods) {
            mViewPager.setCurrentItem(0, false);
            ((CubeFragment) mFragmentList.get(0)).onEnter(null);
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onLeave();
        } else if (resId == R.id.tab_prefer) {
            mViewPager.setCurrentItem(1, false);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(1)).onEnter(null);
            ((CubeFragment) mFragmentList.get(2)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onLeave();
        } else if (resId == R.id.tab_msg) {
            mViewPager.setCurrentItem(2, false);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onEnter(null);
            ((CubeFragment) mFragmentList.get(3)).onLeave();
        } else if (resId == R.id.tab_mine) {
            mViewPager.setCurrentItem(3, false);
            ((CubeFragment) mFragmentList.get(0)).onLeave();
            ((CubeFragment) mFragmentList.get(1)).onLeave();
            ((CubeFragment) mFragmentList.get(2)).onLeave();
            ((CubeFragment) mFragmentList.get(3)).onEnter(null);
        } else if (resId == R.id.emptybtn) {
            // ActivityEmptyCar opens only when Utils.turnAutnPop returns false.
            if (!Utils.turnAutnPop(this)) {
                Intent intent = new Intent(this, ActivityEmptyCar.class);
                activityIn(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the first tab, exit runs only if goneView returns true; otherwise the press does
        // nothing more. super is not called for the back key, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tab_goods.isChecked()) {
                if (fragmentDeliveryListDriver.goneView()){
                    exit();
                }
            } else {
                exit();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void exit() {
        // Example: exitTime 10000 and a press at 11500 gives 1500, not above 2000, so the app
        // closes; a press at 12500 gives 2500, so the toast shows again and exitTime becomes
        // 12500.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Finishes this screen, then every activity tracked by MyActivityManager, then ends
            // the process.
            finish();
            MyActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        }
    }

    /**
     * getItem hands back the same prebuilt instances instead of creating new ones, so the
     * references held in mFragmentList and fragmentDeliveryListDriver stay the ones shown.
     */
    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<Fragment> mViewPagerFragments;

        /**
         * @param fm
         *            {@link FragmentManager}
         * @param fragments
         *            ArrayList<Fragment>
         */
        public FragmentViewPagerAdapter(final FragmentManager fm,
                                        final ArrayList<Fragment> fragments) {
            super(fm);

            // Stores the same list object as mFragmentList, so positions here match the tab
            // indexes used in onClick.
            mViewPagerFragments = fragments;
        }

        /**
         * (non-Javadoc) return the Fragment .
         *
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(final int position) {
            // A position outside 0 to size minus 1 would throw; the pager asks only for positions
            // below getCount.
            return mViewPagerFragments.get(position);
        }

        /**
         * (non-Javadoc).
         *
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return mViewPagerFragments.size();
        }

        // Pages are never destroyed, so the fragments keep their state.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
