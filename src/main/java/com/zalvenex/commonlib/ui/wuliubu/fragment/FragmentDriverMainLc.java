/*
 * Hosts three FragmentDriverItemLc pages in a ViewPager with a matching row of radio buttons, plus
 * a title bar whose right button opens ActivityDriverSearch. Radio clicks and page swipes both set
 * currentItem and the pager position, keeping the checked button and the visible page in step.
 * currentItem also decides which child's goneView is asked to close its route picker.
 */
package com.zalvenex.commonlib.ui.wuliubu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.commonAdapter.FragmentViewPagerAdapter;
import com.zalvenex.commonlib.ui.wuliubu.ActivityDriverSearch;

import java.util.ArrayList;

public class FragmentDriverMainLc extends BaseFragment implements View.OnClickListener {
    private View root;
    private TitleBar titleBar;

    private ViewPager delivery_view_pager;

    private FragmentViewPagerAdapter adapter;

    /**
     * Used as page indices and also as the filter values handed to the child fragments.
     */
    private final int GLOABL = 0;
    private final int NEAR = 1;
    private final int MY = 2;

    private RadioButton gloabl_btn, near_by_btn, my_car_btn;

    private ArrayList<Fragment> mFragmentList = null;
    private FragmentDriverItemLc gloablFragment,nearFragment,myFragment;

    private int currentItem = 0;

    public static FragmentDriverMainLc newInstance() {
        FragmentDriverMainLc fragment = new FragmentDriverMainLc();
        return fragment;
    }

    public FragmentDriverMainLc() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root is inflated once and reused, so the pager and its three child fragments are
        // built only once.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_driver_main_lc, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);
        gloabl_btn = (RadioButton) root.findViewById(R.id.gloabl_btn);
        near_by_btn = (RadioButton) root.findViewById(R.id.near_by_btn);
        my_car_btn = (RadioButton) root.findViewById(R.id.my_car_btn);
        gloabl_btn.setChecked(true);
        gloabl_btn.setOnClickListener(this);
        near_by_btn.setOnClickListener(this);
        my_car_btn.setOnClickListener(this);


        mFragmentList = new ArrayList<Fragment>();
        // The page at index 1 is created with filter 2 (the MY value), so it is the one whose
        // position header is filled from the stored location. The page at index 2 gets filter 1.
        gloablFragment = FragmentDriverItemLc.newInstance(GLOABL);
        nearFragment = FragmentDriverItemLc.newInstance(MY);
        myFragment = FragmentDriverItemLc.newInstance(NEAR);

        // The order of insertion sets the page order: index 0 is global, 1 is near, 2 is my.
        mFragmentList.add(gloablFragment);
        mFragmentList.add(nearFragment);
        mFragmentList.add(myFragment);

        delivery_view_pager = (ViewPager) root.findViewById(R.id.driver_view_pager);
        adapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(),
                mFragmentList);
        delivery_view_pager.setAdapter(adapter);
        // With three pages and a limit of 2, all three stay alive, so each keeps its list and
        // filters while the user switches between them.
        delivery_view_pager.setOffscreenPageLimit(2);
        delivery_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                delivery_view_pager.setCurrentItem(position);
                changeRadioButtonStaus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Selecting the near page refreshes its location header each time.
     */
    private void changeRadioButtonStaus(int position) {
        if (position == GLOABL) {
            gloabl_btn.setChecked(true);
        } else if (position == NEAR) {
            nearFragment.setLocation();
            near_by_btn.setChecked(true);
        } else {
            my_car_btn.setChecked(true);
        }
    }

    /**
     * Delegates to the child at currentItem and returns its result.
     */
    public boolean goneView() {
        boolean isBack;
        if (currentItem == GLOABL) {
            isBack = gloablFragment.goneView();
        }else if (currentItem == NEAR) {
            isBack = nearFragment.goneView();
        }else {
            isBack = myFragment.goneView();
        }
        return  isBack;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.right_btn) {
            Intent intent = new Intent(getActivity(), ActivityDriverSearch.class);
            ((BenbenBaseActivity) getActivity()).activityInNew(intent);
        }
        if (resId == R.id.gloabl_btn) {
            goneView();
            currentItem = GLOABL;
            delivery_view_pager.setCurrentItem(GLOABL);
        }
        if (resId == R.id.near_by_btn) {
            goneView();
            nearFragment.setLocation();
            currentItem = NEAR;
            delivery_view_pager.setCurrentItem(NEAR);
        }
        if (resId == R.id.my_car_btn) {
            goneView();
            currentItem = MY;
            delivery_view_pager.setCurrentItem(MY);
        }
    }
}
