/*
 * A grid adapter that shows each item's toString in a gridview_items_2 cell and, on tap, reports
 * the cell's text to GridItemClick. The list starts empty, and setAddressData replaces it and
 * refreshes the grid.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class MyDestinationAdapter extends BaseAdapter{

	private Context context;
    /**
     * The list starts empty, so the grid has zero cells before data arrives. Setting it to null
     * also gives zero cells, through getCount.
     */
    private List arrayList = new ArrayList();
    private GridItemClick gridItemClick;


    public MyDestinationAdapter(Context context){
        this.context = context;
    }
    
    /**
     * Any List works here, since getView uses only each element's toString.
     */
    public void setAddressData(List arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if(convertView == null){
            holder = new viewHolder();
            convertView = View.inflate(context,R.layout.gridview_items_2,null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        }else{
            holder = (viewHolder) convertView.getTag();
        }
        
        if(arrayList.size() != 0)
            holder.tv.setText(arrayList.get(position).toString());
        
        holder.tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (gridItemClick != null){
					// Only the shown text is passed, not the position or the item, so a caller
					// that needs the item must match it by text.
					gridItemClick.itemClick(holder.tv.getText().toString());
				}
			}
		});
        
        return convertView;
    }
    private class viewHolder{
        TextView tv;
    }

	public void setGridItemClick(GridItemClick gridItemClick) {
		this.gridItemClick = gridItemClick;
	}

	public interface GridItemClick{
	 public void itemClick(String classify);
	}
}
