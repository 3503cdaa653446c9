/*
 * Shows the enterprises followed for the current user as a single list with pull-to-refresh. A row
 * opens the enterprise's page, calls it, or, after a long press and confirmation, unfollows it.
 * beginRefresh fetches the list with pageInfo and replaces mEntArray on success, and onResume
 * repeats that whenever the application-wide IsQiyeInfoRefresh flag is set. There is no footer or
 * load-more: pageInfo stays at page 0 and each refresh replaces the whole list.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuMineFollowEnt extends RefreshFragment implements View.OnClickListener{
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * Filled once in initViews with page 0, size 20 and the bind id, and never moved on, so every
	 * refresh asks for the same page.
	 */
	private PageInfo pageInfo = new PageInfo();
	/**
	 * Replaced by each successful refresh and shrunk by unfollowing; the adapter reads it
	 * directly.
	 */
	private ArrayList<Enterprise> mEntArray = new ArrayList<Enterprise>();
	private View root = null;

	private TitleBar titleBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is reused across view recreation and is detached from its previous parent
		// before being returned.
		if(root == null){
            root = inflater.inflate(R.layout.activity_mine_follow_wuliubu, container, false);
            initViews();
        }else{
            ViewGroup parent = (ViewGroup) root.getParent();
            if(parent != null){
                parent.removeView(root);
            }
        }
		return root;
	}

	private void initViews()
	{

		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);
		titleBar.setTitleName("关注的企业");

		mListView = (RecyclerView) root.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

		initRefreshView(root);

		// pageInfo is set before loadAuto so the first request carries page 0, size 20 and the
		// bind id.
		pageInfo.setPageIndex(0);
		pageInfo.setPageSize(20);
		pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
		ptrFrame.loadAuto();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses up the shared flag: the refresh runs once and the flag is cleared, so later resumes
		// skip it until the flag is set again.
		if (BenbenApplication.IsQiyeInfoRefresh) {
			beginRefresh();
			BenbenApplication.IsQiyeInfoRefresh = false;
		}
	}

	@Override
	protected void beginRefresh() {
		// Sends pageInfo unchanged; on error the current list and its rows are kept, and
		// refreshComplete runs on success and failure alike.
		BenbenApplication.getInstance().benRequestManager.getContractedEnterpriseList(pageInfo, new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				refreshComplete();

				if(ex == null){
					mEntArray = ary;

					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Has one row type and no footer, and also supplies the divider paint.
	 */
	private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder>
            implements FlexibleDividerDecoration.PaintProvider{

		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			// Dividers here use an 8-pixel stroke, four times the width used in the driver list.
			paint.setStrokeWidth(8);
			return paint;
		}

		@Override
		public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(MsgItemHolder holder, final int position) {
			final Enterprise center = mEntArray.get(position);

			// Enterprises with no logo show the default image; otherwise the logo URL is loaded
			// through Globalhelp.
			if (center.getLogo() == null) {
				holder.imageView.setImageResource(R.drawable.img_pic_default);
			} else {
				Globalhelp.loadImgNew(holder.imageView, center.getLogo().getUrl());
			}

			holder.name.setText(center.getName());
			holder.location.setText(center.getAddress());
			holder.detail.setText(center.getIntroduction());
			holder.phone.setText(center.getPhone());
			// A tap opens ActivityCommon with driver_follow_type "13" and a boolean array of
			// false, true. The enterprise goes through the application's shared intentParam map
			// under "activity_param", not in the intent, and is read from mEntArray at the bound
			// position when the row is tapped.
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityCommon.class);
					intent.putExtra("driver_follow_type", String.valueOf(13));
					intent.putExtra("activity_param",new boolean[]{false,true});
					BenbenApplication.getInstance().intentParam.put("activity_param",mEntArray.get(position));
					((BenbenBaseActivity) getActivity()).activityIn(intent);
				}
			});
			holder.wulibu_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is dialled only when Utils.turnAutnPop returns false.
					if (!Utils.turnAutnPop(getActivity())){
						Globalhelp.callActivity(getActivity(), center.getPhone());
					}
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(getActivity())
							.setTitle("是否取消关注")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ToastInstance.ShowLoading1();
									// Unfollows by the enterprise's object id and false, with no
									// bind id. Only on success is it removed from the list and the
									// list redrawn, and the dialog closes without waiting for the
									// result.
									BenbenApplication.getInstance().benRequestManager.addContractedEnterprise(center.getObjectId(), false, new BenRequestHandler() {
										@Override
										public void onRequestEnd4Object(Object obj, Exception ex) {
											ToastInstance.Hide();
											if (ex == null) {
												mEntArray.remove(center);
												mAdapter.notifyDataSetChanged();
											}

										}

										@Override
										public void onRequestEnd4Array(ArrayList ary, Exception ex) {

										}
									});
									dialog.dismiss();
								}
							}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					// Returning true consumes the long press, so the tap listener on the
					// same row does not also fire.
					return true;
				}
			});
		}


		@Override
		public int getItemCount() {
			return mEntArray.size();
		}
	}

	/**
	 * Caches the row views once per holder and marks the row long-clickable for the unfollow
	 * press.
	 */
	private class MsgItemHolder extends RecyclerView.ViewHolder {
		View view;
		ImageView imageView;
					TextView name;
						TextView location;
						TextView detail;
						TextView phone;
			Button wulibu_call;
		public MsgItemHolder(View itemView) {
			super(itemView);

			view = itemView;
			itemView.setLongClickable(true);
			imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
			name = (TextView) itemView.findViewById(R.id.wuliubu_name);
			location = (TextView) itemView.findViewById(R.id.wuliubu_location);
			detail = (TextView) itemView.findViewById(R.id.wuliubu_deail);
			phone = (TextView) itemView.findViewById(R.id.wuliubu_phone);
			wulibu_call = (Button) itemView.findViewById(R.id.wulibu_call);


		}
	}



	/**
	 * Handles the title bar buttons: the left one leaves the activity and the right one opens
	 * ActivityCommon with driver_follow_type "166".
	 */
	@Override
	public void onClick(View v) {
		int resid =v.getId();
		if(resid == R.id.left_btn){
			((BenbenBaseActivity) getActivity()).activityOut();
		}
		if(resid == R.id.right_btn){
			Intent  intent = new Intent(getActivity(),ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(166));
			((BenbenBaseActivity) getActivity()).activityIn(intent);
		}
	}
}
