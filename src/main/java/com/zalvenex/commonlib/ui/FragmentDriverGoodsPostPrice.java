/*
 * Shows an existing quote for a delivery (price with unit, valid hours and note) and lets the user
 * accept it. The Delivery and Quote arrive together as a two-element Object array in the shared
 * intentParam map. Each cell opens ActivityContentInput with a string array, and the edited value
 * returned to onActivityResult is written into the quote before updateData redraws the cells.
 * Confirming checks the price and the valid time, then asks the server to select this quote's
 * driver for the delivery, and closes the screen on success.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverGoodsPostPrice extends CubeFragment implements View.OnClickListener {
	
	LinearLayout ll_price;
	LinearLayout ll_validtime;
	LinearLayout ll_remark;
	Delivery delivery;
    Quote addQuote ;
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_postprice, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}
	
	void initUI(View v)
	{
		v.findViewById(R.id.backbtn).setOnClickListener(this);
		v.findViewById(R.id.confirmbtn).setOnClickListener(this);
		v.findViewById(R.id.goods_price).setOnClickListener(this);
		v.findViewById(R.id.goods_validtime).setOnClickListener(this);
		v.findViewById(R.id.goods_remark).setOnClickListener(this);
		
		((Button)v.findViewById(R.id.confirmbtn)).setText("成交");
				
		ll_price = (LinearLayout)v.findViewById(R.id.goods_price);
		ll_validtime = (LinearLayout)v.findViewById(R.id.goods_validtime);
		ll_remark = (LinearLayout)v.findViewById(R.id.goods_remark);
		
		Globalhelp.updateCellTitle(ll_price, "报价");
		Globalhelp.updateCellTitle(ll_validtime, "有效时间");
		Globalhelp.updateCellTitle(ll_remark, "备注");
		
		Globalhelp.updateCellContentRight(ll_price, true);
		Globalhelp.updateCellContentRight(ll_validtime, true);
		Globalhelp.updateCellContentRight(ll_remark, true);
        // Index 0 must hold the Delivery and index 1 the Quote. A missing entry or a different
        // order fails here with an exception.
        Object []obs=(Object[])(Object[])BenbenApplication.getInstance().intentParam.get("activity_param");
		delivery=(Delivery)obs[0];
		addQuote=(Quote)obs[1];
		updateData();
	}
	
	void updateData()
	{
		// Unit 0 means yuan per ton, 1 per cubic metre and any other value per piece (as the quote
		// and input screens use them), shown to one decimal. For example, 12.34 with unit 0 shows "12.3元/吨".
		Globalhelp.updateCellContent(ll_price, String.format("%.1f%s", addQuote.getPrice(), (addQuote.getPriceUnit()==0?"元/吨":addQuote.getPriceUnit()==1?"元/方":"元/件")));
		Globalhelp.updateCellContent(ll_validtime, String.format("%s小时", addQuote.getValidTime()));
		Globalhelp.updateCellContent(ll_remark, addQuote.getNote());
	}

	public void onClick(View v)
	{
		int resid = v.getId();
		if(resid ==  R.id.backbtn)
		{
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		
		if(resid == R.id.confirmbtn)
		{
			// Both checks run on the local quote, so any values edited through the input screens
			// are what get validated. The request itself sends only the two ids.
			if(addQuote.getPrice()<=0)
			{
				ToastInstance.ShowText("请输入报价");
				return;
			}
			
			if(addQuote.getValidTime()<=0)
			{
				ToastInstance.ShowText("请输入接收时间");
				return;
			}
			
			// The loading indicator is hidden in the callback whatever the outcome.
			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.selectQuote(delivery.getObjectId(), addQuote.getByDriver().getObjectId(), new BenRequestHandler() {
				
				@Override
				public void onRequestEnd4Object(Object obj, Exception error) {
					ToastInstance.Hide();
					if(error==null)
					{
						ToastInstance.ShowText("已选择");
						if(getActivity()!=null)
						{
							((BenbenBaseActivity)getActivity()).activityOut(null);
						}
					}
					else
					{
						ToastInstance.ShowText("提交失败");
					}
				}
				
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception error) {
					}
				});
		}
		
		if(resid == R.id.goods_price)
		{
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			// The input screen gets a kind key, a title, the current value and one extra item,
			// which here is the unit as an integer. The price is sent rounded to one decimal, so
			// 12.34 with unit 1 goes out as 12.3 and 1.
			String [] array = {"content_input_price","参考报价",String.format("%.1f", addQuote.getPrice()),String.format("%d", addQuote.getPriceUnit())};
			intent.putExtra("content_input",array);
        	((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if(resid == R.id.goods_validtime)
		{
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			// For the comment kind, the fourth item is a hint sentence instead of a unit.
			String [] array = {"content_input_comment","有效时间",String.format("%d", addQuote.getValidTime()),"报价信息在这个时间内有效"};
			intent.putExtra("content_input",array);
        	((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if(resid == R.id.goods_remark)
		{
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			String [] array = {"content_input_normal","备注",addQuote.getNote()};
			intent.putExtra("content_input",array);
        	((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{   
        // Only an OK result that carries the content_input array is applied. The request code is
        // not checked, so the kind key in str[0] decides which field changes.
        if( resultCode == Activity.RESULT_OK){
        	if(data!=null && data.getStringArrayExtra("content_input")!=null)
			{

				String [] str = data.getStringArrayExtra("content_input");
				if(str[0].equalsIgnoreCase("content_input_price"))
				{
					// For a price result, str[1] holds the price and str[2] the unit. The other
					// kinds return their value in str[2].
					addQuote.setPrice(Globalhelp.String2Double(str[1]));
					addQuote.setPriceUnit(Globalhelp.String2Int(str[2]));
				}
	        	if(str[0].equalsIgnoreCase("content_input_comment"))
	        	{
	        		addQuote.setValidTime(Globalhelp.String2Int(str[2]));
	        	}
				if(str[0].equalsIgnoreCase("content_input_normal"))
	        	{
					addQuote.setNote(str[2]);
	        	}
				// Redraws after any returned array, even one whose kind matched none of the three
				// keys.
				updateData();
			}
      }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
