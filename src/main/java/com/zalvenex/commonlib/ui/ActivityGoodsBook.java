/*
 * Collects a departure place, a destination and a goods type, then submits them with
 * registerPreference. On start it asks the server for the stored preference and merges any picks
 * the user has already made into it. When that reply arrives it shows the merged values and
 * relabels the confirm button. Places are picked in ActivityAddressChoose and come back through
 * onActivityResult, while the type is picked in a list dialog. Every path writes into the shared
 * param field, and updatePlace redraws the three cells from it, so param is the single source the
 * confirm checks read.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityGoodsBook extends BenbenBaseActivity{

	/**
	 * Confirm button, held so the preference reply can change its text to "修改" and its tag from
	 * "0" to "1".
	 */
	Button rightBtn;
	/**
	 * Starts empty, so the confirm checks fail until values are picked. The object is
	 * replaced if getMyPreference returns one, keeping any values already picked.
	 */
	PreferenceParam param = new PreferenceParam();
	
	/**
	 * Content views of the three cells, filled by updatePlace; the goods-type view is also set
	 * directly by the type dialog.
	 */
	TextView mSendFrom;
	TextView mSendTo;
	TextView mGoodsType;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		initUI();
	}
	
	/**
	 * Wires the clicks, titles the three cells and starts the preference request. Each cell has
	 * its own celltitle and cellcontent children, so they are looked up inside each cell's
	 * LinearLayout rather than on the whole screen.
	 */
	void initUI()
	{
		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.confirmbtn).setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.confirmbtn);
		rightBtn.setTag("0");
		findViewById(R.id.address_send).setOnClickListener(this);
		findViewById(R.id.address_recv).setOnClickListener(this);
		findViewById(R.id.goods_type).setOnClickListener(this);
		
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.address_send);
		((TextView)ll1.findViewById(R.id.celltitle)).setText("出发地");
		mSendFrom = (TextView) ll1.findViewById(R.id.cellcontent);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.address_recv);
		((TextView)ll2.findViewById(R.id.celltitle)).setText("目的地");
		mSendTo = (TextView) ll2.findViewById(R.id.cellcontent);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.goods_type);
		((TextView)ll3.findViewById(R.id.celltitle)).setText("货物类型");
		mGoodsType = (TextView) ll3.findViewById(R.id.cellcontent);
		
		Globalhelp.updateCellContentRight(ll1, true);
		Globalhelp.updateCellContentRight(ll2, true);
		Globalhelp.updateCellContentRight(ll3, true);
		
		// The reply is asynchronous, so the user may already have picked values by the time it
		// lands.
		BenbenApplication.getInstance().benRequestManager.getMyPreference(new BenRequestHandler(){
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				// On an error or an empty reply, param keeps its current values and the button
				// keeps its first label.
				if (ex == null && obj != null){
					// Places or a type picked before this reply arrives are kept over the
					// stored values.
					PreferenceParam loaded = (PreferenceParam) obj;
					// A non-empty province counts as a picked place, and all four parts are copied
					// together so one address never mixes stored and picked fields.
					if (Globalhelp.checkNull(param.getFromProvince()).length() > 0)
					{
						loaded.setFromProvince(param.getFromProvince());
						loaded.setFromCity(param.getFromCity());
						loaded.setFromDistrict(param.getFromDistrict());
						loaded.setFromName(param.getFromName());
					}
					if (Globalhelp.checkNull(param.getToProvince()).length() > 0)
					{
						loaded.setToProvince(param.getToProvince());
						loaded.setToCity(param.getToCity());
						loaded.setToDistrict(param.getToDistrict());
						loaded.setToName(param.getToName());
					}
					// A type of 0 means no type was picked.
					if (param.getPreferredType() != 0)
					{
						loaded.setPreferredType(param.getPreferredType());
					}
					param = loaded;
					rightBtn.setText("修改");
					rightBtn.setTag("1");
					updatePlace();
				}
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
    	super.onClick(v);
    	int resid = v.getId();
    	// The checks run in order (departure, destination, type), and the first missing value
    	// shows its toast and stops the submit.
    	if (resid == R.id.confirmbtn)
    	{
        	if (Globalhelp.checkNull(param.getFromProvince()).length() == 0)
        	{
        		ToastInstance.ShowText("请选择出发地");
        		return;
        	}
        	else if (Globalhelp.checkNull(param.getToProvince()).length() == 0)
        	{
        		ToastInstance.ShowText("请选择目的地");
        		return;
        	}
        	else if (param.getPreferredType() == 0)
        	{
        		ToastInstance.ShowText("请选择货物类型");
        		return;
        	}
    		// The loading toast stays up until the request callback hides it, whatever the
    		// outcome.
    		ToastInstance.ShowLoading1();
    		BenbenApplication.getInstance().benRequestManager.registerPreference(param, new BenRequestHandler(){
    			@Override
    			public void onRequestEnd4Object(Object obj, Exception ex) {
    				ToastInstance.Hide();
    				if (ex == null)
    				{
    					ToastInstance.ShowText("登记成功");
    					// On error the loading toast is hidden and the screen stays open with a
    					// message.
    					activityOut(null);
    				}
    				else
    				{
    					ToastInstance.ShowText("登记失败");
    				}
    			}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				}
		    });
    	}
    	if (resid == R.id.address_send)
    	{
    		// Mode "1" marks the departure end; the current four parts go along as
    		// activity_param1, and any of them may still be null if nothing was picked.
    		Intent intent = new Intent(this, ActivityAddressChoose.class);
        	intent.putExtra("activity_param", "1");
    		String[] addressParts = {param.getFromProvince(), param.getFromCity(), param.getFromDistrict(), param.getFromName()};
        	intent.putExtra("activity_param1", addressParts);
        	activityIn(intent);
    	}
    	if (resid == R.id.address_recv)
    	{
    		// Same as departure but with mode "2" and the destination parts.
    		Intent intent = new Intent(this, ActivityAddressChoose.class);
        	intent.putExtra("activity_param", "2");
    		String[] addressParts = {param.getToProvince(), param.getToCity(), param.getToDistrict(), param.getToName()};
        	intent.putExtra("activity_param1", addressParts);
        	activityIn(intent);
    	}
    	if (resid == R.id.goods_type)
    	{
    		// Shows the goods_type string array and writes the chosen label straight into the
    		// cell.
    		new AlertDialog.Builder(this).setTitle("货物类型").setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
    			@Override  
    			public void onClick(DialogInterface dialog, int which) {  
    			     // The 'which' argument contains the index position of the selected item  
    				String[] goods_type = getResources().getStringArray(R.array.goods_type);  
    				mGoodsType.setText(goods_type[which]);
    				// Dialog index 0 maps to type 1 and any other index to type 2; picking the
    				// second item stores 2, which updatePlace shows as "重货".
    				param.setPreferredType(which == 0 ? 1 : 2);
    			     dialog.dismiss();
    			}  
    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {    
                
                public void onClick(DialogInterface dialog, int which) {    
                	dialog.dismiss();
            }}).show();
    	}
	}
	
	/**
	 * Redraws both addresses by joining province, city, district and name, each passed through
	 * checkNull. Only types 1 and 2 set the type label; type 0 leaves the cell's text as it is.
	 */
	void updatePlace()
	{
		mSendFrom.setText(Globalhelp.checkNull(param.getFromProvince()) + Globalhelp.checkNull(param.getFromCity())
				+ Globalhelp.checkNull(param.getFromDistrict()) + Globalhelp.checkNull(param.getFromName()));
		mSendTo.setText(Globalhelp.checkNull(param.getToProvince()) + Globalhelp.checkNull(param.getToCity())
				+ Globalhelp.checkNull(param.getToDistrict()) + Globalhelp.checkNull(param.getToName()));
		switch (param.getPreferredType())
		{
		case 1:
			mGoodsType.setText("泡货");
			break;
		case 2:
			mGoodsType.setText("重货");
			break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only an OK result whose data holds an address_choose array is handled here; anything
    	// else goes to the base class.
    	if (resultCode == RESULT_OK && data != null && data.getStringArrayExtra("address_choose") != null)
    	{
    		String[] addressParts = data.getStringArrayExtra("address_choose");
    		// The result must carry activity_param; without it nothing is stored or redrawn. The
    		// address array must hold at least four entries.
    		String p = data.getStringExtra("activity_param");
    		if (p != null)
    		{
    			// "1" fills the departure fields; any other non-null value fills the destination.
    			if (p.equalsIgnoreCase("1"))
    			{
    				param.setFromProvince(addressParts[0]);
    				param.setFromCity(addressParts[1]);
    				param.setFromDistrict(addressParts[2]);
    				param.setFromName(addressParts[3]);
    			}
    			else
    			{
    				param.setToProvince(addressParts[0]);
    				param.setToCity(addressParts[1]);
    				param.setToDistrict(addressParts[2]);
    				param.setToName(addressParts[3]);
    			}
				updatePlace();
    		}
    	}
    	else
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
}
