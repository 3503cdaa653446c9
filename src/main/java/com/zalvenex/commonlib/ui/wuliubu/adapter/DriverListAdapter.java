/*
 * Lists the Quote records for one Delivery. Each row shows the price, marked as a deal when status
 * is 1, plus the quoting driver's icon, name, plate, quote time and a call button.
 * setDriverListData supplies the quotes and setDelivery the delivery they belong to, and row taps
 * do nothing until the delivery is set. While the delivery is in the no-receive-order state or has
 * status 0, a tap opens ActivityCommon with code 14 and passes the delivery and quote through the
 * application's param map. Otherwise, a tap opens the driver's detail screen.
 */
package com.zalvenex.commonlib.ui.wuliubu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.widget.RoundAngleImageView;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;

import java.text.DecimalFormat;
import java.util.List;

public class DriverListAdapter extends BaseAdapter {
	private Context context;
	private List<Quote> arrayList;
	private Delivery delivery;
	private DecimalFormat df = new DecimalFormat("######0.0");

	public DriverListAdapter(Context context) {
		this.context = context;
	}

	// 提供一个set方法获取要展示的数据
	public void setDriverListData(List driverListData) {
		// Accepts a raw List, but getView reads its elements as Quote, so any other element type
		// fails when the row is bound.
		this.arrayList = driverListData;
		this.notifyDataSetChanged();
	}

	// 实现getCount方法返回数据条数
	@Override
	public int getCount() {
		if (arrayList != null && arrayList.size() > 0) {
			return this.arrayList.size();
		} else {
			return 0;
		}
	}

	// 每一个postion项都是从集合中选择
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this expects a non-null list and a valid position.
		return arrayList.get(position);
	}

	// 集合的下标就是Id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder viewholder;
		final Quote quote  = arrayList.get(position);
		if(convertView == null)
		{
			viewholder = new viewHolder();
			//1.准备好一个viewHolder容器，然后使用引入View来放置这个容器
			convertView = View.inflate(context, R.layout.driver_list_items, null);
			//2.然后使用findViewById来获取每个子View对象,减少不必要的轮循查找
			viewholder.name_label = (TextView) convertView.findViewById(R.id.name_label);
			viewholder.name_status = (TextView) convertView.findViewById(R.id.name_status);
			viewholder.content_label = (TextView) convertView.findViewById(R.id.content_label);
			viewholder.cell_phone_label = (TextView) convertView.findViewById(R.id.cell_phone_label);
			viewholder.imgview = (RoundAngleImageView) convertView.findViewById(R.id.imgview);
			viewholder.call_btn = (Button) convertView.findViewById(R.id.call_btn);
			//3.将容器存放到converView中
			convertView.setTag(viewholder);
		}else{
			viewholder = (viewHolder)convertView.getTag();
		}
		// 4.通过viewHolder对象获取中需要呈现的内容
		if(arrayList.size()==0){
		}else{
			// Status 1 marks a deal, and the price is formatted with df, so 350 is shown as 350.0
			// inside the deal text.
			if(arrayList.get(position).getStatus()==1){
				viewholder.name_status.setText("已成交("+df.format(arrayList.get(position).getPrice())+"元)");
			}else{
				viewholder.name_status.setText(df.format(arrayList.get(position).getPrice())+"元");
			}
			
			// Driver fields are filled only when the quote has a driver, and the plate text is set
			// only when that driver has an icon.
			if(arrayList.get(position).getByDriver()!=null){
				final BBUser user = arrayList.get(position).getByDriver();
				Truck truck = arrayList.get(position).getTruck();
				if(user.getIcon()!=null){
					// Loads a 200x200 icon thumbnail; getDisplayCarNo formats the plate after
					// checkNull.
					viewholder.imgview.setImageUrl(user.getIcon().getThumbnailUrl(false,200,200));
					viewholder.content_label.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(truck.getLicenseNumber())));
				}else{
					viewholder.imgview.setImageResource(R.drawable.head_default);
	
				}
				viewholder.name_label.setText(Globalhelp.checkNull(user.getName()));
				// The phone label shows the quote's creation date.
				viewholder.cell_phone_label.setText(Globalhelp.checkNull(DateUtil.getDateString(arrayList.get(position).getCreatedAt())));
				viewholder.call_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Globalhelp.callActivity(context,
								user.getMobilePhoneNumber());					
					}
				});
			}		
		}
		// Reattached on every bind and reads the delivery at click time, so a setDelivery call
		// made after rows are drawn still takes effect.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delivery !=null)
				{
					// Either the NoRecvOrder ordinal or a literal 0 counts as open for choosing a
					// driver.
					if(delivery.getStatus() == Delivery.DeliveryStatue.NoRecvOrder.ordinal() || delivery.getStatus() == 0)
					{
						Intent intent =new Intent(context, ActivityCommon.class);
						intent.putExtra("driver_follow_type", String.valueOf(14));
						// Passes a two-element array, delivery first and quote second; the
						// receiving screen must read it in that order.
						Object[] obs = {delivery,arrayList.get(position)};
						BenbenApplication.getInstance().intentParam.put("activity_param", obs);
						((BenbenBaseActivity)context).activityIn(intent);
					}else{
						Intent intent =new Intent(context, ActivityDriverDetail.class);
						intent.putExtra("driverId", arrayList.get(position).getByDriver().getObjectId());
						intent.putExtra("driver_lc", true);
						((BenbenBaseActivity)context).activityIn(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Its fields are filled once, when a row is inflated, and reused for every bind of that row.
	 */
	private class viewHolder {
		TextView name_label;
		TextView cell_phone_label;
		TextView content_label;
		TextView name_status;
		RoundAngleImageView imgview;
		Button call_btn;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	/**
	 * Does not call notifyDataSetChanged, because the delivery only affects tap handling, not what
	 * rows display.
	 */
	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}
}
