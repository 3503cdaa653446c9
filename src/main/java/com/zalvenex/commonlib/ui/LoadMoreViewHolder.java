package com.zalvenex.commonlib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of the "load more" footer row (R.layout.loadmore_footer) at the end of the RecyclerView lists.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
