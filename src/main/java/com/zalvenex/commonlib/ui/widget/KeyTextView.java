package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView filled piece by piece: recycle() forgets the previous row's text, addStr() appends,
 * show() puts the collected text on screen.
 */
public class KeyTextView extends TextView {
    private final StringBuilder content = new StringBuilder();

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void recycle() {
        content.setLength(0);
        setText("");
    }

    public void addStr(String s) {
        if (s != null) {
            content.append(s);
        }
    }

    public void show() {
        setText(content.toString());
    }
}
