/*
 * A list adapter that shows each AddressUtil entry as province, city and district joined into one
 * row, with row taps reported by position to a FromListViewItemClick listener. Data arrives
 * through setFromAddressData, which swaps the list and refreshes.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;

import java.util.List;

public class FromListAdapter extends BaseAdapter {
    private Context context;
    private List<AddressUtil> arrayList;
    private FromListViewItemClick fromListViewItemClick;

    public FromListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed list, not a copy, and notifies the list view to redraw.
     */
    public void setFromAddressData(List addressData) {
        this.arrayList = addressData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0, so getView is never asked for rows.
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
        // Recycled rows reuse the holder stored in their tag instead of looking up list_tv again.
        viewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FromListAdapter.viewHolder();
            convertView = View.inflate(context, R.layout.listview_items, null);
            viewHolder.list_tv = (TextView) convertView.findViewById(R.id.list_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FromListAdapter.viewHolder) convertView.getTag();
        }
        AddressUtil addressUtil = arrayList.get(position);
        viewHolder.list_tv.setText(addressUtil.province + addressUtil.city + addressUtil.district);
        // The click listener is rebound on every call, so a recycled row reports its current
        // position; the listener field is read at click time, so it can be set after binding.
        viewHolder.list_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromListViewItemClick != null) {
                    fromListViewItemClick.fromListViewItemClick(position);
                }
            }
        });

        return convertView;
    }

    private class viewHolder {
        TextView list_tv;
    }

    public interface FromListViewItemClick {
        public void fromListViewItemClick(int position);
    }

    public void setFromListViewItemClick(FromListViewItemClick fromListViewItemClick) {
        this.fromListViewItemClick = fromListViewItemClick;
    }

}
