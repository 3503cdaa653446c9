/*
 * Shows a paged list of deliveries for the route in the PreferenceParam passed in the intent, with
 * pull-to-refresh and load-more. initViews copies the route's provinces and cities into searchInfo
 * and starts an automatic refresh. A refresh resets the page index to 0 and bumps
 * refreshGeneration. Both refresh and load-more call loadData, which requests the current page and
 * advances the index only on success, and replies to requests started before the latest refresh
 * are dropped.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;

import com.zalvenex.commonlib.ui.widget.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityGoodsList extends BenbenBaseActivity implements
		AutoLoadMoreListView.OnLoadingMoreListener {
	/**
	 * Intent extra key; onCreate needs the extras to carry a Serializable PreferenceParam under
	 * it.
	 */
	public static final String PARAM = "param";
	private TitleBar titleBar;
	private PtrClassicFrameLayout ptrFrame;
	private AutoLoadMoreListView autoLoadMoreListView;
	private DeliveryDriverAdapter adapter;
	private PreferenceParam param;
	/**
	 * Used both as the request size and to detect the end of the list: a page shorter than this
	 * means no more data.
	 */
	private int PAGE_SIZE = 10;
	private DeliverySearchInfo searchInfo = new DeliverySearchInfo();
	/**
	 * Incremented by every refresh. Each request captures the current value so that late replies
	 * from an older refresh are ignored.
	 */
	private int refreshGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		getIntentData();
		initViews();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		param = (PreferenceParam) intent.getExtras().getSerializable(PARAM);
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleName(param.getFromCity() + " 至 " + param.getToCity());
		titleBar.setTitlBarClickListener(this);

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		autoLoadMoreListView = (AutoLoadMoreListView) findViewById(R.id.goods_list);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				initData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pull-down is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						autoLoadMoreListView, header);
			}

		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		adapter = new DeliveryDriverAdapter(this);
		autoLoadMoreListView.setAdapter(adapter);
		autoLoadMoreListView.setOnLoadingMoreListener(this);
		autoLoadMoreListView.setFirstLoadCount(PAGE_SIZE);

		searchInfo.setPageSize(PAGE_SIZE);
		searchInfo.setFromProvince(param.getFromProvince());
		searchInfo.setToProvince(param.getToProvince());
		searchInfo.setFromCity(param.getFromCity());
		searchInfo.setToCity(param.getToCity());

		// Starts the first refresh in code, which reaches initData through onRefreshBegin.
		ptrFrame.loadAuto();
	}

	private void initData() {
		refreshGeneration++;
		searchInfo.setPageIndex(0);
		loadData();
	}

	private void loadData() {
		// For the first page the footer is switched off so load-more cannot trigger mid-reload. It
		// is switched back on when that page arrives.
		if (searchInfo.getPageIndex() == 0) {
			autoLoadMoreListView.changeFooter(false);
		}
		// For example, a load-more sent at generation 2 whose reply arrives after a
		// pull-to-refresh raised it to 3 is discarded before touching the list or the page index.
		final int generation = refreshGeneration;
		BenbenApplication.getInstance().benRequestManager.requestList(
				"benGetDeliveryList", searchInfo.toMap(),
				new RequestCallback() {
					@Override
					public void onRequestEnd4Object(Object obj,
							AVException e, Object reserve) {

					}

					@Override
					public void onRequestEnd4Array(ArrayList ary,
							AVException e, Object reserve) {
						if (generation != refreshGeneration) {
							return;
						}
						ptrFrame.refreshComplete();
						
						if (e == null) {
							if (searchInfo.getPageIndex() == 0) {
								autoLoadMoreListView.changeFooter(true);
								adapter.setDeliveryData(ary);
								if(ary.size()==0){
									ToastInstance.ShowText("该线路上还没有货源");
								}
							} else {
								// A full page of 10 keeps load-more enabled; 7 items tell the list
								// it has reached the end.
								if (ary.size() == PAGE_SIZE) {
									autoLoadMoreListView.onLoadMoreComplete(false);
								} else {
									autoLoadMoreListView.onLoadMoreComplete(true);
								}
								adapter.addDeliveryData(ary);
							}
							// The index moves on only after success, so a failed load-more asks
							// for the same page next time.
							searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
						} else {
							// A failed later page resets the footer without marking the end, while
							// a failed first page only shows the toast.
							if (searchInfo.getPageIndex() != 0) {
								autoLoadMoreListView.onLoadMoreComplete(false);
							}
							ToastInstance.ShowText("加载失败，请稍后重试");
						}
					}
				}, Delivery.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.left_btn) {
			activityOut();
		}
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
}
