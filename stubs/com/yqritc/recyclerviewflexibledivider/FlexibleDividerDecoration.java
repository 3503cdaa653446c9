// Stand-in for FlexibleDividerDecoration of yqritc's RecyclerView-FlexibleDivider library, which no
// registry here serves: a divider whose colour and size (stroke width) come from a Paint per row.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    protected final PaintProvider paintProvider;
    protected final boolean showLastDivider;

    protected FlexibleDividerDecoration(PaintProvider paintProvider, boolean showLastDivider) {
        this.paintProvider = paintProvider;
        this.showLastDivider = showLastDivider;
    }

    /** The paint for the line under the row at this adapter position, or null for no line. */
    protected Paint paintFor(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return null;
        }
        if (!showLastDivider && position == parent.getAdapter().getItemCount() - 1) {
            return null;
        }
        return paintProvider.dividerPaint(position, parent);
    }
}
