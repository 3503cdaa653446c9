/*
 * RadioButton that uses bg_radio_choose as its button drawable and colors its text blue while
 * checked and gray otherwise.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalvenex.commonlib.R;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setButtonDrawable(R.drawable.bg_radio_choose);

        // The listener fires only on later changes, so a checked state set in XML does not get its
        // color here; a caller's own setOnCheckedChangeListener would replace this listener and
        // stop the color switching.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyRadioButton.this.setTextColor(getResources().getColor(R.color.blue_txt_color));
                } else {
                    MyRadioButton.this.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }
}
