/*
 * Binds Post objects to the rows of the circle list: publisher icon and name, relative time, text,
 * image grid and praise state. Tapping a row's parts opens the publisher's page, sends a praise,
 * or opens the post's comment screen. Rows are reused through ViewHolder, so each bind resets
 * every view and listener it touches. setDatalist replaces the list and addDatalist appends to it;
 * both refresh the list view. A praise calls "benPraisePost" and updates the Post in place, so
 * later binds show the new state.
 */
package com.zalvenex.commonlib.ui.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.circle.ActivityPostComment;
import com.zalvenex.commonlib.ui.widget.NineGridlayout;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until data arrives; getCount treats null as 0 rows. setDatalist keeps the caller's list
	 * object, and addDatalist appends to that same object.
	 */
	private List<Post> datalist;

	public CircleAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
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
		final Post post = datalist.get(position);
		List<String> imgUrls = post.getImageArray();
		final BBUser bbUser = post.getPublisher();
		// A null image list becomes an empty one so the isEmpty check below works. The grid still
		// receives post.getImageArray(), which is non-null in that branch.
		if (imgUrls == null) {
			imgUrls = new ArrayList<String>();
		}
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_circle_item, parent, false);
			holder = new ViewHolder();
			holder.ivMore = (NineGridlayout) convertView
					.findViewById(R.id.iv_ngrid_layout);
			holder.username_tv = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.publishtime_tv = (TextView) convertView
					.findViewById(R.id.publishtime_tv);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.praise_tv = (TextView) convertView
					.findViewById(R.id.praise_tv);
			holder.comment_tv = (TextView) convertView
					.findViewById(R.id.comment_tv);
			holder.usericon_img = (ImageView) convertView
					.findViewById(R.id.usericon_img);
			holder.praise_img = (ImageView) convertView
					.findViewById(R.id.praise_img);
			holder.praise_layout = convertView
					.findViewById(R.id.praise_layout);
			holder.comment_layout = convertView
					.findViewById(R.id.comment_layout);
			holder.bottom_layout = convertView
					.findViewById(R.id.bottom_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads a 45dp square thumbnail at quality 100 as jpg. With no icon, the default drawable
		// is set so a reused row does not keep an earlier user's picture.
		if (bbUser.getIcon() != null) {
			Globalhelp
					.loadImgNew(
							holder.usericon_img,
							bbUser.getIcon().getThumbnailUrl(
									false,
									ScreenUtils.dip2px(context, 45),
									ScreenUtils.dip2px(context, 45), 100,
									"jpg"));
		} else {
			holder.usericon_img.setImageResource(R.drawable.head_default);
		}
		// Both branches set an image so a reused row never keeps another post's like state.
		if (post.isPraise()) {
			holder.praise_img.setImageResource(R.drawable.icon_liked);
		} else {
			holder.praise_img.setImageResource(R.drawable.icon_like);
		}
		holder.praise_tv.setText("" + post.getTotalPraise());
		// The tag records which post this row now shows; the praise callback checks it before
		// touching the views.
		holder.praise_layout.setTag(post);
		holder.username_tv.setText(bbUser.getName());
		holder.content_tv.setText(post.getContent());
		holder.publishtime_tv.setText(DateUtil.getRecentDate(post
				.getCreatedAt()));
		if (imgUrls.isEmpty()) {
			holder.ivMore.setVisibility(View.GONE);
		} else {
			holder.ivMore.setVisibility(View.VISIBLE);
			holder.ivMore.setImagesData(post.getImageArray());
		}
		// Only the last row shows the bottom layout. With 10 posts, that is only position 9.
		if (position == datalist.size() - 1) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
		}
		holder.usericon_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Role 500 is a driver account; others open the logistics company page
				if (bbUser.getRole() == 500) {
					intent.setClass(context, ActivityDriverDetail.class);
					intent.putExtra("driverId",
							bbUser.getObjectId());
					// "driver_lc" is false only when the app runs as the driver client.
					if (BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppDriver)
						intent.putExtra("driver_lc", false);
					else
						intent.putExtra("driver_lc", true);
				} else {
					intent.setClass(context, ActivityCommon.class);
					intent.putExtra(
							"driver_follow_type",
							String.valueOf(8));
					intent.putExtra("activity_param",
							new boolean[] { false, true });
					intent.putExtra("lcId",
							bbUser.getMyLc().getObjectId());
				}
				((BenbenBaseActivity) context).activityInNew(intent);
			}
		});
		// Posts that are not yet praised get a listener. Praised ones get null, so a reused row
		// cannot keep a listener from the post it showed before.
		if (!post.isPraise())
			holder.praise_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("postId", post.getObjectId());
					param.put("action", 1);
					BenbenApplication.getInstance().benRequestManager
							.request("benPraisePost",
									param, new RequestCallback() {

										@Override
										public void onRequestEnd4Object(
												Object obj, AVException ex,
												Object backObj) {
											if (ex == null) {
												// Marking the post praised and counting the praise
												// means a rebind shows the liked icon and the new
												// total, with no listener.
												post.setPraise(true);
												post.setTotalPraise(post.getTotalPraise() + 1);
												// The request is asynchronous, and the row may have
												// been rebound to another post by the time it
												// returns. The views are updated only if the tag
												// still points to this post.
												if (holder.praise_layout.getTag() == post) {
												holder.praise_img
														.setImageResource(R.drawable.icon_liked);
												holder.praise_tv
														.setText(""
																+ post
																		.getTotalPraise());
												}
											}
										}

										@Override
										public void onRequestEnd4Array(
												ArrayList ary, AVException ex,
												Object backObj) {

										}
									});
				}
			});
		else
			holder.praise_layout.setOnClickListener(null);
		// Opens the comment screen with the post id under OBJECTID, which
		// ActivityPostComment.onCreate reads.
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivityPostComment.class);
				intent.putExtra(ActivityPostComment.OBJECTID,
						post.getObjectId());
				((BenbenBaseActivity) context).activityInNew(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView username_tv;
		public TextView publishtime_tv;
		public TextView content_tv;
		public TextView praise_tv;
		public TextView comment_tv;
		public ImageView usericon_img;
		public ImageView praise_img;
		public View praise_layout;
		public View comment_layout;
		public View bottom_layout;
		public NineGridlayout ivMore;
	}

	public void setDatalist(List<Post> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	/**
	 * Creates the list on first use, so a load-more before any setDatalist still works.
	 */
	public void addDatalist(List<Post> datalist) {
		if (this.datalist == null) {
			this.datalist = new ArrayList<Post>();
		}
		this.datalist.addAll(datalist);
		notifyDataSetChanged();
	}
}
