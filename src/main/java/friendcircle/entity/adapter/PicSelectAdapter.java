/*
 * Builds every grid cell in code instead of from a layout. The camera cell is a plain ImageView,
 * and each picture cell is a FrameLayout holding the picture and a check mark. Thumbnails come
 * from NativeImageLoader, and its callback finds the right cell through the picture's path tag.
 * The checked count comes from the activity's count listener, and each toggle notifies the
 * selected listener, which must be set before the first tap.
 */
package friendcircle.entity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvenex.commonlib.R;

import java.util.ArrayList;
import java.util.List;

import friendcircle.entity.ImageBean;
import friendcircle.entity.activity.PicSelectActivity;
import friendcircle.entity.tools.Config;
import friendcircle.entity.tools.MyBimp;
import friendcircle.entity.tools.NativeImageLoader;
import vv.cc.tt.misc.ToastInstance;

/**
 * Picker grid: position 0 is the camera cell (handled by the activity's item click), image i is
 * at position i + 1. Tapping an image checks or unchecks it and keeps MyBimp.tempSelectBitmap in
 * step; at Config.limit checked images no further one can be checked.
 */
public class PicSelectAdapter extends BaseAdapter {
    private Context context;
    private GridView gridView;
    private int itemWidth;
    /**
     * The square size requested for each decoded thumbnail.
     */
    private Point size;
    private PicSelectActivity.OnImageSelectedCountListener countListener;
    private PicSelectActivity.OnImageSelectedListener selectedListener;
    /**
     * Starts empty, so before setImageBeans the grid shows only the camera cell.
     */
    private List<ImageBean> beans = new ArrayList<ImageBean>();

    public PicSelectAdapter(Context context, GridView gridView, int itemWidth,
                            PicSelectActivity.OnImageSelectedCountListener countListener) {
        this.context = context;
        this.gridView = gridView;
        this.itemWidth = itemWidth;
        this.size = new Point(itemWidth, itemWidth);
        this.countListener = countListener;
    }

    public void setImageBeans(List<ImageBean> beans) {
        // The caller's list is kept as it is, without copying, and the grid is redrawn.
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setOnImageSelectedListener(PicSelectActivity.OnImageSelectedListener l) {
        selectedListener = l;
    }

    @Override
    public int getCount() {
        // The extra cell is the camera cell; an empty list still gives a count of 1.
        return beans.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 gives null, so callers must check for it.
        return position == 0 ? null : beans.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled views apart: a camera ImageView is never passed back as
        // convertView for a picture cell. The FrameLayout cast below relies on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                ImageView camera = new ImageView(context);
                camera.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                // CENTER shows the camera icon at its own size, without scaling.
                camera.setScaleType(ImageView.ScaleType.CENTER);
                camera.setBackgroundColor(Color.LTGRAY);
                camera.setImageResource(android.R.drawable.ic_menu_camera);
                convertView = camera;
            }
            return convertView;
        }
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(itemWidth, itemWidth));
            // The child order matters: getChildAt(0) is read back as the picture and getChildAt(1)
            // as the check mark, which sits at the top right.
            cell.addView(new ImageView(context), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        final ImageBean bean = beans.get(position - 1);
        ImageView image = (ImageView) cell.getChildAt(0);
        final ImageView check = (ImageView) cell.getChildAt(1);
        // The path tag lets the decode callback find the cell still showing this picture.
        image.setTag(bean.path);
        // The bitmap returned here is shown at once; a bitmap passed to the callback is set on
        // whichever view still carries this path.
        image.setImageBitmap(NativeImageLoader.getInstance().loadNativeImage(bean, size,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // The search covers the whole grid by tag. If the cell has since been
                        // reused for another picture, its tag has changed, so the decoded bitmap
                        // is dropped.
                        ImageView view = (ImageView) gridView.findViewWithTag(path);
                        if (bitmap != null && view != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                }));
        // The check mark is reset from the bean on every bind, so a reused cell does not keep the
        // previous picture's mark.
        check.setImageResource(bean.isChecked ? R.drawable.select : R.drawable.select_no);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit only blocks checking; unchecking is always allowed. For example, with
                // a limit of 9 and 9 checked, tapping a tenth picture shows the toast and changes
                // nothing.
                if (!bean.isChecked && countListener.getImageSelectedCount() >= Config.limit) {
                    ToastInstance.ShowText("只能选择" + Config.limit + "张照片");
                    return;
                }
                bean.isChecked = !bean.isChecked;
                if (bean.isChecked) {
                    // tempSelectBitmap is shared static state. ImageBean does not override equals,
                    // so the remove below matches by identity.
                    MyBimp.tempSelectBitmap.add(bean);
                } else {
                    MyBimp.tempSelectBitmap.remove(bean);
                }
                check.setImageResource(bean.isChecked ? R.drawable.select : R.drawable.select_no);
                // Called without a null check, so setOnImageSelectedListener must have been called
                // before the first tap.
                selectedListener.notifyChecked();
            }
        });
        return cell;
    }
}
