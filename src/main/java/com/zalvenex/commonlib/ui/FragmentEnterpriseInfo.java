/*
 * Shows and edits the profile of a logistics department or an enterprise, depending on the client
 * type, and submits it for certification. initViews loads the record from the application's shared
 * "activity_param" entry and treats a missing record as a new one in add mode. Cell clicks open
 * text, address or photo pickers, and onActivityResult writes what comes back into mEnt before the
 * cells are refreshed. Picked or captured photos are processed on a background task and then
 * attached to mEnt as AVFile objects. The title bar's right button checks the required fields and
 * sends the whole record, or a partial copy of it, through the request manager.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.util.BitmapUtil;
import com.zalvenex.commonlib.util.CacheFileUtils;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentEnterpriseInfo extends BaseFragment implements OnClickListener {
	/**
	 * Request codes for the gallery pick and the camera capture. onActivityResult compares against
	 * the same values written as literals.
	 */
	private static final int RETURN_IMAGE_FROM_PICTRE = 1001;
	private static final int RETURN_IMAGE_FROM_CAMERA = 1002;

	/**
	 * Values for whichImg: 1 means the storefront photo (logo) and 2 means the business licence
	 * picture.
	 */
	private static final int ENT_IMG1 = 1;
	private static final int ENT_IMG2 = 2;

	/**
	 * Inflated once and reused by onCreateView each time the fragment's view is created again.
	 */
	private View root;
	private TitleBar title_bar;
	RelativeLayout rl_photo ;
	LinearLayout ll_name ;	
	LinearLayout ll_address ;
	LinearLayout ll_contact ;
	LinearLayout ll_contact1 ;
	LinearLayout ll_contact2 ;
	LinearLayout ll_intro ;
	RelativeLayout rl_license ;
	LinearLayout ll_rank ;
	LinearLayout ll_adminlist ;
	/**
	 * Filled only by the admin-list requests and drawn by updateAdminListData; an empty list keeps
	 * the section hidden.
	 */
	ArrayList<BBUser> adminList = new ArrayList<BBUser>();
	
	TextView tv_adminlistHeader ;
	/**
	 * Built lazily on the first showPopupWindow call and reused after that.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Camera output paths for the logo and the licence. takePic sets them before launching the
	 * camera, and fileScan later replaces them with the processed file path.
	 */
	private String fileName1;
	private String fileName2;
	/**
	 * The record being shown; its runtime type is LogisticsCenter or Enterprise, depending on the
	 * client type.
	 */
	Enterprise mEnt ;
	/**
	 * True when no record was passed in, so a new one is being created and the full object is sent
	 * on save.
	 */
	boolean mbAddMode = false ;
	/**
	 * Decides whether a cell click opens an editor or picker, or only previews the image.
	 */
	boolean mbCellEditable = false ;
	boolean mbAdmin = false;
	/**
	 * Set to ENT_IMG1 or ENT_IMG2 just before the photo popup opens. It tells takePic,
	 * onActivityResult and fileScan which image is being replaced.
	 */
	private int whichImg;
	/**
	 * Set only when an image is replaced while the record's certified value is 0. In edit mode,
	 * each flag decides whether that image goes into the partial update.
	 */
	private boolean isEntLogo = false;
	private boolean isEntBussess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On re-creation the existing root is detached from its previous parent, because a view
		// attached to one parent cannot be added to another.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_enterprise_info, container, false);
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
		
		title_bar = (TitleBar) root.findViewById(R.id.title_bar);
		title_bar.setTitlBarClickListener(this);
		
		// The title is set only for the two known client types; any other type keeps the layout's
		// default title.
		if(PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
		{
			title_bar.setTitleName("我的物流部信息");			
		}
		
		if(PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
		{
			title_bar.setTitleName("我的企业信息");			
		}
		
		rl_photo = (RelativeLayout) root.findViewById(R.id.photo);
		ll_name = (LinearLayout) root.findViewById(R.id.name);		
		ll_address = (LinearLayout) root.findViewById(R.id.address);
		ll_contact = (LinearLayout) root.findViewById(R.id.contact);
		ll_contact1 = (LinearLayout) root.findViewById(R.id.contact1);
		ll_contact2 = (LinearLayout) root.findViewById(R.id.contact2);
		ll_intro = (LinearLayout) root.findViewById(R.id.intro);
		rl_license = (RelativeLayout) root.findViewById(R.id.license);		
		ll_rank = (LinearLayout) root.findViewById(R.id.rank);
		ll_adminlist = (LinearLayout) root.findViewById(R.id.adminlist);
		
		tv_adminlistHeader = (TextView) ll_adminlist.findViewById(R.id.adminlistheader);
		
		// ll_rank gets a title twice in this block, and the later call's text is the one left on
		// the cell.
		Globalhelp.updateCellTitle(ll_address, "地址");
		Globalhelp.updateCellTitle(ll_contact, "联系方式");
		Globalhelp.updateCellTitle(ll_contact1, "联系方式1");
		Globalhelp.updateCellTitle(ll_contact2, "联系方式2");
		Globalhelp.updateCellTitle(ll_rank, "信用等级");
		Globalhelp.updateCellTitle(rl_photo, "门头照");
		Globalhelp.updateCellTitle(ll_name, "物流部名称");
		Globalhelp.updateCellTitle(ll_intro, "简介");
		Globalhelp.updateCellTitle(rl_license, "营业执照");
		Globalhelp.updateCellTitle(ll_rank, "认证星级");
		
		if(PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
		{
			Globalhelp.updateCellTitle(ll_name, "企业名称");			
		}
		else
		{
			Globalhelp.updateCellTitle(ll_name, "物流部名称");			
		}
		
		// The shared param is cast to the class that matches the client type. A null param
		// switches to add mode with an empty record of that class.
		if(PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
		{
			mEnt = (LogisticsCenter)BenbenApplication.getInstance().intentParam.get("activity_param");
			if(mEnt == null){
				mEnt = new LogisticsCenter();
				mbAddMode = true;
			}
		}
		else if(PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
		{
			mEnt = (Enterprise)BenbenApplication.getInstance().intentParam.get("activity_param");
			if(mEnt == null){
				mEnt = new Enterprise();
				mbAddMode = true;
			}
		}		
		
		rl_photo.setOnClickListener(this);
		rl_license.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_contact1.setOnClickListener(this);
		ll_contact2.setOnClickListener(this);
		ll_intro.setOnClickListener(this);
		
		// Arrows start hidden. Add mode shows them all below, and otherwise updateCertificated
		// decides from the record's certified value.
		Globalhelp.updateCellArrow(rl_photo, false);
		Globalhelp.updateCellArrow(ll_name, false);	
		Globalhelp.updateCellArrow(ll_address, false);
		Globalhelp.updateCellArrow(ll_contact, false);
		Globalhelp.updateCellArrow(ll_contact1, false);
		Globalhelp.updateCellArrow(ll_contact2, false);
		Globalhelp.updateCellArrow(ll_intro, false);
		Globalhelp.updateCellArrow(rl_license, false);
		
		updatePhoto();
		updateData();

		mbCellEditable = false;
		if(mbAddMode)
		{
			mbCellEditable = true;
			Globalhelp.updateCellArrow(rl_photo, true);
			Globalhelp.updateCellArrow(ll_name, true);
			Globalhelp.updateCellArrow(ll_address, true);
			Globalhelp.updateCellArrow(ll_contact, true);
			Globalhelp.updateCellArrow(ll_contact1, true);
			Globalhelp.updateCellArrow(ll_contact2, true);
			Globalhelp.updateCellArrow(ll_intro, true);
			Globalhelp.updateCellArrow(rl_license, true);
			ll_adminlist.setVisibility(View.GONE);
		}
		else
		{
			// Only existing records have a creator and an object id, and both are needed to check
			// ownership and to load the admin list.
			updateCertificated();			
			updateAdminList();
		}
	}

	/**
	 * Images are set only when present, so a new record keeps the layout's placeholder images.
	 */
	private void updatePhoto()
    {
    	if(mEnt.getLogo()!=null)
    	{
    		Globalhelp.updateCellImage(rl_photo, Globalhelp.getAVFileUrl(mEnt.getLogo()));
    	}
    	if(mEnt.getBusinessLicensePic()!=null)
    	{
    		Globalhelp.updateCellImage(rl_license, Globalhelp.getAVFileUrl(mEnt.getBusinessLicensePic()));
    	}
    } 
	
    /**
     * Pushes every text field of mEnt into its cell. It runs again after each edit returns, so the
     * cells always mirror mEnt.
     */
    private void updateData()
    {    	
    	Globalhelp.updateCellContent(ll_name, mEnt.getName());
    	Globalhelp.updateCellContent(ll_address, mEnt.getAddress());
    	Globalhelp.updateCellContent(ll_contact, mEnt.getPhone());
    	Globalhelp.updateCellContent(ll_contact1, mEnt.getPhone1());
    	Globalhelp.updateCellContent(ll_contact2, mEnt.getPhone2());
    	Globalhelp.updateCellContent(ll_intro, mEnt.getIntroduction());
		Globalhelp.updateCellRank(ll_rank, mEnt.getRank());
    	
    } 
    
    /**
     * Requires mEnt.getCreatedBy() to be non-null. The ids are compared without regard to case.
     * Certified 0 unlocks the cells; 1, 2 and any other value leave mbCellEditable false from the
     * first line. After a successful add-mode save, certified is already 2, so this call locks the
     * cells.
     */
    private void updateCertificated()
    {    
    	mbCellEditable = false;
    	if(mEnt.getCreatedBy().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()))
    	{
    		mbAdmin = true;
    	}
    	else
    	{
    		mbAdmin = false;
    	}   
    	
    	switch(mEnt.getCertified())	    	
    	{
    		case 0:
    			// Evaluates to true whatever mbAdmin holds.
    			mbCellEditable = mbAdmin | true; 
    			break;
    		case 1:
    			mbCellEditable = false; 
    			break;
    		case 2:
    			mbCellEditable = false;    			
    			break;
    		default:
    			break;
    	}
    	
    	boolean bshow = mbCellEditable;
    	
    	Globalhelp.updateCellArrow(rl_photo, bshow);
    	Globalhelp.updateCellArrow(ll_name, bshow);	
    	Globalhelp.updateCellArrow(ll_address, bshow);
    	Globalhelp.updateCellArrow(ll_contact, bshow);
    	Globalhelp.updateCellArrow(ll_contact1, bshow);
    	Globalhelp.updateCellArrow(ll_contact2, bshow);
    	Globalhelp.updateCellArrow(ll_intro, bshow);
    	Globalhelp.updateCellArrow(rl_license, bshow);
    	
    	
    } 
    
    /**
     * Each client type uses its own request and its own loading indicator. On error the indicator
     * is hidden, and the old list and section stay as they were without any message.
     */
    private void updateAdminList()
    {    
    	if(PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
    	{
	       	DialogManager.getIntance().showProgressDialog(getActivity());	    		
	    	BenbenApplication.getInstance().benRequestManager.getLCAdminList(mEnt.getObjectId(), new BenRequestHandler(){
				@Override
				public void onRequestEnd4Object(Object obj, Exception e) {
									
				}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception e) {
					DialogManager.getIntance().dimissDialog();
					if(e == null){
						adminList = ary;
						updateAdminListData();						
					}					
				}    		
	    	});
    	}
    	
    	if(PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
    	{
	        ToastInstance.ShowLoading1();        	
	    	BenbenApplication.getInstance().benRequestManager.getEntAdminList(mEnt.getObjectId(), new BenRequestHandler(){
				@Override
				public void onRequestEnd4Object(Object obj, Exception e) {
									
				}

				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception e) {
					ToastInstance.Hide();
					if(e == null){
						adminList = ary;
						updateAdminListData();						
					}					
				}    		
	    	});
    	}
    
    }
    
    /**
     * The section is hidden first and shown again only when there are entries. removeAllViews also
     * removes the header, so the header is added back before the rows.
     */
    private void updateAdminListData()
    {
    	
    	ll_adminlist.setVisibility(View.GONE);
    	if(adminList.size()>0)
    	{
    		ll_adminlist.removeAllViews();
    		ll_adminlist.addView(tv_adminlistHeader);
    		ll_adminlist.setVisibility(View.VISIBLE);
    		
    		for(final BBUser info : adminList){
    			View view = LayoutInflater.from(getActivity()).inflate(R.layout.enterprise_accept_cell, null);  
                TextView name = (TextView) view.findViewById(R.id.cell_name);                   
                TextView content = (TextView) view.findViewById(R.id.cell_content); 
                TextView status = (TextView) view.findViewById(R.id.cell_status);
                Button abtn = (Button) view.findViewById(R.id.acceptbtn);
                Button dbtn = (Button) view.findViewById(R.id.declinebtn);
                 
                // Accept sends status 1 and decline sends status 0 for this row's user. On success
                // the whole list is fetched again, so the rows are rebuilt from server data and
                // not patched in place.
                abtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						ToastInstance.ShowLoading1();
						BenbenApplication.getInstance().benRequestManager.setAdminStatus(
								info.getObjectId(), 1, new BenRequestHandler() {							
							@Override
							public void onRequestEnd4Object(Object obj, Exception e) {
								ToastInstance.Hide();
								if(e==null)
								{
									ToastInstance.ShowText("已接受");
									updateAdminList();
								}					
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary, Exception e) {
								
							}
						});
						
					}                	
                });
                dbtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						ToastInstance.ShowLoading1();
						BenbenApplication.getInstance().benRequestManager.setAdminStatus(
								info.getObjectId(), 0, new BenRequestHandler() {							
							@Override
							public void onRequestEnd4Object(Object obj, Exception e) {
								ToastInstance.Hide();
								if(e==null)
								{
									ToastInstance.ShowText("已拒绝");
									updateAdminList();
								}					
							}

							@Override
							public void onRequestEnd4Array(ArrayList ary, Exception e) {
								
							}
						});
						
					}                	
                });
                
                name.setText(info.getName());  
                content.setText(info.getUsername());
                // Status 1 shows both action buttons and hides the label. Status 0 shows the
                // declined label, and any other value shows the accepted label.
                if(info.getAdminStatus()==1)
                {
                 	status.setVisibility(View.GONE);                 	
                	abtn.setVisibility(View.VISIBLE);                	
                	dbtn.setVisibility(View.VISIBLE);
                }
                else
                {
                 	status.setVisibility(View.VISIBLE);                 	
                	abtn.setVisibility(View.GONE);                	
                	dbtn.setVisibility(View.GONE);
                	if(info.getAdminStatus()==0)
                		status.setText("已拒绝");
                	else
                		status.setText("已接受");
                }                
                // Rows are inflated without a parent, so their height is set here: 66 dp converted
                // to pixels for the current screen density.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Globalhelp.dip2px(getActivity(), 66.0F)));  
                ll_adminlist.addView(view);
                
    		}
    	}
    	
    }

	/**
	 * The popup fills the screen, so tapping outside its panel hits the root view, which dismisses
	 * it like the cancel button does. The camera and gallery buttons start their picker and then
	 * dismiss the popup.
	 */
	private void showPopupWindow() {
		if (pop == null) {
			pop = new PopupWindow(getActivity());
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_pop_window, null);
			ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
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
		// The popup is anchored to the activity's content view at the bottom, and its panel slides
		// in each time it opens.
		if (!pop.isShowing()) {
			View view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);			
			ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * The result arrives with request code 1001 and a content Uri, which dealPhoto(Uri) resolves
	 * to a file path. Any exception while starting the picker is only printed.
	 */
	private void goChoosePics() {
		try{
			Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			startActivityForResult(picture, RETURN_IMAGE_FROM_PICTRE); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The photo is written to a new upload path stored in fileName1 or fileName2, so
	 * onActivityResult can find it without relying on the returned Intent. If whichImg is neither
	 * 1 nor 2, no camera is started.
	 */
	private void takePic() {	
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = null;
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
		if (null != uri) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		}
	}

	/**
	 * Reads the locally stored user JSON, sets its enterprise certification value to 2 and stores
	 * it again, so the local copy matches the just-submitted record.
	 */
	private void updateCer()
	{
		LocalUser user = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
		user.setCertified(user.getCertified());
		user.setEntCer(2);
		SettingUtil.setUser(JsonUtils.ObjectToJson(user));
	}
	
	@Override
	public void onClick(View v) {
		// Each branch below is a separate if on a different id, so at most one of them runs per
		// click.
		int resid = v.getId();
		if(resid == R.id.backbtn || resid == R.id.left_btn)
		{
			((BenbenBaseActivity)this.getActivity()).activityOut(null);
		}
		if(resid == R.id.right_btn)
		{
			// Checks run in a fixed order: both images, then name, then address, then at least one
			// of the three phone numbers. The first failure shows its prompt and stops the save.
			if(mEnt.getLogo() == null || mEnt.getBusinessLicensePic() == null)
			{
				ToastInstance.ShowText("请输入门头照和营业执照");
				return;
			}
			if(mEnt.getName() == null || mEnt.getName().length() == 0)
			{
				ToastInstance.ShowText("请输入名称");
				return;				
			}
			if(mEnt.getAddress() == null || mEnt.getAddress().length() == 0)
			{
				ToastInstance.ShowText("请输入地址");
				return;				
			}
			
			if((mEnt.getPhone() == null || mEnt.getPhone().length() == 0)
					&& (mEnt.getPhone1() == null || mEnt.getPhone1().length() == 0)
					&& (mEnt.getPhone2() == null || mEnt.getPhone2().length() == 0))
			{
				ToastInstance.ShowText("请至少输入一个联系方式");
				return;
			}

			// The creator is sent as a user object that carries only the current user's object id.
			BBUser user = new BBUser();
			user.setObjectId(BBUser.getCurrentUser().getObjectId());
			mEnt.setCreatedBy(user);
						
			// Add mode sends all of mEnt with certified 2, marking it as submitted for review.
			if(mbAddMode)
			{
				mEnt.setCertified(2);
				
				ToastInstance.ShowLoading1();
				BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(mEnt, new BenRequestHandler() {							
					@Override
					public void onRequestEnd4Object(Object obj, Exception e) {
						ToastInstance.Hide();
						
						if(e==null)
						{
							updateCer();
							ToastInstance.ShowText("信息上传成功，等待系统审核中");
							updateCertificated();
							BenbenApplication.IsMineInfoRefresh = true;
							if (FragmentEnterpriseInfo.this.getActivity() != null)
								((BenbenBaseActivity)FragmentEnterpriseInfo.this.getActivity()).activityOut(null);
						}
						else
						{
							ToastInstance.ShowText("发送失败，请重试");							
						}
						
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, Exception e) {
						
					}
				});							
					
							
			}
			else 
			{
				// Edit mode sends a fresh object carrying only the object id and the fields
				// listed. The logo and the licence are included only when their flag shows they
				// were replaced during this edit.
				if(PubHelper.getClientType() == BenbenApplication.clientType.AppCompany)
				{
					Enterprise tempEnt = new Enterprise();
					tempEnt.setObjectId(mEnt.getObjectId());
					tempEnt.setCertified(2);
					tempEnt.setAddress(mEnt.getAddress());
					tempEnt.setPhone(mEnt.getPhone());
					tempEnt.setName(mEnt.getName());		
					if(isEntLogo)
						tempEnt.setLogo(mEnt.getLogo());
					if(isEntBussess)
						tempEnt.setBusinessLicensePic(mEnt.getBusinessLicensePic());
					tempEnt.setPhone1(mEnt.getPhone1());
					tempEnt.setPhone2(mEnt.getPhone2());	
					tempEnt.setIntroduction(mEnt.getIntroduction());			
					
					
					ToastInstance.ShowLoading1();        	
					BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(tempEnt, new BenRequestHandler() {							
						@Override
						public void onRequestEnd4Object(Object obj, Exception e) {
							ToastInstance.Hide();

							if(e==null)
							{
								// On success, the local user copy is updated and the cells are
								// relocked. The refresh flag is set for other screens, and the
								// activity is closed only if the fragment is still attached.
								updateCer();
								ToastInstance.ShowText("信息上传成功，等待系统审核中");
								updateCertificated();
								BenbenApplication.IsMineInfoRefresh = true;
								if (FragmentEnterpriseInfo.this.getActivity() != null)
									((BenbenBaseActivity)FragmentEnterpriseInfo.this.getActivity()).activityOut(null);
							}
							else
							{
								ToastInstance.ShowText("发送失败，请重试");							
							}							
						}

						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception e) {
							
						}
					});	
				}
				if(PubHelper.getClientType() == BenbenApplication.clientType.AppLC)
				{
					LogisticsCenter tempEnt = new LogisticsCenter();
					tempEnt.setObjectId(mEnt.getObjectId());
					tempEnt.setCertified(2);
					tempEnt.setAddress(mEnt.getAddress());
					tempEnt.setPhone(mEnt.getPhone());
					tempEnt.setName(mEnt.getName());		
					if(isEntLogo)
						tempEnt.setLogo(mEnt.getLogo());
					if(isEntBussess)
						tempEnt.setBusinessLicensePic(mEnt.getBusinessLicensePic());
					tempEnt.setPhone1(mEnt.getPhone1());
					tempEnt.setPhone2(mEnt.getPhone2());
					tempEnt.setIntroduction(mEnt.getIntroduction());		
					
					ToastInstance.ShowLoading1();        			
					BenbenApplication.getInstance().benRequestManager.updateEnterpriseInfo(tempEnt, new BenRequestHandler() {							
						@Override
						public void onRequestEnd4Object(Object obj, Exception e) {
							ToastInstance.Hide();		
							if(e==null)
							{
								updateCer();
								ToastInstance.ShowText("信息上传成功，等待系统审核中");
								updateCertificated();
								BenbenApplication.IsMineInfoRefresh = true;
								if (FragmentEnterpriseInfo.this.getActivity() != null)
									((BenbenBaseActivity)FragmentEnterpriseInfo.this.getActivity()).activityOut(null);
							}
							else
							{							
								ToastInstance.ShowText("发送失败，请重试");
							}							
						}

						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception e) {
							
						}
					});
				}
			}
		}
		
		if(resid == R.id.photo)
		{			
			// When locked, the cell opens a preview of the stored image instead of the picker.
			if(mbCellEditable)
			{
				whichImg = 1;
				showPopupWindow();
			}
			else
			{
				Globalhelp.scanPhoto(
						this.getActivity(), Globalhelp
						.getAVFileUrl(mEnt.getLogo()));
			}
		}
		
		if(resid == R.id.name)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				// The array holds the input mode, the title, the current value (passed through
				// checkNull) and the field index. onActivityResult reads back element 2 as the
				// value and element 3 as the index; index 1 maps to the name.
				String[] array = {"content_input_normal", "物流部名称", Globalhelp.checkNull(mEnt.getName()), "1"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
			}
		}
		
		if(resid == R.id.address)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityAddressChoose. class);			
				((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent); 
			}			
		}
		if(resid == R.id.contact)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				// Indices 3, 4 and 5 map to phone, phone1 and phone2. These editors also ask for a
				// phone keyboard and a 13-character limit.
				String[] array = {"content_input_normal", "联系方式", Globalhelp.checkNull(mEnt.getPhone()), "3"};
				intent.putExtra("content_input", array);
				intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_PHONE);
				intent.putExtra("content_input_normal_limit", 13);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,intent);
			}
		}
		
		if(resid == R.id.contact1)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = {"content_input_normal", "联系方式", Globalhelp.checkNull(mEnt.getPhone1()), "4"};
				intent.putExtra("content_input", array);
				intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_PHONE);
				intent.putExtra("content_input_normal_limit", 13);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,intent);
			}
		}
		
		if(resid == R.id.contact2)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				String[] array = {"content_input_normal", "联系方式", Globalhelp.checkNull(mEnt.getPhone2()), "5"};
				intent.putExtra("content_input", array);
				intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_PHONE);
				intent.putExtra("content_input_normal_limit", 13);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,intent);
			}
		}
		
		if(resid == R.id.intro)
		{
			if(mbCellEditable)
			{
				Intent intent = new Intent(getActivity(), ActivityContentInput.class);
				// Index 6 maps to the introduction; this editor sets no input type or length
				// limit.
				String[] array = {"content_input_normal", "简介", Globalhelp.checkNull(mEnt.getIntroduction()), "6"};
				intent.putExtra("content_input", array);
				((BenbenBaseActivity) getActivity()).activityFragmentIn(this,intent);
			}
			
		}
		
		if(resid == R.id.license)
		{
			if(mbCellEditable)
			{
				whichImg = 2;
				showPopupWindow();
			}
			else
			{
				Globalhelp.scanPhoto(
						this.getActivity(), Globalhelp
						.getAVFileUrl(mEnt.getBusinessLicensePic()));
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// An address result is recognised by its extra, before any request code is checked, so
			// any OK result carrying "address_choose" is treated as an address. The region parts are
			// joined without separators and the detail is appended once: "A","B","C" plus detail "E"
			// give "ABCE" (part 3 holds the same detail).
			if (data != null && data.getStringArrayExtra("address_choose") != null) {
				String [] addressParts = data.getStringArrayExtra("address_choose");
				String address = "";
				if(data.getStringExtra("address_choose_detail") != null)
					address = data.getStringExtra("address_choose_detail");
				mEnt.setAddress(Globalhelp.checkNull(addressParts[0])
						+ Globalhelp.checkNull(addressParts[1])
						+ Globalhelp.checkNull(addressParts[2])
						+ address);
				updateData();				
			} else if(requestCode == 65505 && data != null && data.getStringArrayExtra("content_input") != null) {
				String [] array = data.getStringArrayExtra("content_input");
				int index = Globalhelp.String2Int(array[3]);
				
				switch(index){
				case 1:
					mEnt.setName(array[2]);
					break;
				case 2:
					mEnt.setAddress(array[2]);
					break;
				case 3:
					mEnt.setPhone(array[2]);
					break;
				case 4:
					mEnt.setPhone1(array[2]);
					break;
				case 5:
					mEnt.setPhone2(array[2]);
					break;
				case 6:
					mEnt.setIntroduction(array[2]);
					break;
				}				
				updateData();
			}else {
				// The gallery result must carry data because the chosen image is read from its
				// Uri.
				if (requestCode == 1001 && data != null) {
					dealPhoto(data.getData());
				}
				// The camera result does not read data, because the image was written to the path
				// set in takePic, and that path is used only if the file now exists.
				if (requestCode == 1002) {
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
			}
		}
	}

	private void fileScan(String result) {		
		String [] strs = result.split("\\|");
		switch (whichImg) {
		case ENT_IMG1:
			// The flag is raised before the file check, so it stays set even when the file turns
			// out to be missing.
			if(mEnt.getCertified() == 0)
				isEntLogo = true;
			fileName1 = strs[0];
			if(CacheFileUtils.isExists(fileName1))
			{		
				try {
					mEnt.setLogo(AVFile.withFile(MD5Utils.md5(new File(fileName1).getName()), new File(fileName1)));
					Globalhelp.updateCellImage(rl_photo, "file://" + fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			break;
		case ENT_IMG2:
			if(mEnt.getCertified() == 0)
				isEntBussess = true;
			fileName2 = strs[0];
			if(CacheFileUtils.isExists(fileName2))
			{		
				try {
					mEnt.setBusinessLicensePic(AVFile.withFile(MD5Utils.md5(new File(fileName2).getName()), new File(fileName2)));
					Globalhelp.updateCellImage(rl_license, "file://" + fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			break;
	
		}
	}

	/**
	 * Runs off the main thread. The Uri is queried for its data and orientation columns, and the
	 * first picture path from the cursor is passed to BitmapUtil.getPhoto with false. An empty
	 * result, from a null cursor or a missing path, ends in the "image empty" prompt on the main
	 * thread.
	 */
	private void dealPhoto(final Uri uri) {
		if (uri == null) {
			ToastInstance.ShowText("图片为空");
			return;
		}
		
		AsyncTask<Object,Object,String> task = new AsyncTask<Object,Object,String>(){
			@Override
			protected String doInBackground(Object... params) {				
			
				String   tempFileName = "";
				String [] filePathColumns={android.provider.MediaStore.Images.Media.DATA,android.provider.MediaStore.Images.Media.ORIENTATION };  
				Cursor c = getActivity().getContentResolver().query(uri,filePathColumns, null, null, null);  
				if(c != null){
					String picturePath = Globalhelp.firstPicturePath(c);
					if (picturePath != null)
						tempFileName = BitmapUtil.getPhoto(picturePath,false);
				}
			
				return tempFileName;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TextUtils.isEmpty(result)) {
					ToastInstance.ShowText("图片为空请重新选择");
				}else {
					fileScan(result);
				}
			}
		};
		task.execute();
	}


	/**
	 * Used for camera captures: the file is processed with BitmapUtil.getPhoto(fileName, true) in
	 * the background. A missing source file or an empty or missing result ends without any
	 * message.
	 */
	private void dealPhoto(final String fileName) {		
		if (CacheFileUtils.isExists(fileName)) {
			AsyncTask<Object,Object,String> task = new AsyncTask<Object,Object,String>(){
				@Override
				protected String doInBackground(Object... params) {				
					String   tempFileName = BitmapUtil.getPhoto(fileName,true);
					return tempFileName;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);					
					// fileScan is called only when the processed file exists and its path is
					// non-empty.
					if (CacheFileUtils.isExists(result)&& !result.equals("")) {
						if(CacheFileUtils.isExists(result))
						{		
							fileScan(result);
							
						}
					}
				}
			};
			task.execute();
		}
	}	

}
