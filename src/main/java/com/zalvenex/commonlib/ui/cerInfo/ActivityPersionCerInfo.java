/*
 * Runs the personal certification screen: it loads the current user's profile and shows the name,
 * avatar, ID card picture and, for the driver client only, the driving licence picture, then
 * submits them for certification. Tapping a picture area records the target in whichImg and opens
 * a popup offering the camera or the gallery. The returned image is turned into a local file on a
 * background task and passed to fileScan, which previews it, attaches it to newUser and saves
 * newUser at once. bbUser holds the loaded profile for display and validation, while newUser is
 * what gets saved. The next button checks that a name and each required picture exist, then sends
 * newUser and opens the next screen for the client type.
 */
package com.zalvenex.commonlib.ui.cerInfo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * 个人认证
 */
public class ActivityPersionCerInfo extends BenbenBaseActivity implements View.OnClickListener{

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
	private static final int RETURN_IMAGE_FROM_CAMERA = 1002;	
	
	private  TextView username_edit;
	private View user_icon_layout, user_card_layout,user_driver_layout;
	private Button next_btn;
	
	/**
	 * Camera output paths for the avatar, ID card and licence; takePic sets them, fileScan
	 * overwrites them with the processed path, and a cancelled capture resets the matching one to
	 * an empty string.
	 */
	private String fileName;
	private String fileName1,fileName2;
	private LinearLayout ll_popup;
    private PopupWindow pop=null;

	private ImageView user_card_img;
	private ImageView user_driver_img;
	private ImageView user_icon_img;

	/**
	 * newUser collects only the changes to send; bbUser is the profile returned by the server, or
	 * an empty BBUser when none was loaded.
	 */
	private BBUser newUser;
	private BBUser bbUser;
	/**
	 * Set once an ID card or licence image has been attached to newUser; updateUser accepts this,
	 * a stored path or an existing profile picture as proof of upload.
	 */
	private boolean isUploadPersonPic;
	private boolean isUploadLicPic;

	/**
	 * Set by onClick before the popup opens and read again when the result returns, so it decides
	 * which field a new photo goes to.
	 */
	private int whichImg;  //1-头像 2-身份证 3-驾照
	private static final int PERSION_ICON = 1;
	private static final int PERSION_CARD = 2;
	private static final int PERSION_DRIVER= 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_auth);
		initViews();
	}

	private void initViews(){
		user_card_img = (ImageView)findViewById(R.id.user_card_img);
		user_driver_img=(ImageView)findViewById(R.id.user_driver_img);
		user_icon_img=(ImageView)findViewById(R.id.user_icon_img);
		username_edit = (TextView)findViewById(R.id.username_edit);
		user_icon_layout = findViewById(R.id.user_icon_layout);
		user_card_layout = findViewById(R.id.user_card_layout);
		user_driver_layout=findViewById(R.id.user_driver_layout);
		next_btn = (Button)findViewById(R.id.next_btn);
		
		next_btn.setOnClickListener(this);
		user_card_layout.setOnClickListener(this);
		user_driver_layout.setOnClickListener(this);
		user_icon_layout.setOnClickListener(this);
		username_edit.setOnClickListener(this);
		
		// Starts as an empty user carrying only the current user's objectId, so later saves send
		// that id plus just the fields set on this screen.
		newUser=new BBUser();
		newUser.setObjectId(BBUser.getCurrentUser().getObjectId());
		getMyInfo();
	}
	
	private void updateView(){
		// Falls back to an empty BBUser so the getters below and the later checks have an object
		// to call.
		if (this.bbUser==null)
		{
			this.bbUser=new BBUser();
		}
		username_edit.setText(bbUser.getName());
		if(bbUser.getIcon()!=null)
		{			
			Globalhelp.loadImg(user_icon_img,bbUser.getIcon().getUrl());
		}
		if(bbUser.getPersonalIdPic()!=null)
		{
			Globalhelp.loadImg(user_card_img,bbUser.getPersonalIdPic().getUrl());
		}
		// The licence row is shown only for the driver client; other client types hide it and
		// updateUser does not ask for a licence.
		if(PubHelper.getClientType()== BenbenApplication.clientType.AppDriver)
		{
			user_driver_layout.setVisibility(View.VISIBLE);
			if(bbUser.getLicensePic()!=null)
			{	
				Globalhelp.loadImg(user_driver_img,bbUser.getLicensePic().getUrl());
			}
		}else
		{
			user_driver_layout.setVisibility(View.GONE);
		}
	}
	
	private void getMyInfo()
	{
		BenbenApplication.getInstance().benRequestManager.getMyProfile(new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();
				// On failure bbUser is left as it was and the view is not refreshed; the loading
				// toast is hidden either way.
				if(ex==null){
					bbUser=(BBUser)obj;
					updateView();
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList obj, Exception ex) {

			}
		});
	}
	
	 // 显示popupwindow
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        if (pop == null) {
            // Built once on first use and reused; its buttons act on whatever whichImg holds when
            // they are pressed.
            pop = new PopupWindow(ActivityPersionCerInfo.this);

            View view = this.getLayoutInflater().inflate(
                    R.layout.layout_pop_window, null);
            ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
         
            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Tapping the full-screen content outside the buttons closes the popup, like the
            // cancel button.
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    pop.dismiss();
					ll_popup.clearAnimation();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	pop.dismiss();
					ll_popup.clearAnimation();
                }
            });
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePic();
                    pop.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	goChoosePics();
                    pop.dismiss();
                }
            });
        }
        // The slide-in animation is restarted on each showing, and the popup is anchored to the
        // bottom of the activity's content view.
        if(!pop.isShowing()){
        	// 设置好参数之后再show
    		View rootview = getWindow().getDecorView().findViewById(android.R.id.content);
    		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
            pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0); 
        }
    }

	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;
		// Each image kind gets a fresh path, stored in its own field so onActivityResult can find
		// the photo the camera wrote there; with whichImg outside 1 to 3 the uri stays null and no
		// camera is started.
		switch (whichImg)
		{
			case PERSION_ICON:
				fileName = CacheFileUtils.getUpLoadPhotosPath();
				uri= Uri.fromFile(new File(fileName));
				break;
			case PERSION_CARD:
				fileName1 = CacheFileUtils.getUpLoadPhotosPath();
				uri= Uri.fromFile(new File(fileName1));
				break;
			case PERSION_DRIVER:
				fileName2 = CacheFileUtils.getUpLoadPhotosPath();
				uri= Uri.fromFile(new File(fileName2));
				break;
		}
		if (uri!=null)
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}

	/**
	 * 进入本地相册选择图片
	 */
	private void goChoosePics() {
		try {
			Intent it = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(it, RETURN_IMAGE_FROM_PICTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the base Activity's
		// key-down handling does not run on this screen.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The checks are separate ifs, but a view has one id, so at most one branch runs per
		// click.
		if(id==R.id.user_icon_layout)
		{
			whichImg = 1;
			showPopupWindow();
		}
		if(id==R.id.user_card_layout)
		{
			whichImg = 2;
			showPopupWindow();
		}
		if(id==R.id.user_driver_layout)
		{
			whichImg = 3;
			showPopupWindow();
		}
		if(id==R.id.next_btn)
		{
			//判断是否已经填写过信息
			updateUser();
		}
		if(id==R.id.username_edit)
		{
			Intent intent=new Intent(this, ActivityCommonInput.class);
			if (bbUser==null)
			{
				bbUser=new BBUser();
			}
			// Index 2 carries the current name and index 3 is "1"; onActivityResult reads the
			// edited name back from index 2 and applies it only when index 3 is "1".
			String[] array = {"content_input_normal", "真实姓名", bbUser.getName(), "1"};
			intent.putExtra("content_input", array);
			intent.putExtra("content_input_normal_limit", 4);
			this.activityInResult(intent);
		}
	}
    /**
     * @param uri
     * 从相册选择照片
     */
    private void dealPhoto(Uri uri)
    {
		if (uri==null)
		{
			ToastInstance.ShowText("图片为空");
		}else
		{
			ToastInstance.ShowLoading1();
			AsyncTask<Object, Object, String> task=new AsyncTask<Object, Object, String>(){
				@Override
				protected String doInBackground(Object... params) {
					// An empty string is the failure result; it stays empty when the query gives
					// no cursor or no path, and onPostExecute then reports no picture.
					String tempFileName = "";		
					String[] filePathColumn = { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.ORIENTATION };
					// Looks up the picked item's file path through the media store;
					// BitmapUtil.getPhoto then builds the upload file from it, with false here and
					// true for camera photos.
					Cursor c = getContentResolver().query(uri, filePathColumn,
							null, null, null);
					if (c != null) {
						String picturePath = Globalhelp.firstPicturePath(c);
						if (picturePath != null) {
							tempFileName = BitmapUtil.getPhoto(picturePath,false);
						}
					}
					return tempFileName;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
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
     * @param fileName
     * 从相机选择照片
     */
    private void dealPhoto(String fileName)
    {
        if (!CacheFileUtils.isExists(fileName)) {
        	ToastInstance.ShowText("图片为空");
		}else{
			ToastInstance.ShowLoading1();
	        AsyncTask<Object, Object, String> task=new AsyncTask<Object, Object, String>(){
		      @Override
		      protected String doInBackground(Object... params) {
				  // The camera photo is processed off the main thread; the result must name an
				  // existing, non-empty path to go on to fileScan.
				  String tempFileName = BitmapUtil.getPhoto(fileName,true);
				  return tempFileName;
			  }
			  @Override
			  protected void onPostExecute(String result) {
				  super.onPostExecute(result);
				  if (!CacheFileUtils.isExists(result)||result.equals("")){
					  ToastInstance.Hide();
					  ToastInstance.ShowText("图片为空请重新选择");
				  }
				  if (CacheFileUtils.isExists(result)&&!result.equals("")){
					  if (CacheFileUtils.isExists(result))
					  {
						  fileScan(result);
					  }
				  }					
			  }				
		     };
	         task.execute();
	     }
    }
    
    private void fileScan(String result)
    {
    	// Only the part before the first "|" is used as the file path; for example "/x/a.jpg|b"
    	// gives "/x/a.jpg", and a result without "|" is used whole.
    	String[] strs=result.split("\\|");
		switch (whichImg)
		{
			case PERSION_ICON:
				fileName = strs[0];
				// When the file exists it is previewed, wrapped as an AVFile named by the MD5 of
				// the file name and set on newUser, then break leads to the save below; a missing
				// file hides the loading toast, shows an error and returns without saving.
				if (CacheFileUtils.isExists(fileName)){
					try {
						Globalhelp.loadImg(user_icon_img, "file://"+fileName);
						this.newUser.setIcon(AVFile.withFile(MD5Utils.md5(new File(fileName).getName()), new File(fileName)));
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				// 文件不存在时不保存
				ToastInstance.Hide();
				ToastInstance.ShowText("图片为空请重新选择");
				return;
			case PERSION_CARD:
				fileName1 = strs[0];
				if (CacheFileUtils.isExists(fileName1)){
					try {
						Globalhelp.loadImg(user_card_img, "file://"+fileName1);						 
						 // Only the ID card and licence set an upload flag; the avatar check in
						 // updateUser relies on fileName instead.
						 isUploadPersonPic = true;
						 this.newUser.setPersonalIdPic(AVFile.withFile(MD5Utils.md5(new File(fileName1).getName()), new File(fileName1)));
					} catch (IOException e) {
						e.printStackTrace();
					}	
					break;
				}
				ToastInstance.Hide();
				ToastInstance.ShowText("图片为空请重新选择");
				return;
			case PERSION_DRIVER:
				fileName2 = strs[0];
				if (CacheFileUtils.isExists(fileName2))
				{
						try {
							Globalhelp.loadImg(user_driver_img, "file://" + fileName2);						
							this.isUploadLicPic = true;
							this.newUser.setLicensePic(AVFile.withFile(MD5Utils.md5(new File(fileName2).getName()), new File(fileName2)));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				ToastInstance.Hide();
				ToastInstance.ShowText("图片为空请重新选择");
				return;
		}
    	// Saves newUser right after each picture is attached, before the next button is pressed;
    	// with whichImg outside 1 to 3 nothing matches and newUser is saved unchanged, and the
    	// callback only hides the loading toast whatever the outcome.
    	this.newUser.saveInBackground(new SaveCallback() {
    		
    		@Override
    		public void done(AVException arg0) {
    			ToastInstance.Hide();
    		}
    	});
    }
    
    private void updateUser(){
		String userName = this.username_edit.getText().toString().trim();
		// Checks run in the order name, avatar, ID card, licence, and the first missing one shows
		// its message and stops; a picture counts when picked this session or already on the
		// loaded profile.
		if (userName.length()==0) {
			ToastInstance.ShowText("请填写姓名");
			return;
		}
		if (TextUtils.isEmpty(this.fileName)&&(this.bbUser.getIcon()==null)) {
			ToastInstance.ShowText("请上传头像");
			return;
		}
		if (this.isUploadPersonPic==false&&TextUtils.isEmpty(this.fileName1)&&(this.bbUser.getPersonalIdPic()==null))
		{
			ToastInstance.ShowText("请上传身份证照片");
			return;
		}

		if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver&&isUploadLicPic==false&&TextUtils.isEmpty(this.fileName2)&&(this.bbUser.getLicensePic()==null))
		{
			ToastInstance.ShowText("请上传驾驶证照片");
			return;
		}
		// Sets the certification field to 2 on newUser, which is sent with every field collected
		// so far.
		this.newUser.setCertified(2);
		ToastInstance.ShowLoading1();
		BenbenApplication.getInstance().benRequestManager.updateUserInfoNew(this.newUser, new BenRequestHandler() {
			
			@Override
			public void onRequestEnd4Object(Object obj, Exception ex) {
				ToastInstance.Hide();
				if (ex==null)
				{
					BenbenApplication.clientType ct=BenbenApplication.getInstance().getClientType();
					// Opens the next certification screen for the client type; every path through
					// the switch reaches finish, so this screen closes on success even for a type
					// with no next screen.
					switch (ct)
					{
						case AppDriver:
							activityInWithoutResult(new Intent(ActivityPersionCerInfo.this, ActivityTruckCerInfo.class));
							finish();
							break;
						case AppLC:
							activityInWithoutResult(new Intent(ActivityPersionCerInfo.this, ActiviyWuliuCerInfo.class));
							finish();
							break;
						case AppCompany:
							activityInWithoutResult(new Intent(ActivityPersionCerInfo.this, ActiviyCompanyCerInfo.class));
							finish();
							break;
						default:
							break;
					}
					finish();
				}else{
					ToastInstance.ShowText("认证出错,请重试");
				}
			}
			
			@Override
			public void onRequestEnd4Array(ArrayList obj, Exception ex) {
			}
		});
	}
    
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==RESULT_OK)
		{
			// 姓名输入返回
			if (requestCode==65506) {
				// The edited name is applied to bbUser, newUser and the label only when index 3 is
				// "1"; newUser is saved whether or not the name changed.
				if (null != data) {
					if (data.hasExtra("content_input")) {
						String[] array = data
								.getStringArrayExtra("content_input");
						if (array[3].equalsIgnoreCase("1")) {
							this.bbUser.setName(array[2]);
							this.newUser.setName(array[2]);
							this.username_edit.setText(array[2]);
						}
						newUser.saveInBackground();
					}
				}
			}
			if (requestCode==RETURN_IMAGE_FROM_PICTRE&&data!=null) {
				dealPhoto(data.getData());
				return;
			}
			// With EXTRA_OUTPUT set the photo is read from the path takePic stored for the current
			// whichImg rather than from data; nothing happens if no file was written there.
			if (requestCode==RETURN_IMAGE_FROM_CAMERA) {
				switch (whichImg) 
				{
					case PERSION_ICON:
						if (CacheFileUtils.isExists(fileName))
						{
							dealPhoto(fileName);
						}
						break;
					case PERSION_CARD:
						if (CacheFileUtils.isExists(fileName1))
						{
							dealPhoto(fileName1);
						}
						break;
					case PERSION_DRIVER:
						if (CacheFileUtils.isExists(fileName2)) {
							dealPhoto(fileName2);
						}
						break;
				}
			}
		}else{
			// A cancelled or failed capture clears the path takePic chose, so updateUser does not
			// count a photo that was never taken; a cancelled gallery pick changes nothing.
			if(requestCode == RETURN_IMAGE_FROM_CAMERA){
				switch (whichImg) {
				case PERSION_ICON:
					fileName = "";
					break;
				case PERSION_CARD:
					fileName1 = "";
					break;
				case PERSION_DRIVER:
					fileName2 = "";
					break;
				}
			}
		}
	}
}
