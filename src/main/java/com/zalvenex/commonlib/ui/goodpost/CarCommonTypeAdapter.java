package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;

import com.zalvenex.commonlib.R;

import java.util.List;

/**
 * Grid of truck types in CarCommon. The selected cell keeps the listview_item_hou background;
 * a tap reports the text and position to the listener, which swaps the backgrounds on screen.
 */
public class CarCommonTypeAdapter extends CarCommonLenghtAdapter {

    private CarCommonTypeListener carCommonTypeListener;

    public CarCommonTypeAdapter(Context context, List<String> list) {
        super(context, list, R.drawable.listview_item_hou, R.drawable.gridview_item_9);
    }

    public void setCarCommonTypeListener(CarCommonTypeListener l) {
        carCommonTypeListener = l;
    }

    @Override
    void onPick(String text, int position) {
        if (carCommonTypeListener != null) {
            carCommonTypeListener.carCommonTypeListener(text, position);
        }
    }

    public interface CarCommonTypeListener {
        void carCommonTypeListener(String text, int position);
    }
}
