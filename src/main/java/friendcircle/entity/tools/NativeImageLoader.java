/*
 * Returns a local picture's bitmap at once when the memory cache holds it under its path.
 * Otherwise it queues a two-pass decode on a two-thread pool, caches the result and posts it to
 * the callback on the main thread. One shared instance serves all callers, so the cache and the
 * pool are shared too.
 */
package friendcircle.entity.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.zalvenex.commonlib.util.BitmapUtil;

import friendcircle.entity.ImageBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local pictures scaled to the requested size in the background and keeps them in a memory
 * cache (an eighth of the heap).
 */
public class NativeImageLoader {
    private static NativeImageLoader instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is in bytes, because sizeOf counts each bitmap by its byte count; a 256 MB heap
     * gives about 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    public static synchronized NativeImageLoader getInstance() {
        if (instance == null)
            instance = new NativeImageLoader();
        return instance;
    }

    /**
     * The cached bitmap, or null: then it is decoded in the background and cb gets it on the UI
     * thread.
     */
    public Bitmap loadNativeImage(ImageBean bean, final Point size, final NativeImageCallBack cb) {
        final String path = bean.path;
        Bitmap cached = cache.get(path);
        if (cached != null)
            return cached;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first pass reads only the picture's width and height into opts and
                // allocates no pixels, so the sample size is chosen before the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                // Each requested side is kept at least 1, so a zero size from an unmeasured view
                // still gives a valid target.
                opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, Math.max(1, size.x), Math.max(1, size.y));
                opts.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap != null)
                    cache.put(path, bitmap);
                // cb gets null when the file could not be decoded; a null is not cached, so the
                // next request tries again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onImageLoader(bitmap, path);
                    }
                });
            }
        });
        return null;
    }
}
