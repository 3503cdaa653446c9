/*
 * Lets a driver fill in truck certification details (length, dead weight, type, license number, a
 * driving-license photo and a truck-head photo) and submit them. The current truck is fetched on
 * start into myTruck, which feeds the display. A second Truck, newTruck, carries only the object
 * id, creator and the fields the user changes, and is saved in the background after each edit.
 * Photos come from the camera or gallery through a popup, are processed by BitmapUtil in an
 * AsyncTask, and are attached as AVFiles in fileScan. The finish button checks that every field
 * and both photos are present, marks newTruck certified as 2, submits it, updates the cached local
 * user and opens the driver home page.
 */
package com.zalvenex.commonlib.ui.cerInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonInput;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.driver.ActivityCarNum;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityTruckCerInfo extends BenbenBaseActivity implements
		OnClickListener {

	/**
	 * Truck as loaded, or an empty Truck when loading fails; it backs the display and the photo
	 * checks in updateTruck, and edits are mirrored into it.
	 */
	private Truck myTruck;
	/**
	 * Only the object id (for an existing truck), the creator and the edited fields are set here,
	 * so each save sends just those changes. It is first created in getTruck's callback, and every
	 * edit handler writes to it.
	 */
	private Truck newTruck;
	/**
	 * Holds only the current user's object id and is set as the creator of newTruck.
	 */
	private BBUser bbUser;

	private ImageView truck_img, truck_head_img;
	private TextView truck_length_edit, truck_weight_edit, truck_type_edit,
			truck_num_edit;

	private View truck_layout, truck_head_layout;
	private Button finish_btn;
	/**
	 * Set when loading returns an error or no object; newTruck then gets no object id.
	 */
	private boolean isNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truck_cer);
		bbUser = new BBUser();
		bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
		initViews();
	}

	private void initViews() {
		truck_img = (ImageView) findViewById(R.id.truck_img);
		truck_head_img = (ImageView) findViewById(R.id.truck_head_img);
		truck_length_edit = (TextView) findViewById(R.id.truck_length_edit);
		truck_weight_edit = (TextView) findViewById(R.id.truck_weight_edit);
		truck_type_edit = (TextView) findViewById(R.id.truck_type_edit);
		truck_num_edit = (TextView) findViewById(R.id.truck_num_edit);
		truck_layout = findViewById(R.id.truck_layout);
		truck_head_layout = findViewById(R.id.truck_head_layout);

		finish_btn = (Button) findViewById(R.id.finish_btn);

		truck_length_edit.setOnClickListener(this);
		truck_weight_edit.setOnClickListener(this);
		truck_type_edit.setOnClickListener(this);
		truck_num_edit.setOnClickListener(this);
		truck_layout.setOnClickListener(this);
		truck_head_layout.setOnClickListener(this);
		finish_btn.setOnClickListener(this);

		// Runs after all listeners are attached; the truck arrives later through the request
		// callback.
		getTruck();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each branch is a separate if matched on the clicked view's id, so only the matching
		// block runs.
		int resId = v.getId();
		if (resId == R.id.truck_length_edit) {
			new AlertDialog.Builder(ActivityTruckCerInfo.this)
					.setTitle("车长")
					.setItems(R.array.truck_length,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String[] length = getResources()
											.getStringArray(R.array.truck_length);
									// Entries other than "其他" lose their last character (the unit)
									// before parsing; e.g. an entry "4.2米" becomes substring(0, 3)
									// = "4.2", so the length is 4.2.
									if (!length[which].equals("其他")) {
										newTruck.setLength(
												Double.valueOf(length[which]
														.substring(
																0,
																length[which]
																		.length() - 1)));
									} else {
										// "其他" stores a length of 0.0, shown as "0.0米".
										newTruck.setLength(0.0);
									}

									truck_length_edit
											.setText(String.format("%.1f米",
													newTruck.getLength()));
									// Saved immediately rather than at finish. Unlike the other
									// edits, this one does not also update myTruck.
									newTruck.saveInBackground();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		if (resId == R.id.truck_weight_edit) {

			Intent intent = new Intent(ActivityTruckCerInfo.this,
					ActivityCommonInput.class);
			// Array layout is mode key, title, current value, field index; the index "2" comes
			// back in array[3] and selects the dead-weight case in onActivityResult. A weight of 0
			// is passed as an empty string so the input starts blank.
			String[] array = new String[] {
					"content_input_normal",
					"载重",
					myTruck.getDeadWeight() == 0 ? "" : String.valueOf(myTruck
							.getDeadWeight()), "2" };
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_limit", 4);
			// Asks the input screen for a numeric keyboard that also accepts a decimal point.
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			activityInResult(intent);
		}

		if (resId == R.id.truck_type_edit) {
			new AlertDialog.Builder(ActivityTruckCerInfo.this)
					.setTitle("车型")
					.setItems(R.array.driver_chexing_new,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String[] chexing = getResources()
											.getStringArray(
													R.array.driver_chexing_new);
									// The chosen entry is stored as-is, with no parsing as for
									// length.
									newTruck.setTruckType(chexing[which]);
									newTruck.saveInBackground();
									truck_type_edit.setText(chexing[which]);
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		if (resId == R.id.truck_num_edit) {
			Intent intent = new Intent(ActivityTruckCerInfo.this,
					ActivityCarNum.class);
            // Index "3" routes the returned value to the license number in onActivityResult.
            String[] array = new String[] { "content_input_normal", "车牌号",
                    Globalhelp.checkNull(myTruck.getLicenseNumber()), "3" };
			intent.putExtra("content_input", array);
			activityInResult(intent);
		}

		if (resId == R.id.truck_layout) {
			// whichImg records which photo slot the popup, camera and gallery results fill, so it
			// must be set before the popup opens.
			whichImg = TRUCK_IMG1;
            showPopupWindow();
		}
		if (resId == R.id.truck_head_layout) {
			whichImg = TRUCK_IMG2;
			showPopupWindow();
		}

		if (resId == R.id.finish_btn) {
			updateTruck();
		}
	}

	private static final int TRUCK_IMG1 = 1;
	private static final int TRUCK_IMG2 = 2;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key and never calls the superclass handler.
		return false;
	}

	private void getTruck() {
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager
				.getMyTruck(new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex == null && obj != null) {
							myTruck = (Truck) obj;
							newTruck = new Truck();
							newTruck.setObjectId(myTruck.getObjectId());
							newTruck.setCreatedBy(bbUser);
						} else {
							// On an error or null result the screen edits a brand-new truck, and
							// updateView shows whatever an empty Truck returns.
							isNew = true;
							myTruck = new Truck();
						}
						newTruck = new Truck();
						if (!isNew)
							newTruck.setObjectId(myTruck.getObjectId());
						newTruck.setCreatedBy(bbUser);
						updateView(myTruck);
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
	}

	/**
	 * A null truck type is shown as "普通". Each photo is loaded only when the truck already has
	 * one.
	 */
	private void updateView(Truck truck) {
		truck_length_edit
				.setText(String.format("%.1f米", truck.getLength()));
		truck_weight_edit.setText(String.format("%.1fT",
				truck.getDeadWeight()));
		truck_type_edit
				.setText(truck.getTruckType() == null ? "普通" : truck
						.getTruckType());
		truck_num_edit.setText(truck.getLicenseNumber());
		if (truck.getPhoto() != null) {
			Globalhelp.loadImg(truck_head_img, truck.getPhoto().getUrl());
		}
		if (truck.getDrivingLicensePic() != null) {
			Globalhelp.loadImg(truck_img, truck.getDrivingLicensePic().getUrl());
		}
	}

	/**
	 * Validates the shown text, not the Truck fields. Any empty field returns silently without a
	 * message.
	 */
	private void updateTruck() {
		String length = truck_length_edit.getText().toString().trim();
		String weight = truck_weight_edit.getText().toString().trim();
		String type = truck_type_edit.getText().toString().trim();
		String num = truck_num_edit.getText().toString().trim();
		if (length.length() == 0 || weight.length() == 0
				|| type.length() == 0 || num.length() == 0)
			return;
		// A photo counts as present if one was captured or picked in this session, or if the
		// loaded truck already had one.
		if (TextUtils.isEmpty(fileName1)&&myTruck.getDrivingLicensePic()==null) {
			ToastInstance.ShowText("请上传行驶证照片");
			return;
		}
		if (TextUtils.isEmpty(fileName2)&&myTruck.getPhoto()==null) {
			ToastInstance.ShowText("请上传车头照片");
			return;
		}
		// Certified 2 is also written to the cached local user once the update succeeds.
		newTruck.setCertified(2);
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager
				.updateTruckInfoNew(newTruck, new BenRequestHandler() {
					@Override
					public void onRequestEnd4Object(Object obj, Exception ex) {
						ToastInstance.Hide();
						if (ex == null) {
							// The cached user JSON is parsed, its certified value changed and the
							// result written back, so local state matches without a refetch.
							LocalUser localUser = (LocalUser) JsonUtils
									.jsonToObject(SettingUtil.getUser(),
											LocalUser.class);
							localUser.setCertified(2);
							SettingUtil.setUser(JsonUtils
									.ObjectToJson(localUser));
							activityInWithoutResult(new Intent(
									ActivityTruckCerInfo.this,
									ActivityDriverHomePage.class));
							// Finishing after starting the home page keeps this screen out of the
							// back stack.
							finish();
						} else {
							ToastInstance.ShowText("认证出错,请重试");
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception ex) {
					}
				});
	}

	private int whichImg;
	/**
	 * Built on first use in showPopupWindow and reused afterwards.
	 */
	private PopupWindow pop = null;
	private View view;
	private LinearLayout ll_popup;
	private final static int RETURN_IMAGE_FROM_PICTRE = 1001;
	private final static int RETURN_IMAGE_FROM_CAMERA = 1002;
	/**
	 * Camera target path for the driving-license slot, later replaced by the processed path;
	 * cleared to "" when the camera is cancelled.
	 */
	private String fileName1;
	/**
	 * Same as fileName1, for the truck-head slot.
	 */
	private String fileName2;

	/*
	 * 打开系统相册
	 */
	private void goChoosePics() {
		try {
			// Opens the gallery; the chosen image's Uri comes back in onActivityResult under
			// RETURN_IMAGE_FROM_PICTRE.
			Intent picture = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照
	 */
	private void takePic() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;

		// A new path is stored in the slot's field before launching, so onActivityResult can find
		// the captured file. If whichImg matches no slot, the camera is not started.
		switch (whichImg) {
		case TRUCK_IMG1:
			fileName1 = CacheFileUtils.getUpLoadPhotosPath();
			uri = Uri.fromFile(new File(fileName1));
			break;
		case TRUCK_IMG2:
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
	 * Resolves the gallery Uri to a file path on a background thread, then processes it with
	 * BitmapUtil. The result is "" if the cursor is null, no path is found, or processing yields
	 * nothing.
	 */
	private void dealPhoto(final Uri uri) {
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		} else {
			ToastInstance.ShowLoading1();
			AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... arg0) {
					String tempFileName = "";
					String[] filePathColumns = { Media.DATA,
							Media.ORIENTATION };
					Cursor c = getContentResolver().query(uri,
							filePathColumns, null, null, null);
					if (c != null) {
						String picturePath = Globalhelp.firstPicturePath(c);
						if (picturePath != null)
							tempFileName = BitmapUtil.getPhoto(picturePath, false);
					}
					return tempFileName;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// On failure the loading indicator is hidden here. On success fileScan hides
					// it once the save completes.
					if (TextUtils.isEmpty(result)) {
						ToastInstance.Hide();
						ToastInstance.ShowText("图片为空请重新选择");
					} else {
						fileScan(result);
					}
				}
			};

			task.execute();
		}
	}

	/**
	 * Handles a camera capture already written to fileName; BitmapUtil.getPhoto is called with
	 * true here, while the gallery path passes false.
	 */
	private void dealPhoto(final String fileName) {

		if (!CacheFileUtils.isExists(fileName)) {
			ToastInstance.ShowText("图片为空");
			return;
		} else {

			ToastInstance.ShowLoading1();

			AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... arg0) {
					String tempFileName = BitmapUtil.getPhoto(fileName, true);
					return tempFileName;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (CacheFileUtils.isExists(result) && !result.equals("")
							&& CacheFileUtils.isExists(result)) {
						fileScan(result);
					} else {
						ToastInstance.Hide();
						ToastInstance.ShowText("图片为空");
					}
				}
			};

			task.execute();
		}
	}

	private void fileScan(String result) {
		// The processed result may hold several parts separated by "|", and only the first is used
		// as the path; e.g. "a.jpg|x" gives "a.jpg".
		String[] strs = result.split("\\|");
		switch (whichImg) {

		case TRUCK_IMG1:
			fileName1 = strs[0];
			if (CacheFileUtils.isExists(fileName1)) {
				try {
					// Separate AVFiles named by the MD5 of the file name go to both trucks.
					// newTruck's copy is uploaded; myTruck's copy keeps the photo checks in
					// updateTruck in line with it.
					newTruck.setDrivingLicensePic(AVFile.withFile(
							MD5Utils.md5(new File(fileName1).getName()),
							new File(fileName1)));
					myTruck.setDrivingLicensePic(AVFile.withFile(
							MD5Utils.md5(new File(fileName1).getName()),
							new File(fileName1)));
					Globalhelp.loadImg(truck_img, "file://" + fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// A missing file returns before any save is made.
				return;
			}
			break;

		case TRUCK_IMG2:

			fileName2 = strs[0];
			if (CacheFileUtils.isExists(fileName2)) {
				try {
					newTruck.setPhoto(AVFile.withFile(MD5Utils
							.md5(new File(fileName2).getName()), new File(
							fileName2)));
					myTruck.setPhoto(AVFile.withFile(MD5Utils
							.md5(new File(fileName2).getName()), new File(
							fileName2)));
					Globalhelp.loadImg(truck_head_img, "file://" + fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}

			break;

		default:
			break;
		}
		// The callback hides the loading indicator started in dealPhoto whether the save succeeds
		// or fails.
		newTruck.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException arg0) {
				ToastInstance.Hide();
			}
		});
	}

    /**
     * 打开 pop 窗体...
     */
    private void showPopupWindow() {
        // The popup view and its four click listeners are created only once; later calls reuse
        // them.
        if (pop == null) {
            pop = new PopupWindow(this);
            view = this.getLayoutInflater().inflate(R.layout.layout_pop_window, null);
            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);// 设置要显示的view

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            // 空白区域的点击事件...
            view.setOnClickListener(new OnClickListener() {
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
                public void onClick(View arg0) {
                    // The camera intent is launched before the popup closes, with whichImg already
                    // set by onClick.
                    takePic();
                    pop.dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                // 相册
                @Override
                public void onClick(View arg0) {
                    goChoosePics();
                    pop.dismiss();
                }
            });
        }

        // The tip image and text are refreshed on every call, so the reused popup matches the
        // current slot.
        switch (whichImg) {
            case TRUCK_IMG1:
                ((ImageView) view.findViewById(R.id.tips_img)).setImageResource(R.drawable.xingshizheng);
                ((TextView) view.findViewById(R.id.tips_tv)).setText("请拍摄行驶证的第一页需能清晰识别车辆信息");
                break;
            case TRUCK_IMG2:
                ((ImageView) view.findViewById(R.id.tips_img)).setImageResource(R.drawable.huochetou);
                ((TextView) view.findViewById(R.id.tips_tv)).setText("请拍摄真实的车头照片并且包括车牌号");
                break;

            default:
                break;
        }
        // 判断是否已经显示了
        if (!pop.isShowing()) {
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Results from the input screens come back as the same four-part array; array[3]
			// selects the field: 1 length, 2 dead weight, 3 license number. Both trucks are
			// updated so the display and the submission agree, then newTruck is saved.
			if (requestCode == 65506
					&& data != null
					&& data.getStringArrayExtra("content_input") != null) {
				String[] array = data.getStringArrayExtra("content_input");
				int index = Integer.parseInt(array[3]);
				switch (index) {
				case 1:
					myTruck.setLength(Double.parseDouble(array[2]));
					newTruck.setLength(Double.parseDouble(array[2]));
					truck_length_edit.setText(String.format("%.1f米", newTruck
							.getLength()));
					break;
				case 2:
					myTruck.setDeadWeight(Double.parseDouble(array[2]));
					newTruck.setDeadWeight(Double.parseDouble(array[2]));
					truck_weight_edit.setText(String.format("%.1fT", newTruck
							.getDeadWeight()));
					break;
				case 3:
					myTruck.setLicenseNumber(array[2]);
					newTruck.setLicenseNumber(array[2]);
					truck_num_edit.setText(array[2]);
					break;
				default:
					break;
				}
				newTruck.saveInBackground();
			}

			// The gallery returns a content Uri, which dealPhoto(Uri) resolves to a file.
			if (requestCode == RETURN_IMAGE_FROM_PICTRE) {
				if (data != null) {
					Uri uri = data.getData();
					dealPhoto(uri);
				}
			}
			// The camera writes to the path takePic stored, and that file is processed only if it
			// exists.
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {

				case TRUCK_IMG1:
					if (CacheFileUtils.isExists(fileName1)) {
						dealPhoto(fileName1);
					}
					break;

				case TRUCK_IMG2:
					if (CacheFileUtils.isExists(fileName2)) {
						dealPhoto(fileName2);
					}
					break;

				default:
					break;
				}
			}
		}else{			
			// A cancelled or failed capture clears the slot's path, so updateTruck does not count
			// it as an uploaded photo.
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {

				case TRUCK_IMG1:
					fileName1="";
					break;
				case TRUCK_IMG2:
					fileName2="";
					break;

				default:
					break;
				}
			}
		}
	}
}
