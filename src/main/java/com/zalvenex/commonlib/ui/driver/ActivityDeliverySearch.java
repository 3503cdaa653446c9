/*
 * A keyword search over deliveries with paged loading. The search button resets the page index to
 * 0 and calls initData, which sends "benGetDeliveryList" with searchInfo's keyword and page index.
 * The callback replaces the adapter's data for page 0 and appends it for later pages, and it
 * advances the page index only when results come back. onLoadMore reuses initData, so each scroll
 * fetches the next index with the keyword taken at the last search click. A separate helper
 * inserts a sample contact through a ContentProviderOperation batch.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class ActivityDeliverySearch extends BenbenBaseActivity implements
		AutoLoadMoreListView.OnLoadingMoreListener {

	private AutoLoadMoreListView autoLoadMoreListView;
	private DeliveryDriverAdapter adapter;
	private TitleBar titleBar;
	private EditText search_et;
	private Button search_btn;
	private ImageView delete_img;

	private String keyWord;
	/**
	 * A later page returning exactly this many items is taken to mean more may follow; fewer marks
	 * the end.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * Carries the keyword and page index across the first search and every later load-more call.
	 */
	private DeliverySearchInfo searchInfo = new DeliverySearchInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_search);
		initViews();
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(null);
		delete_img = (ImageView) findViewById(R.id.delete_img);
		delete_img.setOnClickListener(this);
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setInputType(InputType.TYPE_CLASS_TEXT);
		search_btn = (Button) findViewById(R.id.search_btn);

		autoLoadMoreListView = (AutoLoadMoreListView) findViewById(R.id.driver_list);
		autoLoadMoreListView.setFirstLoadCount(PAGE_SIZE);
		autoLoadMoreListView.setOnLoadingMoreListener(this);

		adapter = new DeliveryDriverAdapter(this);
		autoLoadMoreListView.setAdapter(adapter);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyword is captured only here, so later pages keep using it even if the text
				// field changes afterwards.
				keyWord = search_et.getText().toString();
				if (!TextUtils.isEmpty(keyWord)) {
					// Resetting to 0 makes the callback replace the list rather than append to it.
					searchInfo.setPageIndex(0);
					initData();
				} else {
					Utils.showToast(ActivityDeliverySearch.this, "请输入搜索关键词");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resId = v.getId();
		// Opens the plate picker with IS_WHOLE false, so a partial plate is accepted. The current
		// text travels in slot 2 of the "content_input" array.
		if (resId == R.id.search_et) {

			Intent intent = new Intent(ActivityDeliverySearch.this,
					ActivityCarNum.class);
			String[] array = { "content_input_normal",
					"车牌号", search_et.getText().toString() };
			intent.putExtra("content_input", array);
			intent.putExtra(ActivityCarNum.IS_WHOLE, false);
			activityInResult(intent);

		}
		if(resId==R.id.delete_img)
		{
			search_et.setText("");
		}

	}

	private void initData() {
		// On a first page the footer is switched off before the request, and it is switched back
		// on once results arrive.
		if (searchInfo.getPageIndex() == 0) {
			autoLoadMoreListView.changeFooter(false);
		}
		DialogManager.getIntance().showProgressDialog(this, "正在搜索中...");
		searchInfo.setKeyword(keyWord);
		BenbenApplication
				.getInstance()
				.benRequestManager
				.requestList(
						"benGetDeliveryList",
						searchInfo.toMap(),
						new RequestCallback() {

							@Override
							public void onRequestEnd4Object(Object obj,
									AVException ex, Object backObj) {

							}

							@SuppressWarnings("unchecked")
							@Override
							public void onRequestEnd4Array(ArrayList ary,
									AVException ex, Object backObj) {
								// The progress dialog is dismissed first, whether the request
								// succeeded, failed or returned nothing.
								DialogManager.getIntance().dimissDialog();
								if (null == ex) {
									if (null == ex && ary != null) {
										if (searchInfo.getPageIndex() == 0) {
											if (ary.size() == 0) {
												Utils.showToast(
														ActivityDeliverySearch.this,
														"没有结果");
											}
											autoLoadMoreListView
													.changeFooter(true);
											adapter.setDeliveryData(ary);
										} else {

											// With 20 items the list gets false; with, say, 7
											// items it gets true.
											if (ary.size() == PAGE_SIZE) {
												autoLoadMoreListView
														.onLoadMoreComplete(false);
											} else {
												autoLoadMoreListView
														.onLoadMoreComplete(true);
											}
											adapter.addDeliveryData(ary);
										}
										// An empty page leaves the index as it was, so the next
										// load-more requests that same page again.
										if (ary.size() > 0) {

											searchInfo
													.setPageIndex(searchInfo
															.getPageIndex() + 1);
										}

									} else {
										// With no error but a null list, the load-more state still
										// completes with false.
										autoLoadMoreListView
												.onLoadMoreComplete(false);
									}
								} else {
									Utils.showToast(ActivityDeliverySearch.this,
											"搜索出现异常 请稍微重试");
									autoLoadMoreListView
											.onLoadMoreComplete(false);
								}

							}
						}, Delivery.class);
	}

	@Override
	public void onLoadMore() {
		// Fetches the page index left by the last non-empty response, using the same keyword.
		initData();

	}
	/**
	 * Builds one batch: a raw contact insert at index 0, then name, phone and email data rows.
	 * Each row takes its raw_contact_id from the result of operation 0 through
	 * withValueBackReference.
	 */
	private void testAddContacts2() {

		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

		ContentResolver resolver = getContentResolver();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(uri).withValue("account_name", null).build();

		operations.add(operation);

		uri = Uri.parse("content://com.android.contacts/data");
		operation = ContentProviderOperation.newInsert(uri)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data2", "示例联系人").build();
		operations.add(operation);

		uri = Uri.parse("content://com.android.contacts/data");
		operation = ContentProviderOperation.newInsert(uri)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
				.withValue("data2", "2").withValue("data1", "10000000000")
				.build();
		operations.add(operation);

		uri = Uri.parse("content://com.android.contacts/data");
		operation = ContentProviderOperation.newInsert(uri)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/email_v2")
				.withValue("data2", "2").withValue("data1", "contact@mail.example")
				.build();
		operations.add(operation);

		try {
			// applyBatch runs the operations as one batch; any failure is only printed and not
			// reported to the user.
			resolver.applyBatch("com.android.contacts", operations);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
