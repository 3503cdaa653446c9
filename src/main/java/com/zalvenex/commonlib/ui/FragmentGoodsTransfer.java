/*
 * Lets the user forward a delivery to other drivers. It takes the Delivery stored in the
 * application's intentParam under "activity_param" and copies its receiver name and phone, id,
 * price, unit and the current user's location into a ForwardDeliveryInfo, which the cells then
 * display. Tapping a cell opens ActivityContentInput or ActivityCommon through activityFragmentIn,
 * and onActivityResult writes the returned values into both objects or replaces one of the three
 * driver lists. The right button sends the ForwardDeliveryInfo through forwardDelivery, either
 * with target group 7 or with the chosen drivers' ids, depending on selectBtn's tag.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.ForwardDeliveryInfo;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentGoodsTransfer extends BaseFragment implements View.OnClickListener {

	Button rightBtn;
	LinearLayout ll_price;
	LinearLayout ll_contact;
	LinearLayout ll_phone;
	RelativeLayout rl_select_head;
	RelativeLayout rl_driver_mine;
	RelativeLayout rl_driver_nearby;
	RelativeLayout rl_driver_free;
	Button selectBtn;
	
	/**
	 * forwardInfo is the request body, filled in by onViewCreated, onActivityResult and onClick;
	 * delivery is the object read from intentParam and is edited in place.
	 */
	ForwardDeliveryInfo forwardInfo;
	Delivery delivery;
	
	/**
	 * There is one list per driver source. getSelectCount sums them, and the send step collects
	 * their object ids in mine, nearby, free order; a picker result replaces a whole list.
	 */
	ArrayList<BBUser>nearbyArray;
	ArrayList<BBUser>mineArray;
	ArrayList<BBUser>freeArray;
	ArrayList<BBUser>mSelectArray;
	
	/**
	 * The lists start empty so that getSelectCount and the send loops work before any picker has
	 * returned.
	 */
	public FragmentGoodsTransfer(){
		forwardInfo = new ForwardDeliveryInfo();
		nearbyArray = new ArrayList<BBUser>();
		mineArray = new ArrayList<BBUser>();
		freeArray = new ArrayList<BBUser>();
		mSelectArray = new ArrayList<BBUser>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goods_forward, null);
		return  v;
	}
	
	@Override
	public void onViewCreated(View v,  Bundle savedInstanceState){
		super.onViewCreated(v, savedInstanceState);
		
		// The back and right buttons both go through this fragment's onClick.
		v.findViewById(R.id.backbtn).setOnClickListener(this);
		v.findViewById(R.id.rightbtn).setOnClickListener(this);
		
		rightBtn = (Button)v.findViewById(R.id.rightbtn);
		ll_price = (LinearLayout)v.findViewById(R.id.transfer_price);
		ll_contact = (LinearLayout)v.findViewById(R.id.transfer_contact);
		ll_phone = (LinearLayout)v.findViewById(R.id.transfer_phone);
		rl_select_head = (RelativeLayout)v.findViewById(R.id.transfer_select);
		rl_driver_mine = (RelativeLayout)v.findViewById(R.id.transfer_driver_mine);
		rl_driver_nearby = (RelativeLayout)v.findViewById(R.id.transfer_driver_nearby);
		rl_driver_free = (RelativeLayout)v.findViewById(R.id.transfer_driver_free);
		
		Globalhelp.updateCellTitle(ll_price,"转发价格");
		Globalhelp.updateCellTitle(ll_contact,"联系人姓名");
		Globalhelp.updateCellTitle(ll_phone,"联系人电话");
		Globalhelp.updateCellTitle(rl_driver_mine,"我的司机");
		Globalhelp.updateCellTitle(rl_driver_nearby,"附近司机");
		Globalhelp.updateCellTitle(rl_driver_free,"空闲司机");
		
		// The choose button sits inside the select header row, and its tag "1" or "2" drives both
		// the toggle icon and the send mode.
		selectBtn = (Button)rl_select_head.findViewById(R.id.choosebtn);
		selectBtn.setTag("1");
		ll_price.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		rl_driver_mine.setOnClickListener(this);
		rl_driver_nearby.setOnClickListener(this);
		rl_driver_free.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		// The tag ends as "2", so until the user toggles choosebtn, sending uses target group 7
		// and skips the empty-selection check.
		selectBtn.setTag("2");
		
		// The Delivery must already be in intentParam under "activity_param" when the view is
		// created, because updatePrice and the lines below dereference it at once.
		delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
		updatePrice();
		
		forwardInfo.setReceiverName(delivery.getReceiverName());
		Globalhelp.updateCellContent(ll_contact, delivery.getReceiverName());
		forwardInfo.setReceiverPhone(delivery.getReceiverPhone());
		Globalhelp.updateCellContent(ll_phone, delivery.getReceiverPhone());
		
		
		forwardInfo.setDeliveryId(delivery.getObjectId());
		forwardInfo.setForwardPrice(delivery.getPrice());
		forwardInfo.setForwardPriceUnit(delivery.getPriceUnit());
		forwardInfo.setCurLocation(((BBUser)BBUser.getCurrentUser()).getCurrentLocation());
		
	}
	
	
	/**
	 * Unit 0 is shown per ton, 1 per cubic metre and any other unit per piece, with one decimal; for
	 * example price 12.34 with unit 0 shows "12.3元/吨".
	 */
	private void updatePrice(){
		if (delivery.getPriceUnit()==0)
			Globalhelp.updateCellContent(ll_price,String.format("%.1f元/吨", delivery.getPrice()));
		else
			Globalhelp.updateCellContent(ll_price,String.format(delivery.getPriceUnit()==1?"%.1f元/方":"%.1f元/件", delivery.getPrice()));
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Each block below tests resid on its own, and at most one of them matches a given view
		// id.
		final int resid = v.getId();
		
		if (resid==R.id.backbtn){
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		
		if (resid==R.id.choosebtn){
			// Tag "1" switches to the choose_b icon and tag "2"; tag "2" switches back. setBounds
			// is needed because setCompoundDrawables draws using the drawable's own bounds.
			if (selectBtn.getTag().equals("1")){
				Drawable drawable= getResources().getDrawable(R.drawable.choose_b);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				selectBtn.setCompoundDrawables(drawable, null, null, null);
				selectBtn.setTag("2");
			}else{
				Drawable drawable= getResources().getDrawable(R.drawable.choose_a);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				selectBtn.setCompoundDrawables(drawable, null, null, null);
				selectBtn.setTag("1");
			}
		}
		
		
		if (resid== R.id.rightbtn){
			// In tag "1" mode at least one driver must be selected; otherwise a toast is shown and
			// no request is sent.
			if (selectBtn.getTag().equals("1")){
				if (this.getSelectCount()==0){
					 ToastInstance.ShowText("请选择转发对象");
					 return;
				}
			}
			
			if (selectBtn.getTag().equals("2"))
			{
				forwardInfo.setTargetGroup(7);
			}else
			{
				// For example, two drivers in mine and one in free give a list of three object ids
				// in mine, nearby, free order.
				ArrayList<String> list = new ArrayList<String>();
				
				for(BBUser bb:this.mineArray){
		    		list.add(bb.getObjectId());
		    	}
				
				for(BBUser bb:this.nearbyArray){
					list.add(bb.getObjectId());
		    	}
				
				for(BBUser bb:this.freeArray){
					list.add(bb.getObjectId());
		    	}
				forwardInfo.setTargetDriverList(list);
			}
			
			ToastInstance.ShowLoading1();
			// The handler hides the loading indicator. On success it leaves the activity, but only
			// while the fragment is still attached; on failure it stays so the user can send
			// again.
			BenbenApplication.getInstance().benRequestManager.forwardDelivery(forwardInfo, new BenRequestHandler() {
				@Override
				public void onRequestEnd4Object(Object obj, Exception ex) {
					ToastInstance.Hide();
					if (ex==null){
						ToastInstance.ShowText("转发成功");
						if (getActivity() != null)
							((BenbenBaseActivity)getActivity()).activityOut(null);
					}else
						ToastInstance.ShowText("转发失败");
				}
				
				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				}
			});
		}
		
		
		
		if (resid == R.id.transfer_price){
			//去到报价页面
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			// The array holds the key, the title, the price with one decimal and the unit as an
			// integer string; for example, price 12.34 with unit 1 sends "12.3" and "1".
			String[] array = {"content_input_price","转发报价",String.format("%.1f", delivery.getPrice()),String.format("%d", delivery.getPriceUnit())};	
			intent.putExtra("content_input", array);
			
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if (resid == R.id.transfer_contact){
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			// The fourth element carries this cell's view id as text, so onActivityResult can tell
			// which field came back.
			String[] array = {"content_input_normal","联系人姓名",delivery.getReceiverName(),String.valueOf(R.id.transfer_contact)};	
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if (resid == R.id.transfer_phone){
			Intent intent = new Intent(getActivity(),ActivityContentInput.class);
			String[] array = {"content_input_normal","联系人电话",delivery.getReceiverPhone(),String.valueOf(R.id.transfer_phone)};	
			intent.putExtra("content_input", array);
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if (resid == R.id.transfer_driver_mine){
			Intent intent = new Intent(getActivity(),ActivityCommon.class);
			// All three driver cells send the same driver_follow_type and differ only in
			// activity_param "0", "1" or "2". The same indices come back as driver_choose.
			intent.putExtra("driver_follow_type", String.valueOf(170));
			intent.putExtra("activity_param", "0");
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if (resid == R.id.transfer_driver_nearby){
			Intent intent = new Intent(getActivity(),ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(170));
			intent.putExtra("activity_param", "1");
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		if (resid == R.id.transfer_driver_free){
			Intent intent = new Intent(getActivity(),ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(170));
			intent.putExtra("activity_param", "2");
			((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
		}
		
	}
	
	
	/**
	 * Null lists are skipped because a picker result can replace a list with whatever intentParam
	 * holds.
	 */
	int getSelectCount(){
		int res=0;
		if (mineArray!=null) res += mineArray.size();
		if (nearbyArray!=null) res += nearbyArray.size();
		if (freeArray!=null) res += freeArray.size();
		
		return res;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results with data are handled, and super is called either way.
		if (resultCode==Activity.RESULT_OK && data!=null) {
			if (data.getStringArrayExtra("content_input") != null) {
				String[] content = data.getStringArrayExtra("content_input");
				// A price result carries the price in content[1] and the unit in content[2]. For
				// example, "15" and "0" set 15.0 per ton in both objects, and the cell then shows
				// "15.0元/吨".
				if (content[0].equalsIgnoreCase("content_input_price")) {
					forwardInfo.setForwardPrice(Globalhelp.String2Double(content[1]));
					forwardInfo.setForwardPriceUnit(Globalhelp.String2Int(content[2]));
					delivery.setPrice(Globalhelp.String2Double(content[1]));
					delivery.setPriceUnit(Globalhelp.String2Int(content[2]));
					updatePrice();
				}
				if (content[0].equalsIgnoreCase("content_input_normal")) {
					// content[3] is the view id sent out with the request, and content[2] is the
					// edited value.
					int id = Globalhelp.String2Int(content[3]);
					if (id == R.id.transfer_contact) {
						forwardInfo.setReceiverName(content[2]);
						delivery.setReceiverName(content[2]);
						Globalhelp.updateCellContent(ll_contact, delivery.getReceiverName());
					}
					if (id == R.id.transfer_phone) {
						forwardInfo.setReceiverPhone(content[2]);
						delivery.setReceiverPhone(content[2]);
						Globalhelp.updateCellContent(ll_phone, delivery.getReceiverPhone());
					}
				}
			}
			
			// driver_choose "0", "1" or "2" chooses which list to replace from intentParam
			// "activity_param1". Any other value replaces nothing, but the header count is still
			// refreshed.
			if (data.getStringExtra("driver_choose")!=null){
				String get = data.getStringExtra("driver_choose");
				int type = Globalhelp.String2Int(get);
				switch (type) {
				case 0://我的司机
					mineArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param1");
					break;
				case 1://附近司机
					nearbyArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param1");
					break;
				case 2://空闲司机
					freeArray = (ArrayList<BBUser>) BenbenApplication.getInstance().intentParam.get("activity_param1");
					break;
				default:
					break;
				}
				
				// The header shows the total in parentheses; for example, two mine plus one nearby
				// gives "(3)". A total of zero shows the bare title.
				int count=this.getSelectCount();
				if (count==0)
					Globalhelp.updateCellTitle(rl_select_head, "转发对象");
				else{
					Globalhelp.updateCellTitle(rl_select_head, "转发对象("+count+")");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
