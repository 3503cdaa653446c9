/*
 * Supplies grid cells for a list of strings and tracks one selected position. getView gives the
 * selected cell selectedBg and all others normalBg. A tap records the new selection and passes the
 * text and position to onPick, which a subclass can override to call its own listener. The adapter
 * never calls notifyDataSetChanged itself, so a new selection shows only when cells are rebound.
 */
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
 * CarCommonTypeAdapter is the same grid with its own backgrounds and listener.
 */
public class CarCommonLenghtAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * -1 means nothing is selected: no position matches, so every cell gets the normal background.
     */
    private int selected = -1;
    private int selectedBg, normalBg;
    private CarCommonLenghtListener carCommonLenghtListener;

    public CarCommonLenghtAdapter(Context context, List<String> list) {
        this(context, list, R.drawable.listview_item_qian, R.drawable.gridview_item);
    }

    /**
     * Package-private so a subclass in this package can supply its own pair of background
     * drawables.
     */
    CarCommonLenghtAdapter(Context context, List<String> list, int selectedBg, int normalBg) {
        this.context = context;
        this.list = list;
        this.selectedBg = selectedBg;
        this.normalBg = normalBg;
    }

    /** True pre-selects the first cell (不限, 不限车型). */
    public void setIsFrist(boolean isFrist) {
        // Only sets the index; cells already on screen keep their background until they are
        // rebound.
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
        // Set on every bind because a recycled view may still carry the selected background of
        // another position.
        tv.setBackgroundResource(position == selected ? selectedBg : normalBg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updated before the pick is reported, so a listener that causes a rebind already
                // sees the tapped cell as selected.
                selected = position;
                onPick(list.get(position), position);
            }
        });
        return convertView;
    }

    /**
     * Default pick hook; a subclass that overrides it replaces the length listener call rather
     * than adding to it.
     */
    void onPick(String text, int position) {
        if (carCommonLenghtListener != null) {
            carCommonLenghtListener.carCommonLenghtListener(text, position);
        }
    }

    public interface CarCommonLenghtListener {
        void carCommonLenghtListener(String text, int position);
    }
}
