/*
 * Shows a list of BBUser drivers with truck photo, certification badge, rank, route, current
 * location with distance from a stored city point, masked plate and truck specs. Data arrives
 * through setUserData or addUserData, and getView recycles rows through Holder, whose reset fills
 * every field from datas on each bind. Tapping a row opens ActivityDriverDetail with the driver
 * id. The call button dials the driver's mobile number unless Utils.turnAutnPop returns true. A
 * nested AsyncTask builds the same route text from a user's two addresses.
 */
package com.zalvenex.commonlib.ui.wuliubu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.widget.CustomImageView;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DriverAdapter extends BaseAdapter {

	private Context context;
	private List<BBUser> datas;
	/**
	 * Formats with one decimal and at least one integer digit, so 7 gives "7.0" and 12.34 gives
	 * "12.3".
	 */
	private DecimalFormat df;

	public DriverAdapter(Context context) {
		this.context = context;
		df = new DecimalFormat("######0.0");
	}

	/**
	 * Keeps the caller's list reference as is; null makes the list count as empty.
	 */
	public void setUserData(List<BBUser> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends for paging and creates the backing list on first use; a null argument makes addAll
	 * throw.
	 */
	public void addUserData(List<BBUser> datas) {
		if (this.datas == null) {
			this.datas = new ArrayList<BBUser>();
		}
		this.datas.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		// Inflates and binds only for a new row; recycled rows reuse the holder from the tag, and
		// reset repaints every field each time.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_driver_item, null);
			holder.bindView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.reset(position);

		return convertView;
	}

	private class Holder {
		CustomImageView imageView;//头像信息
		ImageView iv_status;//认证信息
		TextView namelabel;
		TextView cellphonelabel;
		TextView chehao;//车牌号
		TextView chexing;//车型
		TextView xianlu;//线路
		TextView chechang;//车长
		TextView zaizhong;//载重
		TextView devier_location;//当前位置
		Button callBtn;//拨打电话
		private View itemView;
		private View rank_layout;
		public void bindView(View convertView) {
			this.itemView = convertView;
			imageView = (CustomImageView) convertView.findViewById(R.id.imgview);
			iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			namelabel = (TextView) convertView.findViewById(R.id.namelabel);
			cellphonelabel = (TextView) convertView.findViewById(R.id.cellphonelabel);
			xianlu = (TextView) convertView.findViewById(R.id.xianlu);
			devier_location = (TextView) convertView.findViewById(R.id.devier_location);
			chehao = (TextView) convertView.findViewById(R.id.chehao);
			chexing= (TextView) convertView.findViewById(R.id.chexing);
			chechang = (TextView) convertView.findViewById(R.id.chechang);
			zaizhong = (TextView) convertView.findViewById(R.id.zaizhong);
			callBtn = (Button) convertView.findViewById(R.id.callbtn); 
			rank_layout = convertView.findViewById(R.id.rank_layout);
		}

		public void reset(final int position) {
			// Each user must have a non-null truck, since its fields are read without a check.
			final BBUser user = datas.get(position);
			Truck truck = user.getTruck();
			// With a photo, loads a thumbnail 40dp square, converted to pixels for the screen,
			// passing 50 and "jpg" as the other arguments; without one, shows the default image.
			if(truck.getPhoto()!= null){
			imageView.setImageUrl(truck.getPhoto().getThumbnailUrl(false, ScreenUtils.dip2px(context, 40),
ScreenUtils.dip2px(context, 40), 50, "jpg"));
			}else{
				imageView.setImageResource(R.drawable.img_pic_default);
			}
		   
			imageView.setTag(Integer.valueOf(position));
			// Certification code: 1 shows certified, 2 shows in progress, and 0 or any other value
			// shows not certified.
			if(user.getCertified() == 0)
			{
				iv_status.setImageResource(R.drawable.certificate_no);
			}else if(user.getCertified() == 1)
			{
				iv_status.setImageResource(R.drawable.certificate_already);
			}else if(user.getCertified() == 2)
			{
				iv_status.setImageResource(R.drawable.certificate_ing);
			}
			else
			{
				iv_status.setImageResource(R.drawable.certificate_no);
			}
			namelabel.setText(Globalhelp.checkNull(user.getName()));
			Globalhelp.updateCellRankNew(rank_layout, user.getRank());
			/**
			 * 查找2者之间路程
			 */
			Address fromAddress = user.getFromAddress();
			Address toAddress = user.getToAddress();
		
			// With both addresses present, shows the province and city of each end. It falls back
			// to the nationwide text when either address is missing or the start province is null.
			if(fromAddress != null && toAddress != null)
			{
				if(fromAddress != null && toAddress != null)
				{
					xianlu.setText("找货:"+fromAddress.getProvince()+fromAddress.getCity()+" ----> "+toAddress.getProvince()+toAddress.getCity());
				}
				if(fromAddress.getProvince() == null)
				{
					xianlu.setText("找货:全国" + " ----> " + "全国");
				}
			}
			else
			{
				xianlu.setText("找货:全国" + " ----> " + "全国");
			}
			
			Address currentAddress = user.getCurrentAddress();

			// A missing address or an empty province shows the failure text.
			if(currentAddress == null)
			{
				devier_location.setText("获取位置失败");				
			}		
			else if(TextUtils.isEmpty(currentAddress.getProvince()))
			{
				devier_location.setText("获取位置失败");
			}		
			else
			{
				// A stored city latitude of 0 or a driver GPS latitude of 0 counts as unknown, so
				// the address is shown with a failure suffix instead of a distance.
				if(SettingUtil.getCityLat() == 0 || currentAddress.getGpsData().getLatitude() == 0)
				{
					devier_location.setText(currentAddress.getProvince() + currentAddress.getCity() + currentAddress.getDistrict() + "(获取失败)");
				}				
				else
				{
					Double distance = Utils.getDistance(SettingUtil.getCityLat(),SettingUtil.getCityLon(),
							currentAddress.getGpsData().getLatitude(), currentAddress.getGpsData().getLongitude());
					
					String tempDis = null;
					// Buckets the distance from Utils.getDistance: below 1 shows "<1km", above
					// 2000 shows ">2000km", and anything else is formatted with df, so 35.27 gives
					// "35.3km".
					if(distance < 1)
					{
						tempDis = "<1km";
					}		
					else if(distance > 2000) 
					{
						tempDis = ">2000km";
					}			
					else
					{
						tempDis = String.format("%skm", df.format(distance));
					}
					devier_location.setText(currentAddress.getProvince() + currentAddress.getCity() + currentAddress.getDistrict() + "(" + tempDis + ")");
				}
			}			
			
			// Masks only 7-character plates by replacing the characters at indices 2 to 4 with
			// four asterisks, so "AB123CD" gives "AB****CD". String.replace swaps every occurrence
			// of that substring. A null plate or any other length shows unknown.
			if(truck.getLicenseNumber()!=null&&truck.getLicenseNumber().length()==7){
				chehao.setText(truck.getLicenseNumber().replace(truck.getLicenseNumber().substring(2,5),"****"));
			}else{
				chehao.setText("未知");
			}
			
			// Truck type, length and weight are padded with spaces; length and weight use df.
			chexing.setText(truck.getTruckType()==null?" 未知 ":" "+truck.getTruckType()+" ");
			chechang.setText(" "+df.format(truck.getLength()) + "米 ");
			zaizhong.setText(" " + df.format(truck.getDeadWeight()) + "吨 ");
			
			// Reattached on every reset, so a recycled row opens the current user's detail screen.
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,ActivityDriverDetail.class);
					intent.putExtra("driverId", user.getObjectId());
					intent.putExtra("driver_lc", true);
					((BenbenBaseActivity)context).activityInNew(intent);
				}
			});
			
			callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dials only when turnAutnPop returns false.
					if(!Utils.turnAutnPop(context))
						Globalhelp.callActivity(context, user.getMobilePhoneNumber()); 
				}
			});
		}
	}

	/**
	 * 更新线路
	 */
	class UpdateTextTask extends AsyncTask<BBUser, Integer, List<Address>>{
		/**
		 * Target view, set in the constructor and written only from onPostExecute on the UI
		 * thread.
		 */
		private TextView xianlu;
		
		UpdateTextTask(TextView xianlu){
			this.xianlu = xianlu;
		}

		/**
		 * Only collects the from and to addresses, in that order, so onPostExecute can read index
		 * 0 as from and index 1 as to.
		 */
		@Override
		protected List<Address> doInBackground(BBUser... params) {
			BBUser bbUser = params[0];
			Address fromAddress = bbUser.getFromAddress();
			Address toAddress = bbUser.getToAddress();
			List<Address> data = new ArrayList<>();
			data.add(fromAddress);
			data.add(toAddress);
			return data;
		}
		@Override
		protected void onPostExecute(List<Address> result) {
			// Applies the same route rules as Holder.reset: both addresses with a start province
			// show the route, anything else shows the nationwide text.
			Address fromAddress = result.get(0);
			Address toAddress = result.get(1);
			if(fromAddress != null && toAddress != null)
			{
				if(fromAddress != null && toAddress != null)
				{
					xianlu.setText("找货:"+fromAddress.getProvince()+fromAddress.getCity()+" ----> "+toAddress.getProvince()+toAddress.getCity());
				}
				if(fromAddress.getProvince() == null)
				{
					xianlu.setText("找货:全国" + " ----> " + "全国");
				}
			}
			else
			{
				xianlu.setText("找货:全国" + " ----> " + "全国");
			}
		}
	};
}
