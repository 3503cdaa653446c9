/*
 * Fills the ListView with id content inside a parent view with search-history rows. Each row joins
 * a four-string array as "a b -- c d", and a clear-all row is added last when there is at least
 * one entry. Tapping the parent view hides it. Item clicks map back to mData: a data row calls
 * onHistorySearchSelect with its array, and the trailing row calls onClearAll. onItemClick reads
 * mData, so showHistory must run before any click.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvenex.commonlib.R;

import java.util.ArrayList;

public class HistorySearchView implements AdapterView.OnItemClickListener {

	public View parentView = null;
	ListView listView = null;
	ArrayList<String[]> mData = null;
	HistorySearchViewListener listener = null;
	ArrayAdapter<String> listAdapter = null;

	public HistorySearchView(Context ctx, View parent) {
		parentView = parent;
		listView = (ListView) parentView.findViewById(R.id.content);
		listView.setOnItemClickListener(this);
		listAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_list_item_1);
		listView.setAdapter(listAdapter);
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
	}

	public void showHistory(ArrayList<String[]> array,
			HistorySearchViewListener ls) {
		this.listener = ls;
		mData = array;
		ArrayList<String> listArray = new ArrayList<String>();
		for (String[] str : array) {
			// Each array needs at least four elements; only indexes 0 to 3 are shown.
			listArray.add(str[0] + " " + str[1] + " -- " + str[2] + " "
					+ str[3]);
		}
		if (array.size() > 0) {
			listArray.add("点击删除全部记录！");
		}
		listAdapter.clear();
		listAdapter.addAll(listArray);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions line up with mData. With three entries, rows 0 to 2 select an entry and
		// row 3, the clear-all row, fails the test and calls onClearAll.
		if (position < mData.size()) {
			String[] str = mData.get(position);
			if (this.listener != null) {
				listener.onHistorySearchSelect(str);
			}
		} else {
			if (this.listener != null) {
				listener.onClearAll();
			}
		}
	}

}
