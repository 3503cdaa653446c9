/*
 * Hosts three delivery lists in a ViewPager, one FragmentDeliveryItemLc per filter value, and
 * keeps the radio buttons, a goods-type filter and a route filter in step with them. Page 0 uses
 * filter 1, page 1 uses filter 0 and page 2 uses filter 2. Button clicks select a page, and page
 * swipes check the matching button. Filter choices are shown on the FilterView labels and then
 * pushed to all three lists, so every tab searches with the same goods type and route. The route
 * picker, selectAddressView, reports back through getGetLineAddressListener and is hidden whenever
 * a tab or the goods-type filter is chosen.
 */
package com.zalvenex.commonlib.ui.wuliubu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.commonAdapter.FragmentViewPagerAdapter;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.widget.FilterView;

import java.util.ArrayList;

public class FragmentDeliveryMainLc extends BaseFragment implements View.OnClickListener,SelectAddressView.GetLineAddressListener{
	private View root;
	private FilterView one_filter,two_filter;//货物类型与路线筛选
	private FragmentViewPagerAdapter adapter;
	private ViewPager delivery_view_pager;
	private RadioButton gloabl_btn,my_publish_btn,received_delivery_btn;
	private SelectAddressView selectAddressView;
	
	/**
	 * Holds the three list fragments in page order, and the pager adapter reads them by position.
	 */
	private ArrayList<Fragment> mFragmentList = null;
	private FragmentDeliveryItemLc myFragment;//我的发布
	private FragmentDeliveryItemLc gloablFragment;//全球货源
	private FragmentDeliveryItemLc receivedFragment;//我的抢货
	
	
	public FragmentDeliveryMainLc() {
		
	}
	
	public static FragmentDeliveryMainLc newInstance() {
		FragmentDeliveryMainLc mf = new FragmentDeliveryMainLc();
		return mf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused; on reuse it is detached from its old parent
		// so that it can be returned again.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_delivery_main_lc, container, false);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}
	
	private void initViews(){
		selectAddressView = (SelectAddressView)root.findViewById(R.id.selectaddress);
		selectAddressView.setGetAddressListener(this);
		one_filter = (FilterView)root.findViewById(R.id.one_filter);
		two_filter = (FilterView)root.findViewById(R.id.two_filter);
		// Both filters start unchecked, with the unrestricted label shown until a choice is made.
		one_filter.setChecked(false);
		two_filter.setChecked(false);
		one_filter.setTopTips("货物类型");
		two_filter.setTopTips("路线");
		one_filter.setBottomTips("不限");
		two_filter.setBottomTips("不限-不限");
		one_filter.setOnClickListener(this);
		two_filter.setOnClickListener(this);
		
		gloabl_btn = (RadioButton)root.findViewById(R.id.gloabl_btn);
		my_publish_btn = (RadioButton)root.findViewById(R.id.my_publish_btn);
		received_delivery_btn = (RadioButton)root.findViewById(R.id.received_delivery_btn);
		// Page 0 is shown first, so the my-publish button starts checked.
		my_publish_btn.setChecked(true);
		gloabl_btn.setOnClickListener(this);
		my_publish_btn.setOnClickListener(this);
		received_delivery_btn.setOnClickListener(this);
		
		mFragmentList = new ArrayList<Fragment>();
		// 通过newInstance生成列表Fragment,传入filter作为列表类型
		myFragment = FragmentDeliveryItemLc.newInstance(1);
		gloablFragment = FragmentDeliveryItemLc.newInstance(0);
		receivedFragment = FragmentDeliveryItemLc.newInstance(2);
		
		mFragmentList.add(myFragment);
		mFragmentList.add(gloablFragment);
		mFragmentList.add(receivedFragment);
		
		delivery_view_pager = (ViewPager)root.findViewById(R.id.delivery_view_pager);
		// The adapter is given the activity's fragment manager.
		adapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), mFragmentList);
		delivery_view_pager.setAdapter(adapter);
		// With three pages, a limit of 2 on either side of the current page keeps all three alive,
		// so the filter setters can reach every list whichever tab is showing.
		delivery_view_pager.setOffscreenPageLimit(2);
		delivery_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				delivery_view_pager.setCurrentItem(position);
				changeRadioButtonStaus(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Maps a page position back to its button: 0 is my publish, 1 is global, and any other value
	 * is received.
	 */
	private void changeRadioButtonStaus(int pageIndex){
		if(pageIndex == 0){
			my_publish_btn.setChecked(true);
		}else if(pageIndex == 1){
			gloabl_btn.setChecked(true);
		}else{
			received_delivery_btn.setChecked(true);
		}
	}
	
	/**
	 * 隐藏线路选择View
	 * @return 线路选择View原本未显示时为true
	 */
	public boolean goneView(){
		// Returns true when the route view was not showing, and false when this call hid it.
		boolean isBack =  true;
		if(selectAddressView != null && selectAddressView.getVisibility() == View.VISIBLE){
			isBack = false;
			selectAddressView.setVisibility(View.GONE);
		}
		return isBack;
	}
	
	/**
	 * 显示或隐藏路线筛选
	 */
	private void showLineView(){
		// setDate is called each time, just before the view is shown.
		if(selectAddressView.getVisibility() == View.GONE){
			selectAddressView.setDate();
			selectAddressView.setVisibility(View.VISIBLE);;
		}else{
			selectAddressView.setVisibility(View.GONE);;
		}
	}
	
	@Override
	public void onClick(View v) {
		final int resId = v.getId();
		// Tab buttons hide the route view and then move the pager; the page change listener
		// re-checks the matching button.
		if (resId == R.id.gloabl_btn) {//全球货源
			goneView();
			delivery_view_pager.setCurrentItem(1);
		}
		if(resId == R.id.my_publish_btn){//我的发布
			goneView();
			delivery_view_pager.setCurrentItem(0);
		}
		if(resId == R.id.received_delivery_btn){//我的抢货
			goneView();
			delivery_view_pager.setCurrentItem(2);
		}
		if(resId == R.id.two_filter){//选择路线
			showLineView();
		}
		// The goods-type filter hides the route view and offers the goods_type1 items in a dialog.
		if(resId == R.id.one_filter){//货物类型
			goneView();
			new AlertDialog.Builder(getActivity()).setTitle("货物类型").setItems(R.array.goods_type1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position of the selected item
					String[] goods_type = getResources().getStringArray(R.array.goods_type1);
					// Item index 2 shows the unrestricted label and unchecks the filter, while
					// other indexes show their own item text. The raw index is passed on, and each
					// list fragment remaps it.
					if(which == 2){
						one_filter.setBottomTips("不限");
						one_filter.setChecked(false);
					}else{
						one_filter.setChecked(true);
						one_filter.setBottomTips(goods_type[which]);
					}
					myFragment.setDeliveryType(which);
					gloablFragment.setDeliveryType(which);
					receivedFragment.setDeliveryType(which);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.dismiss();  
                }  
            }).show();
		}
	}

	@Override
	public void getGetLineAddressListener(SearchedAddress mSearchedAddress) {
		// The label is built from the city of each endpoint, with the unrestricted text for a
		// missing side. For example, a set from address and a null to address give the from city
		// followed by the dash and the unrestricted text.
		if(mSearchedAddress != null){
			AddressUtil fromAddress = mSearchedAddress.getFromAdress();
			AddressUtil toAddress = mSearchedAddress.getToAddress();
			if(fromAddress != null && toAddress != null){
				two_filter.setChecked(true);
				two_filter.setBottomTips(fromAddress.city + "-" + toAddress.city);
			}else if(fromAddress != null && toAddress == null){
				two_filter.setChecked(true);
				two_filter.setBottomTips(fromAddress.city + "-不限");
			}else if(fromAddress == null && toAddress != null){
				two_filter.setChecked(true);
				two_filter.setBottomTips("不限-" + toAddress.city);
			}else if(fromAddress == null && toAddress == null){
				two_filter.setChecked(false);
				two_filter.setBottomTips("不限-不限");
			}
		}else{
			two_filter.setChecked(false);
			two_filter.setBottomTips("不限-不限");
		}
		// The same SearchedAddress, null included, goes to all three lists, and each converts it
		// and reloads.
		myFragment.setLineAddress(mSearchedAddress);
		gloablFragment.setLineAddress(mSearchedAddress);
		receivedFragment.setLineAddress(mSearchedAddress);
	}
}
