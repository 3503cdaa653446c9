/*
 * Shows a paged list of deliveries fetched through benRequestManager's "benGetDeliveryList"
 * request. The intent extras bind_id and is_lc set the bind id that is sent and choose which of
 * two adapters displays the rows. beginRefresh resets the page index to 0, while onLoadMore keeps
 * the current index; both call loadData, whose callback either replaces the rows (page 0) or
 * appends them, then advances the index. requestSeq makes the callback drop responses from
 * requests that a newer one has superseded.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.TestSearchInfo;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DeliveryAdapter;

import java.util.ArrayList;

public class FragmentDeliveryList extends RefreshFragment implements View.OnClickListener , AutoLoadMoreListView.OnLoadingMoreListener{

	public static final String BIND_ID = "bind_id";	
	public static final String ISLC = "is_lc";	
	
	/**
	 * Kept across view recreation so that onCreateView reuses the inflated view and initViews runs
	 * only once.
	 */
	private View root;
	private AutoLoadMoreListView delivery_list;
	private DeliveryAdapter deliveryAdapter;
	private DeliveryDriverAdapter deliveryDriverAdapter;
	private TitleBar titleBar;
	private int PAGE_SIZE = 20;
	private TestSearchInfo searchInfo = new TestSearchInfo();
	/**
	 * Each loadData increments it and captures the new value; for example, if a refresh (seq 3)
	 * starts while a load-more (seq 2) is pending, the seq 2 response is ignored.
	 */
	private int requestSeq = 0;
	
	private boolean isLc = false;//默认是vip用户
	
	private String bindId;//绑定id

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_delivery_list, container,
					false);
			initViews();
		} else {
			// A reused root is detached from its old parent before being returned, since an
			// Android view can have only one parent.
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}
	
	private void initViews() {
		Intent intent = getActivity().getIntent();
		bindId = intent.getStringExtra(BIND_ID);
		isLc = intent.getBooleanExtra(ISLC, false);
		
		titleBar = (TitleBar) root.findViewById(R.id.title_bar);

		titleBar.setTitlBarClickListener(null);

		delivery_list = (AutoLoadMoreListView) root
				.findViewById(R.id.delivery_list);
		delivery_list.setFirstLoadCount(PAGE_SIZE);
		delivery_list.setOnLoadingMoreListener(this);
		// Only one adapter is ever created, and the callback branches on the same isLc flag to
		// reach it.
		if (isLc){//qc用户
			deliveryDriverAdapter = new DeliveryDriverAdapter(getActivity());
			delivery_list.setAdapter(deliveryDriverAdapter);
		}else {//vip用户
			deliveryAdapter = new DeliveryAdapter(getActivity());
			delivery_list.setAdapter(deliveryAdapter);
		}
		
		Log.e("bindId", bindId);
		Log.e("isLc", isLc+"");
		
		searchInfo.setPageIndex(0);
		searchInfo.setPageSize(PAGE_SIZE);
		searchInfo.setBindId(bindId);

		initRefreshView(root);
		ptrFrame.loadAuto();
	}
	
	
	private void loadData(){
		final int seq = ++requestSeq;
		BenbenApplication.getInstance().benRequestManager.requestList(
				"benGetDeliveryList", searchInfo.toMap(), new RequestCallback() {

					@Override
					public void onRequestEnd4Object(Object obj,
							AVException ex, Object backObj) {

					}

					@Override
					public void onRequestEnd4Array(ArrayList list,
							AVException ex, Object backObj) {
						if (seq != requestSeq) return;
						refreshComplete();
						if (ex == null) {
							// Page 0 replaces the data and resets the footer; later pages append,
							// passing false to onLoadMoreComplete for a full page of 20 and true
							// for a short one such as 13.
							if (searchInfo.getPageIndex() == 0){
								delivery_list.changeFooter(true);
								if (isLc) {
									deliveryDriverAdapter.setDeliveryData(list);
								}else {
									deliveryAdapter.setDeliveryData(list);
								}
							}else { 
								if(list.size() == PAGE_SIZE)
									delivery_list.onLoadMoreComplete(false);
								else 
									delivery_list.onLoadMoreComplete(true);
								if (isLc) {
									deliveryDriverAdapter.addDeliveryData(list);
								}else {
									deliveryAdapter.addDeliveryData(list);
								}
							}
							
							// The index advances only when rows arrived, so an empty page is
							// requested again at the same index on the next load.
							if (list.size() > 0)
								searchInfo.setPageIndex(searchInfo
									.getPageIndex() + 1);
						}else {
							// On error the page index is not advanced, so the next load-more
							// requests the same page again.
							delivery_list.onLoadMoreComplete(false);
						}
					}

				}, Delivery.class);

	}

	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void beginRefresh() {
		// Resetting before loadData makes the response take the replace branch rather than append.
		searchInfo.setPageIndex(0);
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

}
