/*
 * Lets a user fill in and submit a company profile, including name, address, up to three phone
 * numbers, an introduction, a storefront photo and a business licence photo. On start it loads the
 * user's existing record into one Enterprise used for display and keeps a second Enterprise for
 * the changes to send. Each text field opens a shared input screen tagged with a field index;
 * onActivityResult reads that index back, copies the value into both objects and saves in the
 * background. Photos come from the gallery or the camera, are processed on a background thread,
 * then attached to the outgoing object. The finish button checks the required fields, marks the
 * record with certified state 2, and on success updates the cached local user and opens the
 * company home page.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityCommonInput;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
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

public class ActiviyCompanyCerInfo extends BenbenBaseActivity implements AddressView.GetAddressListener{
	//公司照片
	private static final int ENT_IMG1 = 1;
	//营业执照
	private static final int ENT_IMG2 = 2;
	private TextView logistics_name_edit,logistics_address_edit;
	private TextView logistics_num_edit,logistics_num1_edit,logistics_num2_edit;
	private TextView note_tv;
	private ImageView logistics_head_img;
	private ImageView logistics_bussiness_img;
	/**
	 * Local paths of the newly chosen storefront and licence images. An empty or null value means
	 * no new image, which updateLogCenter accepts only if the loaded record already has that
	 * picture.
	 */
	private String fileName1,fileName2;
	private PopupWindow pop = null;
	private Button finish_btn;
	private ImageButton plus_btn;
	private View logistics_head_layout;
	private View logistics_bussiness_layout;
	private LinearLayout ll_popup; 
	/**
	 * Holds only the current user's objectId and is set as the creator of the outgoing record.
	 */
	private BBUser bbUser;
	/**
	 * logisticsCenter is the object that gets saved: it starts with only the creator and, for an
	 * existing record, its objectId, and receives each edit made on this screen. myCenter holds
	 * the full loaded record and supplies the prefilled values and the photo checks.
	 */
	private Enterprise logisticsCenter;
	private Enterprise myCenter;
	private boolean isNew = false;
	/**
	 * Counts how many phone fields are showing. Presses of plus_btn move it 1 to 2 (second field
	 * shown) and 2 to 3 (third field shown); at 3 further presses do nothing.
	 */
	private int add =1 ;
	/**
	 * Which image slot (ENT_IMG1 or ENT_IMG2) the current camera or gallery flow fills. It must be
	 * set before the popup opens, because takePic, fileScan and onActivityResult all branch on it.
	 */
	private int whichImg;
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
	private static final int RETURN_IMAGE_FROM_CAMERA = 1002;
	private SelectAddressPop selectAddressPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_cer);
		bbUser=new BBUser();
		// The user object is created here, before initViews, because getLogCenter's callback uses
		// it as the creator.
		bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
		initViews();
	}
	
	private void initViews() {
		selectAddressPop=new SelectAddressPop(this);
		selectAddressPop.setGetAddress(this);
		logistics_bussiness_img = (ImageView)findViewById(R.id.logistics_bussiness_img);
		logistics_head_img = (ImageView)findViewById(R.id.logistics_head_img);
		logistics_name_edit = (TextView)findViewById(R.id.logistics_name_edit);
		note_tv= (TextView)findViewById(R.id.note_tv);
		
		logistics_address_edit = (TextView)findViewById(R.id.logistics_address_edit);
		logistics_num_edit = (TextView)findViewById(R.id.logistics_num_edit);
		logistics_num1_edit = (TextView)findViewById(R.id.logistics_num1_edit);
		logistics_num2_edit = (TextView)findViewById(R.id.logistics_num2_edit);
		logistics_head_layout = findViewById(R.id.logistics_head_layout);
		plus_btn = (ImageButton)findViewById(R.id.plus_btn);
		logistics_bussiness_layout = findViewById(R.id.logistics_bussiness_layout);
		finish_btn = (Button)findViewById(R.id.finish_btn);
		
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
		// Loading starts only after every view is bound, because the callback writes into those
		// views through updateView.
		getLogCenter();
	}

	private void getLogCenter(){
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();
				// A failed lookup or a null result is treated as having no record yet. An empty
				// Enterprise is used for display, and the outgoing object is given no objectId.
				if (ex==null&&obj!=null) {
					myCenter=(Enterprise)obj;
				}else {
					isNew=true;
					myCenter=new Enterprise();
				}
				// A fresh object rather than myCenter itself is saved, so the loaded fields are
				// not copied into the saves made from this screen.
				logisticsCenter=new Enterprise();
				logisticsCenter.setCreatedBy(bbUser);
				if (!isNew) {
					logisticsCenter.setObjectId(myCenter.getObjectId());
				}
				
				updateView(myCenter);
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				
			}
		});
		
	}
	private void updateView(Enterprise mCenter) {
		logistics_name_edit.setText(mCenter.getName());
		logistics_address_edit.setText(mCenter.getAddress());
		logistics_num_edit.setText(mCenter.getPhone());
		logistics_num1_edit.setText(mCenter.getPhone1());
		logistics_num2_edit.setText(mCenter.getPhone2());
		note_tv.setText(mCenter.getIntroduction());
		// Pictures are loaded only when the record has them; a new record leaves the placeholder
		// images as they are.
		if (mCenter.getLogo()!=null) {
			Globalhelp.loadImg(logistics_head_img, mCenter.getLogo().getUrl());
		}
		if (mCenter.getBusinessLicensePic()!=null) {
			Globalhelp.loadImg(logistics_bussiness_img, mCenter.getBusinessLicensePic().getUrl());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returns false for every key and does not call the superclass, so this activity does no
	    // key handling of its own here.
	    return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resId=v.getId();
		// Once add reaches 3, this branch falls through to the checks below, and none of them
		// match plus_btn.
		if(resId==R.id.plus_btn){
			if (add==1) {
				logistics_num1_edit.setVisibility(View.VISIBLE);
				add++;
				return ;
			}
			if (add==2) {
				logistics_num2_edit.setVisibility(View.VISIBLE);
				add++;
				return ;
			}
		}
		if(resId==R.id.logistics_name_edit){
			Intent intent=new Intent(this,ActivityCommonInput.class);
			// The fourth element is the field index that comes back in array[3] in
			// onActivityResult. For example, "1" here leads to case 1 there, which sets the name.
			// The third element prefills the input with the current value, with checkNull applied
			// to it.
			String[] array={"content_input_normal","企业名称",Globalhelp.checkNull(myCenter.getName()),"1"};
			intent.putExtra("content_input", array);
			activityInResult(intent);
		}if(resId==R.id.logistics_address_edit){
			selectAddressPop.viewFirstIn();
			selectAddressPop.showAsDropDown(logistics_address_edit);
		}if(resId==R.id.logistics_num_edit){
			Intent intent=new Intent(this,ActivityCommonInput.class);
			String[] array={"content_input_normal","联系方式",Globalhelp.checkNull(myCenter.getPhone()),"2"};
			intent.putExtra("content_input", array);
			// The three phone fields cap input at 11 characters and use a numeric keyboard. They
			// differ only in the prefilled value and the index, 2 to 4.
			intent.putExtra("content_input_normal_limit", 11);
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			activityInResult(intent);
		}if(resId==R.id.logistics_num1_edit){
			Intent intent=new Intent(this,ActivityCommonInput.class);
			String[] array={"content_input_normal","联系方式",Globalhelp.checkNull(myCenter.getPhone1()),"3"};
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_limit", 11);
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			activityInResult(intent);
		}if(resId==R.id.logistics_num2_edit){
			Intent intent=new Intent(this,ActivityCommonInput.class);
			String[] array={"content_input_normal","联系方式",Globalhelp.checkNull(myCenter.getPhone2()),"4"};
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_limit", 11);
			intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
			activityInResult(intent);
		}if(resId==R.id.note_tv){
			Intent intent=new Intent(this,ActivityCommonInput.class);
			String[] array={"content_input_normal","企业简介",Globalhelp.checkNull(myCenter.getIntroduction()),"5"};
			intent.putExtra("content_input", array);
			activityInResult(intent);
		}
		if(resId==R.id.logistics_head_layout){
			// The slot is recorded before the popup appears, so the camera or gallery result is
			// later stored in the right image.
			whichImg=ENT_IMG1;
			showPopupWindow();
			
		}if(resId==R.id.logistics_bussiness_layout){
			whichImg=ENT_IMG2;
			showPopupWindow();
		}
		if (resId==R.id.finish_btn) {
			updateLogCenter();
		}
	}

	private void updateLogCenter() {
		String name=logistics_name_edit.getText().toString().trim();
		String address=logistics_address_edit.getText().toString().trim();
		String num=logistics_num_edit.getText().toString().trim();
		// Only the main phone is required. The extra phone fields and the introduction may stay
		// empty.
		if (name.length()==0||address.length()==0||num.length()==0) {
			ToastInstance.ShowText("名称 地址 联系方式 必须填写");
			return ;
		}
		// A photo passes if a new file was chosen or the loaded record already has one. For
		// example, an existing logo with fileName1 still null passes, while a camera shot that was
		// cancelled (fileName1 reset to "") with no existing logo fails.
		if (TextUtils.isEmpty(fileName1)&&myCenter.getLogo()==null) {
			ToastInstance.ShowText("门头照片必须上传");
			return ;
		}
		if (TextUtils.isEmpty(fileName2)&&myCenter.getBusinessLicensePic()==null) {
			ToastInstance.ShowText("营业执照必须上传");
			return ;
		}
		// Saving happens only through this request. The cached local user is updated to the same
		// certified value only after the server call succeeds.
		logisticsCenter.setCertified(2);
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfoNew(logisticsCenter, new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();
				if (ex == null) {
					// The cached user JSON is read, changed and written back, so other screens
					// reading SettingUtil see the new certified value without a refetch.
					LocalUser localUser=(LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
					localUser.setCertified(2);
					SettingUtil.setUser(JsonUtils.ObjectToJson(localUser));
					activityInWithoutResult(new Intent(ActiviyCompanyCerInfo.this,ActivityCompanyHomePage.class));
					finish();
				}else {
					ToastInstance.ShowText("发送失败，请重试");
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception ex) {
				
			}
		});
	}
	
	/*
	 * 从相册获取照片
	 * 
	 */
	private void goChoosePics() {
		// If no gallery app answers ACTION_PICK, the exception is printed and the picker is simply
		// not shown.
		try {
			Intent photopicker = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			startActivityForResult(photopicker, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;
		// A new target path is requested for each shot and stored before the camera starts. The
		// result intent is not read: onActivityResult finds the photo through this path instead.
		// If whichImg matches neither slot, uri stays null and the camera is not launched.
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
		if (uri!=null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}
	
	private void dealPhoto(final Uri uri) {
		// A null Uri, for example from a picker that returned no data, stops processing and shows
		// a toast.
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		}
		
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			protected String doInBackground(Object... arg0) {
				String tempFileName = "";
					String[] filePathColumns = { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.ORIENTATION };
					// The cursor query runs inside doInBackground, so the content resolver lookup
					// and image processing stay off the UI thread.
					Cursor c = getContentResolver().query(uri, filePathColumns,
							null, null, null);
					if (c != null) {
						String picturePath = Globalhelp.firstPicturePath(c);
						// An empty result means no cursor or no row; onPostExecute then shows the
						// "empty image" toast.
						if (picturePath != null)
							tempFileName = BitmapUtil.getPhoto(picturePath, false);
					}

				return tempFileName;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TextUtils.isEmpty(result)) {
					ToastInstance.ShowText("图片为空请重新选择");
				} else {
					fileScan( result);
				}
			}
		};
		task.execute();
	}
	private void dealPhoto(final String fileName) {
		// A camera path with no file behind it, for example when nothing was written, is ignored
		// without a message.
		if (!CacheFileUtils.isExists(fileName)) {
			return;
		}
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {	
			@Override
			protected String doInBackground(Object... arg0) {
				// Passing true here versus false in the gallery path is the only difference in how
				// the two sources call getPhoto.
				String tempFileName = BitmapUtil.getPhoto(fileName, true);
				return tempFileName;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// fileScan is called only for a non-empty path that exists. A processing failure
				// is ignored without a message.
				if (CacheFileUtils.isExists(result) && !result.equals("") ) {
					if (CacheFileUtils.isExists(result)) {
						fileScan(result);
					}
				}
			}

		};
		task.execute();
	}
	// Only saves when the chosen image file exists
	private void fileScan(String result) {
		// Only the part before the first "|" is used as the path. For example, "a.jpg|x" gives
		// "a.jpg", and a result with no "|" is used whole.
		String[] strs = result.split("\\|");
		switch (whichImg) {
		case ENT_IMG1:
			fileName1 = strs[0];
				if (CacheFileUtils.isExists(fileName1)) {

					try {
						// The stored file is named with the MD5 of the local file name, so two
						// images with the same local name get the same remote name. If creating
						// the file fails, the stack trace is printed and the code still breaks out
						// to the save below.
						logisticsCenter.setLogo(AVFile.withFile(MD5Utils.md5((new File(
								fileName1)).getName()), new File(fileName1)));
						Globalhelp.loadImg(logistics_head_img, "file://"+fileName1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				// A missing file returns before the save, so nothing is sent. If whichImg matches
				// neither case, the switch is skipped and the save still runs.
				return;
		case ENT_IMG2:
			fileName2 = strs[0];
				if (CacheFileUtils.isExists(fileName2)) {
					try {
						logisticsCenter.setBusinessLicensePic(AVFile.withFile(MD5Utils.md5((new File(
								fileName2)).getName()), new File(fileName2)));
						Globalhelp.loadImg(logistics_bussiness_img, "file://"+fileName2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				return;
		}
		logisticsCenter.saveInBackground();
	}
	private void showPopupWindow() {
		// The popup is built once and reused. Its camera and gallery buttons read whichImg at
		// click time, so one instance serves both image slots.
		if (pop == null) {
			pop = new PopupWindow(this);
			View view = this.getLayoutInflater().inflate(
					R.layout.layout_pop_window, null);
			ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// Tapping anywhere on the full-screen content, outside the buttons, closes the popup
			// like the cancel button does.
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
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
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
		// Guarding with isShowing stops a second tap from replaying the slide-in animation or
		// showing the window twice.
		if (!pop.isShowing()) {
			View view = getWindow().getDecorView().findViewById(
					android.R.id.content);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Results with request code 65506 are read as text-input results or address results.
			// Each kind is detected by its own extra, and the two are checked independently.
			if (requestCode == 65506) {
				if (data!=null&&data.getStringArrayExtra("content_input")!=null) {
					String[] array= data.getStringArrayExtra("content_input");
					// array[3] is the index sent from onClick. An index outside 1 to 5 changes
					// nothing, but the save below still runs.
					int index=Globalhelp.String2Int(array[3]);
					switch (index) {
					case 1:
						// The value is written to both objects: myCenter, so the next edit is
						// prefilled with it, and logisticsCenter, so it is saved.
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
					default:
						break;
					}
					logisticsCenter.saveInBackground();
				}
				if (data!=null&&data.getStringArrayExtra("address_choose")!=null) {
					String[] str=data.getStringArrayExtra("address_choose");
					// Four parts, each null-safe through checkNull, are joined with no separator
					// into one address string. The same string is shown and stored in both
					// objects.
					logistics_address_edit.setText(Globalhelp.checkNull(str[0])+Globalhelp.checkNull(str[1])+Globalhelp.checkNull(str[2])+Globalhelp.checkNull(str[3]));
					logisticsCenter.setAddress(Globalhelp.checkNull(str[0])+Globalhelp.checkNull(str[1])+Globalhelp.checkNull(str[2])+Globalhelp.checkNull(str[3]));
					myCenter.setAddress(Globalhelp.checkNull(str[0])+Globalhelp.checkNull(str[1])+Globalhelp.checkNull(str[2])+Globalhelp.checkNull(str[3]));
					logisticsCenter.saveInBackground();
				}
			}
			if (requestCode == RETURN_IMAGE_FROM_PICTRE) {
				if (data != null) {
					Uri uri = data.getData();
					dealPhoto(uri);
				}
			}
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) {
				case ENT_IMG1:
					// The camera writes to the path chosen in takePic, so the result is processed
					// from that stored path only if the file now exists.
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
			// A cancelled or failed camera shot clears the slot's path to "". updateLogCenter then
			// treats that image as not chosen.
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

	@Override
	public void getAddressListener(AddressUtil address) {
		// Province, city and district are joined with no separator. The same string is shown,
		// stored in both objects and saved in the background.
		logistics_address_edit.setText(address.province+address.city+address.district);
		logisticsCenter.setAddress(address.province+address.city+address.district);
		myCenter.setAddress(address.province+address.city+address.district);
		logisticsCenter.saveInBackground();
	}
}
