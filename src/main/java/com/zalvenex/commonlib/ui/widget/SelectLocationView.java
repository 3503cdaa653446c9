/*
 * A panel laid over other content for choosing a region, with confirm and cancel buttons. The
 * chosen AddressUtil is kept in address_location and sent to the listener only when the confirm
 * button is tapped. Tapping the input field opens a SelectAddressPop dropdown, whose picks come
 * back through getAddressListener and update both the stored address and the shown text. The
 * tv_location tap resets the choice to null, and cancel hides the panel without reporting.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.InputView;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressPop;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Utils;

/**
 * 地区选择的view
 */
public class SelectLocationView extends RelativeLayout implements
		View.OnClickListener, AddressView.GetAddressListener {
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the panel, so the views underneath don't get it.
		return true;
	}

	private View root_view;
	private SelectAddressPop selectAddressPop;
	private TextView tv_location;
	private Button cancle_btn;
	private Button sure_btn;
	private InputView location;
	private Context context;
	private TextView textView_location;
	private TextView location_nav;
	/**
	 * Null means no region is chosen, and it is sent unchanged on confirm.
	 */
	private AddressUtil address_location = null;
	private AddressView.GetAddressListener getAddressListener;

	public SelectLocationView(Context context) {
		this(context, null);
	}

	public SelectLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attaching to this layout makes the inflated views children of this panel, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_car_location_view,
				this, true);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_location.setOnClickListener(this);
		root_view = findViewById(R.id.root_view);
		root_view.setOnClickListener(this);
		// One popup is built and reused for every tap, and it reports picks back to this view.
		selectAddressPop = new SelectAddressPop(context);
		selectAddressPop.setLine(true);
		selectAddressPop.setGetAddress(this);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		cancle_btn.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		location = (InputView) findViewById(R.id.location);
		textView_location = (TextView) location.findViewById(R.id.input_tv);
		location.setTextViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs viewFirstIn before each showing, then drops the popup below the input
				// field.
				selectAddressPop.viewFirstIn();
				selectAddressPop.showAsDropDown(location);
			}
		});
		location_nav = (TextView) location.findViewById(R.id.right_tv);
		location_nav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The ids are checked one after another; only one can match a given view.
		int id = v.getId();
		if (id == R.id.sure_btn) {
			setVisibility(GONE);
			// Sends address_location even when it is null, as after a tv_location reset.
			if (getAddressListener != null)
				getAddressListener.getAddressListener(address_location);
		}
		if (id == R.id.cancle_btn) {
			setVisibility(GONE);
		}
		if (id == R.id.root_view) {
			// A tap on the root view hides the panel when it is visible.
			if (getVisibility() == View.VISIBLE)
				setVisibility(GONE);
		}
		if (id == R.id.tv_location) {
			textView_location.setText("位置不限");
			// Clearing the stored address makes a later confirm send null.
			address_location = null;
		}
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		// Null picks are ignored, so the previous choice and text stay.
		if (address != null) {
			address_location = address;
			// Concatenating null fields produces the text "null", which is stripped here. For
			// example province "广东", city "深圳" and district null give "广东深圳null", which becomes
			// "广东深圳".
			String myAddress = (address.province + address.city + address.district)
					.replace("null", "");
			textView_location.setText(myAddress);
		}
	}

	public void setGetAddressListener(AddressView.GetAddressListener getAddressListener) {
		this.getAddressListener = getAddressListener;
	}

	/**
	 * Neither callback changes address_location or the shown text; only failure or no network
	 * gives feedback, as a toast.
	 */
	private void location() {
		if (Utils.isConnect(context)) {
			LocationManager.getInstance(context).startLocation(
					new LocationManager.VLocationListener() {
						@Override
						public void onLocationSucess() {
						}

						@Override
						public void onLocationFailed() {
							Utils.showToast(context, "定位失败");
						}
					});
		} else {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
}
