/*
 * Shows one paged list of deliveries for the single filter value passed in through newInstance,
 * using the benGetDeliveryListForLC list request. All query state lives in searchInfo:
 * setLineAddress and setDeliveryType change it and then call ptrFrame.loadAuto, beginRefresh
 * resets it to page 0, and onLoadMore asks for the next page with the same criteria. loadData
 * sends the request, and its callback either replaces the adapter rows (page 0) or appends to
 * them, then advances the page index. The views and ptrFrame exist only after onCreateView, so the
 * setters must not be called before it.
 */
package com.zalvenex.commonlib.ui.wuliubu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliveryLcSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DeliveryAdapter;

import java.util.ArrayList;

public class FragmentDeliveryItemLc extends RefreshFragment implements AutoLoadMoreListView.OnLoadingMoreListener{

	/**
	 * Used both as the requested page size and as the threshold in loadData, where a later page is
	 * compared against it.
	 */
	private int PAGE_SIZE = 20;
	private DeliveryLcSearchInfo searchInfo = new DeliveryLcSearchInfo();
	/**
	 * Incremented for every request; a callback whose captured number no longer matches is
	 * dropped, so only the newest request updates the list.
	 */
	private int requestSeq;
	
	private View root;
	
	private DeliveryAdapter adapter;//货源列表适配器
	private AutoLoadMoreListView delivery_list;//货源列表
	private View empty_view;
	
	/**
	 * The filter goes into the arguments Bundle so that initViews can read it; creating the
	 * fragment without this factory leaves getArguments null there.
	 */
	public static FragmentDeliveryItemLc newInstance(int filter) {
		FragmentDeliveryItemLc mf = new FragmentDeliveryItemLc();
		Bundle b = new Bundle();
		b.putInt("filter", filter);
		mf.setArguments(b);
		return mf;
	}
	
	public FragmentDeliveryItemLc() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is static and shared, and it is cleared right after this refresh, so only the
		// instance that resumes first after it is set reloads.
		if(BenbenApplication.IsDeleteDelivery){
			ptrFrame.autoRefresh();
			BenbenApplication.IsDeleteDelivery = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept across view recreation; on reuse it is detached from its old
		// parent, because Android will not add a view that already has a parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_delivery_item_lc, container, false);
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
		Bundle mb = getArguments();
		empty_view = root.findViewById(R.id.empty_view);
		empty_view.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ptrFrame.loadAuto();
			}
		});
		delivery_list = (AutoLoadMoreListView)root.findViewById(R.id.delivery_list);
		delivery_list.setOnLoadingMoreListener(this);
		adapter = new DeliveryAdapter(getActivity());
		delivery_list.setAdapter(adapter);
		
		// Page index 0 marks the first page, which loadData and its callback use to choose between
		// replacing and appending rows.
		searchInfo.setPageSize(PAGE_SIZE);
		delivery_list.setFirstLoadCount(PAGE_SIZE);
		//首先从第0页开始加载
		searchInfo.setPageIndex(0);
		//设置列表过滤条件
		searchInfo.setFilter(mb.getInt("filter"));
		
		// ptrFrame is set up here, before loadAuto, and every later setter and callback depends on
		// it.
		initRefreshView(root);
		ptrFrame.loadAuto();
	}
	
	/**
	 * 滚动到顶部
	 */
	public void goTop(){
		// Turning stack-from-bottom on and then off makes the list lay out again from its first
		// row.
		if(delivery_list != null ){
			if(!delivery_list.isStackFromBottom()) {
				delivery_list.setStackFromBottom(true);
			}
			delivery_list.setStackFromBottom(false);
		}
	}
	
	/**
	 * 设置出发地与目的地
	 * @param mSearchedAddress
	 */
	public void setLineAddress(SearchedAddress mSearchedAddress) {
		if(mSearchedAddress != null){
			AddressUtil fromAddress = mSearchedAddress.getFromAdress();
			AddressUtil toAddress = mSearchedAddress.getToAddress();
			// A null endpoint clears that side of the query, so the search then runs without a
			// from or to restriction.
			if(fromAddress != null && toAddress != null){
				searchInfo.setFromAddress(addressUtilToAddress(fromAddress));
				searchInfo.setToAddress(addressUtilToAddress(toAddress));
			}else if(fromAddress != null && toAddress == null){
				searchInfo.setFromAddress(addressUtilToAddress(fromAddress));
				searchInfo.setToAddress(null);
			}else if(fromAddress == null && toAddress != null){
				searchInfo.setFromAddress(null);
				searchInfo.setToAddress(addressUtilToAddress(toAddress));
			}else if(fromAddress == null && toAddress == null){
				searchInfo.setFromAddress(null);
				searchInfo.setToAddress(null);
			}
		}else{
			searchInfo.setFromAddress(null);
			searchInfo.setToAddress(null);
		}
		ptrFrame.loadAuto();
	}
	
	/**
	 * 设置货物类型
	 * @param deliveryType
	 */
	public void setDeliveryType(int deliveryType){
		// The dialog index is remapped: 0 becomes 1, 1 becomes 2, and 2 becomes 0. Any other value
		// keeps the previous type but still reloads.
		switch (deliveryType) {
		case 0:
			searchInfo.setDeliveryType(1);
			break;
		case 1:
			searchInfo.setDeliveryType(2);
			break;
		case 2:
			searchInfo.setDeliveryType(0);
			break;
		}
		ptrFrame.loadAuto();
	}
	
	@Override
	protected void beginRefresh() {
		ptrFrame.setVisibility(View.VISIBLE);
		empty_view.setVisibility(View.GONE);
		// A refresh always starts again from the first page, whatever page load-more had reached.
		searchInfo.setPageIndex(0);
		loadData();
	}

	private void loadData(){
		// Captured for each request so that the callback can tell whether a newer request has
		// started since.
		final int seq = ++requestSeq;
		if(searchInfo.getPageIndex() == 0){
			delivery_list.changeFooter(false);
		}
		BenbenApplication.getInstance().benRequestManager.requestList("benGetDeliveryListForLC", searchInfo.toMap(), new RequestCallback() {
			@Override
			public void onRequestEnd4Object(Object obj, AVException e,Object benException) {
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, AVException e,Object benException) {
				// Stale responses return before refreshComplete, which leaves ending the refresh
				// to the newer request.
				if (seq != requestSeq) return;
				refreshComplete();
				if(e == null && ary != null){
					// Filters 0 and 1 map to the same adapter type, and every other filter value
					// maps to 2.
					if(searchInfo.getFilter() == 0){//全球货源
						adapter.setDeliveryType(0);
					}else if(searchInfo.getFilter() == 1){//我的发布
						adapter.setDeliveryType(1);
					}else{//我的抢货
						adapter.setDeliveryType(2);
					}
					// On the first page the list scrolls to the top, shows empty_view in place of
					// the list when no rows came back, and replaces the adapter data.
					if(searchInfo.getPageIndex() == 0){
						goTop();
						if(ary.size() == 0){
							ptrFrame.setVisibility(View.GONE);
							empty_view.setVisibility(View.VISIBLE);
						}else{
							ptrFrame.setVisibility(View.VISIBLE);
							empty_view.setVisibility(View.GONE);
						}
						delivery_list.changeFooter(true);
						adapter.setDeliveryData(ary);
					}else{
						// Only the row count decides here: with PAGE_SIZE 20, a later page of 20
						// rows calls onLoadMoreComplete(false), and a page of 7 calls it with
						// true.
						if(ary.size() == PAGE_SIZE){
							delivery_list.onLoadMoreComplete(false);
						}else{
							delivery_list.onLoadMoreComplete(true);
						}
						adapter.addDeliveryData(ary);
					}
					// The page advances only when rows arrived, so an empty page is asked for
					// again next time. After page 0 returns 20 rows, the next request asks for
					// page 1.
					if(ary.size() > 0){
						searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
					}
				}else{
					// Errors and null results keep the page index and the rows already shown.
					delivery_list.onLoadMoreComplete(false);
				}
			}
		}, Delivery.class);
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	/**
	 * Only province, city and district are copied into the request Address.
	 */
	private Address addressUtilToAddress(AddressUtil addressUtil){
		Address address = new Address();
		address.setCity(addressUtil.city);
		address.setProvince(addressUtil.province);
		address.setDistrict(addressUtil.district);
		return address;
	}
}
