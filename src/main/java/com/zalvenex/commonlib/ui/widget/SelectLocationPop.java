/*
 * A full-screen popup for choosing a region, either by picking it in the embedded AddressView or
 * by locating the device, and it passes an AddressUtil or null to the listener given through
 * setGetAddress. Picks made in AddressView come back through this class's own getAddressListener,
 * which dismisses the popup and forwards only non-null addresses. The location button dismisses
 * and reports null. The native button starts positioning behind a progress dialog, then reads the
 * stored location JSON and reports the result. The constructor builds addressView, so setLine and
 * viewFirstIn can be called any time after construction.
 */
package com.zalvenex.commonlib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

/**
 * 地区选择的pop
 */
public class SelectLocationPop extends PopupWindow implements
		AddressView.GetAddressListener {
	private CommonButton location_btn;
	private Context context;
	/**
	 * Outer receiver of the chosen address; it may be null, and every call to it is guarded.
	 */
	private AddressView.GetAddressListener getAddressListener;
	private CommonButton native_btn;

	public AddressView.GetAddressListener getGetAddress() {
		return getAddressListener;
	}

	public void setGetAddress(AddressView.GetAddressListener getAddress) {
		this.getAddressListener = getAddress;
	}

	private AddressView addressView;

	public SelectLocationPop(Context context) {
		super(context);
		this.context = context;
		initPop(context);
	}

	private void initPop(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.pop_select_location, null);
		addressView = (AddressView) rootView.findViewById(R.id.address_view);
		addressView.goneTopView();
		native_btn = (CommonButton) rootView.findViewById(R.id.native_btn);
		location_btn = (CommonButton) rootView.findViewById(R.id.location_btn);
		// Reports null to the listener, the same value the location failure path sends.
		location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectLocationPop.this.dismiss();
				if (getAddressListener != null)
					getAddressListener.getAddressListener(null);
			}
		});
		// Routes AddressView picks through getAddressListener below before they reach the outer
		// listener.
		addressView.setGetAddress(this);
		native_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
		// Fills the whole window and is focusable so the popup itself takes key and touch input
		// while shown.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(rootView);

	}

	public void setLine(boolean isLine) {
		addressView.setIsLine(isLine);
	}

	public void showAtLocation(Activity activity) {
		// Anchors to the activity's content view with no gravity and a 0,0 offset.
		showAtLocation(
				(View) activity.getWindow().getDecorView()
						.findViewById(android.R.id.content), 0, 0, 0);
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		// Dismisses on every pick, but a null pick is dropped here instead of being forwarded.
		dismiss();
		if (address == null) {
			return;
		}
		if (getAddressListener != null)
			getAddressListener.getAddressListener(address);
	}

	public void viewFirstIn() {
		addressView.firstIn();
	}

	private void location() {
		// Without a network connection only a toast is shown; no dialog is opened and no callback
		// runs.
		if (Utils.isConnect(context)) {
			DialogManager.getIntance().showProgressDialog(context,
					"正在获取当前位置...");
			LocationManager.getInstance(context).startLocation(
					new LocationManager.VLocationListener() {

						@Override
						public void onLocationSucess() {
							SelectLocationPop.this.dismiss();
							DialogManager.getIntance().dimissDialog();
							// If no location address is stored, the popup and dialog close but the
							// listener is not called at all.
							if (!TextUtils.isEmpty(SettingUtil
									.getLocationAddress())) {
								AddressUtil address = (AddressUtil) JsonUtils
										.jsonToObject(
												SettingUtil
														.getLocationAddress(),
												AddressUtil.class);
								// A missing parse result, a null province, or the literal text
								// "null" as province (as in JSON holding "province":"null") counts
								// as no location, and null is reported.
								if (address == null || address.province == null || address.province.equals("null")) {
									if (getAddressListener != null) {
										getAddressListener.getAddressListener(null);

									}
								} else {
									if (getAddressListener != null) {
										getAddressListener.getAddressListener(address);
									}
								}
							}
						}

						@Override
						public void onLocationFailed() {
							// Failure closes both windows, reports null, then shows a toast.
							SelectLocationPop.this.dismiss();
							DialogManager.getIntance().dimissDialog();
							if (getAddressListener != null) {
								getAddressListener.getAddressListener(null);
							}
							Utils.showToast(context, "定位失败");
						}

					});
		} else {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

	}
}
