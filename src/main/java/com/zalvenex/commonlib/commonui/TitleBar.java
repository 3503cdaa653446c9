package com.zalvenex.commonlib.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;

/**
 * Title bar (R.layout.layout_title_bar) with a left button (R.id.left_btn), a centred title and a
 * right button (R.id.right_btn). From the layout: android:text is the title, android:hint the
 * right button's text (no hint, no right button); the left button reads "返回", or app:left_text
 * ("" hides it, e.g. on tab pages). Clicks on both buttons go to the listener; without one the
 * left button closes the screen.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView titleTv;
    private View.OnClickListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundResource(R.color.blue_3a8afe);
        }
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        titleTv = (TextView) findViewById(R.id.title_bar_name);
        TextView left = (TextView) findViewById(R.id.left_btn);
        TextView right = (TextView) findViewById(R.id.right_btn);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        titleTv.setText(a.getText(0));
        CharSequence rightText = a.getText(1);
        a.recycle();
        if (rightText != null) {
            right.setText(rightText);
            right.setVisibility(VISIBLE);
        }
        a = context.obtainStyledAttributes(attrs, new int[]{R.attr.left_text});
        CharSequence leftText = a.getText(0);
        a.recycle();
        if (leftText != null) {
            left.setText(leftText);
            left.setVisibility(leftText.length() > 0 ? VISIBLE : GONE);
        }
    }

    public void setTitlBarClickListener(View.OnClickListener l) {
        listener = l;
    }

    public void setTitleName(String title) {
        titleTv.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        } else if (v.getId() == R.id.left_btn) {
            ((BenbenBaseActivity) getContext()).activityOut();
        }
    }
}
