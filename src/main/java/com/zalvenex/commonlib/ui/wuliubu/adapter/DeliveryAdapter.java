/*
 * Renders a list of Delivery records as rows of layout_delivery_item, and deliveryType decides
 * which badges, buttons and detail screen each row gets. Callers fill the list with
 * setDeliveryData or addDeliveryData, and should set the type before rows are first created,
 * because Holder reads it both when binding views and on every reset. In type 1, each row has a
 * top button and a delete button. The top button moves the item to the front after a successful
 * server call; the delete button sends status -1 after a confirm dialog and removes the item.
 * Tapping a row puts the delivery in the application's shared param map and opens ActivityCommon
 * with a type code.
 */
package com.zalvenex.commonlib.ui.wuliubu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.widget.CommonButton;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryAdapter extends BaseAdapter {

	private Context context;
	private List<Delivery> datas;
	/**
	 * Row mode. The code branches on 0, 1 and 2, and the value drives badge visibility, the action
	 * buttons, the bottom bar and the extras sent on a row tap.
	 */
	private int deliveryType;
	
	public DeliveryAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list reference as is, so later changes the caller makes to that list show
	 * up on the next redraw; passing null makes the list count as empty.
	 */
	public void setDeliveryData(List<Delivery> datas)
	{
		this.datas = datas;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends for paging and creates the backing list when none is set yet, so the first add works
	 * without setDeliveryData; a null argument makes addAll throw.
	 */
	public void addDeliveryData(List<Delivery> datas)
	{
		if(this.datas == null)
		{
			this.datas = new ArrayList<Delivery>();
		}
		this.datas.addAll(datas);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates and binds only when there is no recycled row; otherwise it reuses the holder
		// kept in the view's tag. reset runs on every call because a recycled row still shows the
		// previous item's text, listeners and visibility.
		if(convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.layout_delivery_item, null);
			holder.bindView(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}
		
		holder.reset(position);
		
		return convertView;
	}
	
	public void setDeliveryType(int type)
	{
		this.deliveryType = type;
	}
	
	/**
	 * Holds one row's child views; as an inner class it reads the adapter's datas, deliveryType
	 * and context directly.
	 */
	private class Holder
	{
		private View view;
		private View bottom_layout;
		private LineView line_view;
		private TextView delivery_info_tv;
		private TextView time_tv;
		private TextView num_tv;
		private ImageView tips_img;
		private ImageView tips_top_img;
		private CommonButton up_btn;
		private CommonButton delete_btn;
		
		public void bindView(View convertView)
		{
			this.view = convertView;
			bottom_layout = view.findViewById(R.id.bottom_layout);
			delivery_info_tv = (TextView)convertView.findViewById(R.id.delivery_info_tv);
			time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			num_tv = (TextView)convertView.findViewById(R.id.num_tv);
			line_view = (LineView)convertView.findViewById(R.id.line_view);
			up_btn = (CommonButton)convertView.findViewById(R.id.up_btn);
			delete_btn = (CommonButton)convertView.findViewById(R.id.delete_btn);
			tips_img = (ImageView)convertView.findViewById(R.id.tips_img);
			tips_top_img = (ImageView)convertView.findViewById(R.id.tips_top_img);
			// Sets initial visibility by mode: type 1 shows the bottom bar and hides the top
			// badge, type 0 hides both, and any other type shows the top badge and hides the bar.
			// reset later overrides the bar, and for type 0 the top badge, on every bind.
			if(deliveryType != 1)
			{
				if(deliveryType == 0)
				{
					tips_top_img.setVisibility(View.GONE);
				}
				else
				{
					tips_top_img.setVisibility(View.VISIBLE);
				}
				bottom_layout.setVisibility(View.GONE);
			}
			else
			{
				tips_top_img.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		
		public void reset(final int position)
		{
			// position must be below getCount(), or get throws.
			final Delivery delivery = datas.get(position);
			line_view.setAddress(delivery.getSendFrom(), delivery.getSendTo(), delivery);
			// A quote count of 0 uses INVISIBLE rather than GONE, so the row keeps its space and
			// the layout does not shift between rows.
			if(delivery.getQuoteNum() == 0)
			{
				num_tv.setVisibility(View.INVISIBLE);
			}
			else
			{
				num_tv.setVisibility(View.VISIBLE);
				num_tv.setText(""+delivery.getQuoteNum());
			}
			Utils.setDeliveryInfo(delivery, delivery_info_tv);
			// Shows the relative date of the last update followed by a suffix; checkNull guards
			// the date text.
			time_tv.setText(Globalhelp.checkNull(DateUtil.getRecentDate(delivery.getUpdatedAt())) + "更新");
			// For any type other than 0, both badges show the source image when the delivery has
			// no parent and the forward image when it has one. For type 0, only the top badge is
			// used: it shows forward_new when isForward is true and is hidden otherwise.
			if(deliveryType != 0)
			{
				if(delivery.getParent() == null)
				{
					tips_img.setImageResource(R.drawable.source);
				}else
				{
					tips_img.setImageResource(R.drawable.forward);
				}
				
				if(delivery.getParent() == null)
				{
					tips_top_img.setImageResource(R.drawable.source);
				}else
				{
					tips_top_img.setImageResource(R.drawable.forward);
				}
			}
			else
			{
				if(delivery.isForward())
				{
					tips_top_img.setImageResource(R.drawable.forward_new);
					tips_top_img.setVisibility(View.VISIBLE);
				}
				else
				{
					tips_top_img.setVisibility(View.GONE);
				}
			}
			
			// Only type 1 rows get the top and delete buttons. Their listeners are reattached on
			// each reset, so a recycled row acts on its current delivery and position.
			if(deliveryType == 1)
			{
				up_btn.setVisibility(View.VISIBLE);
				up_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refreshDelivery(delivery.getObjectId(), position);
					}
				});
				
				delete_btn.setVisibility(View.VISIBLE);
				delete_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Delete asks for confirmation first; both buttons dismiss the dialog, and
						// only the positive button calls deleteDelivery.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("提示");
						builder.setMessage("是否确认撤单?");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								deleteDelivery(delivery);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				});
			}
			else
			{
				delete_btn.setVisibility(View.GONE);
				up_btn.setVisibility(View.GONE);
			}
			
			// Passes the delivery to the next screen through the application-wide intentParam map
			// under "activity_param" instead of through the Intent. context must be a
			// BenbenBaseActivity, or the cast throws on tap.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,ActivityCommon.class);
					// Type 0 sends code 161; every other type sends 12, and type 2 also sets
					// is_finish.
					if(deliveryType == 0)
					{   
						intent.putExtra("driver_follow_type", String.valueOf(161));
					}else{
						if(deliveryType==2){
							intent.putExtra("is_finish", true);

						}
						intent.putExtra("driver_follow_type", String.valueOf(12));
					}
					BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
					((BenbenBaseActivity)context).activityIn(intent);
				}
			});
			
			// Sets the bottom bar on every bind: hidden for types 0 and 2, shown otherwise,
			// overriding what bindView chose.
			if(deliveryType == 0 || deliveryType == 2)
			{
				bottom_layout.setVisibility(View.GONE);
			}
			else
			{
				bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Captures the item object at click time rather than reusing the position later. On
		 * success, that object moves to index 0 if it is still in the list: for example, topping C
		 * in [A,B,C] gives [C,A,B]. On failure, a toast is shown.
		 */
		private void refreshDelivery(final String deliveryId, final int position)
		{
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("deliveryId", deliveryId);
			final Delivery temp = datas.get(position);
			BenbenApplication.getInstance().benRequestManager.request("benRefreshDelivery",
					param, new RequestCallback() {
						@Override
						public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
							if(ex == null)
							{
								// remove returns false when the object is no longer in the list,
								// for example after setDeliveryData replaced it, and then nothing
								// is re-added.
								if(datas != null && datas.remove(temp))
								{
									datas.add(0, temp);
								}
								notifyDataSetChanged();
							}else
							{
								Utils.showToast(context, "置顶失败");
							}
						}
						@Override
						public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {}
			});
		}
		
		/**
		 * Sends -1 as the delivery's new status; on success it removes the object from the current
		 * list by equality and redraws, otherwise it only shows a toast.
		 */
		private void deleteDelivery(final Delivery delivery)
		{
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("deliveryId", delivery.getObjectId());
			param.put("deliveryStatus", -1);
			BenbenApplication.getInstance().benRequestManager.request("benUpdateDeliveryStatus",
					param, new RequestCallback() {
						@Override
						public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
							if(ex == null)
							{
								datas.remove(delivery);
								notifyDataSetChanged();
								Utils.showToast(context, "撤单成功");
							}else
							{
								Utils.showToast(context, "撤单失败");
							}
						}
						@Override
						public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {}
			});
		}
	}
}
