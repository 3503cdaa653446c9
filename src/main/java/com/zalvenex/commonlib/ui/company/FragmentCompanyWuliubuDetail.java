/*
 * Shows the details of a logistics center taken from the application's shared intentParam map
 * under "activity_param". It fills labeled cells with the admin name, address, phone, introduction
 * and rank, and loads the logo. It then asks the server whether the user follows the center and
 * records the answer in the follow button's tag ("1" not followed, "2" followed), which onClick
 * later reads to choose between following and unfollowing.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentCompanyWuliubuDetail extends CubeFragment implements View.OnClickListener{

	/**
	 * Returns no view; the layout is inflated in the onCreateView override below instead.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout params from the XML are not
		// applied against a container.
		return inflater.inflate(R.layout.fragment_company_wuliubu_detail, null);
	}

	Button followBtn;
	LinearLayout ll_admin;
	LinearLayout ll_address;
	LinearLayout ll_phone;
	LinearLayout ll_detail;
	LinearLayout ll_rank;
	ImageView iv_logo;
	LogisticsCenter mCenter;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.backbtn).setOnClickListener(this);
		view.findViewById(R.id.rightbtn).setOnClickListener(this);
		view.findViewById(R.id.followbtn).setOnClickListener(this);
		followBtn = (Button) view.findViewById(R.id.followbtn);
		ll_admin = (LinearLayout) view.findViewById(R.id.wuliubu_admin);
		ll_address = (LinearLayout) view.findViewById(R.id.wuliubu_address);  
		ll_phone = (LinearLayout) view.findViewById(R.id.wuliubu_phone);
		ll_detail = (LinearLayout) view.findViewById(R.id.wuliubu_detail);
		ll_rank = (LinearLayout) view.findViewById(R.id.rank);
		
		iv_logo = (ImageView)view.findViewById(R.id.wuliubu_img); 
		
		Globalhelp.updateCellArrow(ll_admin, false);
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_phone, false);
		Globalhelp.updateCellArrow(ll_detail, false);
		
		Globalhelp.updateCellTitle(ll_admin, "管理员");
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_phone, "电话");
		Globalhelp.updateCellTitle(ll_detail, "简介");
		Globalhelp.updateCellTitle(ll_rank, "星级");
		
		// The center must already be in intentParam before this fragment is shown; if the entry is
		// absent, the getter calls that follow throw a NullPointerException.
		mCenter = (LogisticsCenter)BenbenApplication.getInstance().intentParam.get("activity_param");
		Globalhelp.updateCellContent(ll_admin, Globalhelp.checkNull(mCenter.getCreatedByData().getName()));
		// Adds the location icon to the address cell's content text, as the next pic call does for
		// the phone cell.
		pic(ll_address, R.drawable.icon_location);
		Globalhelp.updateCellContent(ll_address, Globalhelp.checkNull(mCenter.getAddress()));
		pic(ll_phone, R.drawable.icon_call);
		Globalhelp.updateCellContent(ll_phone, Globalhelp.checkNull(mCenter.getPhone()));
		Globalhelp.updateCellContent(ll_detail, Globalhelp.checkNull(mCenter.getIntroduction()));
		Globalhelp.updateCellRank(ll_rank, mCenter.getRank());
		
		Globalhelp.loadImg(iv_logo, Globalhelp.getAVFileUrl(mCenter.getLogo()));
		
		BenbenApplication.getInstance().benRequestManager.lcIsFollowed(mCenter.getObjectId(), new BenRequestHandler() {
			
			public void onRequestEnd4Object(Object obj, Exception exception) {
				// The tag defaults to "1" first, so a failed request or a non-true answer leaves
				// the button in the not-followed state.
				followBtn.setTag("1");
				if (exception==null) {
					Boolean isFollowed = (Boolean)obj;
					// Only a TRUE result switches the label to unfollow and the tag to "2".
					if (isFollowed==Boolean.TRUE) {
						followBtn.setText("取消关注");
						followBtn.setTag("2");
					}
				}
			}

			public void onRequestEnd4Array(ArrayList array, Exception exception) {
			}
		});
		
	}

	/**
	 * Sets the drawable's bounds to 14dp square and then attaches it to the left of the cell's
	 * content TextView; setCompoundDrawables uses the bounds already on the drawable, so omitting
	 * setBounds would leave the icon sized at zero.
	 */
	private void pic(LinearLayout pic_ll,int imgID) {
		Drawable pic_localtion = getResources().getDrawable(imgID);
		pic_localtion.setBounds(0, 0,ScreenUtils.dip2px(getActivity(),14), ScreenUtils.dip2px(getActivity(),14));
		TextView tv_location=(TextView) pic_ll.findViewById(R.id.cellcontent);
		tv_location.setCompoundDrawables(pic_localtion, null, null, null);
	}
	
	public void onClick(View v) {
		// The branches are independent if statements, but each id matches at most one of them.
		int resid = v.getId();
		if (resid == R.id.backbtn) {
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		if (resid == R.id.rightbtn) {
			// When Utils.turnAutnPop returns true, the navigation is skipped.
			if (Utils.turnAutnPop(getActivity())) return;
			Intent intent = new Intent(getActivity(), ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(181));
			// Stores the center under the same key this fragment read it from, before starting the
			// activity.
			BenbenApplication.getInstance().intentParam.put("activity_param", mCenter);
			((BenbenBaseActivity)getActivity()).activityIn(intent);
		}
		if (resid == R.id.followbtn) {
			if (Utils.turnAutnPop(getActivity())) return;
			// tag is unset until the follow state has loaded; treat that as not followed
			final boolean follow = !"2".equals(followBtn.getTag());
			ToastInstance.ShowLoading1();
			// Sends 1 to follow and 0 to unfollow; for example, tag "2" gives follow=false, so 0
			// is sent.
			BenbenApplication.getInstance().benRequestManager.setContractedLC(mCenter.getObjectId(), follow?1:0, new BenRequestHandler() {
				
				public void onRequestEnd4Object(Object obj, Exception exception) {
					// The loading indicator is hidden whether or not the request failed.
					ToastInstance.Hide();
					if (exception==null) {
						// Label and tag change only on success; after an error they stay as they
						// were, so the next tap repeats the same action.
						if (follow) {
							followBtn.setText("取消关注");
							Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
							followBtn.setTag("2");
						}
						else{
							followBtn.setText("关注");
							Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
							followBtn.setTag("1");
						}
					}
				}

				public void onRequestEnd4Array(ArrayList array, Exception exception) {
				}
			});
		}
	}
}
