/*
 * Screen for publishing a circle post made of text and selected images. The selected images live
 * in the shared static list MyBimp.tempSelectBitmap; PicSelectActivity fills it, this screen
 * refreshes it on resume, and it is cleared on success and on destroy. Pressing send disables the
 * button and runs sendPost on a new thread. That thread reports to the UI through handler messages
 * 0 to 3: messages 0 and 3 re-enable sending, and message 2 closes the screen. Large images are
 * compressed, wrapped as AVFile objects and handed to UploadManager, whose callback saves the
 * Post.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Post;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.manager.UploadManager;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.MD5Utils;
import com.zalvenex.commonlib.util.Utils;

import friendcircle.entity.ImageBean;
import friendcircle.entity.activity.PicSelectActivity;
import friendcircle.entity.adapter.MyGridAdapter;
import friendcircle.entity.tools.MyBimp;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ActivityCircilePost extends BenbenBaseActivity {
    private GridView mGridView;
    private TitleBar title_bar;
    private MyGridAdapter myGridAdapter;
    private EditText article_etv;
    private TextView article_tv_len;
    private TextView send_tv;

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there
     * even though messages come from the posting thread. Message codes: 0 means nothing to send, 1
     * starts the progress dialog, 2 means the post was saved, and 3 means the upload or the save
     * failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    Utils.showToast(ActivityCircilePost.this, "不说点撒,起码来张图");
                    send_tv.setEnabled(true);
                    break;
                case 1:
                    DialogManager.getIntance().showProgressDialog(ActivityCircilePost.this, "正在发布");
                    break;
                case 2:
                    DialogManager.getIntance().dimissDialog();
                    BenbenApplication.IsPublishSuccessful = true;
                    // Clears the shared image selection before leaving, so the next post starts
                    // with no images.
                    initBitmapSelect();
                    Utils.showToast(ActivityCircilePost.this, "发布成功");
                    activityOut();
                    break;
                case 3:
                    DialogManager.getIntance().dimissDialog();
                    Utils.showToast(ActivityCircilePost.this, "发布失败");
                    send_tv.setEnabled(true);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_post);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid each time the screen comes back, picking up images chosen in
        // PicSelectActivity through the shared list.
        myGridAdapter.update();
    }

    private void initViews() {
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitlBarClickListener(null);

        article_etv = (EditText) findViewById(R.id.article_etv);
        send_tv = (TextView) findViewById(R.id.send_tv);
        article_tv_len = (TextView) findViewById(R.id.article_tv_len);
        send_tv.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.upload_add_gridView);
        myGridAdapter = new MyGridAdapter(mGridView, ActivityCircilePost.this);
        mGridView.setAdapter(myGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the position equal to the selection count opens the picker. With 3 images
                // selected, a tap at position 3 opens it, and taps at positions 0 to 2 do nothing
                // here.
                if (position == MyBimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityCircilePost.this, PicSelectActivity.class);
                    startActivity(intent);
                }
            }
        });

        article_etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                article_tv_len.setText(len + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.send_tv) {
            // The guard and the disabling that follows keep a second tap from starting another
            // upload; only messages 0 and 3 re-enable the button.
            if (!send_tv.isEnabled()) {
                return;
            }
            send_tv.setEnabled(false);
            threadPost();
        }
    }

    /**
     * 多线程发布
     */
    private void threadPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPost();
            }
        }).start();
    }

    private void sendPost() {
        String content = article_etv.getText().toString().trim();
        // A post needs trimmed text or at least one image; blank text with no image sends message
        // 0 and nothing is uploaded.
        if (TextUtils.isEmpty(content) && MyBimp.tempSelectBitmap.size() == 0) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
            final LinkedList<AVFile> contentPhotos = new LinkedList<>();
            //一条新帖子
            final Post bc = new Post();
            bc.setContent(content);

            BBUser user = new BBUser();
            // The publisher is a new BBUser that carries only the current user's objectId, not the
            // current-user object itself.
            user.setObjectId(BBUser.getCurrentUser().getObjectId());
            bc.setPublisher(user);

            if (MyBimp.tempSelectBitmap != null && MyBimp.tempSelectBitmap.size() > 0) {
                for (int i = 0; i < MyBimp.tempSelectBitmap.size(); i++) {
                    ImageBean imageBean = MyBimp.tempSelectBitmap.get(i);
                    // Images larger than 200 as measured by Utils.getKb are replaced with the
                    // output of BitmapUtil.getPhoto. The new path and file length are written back
                    // into the shared ImageBean.
                    if (Utils.getKb(imageBean.size) > 200) {
                        String newPath = BitmapUtil.getPhoto(imageBean.path, false);
                        imageBean.path = newPath;
                        imageBean.size = new File(imageBean.path).length();
                    }
                    try {
                        // The upload name is the MD5 of the file's name. An image whose AVFile
                        // cannot be built is logged and left out, and the rest still upload.
                        AVFile avFile = AVFile.withFile(MD5Utils.md5(new File(imageBean.path).getName()), new File(imageBean.path));
                        contentPhotos.add(avFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // The post is saved only after uploads finish, and not at all when one fails. The image
            // array is set only when at least one entry came back.
            UploadManager.getInstance().setAvFiles(contentPhotos, new UploadManager.UploadFinishListener() {
                @Override
                public void loadFinish(List<String> avFiles) {
                    // A null list from the upload manager counts as a failure and skips the save
                    // entirely.
                    if (avFiles == null) {
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    if (!avFiles.isEmpty()) {
                        bc.setImageArray(avFiles);
                    }
                    bc.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection when the screen is destroyed, whether or not the post was
        // sent.
        initBitmapSelect();
    }

    private void initBitmapSelect() {
        MyBimp.initAblumBitmap();
        MyBimp.tempSelectBitmap.clear();
    }

}
