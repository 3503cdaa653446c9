/*
 * Screen for writing and publishing a text post with at most one photo. The user types the content
 * and picks a category from a dialog. A photo can be attached from the camera or the gallery
 * through a popup at the bottom of the screen. The picture is processed off the UI thread, and its
 * path is kept in fileName for the confirm button to send. The category is stored as a string in
 * the article_type view's tag and is read back as an int when publishing. A successful request
 * sets the application-wide IsPublishSuccessful flag and closes the screen.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.manager.MyAVObjectManager;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

/**
 * 文章发表
 */
public class ActivityArticlePost extends BenbenBaseActivity {
    /**
     * article_type shows the chosen category's name, while its tag holds the numeric code that is
     * sent on publish.
     */
    private ImageView article_img;
    private EditText article_etv;
    private TextView article_tv_len;
    private TextView article_type;
    private View rl_article_type;

    /**
     * These request codes go to startActivityForResult so that onActivityResult can tell a gallery
     * pick from a camera capture.
     */
    private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
    private static final int RETURN_IMAGE_FROM_CAMERA = 1002;
    /**
     * Path of the processed image to upload; while it is null or empty, the post is sent without a
     * photo.
     */
    private String fileName;
    /**
     * File the camera app is asked to write to; takePic sets it, and onActivityResult reads the
     * photo from this path instead of from the returned Intent.
     */
    private String cameraFileName;
    /**
     * The popup is built on the first tap on the image and reused after that; ll_popup is the
     * inner panel that slides in when it is shown.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_post);
        initViews();
    }

    private void initViews() {

        article_img = (ImageView) findViewById(R.id.article_img);
        article_etv = (EditText) findViewById(R.id.article_etv);
        article_tv_len = (TextView) findViewById(R.id.article_tv_len);
        article_type = (TextView) findViewById(R.id.article_type);
        // The default category code is "1", the same code the first dialog entry produces, so a
        // post sent without opening the dialog still carries a category.
        article_type.setTag(String.valueOf(1));
        rl_article_type = findViewById(R.id.rl_article_type);


        rl_article_type.setOnClickListener(this);
        article_img.setOnClickListener(this);
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);
        findViewById(R.id.rl_article_type).setOnClickListener(this);

        article_etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                // The counter shows the current length out of 140; typing 12 characters displays
                // "12/140". It only displays the count.
                article_tv_len.setText(len + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs first, and each id below is then checked on its own.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.article_img) {
            showPopupWindow();
        }

        if (id == R.id.rl_article_type) {
            new AlertDialog.Builder(this).setItems(R.array.message_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] message_type = getResources().getStringArray(R.array.message_type);
                    article_type.setText(message_type[which]);
                    // Dialog positions map to category codes: position 0 gives 1 and any other
                    // position gives 4, so picking the second entry stores "4" in the tag.
                    article_type.setTag(String.valueOf(which == 0 ? 1 : 4));
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        if (id == R.id.confirmbtn) {
            // Only an empty string is rejected; content made only of spaces passes this check.
            if (article_etv.getText().toString().length() <= 0) {
                ToastInstance.ShowText("请输入内容");
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("content", article_etv.getEditableText().toString());
                // The photo is added as a File only when one has been processed, and the boolean
                // passed to request below repeats the same check.
                if (!TextUtils.isEmpty(fileName)) {
                    params.put("contentPhoto", new File(fileName));
                }
                // type is always 1 on this screen; category comes from the tag, set at startup or
                // by the type dialog.
                params.put("type", 1);
                params.put("category", Globalhelp.String2Int(article_type.getTag().toString()));

                // The loading indicator is shown before the request, and both the response
                // callback and the IOException path hide it.
                ToastInstance.ShowLoading1();
                try {
                    MyAVObjectManager.getIntance().request(params, !TextUtils.isEmpty(fileName), new Broadcast(), new BenRequestHandler() {
                        @Override
                        public void onRequestEnd4Object(Object result, Exception avexception) {
                            ToastInstance.Hide();
                            if (avexception == null) {
                                ToastInstance.ShowText("发布成功");
                                // The application-wide flag is set before this screen is closed.
                                BenbenApplication.IsPublishSuccessful = true;
                                activityOut(null);
                            } else {
                                ToastInstance.ShowText("发布失败");
                            }
                        }

                        @Override
                        public void onRequestEnd4Array(ArrayList results, Exception avexception) {

                        }
                    });
                } catch (IOException e) {
                    // An IOException thrown while starting the request gets the same result as a
                    // failed response: the loader is hidden and a failure toast is shown.
                    e.printStackTrace();
                    ToastInstance.Hide();
                    ToastInstance.ShowText("发布失败");
                }
            }
        }
    }

    /**
     * 弹窗
     */
    private void showPopupWindow() {
        if (pop == null) {
            pop = new PopupWindow(this);
            View view = getLayoutInflater().inflate(R.layout.layout_pop_window, null);
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.MATCH_PARENT);

            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            // Tapping anywhere on the full-screen backdrop dismisses the popup, as the cancel
            // button does.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            // The camera and gallery buttons start their flow first and then dismiss the popup.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePic();
                    pop.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goChoosePics();
                    pop.dismiss();
                }
            });
        }
        // This guard keeps repeated taps from replaying the slide-in animation or showing the
        // popup twice.
        if (!pop.isShowing()) {
            // The activity's content view is the anchor, and the full-size popup is placed with
            // bottom gravity.
            View parent = ActivityArticlePost.this.getWindow().getDecorView().findViewById(android.R.id.content);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(ActivityArticlePost.this, R.anim.activity_translate_in));
            pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }

    }


    /**
     * 从图库中选择图片
     */
    private void goChoosePics() {
        // Exceptions from launching the picker, such as no app handling ACTION_PICK, are caught
        // and only logged.
        try {
            Intent picture = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 照相
     */
    private void takePic() {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new upload path, which is kept in cameraFileName for the result
        // handler.
        cameraFileName = CacheFileUtils.getUpLoadPhotosPath();
        final Uri uri = Uri.fromFile(new File(cameraFileName));
        if (uri != null) {
            // EXTRA_OUTPUT makes the camera write its photo to that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
        }


    }

    /**
     * Handles a gallery result. On a background thread it queries the Uri for a file path, passes
     * that path to BitmapUtil.getPhoto with false, and returns the output to fileScan on the UI
     * thread. It returns "" when there is no cursor or no path, which shows a toast asking the
     * user to choose again.
     */
    private void dealPhoto(final Uri uri) {
        if (uri != null) {
            AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {

                @Override
                protected String doInBackground(Object... params) {
                    String fileName = "";
                    String[] filePathColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
                    Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (c != null) {
                        String picturePath = Globalhelp.firstPicturePath(c);
                        if (picturePath != null) {
                            fileName = BitmapUtil.getPhoto(picturePath, false);
                        }
                    }
                    return fileName;

                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (TextUtils.isEmpty(result)) {
                        ToastInstance.ShowText("图片为空请重新选择");
                    } else {
                        fileScan(result);
                    }
                }
            };
            task.execute();
        } else {
            ToastInstance.ShowText("图片为空");
        }

    }

    /**
     * Handles a camera result and runs only if the capture file exists; otherwise nothing happens.
     * BitmapUtil.getPhoto with true runs in the background. An empty result shows an error toast,
     * and a result naming a missing file is ignored.
     */
    private void dealPhoto(final String fileName) {
        if (CacheFileUtils.isExists(fileName)) {
            AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    String tempFileName = BitmapUtil.getPhoto(fileName, true);
                    return tempFileName;

                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (TextUtils.isEmpty(result)) {
                        ToastInstance.ShowText("出现错误");
                    } else if (CacheFileUtils.isExists(result)) {
                        fileScan(result);
                    }
                }
            };
            task.execute();
        }
    }

    private void fileScan(String result) {
        fileName = result.split("\\|")[0];
        Globalhelp.loadImg(article_img, "file://" + fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so any photo chosen earlier stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
                dealPhoto(cameraFileName);
            } else if (requestCode == RETURN_IMAGE_FROM_PICTRE) {
                // A gallery pick is read from the Uri in the returned Intent.
                dealPhoto(data.getData());
            }
        }
    }


}
