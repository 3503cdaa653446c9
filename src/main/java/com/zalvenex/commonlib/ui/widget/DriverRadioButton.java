/*
 * Reuses CommonButton's image as a check mark, choosing the select or select_no drawable from the
 * btn_is_check attribute or from setChecked.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalvenex.commonlib.R;

/**
 * 特殊的自定义RadioButton
 * true-选中 #{R.drawable#select}
 * false-未选中 #{R.drawable#select_no}
 *
 */
public class DriverRadioButton extends CommonButton {

    public DriverRadioButton(Context context) {
        super(context);
    }

    public DriverRadioButton(Context context, AttributeSet attrs) {
        // The super constructor has already inflated the layout and bound tips_imgs, which
        // setChecked needs; without btn_is_check the image from btn_left_img or the layout stays.
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DriverRadioButton);
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.DriverRadioButton_btn_is_check) {
                boolean isCheck = array.getBoolean(attr, false);
                setChecked(isCheck);
            }
        }
        array.recycle();
    }

    /**
     * Only swaps the image and stores no checked state, so callers must track it themselves.
     */
    public void setChecked(boolean isCheck) {
        if (isCheck) {
            tips_imgs.setImageResource(R.drawable.select);
        } else {
            tips_imgs.setImageResource(R.drawable.select_no);
        }
    }

}
