/*
 * Full-screen picture viewer. The intent's url list, or a one-item list built from the single url,
 * feeds a black ViewPager whose pages are zoomable views filled by Universal Image Loader. Each
 * page sends touches to a pinch detector and a tap detector. It also keeps the pager from taking
 * the touch while zoomed or pinching, so swiping turns pages only at 1x.
 */
package photoview.photoscan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one per page: the single "image_url", or the list "image_urls"
 * starting at "image_index". Pinch zooms, a tap or back closes.
 */
public class ImagePagerActivity extends BenbenBaseActivity {
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // The list extra wins, and only when it is absent is the single url wrapped, giving the
        // pager one page.
        if (urls == null) {
            urls = new ArrayList<String>();
            urls.add(getIntent().getStringExtra(EXTRA_IMAGE_URL));
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView iv = new ZoomImageView(ImagePagerActivity.this);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The url at the page's position fills this view; each page gets its own new view,
                // so its zoom starts at 1x.
                ImageLoader.getInstance().displayImage(urls.get(position), iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This is set after setAdapter, so the index refers to the pages just loaded; without the
        // extra it is the first page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0));
        setContentView(pager);
    }

    /** Fit-centre picture; two fingers scale it (1x to 4x), a single tap closes the screen. */
    private class ZoomImageView extends ImageView {
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector tapDetector;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new scale is the current one times the gesture's factor, held between 1
                    // and 4: 3.5 × 1.3 = 4.55 gives 4, and 1.2 × 0.7 = 0.84 gives 1.
                    float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                    // Scaling about the fingers' focus point keeps the spot between them under the
                    // fingers.
                    setPivotX(detector.getFocusX());
                    setPivotY(detector.getFocusY());
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
            });
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    activityOut();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            tapDetector.onTouchEvent(event);
            // The pager may intercept only one-finger touches on an unzoomed picture. While zoomed
            // or pinching, moves stay with this view, and once back at 1x a touch can page again.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScaleX() > 1f);
            return true;
        }
    }
}
