/*
 * A full-screen PopupWindow that shows the line_pop layout over an activity's content area. The
 * constructor builds and configures it, and showAtLocation(Activity) then opens it.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvenex.commonlib.R;

public class LinePop extends PopupWindow implements View.OnClickListener{

    public LinePop(Context context) {
        super(context);
        
        initPop(context);
    }

    private void initPop(Context activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.line_pop, null);
        
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, and touches outside it are enabled as
        // well.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

    }

    public void showAtLocation(Activity activity) {
        // The popup is anchored to the activity's content view at offset 0,0, so the MATCH_PARENT
        // popup covers that view.
        showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default :
                break;
        }
    }
}
