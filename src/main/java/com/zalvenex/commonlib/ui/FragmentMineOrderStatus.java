/*
 * Lists the user's deliveries for one status code, read from the hosting activity's intent extra
 * "activity_param". On first view creation, initViews takes the title, a per-user cache key and
 * the isReceived flag from that code. initSearchInfo then builds the request parameters, adding an
 * offset that depends on the client type. A cached first page is shown if present, otherwise a
 * load starts. loadData posts "benGetMyOrder" with pageInfo: page 0 replaces and caches the list,
 * later pages are appended, and the page index advances only when a page brings items. Rows show
 * status text chosen from the same code. A tap opens a detail screen chosen by client type, and a
 * long press marks the delivery deleted and removes it.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.OrderSearchInfo;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMineOrderStatus extends RefreshFragment implements
		View.OnClickListener {

	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * True only for status code 3. It is forwarded as "is_received" when a driver opens a
	 * delivery.
	 */
	private boolean  isReceived = false;
	
	private ArrayList<Delivery>  mDeliveryArray = new ArrayList<> ();
	private OrderSearchInfo  pageInfo = new OrderSearchInfo();
	/**
	 * The status code from the activity intent. It picks the title, the cache key and the
	 * requested order status, and it is forwarded to ActivityCommon.
	 */
	private int  order_status;
	/**
	 * The cache key is a status prefix followed by the current user's objectId, so each user and
	 * status has its own cached first page.
	 */
	private String cacheName = "";
	
	private View root;
	private TitleBar titleBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.activity_mine_orders, container,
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
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				getActivity()).paintProvider(mAdapter).showLastDivider()
				.build());

		initRefreshView(root);

		order_status = Globalhelp.String2Int(getActivity().getIntent().getStringExtra("activity_param"));
		// A code outside 2 to 4 sets no cache key, and a code outside 1 to 4 also leaves the title
		// unchanged.
		switch(order_status){
			case 1:
				titleBar.setTitleName("未订单");
				break;
			case 2:
				titleBar.setTitleName("未订单");
				cacheName = "no_receive_delivery" + BBUser.getCurrentUser().getObjectId();
				break;
			case  3:
				titleBar.setTitleName("已接订单");
				cacheName = "receive_delivery" + BBUser.getCurrentUser().getObjectId();
				isReceived = true;
				break;
			case  4:
				titleBar.setTitleName("已过期订单");
				cacheName = "overdue_receive_delivery" + BBUser.getCurrentUser().getObjectId();
				break;
		}
		// Must run after order_status is set, because the request status is derived from it.
		initSearchInfo();
		
		// The cache holds the raw backObj saved by loadData for page 0. It is read back as
		// TempBean items and converted to Delivery objects. Nothing cached means a fresh load is
		// started instead.
		Object  mDelivery = CacheManager.getIntance(getActivity()).getObjectCache(cacheName);
		if(mDelivery == null){
			super.ptrFrame.loadAuto();
		}else{
			@SuppressWarnings("unchecked")
			ArrayList<TempBean> tempBeans=(ArrayList<TempBean>) mDelivery;
			mDeliveryArray = Globalhelp.parseArrayList(tempBeans, Delivery.class);
		}
	}
	
	private void  initSearchInfo(){
		pageInfo.setPageSize(20);
		pageInfo.setPageIndex(0);
		// The bind id comes from the request manager for the current user's objectId.
		pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
		// the server expects the status offset by client type
		if (BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppDriver ){
			// With order_status 3, a driver client requests status 103, while the AppLC and
			// AppCompany clients request 203. Any other client type leaves the order status unset.
			pageInfo.setOrderStatus(order_status + 100);
		}
		if(BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppLC ){
			pageInfo.setOrderStatus(order_status + 200);
		}
		if(BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppCompany ){
			pageInfo.setOrderStatus(order_status + 200);
		}

	}
	
	
	@Override
	protected void beginRefresh() {
		// Resetting to page 0 makes the callback replace the list and rewrite the cache instead of
		// appending.
		pageInfo.setPageIndex(0);
		loadData();
	}
	
	private void  loadData(){
		// Delivery.class tells the request manager the element type, which lets the append branch
		// cast each item to Delivery.
		BenbenApplication.getInstance().benRequestManager.requestList(ptrFrame, "benGetMyOrder", pageInfo.toMap(), new RequestCallback(){

			@Override
			public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {
				
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
				if(ex == null){
					// For example, the first load uses page 0, replaces the list, caches backObj
					// and moves the index to 1. The next load requests page 1 and appends. An
					// empty page leaves the index unchanged, so the following load asks for the
					// same page again.
					if(pageInfo.getPageIndex() == 0){
						mDeliveryArray = ary;
						CacheManager.getIntance(getActivity()).saveCacheList(backObj,cacheName);
					}else{
						for (Object dr : ary) {
							mDeliveryArray.add((Delivery) dr);
						}
					}
					// Both branches redraw the list; only a non-empty page advances the page
					// index.
					if(ary ==null || ary.size() == 0){
						mAdapter.notifyDataSetChanged();
					}else if(ary.size() > 0){
						mAdapter.notifyDataSetChanged();
						pageInfo.setPageIndex(pageInfo.getPageIndex() + 1);
					}
				}else{
					// On error the list keeps its previous contents and is only redrawn.
					mAdapter.notifyDataSetChanged();
				}
			}
		}, Delivery.class);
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
	 * Uses the same divider colour as the message list, but with a 10-pixel stroke.
	 */
	private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder>
			implements FlexibleDividerDecoration.PaintProvider {

		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(10.0f);
			return paint;
		}

		@Override
		public MsgItemHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new MsgItemHolder(LayoutInflater.from(getActivity())
					.inflate(R.layout.fragment_order_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(final MsgItemHolder holder, int position) {

				// Captured as final so the click and delete handlers act on this delivery object
				// rather than on a position that may have shifted.
				final Delivery  delivery = mDeliveryArray.get(position);
				holder.title.setText(delivery.getName());
				holder.subTitle1.setText("订单" + delivery.getIndex());
				// Both the origin and the destination must be present, because their province and
				// city are read without a null check.
				holder.subTitle2.setText("发货地：" + delivery.getSendFrom().getProvince() + " " +delivery.getSendFrom().getCity());
				holder.subTitle3.setText("收货地：" + delivery.getSendTo().getProvince() + " " +delivery.getSendTo().getCity());
				Globalhelp.loadImgNew(holder.logo,Globalhelp.getAVFileUrl(delivery.getPhoto()));

				int  status = Globalhelp.String2Int(getActivity().getIntent().getStringExtra("activity_param"));
				// Holders are recycled, so both views are reset to invisible on each bind before
				// the switch decides what to show.
				holder.content.setVisibility(View.INVISIBLE);
				holder.starView.setVisibility(View.INVISIBLE);
				// With code 2, every delivery status from 1 to 5 shows a text label. With code 3,
				// status 4 hides the label and status 5 shows the star view instead. Any other
				// code shows the creation date.
				switch (status){
					case 2:
						holder.content.setVisibility(View.VISIBLE);
						switch (delivery.getStatus()){
							case 1:
								holder.content.setText("未接单");
								break;
							case 2:
								holder.content.setText("未接单（公开）");
								break;
							case 3:
								holder.content.setText("在途");
								break;
							case 4:
								holder.content.setText("已完成");
								break;
							case 5:
								holder.content.setText("已过期");
								break;
						}
						break;
					case 3:
						holder.content.setVisibility(View.VISIBLE);
						switch (delivery.getStatus()){
							case 1:
								holder.content.setText("未接单");
								break;
							case 2:
								holder.content.setText("未接单（公开）");
								break;
							case 3:
								holder.content.setText("在途");
								break;
							case 4:
								holder.content.setVisibility(View.INVISIBLE);
								break;
							case 5:
								holder.content.setVisibility(View.INVISIBLE);
								holder.starView.setVisibility(View.VISIBLE);
								break;

						}
						break;
					default:
						holder.content.setVisibility(View.VISIBLE);
						holder.content.setText(DateUtil.dateTime2SimpleDate(delivery.getCreatedAt()));
						break;
				}
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A driver gets the goods detail screen with the received flag. Other
						// clients get ActivityCommon with type "12" and the integer order_status.
						// Both pass the delivery through the shared intentParam map.
						if(PubHelper.getClientType() == BenbenApplication.clientType.AppDriver ) {
							Intent intent = new Intent(getActivity(), ActivityDriverGoodsDetail.class);
							intent.putExtra("is_received", isReceived);
							BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
							((BenbenBaseActivity) getActivity()).activityIn(intent);
						}else{
							Intent intent = new Intent(getActivity(),ActivityCommon.class);
							intent.putExtra("driver_follow_type", String.valueOf(12));
							intent.putExtra("order_status", order_status);
							BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
							((BenbenBaseActivity) getActivity()).activityIn(intent);
						}
					}
				});
			holder.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("请选择操作");
					String[] items = {"删除"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							ToastInstance.ShowLoading1();
							// The deletion sends a new object carrying only this objectId and
							// status -1. Saving it updates the stored delivery's status rather
							// than removing the record.
							Delivery  deleteDe = new Delivery();
							deleteDe.setStatus(-1);
							deleteDe.setObjectId(delivery.getObjectId());
							deleteDe.saveInBackground(new SaveCallback() {
								@Override
								public void done(AVException e) {
									ToastInstance.Hide();
									if(e == null){
										// Removal is by object and happens only after the save
										// succeeds. A failed save leaves the list as it was.
										mDeliveryArray.remove(delivery);
										mAdapter.notifyDataSetChanged();
										Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {

			// loadData can assign a null server list on page 0, so a null list counts as empty
			// here.
			return mDeliveryArray != null ? mDeliveryArray.size() : 0;
		}

	}

	private class MsgItemHolder extends RecyclerView.ViewHolder {
		View view;
		TextView   title;
		TextView   content;
		/**
		 * Star rating row. It is visible only for code 3 with delivery status 5.
		 */
		LinearLayout  starView;
		TextView   subTitle1;
		TextView subTitle2;
		TextView  subTitle3;
		ImageView logo;

		public MsgItemHolder(View itemView) {
			super(itemView);
			this.view = itemView;
			this.title = (TextView)this.view.findViewById(R.id.celltitle);
			this.content = (TextView)view.findViewById(R.id.cellcontent);
			this.starView = (LinearLayout)view.findViewById(R.id.rankview);
			this.subTitle1 = (TextView)view.findViewById(R.id.title1);
			this.subTitle2 = (TextView)view.findViewById(R.id.title2);
			this.subTitle3 = (TextView)view.findViewById(R.id.title3);
			this.logo = (ImageView)view.findViewById(R.id.logo);

		}
	}
}
