/*
 * Shows a paged list of deliveries from the "benGetDeliveryListForLC" request, narrowed by a
 * three-way scope chosen with radio buttons, a goods-type dialog and a route picker. Every filter
 * change writes into the shared searchInfo and then calls ptrFrame.loadAuto(). beginRefresh resets
 * to page 0 and onLoadMore asks for the next page, and both go through loadData. requestSeq lets
 * only the newest reply update the list. isResponse and lockClickable stop scope switches until a
 * reply has arrived.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliveryLcSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.widget.FilterView;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DeliveryAdapter;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class FragmentDeliveryListLc extends RefreshFragment implements AutoLoadMoreListView.OnLoadingMoreListener,
		View.OnClickListener, SelectAddressView.GetLineAddressListener {
	private View root;

	private FilterView one_filter;
	private FilterView two_filter;

	private DeliveryAdapter adapter;
	private AutoLoadMoreListView delivery_list;

	private SelectAddressView selectAddressView;

	private TitleBar titleBar;
	/**
	 * Set to false at construction and in beginRefresh, and set to true 600 ms after a reply;
	 * scope clicks do nothing while it is false.
	 */
	private boolean isResponse;

	/**
	 * GLOABL, MINE and RECEIVED are the values of current, matching searchInfo filters 0, 1 and 2
	 * set in onClick.
	 */
	private final int GLOABL = 0;
	private final int MINE = 1;
	private final int RECEIVED = 2;
	/**
	 * Starts at MINE to agree with the checked my_publish_btn and setFilter(1) in initViews.
	 */
	private int current = 1;
	private RadioButton gloabl_btn;
	private RadioButton my_publish_btn;
	private RadioButton received_delivery_btn;

	/**
	 * Sent as the page size, and compared with each later page's size to decide whether more pages
	 * remain.
	 */
	private int PAGE_SIZE = 20;


	public static FragmentDeliveryListLc newInstance() {
		FragmentDeliveryListLc fragment = new FragmentDeliveryListLc();
		return fragment;
	}
	public FragmentDeliveryListLc() {
		isResponse = false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the views only once; on later calls the cached root is detached from
		// its old parent, because Android will not add a view that already has a parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_delivery_list_lc, container, false);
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

		selectAddressView = (SelectAddressView) root.findViewById(R.id.selectaddress);
		selectAddressView.setGetAddressListener(this);

		one_filter = (FilterView) root.findViewById(R.id.one_filter);
		two_filter = (FilterView) root.findViewById(R.id.two_filter);
		one_filter.setChecked(false);
		two_filter.setChecked(false);
		one_filter.setTopTips("货物类型");
		two_filter.setTopTips("路线");
		one_filter.setBottomTips("不限");
		two_filter.setBottomTips("不限-不限");
		one_filter.setOnClickListener(this);
		two_filter.setOnClickListener(this);

		gloabl_btn= (RadioButton) root.findViewById(R.id.gloabl_btn);
		my_publish_btn= (RadioButton) root.findViewById(R.id.my_publish_btn);
		received_delivery_btn= (RadioButton) root.findViewById(R.id.received_delivery_btn);
		my_publish_btn.setChecked(true);
		root.findViewById(R.id.gloabl_btn).setOnClickListener(this);
		root.findViewById(R.id.my_publish_btn).setOnClickListener(this);
		root.findViewById(R.id.received_delivery_btn).setOnClickListener(this);

		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);

		delivery_list = (AutoLoadMoreListView) root.findViewById(R.id.delivery_list);
		delivery_list.setOnLoadingMoreListener(this);
		adapter = new DeliveryAdapter(getActivity());
		delivery_list.setAdapter(adapter);
		// searchInfo is set up before the first load; filter 1 matches the initial current value.
		searchInfo.setPageSize(PAGE_SIZE);
		delivery_list.setFirstLoadCount(PAGE_SIZE);
		searchInfo.setPageIndex(0);
		searchInfo.setFilter(1);
		initRefreshView(root);
		// The scope buttons stay locked until rebackClick unlocks them after the first reply.
		lockClickable(true);
		ptrFrame.loadAuto();
	}

	private void lockClickable(boolean isLock) {
		if (isLock) {
			gloabl_btn.setClickable(false);
			my_publish_btn.setClickable(false);
			received_delivery_btn.setClickable(false);
		}else {
			gloabl_btn.setClickable(true);
			my_publish_btn.setClickable(true);
			received_delivery_btn.setClickable(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BenbenApplication.IsDeleteDelivery) {
			ptrFrame.autoRefresh();
			BenbenApplication.IsDeleteDelivery = false;
		}
	}

	/**
	 * Holds every query parameter; onClick, getGetLineAddressListener and loadData's callback all
	 * change it between requests.
	 */
	private DeliveryLcSearchInfo searchInfo = new DeliveryLcSearchInfo();
	/**
	 * Grows by one per request; a callback only applies its data if its captured seq still equals
	 * this.
	 */
	private int requestSeq;

	private void loadData() {
		if (searchInfo.getPageIndex() == 0) {
			delivery_list.changeFooter(false);
		}
		// Example: a load-more takes seq 2, then a refresh takes seq 3; when seq 2's reply
		// arrives, 2 != 3, so it is dropped.
		final int seq = ++requestSeq;
		BenbenApplication.getInstance().benRequestManager.requestList("benGetDeliveryListForLC", searchInfo.toMap(),
				new RequestCallback() {

					@Override
					public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
						// A response to a request that a newer one has replaced is dropped.
						if (seq != requestSeq) {
							return;
						}
						refreshComplete();
						rebackClick();
						// On failure or a null list, the refresh is ended and load-more is closed
						// with false, and the page index is left as it was.
						if (ex != null || ary == null) {
							delivery_list.onLoadMoreComplete(false);
							return;
						}
						// The adapter's delivery type copies the filter that produced this reply.
						if (searchInfo.getFilter() == 0){
							adapter.setDeliveryType(0);
						}else if (searchInfo.getFilter() == 1){
							adapter.setDeliveryType(1);
						}else {
							adapter.setDeliveryType(2);
						}
						// The first page replaces the data and scrolls to the top; an empty first
						// page shows a toast for filters 1 and 2, but not for 0.
						if (searchInfo.getPageIndex() == 0) {
							goTop();
							if (searchInfo.getFilter() == 0){
							}else if (searchInfo.getFilter() == 1){
								if (ary.size() == 0){
									Utils.showToast(getActivity(),"您还没有发布或转发任何货源");
								}
							}else {
								if (ary.size() == 0){
									Utils.showToast(getActivity(),"您还没有已成交的货源");
								}
							}
							delivery_list.changeFooter(true);
							adapter.setDeliveryData(ary);
						} else {
							// A full page, such as 20 of 20 rows, reports false (more may follow);
							// a short one, such as 13 rows, reports true.
							if (ary.size() == PAGE_SIZE){
                                delivery_list.onLoadMoreComplete(false);
                            }else {
                                delivery_list.onLoadMoreComplete(true);
                            }
							adapter.addDeliveryData(ary);
						}
						// The index advances only on a non-empty page, so after an empty reply the
						// next load asks for the same index again.
						if (ary.size() > 0) {
							searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
						}

					}
				}, Delivery.class);
	}
	/**
	 * Returns false when it had to hide a visible route picker and true otherwise, so a caller can
	 * treat the first back press as closing the picker.
	 */
	public boolean goneView(){
		boolean isBack = true;
		if (selectAddressView != null && selectAddressView.getVisibility() == View.VISIBLE){
			isBack = false;
			selectAddressView.setVisibility(View.GONE);
		}
		return isBack;
	}

	// Unlocks the filter buttons shortly after a response arrives
	private void rebackClick() {
		// Runs on a Handler of the calling thread; the 600 ms delay keeps the buttons locked a
		// little after the list updates.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lockClickable(false);
				isResponse = true;
			}
		}, 600);

	}

	@Override
	protected void beginRefresh() {
		lockClickable(true);
		isResponse = false;
		searchInfo.setPageIndex(0);
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// The scope branches are ignored until a reply has set isResponse; clicking the scope
		// already in use returns without reloading.
		if (resId == R.id.gloabl_btn){
			goneView();
			if (isResponse){
				if (current == GLOABL){
					return;
				}
				current = GLOABL;
				searchInfo.setFilter(0);//全部物流
				ptrFrame.loadAuto();
			}
		}
		if (resId == R.id.my_publish_btn){
			goneView();
			if (isResponse){
				if (current == MINE){
					return;
				}
				current = MINE;
				searchInfo.setFilter(1);//我发布的
				ptrFrame.loadAuto();
			}
		}
		if (resId == R.id.received_delivery_btn){
			goneView();
			if (isResponse){
				if (current == RECEIVED){
					return;
				}
				current = RECEIVED;
				searchInfo.setFilter(2);//已成交货源
				ptrFrame.loadAuto();
			}
		}
		// The route filter opens the address picker, or closes it if it is already open.
		if (resId == R.id.two_filter){
			showLineView();
		}
		if (resId == R.id.one_filter){
			goneView();
			// Item 2 of goods_type1 clears the filter and maps to deliveryType 0; items 0 and 1
			// map to deliveryType 1 and 2 and show the chosen label.
			new AlertDialog.Builder(getActivity()).setTitle("货物类型").setItems(R.array.goods_type1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String[] goods_type = getResources().getStringArray(R.array.goods_type1);
					if (which == 2){
						one_filter.setBottomTips("不限");
						one_filter.setChecked(false);
					}else{
						one_filter.setChecked(true);
						one_filter.setBottomTips(goods_type[which]);
					}

					switch (which){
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
					dialog.dismiss();
					// Reloads from the start with the new goods type; Cancel only closes the
					// dialog.
					ptrFrame.loadAuto();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	private void showLineView(){
		if (selectAddressView.getVisibility() == View.GONE){
			// Calls setDate before showing the picker each time it opens.
			selectAddressView.setDate();
			selectAddressView.setVisibility(View.VISIBLE);
		}else{
			selectAddressView.setVisibility(View.GONE);
		}
	}

	// Toggling stack-from-bottom resets the list to its first item
	public void goTop() {
		// Does nothing if the views have not been built yet.
		if (delivery_list != null) {
			if (!delivery_list.isStackFromBottom()) {
				delivery_list.setStackFromBottom(true);
			}
			delivery_list.setStackFromBottom(false);
		}
	}

	@Override
	public void getGetLineAddressListener(SearchedAddress searchedAddress) {
		// Each side of the route the picker returns sets its address, and a missing side becomes
		// null and shows 不限. For example, from city A with no destination gives "A-不限". A null
		// result clears both sides.
		if (searchedAddress != null){
			AddressUtil f = searchedAddress.getFromAdress();
			AddressUtil t = searchedAddress.getToAddress();
			if (f != null && t != null){
				two_filter.setChecked(true);
				searchInfo.setFromAddress(addressUtilToAddress(f));//启运地点
				searchInfo.setToAddress(addressUtilToAddress(t));//到达地点
				two_filter.setBottomTips(f.city + "-" + t.city);
			}else if (f != null && t == null){
				two_filter.setChecked(true);
				searchInfo.setFromAddress(addressUtilToAddress(f));
				searchInfo.setToAddress(null);//到达地点
				two_filter.setBottomTips(f.city + "-不限");
			}else if (f == null && t != null){
				two_filter.setChecked(true);
				searchInfo.setFromAddress(null);
				searchInfo.setToAddress(addressUtilToAddress(t));//到达地点
				two_filter.setBottomTips("不限-" + t.city);
			}else if (f == null && t == null){
				two_filter.setChecked(false);
				searchInfo.setFromAddress(null);
				searchInfo.setToAddress(null);
				two_filter.setBottomTips("不限-不限");
			}
		}else{
			two_filter.setChecked(false);
			searchInfo.setFromAddress(null);
			searchInfo.setToAddress(null);
			two_filter.setBottomTips("不限-不限");
		}

		// Reloads after every picker result, even when the route did not change.
		ptrFrame.loadAuto();
	}

	/**
	 * Copies only city, province and district into a new Address for the request.
	 */
	private Address addressUtilToAddress(AddressUtil a) {
		Address address = new Address();
		address.setCity(a.city);
		address.setProvince(a.province);
		address.setDistrict(a.district);
		return address;
	}
}
