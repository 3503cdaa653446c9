/*
 * A URL-loading image view whose picture is clipped to a rounded rectangle the size of the view,
 * with a 6dp corner radius. It then lets the parent draw inside the clip, and save/restore keep
 * the clip from affecting later drawing.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * URL-loading ImageView drawn with rounded corners (head pictures).
 */
public class RoundAngleImageView extends CustomImageView {
    /**
     * Kept as fields and reset on each draw, so onDraw does not allocate new objects.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 6 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
