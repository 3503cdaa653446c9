/*
 * Scans every picture row of the device's external media store on a new thread, newest first, and
 * groups the rows by bucket id into folders. Folders keep the order in which their first row
 * arrives, so the folder with the newest picture comes first.
 */
package friendcircle.entity.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import friendcircle.entity.AlbumBean;
import friendcircle.entity.ImageBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Scans the device's pictures (MediaStore), newest first, grouped by folder.
 */
public class AlbumHelper {
    private final Context context;

    public interface onFoldersLoadListener {
        void onLoadComplete(List<AlbumBean> albums);
    }

    private AlbumHelper(Context context) {
        // Keeps only the application context, so the worker thread holds no caller's activity.
        this.context = context.getApplicationContext();
    }

    public static AlbumHelper newInstance(Context context) {
        return new AlbumHelper(context);
    }

    /**
     * Loads off the UI thread and hands an ArrayList of folders to l on that thread. Each folder's
     * sets starts with a cover entry. Without read access the list is empty.
     */
    public void getFolders(final onFoldersLoadListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, AlbumBean> folders = new LinkedHashMap<String, AlbumBean>();
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.SIZE};
                try {
                    Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    // A null cursor ends the loop at once. Indexes 0, 1 and 2 read path, bucket id
                    // and size, in the order of columns.
                    while (c != null && c.moveToNext()) {
                        ImageBean bean = new ImageBean();
                        bean.path = c.getString(0);
                        bean.size = c.getLong(2);
                        AlbumBean album = folders.get(c.getString(1));
                        if (album == null) {
                            album = new AlbumBean();
                            // A bucket's first row is its newest picture, and a copy of it becomes
                            // entry 0. A folder with 3 pictures therefore ends with 4 entries: the
                            // cover, then all 3 pictures.
                            ImageBean cover = new ImageBean();
                            cover.path = bean.path;
                            cover.size = bean.size;
                            album.sets.add(cover);
                            folders.put(c.getString(1), album);
                        }
                        album.sets.add(bean);
                    }
                    if (c != null)
                        c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // l is called here on the worker thread, also after a failed query, with the
                // folders found so far.
                l.onLoadComplete(new ArrayList<AlbumBean>(folders.values()));
            }
        }).start();
    }
}
