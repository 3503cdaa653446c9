/*
 * Builds a modal loading dialog in code: a dark rounded box with a spinner above a white message,
 * which defaults to "加载中...". All sizes are given in dp and converted to pixels with the screen
 * density.
 */
package com.zalvenex.commonlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

/**
 * Small modal "loading" box: a spinner over a line of text.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        this(context, "加载中...");
    }

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        // Touches outside the box don't dismiss it, but the back key still can, because Dialog
        // stays cancelable by default.
        setCanceledOnTouchOutside(false);
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp of padding; at density 2.0 this is 40 pixels, and the text's top gap is half of
        // that, 20 pixels.
        int pad = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The alpha byte 0xCC makes the black background about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        text.setText(message);
        box.addView(text);
        setContentView(box);
    }
}
