/*
 * Shows the current user's broadcast messages in a pull-to-refresh list and lets the user open or
 * delete each one. The first view creation builds the list, its dividers and the paging
 * parameters, then starts an automatic refresh. Each refresh passes searchInfo to the request
 * manager, and a successful array result replaces sourceData, the list the adapter reads from.
 * Tapping a row hands the broadcast to the detail screen through the application-wide intentParam
 * map. A long press offers a delete, which removes the item from sourceData once the server
 * confirms.
 */
package com.zalvenex.commonlib.ui;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMineMessage extends RefreshFragment implements
		View.OnClickListener {
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * Paging parameters are set once in initViews. No code here advances the page index, so every
	 * refresh asks for page 0 with up to 20 items.
	 */
	private BroadcastSearchInfo  searchInfo = new BroadcastSearchInfo();
	/**
	 * Backs the adapter. A successful refresh replaces the whole list and a confirmed delete
	 * removes one entry, and both are followed by a full notifyDataSetChanged.
	 */
	private ArrayList<Broadcast> sourceData = new ArrayList<Broadcast> ();
	
	private View root;
	private TitleBar titleBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation so the list and adapter survive. A reused
		// root must leave its old parent first, because a view can have only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.activity_mine_follow_goods, container,
					false);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}
	
	private void initViews() {
		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);
		mListView = (RecyclerView) root.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		// The adapter is assigned inside the call so that mAdapter exists when the divider builder
		// takes it as its paint provider on the next line.
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				getActivity()).paintProvider(mAdapter).showLastDivider()
				.build());

		initRefreshView(root);

		// Paging must be set before autoRefresh, because the refresh it triggers sends searchInfo
		// as it stands.
		searchInfo.setPageIndex(0);
		searchInfo.setPageSize(20);
		super.ptrFrame.autoRefresh();
	}

	@Override
	protected void beginRefresh() {
		// The loading indicator shown here is hidden in both callbacks, whatever the outcome.
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.getMyBroadcastList(searchInfo, new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex){
				ToastInstance.Hide();
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex){
				// Ends the pull-to-refresh state before the result is checked, so it ends on
				// failure too.
				refreshComplete();
				ToastInstance.Hide();
				if(ex == null && ary != null){
					// A null list with no exception leaves the old data and shows no message. Only
					// an exception produces the failure toast.
					sourceData = ary;
					mAdapter.notifyDataSetChanged();
				}else{
					if(ex != null){
						ToastInstance.ShowText("数据获取失败");
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		// library resource ids are not constant, so no switch here
		if (resid == R.id.left_btn) {
			((BenbenBaseActivity) getActivity()).activityOut();
		}
	}
	
	/**
	 * Keeps only month and day, so a date of 5 March in any year becomes "03-05". A new formatter
	 * is built on each call.
	 */
	String getTime1( Date date ){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(date);
    }

	/**
	 * Also supplies divider paint, giving every divider the same fixed colour and a 2-pixel
	 * stroke.
	 */
	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements FlexibleDividerDecoration.PaintProvider {

		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(2.0f);
			return paint;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new MsgItemHolder(LayoutInflater.from(getActivity())
					.inflate(R.layout.fragment_homemessage_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

			// Every holder comes from onCreateViewHolder, which only builds MsgItemHolder, so this
			// check guards the cast.
			if (h instanceof MsgItemHolder) {
				MsgItemHolder holder = (MsgItemHolder) h;
				// The item is captured as a final object so the listeners act on this broadcast
				// even if positions shift before they fire. Deletion removes by object, not by
				// index.
				final Broadcast bc = sourceData.get(position);
				holder.titlelabel.setText(bc.getContent());
				holder.timelabel.setText(getTime1(bc.getCreatedAt()));
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent  intent = new Intent(getActivity(), ActivityMessageDetail.class);
						// The broadcast travels through the application's shared map under
						// "activity_param" rather than as an intent extra, and the detail screen
						// reads it from there.
						BenbenApplication.getInstance().intentParam.put("activity_param", bc);
						((BenbenBaseActivity) getActivity()).activityIn(intent);
					}
				});
				holder.view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("请选择操作");
						String[] items = {"删除"};
						// The menu has a single entry, so the handler does not check which.
						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								ToastInstance.ShowLoading1();
								BenbenApplication.getInstance().benRequestManager.deleteMyMsg(bc.getObjectId(),new BenRequestHandler(){
									@Override
									public void onRequestEnd4Object(Object obj, Exception ex){
										ToastInstance.Hide();
										if(ex == null){
											ToastInstance.ShowText("删除成功");
											// The item is removed only after the server reports no
											// exception. A failed delete leaves the list
											// untouched.
											sourceData.remove(bc);
											MsgAdapter.this.notifyDataSetChanged();
										}else{
											ToastInstance.ShowText("删除失败");
										}
									}

									@Override
									public void onRequestEnd4Array(ArrayList ary, Exception ex){}
								});
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
						// Returning true consumes the long press, so the row's click listener does
						// not also fire.
						return true;
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return sourceData.size();
		}

	}

	private class MsgItemHolder extends RecyclerView.ViewHolder {
		View view;
		ImageView imageView;
		TextView titlelabel;
		TextView  timelabel;

		public MsgItemHolder(View itemView) {
			super(itemView);
			this.view = itemView;
			this.imageView = (ImageView)itemView.findViewById(R.id.iconview);
			this.titlelabel = (TextView)itemView.findViewById(R.id.titlelabel);
			this.timelabel = (TextView)itemView.findViewById(R.id.desclabel);
			// The icon is fixed in the constructor, so binding never changes it.
			this.imageView.setImageResource(R.drawable.icon_person);
		}
	}
}
