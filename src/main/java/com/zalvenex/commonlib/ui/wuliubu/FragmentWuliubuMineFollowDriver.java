/*
 * Shows the drivers followed under the current user's bind id as a paged list with pull-to-refresh
 * and a load-more footer. A row opens the driver's detail, calls the driver, or, after a long
 * press and confirmation, unfollows them. beginRefresh resets paging and the footer's loadMoreData
 * continues it, and both go through loadData, which fetches the page named by pageInfo. Responses
 * fill mDriverArray, move pageInfo to the next page and may set the adapter's isLoadFinish flag,
 * which getItemCount reads to decide whether a footer row is shown. An empty first page or a
 * failed request shows a dialog that leads to another screen.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.LoadMoreViewHolder;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.widget.CustomImageView;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuMineFollowDriver extends RefreshFragment implements View.OnClickListener{
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * Paging state shared by every request: the page index goes back to 0 on refresh and goes up
	 * by one after each non-empty response.
	 */
	private DriverSearchInfo pageInfo = new DriverSearchInfo();
	/**
	 * Bumped by each loadData call; a response whose captured number no longer matches is dropped,
	 * so only the newest request updates the list.
	 */
	private int requestSeq;
	/**
	 * True from the start of loadData until its current response arrives; loadMoreData does
	 * nothing while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Backing list for the adapter: a first-page response replaces it, later pages append to it,
	 * and unfollowing removes from it.
	 */
	private ArrayList<BBUser> mDriverArray = new ArrayList<BBUser>();
	private View root = null;


	private TitleBar titleBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated once and reused when the view is recreated. A reused root
		// still attached to its old parent must be detached first, or returning it to be added
		// again throws.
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

	/**
	 * Runs once, when the root is first inflated.
	 */
	private void initViews()
	{
		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);
		titleBar.setTitleName("我的车队");

		mListView = (RecyclerView) root.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		// The adapter is also the divider's paint provider, so it is created here before the
		// decoration below is built.
		mListView.setAdapter(mAdapter = new MsgAdapter());

		mListView.addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(getActivity())
						.paintProvider(mAdapter)
						.showLastDivider()
						.build());

		initRefreshView(root);

		// pageInfo is filled before loadAuto so any request it leads to asks for page 0 with 20
		// rows under the current user's bind id.
		pageInfo.setPageIndex(0);
		pageInfo.setPageSize(20);
		pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
		ptrFrame.loadAuto();
	}

	/**
	 * Because loadData bumps requestSeq, a refresh also makes any pending load-more response
	 * stale; clearing isLoadFinish lets the footer return once a full page is loaded again.
	 */
	@Override
	protected void beginRefresh() {
		pageInfo.setPageIndex(0);
		mAdapter.isLoadFinish = false;
		loadData();
	}

	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements FlexibleDividerDecoration.PaintProvider{
		/**
		 * Set when a response comes back empty; while true getItemCount leaves out the footer, so
		 * getItemViewType stops asking for more pages.
		 */
		private boolean isLoadFinish = false;

		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			// A new paint is built on each call; every divider gets the same color and a 2-pixel
			// stroke.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(2);
			return paint;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// 0xFFE1 marks the load-more footer
			return viewType >= 0xFFE1 ? new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false)) :
                  new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homedriver_cell_1, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only driver rows are bound; the footer holder needs no data.
            if(viewHolder instanceof MsgItemHolder) {
                final BBUser user = mDriverArray.get(position);
				Truck truck = user.getTruck();
				final MsgItemHolder holder = (MsgItemHolder) viewHolder;
				// Photo, load, name, location, rank, plate, type and length are only written when
				// the driver has a truck.
				if (user.getTruck() != null) {
					holder.imageView.setImageUrl(Globalhelp.getAVFileUrl(truck.getPhoto()));
					holder.zaizhong.setText(user.getTruck().getDeadWeight() + "T");
					holder.namelabel.setText(Globalhelp.checkNull(user.getName()));
					// The location shows the failure text when the address is missing or its
					// province is empty; otherwise province, city and district are joined with no
					// separator.
					if (user.getCurrentAddress() == null) {
						holder.devier_location.setText("获取位置失败");
					} else if (TextUtils.isEmpty(user.getCurrentAddress().getProvince())) {
						holder.devier_location.setText("获取位置失败");
					} else {
						holder.devier_location.setText(user.getCurrentAddress().getProvince() + user.getCurrentAddress().getCity() + user.getCurrentAddress().getDistrict());
					}

					Globalhelp.updateCellRankNew(holder.rank_layout,user.getRank());
					// Plates of 7 or more characters are masked by replacing the three characters
					// at indices 2 to 4 with four asterisks, e.g. "AB12345" becomes "AB****45".
					// String.replace swaps every occurrence of those three characters, not only
					// the one at index 2. Null or shorter plates show the unknown text.
					if (truck.getLicenseNumber() != null && truck.getLicenseNumber().length() >= 7) {
						holder.chehao.setText(user.getTruck().getLicenseNumber().replace(user.getTruck().getLicenseNumber().substring(2, 5), "****"));
					} else {
						holder.chehao.setText("未知");
					}

					holder.chexing.setText(truck.getTruckType() == null ? "未知" : truck.getTruckType());
					holder.chechang.setText(truck.getLength() + "米");
				}

				// A tap opens the driver detail with the driver's object id and driver_lc set to
				// false.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActivityDriverDetail.class);
						intent.putExtra("driverId", user.getObjectId());
						intent.putExtra("driver_lc", false);
                        ((BenbenBaseActivity) getActivity()).activityIn(intent);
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
										// Unfollows by sending the current bind id, the driver's
										// id and false; only on success is the driver removed from
										// the list and the list redrawn.
										BenbenApplication.getInstance().benRequestManager.addDriver(
												BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()),
												user.getObjectId(), false, new BenRequestHandler() {
													@Override
													public void onRequestEnd4Object(Object obj, Exception ex) {
														ToastInstance.Hide();
														if(ex == null){
															mDriverArray.remove(user);
															mAdapter.notifyDataSetChanged();
														}

													}

													@Override
													public void onRequestEnd4Array(ArrayList ary, Exception ex) {

													}
												});
										// The dialog closes as soon as the request is sent,
										// without waiting for its result.
										dialog.dismiss();
									}
								}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						// Returning true consumes the long press, so the tap listener that opens
						// the driver detail does not also fire on release.
						return true;

					}
				});

                ((MsgItemHolder) viewHolder).callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials the driver's mobile number through Globalhelp.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
                    }
                });
            }
		}

		/**
		 * Number of loaded drivers, not counting the footer.
		 */
		public int getCount()
		{
			return mDriverArray.size();
		}

		@Override
		public int getItemCount() {
			//20个时并不是全部的数据
			int ret = getCount();
			// A footer row is added only when at least a full page of drivers is loaded, and taken
			// away again once isLoadFinish is set. With a page size of 20: 15 drivers give 15
			// items, 20 give 21 with the footer at position 20, and 40 with isLoadFinish give 40.
			if (ret >= pageInfo.getPageSize())
				++ret;
			if (isLoadFinish && ret > getCount()) {
				--ret;

			}

			return ret;
		}

		@Override
		public int getItemViewType(int position) {
			int type;

			// Asking for the footer's type starts loading the next page, unless a load is still
			// pending.
			if (position >= getCount()) {
  				loadMoreData();
				type = 0xFFE1;
			} else {
 				type = super.getItemViewType(position);
			}

			return type;
		}
	}

	/**
	 * Holds the row views, looked up once when the holder is created so binding needs no further
	 * lookups.
	 */
	private class MsgItemHolder extends RecyclerView.ViewHolder {

		CustomImageView imageView;
		TextView namelabel;
		TextView cellphonelabel;
		TextView xianlu;
		TextView devier_location;
		TextView chehao;
		TextView chexing;
		TextView chechang;
		TextView zaizhong;
		Button callBtn;
        private View rank_layout;

        public MsgItemHolder(View itemView) {
			super(itemView);

			imageView = (CustomImageView) itemView.findViewById(R.id.imgview);
			namelabel = (TextView) itemView.findViewById(R.id.namelabel);
			cellphonelabel = (TextView) itemView.findViewById(R.id.cellphonelabel);
			xianlu = (TextView) itemView.findViewById(R.id.xianlu);
			devier_location = (TextView) itemView.findViewById(R.id.devier_location);
			chehao = (TextView) itemView.findViewById(R.id.chehao);
			chexing = (TextView) itemView.findViewById(R.id.chexing);
			chechang = (TextView) itemView.findViewById(R.id.chechang);
			zaizhong = (TextView) itemView.findViewById(R.id.zaizhong);
			callBtn = (Button) itemView.findViewById(R.id.callbtn);
             rank_layout = itemView.findViewById(R.id.rank_layout);
		}
	}

	/**
	 * Fetches the page in pageInfo; results are handled only in onRequestEnd4Array, as the object
	 * callback is left empty.
	 */
	private void loadData() {
		final int seq = ++requestSeq;
		isLoading = true;

		BenbenApplication.getInstance().benRequestManager.getMyCarDriverList(pageInfo, new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				// A newer loadData call has started, so this response is ignored and isLoading
				// stays set for the newer one.
				if (seq != requestSeq) return;
				isLoading = false;
				refreshComplete();
				if (ex == null) {
					// Page 0 replaces the whole list with the response; later pages append each
					// item.
					if (pageInfo.getPageIndex() == 0) {
						mDriverArray = ary;
						if(mDriverArray == null || mDriverArray.size() == 0){
							showDialog();
						}else {
							mAdapter.notifyDataSetChanged();
                          }
					}
					else {
						for (Object dr : ary) {
							mDriverArray.add((BBUser) dr);
						}
					}

					// An empty page marks loading finished so the footer disappears; a non-empty
					// page moves pageInfo on, e.g. after page 0 returns 20 drivers the next load
					// asks for page 1.
					if (ary == null || ary.size() == 0) {
						mAdapter.isLoadFinish = true;
						mAdapter.notifyDataSetChanged();
					} else {
						if (ary.size() > 0) {
							mAdapter.notifyDataSetChanged();
							pageInfo.setPageIndex(pageInfo.getPageIndex() + 1);
						}
					}
				} else {
					// A failed request shows the same dialog as an empty first page.
					showDialog();
				}
			}

		});
	}
	/**
	 * The dialog can't be dismissed by back or by touching outside; its one button opens
	 * ActivityCommon with driver_follow_type set to the string "168".
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage("还没有司机关注您的物流部，现在去看看")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override              public void onClick(DialogInterface dialog, int which) {
						Intent  intent = new Intent(getActivity(),ActivityCommon.class);
						intent.putExtra("driver_follow_type", String.valueOf(168));
						((BenbenBaseActivity) getActivity()).activityIn(intent);
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Keeps repeated footer layouts from starting several loads at once.
	 */
	private void loadMoreData() {
		if (isLoading)
			return;
		loadData();
	}

	/**
	 * Handles the title bar buttons: the left one leaves the activity and the right one opens the
	 * same ActivityCommon screen as showDialog.
	 */
	@Override
	public void onClick(View v) {
		int resid =v.getId();
		if(resid == R.id.left_btn){
			((BenbenBaseActivity) getActivity()).activityOut();
		}
		if(resid == R.id.right_btn){
			Intent  intent = new Intent(getActivity(),ActivityCommon.class);
			intent.putExtra("driver_follow_type", String.valueOf(168));
			((BenbenBaseActivity) getActivity()).activityIn(intent);

		}
	}
}
