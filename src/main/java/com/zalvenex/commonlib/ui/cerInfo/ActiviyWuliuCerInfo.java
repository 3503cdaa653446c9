/*
 * Lets the current user fill in and submit certification details for their logistics center: name,
 * address, up to three phone numbers, an introduction, a storefront logo photo and a business
 * license photo. On start it fetches the user's existing center. The fetched copy, or a blank one,
 * (myCenter) drives the display and editor prefill. A second object (logisticsCenter) holds the
 * creator, the existing object id and only the edited fields, and it is saved in the background
 * after each edit. Text fields are edited in ActivityCommonInput and come back through
 * onActivityResult, the address arrives from a popup callback, and images come from the camera or
 * gallery, are processed off the main thread and are then attached to the center. The finish
 * button checks the required fields and images, sets certified state 2 on the server and in the
 * locally stored user, and opens the home page.
 */
package com.zalvenex.commonlib.ui.cerInfo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonInput;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityHomePage;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressPop;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActiviyWuliuCerInfo extends BenbenBaseActivity implements AddressView.GetAddressListener {
    /**
     * Request codes for the gallery pick and the camera capture; onActivityResult matches them to
     * send the returned image to the matching dealPhoto overload.
     */
    private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
    private static final int RETURN_IMAGE_FROM_CAMERA = 1002;
    private ImageView logistics_bussiness_img, logistics_head_img;
    private TextView logistics_name_edit, logistics_address_edit, logistics_num_edit, logistics_num1_edit, logistics_num2_edit;
    private TextView note_tv;
    private ImageButton plus_btn;
    private View logistics_head_layout, logistics_bussiness_layout;
    private Button finish_btn;
    private PopupWindow pop = null;
    /**
     * Paths of the newest logo and license images. takePic sets them before the camera runs, a
     * cancelled capture resets them to empty, and updateLogCenter counts a non-empty value as a
     * new image in its required-image check.
     */
    private String fileName1, fileName2;//当前图片
    /**
     * One field serves both images, so it tells the asynchronous result handlers (takePic,
     * fileScan, onActivityResult) which image a returned file belongs to.
     */
    private int whichImg;//目前用作判断是哪张图片

    /**
     * Panel inside the popup that gets the slide-in animation and has it cleared on dismiss.
     */
    private LinearLayout ll_popup;
    private SelectAddressPop selectAddressPop;

    /**
     * Full copy of the center as loaded, or blank when none was found. Edits are mirrored into it
     * so editor prefill and updateLogCenter's image checks see current values.
     */
    private LogisticsCenter myCenter;//从网络获取的实体类
    /**
     * Set when the fetch fails or returns nothing, which leaves logisticsCenter without an object
     * id.
     */
    private boolean isNew = false;
    /**
     * Number of phone fields shown. It starts at 1, and each plus_btn tap reveals the next field
     * until it reaches 3.
     */
    private int add = 1;
    /**
     * Values for whichImg: 1 for the logo shown in logistics_head_img, 2 for the business license.
     */
    private static final int ENT_IMG1 = 1, ENT_IMG2 = 2;
    /**
     * Object that is actually saved and submitted; it carries the creator, the existing object id
     * when there is one, and only the fields changed on this screen.
     */
    private LogisticsCenter logisticsCenter;
    private BBUser bbUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliu_cer);
        // Only the current user's object id is copied, which is enough for logisticsCenter to
        // reference its creator through setCreatedBy.
        bbUser = new BBUser();
        bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
        initViews();
    }


    private void initViews() {
        selectAddressPop = new SelectAddressPop(this);
        // Registers this activity so the address chosen in the popup arrives in
        // getAddressListener.
        selectAddressPop.setGetAddress(this);
        logistics_bussiness_img = (ImageView) findViewById(R.id.logistics_bussiness_img);
        logistics_head_img = (ImageView) findViewById(R.id.logistics_head_img);
        logistics_name_edit = (TextView) findViewById(R.id.logistics_name_edit);
        note_tv = (TextView) findViewById(R.id.note_tv);
        logistics_address_edit = (TextView) findViewById(R.id.logistics_address_edit);
        logistics_num_edit = (TextView) findViewById(R.id.logistics_num_edit);
        logistics_num1_edit = (TextView) findViewById(R.id.logistics_num1_edit);
        logistics_num2_edit = (TextView) findViewById(R.id.logistics_num2_edit);
        logistics_head_layout = findViewById(R.id.logistics_head_layout);
        plus_btn = (ImageButton) findViewById(R.id.plus_btn);
        logistics_bussiness_layout = findViewById(R.id.logistics_bussiness_layout);
        finish_btn = (Button) findViewById(R.id.finish_btn);

        // Every editable view routes to this activity's onClick, which dispatches by view id.
        plus_btn.setOnClickListener(this);
        logistics_name_edit.setOnClickListener(this);
        logistics_address_edit.setOnClickListener(this);
        logistics_num_edit.setOnClickListener(this);
        logistics_num1_edit.setOnClickListener(this);
        logistics_num2_edit.setOnClickListener(this);
        logistics_head_layout.setOnClickListener(this);
        logistics_bussiness_layout.setOnClickListener(this);
        finish_btn.setOnClickListener(this);
        note_tv.setOnClickListener(this);

        // Loading runs last, after all views are bound, because its callback fills them through
        // updateView.
        getLogCenter();
    }


    /**
     * 获得自己的物流部
     */
    private void getLogCenter() {
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception wnException) {
                ToastInstance.Hide();
                // An error and a null result are both treated as "no center yet", so the screen
                // starts blank and later saves have no object id to target.
                if (wnException == null && obj != null) {
                    myCenter = (LogisticsCenter) obj;
                } else {
                    isNew = true;
                    myCenter = new LogisticsCenter();
                }

                // logisticsCenter starts with nothing but the creator and, for an existing center,
                // the id, so each background save carries only those plus the fields edited since.
                logisticsCenter = new LogisticsCenter();
                logisticsCenter.setCreatedBy(bbUser);
                if (!isNew) {
                    logisticsCenter.setObjectId(myCenter.getObjectId());
                }
                updateView(myCenter);
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception wnException) {

            }
        });
    }

    /**
     * Images are loaded by URL only when the center already has them, so for a new center the
     * image views keep their layout defaults.
     */
    private void updateView(LogisticsCenter mCenter) {
        logistics_name_edit.setText(mCenter.getName());
        logistics_address_edit.setText(mCenter.getAddress());
        logistics_num_edit.setText(mCenter.getPhone());
        logistics_num1_edit.setText(mCenter.getPhone1());
        logistics_num2_edit.setText(mCenter.getPhone2());
        note_tv.setText(mCenter.getIntroduction());
        if (mCenter.getLogo() != null) {
            Globalhelp.loadImg(logistics_head_img, mCenter.getLogo().getUrl());
        }
        if (mCenter.getBusinessLicensePic() != null) {
            Globalhelp.loadImg(logistics_bussiness_img, mCenter.getBusinessLicensePic().getUrl());
        }

    }

    /**
     * Returns false for every key without calling the superclass, so the Activity's default key
     * handling is skipped on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 资源 id 在库模块中不是常量，不能用 switch
        int resId = v.getId();
        // The first tap reveals logistics_num1_edit and the second reveals logistics_num2_edit;
        // later taps do nothing because add has reached 3.
        if (resId == R.id.plus_btn) {
            if (add == 1) {
                logistics_num1_edit.setVisibility(View.VISIBLE);
                add++;
            } else if (add == 2) {
                logistics_num2_edit.setVisibility(View.VISIBLE);
                add++;
            }
        } else if (resId == R.id.logistics_name_edit) {
            // The input screen receives [mode, title, current value, tag]; the tag "1" to "5"
            // comes back in array[3] and tells onActivityResult which field the returned text
            // belongs to.
            Intent intent = new Intent(this, ActivityCommonInput.class);
            String[] array = new String[]{"content_input_normal",
                    "物流部名称", Globalhelp.checkNull(myCenter.getName()), "1"};
            intent.putExtra("content_input", array);
            activityInResult(intent);
        } else if (resId == R.id.logistics_address_edit) {
            // Resets the address popup and drops it below the address field; the choice comes back
            // through getAddressListener.
            selectAddressPop.viewFirstIn();
            selectAddressPop.showAsDropDown((TextView) logistics_address_edit);
        } else if (resId == R.id.logistics_num_edit) {
            Intent intent1 = new Intent(this, ActivityCommonInput.class);
            String[] array1 = new String[]{"content_input_normal",
                    "联系方式", Globalhelp.checkNull(myCenter.getPhone()), "2"};
            intent1.putExtra("content_input", array1);
            // Phone inputs also pass a limit of 11 and a numeric InputType to the input screen.
            intent1.putExtra("content_input_normal_limit", 11);
            intent1.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            activityInResult(intent1);
        } else if (resId == R.id.logistics_num1_edit) {
            Intent intent2 = new Intent(this, ActivityCommonInput.class);
            String[] array2 = new String[]{"content_input_normal",
                    "联系方式", Globalhelp.checkNull(myCenter.getPhone1()), "3"};
            intent2.putExtra("content_input", array2);
            intent2.putExtra("content_input_normal_limit", 11);
            intent2.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            activityInResult(intent2);
        } else if (resId == R.id.logistics_num2_edit) {
            Intent intent3 = new Intent(this, ActivityCommonInput.class);
            String[] array3 = new String[]{"content_input_normal",
                    "联系方式", Globalhelp.checkNull(myCenter.getPhone2()), "4"};
            intent3.putExtra("content_input", array3);
            intent3.putExtra("content_input_normal_limit", 11);
            intent3.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            activityInResult(intent3);
        } else if (resId == R.id.note_tv) {
            Intent intent4 = new Intent(this, ActivityCommonInput.class);
            String[] array4 = new String[]{"content_input_normal",
                    "物流部简介", Globalhelp.checkNull(myCenter.getIntroduction()), "5"};
            intent4.putExtra("content_input", array4);
            activityInResult(intent4);
        } else if (resId == R.id.logistics_head_layout) {
            // whichImg is set before the popup opens because the camera or gallery flow chosen
            // there reads it later to decide which image to fill.
            whichImg = ENT_IMG1;
            showPopupWindow();
        } else if (resId == R.id.logistics_bussiness_layout) {
            whichImg = ENT_IMG2;
            showPopupWindow();
        } else if (resId == R.id.finish_btn) {
            updateLogCenter();
        }
    }

    private void updateLogCenter() {
        String name = logistics_name_edit.getText().toString().trim();
        String address = logistics_address_edit.getText().toString().trim();
        String num = logistics_num_edit.getText().toString().trim();

        // Checks run in order: the three required text fields, then the logo, then the license. An
        // image passes if a new file was chosen or the loaded center already has one.
        if (name.length() == 0 || address.length() == 0 || num.length() == 0) {
            ToastInstance.ShowText("名称 地址 联系方式 必须填写");
        } else if (TextUtils.isEmpty(fileName1) && myCenter.getLogo() == null) {
            ToastInstance.ShowText("门头照片必须上传");
        } else if (TextUtils.isEmpty(fileName2) && myCenter.getBusinessLicensePic() == null) {
            ToastInstance.ShowText("营业执照必须上传");
        } else {
            // Certified state 2 goes to the server object first; the locally stored user is
            // updated only after the server call succeeds.
            logisticsCenter.setCertified(2);
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfoNew(logisticsCenter, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception wnException) {
                    ToastInstance.Hide();
                    if (wnException == null) {
                        // The stored user JSON is read, changed and written back. The home page
                        // opens and this screen finishes only on success; on an error the user
                        // stays here to retry.
                        LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
                        localUser.setCertified(2);
                        SettingUtil.setUser(JsonUtils.ObjectToJson(localUser));

                        activityInWithoutResult(new Intent(ActiviyWuliuCerInfo.this, ActivityHomePage.class));
                        finish();
                    } else {
                        ToastInstance.ShowText("认证失败，请重试");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception wnException) {

                }
            });
        }

    }


    //图片处理
    private void goChoosePics() {
        try {
            // Opens a picker over external image storage. The catch covers the case where no app
            // handles the intent, which startActivityForResult reports by throwing.
            Intent localIntent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(localIntent, RETURN_IMAGE_FROM_PICTRE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定开启系统相机的Action
        Uri uri = null;
        // A fresh path is reserved for the chosen image and passed as EXTRA_OUTPUT, so the camera
        // writes the photo there and onActivityResult reads it from fileName1 or fileName2 rather
        // than from the returned intent.
        switch (whichImg) {
            case ENT_IMG1:
                fileName1 = CacheFileUtils.getUpLoadPhotosPath();
                uri = Uri.fromFile(new File(fileName1));
                break;
            case ENT_IMG2:

                fileName2 = CacheFileUtils.getUpLoadPhotosPath();
                uri = Uri.fromFile(new File(fileName2));
                break;
        }

        // If whichImg holds neither image id, uri stays null and the camera is not started.
        if (uri != null) {
            //根据用户照相之后的操作
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
        }

    }


    /**
     * 获得系统图库
     *
     * @param uri
     */
    private void dealPhoto(final Uri uri) {
        // Gallery overload: resolves the picked content URI to a file path and processes it off
        // the main thread.
        if (uri == null) {
            ToastInstance.ShowText("图片为空");
            return;
        }
        ToastInstance.ShowLoading1();
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... arg0) {
                String tempFileName = "";
                // The lookup and BitmapUtil.getPhoto run in doInBackground so they do not block
                // the UI; tempFileName stays empty when the cursor or the resolved path is null.
                String[] filePathColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
                Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                if (c != null) {
                    String picturePath = Globalhelp.firstPicturePath(c);
                    if (picturePath != null)
                        tempFileName = BitmapUtil.getPhoto(picturePath, false);
                }
                return tempFileName;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // On failure the loading indicator is hidden here; on success it stays up until
                // fileScan's save callback hides it.
                if (TextUtils.isEmpty(result)) {
                    ToastInstance.Hide();
                    ToastInstance.ShowText("图片为空请重新选择");
                    return;
                } else
                    fileScan(result);
            }

        };
        task.execute();
    }

    /**
     * 处理相机拍摄的图片
     *
     * @param fileName
     */
    private void dealPhoto(final String fileName) {
        // Camera overload: the file the camera wrote is processed in the background with
        // getPhoto's second argument set to true, where the gallery overload passes false.
        if (!CacheFileUtils.isExists(fileName)) {
            ToastInstance.ShowText("图片为空");
            return;
        }
        ToastInstance.ShowLoading1();
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... arg0) {
                String tempFileName = BitmapUtil.getPhoto(fileName, true);
                return tempFileName;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The processed result must name an existing file before it is attached; otherwise
                // the loading indicator is hidden and the user is asked to choose again.
                if (!(CacheFileUtils.isExists(result)) || result.equals("")) {
                    ToastInstance.Hide();
                    ToastInstance.ShowText("图片为空请重新选择");
                } else if (!CacheFileUtils.isExists(result)) {
                    ToastInstance.Hide();
                    ToastInstance.ShowText("图片为空请重新选择");
                } else {
                    fileScan(result);
                }
            }

        };
        task.execute();
    }

    private void fileScan(String result) {
        // split takes a regex, so the bar is escaped. Only the part before the first '|' is used
        // as the path: "x/a.jpg|more" gives "x/a.jpg", and a string with no bar is used whole.
        String[] strs = result.split("\\|");
        switch (whichImg) {
            case ENT_IMG1:
                fileName1 = strs[0];
                if (!CacheFileUtils.isExists(fileName1)) {
                    return;
                } else {
                    try {
                        logisticsCenter.setLogo(AVFile.withFile(MD5Utils.md5(new File(fileName1).getName()), new File(fileName1)));
                        Globalhelp.loadImg(logistics_head_img, "file://" + fileName1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case ENT_IMG2:
                fileName2 = strs[0];
                if (!CacheFileUtils.isExists(fileName2)) {
                    return;
                } else {
                    try {
                        logisticsCenter.setBusinessLicensePic(AVFile.withFile(MD5Utils.md5(new File(fileName2).getName()), new File(fileName2)));
                        Globalhelp.loadImg(logistics_bussiness_img, "file://" + fileName2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Saving happens right after an image is attached, apart from the finish button. The
        // callback only hides the loading indicator, whatever the error.
        logisticsCenter.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                ToastInstance.Hide();
            }
        });
    }

    /**
     * 显示点击图片之后的目录
     */
    private void showPopupWindow() {
        // The popup is built once and reused. Its buttons close it and clear the panel animation,
        // or start the camera or gallery flow before dismissing.
        if (pop == null) {
            pop = new PopupWindow(this);
            View view = this.getLayoutInflater().inflate(R.layout.layout_pop_window, null);
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            // Tapping anywhere on the full-screen background dismisses the popup the same way
            // Cancel does.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            bt1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePic();
                    pop.dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goChoosePics();
                    pop.dismiss();
                }
            });
        }
        // The slide-in animation restarts on the panel each time the popup is shown; the isShowing
        // check keeps it from being shown twice.
        if (!pop.isShowing()) {
            View rootview = getWindow().getDecorView().findViewById(android.R.id.content);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
            pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 回调事件
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            // Request 65506 carries results from the text input screen and, when present, an
            // address_choose array; both can be handled from the same result.
            if (requestCode == 65506) {
                if (data != null && data.getStringArrayExtra("content_input") != null) {
                    String[] array = data.getStringArrayExtra("content_input");
                    // array[2] is the edited text and array[3] the tag set in onClick. Each case
                    // updates myCenter, logisticsCenter and the visible view, so the display, the
                    // prefill and the saved object stay in step.
                    switch (Globalhelp.String2Int(array[3])) {
                        case 1:
                            myCenter.setName(array[2]);
                            logisticsCenter.setName(array[2]);
                            logistics_name_edit.setText(array[2]);
                            break;
                        case 2:
                            myCenter.setPhone(array[2]);
                            logisticsCenter.setPhone(array[2]);
                            logistics_num_edit.setText(array[2]);
                            break;
                        case 3:
                            myCenter.setPhone1(array[2]);
                            logisticsCenter.setPhone1(array[2]);
                            logistics_num1_edit.setText(array[2]);
                            break;
                        case 4:
                            myCenter.setPhone2(array[2]);
                            logisticsCenter.setPhone2(array[2]);
                            logistics_num2_edit.setText(array[2]);
                            break;
                        case 5:
                            myCenter.setIntroduction(array[2]);
                            logisticsCenter.setIntroduction(array[2]);
                            note_tv.setText(array[2]);
                            break;
                    }
                    // Each edit is saved right away in the background, even when the tag matched
                    // no case.
                    logisticsCenter.saveInBackground();
                }
                if (data != null && data.getStringArrayExtra("address_choose") != null) {
                    String[] str = data.getStringArrayExtra("address_choose");
                    // The four address parts are joined with no separator; parts "P", "C", "D",
                    // "S" give "PCDS".
                    logistics_address_edit.setText(Globalhelp.checkNull(str[0]) + Globalhelp.checkNull(str[1]) + Globalhelp.checkNull(str[2]) + Globalhelp.checkNull(str[3]));
                    logisticsCenter.setAddress(Globalhelp.checkNull(str[0]) + Globalhelp.checkNull(str[1]) + Globalhelp.checkNull(str[2]) + Globalhelp.checkNull(str[3]));
                    myCenter.setAddress(Globalhelp.checkNull(str[0]) + Globalhelp.checkNull(str[1]) + Globalhelp.checkNull(str[2]) + Globalhelp.checkNull(str[3]));
                    logisticsCenter.saveInBackground();
                }
            }
            if (requestCode == RETURN_IMAGE_FROM_PICTRE && data != null) {
                // Gallery results carry the picked image's URI in the intent data.
                dealPhoto(data.getData());
            }
            if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
                // Because EXTRA_OUTPUT was set, the image is not in the intent; the path reserved
                // in takePic is used, and only if the camera actually wrote that file.
                switch (whichImg) {
                    case ENT_IMG1:
                        if (CacheFileUtils.isExists(fileName1)) {
                            dealPhoto(fileName1);
                        }
                        break;

                    case ENT_IMG2:
                        if (CacheFileUtils.isExists(fileName2)) {
                            dealPhoto(fileName2);
                        }
                        break;
                }
            }
        } else {
            // A cancelled or failed capture clears the reserved path, so updateLogCenter does not
            // count a file that was never written as an uploaded image.
            if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
                switch (whichImg) {
                    case ENT_IMG1:
                        fileName1 = "";
                        break;

                    case ENT_IMG2:
                        fileName2 = "";
                        break;
                }
            }

        }
    }

    /**
     * Called by SelectAddressPop with the chosen region. Province, city and district are joined
     * without separators and stored in the view and both center objects, then saved in the
     * background.
     */
    @Override
    public void getAddressListener(AddressUtil address) {
        logistics_address_edit.setText(address.province + address.city + address.district);
        logisticsCenter.setAddress(address.province + address.city + address.district);
        myCenter.setAddress(address.province + address.city + address.district);
        logisticsCenter.saveInBackground();
    }
}
