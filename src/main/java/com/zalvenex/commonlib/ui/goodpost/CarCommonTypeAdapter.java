package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

import java.util.List;

/**
 * Grid of truck types in CarCommon. The selected cell keeps the listview_item_hou background;
 * a tap reports the text and position to the listener, which swaps the backgrounds on screen.
 */
public class CarCommonTypeAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private int selected = -1;
    private CarCommonTypeListener carCommonTypeListener;

    public CarCommonTypeAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /** True pre-selects the first cell (不限车型). */
    public void setIsFrist(boolean isFrist) {
        selected = isFrist ? 0 : -1;
    }

    public void setCarCommonTypeListener(CarCommonTypeListener l) {
        carCommonTypeListener = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
        tv.setText(list.get(position));
        tv.setBackgroundResource(position == selected ? R.drawable.listview_item_hou : R.drawable.gridview_item_9);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (carCommonTypeListener != null) {
                    carCommonTypeListener.carCommonTypeListener(list.get(position), position);
                }
            }
        });
        return convertView;
    }

    public interface CarCommonTypeListener {
        void carCommonTypeListener(String text, int position);
    }
}
