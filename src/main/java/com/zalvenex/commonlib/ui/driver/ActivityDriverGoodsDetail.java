/*
 * Hosts the delivery detail fragment: it loads a layout with a fragment container and pushes
 * FragmentDeliveryDetailNew onto the back stack, with getFragmentContainerId telling the base
 * class where to place it.
 */
package com.zalvenex.commonlib.ui.driver;

import android.os.Bundle;
import android.view.View;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.fragment_new.FragmentDeliveryDetailNew;

public class ActivityDriverGoodsDetail extends BenbenBaseActivity {

	/**
	 * The extra key ActivityDriverGoodsPostPrice reads, there as the same literal string.
	 */
	public static final String IS_RECEIVED = "is_received";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_fragment_common);
    	
    	pushFragmentToBackStack(FragmentDeliveryDetailNew.class, "FragmentDriverGoodsDetail");
    }
    @Override
    protected int getFragmentContainerId() {
    	return R.id.id_fragment;
    }
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    }
}
