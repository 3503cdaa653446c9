/*
 * Shows the home list of circle posts, loaded from "benGetPostList" in pages, with
 * pull-to-refresh, auto load-more and a button that opens the publish screen. onCreateView
 * inflates the root once; initViews wires the views and calls ptrFrame.loadAuto(), which leads to
 * beginRefresh and then loadData. The callback replaces the adapter's list on page 0, appends on
 * later pages, and ignores replies from any request except the latest. onResume reloads from page
 * 0 when the app-wide IsPublishSuccessful flag is set, then clears the flag.
 */
package com.zalvenex.commonlib.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.ActivityCircilePost;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.circle.adapter.CircleAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class FragmentHomeCircle extends RefreshFragment implements
		View.OnClickListener , AutoLoadMoreListView.OnLoadingMoreListener {
	private PageInfo pageInfo = new PageInfo();
	/**
	 * Bumped by each loadData call; callbacks compare it with their captured value and drop
	 * outdated replies.
	 */
	private int requestSeq;
	private int PAGE_SIZE = 10;
	
	private TitleBar title_bar;
	private AutoLoadMoreListView circle_list;
	private CircleAdapter adapter;
	private ImageView publish_img;
	private View root;

	public static FragmentHomeCircle newInstance() {
		FragmentHomeCircle mIntance = new FragmentHomeCircle();
		return mIntance;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused; detach it from any previous parent
		if (root == null) {
			root = inflater.inflate(
					R.layout.fragment_circle_list, container, false);
			initViews();
		} else {
			// A view can have only one parent, so the cached root is removed from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	private void initViews() {
		pageInfo.setPageIndex(0);
		pageInfo.setPageSize(PAGE_SIZE);
		title_bar = (TitleBar)root.findViewById(R.id.title_bar);
		title_bar.setTitlBarClickListener(this);
		BenbenApplication.clientType et=BenbenApplication.getInstance().getClientType();
		// Other client types keep the title from the layout.
		switch (et) {
		case AppDriver:
			title_bar.setTitleName("司机圈");
			break;
		case AppLC:
			title_bar.setTitleName("物流圈");
			break;
		}
		adapter = new CircleAdapter(getActivity());
		publish_img = (ImageView) root.findViewById(R.id.publish_img);
		publish_img.setOnClickListener(this);
		circle_list = (AutoLoadMoreListView) root.findViewById(R.id.circle_list);
		circle_list.setAdapter(adapter);
		circle_list.setFirstLoadCount(PAGE_SIZE);
		circle_list.setOnLoadingMoreListener(this);
		
		// Called before ptrFrame.loadAuto() below, which starts the first load.
		initRefreshView(root);
		ptrFrame.loadAuto();
	}

	@Override
	protected void beginRefresh() {
		// Resetting to page 0 makes the reply replace the list and brings the footer back.
		pageInfo.setPageIndex(0);
		loadData();
	}
	
	private void loadData() {
		final int seq = ++requestSeq;
		if (pageInfo.getPageIndex() == 0)
			circle_list.changeFooter(false);
		BenbenApplication.getInstance().benRequestManager.requestList(
				"benGetPostList", pageInfo.toMap(),
				new RequestCallback() {

					@Override
					public void onRequestEnd4Object(Object obj,
							AVException ex, Object backObj) {

					}

					@Override
					public void onRequestEnd4Array(ArrayList ary,
							AVException ex, Object backObj) {
						if (seq != requestSeq) return;
						// Runs for success and failure alike, so the pull-to-refresh header always
						// closes.
						refreshComplete();
						if (ex == null) {
							if (pageInfo.getPageIndex() == 0) {
								circle_list.changeFooter(true);
								adapter.setDatalist(ary);
							} else {
								// A full page of 10 means more may follow; fewer marks the end of
								// the list.
								if (ary.size() == PAGE_SIZE)
									circle_list.onLoadMoreComplete(false);
								else
									circle_list.onLoadMoreComplete(true);
								adapter.addDatalist(ary);
							}
							// Advances only on a non-empty reply, so an empty page is asked for
							// again on the next load-more.
							if (ary.size() > 0) {
								pageInfo.setPageIndex(pageInfo.getPageIndex() + 1);
							}
						} else {
							circle_list.onLoadMoreComplete(false);
						}
					}
				}, Post.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared only after the reload starts, so each successful publish causes one
		// refresh.
		if(BenbenApplication.IsPublishSuccessful)
		{
			beginRefresh();
			BenbenApplication.IsPublishSuccessful = false;
		}
		
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.publish_img) {
			// The publish screen opens only when Utils.turnAutnPop returns false.
			if(!Utils.turnAutnPop(getActivity()))
			{
				Intent intent = new Intent(getActivity(),
						ActivityCircilePost.class);
				((BenbenBaseActivity) getActivity()).activityIn(intent);
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

}
