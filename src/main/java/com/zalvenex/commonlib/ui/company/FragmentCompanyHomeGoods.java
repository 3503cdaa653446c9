/*
 * Shows a paged list of deliveries for the current user's bind id, with a footer row that fetches
 * the next page when it is laid out. onCreateView inflates the layout once and reuses it
 * afterwards; initViews sets up the list and the search parameters, then starts the first refresh.
 * loadData sends searchInfo to the request manager. Its callback replaces dataSource on page 0 or
 * appends to it on later pages, then advances the page index. State shared between the fragment
 * and its adapter: searchInfo's page index, dataSource, isLoading, requestSeq and the adapter's
 * isLoadFinish flag.
 */
package com.zalvenex.commonlib.ui.company;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.LoadMoreViewHolder;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentCompanyHomeGoods extends RefreshFragment implements
		View.OnClickListener {
	/**
	 * Kept across view recreations, so the list, the adapter and the pages already loaded survive
	 * when the fragment's view is rebuilt.
	 */
	private View root;
	TextView tvTitleName;
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	DeliverySearchInfo searchInfo = new DeliverySearchInfo();
	/**
	 * Incremented for each request. A callback whose captured number no longer matches belongs to
	 * a superseded request, for example a page-2 load overtaken by a pull-to-refresh, and it is
	 * ignored.
	 */
	private int requestSeq;
	ArrayList<Delivery> dataSource = new ArrayList<Delivery>();
	/**
	 * Set while a request is pending so loadMoreData does not start a second one.
	 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and initialises. Later calls return the same view after
		// detaching it from its old parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_company_home, container,
					false);
			initViews();
		} else {
			// root已经创建 需要从其父view中remove 否则会报错 the specified child already has a
			// parent
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}

		return root;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView above does the inflating and never calls this, so it returns nothing.
		return null;
	}

	private void initViews() {
		root.findViewById(R.id.rightbtn).setOnClickListener(this);
		root.findViewById(R.id.titlename).setOnClickListener(this);
		tvTitleName = (TextView) root.findViewById(R.id.titlename);
		mListView = (RecyclerView) root.findViewById(R.id.list_item);
		mListView
				.setLayoutManager(new LinearLayoutManager(getActivity(),
						LinearLayoutManager.VERTICAL, false));
		// mAdapter is assigned inline because the divider builder below also needs it as its paint
		// provider.
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView
				.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
						getActivity()).paintProvider(mAdapter)
						.showLastDivider().build());

		// The page size also drives the footer. getItemCount adds the extra row only once at least
		// 20 items are loaded.
		searchInfo.setPageIndex(0);
		searchInfo.setPageSize(20);
		searchInfo.setCurLocation(null);
		// The bind id is looked up by the current user's object id, so a logged-in user must exist
		// before this view is created.
		searchInfo.setBindId(BenbenApplication.getInstance().benRequestManager
				.getBindId(BBUser.getCurrentUser().getObjectId()));

		// The list and searchInfo are ready before the first load, since loadData reads searchInfo
		// and its callback notifies mAdapter.
		initRefreshView(root);
		beginRefresh();
	}

	@Override
	protected void beginRefresh() {
		// Resetting to page 0 makes the next response replace the list instead of appending.
		// Clearing isLoadFinish lets the footer show again.
		searchInfo.setPageIndex(0);
		mAdapter.isLoadFinish = false;
		loadData();
	}

	// 加载中货信息
	void loadData() {
		// The callback captures this number so it can check whether a newer request has started
		// since.
		final int seq = ++requestSeq;
		isLoading = true;
		BenbenApplication.getInstance().benRequestManager.getDeliveryList(
				searchInfo, new BenRequestHandler() {
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
						// A stale response leaves isLoading alone because the newer request set it
						// and will clear it.
						if (seq != requestSeq) return;
						isLoading = false;
						// Runs on success and on error, so the refresh indicator always stops.
						refreshComplete();
						// On error the list and page index stay unchanged, so the next load asks
						// for the same page again.
						if (ex == null) {
							// Page 0 means a fresh refresh, so the list is replaced by the
							// response; later pages append to it.
							if (searchInfo.getPageIndex() == 0) {
								dataSource = ary;
							} else {
								for (Object dr : ary) {
									dataSource.add((Delivery) dr);
								}
							}
							// 处理是有数据
							if (ary == null || ary.size() == 0)
								mAdapter.isLoadFinish = true;
							mAdapter.notifyDataSetChanged();
							// The page index is a page number (the backend reads pageIndex as
							// 0-based page), so requests run 0, 1, 2.
							searchInfo.setPageIndex(searchInfo.getPageIndex()
									+ 1);

						}
					}

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						// Clears the loading flag and hides any toast without touching the list.
						isLoading = false;
						ToastInstance.Hide();
					}

				});
	}

	void loadMoreData() {
		// getItemViewType can call this many times during one layout pass, so a pending request
		// blocks new ones.
		if (isLoading)
			return;
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightbtn) {
			if (!Utils.turnAutnPop(getActivity())) {
				Intent intent = new Intent(getActivity(), ActivityCommon.class);
				intent.putExtra("driver_follow_type", String.valueOf(11));
				((BenbenBaseActivity) getActivity()).activityIn(intent);
			}
		}

	}

	/**
	 * The view ids looked up depend on the client type. They must match the layout
	 * onCreateViewHolder inflates for that same type.
	 */
	private class MsgItemHolder extends RecyclerView.ViewHolder {

		View view;
		TextView nameLabel;
		TextView title1;
		TextView title2;
		TextView title3;

		public MsgItemHolder(View itemView) {
			super(itemView);
			view = itemView;
			if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
				nameLabel = (TextView) itemView.findViewById(R.id.goods_name);
				title1 = (TextView) itemView.findViewById(R.id.title1);
				title2 = (TextView) itemView.findViewById(R.id.title2);
				title3 = (TextView) itemView.findViewById(R.id.title3);
			} else {
				nameLabel = (TextView) itemView.findViewById(R.id.address);
				title1 = (TextView) itemView.findViewById(R.id.time);
				title2 = (TextView) itemView.findViewById(R.id.goods);
				title3 = (TextView) itemView.findViewById(R.id.status);
			}
		}
	}

	private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements FlexibleDividerDecoration.PaintProvider {
		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			// Every divider gets the same colour and a 10-pixel stroke, whatever its position.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			paint.setStrokeWidth(10);
			return paint;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Matches the footer type that getItemViewType returns for positions past the loaded
			// data.
			if (viewType >= 65505) {
				return new LoadMoreViewHolder(LayoutInflater.from(
						getActivity()).inflate(R.layout.loadmore_footer, parent,
						false));
			} else {
				return PubHelper.getClientType() == BenbenApplication.clientType.AppDriver ? new MsgItemHolder(
						LayoutInflater.from(getActivity()).inflate(
								R.layout.fragment_goods_cell, parent, false))
						: new MsgItemHolder(LayoutInflater.from(getActivity())
								.inflate(R.layout.fragment_home_cell, parent,
										false));
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
			if (h instanceof MsgItemHolder) {
				MsgItemHolder holder = (MsgItemHolder) h;

				// This position is always below getCount(). Footer positions get the footer type
				// and produce a LoadMoreViewHolder, which fails the instanceof check.
				final Delivery delivery = dataSource.get(position);

				holder.nameLabel.setText(Globalhelp.checkNull(delivery
						.getSendFrom().getProvince())
						+ " "
						+ Globalhelp.checkNull(delivery.getSendFrom()
								.getCity())
						+ "--"
						+ Globalhelp.checkNull(delivery.getSendTo()
								.getProvince())
						+ " "
						+ Globalhelp.checkNull(delivery.getSendTo().getCity()));

				holder.title1.setText("发货日期："
						+ Globalhelp.getTimeFromDate(
								delivery.getDeliverDate(),
								"yyyy-MM-dd"));

				if (delivery.getType() == 1) {
					// Weight is printed with one decimal and a T suffix, for example 5 becomes
					// "5.0T".
					holder.title2.setText("泡货"
							+ String.format("%.1f", (double) delivery.getWeight())
							+ "T");
				} else if (delivery.getType() == 2) {
					holder.title2.setText("重货"
							+ String.format("%.1f", (double) delivery.getWeight())
							+ "T");
				}
				holder.title3.setText("接受配货");
				// The delivery travels through the application's shared intentParam map rather
				// than the intent, and the screen opens with type 177.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 接受配货
						Intent intent = new Intent(getActivity(),
								ActivityCommon.class);
						intent.putExtra("driver_follow_type",
								String.valueOf(177));
						BenbenApplication.getInstance().intentParam.put(
								"activity_param", delivery);
						((BenbenBaseActivity) getActivity())
								.activityIn(intent);
					}
				});
				// The default case sets white so a recycled row does not keep a colour from an
				// earlier delivery.
				switch (delivery.getbColor()) {
				case 1:
					holder.view.setBackgroundResource(R.color.delivery_cell_color1);
					break;
				case 2:
					holder.view.setBackgroundResource(R.color.delivery_cell_color2);
					break;
				default:
					holder.view.setBackgroundResource(R.color.white);
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			// Example: 15 items gives 15 rows and no footer; 20 gives 21 rows. Once an empty page
			// sets isLoadFinish, 45 items gives 46, dropped back to 45.
			int ret = getCount();
			if (ret >= searchInfo.getPageSize())
				ret++;
			if (isLoadFinish && ret > getCount())
				ret--;
			return ret;
		}

		public int getCount() {
			// A null or empty list counts as 0 rows.
			return (dataSource != null && dataSource.size() > 0) ? dataSource
					.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= getCount()) {
				// Asking for the footer's view type also starts the next page load, so the request
				// fires when the layout reaches a row past the loaded data and no request is pending.
				loadMoreData();
				return 65505;
			}
			return super.getItemViewType(position);
		}

		/**
		 * Written by the fragment: cleared in beginRefresh and set when a page comes back empty.
		 */
		private boolean isLoadFinish = false;
	}
}
