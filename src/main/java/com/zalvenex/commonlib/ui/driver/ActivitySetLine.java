/*
 * Collects a route subscription (origin, destination and goods type) into one PreferenceParam and
 * submits it through subRoute, closing the screen on success. An address can arrive in two ways.
 * The drop-down SelectAddressPop calls back getAddressListener, and the isFrom flag set by the
 * tapped text view decides which end it fills. The other way is onActivityResult with request code
 * 65506, where the "activity_param" extra decides the end instead. Each path then refreshes the
 * matching text view through its own updatePlace overload.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressPop;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 *
 * 设置路线
 *
 */
public class ActivitySetLine extends BenbenBaseActivity implements AddressView.GetAddressListener {

	private TitleBar titleBar;
	private TextView from_tv, to_tv, type_tv;
	private SelectAddressPop selectAddressPop;
	private Button confir_btn;
	/**
	 * Accumulates both route ends and the goods type across taps; uploadAddress sends it whole.
	 */
	private PreferenceParam param = new PreferenceParam();
	/**
	 * Written by the origin/destination taps and read later, when the pop-up reports a pick, to
	 * route that address to the right end.
	 */
	private boolean isFrom = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_line);
		initView();
	}

	private void initView() {
		selectAddressPop = new SelectAddressPop(this);
		// Makes address picks from the pop-up come back through getAddressListener.
		selectAddressPop.setGetAddress(this);
		confir_btn = (Button) findViewById(R.id.confir_btn);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		from_tv = (TextView) findViewById(R.id.from_tv);
		to_tv = (TextView) findViewById(R.id.to_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		titleBar.setTitlBarClickListener(this);
		from_tv.setOnClickListener(this);
		to_tv.setOnClickListener(this);
		confir_btn.setOnClickListener(this);
		type_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int resId = v.getId();
		if (resId == R.id.left_btn) {
			activityOut();
		}
		if (resId == R.id.from_tv) {
			// Must be set before the pop-up opens, because the pick callback reads it afterwards
			// rather than being told which view launched it.
			isFrom = true;
			selectAddressPop.viewFirstIn();
			selectAddressPop.showAsDropDown(from_tv);
		}
		if (resId == R.id.to_tv) {
			isFrom = false;
			selectAddressPop.viewFirstIn();
			selectAddressPop.showAsDropDown(to_tv);
		}
		if (resId == R.id.type_tv) {

			new AlertDialog.Builder(this).setTitle("货物类型")
					.setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String[] goods_type = getResources().getStringArray(R.array.goods_type);
							type_tv.setText(goods_type[which]);
							// The first list item maps to type 1 and every other item to 2, so
							// picking the second entry (which = 1) stores 2.
							param.setPreferredType(which == 0 ? 1 : 2);
							dialog.dismiss();
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		if (resId == R.id.confir_btn) {
			uploadAddress();
		}

	}

	/**
	 * 提交地址
	 */
	private void uploadAddress() {
		// Only the provinces are checked, so a route with empty city or district still submits; a
		// null province counts as empty through checkNull.
		if (Globalhelp.checkNull(param.getFromProvince()).length() == 0 || Globalhelp.checkNull(param.getToProvince()).length() == 0) {
			ToastInstance.ShowText("请选择出发地和目的地");
			return;
		}

		// A type of 0 means no item was picked in the dialog, so the first list item's value, 1,
		// is sent by default.
		if(param.getPreferredType()==0){
			param.setPreferredType(1);
		}
		ToastInstance.ShowLoading1();
		// Success shows a toast and closes the screen; failure keeps it open and appends the
		// exception message to the toast.
		BenbenApplication.getInstance().benRequestManager.subRoute(param, new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();
				if (ex == null) {
					ToastInstance.ShowText("订阅成功");
					activityOut(null);
				} else {
					ToastInstance.ShowText("订阅失败" + ((AVException) ex).getMessage());
				}
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {

			}
		});
	}

	/**
	 * Used by the activity-result path: "1" (any case) refreshes the origin view, anything else
	 * the destination, and the stored name is appended too.
	 */
	private void updatePlace(String place) {

		if (place.equalsIgnoreCase("1")) {
			from_tv.setText(Globalhelp.checkNull(param.getFromProvince()) + Globalhelp.checkNull(param.getFromCity())
					+ Globalhelp.checkNull(param.getFromDistrict()) + Globalhelp.checkNull(param.getFromName()));
		} else {
			to_tv.setText(Globalhelp.checkNull(param.getToProvince()) + Globalhelp.checkNull(param.getToCity())
					+ Globalhelp.checkNull(param.getToDistrict()) + Globalhelp.checkNull(param.getToName()));
		}

	}

	/**
	 * Used by the pop-up path, which decides the end from isFrom and omits the name, since that
	 * path builds the name from these same three parts.
	 */
	private void updatePlace() {

		if (isFrom) {
			from_tv.setText(Globalhelp.checkNull(param.getFromProvince()) + Globalhelp.checkNull(param.getFromCity())
					+ Globalhelp.checkNull(param.getFromDistrict()));
		} else {
			to_tv.setText(Globalhelp.checkNull(param.getToProvince()) + Globalhelp.checkNull(param.getToCity())
					+ Globalhelp.checkNull(param.getToDistrict()));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled results, other request codes and a missing intent.
		if (RESULT_OK == resultCode && 65506 == requestCode && data != null) {
			if (data.getStringArrayExtra("address_choose") != null) {
				String[] addressChoose = data.getStringArrayExtra("address_choose");
				String activityParam = data.getStringExtra("activity_param");
				if (activityParam != null) {
					if (activityParam.equalsIgnoreCase("1")) {

						// The array is read as province, city, district, name at indexes 0 to 3,
						// so it must hold at least four entries.
						param.setFromProvince( addressChoose[0]);
						param.setFromCity(addressChoose[1]);
						param.setFromDistrict(addressChoose[2]);
						param.setFromName(addressChoose[3]);

					} else {

						param.setToProvince( addressChoose[0]);
						param.setToCity(addressChoose[1]);
						param.setToDistrict(addressChoose[2]);
						param.setToName(addressChoose[3]);

					}
					updatePlace(activityParam);
				}
			}
		}
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		if (isFrom) {
			param.setFromProvince(address.province);
			param.setFromCity(address.city);
			param.setFromDistrict(address.district);
			// The name is just the three parts joined without separators.
			param.setFromName(address.province+address.city+address.district);
		} else {
			param.setToProvince(address.province);
			param.setToCity(address.city);
			param.setToDistrict(address.district);
			param.setToName(address.province+address.city+address.district);
		}
		updatePlace();
	}

}
