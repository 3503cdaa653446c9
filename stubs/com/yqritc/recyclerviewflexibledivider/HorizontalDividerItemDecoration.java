// Stand-in for HorizontalDividerItemDecoration of yqritc's RecyclerView-FlexibleDivider library:
// draws a horizontal line of the provider's colour and stroke width under each row (and under the
// last one with showLastDivider), reserving that height below the row.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Unlike the library, which falls back to the theme's list divider when no provider is set, this
 * needs a paint provider. Its Builder also ignores the Context and offers no margin or visibility
 * options.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.paintProvider, builder.showLastDivider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Paint paint = paintFor(parent.getChildAdapterPosition(view), parent);
        outRect.set(0, 0, 0, paint == null ? 0 : (int) paint.getStrokeWidth());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Paint paint = paintFor(parent.getChildAdapterPosition(child), parent);
            if (paint == null || paint.getStrokeWidth() <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float y = child.getBottom() + params.bottomMargin + child.getTranslationY() + paint.getStrokeWidth() / 2;
            c.drawLine(left, y, right, y, paint);
        }
    }

    public static class Builder {
        private PaintProvider paintProvider;
        private boolean showLastDivider;

        public Builder(Context context) {
        }

        public Builder paintProvider(PaintProvider provider) {
            paintProvider = provider;
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
