/*
 * Displays a driver's truck record (length, load, type, plate number and two photos), lets the
 * user edit it while it is not under review, and submits it through the application's request
 * manager. initViews reads the Truck from the application-wide intentParam map, or starts a new
 * one in add mode. updateTruckInfo then sets the button label and the editable flag before
 * updateData and updataPhoto fill the cells. Each photo slot sets whichImg and opens a
 * camera/album popup, and the result runs through dealPhoto and fileScan, which attaches the
 * processed file to the Truck as an AVFile. whichImg, fileName1/fileName2 and the two change flags
 * are shared across these asynchronous steps, so whichImg must stay the same between picking and
 * the result.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photoview.photoscan.ImagePagerActivity;

import vv.cc.tt.misc.ToastInstance;

/**
 * 车辆信息
 */
public class FragmentDriverMineTruckInfo extends BaseFragment implements View.OnClickListener {

    /**
     * Kept for the fragment's lifetime, so a recreated view hierarchy reuses the same inflated
     * layout and the listeners bound to it in initViews.
     */
    private View root;

    Button rightBtn;
    private TitleBar title_bar;
    LinearLayout ll_length;
    LinearLayout ll_weight;
    LinearLayout ll_remark;
    LinearLayout ll_lisence;
    private RelativeLayout one_layout;
    private RelativeLayout two_layout;

    private ImageView one_img;
    private ImageView two_img;
    private ImageView one_img_back;
    private ImageView two_img_back;

    Truck truck;
    /**
     * True when no Truck was passed in; the submit button then creates a record owned by the
     * current user instead of sending a partial update.
     */
    boolean bAddMode = false;
    /**
     * Derived in updateTruckInfo: false only while the record's certified value is 2. Gates every
     * field editor in onClick and decides whether the photo previews open a viewer.
     */
    boolean bEditable = false;

    /**
     * Values of whichImg: 1 is the slot backed by one_img and the driving-license picture, 2 the
     * slot backed by two_img and the truck photo.
     */
    private static final int TRUCK_IMG1 = 1;
    private static final int TRUCK_IMG2 = 2;

    /**
     * Set by onClick before the popup opens and read again by takePic, onActivityResult and
     * fileScan, so the slot chosen at tap time decides where the returned image lands.
     */
    private int whichImg;
    /**
     * Camera output path for slot 1, replaced by the processed path in fileScan; fileName2 does
     * the same for slot 2.
     */
    private String fileName1;
    private String fileName2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls. On reuse it is detached from its
        // old parent first, because a view can have only one parent.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_mine_truck, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }

        return root;
    }

    /**
     * Created lazily on the first showPopupWindow call and reused afterwards.
     */
    private LinearLayout ll_popup;
    private PopupWindow pop = null;

    /**
     * Binds the views, sets the cell titles, loads or creates the Truck, then fills state in a
     * fixed order: updateTruckInfo must run before the bEditable checks below, because it is what
     * sets that flag.
     */
    private void initViews() {
        title_bar = (TitleBar) root.findViewById(R.id.title_bar);
        title_bar.setTitlBarClickListener(null);
        ll_length = (LinearLayout) root.findViewById(R.id.length);
        ll_weight = (LinearLayout) root.findViewById(R.id.weight);
        ll_remark = (LinearLayout) root.findViewById(R.id.remark);
        ll_lisence = (LinearLayout) root.findViewById(R.id.lisence);
        one_layout = (RelativeLayout) root.findViewById(R.id.one_layout);
        two_layout = (RelativeLayout) root.findViewById(R.id.two_layout);

        one_img = (ImageView) root.findViewById(R.id.one_img);
        two_img = (ImageView) root.findViewById(R.id.two_img);
        one_img_back = (ImageView) root.findViewById(R.id.one_img_back);
        two_img_back = (ImageView) root.findViewById(R.id.two_img_back);

        Globalhelp.updateCellTitle(ll_length, "车长");
        Globalhelp.updateCellTitle(ll_weight, "载重");
        Globalhelp.updateCellTitle(ll_remark, "车型");
        Globalhelp.updateCellTitle(ll_lisence, "车牌号");

        Globalhelp.updateCellContentRight(ll_length, true);
        Globalhelp.updateCellContentRight(ll_weight, true);
        Globalhelp.updateCellContentRight(ll_remark, true);
        Globalhelp.updateCellContentRight(ll_lisence, true);
        // 获取要显示的车辆信息，没有则为新建
        truck = (Truck) BenbenApplication.getInstance().intentParam.get("activity_param");
        if (truck == null) {
            // A new record gets type 1 and add mode; its certified value is whatever a fresh Truck
            // holds, and updateTruckInfo maps that to a label.
            truck = new Truck();
            truck.setType(1);
            bAddMode = true;
        }

        rightBtn = (Button) root.findViewById(R.id.verifybtn);
        // One listener, this fragment, handles all four cells, both photo slots and the submit
        // button; onClick tells them apart by view id.
        for (View v : new View[]{ll_length, ll_weight, ll_remark, ll_lisence, one_layout, two_layout, rightBtn})
            v.setOnClickListener(this);
        updateTruckInfo();
        updateData();
        updataPhoto();
        // Captured for the anonymous listeners, which read the photo fields at click time, so the
        // viewer opens whatever picture the Truck holds then.
        final Truck myTruck = truck;
        // Viewer listeners are attached only when the record is locked for review, opening the
        // full remote image of that slot.
        if (!bEditable) {
            two_img_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("image_url", Globalhelp.getAVFileUrl(myTruck.getPhoto()));
                    startActivity(intent);
                }
            });
        }

        if (!bEditable) {
            one_img_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("image_url", Globalhelp.getAVFileUrl(myTruck.getDrivingLicensePic()));
                    startActivity(intent);
                }
            });
        }
        // Re-applies the right-hand content style with the real editable flag, replacing the true
        // applied earlier before the Truck was known.
        Globalhelp.updateCellContentRight(ll_length, bEditable);
        Globalhelp.updateCellContentRight(ll_weight, bEditable);
        Globalhelp.updateCellContentRight(ll_remark, bEditable);
        Globalhelp.updateCellContentRight(ll_lisence, bEditable);
    }

    /**
     * Shows each slot's remote image when its AVFile yields a non-empty URL, otherwise the
     * placeholder view; two_img pairs with the truck photo and one_img with the driving-license
     * picture.
     */
    private void updataPhoto() {
        if (Globalhelp.getAVFileUrl(truck.getPhoto()) != null && Globalhelp.getAVFileUrl(truck.getPhoto()).length() > 0) {
            Globalhelp.loadImgNew(two_img_back, Globalhelp.getAVFileUrl(truck.getPhoto()));
            two_img.setVisibility(View.GONE);
            two_img_back.setVisibility(View.VISIBLE);
        } else {
            two_img.setVisibility(View.VISIBLE);
            two_img_back.setVisibility(View.GONE);
        }

        if (Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()) != null && Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()).length() > 0) {
            Globalhelp.loadImgNew(one_img_back,
                    Globalhelp.getAVFileUrl(truck.getDrivingLicensePic()));
            one_img.setVisibility(View.GONE);
            one_img_back.setVisibility(View.VISIBLE);
        } else {
            one_img.setVisibility(View.VISIBLE);
            one_img_back.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the certified value to the submit button text and the editable state: 0 gives create or
     * update depending on add mode, 1 shows the certified label, 2 shows the in-review label and
     * hides the cell arrows. Other values keep the current label and stay editable.
     */
    void updateTruckInfo() {
        // 认证信息： 已审核、认证中、填写
        boolean bshow = true;
        if (truck.getCertified() == 0) {
            if (bAddMode)
                rightBtn.setText("创建");
            else
                rightBtn.setText("更新");
        }
        if (truck.getCertified() == 1) {
            rightBtn.setText("已认证");
        }
        if (truck.getCertified() == 2) {
            rightBtn.setText("认证中");
            bshow = false;
        }
        Globalhelp.updateCellArrow(ll_length, bshow);
        Globalhelp.updateCellArrow(ll_weight, bshow);
        Globalhelp.updateCellArrow(ll_remark, bshow);
        Globalhelp.updateCellArrow(ll_lisence, bshow);
        // bEditable mirrors the arrows, so only certified value 2 locks the fields; onClick and
        // initViews both read it.
        bEditable = bshow;
    }

    /**
     * Renders the Truck's values into the four cells; called again after each edit so the screen
     * matches the in-memory Truck.
     */
    void updateData() {

        // One decimal place with the unit appended: a length of 9.6 shows as 9.6米, a dead weight
        // of 10 as 10.0T.
        Globalhelp.updateCellContent(ll_length,
                String.format("%.1f米", truck.getLength()));
        Globalhelp.updateCellContent(ll_weight,
                String.format("%.1fT", truck.getDeadWeight()));
        // A null type shows the default label 普通, while the Truck itself keeps null until a type
        // is chosen.
        Globalhelp.updateCellContent(ll_remark,
                truck.getTruckType() == null ? "普通" : truck.getTruckType());
        Globalhelp.updateCellContent(ll_lisence, truck.getLicenseNumber());

    }

    /**
     * Opens the gallery picker; its result comes back under RETURN_IMAGE_FROM_PICTRE as a content
     * Uri. A failure to start is only printed.
     */
    private void goChoosePics() {
        try {
            Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the camera to write to a fresh upload path stored in fileName1 or fileName2 for the
     * current slot; onActivityResult finds the image through that saved path. With whichImg
     * outside 1 or 2 no camera is launched.
     */
    private void takePic() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri = null;
        switch (whichImg) {
            case 1:
                fileName1 = CacheFileUtils.getUpLoadPhotosPath();
                uri = Uri.fromFile(new File(fileName1));
                break;
            case 2:
                fileName2 = CacheFileUtils.getUpLoadPhotosPath();
                uri = Uri.fromFile(new File(fileName2));
                break;
            default:
                break;
        }

        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
        }
    }

    /**
     * Gallery path: resolves the Uri to a file path off the main thread, has BitmapUtil produce a
     * processed copy, then hands its path to fileScan on the main thread. A null Uri shows a toast
     * and stops.
     */
    private void dealPhoto(final Uri uri) {
        if (uri == null) {
            ToastInstance.ShowText("图片为空");
            return;
        }
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                // The empty string is the failure value, caught by the TextUtils.isEmpty check in
                // onPostExecute.
                String tempFileName = "";
                String[] filePathColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
                // Queries the file path and orientation columns; firstPicturePath reads the path
                // from this cursor. A null cursor leaves the result empty.
                Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
                if (c != null) {
                    String picturePath = Globalhelp.firstPicturePath(c);
                    if (picturePath != null) {
                        tempFileName = BitmapUtil.getPhoto(picturePath, false);
                    }
                }
                return tempFileName;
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
    }

    /**
     * Camera path: processes the photo the camera wrote to fileName, with the second BitmapUtil
     * argument true here and false for gallery picks, then passes the result to fileScan. Nothing
     * happens if the file is missing.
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

                    // The result must name an existing, non-empty path before fileScan runs;
                    // otherwise the photo is dropped without a message.
                    if (CacheFileUtils.isExists(result) && !result.equals("")) {
                        if (CacheFileUtils.isExists(result)) {
                            fileScan(result);
                        }
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Applies a processed image to the slot in whichImg: keeps the part before the first '|',
     * wraps that file as an AVFile named by the MD5 of its file name, stores it on the Truck and
     * previews it from the local file.
     */
    private void fileScan(String result) {
        // Example: a result of "/x/a.jpg|b" yields strs[0] "/x/a.jpg"; a result without '|' is
        // used whole.
        String strs[] = result.split("\\|");
        switch (whichImg) {
            case 1:
                // Only for an uncertified record is the change flagged, and those flags decide
                // which photos the update request in onClick includes.
                if (truck.getCertified() == 0) {
                    isTruckWalk = true;
                }
                fileName1 = strs[0];
                if (CacheFileUtils.isExists(fileName1)) {
                    try {
                        // An IOException here is printed and leaves the Truck's previous picture
                        // in place.
                        truck.setDrivingLicensePic(AVFile.withFile(MD5Utils.md5(new File(fileName1).getName()), new File(fileName1)));
                        Globalhelp.loadImg(one_img_back, "file://" + fileName1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    one_img.setVisibility(View.GONE);
                    one_img_back.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (truck.getCertified() == 0) {
                    isTruckPhoto = true;
                }
                fileName2 = strs[0];
                if (CacheFileUtils.isExists(fileName2)) {
                    try {
                        truck.setPhoto(AVFile.withFile(MD5Utils.md5(new File(fileName2).getName()), new File(fileName2)));
                        Globalhelp.loadImg(two_img_back, "file://" + fileName2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    two_img.setVisibility(View.GONE);
                    two_img_back.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The camera / album popup of the person info screen; its buttons read whichImg when tapped.
     */
    private void showPopupWindow() {
        // Built once; the same listener handles the camera, album and cancel buttons and a tap on
        // the popup background, and each tap dismisses the popup.
        if (pop == null) {
            final View popView = getActivity().getLayoutInflater().inflate(R.layout.layout_pop_window, null);
            ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
            // Full-screen and focusable, so it takes touches until dismissed.
            pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pop.setOutsideTouchable(true);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.item_popupwindows_camera)
                        takePic();
                    if (v.getId() == R.id.item_popupwindows_Photo)
                        goChoosePics();
                    pop.dismiss();
                }
            };
            popView.setOnClickListener(l);
            popView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(l);
            popView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(l);
            popView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(l);
        }
        // Shown at the bottom of the activity's content view; a second tap while it is open does
        // nothing.
        if (!pop.isShowing())
            pop.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the cached user JSON, sets its truck certification to 2 and writes it back, keeping
     * the local copy in step with the submitted record.
     */
    private void updateCer() {
        LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(
                SettingUtil.getUser(), LocalUser.class);
        localUser.setCertified(localUser.getCertified());
        localUser.setTruckCer(2);

        SettingUtil.setUser(JsonUtils.ObjectToJson(localUser));
    }

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int RETURN_IMAGE_FROM_CAMERA = 1002;

    private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
    /**
     * Set by fileScan only for uncertified records; isTruckPhoto covers slot 2 and isTruckWalk
     * slot 1, and onClick sends a photo in an update only when its flag is set.
     */
    private boolean isTruckPhoto = false;
    private boolean isTruckWalk = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Each photo slot records its slot number before opening the popup, since the popup
        // buttons only know whichImg.
        if (resId == R.id.one_layout) {
            whichImg = TRUCK_IMG1;
            showPopupWindow();
        } else if (resId == R.id.two_layout) {
            whichImg = TRUCK_IMG2;
            showPopupWindow();
        } else if (resId == R.id.backbtn) {
            ((BenbenBaseActivity) getActivity())
                    .onClick(v);
        } else if (resId == R.id.verifybtn) {
            // Submission requires both photos, a non-zero length and load, and a non-null plate
            // number; the first missing item shows a toast and stops.
            if (truck.getPhoto() == null
                    || truck.getDrivingLicensePic() == null)
            {
                ToastInstance.ShowText("请先上传车辆图片和行驶证");
                return;
            }
            if (truck.getLength() == 0) {
                ToastInstance.ShowText("请输入车长");
                return;
            }
            if (truck.getDeadWeight() == 0) {
                ToastInstance.ShowText("请输入载重");
                return;
            }
            if (truck.getLicenseNumber() == null) {
                ToastInstance.ShowText("请输入行驶证号码");
                return;
            }

            // New record: the whole Truck is sent, with a creator holding only the current user's
            // objectId and certified set to 2.
            if (bAddMode) {
                BBUser user = new BBUser();
                user.setObjectId(BBUser.getCurrentUser().getObjectId());
                truck.setCreatedBy(user);
                // Set before sending, so on success updateTruckInfo shows the in-review label and
                // locks the fields.
                truck.setCertified(2);
                ToastInstance.ShowLoading1();
                BenbenApplication
                        .getInstance()
                        .benRequestManager
                        .updateTruckInfo(truck, new BenRequestHandler() {
                            @Override
                            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                            }

                            @Override
                            public void onRequestEnd4Object(Object obj, Exception ex) {
                                // On success the cached user is marked, the mine info screen is
                                // flagged for refresh and the activity leaves; on failure the
                                // exception text is shown.
                                ToastInstance.Hide();
                                if (ex == null) {
                                    // 更新本地设置里的认证信息状态
                                    updateCer();
                                    ToastInstance.ShowText("信息上传成功，等待系统审核中");
                                    updateTruckInfo();
                                    BenbenApplication.IsMineInfoRefresh = true;
                                    ((BenbenBaseActivity) getActivity())
                                            .activityOut(null);
                                } else {
                                    ToastInstance.ShowText(ex.toString());
                                    // update失败
                                }
                            }
                        });
            } else if (!bAddMode && truck.getCertified() == 0) {
                // 更新，已有的信息，全传过去，不太好
                Truck update = new Truck();
                // Existing uncertified record: only the objectId, the editable fields and any
                // changed photo are copied into a fresh Truck, with certified 2 to request review.
                // Records with certified 1 or 2 send nothing.
                update.setCertified(2);
                update.setObjectId(truck.getObjectId());
                update.setTruckType(truck.getTruckType());
                update.setLength(truck.getLength());
                update.setDeadWeight(truck.getDeadWeight());
                update.setLicenseNumber(truck.getLicenseNumber());
                // Unchanged photos stay null in the update object, so only a newly taken or picked
                // picture is included.
                if (isTruckPhoto) {
                    update.setPhoto(truck.getPhoto());

                }
                if (isTruckWalk) {
                    update.setDrivingLicensePic(truck.getDrivingLicensePic());
                }
                ToastInstance.ShowLoading1();
                BenbenApplication
                        .getInstance()
                        .benRequestManager
                        .updateTruckInfo(update, new BenRequestHandler() {
                            @Override
                            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                            }

                            @Override
                            public void onRequestEnd4Object(Object obj, Exception ex) {
                                ToastInstance.Hide();
                                if (ex == null) {
                                    // 更新本地设置里的认证信息状态
                                    updateCer();
                                    ToastInstance.ShowText("信息上传成功，等待系统审核中");
                                    updateTruckInfo();
                                    ((BenbenBaseActivity) getActivity())
                                            .activityOut(null);
                                    BenbenApplication.IsMineInfoRefresh = true;
                                } else {
                                    ToastInstance.ShowText(ex.toString());
                                    // update失败
                                }
                            }
                        });
            }

        } else if (resId == R.id.length) {
            // Opens the shared text input screen; the array holds a type key, the title, the
            // current value to one decimal, and a field index that comes back in the result.
            if (bEditable) {

                Intent intent = new Intent(getActivity(), ActivityContentInput.class);
                String[] array1 = new String[]{"content_input_normal",
                        "车长",
                        String.format("%.1f", truck.getLength()), "1"};
                intent.putExtra("content_input", array1);

                // Decimal number keyboard, matching the Double.parseDouble applied to the returned
                // text in onActivityResult.
                intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);

            }
        } else if (resId == R.id.weight) {
            if (bEditable) {

                Intent intent = new Intent(getActivity(), ActivityContentInput.class);
                // Same layout as the length editor with index 2, which onActivityResult routes to
                // setDeadWeight.
                String[] array1 = new String[]{"content_input_normal",
                        "载重",
                        String.format("%.1f", truck.getDeadWeight()), "2"};
                intent.putExtra("content_input", array1);

                intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
            }
        } else if (resId == R.id.remark) {
            if (bEditable) {
                // Type is picked from a string array resource rather than the input screen; the
                // tapped index selects the stored text and updateData refreshes the cell at once.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("车型").setItems(R.array.driver_chexing_new,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String[] chexing = getResources().getStringArray(R.array.driver_chexing_new);
                                truck.setTruckType(chexing[which]);
                                updateData();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (resId == R.id.lisence) {
            if (bEditable) {
                // Plate number goes to its own input activity with index 4; checkNull supplies the
                // current value, including for a record that has none yet.
                Intent intent = new Intent(getActivity(), ActivityCarNum.class);
                String[] array1 = new String[]{"content_input_normal",
                        "车牌号", Globalhelp.checkNull(truck.getLicenseNumber()), "4"};
                intent.putExtra("content_input", array1);
                ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
            }
        }
    }

    /**
     * Routes three kinds of results, all only when RESULT_OK: text input values, gallery picks and
     * camera captures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 65505) {
                if (data != null
                        && data.getStringArrayExtra("content_input") != null) {
                    String[] array = data.getStringArrayExtra("content_input");
                    // The fourth array entry picks the field and the third holds the value: {...,
                    // "12.5", "1"} sets a length of 12.5, index 4 sets the plate number. Unknown
                    // indexes change nothing but still refresh the cells.
                    int index = Integer.parseInt(array[3]);
                    switch (index) {
                        case 1:// 车长
                            truck.setLength(Double.parseDouble(array[2]));
                            break;
                        case 2:// 载重
                            truck.setDeadWeight(Double.parseDouble(array[2]));
                            break;
                        case 3:// 车型
                            truck.setNote(array[2]);
                            break;
                        case 4:// 车牌号
                            truck.setLicenseNumber(array[2]);
                            break;
                        default:
                            break;
                    }
                    updateData();
                }
            }
            if (requestCode == RETURN_IMAGE_FROM_PICTRE) {
                if (data != null) {
                    Uri uri = data.getData();
                    dealPhoto(uri);
                }
            }
            // Camera results are found through the saved path for the slot in whichImg, which is
            // processed only if the camera wrote it.
            if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
                switch (whichImg) {
                    case 1:
                        if (CacheFileUtils.isExists(fileName1)) {
                            dealPhoto(fileName1);
                        }
                        break;
                    case 2:
                        if (CacheFileUtils.isExists(fileName2)) {
                            dealPhoto(fileName2);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
