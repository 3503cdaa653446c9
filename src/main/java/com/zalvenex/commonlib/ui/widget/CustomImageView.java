package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URL (http or file://) in the background.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }

    /** A fixed picture replaces any load still running for a row this view showed before. */
    @Override
    public void setImageResource(int resId) {
        ImageLoader.getInstance().cancelDisplayTask(this);
        super.setImageResource(resId);
    }
}
