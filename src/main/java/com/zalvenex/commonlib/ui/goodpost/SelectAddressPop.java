/*
 * A full-screen popup that holds an AddressView and passes on the address the view picks. The
 * popup registers itself as the view's GetAddressListener. When an address arrives, it closes and
 * forwards a non-null address to the listener set through setGetAddress.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.ui.goodpost.AddressView.GetAddressListener;

public class SelectAddressPop extends PopupWindow implements GetAddressListener {

	private AddressView addressView;
	private GetAddressListener getAddressListener;

	public SelectAddressPop(Context context) {
		super(context);
		initPop(context);
	}

	private void initPop(Context activity) {
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.new_select_address, null);
		addressView = (AddressView) contentView.findViewById(R.id.address_view);
		// Sends AddressView's callbacks into getAddressListener below, which relays them to the
		// outer listener.
		addressView.setGetAddress(this);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
	}

	public void setLine(boolean isLine) {
		addressView.setIsLine(isLine);
	}

	public void showAtLocation(Activity activity) {
		showAtLocation((View) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
	}

	public GetAddressListener getGetAddress() {
		return getAddressListener;
	}

	public void setGetAddress(GetAddressListener getAddressListener) {
		this.getAddressListener = getAddressListener;
	}

	@Override
	public void getAddressListener(AddressUtil address) {
		// The popup closes first in every case; a null address closes it without notifying the
		// outer listener.
		this.dismiss();
		if (address != null)
			if (getAddressListener != null)
				getAddressListener.getAddressListener(address);
	}

	public void viewFirstIn(){
		addressView.firstIn();
	}

	public void setIsFrom(boolean isFrom){
		// firstIn runs before the flag is set, so the flag is applied after AddressView's
		// first-entry step.
		addressView.firstIn();
		addressView.setIsFrom(isFrom);
	}
}
