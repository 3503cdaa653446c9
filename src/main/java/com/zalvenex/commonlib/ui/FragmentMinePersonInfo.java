/*
 * Shows the signed-in user's identity-verification profile as a list of cells (name, contact, ID
 * number, ID photo, driver licence photo, avatar and star rank) and lets the user edit the text
 * fields and photos while uncertified, then submit for certification. onCreateView inflates the
 * layout once and calls initViews, which wires the cells and fetches the profile from the server;
 * the reply fills the cells, sets the status button and copies the certification status into the
 * locally stored user. Clicks open a text input screen or a camera/gallery popup, and the results
 * come back through onActivityResult. Photos then pass through dealPhoto, an AsyncTask, fileScan
 * and updatephoto, which uploads them and refreshes the current user and the matching cell. The
 * whichImg, fileName1 and fileName2 fields carry state across that round trip.
 */
package com.zalvenex.commonlib.ui;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.commonui.ActivityOut;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photoview.photoscan.ImagePagerActivity;

import vv.cc.tt.misc.ToastInstance;

public class FragmentMinePersonInfo extends BaseFragment implements View.OnClickListener {
	private TitleBar titleBar;
	private View root;
	LinearLayout ll_name, ll_contact, ll_personid, ll_rank;
	RelativeLayout rl_personlisence, rl_personalicon, rl_driverlisence;
	private Button rightBtn;
	private BBUser bbUser;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View pop_view;
	/**
	 * Set to 1 by a tap on the ID photo cell or 2 by a tap on the licence cell, then read by
	 * takePic, onActivityResult and fileScan, so it must keep its value while the camera or
	 * gallery activity is open.
	 */
	private int whichImg;
	private static final int PERSON_IMG1 = 1;
	private static final int PERSON_IMG2 = 2;
	/**
	 * Each holds the camera output path for its photo slot, and fileScan later replaces it with
	 * the processed file path that gets uploaded.
	 */
	private String fileName1, fileName2;
	/**
	 * Request codes that tell onActivityResult whether a result came from the gallery picker or
	 * the camera.
	 */
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
	private static final int RETURN_IMAGE_FROM_CAMERA = 1002;
	 private Button more_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then reused; on later calls it is detached from its
		// old parent first, because Android throws if a view that already has a parent is added to
		// a container again.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_mine_person, container,
					false);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	private void initViews() {
		titleBar = (TitleBar) root.findViewById(R.id.title_bar);
		titleBar.setTitlBarClickListener(this);
		rightBtn = (Button) root.findViewById(R.id.verify_btn);

		// 身份认证，姓名、联系方式、身份证号、身份证照片、驾驶证照片
		ll_name = (LinearLayout) root.findViewById(R.id.name);
		ll_contact = (LinearLayout) root.findViewById(R.id.contact);
		ll_personid = (LinearLayout) root.findViewById(R.id.personalid);
		rl_personlisence = (RelativeLayout) root
				.findViewById(R.id.personalidpic);
		rl_driverlisence = (RelativeLayout) root.findViewById(R.id.driveridpic);
		rl_personalicon = (RelativeLayout) root.findViewById(R.id.personalicon);
		ll_rank = (LinearLayout) root.findViewById(R.id.rank);
		ll_name.setOnClickListener(this);
		ll_personid.setOnClickListener(this);
		rl_personlisence.setOnClickListener(this);
		rl_driverlisence.setOnClickListener(this);

		Globalhelp.updateCellTitle(ll_name, "姓名");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_personid, "身份证号");
		Globalhelp.updateCellTitle(rl_personlisence, "身份证");
		Globalhelp.updateCellTitle(rl_driverlisence, "驾驶证");
		Globalhelp.updateCellTitle(rl_personalicon, "头像");
		Globalhelp.updateCellTitle(ll_rank, "认证星级");

		// Only the driver client type shows the driver licence row.
		if (PubHelper.getClientType() != BenbenApplication.clientType.AppDriver) {
			rl_driverlisence.setVisibility(View.GONE);
		}
		// The dialog is dismissed in the callback whether or not the request failed.
		DialogManager.getIntance().showProgressDialog(getActivity());
		BenbenApplication.getInstance().benRequestManager
				.getMyProfile(new BenRequestHandler() {

					@Override
					public void onRequestEnd4Object(Object obj,
							Exception requestExcep) {
						DialogManager.getIntance().dimissDialog();
						// On failure bbUser stays null and the cells keep only their titles.
						if (requestExcep == null) {
							bbUser = (BBUser) obj;
							updateCertificateStatus(bbUser);
							// Copies the server's certification status into the locally saved user
							// JSON.
							updateCer(bbUser.getCertified()); //读完后重置本地
							updateView(bbUser);

						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary,
							Exception exception) {

					}
				});
	}

	private void updateView(final BBUser user) {
		Globalhelp.updateCellContent(ll_name, user.getName());
		Globalhelp.updateCellContent(ll_contact, user.getUsername());
		Globalhelp.updateCellContent(ll_personid, user.getPersonalID());
		Globalhelp.updateCellImage(rl_personlisence,
				Globalhelp.getAVFileUrl(user.getPersonalIdPic()));
		Globalhelp.updateCellImage(rl_driverlisence,
				Globalhelp.getAVFileUrl(user.getLicensePic()));
		Globalhelp.updateCellImage(rl_personalicon,
				Globalhelp.getAVFileUrl(user.getIcon()));
		Globalhelp.updateCellRank(ll_rank, user.getRank());

		// Only once certification is nonzero (submitted or certified) do the thumbnails open a
		// full-screen ImagePagerActivity on the file URL; in state 0 no such listener is set.
		if (user.getCertified() != 0) {
			ImageView iv = (ImageView) rl_personlisence
					.findViewById(R.id.cellimage);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ImagePagerActivity.class);
					intent.putExtra("image_url",
							Globalhelp.getAVFileUrl(user.getPersonalIdPic()));
					startActivity(intent);
				}
			});
		}
		if (user.getCertified() != 0) {
			ImageView iv = (ImageView) rl_driverlisence
					.findViewById(R.id.cellimage);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ImagePagerActivity.class);
					intent.putExtra("image_url",
							Globalhelp.getAVFileUrl(user.getLicensePic()));
					startActivity(intent);
				}
			});
		}
		
		if (user.getCertified() != 0) {
			ImageView iv = (ImageView) rl_personalicon
					.findViewById(R.id.cellimage);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ImagePagerActivity.class);
					intent.putExtra("image_url",
							Globalhelp.getAVFileUrl(user.getIcon()));
					startActivity(intent);
				}
			});
		}
	}
	private void showPopupWindow() {
		// The popup and its listeners are built on first use and reused afterwards; the listeners
		// read fields, so they see the current whichImg.
		if (pop == null) {
			pop = new PopupWindow(getActivity());
			pop_view = getActivity().getLayoutInflater().inflate(
					R.layout.layout_pop_window, null);
			ll_popup = (LinearLayout) pop_view.findViewById(R.id.ll_popup);
			pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
			pop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(pop_view);
			Button bt1 = (Button) pop_view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) pop_view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) pop_view
					.findViewById(R.id.item_popupwindows_cancel);

			// pop_view fills the whole window, so a tap anywhere outside the buttons dismisses the
			// popup and stops the panel animation.
			pop_view.setOnClickListener(new View.OnClickListener() {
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

			// takePic runs before the dismiss and reads whichImg to choose the target file.
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					takePic();
					pop.dismiss();
				}
			});

			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goChoosePics();
					pop.dismiss();
				}
			});
		}
		// Avoids showing the popup twice; the panel slides in from the bottom of the content view.
		if (!pop.isShowing()) {
			View view = getActivity().getWindow().getDecorView()
					.findViewById(android.R.id.content);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.activity_translate_in));
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * The chosen image comes back as a content Uri in onActivityResult under
	 * RETURN_IMAGE_FROM_PICTRE.
	 */
	private void goChoosePics() {
		try {
			Intent picture = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The camera writes to a new path from CacheFileUtils rather than returning the image, so the
	 * path is stored in fileName1 or fileName2 for onActivityResult to find.
	 */
	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;
		switch (whichImg) {
		case PERSON_IMG1:
			fileName1 = CacheFileUtils.getUpLoadPhotosPath();
			uri = Uri.fromFile(new File(fileName1));
			break;
		case PERSON_IMG2:
			fileName2 = CacheFileUtils.getUpLoadPhotosPath();
			uri = Uri.fromFile(new File(fileName2));
			break;

		default:
			break;
		}
		// When whichImg is neither 1 nor 2 no camera is started.
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}

	private void updateCertificateStatus(final BBUser user) {
		// Controls the edit arrows; it is false only in state 2, so the cells look read-only while
		// a review is pending.
		boolean bshow = true;

		// Only in state 0 is the button wired to onClick, where the verify_btn branch submits for
		// certification; states 1 and 2 clear the listener.
		if (user.getCertified() == 0) { // 未认证
			rightBtn.setText("去认证");
			rightBtn.setOnClickListener(this);
		}

		if (user.getCertified() == 1) { // 已认证
			rightBtn.setText("已认证");
			rightBtn.setOnClickListener(null);
		}

		if (user.getCertified() == 2) { // 认证中
			rightBtn.setText("认证中");
			rightBtn.setOnClickListener(null);
			bshow = false;
		}

		Globalhelp.updateCellArrow(ll_name, bshow);
		// Contact never shows an arrow because onClick offers no edit for it.
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_personid, bshow);
		Globalhelp.updateCellArrow(rl_personlisence, bshow);
		Globalhelp.updateCellArrow(rl_driverlisence, bshow);
		Globalhelp.updateCellArrow(rl_personalicon, bshow);
	}

	/*
	 * 认证状态变更
	 */

	private void updateCer(int cer) {
		// Reads the stored user JSON, overwrites its certified value and writes it back, keeping
		// the other fields LocalUser maps.
		LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(
				SettingUtil.getUser(), LocalUser.class);

		localUser.setCertified(cer);
		localUser.setEntCer(localUser.getEntCer());
		localUser.setTruckCer(localUser.getTruckCer());
		SettingUtil.setUser(JsonUtils.ObjectToJson(localUser));

	}

	@Override
	public void onClick(View v) {
		int resid = v.getId();
		// Uses the current user object, not the bbUser fetched in initViews; field and photo edits
		// are offered only while its certified value is 0.
		final BBUser user = (BBUser) BBUser.getCurrentUser();
		if (user.getCertified() == 0) {
			if (resid == R.id.name) {
				Intent intent = new Intent(getActivity(),
						ActivityContentInput.class);
				// Array layout is type, title, current value, tag; the input screen returns it
				// with the new value at index 2, and onActivityResult reads tag "1" as name and
				// anything else as ID number.
				String[] array = new String[] { "content_input_normal",
						"真实姓名", user.getName(), "1" };
				intent.putExtra("content_input", array);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
						intent);
			}
			if (resid == R.id.personalid) {
				Intent intent = new Intent(getActivity(),
						ActivityContentInput.class);
				String[] array = new String[] { "content_input_normal", "身份证号",
						user.getPersonalID(), "2" };
				intent.putExtra("content_input", array);
				// The ID number is limited to 18 characters of numeric input.
				intent.putExtra("content_input_normal_limit", 18);
				intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,
						intent);
			}
			if (resid == R.id.personalidpic) {
				whichImg = 1;
				showPopupWindow();
			}
			if (resid == R.id.driveridpic) {
				whichImg = 2;
				showPopupWindow();
			}
		}

		// right_btn and left_btn come from the title bar, which has this fragment as its listener.
		if (resid == R.id.right_btn) {
			((BenbenBaseActivity) getActivity())
					.activityInNew(new Intent(getActivity(), ActivityOut.class));
		}

		if (resid == R.id.left_btn) {
			((BenbenBaseActivity) getActivity()).activityOut();
		}

		// Checks run in order and stop at the first miss: photos, then name. A driver needs both
		// the ID and licence photos and other clients only the ID photo; for example, a driver
		// with an ID photo but no licence gets the second message. The ID number is not checked.
		if (resid == R.id.verify_btn) {
			if (PubHelper.getClientType() != BenbenApplication.clientType.AppDriver
					&& user.getPersonalIdPic() == null) {
				ToastInstance.ShowText("请先上传身份证照片");
				return;
			}
			if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver
					&& (user.getPersonalIdPic() == null || user.getLicensePic() == null)) {
				ToastInstance.ShowText("请先上传身份证和驾驶证照片");
				return;
			}
			if (user.getName() == null || user.getName().length() == 0) {
				ToastInstance.ShowText("请先输入姓名");
				return;
			}
			// The update object carries only the object id and status 2.
			final BBUser update = new BBUser();
			update.setObjectId(user.getObjectId());
			update.setCertified(2);

			ToastInstance.ShowLoading1();
			BenbenApplication.getInstance().benRequestManager.updateUserInfo(
					update, new BenRequestHandler() {
						@Override
						public void onRequestEnd4Object(Object obj,
								Exception requestExcep) {
							ToastInstance.Hide();
							if (requestExcep == null) {
								// After success the local status becomes 2, the button is
								// refreshed from the current user and the screen is closed.
								updateCer(2);
								updateCertificateStatus(((BBUser) BBUser
										.getCurrentUser()));
								((BenbenBaseActivity) getActivity())
										.activityOut(null);
							}
						}

						@Override
						public void onRequestEnd4Array(ArrayList ary,
								Exception exception) {

						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch needs RESULT_OK, so a cancelled picker, camera or input screen changes
		// nothing.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 65505
					&& resultCode == getActivity().RESULT_OK && data != null
					&& data.getStringArrayExtra("content_input") != null) {
				final String[] array = data
						.getStringArrayExtra("content_input");
				final BBUser update = new BBUser();
				update.setObjectId(BBUser.getCurrentUser().getObjectId());
				// Tag "1" updates the name and any other tag updates the ID number.
				if (array[3].equalsIgnoreCase("1")) {
					update.setName(array[2]);
				} else {
					update.setPersonalID(array[2]);
				}
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager
						.updateUserInfo(update, new BenRequestHandler() {

							@Override
							public void onRequestEnd4Object(Object obj,
									Exception requestExcep) {
								ToastInstance.Hide();
								if (requestExcep == null) {
									// The in-memory current user and the cell change only after
									// the server accepts the update.
									if (array[3].equalsIgnoreCase("1")) {
										((BBUser) BBUser.getCurrentUser())
												.setName(update.getName());
										Globalhelp.updateCellContent(ll_name,
												update.getName());
									} else {
										((BBUser) BBUser.getCurrentUser())
												.setPersonalID(update
														.getPersonalID());
										Globalhelp.updateCellContent(
												ll_personid,
												update.getPersonalID());
									}
								}
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary,
									Exception exception) {

							}
						});
			}
			// A gallery pick is processed by dealPhoto(Uri).
			if (requestCode == RETURN_IMAGE_FROM_PICTRE && data != null) {
				dealPhoto(data.getData());
			}
			// A camera result is processed from the file takePic chose, and only if that file
			// exists.
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {
				case PERSON_IMG1:
					if (CacheFileUtils.isExists(fileName1)) {
						dealPhoto(fileName1);
					}
					break;
				case PERSON_IMG2:
					if (CacheFileUtils.isExists(fileName2)) {
						dealPhoto(fileName2);
					}
					break;
				default:
					break;
				}
			}
			// Turns request codes into a photo tag: 61153 gives 1 and 61154 gives 2, and likewise
			// 61169 gives 1 and 61170 gives 2; any other code leaves -1 and skips the upload. Tag
			// 2 is the licence and every other tag is the ID photo.
			int tag = -1;
			if (requestCode > 61152 && requestCode < 61155) {
				tag = requestCode - 61152;
			}
			if (requestCode > 61168 && requestCode < 61171) {
				tag = requestCode - 61168;
			}
			if (tag > 0) {
				String file;
				try {
					final Uri uri = data.getData();
					final BBUser update = new BBUser();
					update.setObjectId(BBUser.getCurrentUser().getObjectId());
					// A null Uri means a camera capture, so the file comes from fileName2 for tag
					// 2 and fileName1 otherwise; for a content Uri the MediaStore DATA path is
					// used when the cursor gives one.
					if (uri == null) {
						if (tag == 2) {
							file = Globalhelp.getBitmapFileFromCapture(
									getActivity(), fileName2);
						} else {
							file = Globalhelp.getBitmapFileFromCapture(
									getActivity(), fileName1);
						}
					} else {
						file = Globalhelp.getBitmapFileFromCapture(
								getActivity(), uri);
						String[] filePathColumns = { MediaStore.Images.Media.DATA,
								MediaStore.Images.ImageColumns.ORIENTATION };
						Cursor c = getActivity().getContentResolver().query(uri,
								filePathColumns, null, null, null);
						if (c != null) {
							String picturePath = Globalhelp.firstPicturePath(c);
							if (picturePath != null)
								file = Globalhelp.getBitmapFileFromCapture(
										getActivity(), picturePath);
						}
					}

					// The file is wrapped as an AVFile in the licence field for tag 2 and in the
					// ID photo field otherwise.
					if (tag == 2) {
						update.setLicensePic(AVFile.withFile("photo",
								new File(file)));
					} else {
						update.setPersonalIdPic(AVFile.withFile("photo",
								new File(file)));
					}
					// Copied into a final local so the anonymous callback can read it.
					final int tag1 = tag;
					ToastInstance.ShowLoading1();
					BenbenApplication.getInstance().benRequestManager
							.updateUserInfo(update, new BenRequestHandler() {

								@Override
								public void onRequestEnd4Object(Object obj,
										Exception requestExcep) {
									ToastInstance.Hide();
									if (requestExcep == null) {
										if (tag1 == 1) {
											((BBUser) BBUser.getCurrentUser())
													.setPersonalIdPic(update
															.getPersonalIdPic());
											Globalhelp
													.updateCellImage(
															rl_personlisence,
															Globalhelp
																	.getAVFileUrl(((BBUser) BBUser
																			.getCurrentUser())
																			.getPersonalIdPic()));
										} else {
											((BBUser) BBUser.getCurrentUser())
													.setLicensePic(update
															.getLicensePic());
											Globalhelp
													.updateCellImage(
															rl_driverlisence,
															Globalhelp
																	.getAVFileUrl(((BBUser) BBUser
																			.getCurrentUser())
																			.getLicensePic()));
										}
									}
								}

								@Override
								public void onRequestEnd4Array(ArrayList ary,
										Exception exception) {

								}
							});
				} catch (IOException e) {
					// An IOException from reading the image or building the AVFile aborts the
					// upload and shows a failure toast.
					e.printStackTrace();
					ToastInstance.ShowText("失败");
				}
			}
		}

	}

	private void dealPhoto(final Uri uri) {
		// A gallery result without a Uri stops here with a toast.
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		}
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Runs off the main thread: it queries the DATA and ORIENTATION columns, takes the
				// first picture path and processes it with BitmapUtil.getPhoto(path, false); it
				// returns an empty string if the cursor or path is null.
				String tempFileName = "";
				String[] filePathColumns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor c = getActivity().getContentResolver().query(uri,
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
				// An empty result shows a toast asking the user to choose again; anything else
				// goes to fileScan on the main thread.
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
	 * 处理拍照
	 * 
	 * @param fileName
	 */
	private void dealPhoto(final String fileName) {
		// Handles the camera file and processes it with getPhoto(fileName, true); if the file is
		// missing nothing happens and no message appears.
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
					if (CacheFileUtils.isExists(result)) {
						// Results "-1" and "-2" are dropped, and only an existing processed file
						// is passed on for upload.
						if (result.equals("-1") || result.equals("-2")) {
						} else if (CacheFileUtils.isExists(result)) {
							fileScan(result);
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param result
	 */
	private void fileScan(String result) {
		// The result may hold several parts split by '|'; only the first is used as the upload
		// path, so "a.jpg|b" uploads "a.jpg".
		String[] strs = result.split("\\|");
		final BBUser update = new BBUser();
		update.setObjectId(BBUser.getCurrentUser().getObjectId());
		// whichImg picks the field to update; the processed path replaces the stored camera path
		// and is uploaded only if the file exists.
		switch (whichImg) {
		case PERSON_IMG1:
			fileName1 = strs[0];
			if (CacheFileUtils.isExists(fileName1)) {
				try {
					update.setPersonalIdPic(AVFile.withFile("photo", new File(
							fileName1)));
					updatephoto(update, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case PERSON_IMG2:
			fileName2 = strs[0];
			ToastInstance.ShowText(fileName2);
			if (CacheFileUtils.isExists(fileName2)) {
				try {
					update.setLicensePic(AVFile.withFile("photo", new File(
							fileName2)));
					updatephoto(update, 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	 private void updatephoto(final BBUser update,final int tag1){
		 // Tag 1 updates the ID photo and any other tag updates the licence; the current user and
		 // cell change only on success, and a failed request shows a failure toast.
		 ToastInstance.ShowLoading1();
	     BenbenApplication.getInstance().benRequestManager.updateUserInfo(update, new BenRequestHandler() {

	     	@Override
	     	public void onRequestEnd4Object(Object obj,
	     			Exception requestExcep) {
	     		ToastInstance.Hide();
	     		if(requestExcep==null){
	     		if(tag1==1){	
	     			((BBUser) BBUser.getCurrentUser()).setPersonalIdPic(update.getPersonalIdPic());
	     			Globalhelp.updateCellImage(rl_personlisence,
							Globalhelp.getAVFileUrl(((BBUser) BBUser
									.getCurrentUser()).getPersonalIdPic()));
	     		}else{
	     			((BBUser) BBUser.getCurrentUser()).setLicensePic(update.getLicensePic());
     			Globalhelp.updateCellImage(rl_driverlisence,
						Globalhelp.getAVFileUrl(((BBUser) BBUser
								.getCurrentUser()).getLicensePic()));
	     			}
	     		}else{
	     			ToastInstance.ShowText("失败");
	     		}
	     	}

	     	@Override
	     	public void onRequestEnd4Array(ArrayList ary, Exception exception) {

	     	}
	     });
	 }
}
