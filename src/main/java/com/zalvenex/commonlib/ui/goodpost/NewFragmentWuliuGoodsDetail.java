/*
 * Shows one delivery as a read-only form and offers actions to forward it, call the receiver, or
 * open the publisher's profile. initViews finds the delivery id, either from the intent extra or
 * from the shared intentParam map. It then starts two independent requests: benGetDeliveryProfile
 * fills the form through updateView, and benDeliveryIsForwarded sets forwardStatusKnown and
 * forwardedDelivery and relabels the forward button. onClick reads that shared state to choose the
 * next screen, passing objects through intentParam and ids through intent extras. The two replies
 * can arrive in either order because they write to different views.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class NewFragmentWuliuGoodsDetail extends CubeFragment implements
		View.OnClickListener {

	/**
	 * Keeps the inflated layout across view recreation, so initViews and both requests run only
	 * the first time.
	 */
	private View root;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle arg2) {
		return null;
	}

	// 标题栏
	private TitleBar title_bar;
	private TextView goods_state, goods_user;
	private RadioGroup radioGroup_type, radio_count_type, main_radio;
	private CheckBox checkBox_changqi, checkBox_zongjia;
	private Button transmit_sure, call_btn;

	private InputView send_from, send_to, car_lenght, car_type, contacts_name,
			contacts_phone;
	private InputView send_name, send_count, send_price;

	private TextView textView_from, textView_to, textView_lenght, textView_type,
			editText_name, editText_sendName, editText_sendCount, editText_sendPrice,
			editText_phone, textView_time;

	private TextView edit_text;

	/**
	 * Starts as the object passed through intentParam, or as a fresh Delivery when the id came
	 * from the extra. The profile reply then replaces it, and both updateView and onClick read it.
	 */
	Delivery delivery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated once and reused. On recreation it is detached from its old parent,
		// since a view can have only one parent. Only root is removed from that parent.
		if (root == null) {
			root = inflater.inflate(R.layout.new_goods_detail, container, false);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * Stays empty until initViews sets it; both requests send it as their only parameter.
	 */
	private String deliveryId = "";

	private void initViews() {
		goods_state = (TextView) root.findViewById(R.id.goods_state);
		goods_user = (TextView) root.findViewById(R.id.goods_user);
		goods_user.setOnClickListener(this);
		main_radio = (RadioGroup) root.findViewById(R.id.main_radio);
		// This is the default publish scope; updateView switches it only when publishType is 1.
		main_radio.check(R.id.radiobtn_all_driver);

		radioGroup_type = (RadioGroup) root.findViewById(R.id.radioGroup_type);
		radio_count_type = (RadioGroup) root.findViewById(R.id.radio_count_type);
		checkBox_changqi = (CheckBox) root.findViewById(R.id.checkBox_changqi);
		checkBox_zongjia = (CheckBox) root.findViewById(R.id.checkBox_zongjia);
		transmit_sure = (Button) root.findViewById(R.id.transmit_sure);
		call_btn = (Button) root.findViewById(R.id.call_btn);
		transmit_sure.setOnClickListener(this);
		call_btn.setOnClickListener(this);

		title_bar = (TitleBar) root.findViewById(R.id.title_bar);
		// The title bar sends its clicks to this fragment's onClick, which is where left_btn is
		// handled.
		title_bar.setTitlBarClickListener(this);

		send_from = (InputView) root.findViewById(R.id.send_from);
		// Each InputView has its own input_tv, so the lookup runs inside that InputView to get the
		// right one.
		textView_from = (TextView) send_from.findViewById(R.id.input_tv);
		send_to = (InputView) root.findViewById(R.id.send_to);
		textView_to = (TextView) send_to.findViewById(R.id.input_tv);
		car_lenght = (InputView) root.findViewById(R.id.car_lenght);
		textView_lenght = (TextView) car_lenght.findViewById(R.id.input_tv);
		car_type = (InputView) root.findViewById(R.id.car_type);
		textView_type = (TextView) car_type.findViewById(R.id.input_tv);
		textView_time = (TextView) root.findViewById(R.id.textview_time);

		send_name = (InputView) root.findViewById(R.id.send_name);
		editText_sendName = (TextView) send_name.findViewById(R.id.input_tv);
		send_count = (InputView) root.findViewById(R.id.send_count);
		editText_sendCount = (TextView) send_count.findViewById(R.id.input_tv);
		send_price = (InputView) root.findViewById(R.id.send_price);
		editText_sendPrice = (TextView) send_price.findViewById(R.id.input_tv);
		contacts_name = (InputView) root.findViewById(R.id.contacts_name);
		editText_name = (TextView) contacts_name.findViewById(R.id.input_tv);
		contacts_phone = (InputView) root.findViewById(R.id.contacts_phone);
		editText_phone = (TextView) contacts_phone.findViewById(R.id.input_tv);
		edit_text = (TextView) root.findViewById(R.id.edit_text);

		// The delivery arrives through the shared intentParam map under "activity_param". onClick
		// later puts other objects under the same key.
		// The intent extra takes precedence. When it is empty, the passed delivery must be
		// non-null to supply the id.
		deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
		if (TextUtils.isEmpty(deliveryId)) {
			delivery = (Delivery) BenbenApplication.getInstance().intentParam
					.get("activity_param");
			deliveryId = delivery.getObjectId();
		}

		// Both requests start only after every view has been found, because their callbacks write
		// into those views.
		getDeliveryDatail();
		getForwardStatus();
	}

	/**
	 * 获取运单详情
	 */
	private void getDeliveryDatail() {
		Map map = new HashMap();
		map.put("deliveryId", deliveryId);
		// Makes sure a non-null Delivery is passed as the request's last argument when nothing
		// came through intentParam.
		if (delivery == null)
			delivery = new Delivery();
		BenbenApplication.getInstance()
				.benRequestManager
				.request("benGetDeliveryProfile", map,
						new RequestCallback() {

							@Override
							public void onRequestEnd4Object(Object parsedObject,
									AVException avException, Object context) {
								// On failure the form keeps its layout defaults and a toast is
								// shown; the request is not retried.
								if (avException == null) {
									delivery = (Delivery) parsedObject;
									updateView();
								} else
									ToastInstance.ShowText("\u6570\u636e\u83b7\u53d6\u5931\u8d25");
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									AVException avException, Object context) {
							}
						}, delivery);
	}

	private void updateView() {
		// A status of -1 is shown as the second enum entry. Any other value is used directly as
		// the index, so status 2 picks values()[2].
		goods_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a"
				+ Delivery.statusDesc(Delivery.DeliveryStatue
						.values()[(delivery.getStatus() == -1 ? 1 : delivery
						.getStatus())]) + "");

		// The enterprise publisher is used when it is set; otherwise the LC publisher's name is
		// shown, so one of the two must be non-null.
		goods_user.setText("\u53d1\u5e03\u8005\uff1a"
				+ (delivery.getPublisherEnt() == null ? delivery
						.getPublisherLC().getName() : delivery
						.getPublisherEnt().getName()));
		String sendFrom = delivery.getSendFrom().getProvince()
				+ delivery.getSendFrom().getCity()
				+ delivery.getSendFrom().getDistrict()
				+ delivery.getSendFrom().getName();
		// Missing parts are concatenated as the text "null" and removed here. For example,
		// province "Hubei", city "Wuhan", district null and name "Depot" give "HubeiWuhanDepot".
		sendFrom = sendFrom.replace("null", "");
		textView_from.setText(sendFrom);
		String sendTo = delivery.getSendTo().getProvince()
				+ delivery.getSendTo().getCity()
				+ delivery.getSendTo().getDistrict()
				+ delivery.getSendTo().getName();
		sendTo = sendTo.replace("null", "");
		textView_to.setText(sendTo);
		
		// Type 0 checks radio_full, and every other value checks radio_bulk.
		if (delivery.getDeliveryType() == 0) {
			radioGroup_type.check(R.id.radio_full);
		} else {
			radioGroup_type.check(R.id.radio_bulk);
		}
		
		// A length of 0.0 shows a fixed placeholder text instead of "0.0".
		textView_lenght.setText(Globalhelp.checkNull(delivery.getLength() == 0.0 ? "\u4e0d\u9650"
				: delivery.getLength() + ""));
		textView_type.setText(Globalhelp.checkNull(delivery.getTruckType())
				.equals("") ? "\u4e0d\u9650" : delivery.getTruckType());
		// When there is no deliver date, the current date is shown.
		textView_time.setText(DateUtil.getDate(delivery.getDeliverDate() == null ? new Date()
				: delivery.getDeliverDate()));

		editText_sendName.setText(delivery.getName());

		// A weight of 0 and a price of 0.0 each show a fixed placeholder text instead of the
		// number.
		editText_sendCount.setText(delivery.getWeight() == 0 ? "\u5f85\u5b9a"
				: delivery.getWeight() + "");
		editText_sendPrice.setText(delivery.getPrice() == 0.0 ? "\u9762\u8bae"
				: delivery.getPrice() + "");

		editText_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));
		editText_phone.setText(Globalhelp
				.checkNull(delivery.getReceiverPhone()));

		edit_text.setText(Globalhelp.checkNull(delivery.getRemark()));

		// Price units 0 and 1 each map to their own button; any other value, including a negative
		// one, checks radiobtn_jian.
		if (delivery.getPriceUnit() == 0) {
			radio_count_type.check(R.id.radiobtn_dun);
		} else if (delivery.getPriceUnit() == 1) {
			radio_count_type.check(R.id.radiobtn_fang);
		} else {
			radio_count_type.check(R.id.radiobtn_jian);
		}

		// These lines only check boxes or switch the radio group; nothing here ever unchecks them.
		if (delivery.getIsPermanent())
			checkBox_changqi.setChecked(true);

		if (delivery.getPriceType() == 1)
			checkBox_zongjia.setChecked(true);

		if (delivery.getPublishType() == 1)
			main_radio.check(R.id.radiobtn_my_driver);
	}

	/**
	 * Set only when the forward-status reply is a map. Its object id is what onClick passes on.
	 */
	private Delivery forwardedDelivery;

	/**
	 * Stays false until benDeliveryIsForwarded answers without error, and it controls what the
	 * forward button does in onClick.
	 */
	private boolean forwardStatusKnown;

	private void getForwardStatus() {
		Map map = new HashMap();
		map.put("deliveryId", deliveryId);
		BenbenApplication.getInstance()
				.benRequestManager
				.request("benDeliveryIsForwarded", map,
						new RequestCallback() {

							@Override
							public void onRequestEnd4Object(Object parsedObject,
									AVException avException, Object context) {
								if (avException == null) {
									// Set before either branch, so both a Boolean result and a map
									// result count as a known status.
									forwardStatusKnown = true;
									// a Boolean result means this delivery has not been forwarded yet
									if (parsedObject instanceof Boolean)
										transmit_sure.setText("\u8f6c\u53d1");
									else {
										forwardedDelivery = new Delivery();
										// Any result that is not a Boolean is cast to a HashMap
										// and parsed into a fresh Delivery.
										forwardedDelivery
												.parseObject((HashMap) parsedObject);
										transmit_sure.setText("\u5df2\u8f6c\u53d1");
									}
								} else
									ToastInstance.ShowText("\u6570\u636e\u83b7\u53d6\u5931\u8d25");
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									AVException avException, Object context) {
							}
						});
	}

	@Override
	public void onClick(View v) {
		// Each branch is a separate if, but the view ids differ, so one click runs at most one
		// branch.
		int resId = v.getId();
		if (resId == R.id.transmit_sure) {
			// The forward and call actions run only when Utils.turnAutnPop returns false.
			if (!Utils.turnAutnPop(getActivity())) {
				Intent intent = new Intent(getActivity(),
						ActivityCommon.class);
				// Without a forwarded copy, the current delivery goes through intentParam with
				// type "169". With one, only the copy's id is passed, with type "12". Until
				// getForwardStatus answers successfully, the status is requested again instead.
				if (!forwardStatusKnown) {
					getForwardStatus();
				} else if (forwardedDelivery == null) {
					intent.putExtra("driver_follow_type", "169");
					BenbenApplication.getInstance().intentParam.put(
							"activity_param", delivery);
					((BenbenBaseActivity) getActivity()).activityIn(intent);
				} else {
					intent.putExtra("driver_follow_type", "12");
					intent.putExtra("deliveryId",
							forwardedDelivery.getObjectId());
					((BenbenBaseActivity) getActivity()).activityIn(intent);
				}
			}
		}
		if (resId == R.id.call_btn) {
			if (!Utils.turnAutnPop(getActivity())) {
				// ACTION_CALL dials the receiver phone of the current delivery directly. The app
				// must hold the call permission, or startActivity throws a SecurityException.
				Intent intentPhone = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + delivery.getReceiverPhone()));
				startActivity(intentPhone);
			}
		}
		if (resId == R.id.left_btn) {
			((BenbenBaseActivity) getActivity()).activityOut();
		}
		// An LC publisher opens with type "8" through activityFragmentIn on this fragment, and an
		// enterprise publisher opens with type "13" through activityIn. Both pass the extra
		// {false, true} and put the publisher object into intentParam.
		if (resId == R.id.goods_user) {
			if (delivery.getPublisherLC() != null) {
				Intent intent = new Intent(getActivity(),
						ActivityCommon.class);
				intent.putExtra("driver_follow_type", "8");
				intent.putExtra("activity_param", new boolean[] {false,true});
				BenbenApplication.getInstance().intentParam.put(
						"activity_param",
						delivery.getPublisherLC());
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
						intent);
			}
			if (delivery.getPublisherEnt() != null) {
				Intent intent = new Intent(getActivity(),
						ActivityCommon.class);
				intent.putExtra("driver_follow_type", "13");
				intent.putExtra("activity_param", new boolean[] {false,true});
				BenbenApplication.getInstance().intentParam.put(
						"activity_param",
						delivery.getPublisherEnt());
				((BenbenBaseActivity) getActivity()).activityIn(intent);
			}
		}
	}

}
