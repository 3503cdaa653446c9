/*
 * Shows one published delivery to its owner, with the quotes it has received, and lets the owner
 * withdraw it or move it to the top. The layout is inflated and cached once. initViews reads the
 * delivery id from the hosting activity's intent and then starts two independent requests: one
 * fetches the delivery and fills the detail views, and the other fetches its quotes and fills the
 * driver list. Clicks from the title bar, the expand arrow and the two bottom buttons all go to
 * one onClick. Withdrawing and moving to the top each call a named server function and, on
 * success, set a flag shared through the application.
 */
package com.zalvenex.commonlib.ui.fragment_new;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.goodpost.widget.MyListView;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.CommonButton;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverListAdapter;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentTotalGoodsDetailNew extends BaseFragment implements View.OnClickListener {
	
	private View root;
	private TitleBar titleBar;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_time;
	private TextView tv_wuliubu_name;
	private TextView tv_location;
	private TextView tv_remark;
	private TextView driver_text_tv;
	private TextView delivery_info_tv;
	private TextView time_tv;
	private LinearLayout driverlist;
	private View bottom_layout;
	private LineView line_view;
	private View delivery_detail;
	private CommonButton btn_left;
	private CommonButton btn_right;
	private ImageView arrow_img;
	private ImageView tips_img;
	private MyListView driver_list_view;
	private DriverListAdapter driverListAdapter;
	/**
	 * Starts empty and is replaced as a whole by the array from the quote request, never appended
	 * to.
	 */
	private ArrayList <Quote> driverList = new ArrayList<Quote>();
	/**
	 * The id every request here uses; set in initViews from the intent extra or, when that is
	 * empty, from the delivery cached in the application.
	 */
	private String deliveryId;
	/**
	 * Null until the fallback in initViews or the detail request sets it; updateView and
	 * deleteDelivery read it, so they depend on one of those having run.
	 */
	private Delivery delivery;
	/**
	 * Read from the "is_finish" extra; when true, the bottom button bar is hidden, so withdraw and
	 * move-to-top cannot be reached from this screen.
	 */
	private boolean isDeal = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The root view is cached across calls. A view may have only one parent, so on reuse it is
		// detached from its old parent first.
		if(root == null ) {
			// attachToRoot is false: the container only supplies layout parameters, and the
			// fragment machinery attaches the returned view itself.
			root = inflater.inflate(R.layout.fragment_total_goods_detail_new,container,false);
			initViews();
		}else{
			ViewGroup parent =(ViewGroup) root.getParent();
			if(parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}
	
	private void initViews() {
		bottom_layout = root.findViewById(R.id.bottom_layout);
		delivery_detail = root.findViewById(R.id.delivery_detail);
		// Created before any data arrives; the detail callback later gives it the delivery, and
		// the quote callback gives it the list.
		driverListAdapter = new DriverListAdapter(getContext());
		titleBar = (TitleBar)root.findViewById(R.id.title_bar);
		// The title bar reports its clicks to this fragment, which is why onClick also checks a
		// title-bar id.
		titleBar.setTitlBarClickListener(this);
		time_tv = (TextView)root.findViewById(R.id.time_tv);
		tv_name = (TextView)root.findViewById(R.id.tv_name);
		tv_phone = (TextView)root.findViewById(R.id.tv_phone);
		tv_time = (TextView)root.findViewById(R.id.tv_time);
		driver_text_tv = (TextView)root.findViewById(R.id.driver_text_tv);
		tv_wuliubu_name = (TextView)root.findViewById(R.id.tv_wuliubu_name);
		tv_location = (TextView)root.findViewById(R.id.tv_location);
		tv_remark = (TextView)root.findViewById(R.id.tv_remark);
		delivery_info_tv = (TextView)root.findViewById(R.id.delivery_info_tv);
		line_view = (LineView)root.findViewById(R.id.line_view);
		driver_list_view = (MyListView)root.findViewById(R.id.driver_list_view);
		driverlist = (LinearLayout)root.findViewById(R.id.driverlist);
		arrow_img = (ImageView)root.findViewById(R.id.arrow_img);
		tips_img = (ImageView)root.findViewById(R.id.tips_img);
		btn_left = (CommonButton) root.findViewById(R.id.btn_left);
		btn_right = (CommonButton) root.findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		arrow_img.setOnClickListener(this);
		deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
		// TextUtils.isEmpty treats a missing extra (null) and an empty string alike; in both cases
		// the delivery is expected under "activity_param" in the application's parameter map.
		if(TextUtils.isEmpty(deliveryId)) {
			delivery = (Delivery)BenbenApplication.getInstance().intentParam.get("activity_param");
			deliveryId = delivery.getObjectId();
		}
		isDeal = getActivity().getIntent().getBooleanExtra("is_finish", false);
		if(isDeal) {
			bottom_layout.setVisibility(View.GONE);
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
		}
		// Both requests start back to back, and their callbacks may arrive in either order; apart
		// from the shared adapter, each one touches only its own views.
		getDeliveryDatail();
		updateDriverList();
		
	}
	
	private void getDeliveryDatail() {
		// The progress dialog covers only the detail request and is dismissed first in its
		// callback, whether or not the request failed.
		DialogManager.getIntance().showProgressDialog(getActivity());
		BenbenApplication.getInstance().benRequestManager.getBenGetDelivery(deliveryId, new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				DialogManager.getIntance().dimissDialog();
				if(ex==null){
					// Replaces any delivery taken from the application map with the freshly
					// fetched one.
					delivery = (Delivery)obj;
					driverListAdapter.setDelivery(delivery);
					updateView();
				}else {
					Utils.showToast(getContext(), "获取信息失败");
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				
			}
		});
	}
	
	private void updateView() {
		Utils.setDeliveryInfo(delivery, delivery_info_tv);
		// A delivery with no publishing enterprise gets the "source" icon, and one with a
		// publishing enterprise gets the "forward" icon.
		if(delivery.getPublisherEnt() == null) {
			tips_img.setImageResource(R.drawable.source);
		}else {
			tips_img.setImageResource(R.drawable.forward);
		}
		time_tv.setText(DateUtil.getRecentDate(delivery.getCreatedAt()));
		// Days online are counted from the creation time of the publishing LC up to now, not from
		// the delivery's own creation.
		// A company's own goods have no publishing LC; its enterprise is shown instead.
		Enterprise publisher = delivery.getPublisherLC() != null ? delivery.getPublisherLC() : delivery.getPublisherEnt();
		Date start = publisher.getCreatedAt();
		int days = Utils.daysBetween(start, new Date());
		tv_time.setText("上线历史:"+days+"天");
		tv_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));
		tv_phone.setText(Globalhelp.checkNull(delivery.getReceiverPhone()));
		// When the checked name equals "", the label shows "未知" ("unknown"); otherwise it shows
		// the publisher's name unchanged.
		tv_wuliubu_name.setText(Globalhelp.checkNull(publisher.getName()).equals("")?"未知":publisher.getName());
		tv_location.setText(Globalhelp.checkNull(publisher.getAddress()).equals("")?"未知":publisher.getAddress());
		// An empty remark is replaced by a default hint about where the listing came from.
		tv_remark.setText(Globalhelp.checkNull(delivery.getRemark()).equals("")?"联系时请说明货源来自己奔奔物流":delivery.getRemark());
		// The route view takes both endpoints plus the whole delivery.
		line_view.setAddress(delivery.getSendFrom(), delivery.getSendTo(),delivery);
	}
	
	private void updateDriverList() {
		BenbenApplication.getInstance().benRequestManager.getQuoteList(deliveryId, new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {

			}
			
			@Override
			public void onRequestEnd4Array(ArrayList array, Exception ex) {
				if(ex==null){
					driverList = array;
					// An empty list hides the whole quote section; on an error nothing here runs,
					// so the section keeps whatever visibility it had.
					if(driverList.size() == 0) {
						driverlist.setVisibility(View.GONE);
					}else {
						// For example, three quotes give "收到报价:3条".
						driver_text_tv.setText("收到报价:"+driverList.size()+"条");
						driverlist.setVisibility(View.VISIBLE);
						driverListAdapter.setDriverListData(driverList);
						// The adapter is set again on each successful response, so the list view
						// binds to the newly passed data.
						driver_list_view.setAdapter(driverListAdapter);
					}	
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// Each id is tested with a separate if rather than else-if; a click matches at most one of
		// these branches.
		if(resId == R.id.left_btn) {
			((BenbenBaseActivity)getActivity()).activityOut();
		}
		if(resId == R.id.arrow_img) {
			// Toggles the detail block: the arrow shows "up" while the block is expanded and
			// "down" while it is collapsed.
			if(delivery_detail.getVisibility() == View.GONE) {
				arrow_img.setImageResource(R.drawable.arrow_up_more);
				delivery_detail.setVisibility(View.VISIBLE);
			}else {
				arrow_img.setImageResource(R.drawable.arrow_down_more);
				delivery_detail.setVisibility(View.GONE);
			}
		}
		if(resId == R.id.btn_left) {
			//撤单前弹出确认对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("是否确认撤单?");
			// Withdrawal runs only from the positive button; the negative button just closes the
			// dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteDelivery();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			builder.create().show();
		}
		if(resId == R.id.btn_right) {
			//置顶
			refreshDelivery();
		}
	}
	
	//删除发布的物流信息
	private void deleteDelivery() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Takes the id from the delivery object, so this needs the detail request or the intent
		// fallback to have set it.
		param.put("deliveryId", delivery.getObjectId());
		// The status value -1 is sent as-is to the "benUpdateDeliveryStatus" server function.
		param.put("deliveryStatus", -1);
		BenbenApplication.getInstance().benRequestManager.request("benUpdateDeliveryStatus", param,new RequestCallback() {
			
			@Override
			public void onRequestEnd4Object(Object object, AVException e, Object backObj) {				
				if(e == null) {
					Utils.showToast(getActivity(),"删除成功");
					// A shared application flag set on success; refreshDelivery sets the same flag
					// when it succeeds.
					BenbenApplication.IsDeleteDelivery = true;
					// getActivity() returns null once the fragment is detached, in which case
					// closing the screen is skipped.
					if (getActivity() != null)
						((BenbenBaseActivity)getActivity()).activityOut();
				}else {
					Utils.showToast(getActivity(),"删除失败");
				}				
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList array, AVException e, Object backObj) {
				
			}
		});	
	}
	
	//刷新或置顶发布的信息
	private void refreshDelivery() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Unlike deleteDelivery, this sends the deliveryId field, so it does not depend on the
		// detail request having returned.
		param.put("deliveryId", deliveryId);
		BenbenApplication.getInstance().benRequestManager.request("benRefreshDelivery", param,new RequestCallback() {
			
			@Override
			public void onRequestEnd4Object(Object object, AVException e, Object backObj) {
				if(e==null){
					// Moving to the top sets the same shared flag that deletion sets.
					BenbenApplication.IsDeleteDelivery = true;
					Utils.showToast(getActivity(),"置顶成功");
				}else {
					Utils.showToast(getActivity(),"置顶失败");
				}
				
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList array, AVException e, Object backObj) {
				
			}
		});
	}

}
