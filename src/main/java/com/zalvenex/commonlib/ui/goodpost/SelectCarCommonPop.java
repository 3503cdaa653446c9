/*
 * A full-screen PopupWindow that hosts a CarCommon view and relays its chosen (length, type) pair
 * to an outer listener. It registers itself as CarCommon's listener, dismisses itself on every
 * selection, and forwards only when both values are non-blank.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvenex.commonlib.R;

public class SelectCarCommonPop extends PopupWindow implements CarCommon.GetCommonListener {

    private CarCommon carCommon;
    private CarCommon.GetCommonListener getCommonListener;

    public SelectCarCommonPop(Context context) {
        super(context);
        initPop(context);
    }

    private void initPop(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.new_car_common, null);
        carCommon = (CarCommon) view.findViewById(R.id.carcommon_view);
        carCommon.setGetCommonListener(this);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        // Focusable plus outside-touchable lets a touch outside the content or the back key
        // dismiss the popup.
        this.setOutsideTouchable(true);

        this.setContentView(view);
    }

    /**
     * Anchors to the activity's content view at offset (0, 0); with MATCH_PARENT size this covers
     * the whole content area.
     */
    public void showAtLocation(Activity activity) {
        View parent = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void getGetCommonListener(String lenght, String type) {
        // Dismissed before checking the values, so a blank selection still closes the popup; both
        // arguments must be non-null because trim() is called on them.
        this.dismiss();
        if (!lenght.trim().equals("") && !type.trim().equals("")) {
            if (getCommonListener != null) {
                getCommonListener.getGetCommonListener(lenght, type);
            }
        }
    }

    public CarCommon.GetCommonListener getGetCommonListener() {
        return getCommonListener;
    }

    public void setGetCommonListener(CarCommon.GetCommonListener getCommonListener) {
        this.getCommonListener = getCommonListener;
    }

}
