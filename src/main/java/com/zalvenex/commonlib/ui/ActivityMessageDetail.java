/*
 * Shows one broadcast message: its publisher cell and its content. The broadcast is read from the
 * application's shared intentParam map. Tapping the publisher opens the driver detail screen when
 * there is no logistics-center publisher, and otherwise opens ActivityCommon with that center
 * passed through the same map.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.util.Globalhelp;

public class ActivityMessageDetail extends BenbenBaseActivity {

	Broadcast broadcast;
	TextView tvContent;
	LinearLayout ll_publisher;
	private Button deletebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// The broadcast comes through the application's intentParam map, not the intent, so it
		// must be put there before this screen starts; without it the screen closes.
		broadcast = (Broadcast) BenbenApplication.getInstance().intentParam.get("activity_param");
		if (broadcast == null) {
			finish();
			return;
		}
		initUI();
	}

	void initUI() {
		findViewById(R.id.backbtn).setOnClickListener(this);
		ll_publisher = (LinearLayout) findViewById(R.id.message_publisher);
		ll_publisher.setOnClickListener(this);
		
		tvContent = (TextView) findViewById(R.id.message_content);
		
		Globalhelp.updateCellTitle(ll_publisher, "发布者");
		// With a center publisher the cell shows "center(user)", so the publisher user must also
		// be set; with neither publisher the cell content is left unset.
		if(broadcast.getPublisherLC() !=null){
			Globalhelp.updateCellContent(ll_publisher, Globalhelp.checkNull(broadcast.getPublisherLC().getName()) + "(" + Globalhelp.checkNull(broadcast.getPublisherUser().getName()) + ")");
		}else if(broadcast.getPublisherUser() != null){
			Globalhelp.updateCellContent(ll_publisher, Globalhelp.checkNull(broadcast.getPublisherUser().getName()));
		}
		tvContent.setText(broadcast.getContent());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resid = v.getId();
		if (resid == R.id.message_publisher) {
			if (broadcast.getPublisherLC() == null)
			{
				// The user's id goes as driverId, and driver_lc is false.
				Intent intent = new Intent(this, ActivityDriverDetail.class);
				intent.putExtra("driverId", broadcast.getPublisherUser().getObjectId());
				intent.putExtra("driver_lc", false);
				activityIn(intent);
			}
			else
			{
				Intent intent = new Intent(this, ActivityCommon.class);
				// The follow type is sent as the string "8" with the flags {false, true}.
				intent.putExtra("driver_follow_type", String.valueOf(8));
				boolean[] flags = {false, true};
				intent.putExtra("activity_param", flags);
				// The center is stored under activity_param, the same key this screen reads its
				// broadcast from, so the broadcast entry is overwritten.
				BenbenApplication.getInstance().intentParam.put("activity_param", broadcast.getPublisherLC());
				activityIn(intent);
			}
		}
		if(resid == R.id.deletebtn){
		}
	}

}
