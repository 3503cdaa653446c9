package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

import java.util.List;

/**
 * Grid of truck lengths in CarCommon. The selected cell keeps the listview_item_qian background;
 * a tap reports the text and position to the listener, which swaps the backgrounds on screen.
 */
public class CarCommonLenghtAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private int selected = -1;
    private CarCommonLenghtListener carCommonLenghtListener;

    public CarCommonLenghtAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /** True pre-selects the first cell (不限). */
    public void setIsFrist(boolean isFrist) {
        selected = isFrist ? 0 : -1;
    }

    public void setCarCommonLenghtListener(CarCommonLenghtListener l) {
        carCommonLenghtListener = l;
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
        tv.setBackgroundResource(position == selected ? R.drawable.listview_item_qian : R.drawable.gridview_item);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (carCommonLenghtListener != null) {
                    carCommonLenghtListener.carCommonLenghtListener(list.get(position), position);
                }
            }
        });
        return convertView;
    }

    public interface CarCommonLenghtListener {
        void carCommonLenghtListener(String text, int position);
    }
}
