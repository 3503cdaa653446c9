/*
 * Turns a list of SearchedAddress routes into rows that show the origin and destination, each as
 * province plus city. setToAddressData swaps in a new list and refreshes the view. getView reuses
 * rows through a holder kept in the view tag, and a click on a row reports its position to the
 * registered ToListViewItemClick.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;

import java.util.List;

public class LineListAdapter extends BaseAdapter {
	
	private Context context;
	private List<SearchedAddress> arrayList;
	private ToListViewItemClick toListViewItemClick;
	
	public LineListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * The raw list is stored without a type check, so every element must be a SearchedAddress or
	 * getView fails on the cast when it reads the element.
	 */
	public void setToAddressData(List arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data is set.
		return arrayList != null && arrayList.size() > 0 ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = View.inflate(context, R.layout.line_items, null);
			holder.tv_sendfrom = (TextView) convertView
					.findViewById(R.id.tv_sendfrom);
			holder.tv_sendto = (TextView) convertView
					.findViewById(R.id.tv_sendto);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		
		// Province and city are joined with no separator, so "Hebei" and "Baoding" show as
		// "HebeiBaoding".
		holder.tv_sendfrom.setText(arrayList.get(position).getFromAdress().province + arrayList.get(position).getFromAdress().city);
		holder.tv_sendto.setText(arrayList.get(position).getToAddress().province + arrayList.get(position).getToAddress().city);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after the rows have been
				// built.
				if (toListViewItemClick != null) {
					toListViewItemClick.toListViewItemClick(position);
				}
			}
		});
		return convertView;
	}

	private class viewHolder {
		TextView tv_sendfrom, tv_sendto;
	}
	
	public interface ToListViewItemClick {
		void toListViewItemClick(int position);
	}
	
	public void setToListViewItemClick(ToListViewItemClick toListViewItemClick) {
		this.toListViewItemClick = toListViewItemClick;
	}

}
