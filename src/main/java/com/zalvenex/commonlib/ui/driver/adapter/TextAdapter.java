/*
 * Supplies grid cells from a string array. Each cell shows its key and, when tapped, reports that
 * key string to the GriditemClick listener. Empty strings become invisible cells that still take
 * up their slot, which keeps the columns aligned; setData swaps the whole array and redraws.
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

/**
 * Key grid of the plate input: one cell per key; "" entries are blank cells.
 */
public class TextAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty array, so the grid has zero cells until setData is called.
     */
    private String[] keys = new String[0];
    private GriditemClick griditemClick;

    public TextAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    public void setGriditemClick(GriditemClick l) {
        griditemClick = l;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gridview_items, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv);
        tv.setText(keys[position]);
        // Set on every bind because a recycled view may still carry the visibility of another key;
        // INVISIBLE keeps the cell's space, where GONE would not.
        tv.setVisibility(keys[position].length() == 0 ? View.INVISIBLE : View.VISIBLE);
        // A fresh listener on each bind captures this position, so a recycled view reports the key
        // it shows now.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (griditemClick != null) {
                    griditemClick.itemClick(keys[position]);
                }
            }
        });
        return convertView;
    }

    public interface GriditemClick {
        void itemClick(String content);
    }
}
