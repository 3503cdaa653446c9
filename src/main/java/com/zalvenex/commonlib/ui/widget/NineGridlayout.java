/*
 * Lays out up to nine image views in a grid whose shape depends on how many pictures there are.
 * setImagesData trims the list, adds or removes children to match it, starts loading each URL and
 * requests a new layout. onMeasure and onLayout both use columns() and cellSize(), so measured and
 * placed sizes agree. A tap opens ImagePagerActivity with the URL list and the index of the tapped
 * child.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photoview.photoscan.ImagePagerActivity;

/**
 * Up to nine square thumbnails of a post: one picture shows large, four as 2x2, others in rows
 * of three. A tap opens the pictures full size at the one tapped.
 */
public class NineGridlayout extends ViewGroup implements View.OnClickListener {
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * A 4dp gap in pixels, used both between columns and between rows.
     */
    private final int gap;

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setImagesData(List<String> list) {
        // The list is copied, so later changes to the caller's list don't reach this view; a
        // longer list is cut to its first nine entries.
        urls = new ArrayList<String>(list.size() > 9 ? list.subList(0, 9) : list);
        // Existing children are reused and only the difference is added or removed, so attached
        // views keep their click listener.
        while (getChildCount() > urls.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < urls.size()) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(this);
            addView(iv);
        }
        for (int i = 0; i < urls.size(); i++) {
            ImageLoader.getInstance().displayImage(urls.get(i), (ImageView) getChildAt(i));
        }
        requestLayout();
    }

    private int columns() {
        return urls.size() == 1 ? 1 : urls.size() == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        // Example: width 300 and gap 8 give a cell of (300-16)/3 = 94 for several images, while a
        // single image gets a 200-pixel square. Four images use two columns but the same
        // third-width cell.
        return urls.size() == 1 ? width * 2 / 3 : (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Ceiling division: five images in 3 columns give (5+2)/3 = 2 rows, so the height is
        // 2*94+8 = 196. No images gives 0 rows and a height of 0.
        int rows = (urls.size() + columns() - 1) / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // With four images, i=2 lands in column 0 of row 1, so left is 0 and top is cell+gap.
            int left = (i % columns()) * (cell + gap);
            int top = (i / columns()) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        // Children are added in URL order, so the child index is also the index of its URL.
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, indexOfChild(v));
        getContext().startActivity(intent);
    }
}
