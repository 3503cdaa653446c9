/*
 * Hosts three delivery lists, built with filters 0, 1 and 2, in a ViewPager with matching radio
 * buttons. Three filter headers above it cover truck length and type, goods type, and route. Each
 * filter choice updates its header's label and checked state, then is passed to all three list
 * fragments so they keep the same criteria and each reloads. Tapping a radio button moves the
 * pager, and swiping checks the matching button. The route picker is an in-page panel; goneView
 * hides it and reports whether a back press still has work to do.
 */
package com.zalvenex.commonlib.ui.driver.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.commonAdapter.FragmentViewPagerAdapter;
import com.zalvenex.commonlib.ui.driver.ActivityDeliverySearch;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;
import com.zalvenex.commonlib.ui.widget.FilterView;

import java.util.ArrayList;

/**
 * Acts as click handler for the title bar, headers and radio buttons, and as receiver for the
 * route picker and the truck popup.
 */
public class FragmentDeliveryMainDriver extends BaseFragment implements View.OnClickListener,
        SelectAddressView.GetLineAddressListener, CarCommon.GetCommonListener
{
    private View root;
    private TitleBar title_bar;

    private FilterView one_filter, two_filter, three_filter;
    private SelectCarCommonPop selectCarCommonPop;
    private SelectAddressView selectAddressView;
    private RadioButton gloabl_btn, priced_btn, received_delivery_btn;

    private ViewPager delivery_view_pager;
    private ArrayList<Fragment> mFragmentList = null;
    private FragmentViewPagerAdapter adapter;

    /**
     * Kept as fields so every filter change can be sent to all three lists; created once in
     * initViews.
     */
    private FragmentDeliveryItemDriver gloablFragment, myFragment, receivedFragment;

    public static FragmentDeliveryMainDriver newInstance() {
        FragmentDeliveryMainDriver fragment = new FragmentDeliveryMainDriver();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same root reuse as the list fragment, so the pager and its fragments are built only on
        // the first call.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_delivery_main_driver, container, false);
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

        title_bar = (TitleBar) root.findViewById(R.id.title_bar);
        title_bar.setTitlBarClickListener(this);

        // The popup reports the chosen length and type through getGetCommonListener.
        selectCarCommonPop = new SelectCarCommonPop(getActivity());
        selectCarCommonPop.setGetCommonListener(this);

        selectAddressView = (SelectAddressView) root.findViewById(R.id.selectaddress);
        selectAddressView.setGetAddressListener(this);

        one_filter = (FilterView) root.findViewById(R.id.one_filter);
        two_filter = (FilterView) root.findViewById(R.id.two_filter);
        three_filter = (FilterView) root.findViewById(R.id.three_filter);

        // Headers start unchecked with "不限" labels, matching the empty criteria in each list
        // fragment.
        one_filter.setChecked(false);
        two_filter.setChecked(false);
        three_filter.setChecked(false);

        one_filter.setTopTips("车长车型");
        two_filter.setTopTips("货物类型");
        three_filter.setTopTips("路线");

        one_filter.setBottomTips("不限-不限");
        two_filter.setBottomTips("不限");
        three_filter.setBottomTips("不限-不限");

        one_filter.setOnClickListener(this);
        two_filter.setOnClickListener(this);
        three_filter.setOnClickListener(this);

        gloabl_btn = (RadioButton) root.findViewById(R.id.gloabl_btn);
        priced_btn = (RadioButton) root.findViewById(R.id.priced_btn);
        received_delivery_btn = (RadioButton) root.findViewById(R.id.received_delivery_btn);
        gloabl_btn.setChecked(true);
        gloabl_btn.setOnClickListener(this);
        priced_btn.setOnClickListener(this);
        received_delivery_btn.setOnClickListener(this);


        // Page order 0, 1, 2 must match the radio mapping in changeRadioButtonStaus and onClick.
        mFragmentList = new ArrayList<>();
        gloablFragment = FragmentDeliveryItemDriver.newInstance(0);
        myFragment = FragmentDeliveryItemDriver.newInstance(1);
        receivedFragment = FragmentDeliveryItemDriver.newInstance(2);
        mFragmentList.add(gloablFragment);
        mFragmentList.add(myFragment);
        mFragmentList.add(receivedFragment);

        delivery_view_pager = (ViewPager) root.findViewById(R.id.delivery_view_pager);
        adapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), mFragmentList);
        delivery_view_pager.setAdapter(adapter);
        // With three pages and a limit of 2, every page stays within range of whichever page is
        // current, so none is torn down while swiping.
        delivery_view_pager.setOffscreenPageLimit(2);
        delivery_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                delivery_view_pager.setCurrentItem(i);
                // Keeps the radio group in step when the page changes by swipe rather than by tap.
                changeRadioButtonStaus(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    /**
     * Any index other than 0 or 1 checks the third button.
     */
    private void changeRadioButtonStaus(int i) {
        if (i == 0) {
            gloabl_btn.setChecked(true);
        } else if (i == 1) {
            priced_btn.setChecked(true);
        } else {
            received_delivery_btn.setChecked(true);
        }
    }

    /**
     * Returns false after hiding a visible route panel, so a caller can treat the back press as
     * handled; returns true when nothing was open.
     */
    public boolean goneView() {
        boolean isBack = true;
        if (selectAddressView != null && selectAddressView.getVisibility() == View.VISIBLE) {
            isBack = false;
            selectAddressView.setVisibility(View.GONE);
        }
        return isBack;
    }

    /**
     * Refreshes the panel's data with setDate before showing it; a second tap hides it.
     */
    private void showLineView() {
        if (selectAddressView.getVisibility() == View.GONE) {
            selectAddressView.setDate();
            selectAddressView.setVisibility(View.VISIBLE);
        } else {
            selectAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each id matches at most one branch.
        int resId = v.getId();
        if (resId == R.id.right_btn) {
            Intent intent = new Intent(getActivity(), ActivityDeliverySearch.class);//搜索货单
            ((BenbenBaseActivity) getActivity()).activityInNew(intent);
        }
        // A tab switch closes the route panel first so it does not stay over the new page.
        if (resId == R.id.gloabl_btn) {
            goneView();
            delivery_view_pager.setCurrentItem(0);
        }
        if (resId == R.id.priced_btn) {
            goneView();
            delivery_view_pager.setCurrentItem(1);
        }
        if (resId == R.id.received_delivery_btn) {
            goneView();
            delivery_view_pager.setCurrentItem(2);
        }
        if (resId == R.id.two_filter) {
            goneView();
            // Lists the goods types from the resource array; the raw position is passed on, and
            // the list fragments map it to a criterion.
            new AlertDialog.Builder(getActivity())
                    .setTitle("货物类型")
                    .setItems(R.array.goods_type1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] goods_type = getResources().getStringArray(R.array.goods_type1);
                            // Position 2 is treated as "不限": label reset and header unchecked; any
                            // other position shows that entry and checks the header.
                            if (which == 2) {
                                two_filter.setBottomTips("不限");
                                two_filter.setChecked(false);
                            } else {
                                two_filter.setChecked(true);
                                two_filter.setBottomTips(goods_type[which]);
                            }
                            // All three lists get the same type and each reloads.
                            myFragment.setDeliveryType(which);
                            gloablFragment.setDeliveryType(which);
                            receivedFragment.setDeliveryType(which);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Unlike the other headers, this one toggles the route panel without calling goneView.
        if (resId == R.id.three_filter) {
            showLineView();
        }
        if (resId == R.id.one_filter) {
            // The truck popup is anchored under its header.
            selectCarCommonPop.showAsDropDown(one_filter);
        }
    }

    /**
     * The label is built from city names, with "不限" for a missing end; for example, a from city of
     * A with no destination gives "A-不限" and a checked header. Only an empty or null selection
     * unchecks it.
     */
    @Override
    public void getGetLineAddressListener(SearchedAddress searchedAddress) {
        if (searchedAddress != null) {
            AddressUtil from = searchedAddress.getFromAdress();
            AddressUtil to = searchedAddress.getToAddress();
            if (from != null && to != null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips(from.city + "-" + to.city);
            } else if (from != null && to == null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips(from.city + "-不限");
            } else if (from == null && to != null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips("不限-" + to.city);
            } else if (from == null && to == null) {
                three_filter.setChecked(false);
                three_filter.setBottomTips("不限-不限");
            }
        } else {
            three_filter.setChecked(false);
            three_filter.setBottomTips("不限-不限");
        }

        // The selection is forwarded unchanged, and each list converts it into its own criteria.
        myFragment.setLineAddress(searchedAddress);
        gloablFragment.setLineAddress(searchedAddress);
        receivedFragment.setLineAddress(searchedAddress);
    }

    @Override
    public void getGetCommonListener(String length, String type) {
        // Any value containing "不限" becomes exactly "不限", so the label stays uniform and
        // setCarLengthAndType's equals check turns the type into an empty string.
        if (length.indexOf("不限") >= 0) {
            length = "不限";
        }
        if (type.indexOf("不限") >= 0) {
            type = "不限";
        }

        // The header is checked as soon as either length or type is restricted.
        if (length.equals("不限") && type.equals("不限")) {
            one_filter.setChecked(false);
        } else {
            one_filter.setChecked(true);
        }
        one_filter.setBottomTips(length + "-" + type);

        // All three lists receive the normalized values and reload.
        gloablFragment.setCarLengthAndType(length, type);
        receivedFragment.setCarLengthAndType(length, type);
        myFragment.setCarLengthAndType(length, type);
    }
}
