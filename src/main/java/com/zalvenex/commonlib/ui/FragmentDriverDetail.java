/*
 * Shows a driver's profile screen: the truck photo, certification state, masked plate, truck size
 * and load, and the driver's name, phone, current location, cargo search and subscribed routes. It
 * also offers buttons to add the driver to the user's fleet, call the driver or open the location
 * on a map. The view is inflated once and reused. initViews then starts separate asynchronous
 * requests for the routes, the full profile and, when the fleet button is visible, the follow
 * state, and each callback fills its own part of the layout. The driver's BBUser comes first from
 * the shared intentParam map and is replaced by the profile result, which onClick then reads.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverDetail extends CubeFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept when the view is re-created, so the findViewById results held in the
	 * fields below stay valid.
	 */
	private View root;
	
	/**
	 * Starts as the object passed through intentParam, which may be null, and is replaced by the
	 * server profile once getDriverDatail succeeds.
	 */
	private BBUser bbUser;

	/**
	 * Set only from a successful profile response, and updateView reads it only after that point.
	 */
	private Truck driverTruck;
	
	private String driverId;
	private TextView _zaizhong;
	/**
	 * 返回上一级Activity
	 */
    private Button backbtn;

    /**
     * 拉入车队或者已经加入车队
     */
    private Button attentionbtn;
    
    /**
     * 联系司机
     */
    private Button contactbtn;

    private ImageView imageView, iv_status, lc_mig;
    private TextView lc_tip;
    private TextView chehao, chexing, chechang, zaizhong;
	private TextView driverName, phoneNum, currentLocation, zhaohuo, riqi;
    private RelativeLayout location;
    private LinearLayout liner_lx;
    
    /**
     * Replaced by the subscribed routes list returned to initData.
     */
    private ArrayList<PreferenceParam> arrayList = new ArrayList<PreferenceParam>();

	/**
	 * Stays true until driverIsFollowed reports that the driver is already followed. When false,
	 * the fleet button shows the added label and clicking it does nothing.
	 */
	boolean bNeedAdd = true;
	
    /**
     * 百度反地理编码
     */
    GeoCoder mGeoCoder;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates and wires everything. On later calls the kept root may still sit
        // in its old container, and adding a view that already has a parent throws
        // IllegalStateException, so it is detached first.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_driver_detail_kc,	container, false);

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
    	backbtn = (Button)root.findViewById(R.id.backbtn);
        attentionbtn =(Button)root.findViewById(R.id.attentionbtn);
        contactbtn =(Button)root.findViewById(R.id.contactbtn);

        imageView = (ImageView) root.findViewById(R.id.car_icon);
        iv_status = (ImageView) root.findViewById(R.id.car_status_img);
        lc_mig =  (ImageView) root.findViewById(R.id.lc_mig);
        lc_tip =  (TextView) root.findViewById(R.id.lc_tip);

        chehao = (TextView) root.findViewById(R.id.chehao);
        chexing = (TextView) root.findViewById(R.id.chexing);
        chechang = (TextView) root.findViewById(R.id.chechang);
        zaizhong = (TextView) root.findViewById(R.id.zaizhong);
		driverName = (TextView) root.findViewById(R.id.driverName);
		phoneNum = (TextView) root.findViewById(R.id.phoneNum);
		currentLocation = (TextView) root.findViewById(R.id.currentLocation);
		zhaohuo = (TextView) root.findViewById(R.id.zhaohuo);
		riqi = (TextView) root.findViewById(R.id.riqi);
		_zaizhong = (TextView) root.findViewById(R.id._zaizhong);
		liner_lx = (LinearLayout) root.findViewById(R.id.liner_lx);
		location = (RelativeLayout) root.findViewById(R.id.location);

        backbtn.setOnClickListener(this);
        attentionbtn.setOnClickListener(this);
        contactbtn.setOnClickListener(this);
        location.setOnClickListener(this);
        
        // An optional boolean array whose first element decides whether the fleet button is shown.
        // Without it, the layout's own visibility stands.
        boolean[] parms = (boolean[])getActivity().getIntent().getBooleanArrayExtra("activity_param");
        if(parms != null && parms.length >0)
        {
            if(parms[0]){
                attentionbtn.setVisibility(View.VISIBLE);
                attentionbtn.setOnClickListener(this);
            }
            else{
                attentionbtn.setVisibility(View.GONE);
            }
        }
		bbUser = (BBUser)BenbenApplication.getInstance().intentParam.get("activity_param");
        // An explicit driverId extra wins. Otherwise the id of the passed BBUser is used, which
        // must then be non-null.
        driverId = getActivity().getIntent().getStringExtra("driverId");
        if(TextUtils.isEmpty(driverId)==true)
        	driverId = bbUser.getObjectId();

        // Both requests need driverId, so they run only after it has been resolved above.
        initData();
		getDriverDatail();
        // The follow state is requested only when the button can be seen. Otherwise bNeedAdd stays
        // true and updateRightBtn is never called.
        if(attentionbtn.getVisibility()==View.VISIBLE)
        {
            BenbenApplication.getInstance().benRequestManager.driverIsFollowed(driverId, new BenRequestHandler() {
				
				@Override
				public void onRequestEnd4Object(Object obj, Exception error) {
					if(error==null){  
                        if((Boolean) obj == Boolean.TRUE){
                        	bNeedAdd = false;
                        }
                        // Runs on either answer, so the label is also set when the driver is not
                        // followed.
                        updateRightBtn();
                    }
				}
				
				@Override
				public void onRequestEnd4Array(ArrayList ary, Exception error) {
				}

			});
        }
	}
	
	/**
	 * Fetches the full profile through the benGetDriverProfile call, keyed by driverId, and passes
	 * bbUser along as the extra argument (an empty BBUser is created if none was passed). On
	 * success the returned object replaces bbUser and supplies driverTruck, the reverse geocode is
	 * started, and updateView fills the layout. On error nothing changes.
	 */
	private void getDriverDatail(){
		Map params = new HashMap();
        params.put("driverId", driverId);

        if(bbUser==null)
        	bbUser = new BBUser();
        
		BenbenApplication.getInstance().benRequestManager.request("benGetDriverProfile", params,
				new RequestCallback() {

					@Override
					public void onRequestEnd4Object(Object obj, AVException error, Object backObj) {
						if(error==null){
							bbUser = (BBUser) obj;
							driverTruck = bbUser.getTruck();
							
							// The geocode answer arrives later, so a resolved address overwrites
							// the province, city and district text that updateView writes next.
							updateCurrentLocation();

							updateView();
						}
					}

					@Override
					public void onRequestEnd4Array(ArrayList ary, AVException error, Object backObj) {
					}
				}, bbUser);
	}
	
    /**
     * Shows the add label while the driver can still be added, and the added label otherwise.
     */
    private void updateRightBtn(){
    	if(bNeedAdd)
        	attentionbtn.setText("拉入车队");
        else
        	attentionbtn.setText("已拉入车队");
    }
    
   /**
    * Turns the driver's stored coordinates into a readable address, using a new Baidu GeoCoder on
    * each call. The coder is destroyed in its result callback, or at once if reverseGeoCode
    * reports that the request could not be sent. With no coordinates, no request is made.
    */
   private void updateCurrentLocation(){
        if(bbUser !=null)
        {
            mGeoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption opt = new ReverseGeoCodeOption();

			AVGeoPoint pt = bbUser.getCurrentLocation();
			if(pt!=null){
				opt.location(new LatLng(pt.getLatitude(), pt.getLongitude()));
				
		        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
		
		            @Override
		            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
		            }
		
		            @Override
		            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		     
		                // Only a non-null result without an error replaces the text. A failed
		                // lookup keeps whatever updateView wrote.
		                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
		                    currentLocation.setText(reverseGeoCodeResult.getAddress());
		                }
		
		                mGeoCoder.destroy();
		
		            }
		        });
		      if (!mGeoCoder.reverseGeoCode(opt)) {
		           mGeoCoder.destroy();
		      }
			}
		}
    }
	
	/**
	 * Fills every field from bbUser and driverTruck, so it relies on both having been set by a
	 * successful profile response.
	 */
	private void updateView(){
		Globalhelp.loadImg(imageView, Globalhelp.getAVFileUrl(driverTruck.getPhoto()));
		// Certification values 0, 1 and 2 each pick an icon. Any other value leaves the layout's
		// default image.
		if(bbUser.getCertified() == 0){
			iv_status.setImageResource(R.drawable.certificate_no);
		}
		else if(bbUser.getCertified() == 1){
			iv_status.setImageResource(R.drawable.certificate_already);
		}else if(bbUser.getCertified() == 2){
			iv_status.setImageResource(R.drawable.certificate_ing);
		}
		  // 车牌 数字脱敏
		if(driverTruck.getLicenseNumber()==null || driverTruck.getLicenseNumber().length()<7)
			chehao.setText(" 未知 ");
		else
		{	
			// Plates shorter than 7 characters show as unknown. Otherwise the three characters at
			// indices 2 to 4 are masked: for ABCDEFG, str1 is CDE and the text becomes AB****FG.
			String str1 = driverTruck.getLicenseNumber().substring(2, 5);
			String str2 = driverTruck.getLicenseNumber().replace(str1, "****");
			chehao.setText(" " + str2 + " ");
		}		
		chexing.setText(driverTruck.getTruckType()==null?" 未知 ":" "+driverTruck.getTruckType()+" ");
		chechang.setText(" " + Globalhelp.getDoubleOne(driverTruck.getLength()) + "米 " );
		zaizhong.setText(" " + Globalhelp.getDoubleOne(driverTruck.getDeadWeight()) + "吨 ");

		driverName.setText(Globalhelp.checkNull(bbUser.getName()));
		phoneNum.setText(Globalhelp.checkNull(bbUser.getMobilePhoneNumber()));
		
		Address currentAddress = (Address)bbUser.getCurrentAddress();  // 位置
		// A missing address or an empty province counts as no location. Only a usable address
		// reveals the location icon and its hint.
		if(currentAddress == null){
			currentLocation.setText("获取位置失败");
		}else if (TextUtils.isEmpty(currentAddress.getProvince())){
			currentLocation.setText("获取位置失败");
		}else {
			lc_mig.setVisibility(View.VISIBLE);
			lc_tip.setVisibility(View.VISIBLE);
			
			currentLocation.setText(currentAddress.getProvince() + currentAddress.getCity() + currentAddress.getDistrict());
		}
		
		Address fromAddress = bbUser.getFromAddress();
		Address toAddress = bbUser.getToAddress();
		// The cargo search line needs both cities. Otherwise the driver is shown as idle.
		if(fromAddress!=null && fromAddress.getCity()!=null && toAddress!=null && toAddress.getCity()!=null)
			zhaohuo.setText("找货：" + fromAddress.getCity() + " -- " + toAddress.getCity());
		else
			zhaohuo.setText("空闲");
		
		// Without a free time, the layout's default date text stays.
		if(bbUser.getFreeTime()!=null)
			riqi.setText("出发日期："+DateUtil.dateToString(bbUser.getFreeTime(), "yyyy-MM-dd"));
		
		// Preferred type 1 gives free capacity in cubic metres for light bulky cargo, and type 2
		// gives it in tons for heavy cargo. Other values leave the text unchanged.
		if(bbUser.getPreferredType()==1)
			_zaizhong.setText("可载：" + bbUser.getFreeWeight() + "立方米 泡货");
		else if(bbUser.getPreferredType()==2)
			_zaizhong.setText("可载：" + bbUser.getFreeWeight() + "吨 重货");
	}

	/**
	 * Loads the driver's subscribed routes and appends one row per route to liner_lx, each
	 * inflated from layout_changpaoluxian with start and end icons. An empty list adds a single
	 * nationwide-to-nationwide text, and an error or a null list shows an error toast. It is
	 * called once, from initViews.
	 */
	private void initData(){
		BenbenApplication.getInstance().benRequestManager.getsubscribedRoutes(driverId, new BenRequestHandler() {
			@Override
			public void onRequestEnd4Object(Object obj, Exception error) {

			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception error) {
				if(error==null && ary!=null)
				{
					arrayList = ary;

					if(arrayList.size() == 0){
						TextView textView = new TextView(BenbenApplication.getInstance());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(-1,-1,-1,-1);
						textView.setLayoutParams(params);
						textView.setText("全国 -- 全国");
						textView.setTextColor(BenbenApplication.getInstance().getResources().getColor(R.color.liner_text));
						textView.setTextSize(15);
						liner_lx.addView(textView);
					}
					else{
						for(int i=0;i<arrayList.size();i++){
							PreferenceParam p = arrayList.get(i);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(-1,-1,-1,-1);

							LinearLayout _linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_changpaoluxian, null);
							_linearLayout.setLayoutParams(params);

							TextView fromcity = (TextView) _linearLayout.findViewById(R.id.fromCity);
				        	Globalhelp.updateTextDrableLeft(getActivity(), fromcity, R.drawable.icon_mid_start);
				        	fromcity.setText(p.getFromCity());

				        	TextView tocity = (TextView) _linearLayout.findViewById(R.id.gotoCity);
				        	Globalhelp.updateTextDrableRight(getActivity(), tocity, R.drawable.icon_mid_final);
				        	tocity.setText(p.getToCity());
				        	
				        	liner_lx.addView(_linearLayout);
						}
					}
				}
				else{
					ToastInstance.ShowText("获取数据出错");
				}
			}

		});
	}

	/**
	 * The id checks are separate ifs, but each view has one id, so only one branch runs per click.
	 */
	public void onClick(View v)
	{
		int resid = v.getId();

		if(resid ==  R.id.backbtn)
		{
			((BenbenBaseActivity)getActivity()).onClick(v);
		}
		
		if(resid ==  R.id.location)
		{
			AVGeoPoint pt = bbUser.getCurrentLocation();
			// 没有定位信息时不打开地图
			if(pt != null){
				// The map screen receives the coordinates as strings through the shared
				// intentParam map under activity_param, not through the Intent.
				AddressUtil au = new AddressUtil();
				au.latitude = String.valueOf(pt.getLatitude());
				au.longitude = String.valueOf(pt.getLongitude());
				
				Intent intent = new Intent(getActivity(),ActivityMap.class);
				BenbenApplication.getInstance().intentParam.put("activity_param", au);
				((BenbenBaseActivity)getActivity()).activityIn(intent);
			}
		}
		
		if(resid == R.id.attentionbtn)
		{
			// When Utils.turnAutnPop returns true, the click ends here. The contact button uses
			// the same gate.
			if(Utils.turnAutnPop(getActivity()) == true){
				return ;
			}

			if(!bNeedAdd)
				return;

			// The request pairs the bind id looked up for the signed-in user with this driver's
			// id. On success the screen closes, but only if the fragment is still attached to its
			// activity.
			String folloUserId = BBUser.getCurrentUser().getObjectId();
			BenbenApplication.getInstance().benRequestManager.addDriver(
					BenbenApplication.getInstance().benRequestManager.getBindId(folloUserId), bbUser.getObjectId(), true,
					new BenRequestHandler() {

						@Override
						public void onRequestEnd4Object(Object obj, Exception error) {
							if(error==null){
								ToastInstance.ShowText("拉入车队成功");
								if (getActivity() != null)
									((BenbenBaseActivity)getActivity()).activityOut(null);
							}
							else{
								ToastInstance.ShowText("拉入车队失败");
							}
						}

						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception error) {
						}
					});
		}

		if(resid == R.id.contactbtn)
		{
			if(Utils.turnAutnPop(getActivity()) == true){
				return;
			}

			Globalhelp.callActivity(getActivity(), bbUser.getMobilePhoneNumber());
		}
	}
	
	public void onDestroy() {
        super.onDestroy();
    }

}
