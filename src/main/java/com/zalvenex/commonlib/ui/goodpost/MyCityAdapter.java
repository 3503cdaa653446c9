/*
 * A grid adapter for city and province names, where each item's toString sets both the label and
 * the cell background. An item of the form "label,code" shows the label, and the code 1 to 7 picks
 * the background. A plain item is shown whole and styled by isProvince. A tap on a cell passes its
 * shown text and its position to MainGridItemClick.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

import java.util.List;

public class MyCityAdapter extends BaseAdapter {

	private Context context;
	private List arrayList;
	private MainGridItemClick mainGridItemClick;
	/**
	 * Only its accessors store and return this value; getView never reads it.
	 */
	private boolean isFirst;
	/**
	 * getView reads this flag for plain items. setIsProvince does not refresh the grid, so the
	 * change shows only after the next redraw.
	 */
	public boolean isProvince = false;

	public MyCityAdapter(Context context) {
		this.context = context;
	}

	public void setAddressData(List arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			convertView = View.inflate(context, R.layout.gridview_items, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		if (arrayList.size() != 0) {
			// indexOf > 0 needs at least one character before the comma. An item with a leading
			// comma, such as ",3", falls through to the plain branch and is shown whole.
			if (arrayList.get(position).toString().indexOf(",") > 0) {
				String[] data = arrayList.get(position).toString().split(",");
				// For example, "Nanjing,3" shows "Nanjing" on gridview_item_3. A code outside 1 to
				// 7 sets no background, so a recycled cell keeps the background it had before.
				if (data[1].equals("1"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_1);
				else if (data[1].equals("2"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_2);
				else if (data[1].equals("3"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_3);
				else if (data[1].equals("4"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_4);
				else if (data[1].equals("5"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_5);
				else if (data[1].equals("6"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_6);
				else if (data[1].equals("7"))
					holder.tv
							.setBackgroundResource(R.drawable.gridview_item_7);
				holder.tv.setText(data[0]);
			} else {
				holder.tv.setText(arrayList.get(position).toString());
				// In province mode the first cell gets the listview_item_qian background and every
				// later cell gets gridview_item_8.
				if (isProvince) {
					if (position == 0)
						holder.tv
								.setBackgroundResource(R.drawable.listview_item_qian);
					else
						holder.tv
								.setBackgroundResource(R.drawable.gridview_item_8);
				} else
					holder.tv.setBackgroundResource(R.drawable.gridview_item);
			}
		}
		holder.tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mainGridItemClick != null) {
					// The text is read when the cell is tapped, so the listener gets the label
					// without the ",code" part.
					mainGridItemClick.mainItemClick(holder.tv.getText()
							.toString(), position);
				}
			}
		});
		return convertView;
	}

	private class viewHolder {
		TextView tv;
	}

	public MainGridItemClick getMainGridItemClick() {
		return mainGridItemClick;
	}

	public void setMainGridItemClick(MainGridItemClick mainGridItemClick) {
		this.mainGridItemClick = mainGridItemClick;
	}

	public interface MainGridItemClick {
		void mainItemClick(String classify, int position);
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean getIsProvince() {
		return isProvince;
	}

	public void setIsProvince(boolean isProvince) {
		this.isProvince = isProvince;
	}
}
