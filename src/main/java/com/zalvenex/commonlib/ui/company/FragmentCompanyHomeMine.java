/*
 * Shows a fixed six-row profile menu. Row 0 is personal info with a certification badge read from
 * the locally stored user JSON. Row 1 is an enterprise card filled from the request manager's
 * enterprise lookup. Rows 2 to 5 are fixed entries. beginRefresh fetches the enterprise, stores it
 * in mEnt, redraws the list and copies it onto the current user. onResume re-runs the fetch once
 * each time the application's IsMineInfoRefresh flag is set. Each row's click opens ActivityCommon
 * with a type code chosen by position.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class FragmentCompanyHomeMine extends RefreshFragment {
	private View root;
	private RecyclerView mListView = null;
	private MsgAdapter mAdapter = null;
	/**
	 * Stays null until a lookup succeeds. Until then row 1 shows its default texts, and clicking
	 * it leads to the registration screen.
	 */
	private Enterprise mEnt = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and initialises. Later calls reuse the view after detaching
		// it from its old parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_homemine, container,
					false);
			initView();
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
		return null;
	}

	private void initView() {
		mListView = (RecyclerView) root.findViewById(R.id.list_item);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		mListView.setAdapter(mAdapter = new MsgAdapter());
		mListView
				.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
						getActivity()).paintProvider(mAdapter)
						.showLastDivider().build());

		initRefreshView(root);
		beginRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after starting the fetch, so each time it is set causes
		// exactly one refresh.
		if (BenbenApplication.IsMineInfoRefresh) {
			beginRefresh();
			BenbenApplication.IsMineInfoRefresh = false;
		}
	}

	@Override
	protected void beginRefresh() {
		// 获取自己的公司信息
		BenbenApplication.getInstance().benRequestManager.getMyEnterpriseId(
				new BenRequestHandler() {
					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}

					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						// Runs even on error. A failed or empty response keeps any enterprise
						// loaded earlier.
						refreshComplete();
						if (ex == null && obj != null) {
							mEnt = (Enterprise) obj;
							mAdapter.notifyDataSetChanged();
							// 保存在bbuser 之中
							BBUser user = (BBUser) BBUser.getCurrentUser();
							// Copies the enterprise onto the current user object as well as
							// keeping it in mEnt.
							user.setMyEnt(mEnt);

						}
					}
				});
	}

	private class MsgItemHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		TextView nameLabel;
		TextView slogonLabel;
		TextView person_cer_tv;
		ImageView arrowView;

		/**
		 * slogonLabel is found only for view type 1 (the cell2 layout) and is null in every other
		 * holder.
		 */
		public MsgItemHolder(View itemView, int viewType) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.imgview);
			nameLabel = (TextView) itemView.findViewById(R.id.namelabel);
			person_cer_tv = (TextView) itemView
					.findViewById(R.id.person_cer_tv);
			if (viewType == 1)
				slogonLabel = (TextView) itemView.findViewById(R.id.slogonlabel);
		}
	}

	private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder>
			implements FlexibleDividerDecoration.PaintProvider {

		@Override
		public Paint dividerPaint(int i, RecyclerView recyclerView) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#ece8e9"));
			// Dividers at positions 1 and 4 get a 10-pixel stroke; all others get 2 pixels.
			if (i == 1 || i == 4) {
				paint.setStrokeWidth(10);
			} else {
				paint.setStrokeWidth(2);
			}

			return paint;
		}

		@Override
		public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 0 covers every row except the enterprise card at position 1.
			if (viewType == 0)
				return new MsgItemHolder(LayoutInflater.from(getActivity())
						.inflate(R.layout.fragment_homemine_cell1, parent,
								false), viewType);
			else
				return new MsgItemHolder(LayoutInflater.from(getActivity())
						.inflate(R.layout.fragment_homemine_cell2, parent,
								false), viewType);
		}

		@Override
		public void onBindViewHolder(MsgItemHolder holder, final int position) {
			// Both arrays are indexed by position and have six entries, matching getItemCount.
			// Entry 1's empty label is replaced by the enterprise name once mEnt is loaded.
			int[] drawableId = { R.drawable.person, R.drawable.icon_mine_car,
					R.drawable.icon_mine_list, R.drawable.icon_mine_list,
					R.drawable.icon_mine_list_finish,
					R.drawable.icon_mine_company };
			String[] namelabel = { "个人信息", "", "未接单", "已接单", "已过期", "关注的物流部" };

			holder.imageView.setImageResource(drawableId[position]);
			holder.nameLabel.setText(namelabel[position]);

			// Row 1 is the only one whose holder has slogonLabel, so the introduction is set only
			// here.
			if (position == 1) {
				if (mEnt != null) {
					if (mEnt.getLogo() != null) {
						Globalhelp.loadImg(holder.imageView, Globalhelp
								.getAVFileUrl(mEnt.getLogo()));
					}
					holder.nameLabel.setText(Globalhelp.checkNull(mEnt
							.getName()));
					holder.slogonLabel.setText(String.valueOf(Globalhelp
							.checkNull(mEnt.getIntroduction())));
				}
			}
			if (position == 0) {
				// 个人信息显示认证状态
				holder.person_cer_tv.setVisibility(View.VISIBLE);
				// The stored user JSON is parsed again on every bind of row 0. A certified value
				// of 0, 1 or anything else picks one of three badge texts and colours.
				LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(
						SettingUtil.getUser(), LocalUser.class);
				if (localUser.getCertified() == 0) {
					// 未认证
					holder.person_cer_tv.setText("未认证");
					holder.person_cer_tv.setTextColor(getResources().getColor(
							R.color.red));
				} else if (localUser.getCertified() == 1) {
					// 已认证
					holder.person_cer_tv.setText("已认证");
					holder.person_cer_tv.setTextColor(getResources().getColor(
							R.color.textcolor999));
				} else {
					// 认证中
					holder.person_cer_tv.setText("认证中");
					holder.person_cer_tv.setTextColor(getResources().getColor(
							R.color.red));
				}
			} else if (holder.person_cer_tv != null) {
				holder.person_cer_tv.setVisibility(View.GONE);
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list has a fixed set of rows, so the captured position always identifies
					// the same entry.
					switch (position) {
					case 0:
						// 个人
						if (!Utils.turnAutnPop(getActivity())) {
							Intent intent = new Intent(getActivity(),
									ActivityCommon.class);
							intent.putExtra("driver_follow_type",
									String.valueOf(3));
							((BenbenBaseActivity) getActivity())
									.activityIn(intent);
						}
						break;
					case 1:
						// 公司
						if (!Utils.turnAutnPop(getActivity())) {
							// An enterprise with a non-empty object id goes to type 182, passed
							// through intentParam. Otherwise type 166 opens registration.
							if (mEnt != null
									&& mEnt.getObjectId().length() != 0) {
								// 公司已注册
								Intent intent = new Intent(getActivity(),
										ActivityCommon.class);
								intent.putExtra("driver_follow_type",
										String.valueOf(182));
								BenbenApplication.getInstance().intentParam
										.put("activity_param", mEnt);
								((BenbenBaseActivity) getActivity())
										.activityIn(intent);
							} else {
								// 需要注册企业
								// 公司未注册
								Intent intent = new Intent(getActivity(),
										ActivityCommon.class);
								intent.putExtra("driver_follow_type",
										String.valueOf(166));
								((BenbenBaseActivity) getActivity())
										.activityIn(intent);
							}
						}
						break;
					case 2:
						// 未接单
						Intent intent = new Intent(getActivity(),
								ActivityCommon.class);
						intent.putExtra("driver_follow_type",
								String.valueOf(10));
						intent.putExtra("activity_param", "1");
						((BenbenBaseActivity) getActivity()).activityIn(intent);
						break;
					case 3:
						intent = new Intent(getActivity(),
								ActivityCommon.class);
						intent.putExtra("driver_follow_type",
								String.valueOf(10));
						intent.putExtra("activity_param", "3");
						((BenbenBaseActivity) getActivity()).activityIn(intent);
						break;
					case 4:
						// 已过期
						intent = new Intent(getActivity(), ActivityCommon.class);
						intent.putExtra("driver_follow_type",
								String.valueOf(10));
						intent.putExtra("activity_param", "4");
						((BenbenBaseActivity) getActivity()).activityIn(intent);
						break;
					case 5:
						// 关注的物流部
						intent = new Intent(getActivity(),
								ActivityCommon.class);
						intent.putExtra("driver_follow_type",
								String.valueOf(179));
						intent.putExtra("activity_param", "0");
						((BenbenBaseActivity) getActivity()).activityIn(intent);
						break;
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// Fixed at six to match the icon and label arrays in onBindViewHolder.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the enterprise card uses the second layout.
			return position == 1 ? 1 : 0;
		}

	}
}
