/*
 * Shows the comments of one post, whose id arrives in the OBJECTID intent extra, with
 * pull-to-refresh, paged auto load-more, and a box for posting a new comment. onCreate reads the
 * id and calls initViews, which sets up the views and pageInfo and then calls ptrFrame.loadAuto();
 * that starts a refresh, which runs initData and then loadData. loadData sends pageInfo to
 * "benGetCommentList". Its callback replaces the list on page 0, appends on later pages, and moves
 * the page index forward. The shared requestSeq counter makes sure only the newest request's reply
 * is applied.
 */
package com.zalvenex.commonlib.ui.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Comment;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.CommentPageInfo;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.circle.adapter.CommentAdapter;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.util.Utils;

import com.zalvenex.commonlib.ui.widget.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;

public class ActivityPostComment extends BenbenBaseActivity implements
		AutoLoadMoreListView.OnLoadingMoreListener {
	public final static String OBJECTID = "objectId";
	/**
	 * Page size for each request. It also decides whether more pages exist: a reply with exactly
	 * this many rows means more may follow.
	 */
	private int PAGE_SIZE = 10;
	private CommentPageInfo pageInfo;
	/**
	 * Incremented by each loadData call. A callback whose captured value no longer matches drops
	 * its reply, so an old load-more finishing after a refresh cannot overwrite the list.
	 */
	private int requestSeq;
	private PageInfo searchInfo = new PageInfo();
	private String objectId = "";
	private TitleBar titleBar;
	private AutoLoadMoreListView comment_list;
	private CommentAdapter adapter;
	private EditText edit_coment;
	private Button btn_comment;
	private PtrClassicFrameLayout ptrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment_list);
		// When the extra is absent, getStringExtra returns null, which replaces the "" default.
		objectId = getIntent().getStringExtra(OBJECTID);
		initViews();
	}

	private void initViews() {
		this.pageInfo = new CommentPageInfo();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		titleBar.setTitlBarClickListener(this);
		btn_comment.setOnClickListener(this);
		edit_coment = (EditText) findViewById(R.id.edit_coment);

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
		comment_list = (AutoLoadMoreListView) findViewById(R.id.comment_list);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				initData();
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		pageInfo.setPageSize(PAGE_SIZE);
		pageInfo.setPageIndex(0);
		// pageInfo.toMap() is the whole request body, so the post id must be in it before the
		// first load.
		pageInfo.setPostId(objectId);
		adapter = new CommentAdapter(this);
		comment_list.setAdapter(adapter);
		comment_list.setOnLoadingMoreListener(this);
		comment_list.setFirstLoadCount(PAGE_SIZE);
		searchInfo.setPageSize(PAGE_SIZE);
		// Runs last because the refresh it starts calls loadData, which uses pageInfo, the adapter
		// and the list set above.
		ptrFrame.loadAuto();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resId = v.getId();
		if (resId == R.id.left_btn) {
			activityOut();
		}
		if (resId == R.id.btn_comment) {
			// The comment is sent only when Utils.turnAutnPop returns false.
			if(!Utils.turnAutnPop(this))
			{
				sendComment();
			}
		}
	}

	private void sendComment() {
		final String content = edit_coment.getText().toString();
		// Empty input only shows a toast and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			Utils.showToast(ActivityPostComment.this, "多少说点撒");
		} else {
			// Post and BBUser are built with nothing but their object ids, to link the comment to
			// the current post and the signed-in user.
			final Comment comment = new Comment();
			Post post = new Post();
			post.setObjectId(objectId);
			BBUser bbUser = new BBUser();
			bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
			comment.setContent(content);
			comment.setPublisher(bbUser);
			comment.setPost(post);
			comment.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (e == null) {
						// After a successful save, the temp fields are filled from local settings
						// and the current time. This lets the adapter show the new comment with
						// the user's name and icon without reloading the list.
						comment.setIsTemp(true);
						comment.setUserIcon(SettingUtil.getUserIconUrl());
						comment.setTempContent(content);
						comment.setTempNick(SettingUtil.getUserName());
						comment.setTempDate(new Date());
						adapter.addComment(comment);
						// The input is cleared only on success, so the text stays in the box after
						// a failed save.
						edit_coment.setText("");
					} else {
						Utils.showToast(ActivityPostComment.this, "发表评论失败");
					}
				}
			});
		}
	}

	private void initData() {
		// Page 0 tells the callback to replace the adapter's list instead of appending to it.
		pageInfo.setPageIndex(0);
		loadData();
	}

	private void loadData() {
		final int seq = ++requestSeq;
		// The footer is hidden while a full reload is running and shown again when page 0 arrives.
		if (pageInfo.getPageIndex() == 0)
			comment_list.changeFooter(false);
		BenbenApplication.getInstance().benRequestManager
				.requestList("benGetCommentList",
						pageInfo.toMap(), new RequestCallback() {
							@Override
							public void onRequestEnd4Object(Object obj,
									AVException ex, Object backObj) {

							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									AVException ex, Object backObj) {
								// Stale replies return early, before refreshComplete, so they
								// change nothing.
								if (seq != requestSeq) return;
								ptrFrame.refreshComplete();
								if (ex == null) {
									if (pageInfo.getPageIndex() == 0) {
										comment_list.changeFooter(true);
										adapter.setComments(ary);
									} else {
										// Example: a later page that returns 10 rows calls
										// onLoadMoreComplete(false), meaning more may follow; one
										// that returns 7 passes true, meaning the end is reached.
										if (ary.size() == PAGE_SIZE)
											comment_list
													.onLoadMoreComplete(false);
										else
											comment_list
													.onLoadMoreComplete(true);
										adapter.add(ary);
									}
									// The index moves only when rows came back. Page 0 with 10
									// rows moves it to 1, while an empty page leaves it, so the
									// next load-more asks for the same page again.
									if (ary.size() > 0) {
										pageInfo.setPageIndex(pageInfo
												.getPageIndex() + 1);
									}
								} else {
									comment_list.onLoadMoreComplete(false);
								}
							}
						}, Comment.class);
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
}
