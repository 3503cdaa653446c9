/*
 * Hosts three tab pages in a MyViewPager and wires the tabs of a RadioGroup to pages 0, 1 and 2.
 * onCreate builds the fragment list in that fixed order, then starts two background requests: a
 * JPush registration whose result is ignored, and a lookup of the user's enterprise that binds the
 * enterprise id to the current user on success. Tab clicks switch the page without animation, then
 * call onEnter on the shown fragment and onLeave on the other two. A matching result code from a
 * child screen sends the user back to phone login.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityPhoneLogin;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.FragmentHomeWuliu;
import com.zalvenex.commonlib.ui.MyViewPager;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

public class ActivityCompanyHomePage extends BenbenBaseActivity implements View.OnClickListener {

    private MyViewPager mViewPager = null;
    private ArrayList<Fragment> mFragmentList = null;
    private FragmentViewPagerAdapter mAdapter = null;
    private RadioGroup mTabs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_home_page);
        // Order matters because onClick addresses pages by index: goods is 0, the
        // FragmentHomeWuliu page is 1 and mine is 2.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new FragmentCompanyHomeGoods());
        mFragmentList.add(new FragmentHomeWuliu());
        mFragmentList.add(new FragmentCompanyHomeMine());
        mViewPager = (MyViewPager) findViewById(R.id.msg_view_pager);
        mViewPager.setAdapter(mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        mTabs = (RadioGroup) findViewById(R.id.main_radio);

        //默认加载第一个view
        mTabs.check(R.id.tab_home);
        // Click listeners rather than a checked-change listener are used, so tapping the tab that
        // is already checked still runs onClick.
        mTabs.findViewById(R.id.tab_home).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_list).setOnClickListener(this);
        mTabs.findViewById(R.id.tab_mine).setOnClickListener(this);

        // The JPush registration id is sent to the server; both callbacks are empty, so a failure
        // goes unnoticed here.
        BenbenApplication.getInstance().benRequestManager.registerJpush(JPushInterface.getRegistrationID(BenbenApplication.getInstance()), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });

        //版本更新检查
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With updates allowed on any network, a check for a new app version runs each time this
        // screen is created.
        UmengUpdateAgent.update(this);

        //查询所属企业ID
        BenbenApplication.getInstance().benRequestManager.getMyEnterpriseId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // Only a successful, non-null reply is cast to Enterprise and bound; a failed
                // lookup leaves the binding as it was.
                if (ex == null && obj != null)
                    BenbenApplication.getInstance().benRequestManager.setBindId(BBUser.getCurrentUser().getObjectId(),
                            ((Enterprise) obj).getObjectId());
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        int resid = view.getId();
        if(resid == R.id.tab_home){
            // Passing false turns off the smooth scroll, so the page changes at once. The casts
            // that follow need every page to be a CubeFragment.
            mViewPager.setCurrentItem(0, false);
            ((CubeFragment)mFragmentList.get(0)).onEnter(null);
            ((CubeFragment)mFragmentList.get(1)).onLeave();
            ((CubeFragment)mFragmentList.get(2)).onLeave();
        }
        if(resid == R.id.tab_list){
            mViewPager.setCurrentItem(1, false);
            ((CubeFragment)mFragmentList.get(1)).onEnter(null);
            ((CubeFragment)mFragmentList.get(0)).onLeave();
            ((CubeFragment)mFragmentList.get(2)).onLeave();
        }
        if(resid == R.id.tab_mine){
            mViewPager.setCurrentItem(2, false);
            ((CubeFragment)mFragmentList.get(2)).onEnter(null);
            ((CubeFragment)mFragmentList.get(0)).onLeave();
            ((CubeFragment)mFragmentList.get(1)).onLeave();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // logout result: return to the login screen
        if(resultCode == 43982){
            // finish removes this screen, so pressing back on the login screen does not return to
            // the tabs.
            Intent intent = new Intent(this, ActivityPhoneLogin.class);
            startActivity(intent);
            finish();
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves the prebuilt fragments by index instead of creating new ones in getItem.
     */
    private class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment mCurrentFragment;
        private final ArrayList<Fragment> mViewPagerFragments;

        public FragmentViewPagerAdapter(FragmentManager fm,
                                        ArrayList<Fragment> fragments) {
            super(fm);
            mViewPagerFragments = fragments;
        }

        /**
         * Because this override is empty, the adapter does not remove pages that move out of
         * range, so each fragment and its state stay alive while the user switches tabs.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept, never destroyed
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance every time, so it is the very fragment that onClick calls
            // onEnter and onLeave on.
            return mViewPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return mViewPagerFragments.size();
        }

    }
}
