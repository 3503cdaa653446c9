/*
 * Shows the details of one delivery order and lets its publisher move the order to a new status.
 * initViews reads the order id and an optional status override from the hosting activity's intent,
 * falling back to a Delivery passed in the application's intentParam map. It fills the labelled
 * cells from a cached JSON copy, or from a "benGetDeliveryProfile" request whose result is cached
 * under the same "delivery"+id key. In the AppLC client, each resume fetches the order's quotes
 * and builds one row per quote that has a driver. Taps open other screens through ActivityCommon,
 * with a "driver_follow_type" code in the intent and the object for that screen stored in
 * intentParam under "activity_param".
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class FragmentTotalGoodsDetail extends CubeFragment implements View.OnClickListener {
	
	LinearLayout ll_status;
	LinearLayout ll_publisher;
	LinearLayout ll_name;
	LinearLayout ll_type;
	LinearLayout ll_weight;
	LinearLayout ll_sendfrom;
	LinearLayout ll_sendto;
	LinearLayout ll_sendtime;
	LinearLayout ll_price;
	RelativeLayout ll_image;
	LinearLayout ll_receiver;
	LinearLayout ll_receiverphone;
	LinearLayout ll_driverList;
	TextView     tv_driverListHeader;
	Button       rightBtn;
	/**
	 * Formats quote prices in the driver rows with one decimal place and no grouping, so 1234.56
	 * becomes "1234.6".
	 */
	private DecimalFormat df;
	/**
	 * Used both as the request parameter and as the suffix of the cache key "delivery"+id.
	 */
	private String deliveryId;
	/**
	 * Holds -1 when the intent has no "order_status" extra; only the values 1 to 4 override the
	 * cached status.
	 */
	private int order_status;
	/**
	 * Stays null until initViews or the profile request fills it; every render and click handler
	 * dereferences it.
	 */
	Delivery delivery;
	/**
	 * Kept across onCreateView calls so that the layout is inflated and initViews runs only once
	 * per fragment instance.
	 */
	private View root;

	/**
	 * Each quote response replaces this whole list rather than appending to it.
	 */
	ArrayList<Quote>    driverList	           	      = new ArrayList<Quote>();
	/**
	 * Returns null; the view for this fragment is built in the onCreateView override below.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	public View onCreateView( LayoutInflater inflater,  ViewGroup container,
	         Bundle savedInstanceState) {
	    if (this.root == null) {
	        this.root = inflater.inflate(R.layout.fragment_total_goods_detail, container, false);
	        initViews();
	    }
	    else {
	        // Do not inflate or initViews again, it has already been done.
	        // Just remove root from its parent, as it will be added again by the
	        // caller.
	        ViewGroup parent = (ViewGroup) root.getParent();
	        // A view that already has a parent cannot be added again, so it is detached from the
	        // old parent here.
	        if (parent != null) {
	            parent.removeView(root);
	        }
	    }
	    return this.root;
	}
	
	private void initViews() {
		// Created here because updateDriverListUI uses it, and that method only runs after the
		// views exist.
		df = new DecimalFormat("######0.0");
		root.findViewById(R.id.backbtn).setOnClickListener(this);
		root.findViewById(R.id.rightbtn).setOnClickListener(this);
		rightBtn = (Button) root.findViewById(R.id.rightbtn);
		ll_status = (LinearLayout) root.findViewById(R.id.goods_status);
		ll_publisher = (LinearLayout) root.findViewById(R.id.goods_publisher);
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
		ll_status.setOnClickListener(this);
		ll_publisher.setOnClickListener(this);
		ll_image.setOnClickListener(this);
		ll_driverList=(LinearLayout)root.findViewById(R.id.driverlist);
		tv_driverListHeader = (TextView)root.findViewById(R.id.driverlistheader);

		// The driver list stays hidden until a quote response with at least one entry arrives.
		ll_driverList.setVisibility(View.GONE);
		// The arrow is removed from display-only cells; status and publisher keep theirs because
		// their taps open a dialog or another screen.
		Globalhelp.updateCellArrow(ll_name, false);
		Globalhelp.updateCellArrow(ll_type, false);
		Globalhelp.updateCellArrow(ll_weight, false);
		Globalhelp.updateCellArrow(ll_sendfrom, false);
		Globalhelp.updateCellArrow(ll_sendto, false);
		Globalhelp.updateCellArrow(ll_sendtime, false);
		Globalhelp.updateCellArrow(ll_price, false);
		Globalhelp.updateCellArrow(ll_image, false);
		Globalhelp.updateCellArrow(ll_receiverphone, false);
		Globalhelp.updateCellArrow(ll_receiver, false);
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
		// Both extras come from the activity's intent, so this fragment depends on the activity
		// that started it.
		order_status = this.getActivity().getIntent()
				.getIntExtra("order_status", -1);
		deliveryId = this.getActivity().getIntent()
				.getStringExtra("deliveryId");
		// With no id in the intent, intentParam must hold a Delivery under "activity_param"; if it
		// holds nothing, delivery is null and getObjectId throws a NullPointerException.
		if (TextUtils.isEmpty(deliveryId)) {
			delivery = (Delivery) BenbenApplication.getInstance().intentParam
					.get("activity_param");
			deliveryId = delivery.getObjectId();
		}

		// This key matches the one used by saveCache in getDeliveryDatail, so a profile loaded
		// once is shown from the cache on later visits.
		String cache = CacheManager.getIntance(getActivity()).getStringCache(
				"delivery" + deliveryId);
		if (TextUtils.isEmpty(cache)) {
			getDeliveryDatail();
		} else {
			// A Delivery handed over through intentParam is reused, and its properties are
			// overwritten from the cached JSON.
			if (delivery == null) {
				delivery = new Delivery();
			}
			AVUtils.copyPropertiesFromJsonStringToAVObject(
					cache, delivery);
			// The override applies only on the cache path, because a cached copy can hold an older
			// status; for example, order_status 3 sets status 3 before rendering, while -1 keeps
			// the cached value.
			if (order_status == 1) {
				delivery.setStatus(1);
			} else if (order_status == 2) {
				delivery.setStatus(2);
			} else if (order_status == 3) {
				delivery.setStatus(3);
			} else if (order_status == 4) {
				delivery.setStatus(4);
			}
			updateView();
		}
	}

	/**
	 * Sends the id under "deliveryId" and passes the current delivery along with the request; on
	 * success it swaps in the returned object, renders it, and only then caches savedata. On
	 * failure it shows a toast, and the cells keep only their titles.
	 */
	private void getDeliveryDatail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deliveryId", deliveryId);
		if (delivery == null) {
			delivery = new Delivery();
		}
		// 发起请求
		BenbenApplication.getInstance().benRequestManager.request(
				"benGetDeliveryProfile", map, new RequestCallback() {
					@Override
					public void onRequestEnd4Object(Object object, AVException e,
							Object savedata) {
						if (e == null) {
							delivery = (Delivery) object;
							updateView();
							CacheManager.getIntance(getActivity()).saveCache(
									savedata, "delivery" + deliveryId);
						} else {
							ToastInstance.ShowText("数据获取失败");
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList array, AVException e,
							Object savedata) {

					}
				}, delivery);
	}

	/**
	 * The stored status is used as an index into DeliveryStatue.values(), so it must lie inside
	 * the enum's range; for example, status 2 selects values()[2].
	 */
	private void updateView() {
		
		Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.values()[delivery.getStatus()]));
		// The AppCompany client always reads the name from getPublisherEnt; other clients fall
		// back to getPublisherLC when no enterprise publisher is set.
		if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany) {
			Globalhelp
					.updateCellContent(ll_publisher, delivery
							.getPublisherEnt().getName());
		} else {
			if(delivery.getPublisherEnt() != null){
				Globalhelp
				.updateCellContent(ll_publisher, delivery
						.getPublisherEnt().getName());	
			}else{
				Globalhelp
				.updateCellContent(ll_publisher, delivery
						.getPublisherLC().getName());
			}
		}
		Globalhelp.updateCellContent(ll_name,
				Globalhelp.checkNull(delivery.getName()));
		Globalhelp.updateCellContent(ll_type,
				Globalhelp.getPreferType(delivery.getType()));
		Globalhelp.updateCellContent(ll_weight,
				String.valueOf(delivery.getWeight()));
		// String concatenation turns a null part into the text "null", which replaceAll then
		// removes; a province "A" with a null city becomes "Anull…" and then "A…".
		Globalhelp.updateCellContent(ll_sendfrom, 
				((delivery.getSendFrom().getProvince()+
				delivery.getSendFrom().getCity()+
				delivery.getSendFrom().getDistrict()+
				delivery.getSendFrom().getName()).
				replaceAll("null", "")));

		Globalhelp.updateCellContent(ll_sendto, 
				((delivery.getSendTo().getProvince()+
				delivery.getSendTo().getCity()+
				delivery.getSendTo().getDistrict()+
				delivery.getSendTo().getName()).
				replaceAll("null", "")));

		Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(
				delivery.getDeliverDate(), "yyyy-MM-dd"));
		// 参考价格根据priceUnit判断单位
		if (delivery.getPriceUnit() == 1) {
			Globalhelp.updateCellContent(ll_price,
					String.format("%.1f元/吨", delivery.getPrice()));
		} else {
			Globalhelp.updateCellContent(ll_price,
					String.format("%.1f元/千克", delivery.getPrice()));
		}

		Globalhelp.updateCellImage(ll_image,
				Globalhelp.getAVFileUrl(delivery.getPhoto()));
		Globalhelp.updateCellContent(ll_receiver,
				Globalhelp.checkNull(delivery.getReceiverName()));
		Globalhelp.updateCellContent(ll_receiverphone,
				Globalhelp.checkNull(delivery.getReceiverPhone()));
		// Both branches leave rightBtn hidden; only when the current user is the publisher and the
		// status is earlier than Deliverying does its text also become "编辑".
		if (delivery.getPublisher().getObjectId()
				.equalsIgnoreCase(BBUser.getCurrentUser().getObjectId())
				&& delivery.getStatus() < Delivery.DeliveryStatue.Deliverying
						.ordinal()) {
			rightBtn.setText("编辑");
			rightBtn.setVisibility(View.GONE);
		}else{
			rightBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refetching on every resume keeps the quote list current each time this fragment comes back
	 * to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(PubHelper.getClientType()==BenbenApplication.clientType.AppLC)
			updateDriverList();
	}
	
	/**
	 * Shows a loading indicator that is hidden only in the array callback, because getQuoteList
	 * answers through onRequestEnd4Array here.
	 */
	private void updateDriverList() {
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.getQuoteList(deliveryId, new BenRequestHandler() {

			@Override
			public void onRequestEnd4Object(Object object, Exception e) {
				
			}

			@Override
			public void onRequestEnd4Array(ArrayList array, Exception e) {
				ToastInstance.Hide();
				if (e == null) {
					driverList = array;
					updateDriverListUI();
				} else {
					ToastInstance.ShowText("请求出错");
				}
			}
		});

	}
	
	/**
	 * A null or empty list hides the container. Otherwise the old rows are cleared and the header,
	 * which is itself a child of ll_driverList, is added back first.
	 */
	private void updateDriverListUI() {
		if (driverList==null ||driverList.size() == 0) {
			ll_driverList.setVisibility(View.GONE);
			return;
		}
		ll_driverList.setVisibility(View.VISIBLE);
		ll_driverList.removeAllViews();
		ll_driverList.addView(tv_driverListHeader);
		// A quote without a driver inflates a row that is never added, so it does not appear in
		// the list.
		for (final Quote qu : driverList) {
				View itemView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_homedriver_cell, null);
				ImageView imageView    = (ImageView)itemView.findViewById(R.id.imgview);
				TextView  title1       = (TextView)itemView.findViewById(R.id.namelabel);
				TextView  title2       = (TextView)itemView.findViewById(R.id.contentlabel);
				TextView  title3	   = (TextView)itemView.findViewById(R.id.cellphonelabel);
				TextView  title4       = (TextView)itemView.findViewById(R.id.name_status);
				Button    callBtn      = (Button)itemView.findViewById(R.id.callbtn);
				// A quote with status 1 is labelled as the closed deal together with its price.
				// Other quotes show the price alone and keep whatever visibility the layout gives
				// title4.
				if(qu.getStatus()==1){
					title4.setText("已成交("+df.format(qu.getPrice())+"元)");
					title4.setVisibility(View.VISIBLE);
				}else{
					title4.setText(df.format(qu.getPrice())+"元");
				}
				if(qu.getByDriver()!=null){
					final BBUser user = qu.getByDriver();
					// The quote's truck is copied onto the driver so that the description below,
					// and the screens opened from this row, can read it from the user.
					user.setTruck(qu.getTruck());
					// The truck description is filled in only when the driver has an icon;
					// otherwise only the default person image is set.
					if(user.getIcon()!=null)
					{
						Globalhelp.loadImg(imageView,Globalhelp.getAVFileUrl(user.getIcon()));
						title2.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName()))+Globalhelp.getCarDesc(user.getTruck()));
					}
					else
						imageView.setImageResource(R.drawable.person);
					title1.setText(Globalhelp.checkNull(user.getName()));
					title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));
					callBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
						}
					});
					ll_driverList.addView(itemView);
					
					// While the order is still NoRecvOrder, a tap opens screen type 14 with an
					// array holding {delivery, quote}; otherwise it opens type 9 with the driver
					// and a single false flag.
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(delivery.getStatus()==Delivery.DeliveryStatue.NoRecvOrder.ordinal()){
								Intent inte=new Intent(getActivity(),ActivityCommon.class);
								inte.putExtra("driver_follow_type", String.valueOf(14));
								Object obs[]={delivery,qu};
								BenbenApplication.getInstance().intentParam.put("activity_param", obs);
								((BenbenBaseActivity) getActivity()).activityIn(inte);
							}else{
								Intent inte=new Intent(getActivity(),ActivityCommon.class);
								inte.putExtra("driver_follow_type", String.valueOf(9));
								BenbenApplication.getInstance().intentParam.put("activity_param", user);
								boolean ret[]= {false};
								inte.putExtra("activity_param", ret);
								((BenbenBaseActivity) getActivity()).activityIn(inte);
							}
						}
					});
				}
		}
	}

	/**
	 * The branches match on the view id, so each tap runs at most one of them.
	 */
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if(resid==R.id.backbtn){
			((BenbenBaseActivity) getActivity()).onClick(v);
		}
		// Opens screen type 11 and hands it the whole delivery through intentParam.
		if(resid==R.id.rightbtn){
			Intent inte=new Intent(getActivity(),ActivityCommon.class);
			inte.putExtra("driver_follow_type", String.valueOf(11));
			BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
			((BenbenBaseActivity) getActivity()).activityIn(inte);
		}
		// Only the publisher may change the status. NoRecvOrder or NoRecvNotPublicOrder can move
		// to Deliverying, and Deliverying can move to Expired; the status at tap time decides
		// which single dialog appears.
		if(resid==R.id.goods_status){
			if (!delivery.getPublisher().getObjectId()
					.equalsIgnoreCase(BBUser.getCurrentUser().getObjectId())) {
				return;
			}
			if(!delivery.getPublisher().getObjectId()
					.equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()))
			{
				return;
			}
			if(delivery.getStatus() == Delivery.DeliveryStatue.NoRecvOrder.ordinal()
					|| delivery.getStatus() == Delivery.DeliveryStatue.NoRecvNotPublicOrder.ordinal())
			{
				new AlertDialog.Builder(getActivity()).setTitle("修改订单状态")
				.setMessage("已接单")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A fresh Delivery carries the id, index and target status, but only
							// the id and status are sent to updateDeliveryStatus.
							Delivery d = new Delivery();
							d.setObjectId(delivery.getObjectId());
							d.setIndex(delivery.getIndex());
							d.setStatus(Delivery.DeliveryStatue.Deliverying.ordinal());

							ToastInstance.ShowLoading1();
							// 调用接口
							BenbenApplication.getInstance().benRequestManager.updateDeliveryStatus(d.getObjectId(), d.getStatus(), new BenRequestHandler() {

								@Override
								public void onRequestEnd4Object(Object obj, Exception e) {
									ToastInstance.Hide();
									if (e == null) {
										// The local status and its cell change only after the
										// server confirms, and only that cell is redrawn rather
										// than the whole view.
										delivery.setStatus(Delivery.DeliveryStatue.Deliverying.ordinal());
										Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.Deliverying));
									} else {
										ToastInstance.ShowText("修改失败");
									}
								}

								@Override
								public void onRequestEnd4Array(ArrayList array,
										Exception e) {
								}
							});

						// The dialog closes right after the request is sent, so the result arrives
						// later as a toast or a refreshed status cell.
						dialog.dismiss();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					}).show();
			}

			if(delivery.getStatus() == Delivery.DeliveryStatue.Deliverying.ordinal())
			{
				new AlertDialog.Builder(getActivity()).setTitle("修改订单状态")
				.setMessage("已过期")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is the same request sequence as the accept dialog, with Expired as
						// the target status.
						Delivery d = new Delivery();
						d.setObjectId(delivery.getObjectId());
						d.setIndex(delivery.getIndex());
						d.setStatus(Delivery.DeliveryStatue.Expired.ordinal());

						ToastInstance.ShowLoading1();
						// 调用接口
						BenbenApplication.getInstance().benRequestManager.
							updateDeliveryStatus(d.getObjectId(), d.getStatus(), new BenRequestHandler() {

							@Override
							public void onRequestEnd4Object(Object obj, Exception e) {
								ToastInstance.Hide();
								if (e == null) {
									delivery.setStatus(Delivery.DeliveryStatue.Expired.ordinal());
									Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.Expired));
								} else {
									ToastInstance.ShowText("修改失败");
								}
							}

							@Override
							public void onRequestEnd4Array(ArrayList array,
									Exception e) {
							}
						});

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
		// The tap passes the photo itself rather than its URL; the cell thumbnail was loaded from
		// getAVFileUrl.
		if(resid==R.id.goods_image){
			Globalhelp.largeImg(getActivity(), delivery.getPhoto());
		}
		// An enterprise publisher opens screen type 13 with the flags {false, true}; otherwise the
		// LC publisher opens type 8 with the single flag {false}.
		if(resid==R.id.goods_publisher){
			if(delivery.getPublisherEnt() != null){
				Intent inte=new Intent(getActivity(),ActivityCommon.class);
				inte.putExtra("driver_follow_type", String.valueOf(13));
				boolean cc[]={false,true};
				inte.putExtra("activity_param", cc);
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherEnt());
				((BenbenBaseActivity) getActivity()).activityIn(inte);
			}else{
				Intent inte=new Intent(getActivity(),ActivityCommon.class);
				inte.putExtra("driver_follow_type", String.valueOf(8));
				
				boolean ret[]= {false};
				inte.putExtra("activity_param", ret);
				
				BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherLC());
				((BenbenBaseActivity) getActivity()).activityIn(inte);
			}
		}
	}

}
