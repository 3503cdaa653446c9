package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the seek bar's value label in CarCommon, which places the label itself with
 * View.layout() on every change; so this layout never positions its children.
 */
public class TextMoveLayout extends ViewGroup {

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
