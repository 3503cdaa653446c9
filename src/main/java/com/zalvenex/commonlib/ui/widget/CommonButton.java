/*
 * Inflates a layout into this RelativeLayout and fills its image and text from the btn_left_img,
 * btn_text and btn_text_color XML attributes. Subclasses reach the two child views through the
 * protected fields.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

/**
 * 左边带图片、右边带文字的通用按钮
 */
public class CommonButton extends RelativeLayout {

    protected ImageView tips_imgs;
    protected TextView btn_text;

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_common_btn, this, true);
        tips_imgs = (ImageView) findViewById(R.id.tips_imgs);
        btn_text = (TextView) findViewById(R.id.btn_text);

        // getIndexCount covers only the attributes actually set in XML, so any attribute left
        // unset keeps the layout's own value.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonButton);
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.CommonButton_btn_left_img) {
                //左边
                int resId = array.getResourceId(attr, -1);
                tips_imgs.setImageResource(resId);
            } else if (attr == R.styleable.CommonButton_btn_text) {
                String name = array.getString(attr);
                btn_text.setText(name);
            } else if (attr == R.styleable.CommonButton_btn_text_color) {
                int color = array.getColor(attr, -1);
                btn_text.setTextColor(color);
            }
        }
        // Hands the TypedArray back for reuse; it must not be read after this call.
        array.recycle();
    }

    public void setBtn_text(String text) {
        btn_text.setText(text);
    }

}
