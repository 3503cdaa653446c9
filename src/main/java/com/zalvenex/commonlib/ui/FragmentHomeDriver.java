/*
 * Shows a paged list of drivers, filtered by one shared DriverSearchInfo that the title menu and
 * three dialog filters change. A filter change calls beginRefresh, which resets to page 0 and
 * loads, while reaching the list end calls onLoadMore, which loads the page held in searchInfo.
 * Responses are checked against requestSeq so only the latest request updates the list. Page 0
 * replaces the adapter data and later pages append, and an unfiltered first page is saved to
 * CacheManager under "carDriverList". When the view is first built and that cache exists, the
 * cache fills the list without a request.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.wuliubu.ActivityDriverSearch;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverAdapter;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

public class FragmentHomeDriver extends RefreshFragment implements android.view.View.OnClickListener,AutoLoadMoreListView.OnLoadingMoreListener{
	private DriverAdapter adapter;
	private AutoLoadMoreListView driver_list;
	private View root;
	/**
	 * PAGE_SIZE is sent as the page size and compared with each later page's row count to tell
	 * whether more rows may follow.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * Each loadData increments this counter, and a callback carrying an older number is dropped.
	 */
	private int requestSeq = 0;
	TextView tvChechang,tvChexing,tvPianhao;
	TextView tvTitlename;
	
	public static FragmentHomeDriver newIntance(){
		FragmentHomeDriver fragment = new FragmentHomeDriver();
		return fragment;
	}

	/**
	 * searchInfo is the single mutable search state shared by the filters, refresh and paging; its
	 * page index is the next page to fetch.
	 */
	DriverSearchInfo searchInfo = new DriverSearchInfo();
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This returns null, and the view is built in onCreateView below instead.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// root is kept across view recreation, so initViews runs only once. On reuse, root is
		// detached from its old parent because a View can have only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_homedriver, container,false);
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
		driver_list = (AutoLoadMoreListView) root.findViewById(R.id.driver_list);
		driver_list.setOnLoadingMoreListener(this);
		adapter = new DriverAdapter(getActivity());
		driver_list.setAdapter(adapter);
		
		root.findViewById(R.id.titlename).setOnClickListener(this);
		root.findViewById(R.id.rightbtn).setOnClickListener(this);
		root.findViewById(R.id.filter_chechang).setOnClickListener(this);
		root.findViewById(R.id.filter_chexing).setOnClickListener(this);
		root.findViewById(R.id.filter_pianhao).setOnClickListener(this);
		tvChechang = (TextView)root.findViewById(R.id.filter_chechang_text);
		tvPianhao = (TextView)root.findViewById(R.id.filter_pianhao_text);
		tvChexing = (TextView) root.findViewById(R.id.filter_chexing_text);
		tvTitlename = (TextView) root.findViewById(R.id.titlename);
		
		root.findViewById(R.id.filter_chechang).setOnClickListener(this);
		root.findViewById(R.id.filter_pianhao).setOnClickListener(this);
		root.findViewById(R.id.filter_chexing).setOnClickListener(this);
		
		
		mFilterTitle = (RelativeLayout)root.findViewById(R.id.filtertitle);
		// The menu starts INVISIBLE, and that is the exact state onClick tests to decide whether
		// to expand or collapse it.
		mFilterTitle.setVisibility(View.INVISIBLE);
		mFilterTitle.setOnClickListener(this);
		mFilterTitle.findViewById(R.id.driver_all).setOnClickListener(this);
		mFilterTitle.findViewById(R.id.driver_mine).setOnClickListener(this);
		mFilterTitle.findViewById(R.id.driver_nearby).setOnClickListener(this);
		arrowView = (ImageView)root.findViewById(R.id.imagearrow);
		
		searchInfo.setPageSize(PAGE_SIZE);
		searchInfo.setPageIndex(0);
		
		initRefreshViewAutoComplete(root);
		//先读取缓存
		Object objList = CacheManager.getIntance(getActivity()).getObjectCache("carDriverList");
		// A cached page fills the list and sets the page index to 1, so the first onLoadMore
		// fetches page 1 rather than repeating page 0.
		if(objList == null){
			beginRefresh();
		}else{
			ArrayList<TempBean> temp = (ArrayList<TempBean>) objList;
			adapter.setUserData(Globalhelp.parseArrayList(temp, BBUser.class));
			driver_list.changeFooter(true);
			searchInfo.setPageIndex(1);
		}
	}
	
	@Override
	protected void beginRefresh() {
		// The index is reset before loading so the response takes the replace branch.
		searchInfo.setPageIndex(0);
		loadData();
	}
	
	private void loadData(){
		// page and cacheable are captured at request time, so the callback uses them even if
		// searchInfo changes while the request is in flight.
		final int seq = ++requestSeq;
		final int page = searchInfo.getPageIndex();
		final boolean cacheable = searchInfo.isUnfilteredFirstPage(new DriverSearchInfo());
		if(searchInfo.getPageIndex()==0){
			driver_list.changeFooter(false);
		}
		BenbenApplication.getInstance().benRequestManager.requestList("benGetDriverList", searchInfo.toMap(), new RequestCallback() {
			
			@Override
			public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
				
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
				// For example, if two filters are tapped quickly, requests 1 and 2 are sent;
				// request 1's response arrives when the counter is already 2 and is ignored.
				if(seq != requestSeq){
					return;
				}
				if(ex == null){
					// Only page 0 replaces the adapter data, and only an unfiltered page 0 is
					// cached; later pages append and are never cached.
					if(page == 0){
						driver_list.changeFooter(true);
						adapter.setUserData(ary);
						if(cacheable){
							CacheManager.getIntance(getActivity()).saveCacheList(backObj, "carDriverList");
						}
						
					}else{
						// A full page may have more after it; for example, 20 rows pass false and
						// 7 rows pass true.
						if(ary.size() == PAGE_SIZE){
							driver_list.onLoadMoreComplete(false);
						}else{
							driver_list.onLoadMoreComplete(true);
						}
						adapter.addUserData(ary);
					}
					// The index advances only when rows arrived; page 1 with 20 rows sets it to 2.
					// An empty page or an error leaves it unchanged, so the next load asks for the
					// same page.
					if(ary.size()>0){
						searchInfo.setPageIndex(page+1);
					}
				}else{
					// On an error, onLoadMoreComplete(false) is called whichever page failed.
					driver_list.onLoadMoreComplete(false);
				}
			}
		}, BBUser.class);
	}
	
	RelativeLayout mFilterTitle = null;
	ImageView arrowView = null;
	
	private void expandTitleFilter(){
		mFilterTitle.setVisibility(View.VISIBLE);
		arrowView.setImageResource(R.drawable.arrow_up);
	}
	
	private void collapseTitleFilter(){
		mFilterTitle.setVisibility(View.INVISIBLE);
		arrowView.setImageResource(R.drawable.arrow_down);
	}

	@Override
	public void onClick(View v) {
		final int resid = v.getId();
		if(resid == R.id.titlename){
			if(mFilterTitle.getVisibility()==View.INVISIBLE){
				expandTitleFilter();
			}else{
				collapseTitleFilter();
			}
		}
		
		if(resid == R.id.rightbtn){
			//司机条件搜索
			Intent intent = new Intent(getActivity(),ActivityDriverSearch.class);
			((BenbenBaseActivity)getActivity()).activityInNew(intent);
		}
		
		// The three menu entries set filter 0, 1 or 2, set the title, close the menu and reload
		// from page 0.
		if(resid == R.id.driver_all){
			searchInfo.setFilter(0);
			collapseTitleFilter();
			tvTitlename.setText("所有司机");
			beginRefresh();
		}
		
		if(resid == R.id.driver_mine){
			searchInfo.setFilter(1);
			collapseTitleFilter();
			tvTitlename.setText("我的车队");
			beginRefresh();
		}
		
		if(resid == R.id.driver_nearby){
			searchInfo.setFilter(2);
			collapseTitleFilter();
			tvTitlename.setText("附近的车");
			beginRefresh();
		}
		
		if(resid == R.id.filter_chechang){
			new AlertDialog.Builder(getActivity())
	    	.setTitle("货物类型")
	    	.setItems(R.array.driver_chechang, new DialogInterface.OnClickListener() {
	                        
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	String[] chechang = getResources().getStringArray(R.array.driver_chechang);
	                    	if(which == 0){
	                    		tvChechang.setText("车长");
	                    		searchInfo.setCarWidth(0);
	                    	}
	                    	else{
	                    		tvChechang.setText(chechang[which]);
	                    		// which indexes this array, and entry 0 clears the width. For
	                    		// example, which 2 gives 13; which must stay below 5.
	                    		double[] widths = {0,9.6,13,16,17.5};
	                    		searchInfo.setCarWidth(widths[which]);
	                    	}
	                       dialog.dismiss();
	                       beginRefresh();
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
		
		if(resid == R.id.filter_pianhao){
			new AlertDialog.Builder(getActivity())
	    	.setTitle("拉货偏好")
	    	.setItems(R.array.driver_type, new DialogInterface.OnClickListener() {
	                        
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	String[] pianhao = getResources().getStringArray(R.array.driver_type);
	                    	if(which == 0){
	                    		tvPianhao.setText("拉货偏好");
	                    		searchInfo.setCarDeadWeight(0);
	                    	}
	                    	else{
	                    		tvPianhao.setText(pianhao[which]);
	                    		// The chosen item index itself is sent as the dead weight, and 0
	                    		// clears it.
	                    		searchInfo.setCarDeadWeight(which);
	                    	}
	                       dialog.dismiss();
	                       beginRefresh();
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
		
		if(resid == R.id.filter_chexing){
			new AlertDialog.Builder(getActivity())
	    	.setTitle("车型")
	    	.setItems(R.array.driver_chexing, new DialogInterface.OnClickListener() {
	                        
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	String[] chexing = getResources().getStringArray(R.array.driver_chexing);
	                    	if(which == 0){
	                    		tvChexing.setText("车型");
	                    		// null clears the remark; any other choice sends the item's label
	                    		// text.
	                    		searchInfo.setCarRemark(null);
	                    	}
	                    	else{
	                    		tvChexing.setText(chexing[which]);
	                    		searchInfo.setCarRemark(chexing[which]);
	                    	}
	                       dialog.dismiss();
	                       beginRefresh();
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
		
		// Tapping the open menu's background closes it.
		if(resid == R.id.filtertitle){
			collapseTitleFilter();
		}
	}

	@Override
	public void onLoadMore() {
		// Loads the page in searchInfo without resetting it, so the results are appended.
		loadData();
	}
}
