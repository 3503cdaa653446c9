/*
 * Builds a form for posting a new delivery or editing an existing one, and sends it through the
 * app's request manager. initView looks up the widgets, attaches listeners and either creates a
 * fresh Delivery or copies the one passed in through the application's intentParam map. updateData
 * then mirrors that Delivery into the widgets. From then on, the radio groups, address popup,
 * location lookup, car popup and date picker each write straight into the shared delivery field.
 * On submit, onClick reads the text fields into delivery and publishes it; the success path
 * differs for a new post and an edit.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import vv.cc.tt.misc.ToastInstance;

/**
 * Serves as the click listener for its own buttons and the title bar, and receives callbacks from
 * the address popup (getAddressListener) and the car popup (getGetCommonListener).
 */
public class ActivityDeliveryPost extends BenbenBaseActivity implements
		View.OnClickListener, AddressView.GetAddressListener, CarCommon.GetCommonListener {

	private TitleBar title_bar;
	private InputView send_from, send_to, car_lenght, car_type, send_price,
			send_count, contacts_name, contacts_phone, send_name;
	private TextView textView_from, location_from, location_to, textView_to,
			textView_lenght, textView_type, textView_time, tv_getmore;
	private RadioGroup radioGroup_type, radio_count_type, main_radio;
	private RelativeLayout more;
	private EditText editText_sendCount, editText_sendPrice, editText_name,
			editText_phone, editText_sendName, edit_text;
	private CheckBox checkBox_changqi, checkBox_zongjia;
	private SelectAddressPop selectAddressPop;
	private SelectCarCommonPop selectCarCommonPop;
	/**
	 * isFrom is set by whichever address field was tapped and isFlag by whichever location button
	 * was tapped; they decide whether a popup result or a location result goes to the sending end
	 * or the receiving end.
	 */
	private boolean isFrom, isFlag;
	/**
	 * These Address objects are filled in place and then assigned to delivery, so a later pick for
	 * the same end changes the object delivery already holds.
	 */
	private Address addressUtil_from, addressUtil_to;
	private LinearLayout car_common_type;
	/**
	 * The working Delivery that every listener writes into and that onClick publishes; it stays
	 * null until the end of initView.
	 */
	private Delivery delivery;
	private Button post_sure;
	private Delivery deliveryOrign;
	/**
	 * True when no Delivery was passed in, i.e. for a new post, and false when editing; it chooses
	 * between the continue/view dialog and the toast-and-leave path after a successful publish.
	 */
	private boolean isRevise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_post);
		initView();
	}

	private void initView() {
		edit_text = (EditText) findViewById(R.id.edit_text);
		
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		// The default is checked before the listener is attached because delivery is still null at
		// this point and the listener would dereference it; the same order is kept for
		// radioGroup_type below.
		main_radio.check(R.id.radiobtn_all_driver);
		main_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The my-driver choice writes publish type 1 and the all-driver choice writes 0.
						if (checkedId == R.id.radiobtn_my_driver) {
							delivery.setPublishType(1);
						} else if (checkedId == R.id.radiobtn_all_driver) {
							delivery.setPublishType(0);
						}
					}

				});
		post_sure = (Button) findViewById(R.id.post_sure);
		post_sure.setOnClickListener(this);

		tv_getmore = (TextView) findViewById(R.id.tv_getmore);
		tv_getmore.setOnClickListener(this);

		more = (RelativeLayout) findViewById(R.id.more);

		radioGroup_type = (RadioGroup) findViewById(R.id.radioGroup_type);
		radioGroup_type.check(R.id.radio_full);
		radio_count_type = (RadioGroup) findViewById(R.id.radio_count_type);

		radioGroup_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Full maps to delivery type 1 and bulk to 2; updateData checks full only
						// for 1, so any other stored value shows bulk.
						if (checkedId == R.id.radio_full) {
							delivery.setDeliveryType(1);
						} else if (checkedId == R.id.radio_bulk) {
							delivery.setDeliveryType(2);
						}
					}
				});

		radio_count_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The three unit buttons write price unit 0, 1 and 2; updateData maps 0
						// and 1 back to their buttons and treats any other value as the last
						// button.
						if (checkedId == R.id.radiobtn_dun) {
							delivery.setPriceUnit(0);
						}
						if (checkedId == R.id.radiobtn_fang) {
							delivery.setPriceUnit(1);
						}
						if (checkedId == R.id.radiobtn_jian) {
							delivery.setPriceUnit(2);
						}
					}
				});

		send_name = (InputView) findViewById(R.id.send_name);
		// Each InputView contains a child with the id edit_content, so the lookup is scoped to
		// that InputView to get its own EditText rather than the first match in the layout.
		editText_sendName = (EditText) send_name
				.findViewById(R.id.edit_content);

		send_count = (InputView) findViewById(R.id.send_count);
		editText_sendCount = (EditText) send_count
				.findViewById(R.id.edit_content);

		send_price = (InputView) findViewById(R.id.send_price);
		editText_sendPrice = (EditText) send_price
				.findViewById(R.id.edit_content);

		checkBox_changqi = (CheckBox) findViewById(R.id.checkBox_changqi);

		checkBox_zongjia = (CheckBox) findViewById(R.id.checkBox_zongjia);

		radio_count_type = (RadioGroup) findViewById(R.id.radio_count_type);

		title_bar = (TitleBar) findViewById(R.id.title_bar);

		send_from = (InputView) findViewById(R.id.send_from);
		// input_tv holds the displayed address, which submit also checks for emptiness; right_tv
		// starts a location lookup for that end.
		textView_from = (TextView) send_from.findViewById(R.id.input_tv);
		location_from = (TextView) send_from.findViewById(R.id.right_tv);
		location_from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFlag true makes the location callback fill the sending end; the receiving
				// button sets it false.
				isFlag = true;
				location();
			}
		});

		send_to = (InputView) findViewById(R.id.send_to);
		textView_to = (TextView) send_to.findViewById(R.id.input_tv);
		location_to = (TextView) send_to.findViewById(R.id.right_tv);
		location_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFlag = false;
				location();
			}
		});
		car_common_type = (LinearLayout) findViewById(R.id.car_common_type);

		car_lenght = (InputView) findViewById(R.id.car_lenght);
		textView_lenght = (TextView) car_lenght.findViewById(R.id.input_tv);

		car_type = (InputView) findViewById(R.id.car_type);
		textView_type = (TextView) car_type.findViewById(R.id.input_tv);

		textView_time = (TextView) findViewById(R.id.textview_time);
		// This shows today's date, but updateData later overwrites the label with the Delivery's
		// own date.
		textView_time.setText(DateUtil.getDate(new Date()));
		textView_time.setOnClickListener(this);
		
		contacts_name = (InputView) findViewById(R.id.contacts_name);
		editText_name = (EditText) contacts_name
				.findViewById(R.id.edit_content);
		
		contacts_phone = (InputView) findViewById(R.id.contacts_phone);
		editText_phone = (EditText) contacts_phone
				.findViewById(R.id.edit_content);

		selectAddressPop = new SelectAddressPop(this);
		selectCarCommonPop = new SelectCarCommonPop(this);

		selectAddressPop.setLine(false);
		title_bar.setTitlBarClickListener(this);

		selectAddressPop.setGetAddress(this);
		selectCarCommonPop.setGetCommonListener(this);

		send_from.setTextViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFrom tells getAddressListener which end gets the chosen address; the popup
				// receives the same flag.
				isFrom = true;
				selectAddressPop.setIsFrom(true);
				selectAddressPop.showAsDropDown(send_from);
			}
		});
		send_to.setTextViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFrom = false;
				selectAddressPop.setIsFrom(false);
				selectAddressPop.showAsDropDown(send_to);
			}
		});
		car_common_type.setOnClickListener(this);

		addressUtil_from = new Address();
		addressUtil_to = new Address();

		// intentParam is an application-wide map; only a Delivery stored under activity_param
		// switches to edit mode, and any other value or a missing key means a new post.
		if (BenbenApplication.getInstance().intentParam.get("activity_param") instanceof Delivery)
			deliveryOrign = (Delivery) BenbenApplication.getInstance().intentParam
					.get("activity_param");

		if (deliveryOrign == null)// 发布数据
		{
			// isRevise is true here, for a new post, so a successful publish offers to continue or
			// to view the post.
			isRevise = true;
			sendNewDelivery();
		}

		else {// 修改数据
			isRevise = false;
			// Fields are copied one by one into a fresh Delivery, so edits on this screen change
			// the copy and not deliveryOrign's own fields; the objectId is carried over so the
			// copy keeps the original's id.
			delivery = new Delivery();
			delivery.setObjectId(deliveryOrign.getObjectId());
			delivery.setSendFrom(deliveryOrign.getSendFrom());
			delivery.setSendTo(deliveryOrign.getSendTo());
			delivery.setDeliveryType(deliveryOrign.getDeliveryType());
			delivery.setLength(deliveryOrign.getLength());
			delivery.setTruckType(deliveryOrign.getTruckType());
			delivery.setDeliverDate(deliveryOrign.getDeliverDate());
			delivery.setName(deliveryOrign.getName());
			delivery.setWeight(deliveryOrign.getWeight());
			delivery.setPrice(deliveryOrign.getPrice());
			delivery.setIsPermanent(deliveryOrign.getIsPermanent());
			delivery.setPriceUnit(deliveryOrign.getPriceUnit());
			delivery.setPublishType(deliveryOrign.getPublishType());
			delivery.setRemark(deliveryOrign.getRemark());
			delivery.setPriceType(deliveryOrign.getPriceType());
			delivery.setReceiverName(deliveryOrign.getReceiverName());
			delivery.setReceiverPhone(deliveryOrign.getReceiverPhone());

			// The publisher is a new BBUser that carries only the current user's objectId.
			BBUser user = new BBUser();
			user.setObjectId(BBUser.getCurrentUser().getObjectId());
			delivery.setPublisher(user);

			updateData();

		}
	}

	/**
	 * Pushes every delivery value into the widgets. Checking a radio button fires its listener,
	 * which writes the mapped value back into delivery. For example, a stored deliveryType of 3
	 * checks bulk, and the listener then sets the type to 2.
	 */
	private void updateData() {
		/** 发货地 */
		if (delivery.getSendFrom() != null) {
			// String concatenation turns null parts into the text null, and replace strips it. For
			// example, parts A, null, B, null give AnullBnull, which is shown as AB.
			String sendFrom = delivery.getSendFrom().getProvince()
					+ delivery.getSendFrom().getCity()
					+ delivery.getSendFrom().getDistrict()
					+ delivery.getSendFrom().getName();
			sendFrom = sendFrom.replace("null", "");
			textView_from.setText(sendFrom);
		} else {
			textView_from.setText("");
		}

		/** 收货地 */
		if (delivery.getSendTo() != null) {
			String sendTo = delivery.getSendTo().getProvince()
					+ delivery.getSendTo().getCity()
					+ delivery.getSendTo().getDistrict()
					+ delivery.getSendTo().getName();
			sendTo = sendTo.replace("null", "");
			textView_to.setText(sendTo);
		} else {
			textView_to.setText("");
		}

		/** 整车/拼车 */
		if (delivery.getDeliveryType() == 1) {
			radioGroup_type.check(R.id.radio_full);
		} else {
			radioGroup_type.check(R.id.radio_bulk);
		}

		/** 车长 */
		textView_lenght.setText(Globalhelp.checkNull(delivery.getLength() == 0 ? ""
				: delivery.getLength() + ""));

		/** 车型 */
		textView_type.setText(delivery.getTruckType().equals("不限") ? ""
				: delivery.getTruckType());

		/** 发货时间 */
		textView_time.setText(DateUtil.getDate(delivery.getDeliverDate()));

		/** 货名 */
		editText_sendName.setText(delivery.getName());

		/** 数量 */
		editText_sendCount
				.setText(delivery.getWeight() == 0 ? "" : delivery.getWeight()
						+ "");

		/** 价格 */
		editText_sendPrice
				.setText(delivery.getPrice() == 0 ? "" : delivery.getPrice()
						+ "");

		/** 联系人 */
		editText_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));

		/** 电话 */
		editText_phone.setText(Globalhelp.checkNull(delivery
				.getReceiverPhone()));
		
		edit_text.setText(Globalhelp.checkNull(delivery
				.getRemark()));

		/** 计量单位 */
		if (delivery.getPriceUnit() == 0) {
			radio_count_type.check(R.id.radiobtn_dun);
		}

		else if (delivery.getPriceUnit() == 1) {
			radio_count_type.check(R.id.radiobtn_fang);
		}

		else {
			radio_count_type.check(R.id.radiobtn_jian);
		}

		/** 长期运输 */
		if (delivery.getIsPermanent()) {
			checkBox_changqi.setChecked(true);
		}

		/** 价格类型 */
		if (delivery.getPriceType() == 1) {
			checkBox_zongjia.setChecked(true);
		}
		
		/**发布类型*/
		if(delivery.getPublishType()==1){
			main_radio.check(R.id.radiobtn_my_driver);
		} else {
			main_radio.check(R.id.radiobtn_all_driver);
		}

	}

	// 重置发布
	private void sendNewDelivery() {
		// Builds a blank Delivery with the contact prefilled from the saved user name and the
		// current user's phone, then refreshes the widgets; it runs for a new post and again after
		// continue is tapped in the success dialog.
		delivery = new Delivery();
		// Fresh Address objects keep later picks from changing the addresses held by the previous
		// Delivery.
		addressUtil_from = new Address();
		addressUtil_to = new Address();
		delivery.setReceiverName(SettingUtil.getUserName());
		editText_name.setText(delivery.getReceiverName());
		delivery.setReceiverPhone(BBUser.getCurrentUser().getMobilePhoneNumber());
		editText_phone.setText(delivery.getReceiverPhone());

		BBUser user = new BBUser();
		user.setObjectId(BBUser.getCurrentUser().getObjectId());
		delivery.setPublisher(user);
		edit_text.setText(delivery.getRemark());
		updateData();

	}

	/**
	 * Requires a network connection, shows a progress dialog, and on success reads the cached
	 * location JSON from SettingUtil, parses it into an AddressUtil, and fills the end chosen by
	 * isFlag.
	 */
	private void location() {
		if (Utils.isConnect(this)) {
			DialogManager.getIntance().showProgressDialog(this, "正在获取当前位置...");
			LocationManager.getInstance(this).startLocation(
					new LocationManager.VLocationListener() {

						@Override
						public void onLocationSucess() {
							DialogManager.getIntance().dimissDialog();
							// If the cached address is empty, the callback ends after closing the
							// dialog, with no toast and no change.
							if (!TextUtils.isEmpty(SettingUtil
									.getLocationAddress())) {
								AddressUtil address = (AddressUtil) JsonUtils
										.jsonToObject(
												SettingUtil
														.getLocationAddress(),
												AddressUtil.class);
								// A null province, or the literal text null as province, counts as
								// a failed lookup.
								if (address != null
										&& address.province != null
										&& !address.province.equals("null")) {

									if (isFlag) {
										addressUtil_from
												.setProvince(address.province);
										addressUtil_from.setCity(address.city);
										addressUtil_from
												.setDistrict(address.district);
										delivery.setSendFrom(addressUtil_from);
										// Unlike updateData, this display joins only province,
										// city and district, without a name part.
										textView_from.setText(addressUtil_from
												.getProvince()
												+ addressUtil_from.getCity()
												+ addressUtil_from
														.getDistrict());
									} else {
										addressUtil_to
												.setProvince(address.province);
										addressUtil_to.setCity(address.city);
										addressUtil_to
												.setDistrict(address.district);
										delivery.setSendTo(addressUtil_to);
										textView_to.setText(addressUtil_to
												.getProvince()
												+ addressUtil_to.getCity()
												+ addressUtil_to.getDistrict());
									}

								} else {
									Utils.showToast(ActivityDeliveryPost.this,
											"获取位置失败");
								}
							}

						}

						@Override
						public void onLocationFailed() {
							DialogManager.getIntance().dimissDialog();
							Utils.showToast(ActivityDeliveryPost.this,
									"获取位置失败");
						}
					});
		}

		else {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(ActivityDeliveryPost.this, "请检查网络", 0).show();
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// Submit validates in order, copies the text fields into delivery, then publishes; each
		// failed check returns early with a toast.
		if (resId == R.id.post_sure) {
			// A true result from Utils.turnAutnPop stops the submit before any field check.
			if (Utils.turnAutnPop(ActivityDeliveryPost.this)) {
				return;
			}
			// Both addresses are checked through their displayed text, not through delivery's
			// address fields.
			if (textView_from.getText().toString().length() == 0) {
				ToastInstance.ShowText("请输入发货地址");
				return;
			}

			if (textView_to.getText().toString().length() == 0) {
				ToastInstance.ShowText("请输入收货地址");
				return;
			}

			// Only a negative parsed count is rejected here.
			if (Globalhelp.String2Int(editText_sendCount.getText().toString()) < 0) {
				ToastInstance.ShowText("输入重量有误，请重新输入");
				return;
			}

			// Empty fields leave the values already in delivery. For example, editing a post with
			// weight 10 and clearing the count field still sends weight 10.
			if (!TextUtils.isEmpty(editText_sendName.getText().toString())) {
				delivery.setName(editText_sendName.getText().toString());
			}

			if (!TextUtils.isEmpty(editText_sendCount.getText().toString())) {
				delivery.setWeight(Globalhelp.String2Int(editText_sendCount
						.getText().toString()));
			}

			if (!TextUtils.isEmpty(editText_sendPrice.getText().toString())) {
				// The price is parsed to an int through Globalhelp.String2Int, the same as the
				// count.
				delivery.setPrice(Globalhelp.String2Int(editText_sendPrice
						.getText().toString()));
			}

			if (checkBox_changqi.isChecked()) {
				delivery.setIsPermanent(true);
			} else {
				delivery.setIsPermanent(false);
			}

			if (checkBox_zongjia.isChecked()) {
				delivery.setPriceType(1);
			} else {
				delivery.setPriceType(0);
			}

			if (!TextUtils.isEmpty(edit_text.getText())) {
				delivery.setRemark(edit_text.getText().toString());
			}

			// Contact name and phone are copied even when empty, unlike the fields above.
			delivery.setReceiverName(editText_name.getText().toString());
			delivery.setReceiverPhone(editText_phone.getText().toString());

			if (Utils.isConnect(this)) {

				// The loading indicator is hidden first in the callback, whatever the outcome.
				ToastInstance.ShowLoading1();
				BenbenApplication
						.getInstance()
						.benRequestManager
						.publishDelivery(delivery,
								new BenRequestHandler() {

									@Override
									public void onRequestEnd4Object(
											Object mObject, Exception mException) {
										ToastInstance.Hide();
										if (mException == null) {

											// A new post shows a dialog with a custom layout
											// offering to post another delivery or to view the one
											// just published.
											if (isRevise) {
												final LinearLayout lay = (LinearLayout) LayoutInflater
														.from(ActivityDeliveryPost.this)
														.inflate(
																R.layout.dialog_publish,
																null);

												final Dialog dialog = new AlertDialog.Builder(
														ActivityDeliveryPost.this)
														.create();
												dialog.show();

												dialog.getWindow()
														.setContentView(lay);
												lay.findViewById(
														R.id.btn_continue)
														.setOnClickListener(
																new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		dialog.dismiss();
																		// Continue drops the published Delivery;
																		// sendNewDelivery builds a new one and resets the
																		// prefilled fields.
																		delivery = null;
																		sendNewDelivery();
																	}
																});

												lay.findViewById(
														R.id.btn_viewpublished)
														.setOnClickListener(
																new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		dialog.dismiss();
																		Intent intent = new Intent(
																				ActivityDeliveryPost.this,
																				ActivityCommon.class);
																		// ActivityCommon is opened with driver_follow_type
																		// set to 12 and the published delivery's objectId,
																		// and this screen then finishes.
																		intent.putExtra(
																				"driver_follow_type",
																				String.valueOf(12));
																		intent.putExtra(
																				"deliveryId",
																				delivery.getObjectId());
																		activityInNew(intent);
																		finish();
																	}
																});

											} else {
												// An edit just confirms with a toast and leaves
												// through activityOut.
												ToastInstance.ShowText("修改成功");
												activityOut();
											}
										} else {
											// On failure the screen stays as it is with the
											// entered values, so submit can be tapped again.
											Toast.makeText(
													ActivityDeliveryPost.this,
													"发布失败", 0).show();
										}
									}

									@Override
									public void onRequestEnd4Array(
											ArrayList objects, Exception mException) {

									}
								});
			} else {
				ToastInstance.ShowText("请检查网络");
			}

		} else if (resId == R.id.tv_getmore) {
			// Toggles the extra section and swaps the label and the arrow drawable to match.
			if (more.getVisibility() == View.VISIBLE) {
				more.setVisibility(View.GONE);
				tv_getmore.setText("点击显示更多");
				tv_getmore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.arrow_list);
			} else {
				more.setVisibility(View.VISIBLE);
				tv_getmore.setText("点击隐藏更多");
				tv_getmore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.arrow_list_down);

			}
		} else if (resId == R.id.car_common_type) {
			// The keyboard is hidden first so the car popup is not covered by it.
			Utils.hideInputMethod(this);
			selectCarCommonPop.showAsDropDown(car_common_type);

		} else if (resId == R.id.left_btn) {

			finish();
		} else if (resId == R.id.textview_time) {
			// The picked date updates both the label and delivery.
			Utils.showDialog(this, new Utils.DateGetListener() {

				@Override
				public void getDate(Date string) {
					textView_time.setText(DateUtil.getDate(string));
					delivery.setDeliverDate(string);
				}
			});
		}

	}

	private void hideSoftInput(IBinder token) {
		// A null token does nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		if (!TextUtils.isEmpty(address.district)) {
			if (isFrom) {
				textView_from.setText(address.province + address.city
						+ address.district);

				addressUtil_from.setProvince(address.province);
				addressUtil_from.setCity(address.city);
				addressUtil_from.setDistrict(address.district);
				delivery.setSendFrom(addressUtil_from);

			} else {
				textView_to.setText(address.province + address.city
						+ address.district);
				addressUtil_to.setProvince(address.province);
				addressUtil_to.setCity(address.city);
				addressUtil_to.setDistrict(address.district);

				delivery.setSendTo(addressUtil_to);
			}
		}

	}

	@Override
	public void getGetCommonListener(String lenght, String type) {
		if (!TextUtils.isEmpty(lenght) && !TextUtils.isEmpty(type)) {
			textView_lenght.setText(lenght);
			textView_type.setText(type);

			// 不限车型 is stored as 不限, which updateData shows as an empty type.
			if (type.trim().equals("不限车型"))
				delivery.setTruckType("不限");
			else
				delivery.setTruckType(type);

			// The array's order matters: entry 1 maps to 5.99, entry 2 to 8.99 and entry 0 to 0.
			// Any other label has 米 removed before parsing, so 9.6米 becomes 9.6.
			String[] carLenght = getResources()
					.getStringArray(R.array.car_length);

			if (lenght.trim().equals(carLenght[1]))
				delivery.setLength(5.99);
			else if (lenght.trim().equals(carLenght[2]))
				delivery.setLength(8.99);
			else if (lenght.trim().equals(carLenght[0]))
				delivery.setLength(0);
			else
				delivery.setLength(Globalhelp.String2Double(lenght.replaceAll(
						"米", "")));
		}
	}
}
