/*
 * Two-line filter tile: it inflates a layout with a top and a bottom TextView, lets callers set
 * both texts and read the bottom one, and setChecked switches both lines between blue backgrounds
 * with white text and gray backgrounds with black text.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

/**
 * 筛选条件的控件
 */
public class FilterView extends LinearLayout {

    private TextView top_tv;
    private TextView bottom_tv;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as parent and the views are bound at once, so
        // every setter works once the constructor returns.
        LayoutInflater.from(context).inflate(R.layout.view_lc_filter, this, true);
        initViews();
    }

    private void initViews() {
        top_tv = (TextView) findViewById(R.id.top_tv);
        bottom_tv = (TextView) findViewById(R.id.bottom_tv);
    }

    public void setTopTips(String tips) {
        top_tv.setText(tips);
    }

    public void setBottomTips(String tips) {
        bottom_tv.setText(tips);
    }

    /**
     * Returns the text the bottom line currently shows, whether set by setBottomTips or by the
     * layout.
     */
    public String getBottomText(){
        return bottom_tv.getText().toString();
    }

    /**
     * The two lines get different shades in both states so they stay distinct; nothing is stored,
     * so the colors are the only record of the choice.
     */
    public void setChecked(boolean isCheck) {
        if (isCheck) {
            //设置选中的颜色变化
            top_tv.setBackgroundColor(getResources().getColor(R.color.blue_3a8afe));
            bottom_tv.setBackgroundColor(getResources().getColor(R.color.blue_6fabfa));
            top_tv.setTextColor(getResources().getColor(R.color.white));
            bottom_tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            //设置未选中的颜色变化
            top_tv.setBackgroundColor(getResources().getColor(R.color.gray_e3e3e3));
            bottom_tv.setBackgroundColor(getResources().getColor(R.color.gray_ecebeb));
            top_tv.setTextColor(getResources().getColor(R.color.common_black));
            bottom_tv.setTextColor(getResources().getColor(R.color.common_black));

        }
    }
}
