/*
 * Shows one delivery's details in a fragment and lets the user call its contact, forward it, or
 * open its publisher. When the view is first built, initViews finds the delivery id, either from
 * the activity's intent or from the delivery object placed in BenbenApplication.intentParam under
 * "activity_param". It then fills the delivery from a cached JSON string or, with no cache, from a
 * "benGetDeliveryProfile" request whose reply is rendered and cached. A separate
 * "benDeliveryIsForwarded" request sets forwardedDelivery and the forward button's label, and
 * onClick reads both delivery and forwardedDelivery to decide which screen to open.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuGoodsDetail extends CubeFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls, so initViews and its requests run only on
	 * the first inflation.
	 */
	private View root;
	Delivery delivery;
	private String deliveryId="";
	private Button forwardbtn;
	/**
	 * Stays null until the forward-status request returns a delivery rather than a Boolean;
	 * onClick uses null to mean "not yet forwarded".
	 */
	private Delivery forwardedDelivery;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root=inflater.inflate(
					R.layout.fragment_delivery_detail, container, false);
			initViews();
		} else {
	        // A reused root may still be attached to the container from an earlier view creation;
	        // detaching it first is needed because Android throws if a view that already has a
	        // parent is added to another one.
	        ViewGroup p = (ViewGroup) root.getParent();
	        if (p != null) {
	            p.removeView(root);
	        }
	    }
		return root;
	}
	
	LinearLayout ll_status;
	LinearLayout ll_name;
	LinearLayout ll_publisher;
	LinearLayout ll_type;
	LinearLayout ll_weight;
	LinearLayout ll_sendfrom;
	LinearLayout ll_sendto;
	LinearLayout ll_sendtime;
	LinearLayout ll_price;
	RelativeLayout ll_image;
	LinearLayout ll_receiver;
	LinearLayout ll_receiverphone;
	
	private void initViews(){
		root.findViewById(R.id.backbtn).setOnClickListener(this);
		root.findViewById(R.id.contactbtn).setOnClickListener(this);
		forwardbtn = (Button)root.findViewById(R.id.forwardbtn);
		forwardbtn.setOnClickListener(this);
		ll_status = (LinearLayout) root.findViewById(R.id.goods_status);
		ll_publisher = (LinearLayout) root.findViewById(R.id.goods_publisher);
		ll_publisher.setOnClickListener(this);
		ll_name = (LinearLayout) root.findViewById(R.id.goods_name);
		ll_type = (LinearLayout) root.findViewById(R.id.goods_type);
		ll_weight = (LinearLayout) root.findViewById(R.id.goods_weight);
		ll_sendfrom = (LinearLayout) root.findViewById(R.id.goods_sendfrom);
		ll_sendto = (LinearLayout) root.findViewById(R.id.goods_sendto);
		ll_sendtime = (LinearLayout) root.findViewById(R.id.goods_sendtime);
		ll_price = (LinearLayout) root.findViewById(R.id.goods_price);
		ll_image = (RelativeLayout) root.findViewById(R.id.goods_image);
		ll_receiver = (LinearLayout) root.findViewById(R.id.goods_receiver);
		ll_receiverphone = (LinearLayout) root.findViewById(R.id.goods_receiverphone);
		
		// Arrows are switched off on every cell except the publisher cell, which keeps its arrow
		// because it is clickable.
		Globalhelp.updateCellArrow(ll_status, false);
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_type, false);
		Globalhelp.updateCellArrow(ll_weight, false);
		Globalhelp.updateCellArrow(ll_sendfrom, false);
		Globalhelp.updateCellArrow(ll_sendto, false);
		Globalhelp.updateCellArrow(ll_sendtime, false);
		Globalhelp.updateCellArrow(ll_price, false);
		Globalhelp.updateCellArrow(ll_image, false);
		Globalhelp.updateCellArrow(ll_receiver, false);
		Globalhelp.updateCellArrow(ll_receiverphone, false);
		
		Globalhelp.updateCellTitle(ll_status, "订单状态");
		Globalhelp.updateCellTitle(ll_publisher, "发布者");
		Globalhelp.updateCellTitle(ll_name, "货物名称");
		Globalhelp.updateCellTitle(ll_type, "货物类型");
		Globalhelp.updateCellTitle(ll_weight, "重量(T)");
		Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
		Globalhelp.updateCellTitle(ll_sendto, "收货地址");
		Globalhelp.updateCellTitle(ll_sendtime, "发货时间");
		Globalhelp.updateCellTitle(ll_price, "参考价格");
		Globalhelp.updateCellTitle(ll_image, "照片");
		Globalhelp.updateCellTitle(ll_receiver, "联系人姓名");
		Globalhelp.updateCellTitle(ll_receiverphone, "联系人电话");
		
		// An id in the intent wins; only without one is the delivery taken from the shared
		// intentParam map, which must then hold a Delivery under "activity_param".
		deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
		if (TextUtils.isEmpty(deliveryId)) {
			delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
			deliveryId = delivery.getObjectId();
		}
		// The cache key joins "delivery" with the id, matching the key saved in getDeliveryDatail,
		// so once a detail reply is cached later opens render from it without a request.
		String cacheString = CacheManager.getIntance(getActivity()).getStringCache("delivery"+deliveryId);
		if (TextUtils.isEmpty(cacheString)) {
			getDeliveryDatail();
		}else {
			// The delivery may already exist from intentParam; cached JSON properties are copied
			// onto it instead of replacing it.
			if (delivery == null) {
				delivery = new Delivery();
				
			}
			AVUtils.copyPropertiesFromJsonStringToAVObject(cacheString, delivery);
			updateView();
		}
		
		// Runs on every first inflation whether the details came from cache or network.
		getForwardStatus();
	}
	
	private void updateView(){
		// The status int is used as an index into DeliveryStatue.values(), so it must lie within
		// that enum's range.
		Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.values()[delivery.getStatus()]));
		// Shows the Ent publisher's name when present, otherwise the LC publisher's name.
		Globalhelp.updateCellContent(ll_publisher, 
				delivery.getPublisherEnt() == null?
				delivery.getPublisherLC().getName() : 
					delivery.getPublisherEnt().getName()
				);
		Globalhelp.updateCellContent(ll_name, delivery.getName());
		Globalhelp.updateCellContent(ll_type, delivery.getType()==1 ? "泡货":"重货");
		Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
		// Concatenating null address parts yields the text "null"; replaceAll removes every
		// occurrence, so province "A", city null, district "B", name "C" shows as "ABC".
		String sendfrom= delivery.getSendFrom().getProvince()+delivery.getSendFrom().getCity()+delivery.getSendFrom().getDistrict()+delivery.getSendFrom().getName();
		Globalhelp.updateCellContent(ll_sendfrom, sendfrom.replaceAll("null", ""));
		
		String sendto= delivery.getSendTo().getProvince()+delivery.getSendTo().getCity()+delivery.getSendTo().getDistrict()+delivery.getSendTo().getName();
		Globalhelp.updateCellContent(ll_sendto, sendto.replaceAll("null", ""));
		
		Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
		
		// Price unit 1 gets the per-ton label and any other value the per-kilogram label; %.1f
		// rounds to one decimal, so 12.345 shows as "12.3".
		if (delivery.getPriceUnit() == 1) {
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
		} else {
			Globalhelp.updateCellContent(ll_price, String.format("%.1f元/千克", delivery.getPrice()));
		}

		Globalhelp.updateCellImage(ll_image, Globalhelp.getAVFileUrl(delivery.getPhoto()));
		Globalhelp.updateCellContent(ll_receiver, Globalhelp.checkNull(delivery.getReceiverName()));
		Globalhelp.updateCellContent(ll_receiverphone, Globalhelp.checkNull(delivery.getReceiverPhone()));
	}
	
	/**
	 * 获取订单详情
	 */
	private void getDeliveryDatail(){
		Map<String, String> param = new HashMap<>();
		param.put("deliveryId", deliveryId);
		// An empty Delivery is passed to the request as the object to fill; the callback then
		// replaces the field with the returned object.
		if (delivery == null) {
			delivery = new Delivery();
		}
		BenbenApplication.getInstance().benRequestManager.request("benGetDeliveryProfile", param, new RequestCallback() {
			
			@Override
			public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
				if (ex == null) {
					delivery = (Delivery) obj;
					updateView();
					// Caches the raw reply (backObj), not the parsed Delivery, so the cached
					// string can be parsed back in initViews.
					CacheManager.getIntance(getActivity()).saveCache(backObj, "delivery"+deliveryId);
				} else {
					ToastInstance.ShowText("数据获取失败");
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
				
			}
		}, delivery);
	}
	
	private void getForwardStatus(){
		// The loading indicator is hidden in the callback on both success and failure; on failure
		// the button keeps its layout text and forwardedDelivery stays null.
		ToastInstance.ShowLoading1();
		Map<String, String> param = new HashMap<>();
		param.put("deliveryId", deliveryId);
		BenbenApplication.getInstance().benRequestManager.request("benDeliveryIsForwarded", param, new RequestCallback() {
			
			@Override
			public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
				ToastInstance.Hide();
				if (ex == null) {
					// A Boolean reply means no forwarded copy exists; any other reply is treated
					// as a map describing the forwarded delivery.
					if (obj instanceof Boolean) {
						forwardbtn.setText("转发");
					}else {
						forwardedDelivery = new Delivery();
						forwardedDelivery.parseObject((HashMap) obj);
						forwardbtn.setText("已转发");
					}
					
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The ids are distinct, so at most one of the following branches runs per click.
		int resid = v.getId();
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if (resid == R.id.contactbtn) {
			// Both contact and forward act only when Utils.turnAutnPop returns false.
			if (!Utils.turnAutnPop(getActivity())) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+delivery.getReceiverPhone()));
		    	startActivity(intent);
			}
		}
		if (resid == R.id.forwardbtn) {
			if (!Utils.turnAutnPop(getActivity())) {
				Intent intent=new Intent(getActivity(), ActivityCommon.class);
				// Without a forwarded copy, the current delivery is handed over through the shared
				// intentParam map; with one, only its id goes in the "deliveryId" extra, the same
				// key initViews reads.
				if (forwardedDelivery == null) {
					intent.putExtra("driver_follow_type", String.valueOf(169));
					BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
					((BenbenBaseActivity)getActivity()).activityIn(intent);
				} else {
					intent.putExtra("driver_follow_type", String.valueOf(12));
					intent.putExtra("deliveryId", forwardedDelivery.getObjectId());
					((BenbenBaseActivity)getActivity()).activityIn(intent);
				}
			}
		}
		if (resid == R.id.goods_publisher) {
			// The LC publisher is checked first, so if both publishers are set this opens the LC
			// one even though updateView displays the Ent name.
			if (delivery.getPublisherLC() != null) {
				Intent intent=new Intent(getActivity(), ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(8));
				// Both publisher branches pass the same two-flag array alongside the publisher
				// object stored in intentParam.
				intent.putExtra("activity_param",new boolean[]{false,true});
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherLC());
				((BenbenBaseActivity)getActivity()).activityIn(intent);
			} else if (delivery.getPublisherEnt() != null) {
				Intent intent=new Intent(getActivity(), ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(13));
				intent.putExtra("activity_param",new boolean[]{false,true});
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherEnt());
				((BenbenBaseActivity)getActivity()).activityIn(intent);
			}
		}
	}

}
