/*
 * A quote form for a delivery. It reads the Delivery and Quote from the application's intentParam
 * map and shows price, valid time and remark cells. A quote with no objectId is editable: each
 * cell opens ActivityContentInput, onActivityResult writes the answer into addQuote, and
 * updateData redraws. Confirm checks the price, defaults the valid time to 4, and sends addQuote;
 * success sets BenbenApplication.IsPriceDelivery and leaves. A quote that already has an objectId
 * is read-only.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityDriverGoodsPostPrice extends BenbenBaseActivity {

	private Delivery delivery;
	/**
	 * Replaced in initUI by the quote from intentParam, which may be null; every cell reader below
	 * assumes it is not.
	 */
	private Quote addQuote = new Quote();
	private  LinearLayout ll_price;
	private  LinearLayout ll_validtime;
	private  LinearLayout ll_remark;
	private boolean isReceived=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_goods_postprice);
		isReceived=getIntent().getBooleanExtra("is_received", false);
        initUI();
	}
	
	void initUI(){
		findViewById(R.id.backbtn).setOnClickListener(this);
		
		ll_price = (LinearLayout)findViewById(R.id.goods_price);
		ll_validtime = (LinearLayout)findViewById(R.id.goods_validtime);
		ll_remark = (LinearLayout)findViewById(R.id.goods_remark);
		
		Globalhelp.updateCellTitle(ll_price, "报价");
		Globalhelp.updateCellTitle(ll_validtime, "有效时间");
		Globalhelp.updateCellTitle(ll_remark, "备注");
		
		// The caller must put both objects into the shared intentParam map under these keys before
		// starting this activity.
		delivery = (Delivery)( BenbenApplication.getInstance().intentParam.get("activity_param"));
		addQuote = (Quote)( BenbenApplication.getInstance().intentParam.get("activity_param2"));
		if (delivery!=null) {
			if(addQuote != null) {
				// Only a new quote is seeded with the delivery's price and unit; an existing quote
				// keeps its own values.
				if (TextUtils.isEmpty(addQuote.getObjectId())) {
					addQuote.setPriceUnit(delivery.getPriceUnit());
					addQuote.setPrice(delivery.getPrice());
				}
				
				// Set for new and existing quotes alike, so the request always links the quote to
				// this delivery.
				addQuote.setDeliveryId(delivery.getObjectId());
			} 
		}
		
		updateData();
	}
	private void updateData() {
		
		if (addQuote!=null) {
			// Unit code 0 shows per ton, 1 per cubic meter, and any other value per piece. For
			// example price 120 with unit 1 shows "120.0元/方".
			if (addQuote.getPriceUnit() == 0) {
				Globalhelp.updateCellContent(ll_price, String.format("%.1f%s", addQuote.getPrice(), "元/吨"));
			} else if (addQuote.getPriceUnit() == 1) {
				Globalhelp.updateCellContent(ll_price, String.format("%.1f%s", addQuote.getPrice(),"元/方"));
			} else {
				Globalhelp.updateCellContent(ll_price, String.format("%.1f%s", addQuote.getPrice(), "元/件"));
			}
			// A stored 0 is shown as 4 hours, the same default confirm applies before sending.
			Globalhelp.updateCellContent(ll_validtime, String.format("%s小时", addQuote.getValidTime() == 0 ? 4 : addQuote.getValidTime()));
			Globalhelp.updateCellContent(ll_remark, addQuote.getNote() == null ? "" : addQuote.getNote());
			
			// An existing quote hides confirm and turns off the right-hand content and arrows; no
			// cell listeners are attached in this branch, so the cells cannot be edited.
			if (!TextUtils.isEmpty(addQuote.getObjectId())) {
				findViewById(R.id.confirmbtn).setVisibility(View.GONE);
				
				Globalhelp.updateCellContentRight(ll_price, false);
				Globalhelp.updateCellContentRight(ll_validtime, false);
				Globalhelp.updateCellContentRight(ll_remark, false);
				
				Globalhelp.updateCellArrow(ll_price, false);
				Globalhelp.updateCellArrow(ll_validtime, false);
				Globalhelp.updateCellArrow(ll_remark, false);
				
			} else {
				findViewById(R.id.confirmbtn).setOnClickListener(this);
				findViewById(R.id.goods_price).setOnClickListener(this);
				findViewById(R.id.goods_validtime).setOnClickListener(this);
				findViewById(R.id.goods_remark).setOnClickListener(this);
				
				Globalhelp.updateCellContentRight(ll_price, true);
				Globalhelp.updateCellContentRight(ll_validtime, true);
				Globalhelp.updateCellContentRight(ll_remark, true);
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resid = v.getId();
		if(resid == R.id.confirmbtn){
			if(addQuote != null){
				// A price of 0 or less is rejected before any request is sent.
				if(addQuote.getPrice() <= 0){
					ToastInstance.ShowText("请输入报价");
					return;
				} 
				if(addQuote.getValidTime() == 0){
					addQuote.setValidTime(4);
				}
			}
			// The loading indicator is hidden again at the start of the callback, on success and
			// on failure.
			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.addQuote(addQuote, new BenRequestHandler(){

				@Override
				public void onRequestEnd4Object(Object obj, Exception error) {
					 ToastInstance.Hide();
					if (error == null) {
						 ToastInstance.ShowText("报价成功");
						 BenbenApplication.IsPriceDelivery = true;
						 activityOut(null);
					}
					else
						ToastInstance.ShowText("报价失败");
					
				}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception error) {
					
				}
				
			});
		}
		if(resid == R.id.goods_price){
			Intent intent = new Intent(this, ActivityContentInput.class);
			// Slots hold the tag, title, price to one decimal and unit code. onActivityResult
			// matches the result by the tag in slot 0.
			String[] array = {"content_input_price", "参考报价", String.format("%.1f", addQuote.getPrice()), 
					String.format("%d", addQuote.getPriceUnit())};
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_limit", 6);
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			activityIn(intent);
		}
		if(resid == R.id.goods_validtime){
			Intent intent = new Intent(this, ActivityContentInput.class);
			// An unset valid time is offered as 4, matching what updateData displays.
			String[] array = {"content_input_comment", "有效时间", String.format("%d",
					addQuote.getValidTime() == 0 ? 4 : addQuote.getValidTime()), "报价信息在这个时间内有效"};
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			activityIn(intent);
		}
		
		if(resid == R.id.goods_remark){
			Intent intent = new Intent(this, ActivityContentInput.class);
			String[] array = { "content_input_normal", "备注", addQuote.getNote()};
			intent.putExtra("content_input", array);
			activityIn(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tag in slot 0 picks the field. A price result carries the price in slot 1 and the
		// unit in slot 2; valid time and note results carry their value in slot 2.
		if(resultCode == RESULT_OK && data != null && data.getStringArrayExtra("content_input") != null){
			String[] str = data.getStringArrayExtra("content_input");
			if(str[0].equalsIgnoreCase("content_input_price")){
				addQuote.setPrice(Globalhelp.String2Double(str[1]));
				addQuote.setPriceUnit(Globalhelp.String2Int(str[2]));
			} 
			if(str[0].equalsIgnoreCase("content_input_comment")){
				addQuote.setValidTime(Globalhelp.String2Int(str[2]));
			}
			if(str[0].equalsIgnoreCase("content_input_normal")){
				addQuote.setNote(str[2]);
			}
			// Redraws the cells after any update, so the text shown matches addQuote.
			updateData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
