/*
 * Shows a grid of every device photo for picking images, with a camera tile at grid position 0.
 * Albums come either from the lists cached in MyBimp or from an AlbumHelper load. Both paths reach
 * the grid through a Handler message, and the flattened list is cached back into MyBimp for the
 * next visit. The adapter reports check changes through OnImageSelectedListener, which recounts
 * the checked images into selected. The adapter reads that count back through
 * OnImageSelectedCountListener. A camera shot is appended to MyBimp.tempSelectBitmap and then the
 * activity finishes.
 */
package friendcircle.entity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import friendcircle.entity.AlbumBean;
import friendcircle.entity.ImageBean;
import friendcircle.entity.adapter.PicSelectAdapter;
import friendcircle.entity.tools.AlbumHelper;
import friendcircle.entity.tools.Config;
import friendcircle.entity.tools.MyBimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicSelectActivity extends BenbenBaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    public static final int RETURN_IMAGE_FROM_CAMERA = 1002;
    private TitleBar title_bar;
    private PicSelectAdapter adapter;

    private String fileName;
    private List<AlbumBean> mAlbumBean;
    /**
     * Cached count of checked images across all albums, refreshed only when the adapter calls
     * notifyChecked.
     */
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        initViews();
    }

    //初始化控件
    private void initViews() {
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        gridView = (GridView) findViewById(R.id.child_grid);
        // Cell size is a quarter of the screen width less 50, for example (1080 - 50) / 4 = 257
        // pixels.
        adapter = new PicSelectAdapter(this, gridView, (ScreenUtils.getScreenWidth() - 50) / 4, onImageSelectedCountListener);
        gridView.setAdapter(adapter);
        adapter.setOnImageSelectedListener(onImageSelectedListener);
        // An empty cache means albums have not been loaded yet, so a scan is started; otherwise
        // the cached list is posted as message 2 so that both paths fill the adapter the same way.
        if (MyBimp.AblumBitmap.size() == 0) {
            showPic();
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = MyBimp.AblumBitmap;
            msg.sendToTarget();
        }

        gridView.setOnItemClickListener(this);
        initOnclick();
    }

    private void initOnclick() {
        title_bar.setTitlBarClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.right_btn) {
            activityOut();
        }
    }

    private void showPic() {
        AlbumHelper helper = AlbumHelper.newInstance(this);
        helper.getFolders(new AlbumHelper.onFoldersLoadListener() {
            @Override
            public void onLoadComplete(List<AlbumBean> album) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = album;
                msg.sendToTarget();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Cache hit: shows the cached flat list and restores the album list that
                // getSelectedCount walks.
                case 2:
                    adapter.setImageBeans(MyBimp.AblumBitmap);
                    mAlbumBean = MyBimp.AblumAll;
                    break;
                // Fresh load: stores the albums in MyBimp, then rebuilds the flat list in place so
                // that anything holding the same list object sees the new contents.
                case 3:
                    mAlbumBean = (List<AlbumBean>) msg.obj;
                    MyBimp.AblumAll = (ArrayList<AlbumBean>) mAlbumBean;
                    MyBimp.AblumBitmap.clear();
                    MyBimp.AblumBitmap.addAll(getAllBean());
                    if (MyBimp.AblumBitmap == null || MyBimp.AblumBitmap.size() == 0) {
                        MyBimp.AblumBitmap = new ArrayList<ImageBean>();
                        adapter.setImageBeans(MyBimp.AblumBitmap);
                    } else {
                        adapter.setImageBeans(MyBimp.AblumBitmap);
                    }
                    break;
            }
        }
    };

    //所有图片
    private List<ImageBean> getAllBean() {
        // Joins the sets of all albums in order but drops the first entry of each album. For
        // example, albums of 3 and 2 images give 3 + 2 = 5, then index 0 is removed inside the
        // loop and the first entry of the second album after it, giving 3. An empty album list
        // returns an empty list.
        List<ImageBean> bb = new ArrayList<ImageBean>();
        int t = 0;
        int m = mAlbumBean.size();
        for (int i = 0; i < m; i++) {
            bb.addAll(mAlbumBean.get(i).sets);
            if (i < m - 1 && bb.size() > 0 && t < bb.size()) {
                bb.remove(t);
            }
            if (i < m - 1) {
                t = bb.size();
            }
        }
        if (bb.size() > 0 && t < bb.size()) {
            bb.remove(t);
        }
        return bb;
    }

    /**
     * Counts isChecked across every album's sets, not the flat list, so mAlbumBean must be set
     * before the adapter reports a change.
     */
    private int getSelectedCount() {
        int result = 0;
        for (AlbumBean albumBean : mAlbumBean) {
            for (ImageBean imageBean : albumBean.sets) {
                if (imageBean.isChecked) {
                    result++;
                }
            }
        }
        return result;
    }

    OnImageSelectedCountListener onImageSelectedCountListener = new OnImageSelectedCountListener() {
        @Override
        public int getImageSelectedCount() {
            return selected;
        }
    };

    OnImageSelectedListener onImageSelectedListener = new OnImageSelectedListener() {
        @Override
        public void notifyChecked() {
            selected = getSelectedCount();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the camera tile, is handled here. The camera is refused once 9 images
        // are checked.
        if (position == 0) {
            if (selected >= 9) {
                Toast.makeText(this, "只能选择" + Config.limit + "张照片",
                        Toast.LENGTH_SHORT).show();
            } else {
                takePic();
            }
        }
    }

    public interface OnImageSelectedCountListener {
        int getImageSelectedCount();
    }

    public interface OnImageSelectedListener {
        void notifyChecked();
    }

    //调用相机的返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled capture leaves the selection unchanged.
        if (resultCode == -1 && requestCode == RETURN_IMAGE_FROM_CAMERA) {
            //拍摄返回图片处理
            String mCameraFile = BitmapUtil.getPhoto(fileName, true);
            ImageBean imageBean = new ImageBean();
            imageBean.path = mCameraFile;
            // The file length fills the bean's size field.
            imageBean.size = new File(mCameraFile).length();
            MyBimp.tempSelectBitmap.add(imageBean);
            finish();
        }

    }

    /**
     * 调用相机拍照
     */
    private void takePic() {
        //调用相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置照片保存的路径
        fileName = CacheFileUtils.getUpLoadPhotosPath();
        // fileName is kept in a field because onActivityResult needs the same path after the
        // camera returns.
        Uri uri = Uri.fromFile(new File(fileName));
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
        }

    }

    @Override
    public void onBackPressed() {
        // While images are picked, back does not leave the screen and only shows a toast.
        if (MyBimp.tempSelectBitmap.size() == 0) {
            super.onBackPressed();
        } else {
            Utils.showToast(this,"请点击右上角确定按钮");
        }
    }
}
