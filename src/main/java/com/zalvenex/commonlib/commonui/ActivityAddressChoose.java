/*
 * Screen where the user picks a province, city and district plus a detail address, then returns
 * them to the caller as a four-string array. The choice can come from an incoming array, a tapped
 * history or search-result row, the SelectAddressView region picker, or the current location
 * through reverse geocoding or LocationManager. Every source writes into mSelectAddress and then
 * calls updatePlace to refresh the two cells. Picking a region also fetches a page of addresses
 * from the server, which replaces both mAddressList and the list rows, so the two must stay in
 * step.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVGeoPoint;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.AddressSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityAddressChoose extends BenbenBaseActivity implements AdapterView.OnItemClickListener {
	
    /**
     * The address being built; every input path writes here, and confirm stores it and returns it.
     */
    private AddressUtil mSelectAddress = new AddressUtil();
    TextView mProvinceCityDistrict;
    EditText mAddress;
    SelectAddressView selectView;
    
    TextView listViewHeader;
    ListView listView;
    /**
     * Backs the list rows position for position; onItemClick indexes it directly, so it must
     * always be replaced together with the contents of listAdapter.
     */
    ArrayList<AddressUtil> mAddressList;
      
    /**
     * Created fresh on each tap of the current-location cell and destroyed on every exit path of
     * that lookup.
     */
    GeoCoder mGeoCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);
        initUI();
        
        // activity_param1 must hold at least four entries, in the order province, city, district,
        // detail; a shorter array throws ArrayIndexOutOfBoundsException.
        if(getIntent().getStringArrayExtra("activity_param1") != null) {
        	String[] address = getIntent().getStringArrayExtra("activity_param1");
            mSelectAddress.province = address[0];
        	mSelectAddress.city = address[1];
        	mSelectAddress.district = address[2];
        	mSelectAddress.address = address[3];
        	updatePlace();
        }
    }

    void initUI() {
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);
                
        LinearLayout ll_place = (LinearLayout)findViewById(R.id.selectaddress);
        ll_place.setOnClickListener(this);
        ((TextView)ll_place.findViewById(R.id.celltitle)).setText("使用当前位置");
        Globalhelp.updateCellArrow(ll_place, false);
        ll_place.setOnClickListener(this);
        
        LinearLayout ll_province = (LinearLayout)findViewById(R.id.provincecitydistrict);
        ll_province.setOnClickListener(this);
        ((TextView)ll_province.findViewById(R.id.celltitle)).setText("所在地区");
        mProvinceCityDistrict = (TextView)ll_province.findViewById(R.id.cellcontent);
        Globalhelp.updateCellArrow(ll_province, false);

        LinearLayout ll_address = (LinearLayout)findViewById(R.id.detailaddress);
        ((TextView)ll_address.findViewById(R.id.celltitle)).setText("详细地址");
        mAddress = (EditText)ll_address.findViewById(R.id.cellinput);
        Globalhelp.updateCellArrow(ll_province, false);
        Globalhelp.updateCellArrow(ll_address, false);
 
        selectView = new SelectAddressView();
        selectView.initUI(findViewById(R.id.addressselect), this);
        // The region picker starts hidden until the region cell is tapped.
        selectView.parentView.setVisibility(View.GONE);
        
        listViewHeader = (TextView)findViewById(R.id.listheader);
        listView = (ListView)findViewById(R.id.commonplace);
        listView.setOnItemClickListener(this);
        // listAdapter is declared further down, beside onItemClick; it must be created here,
        // before setAdapter and before any search result calls clear on it.
        listAdapter = new ArrayAdapter<String>(this, R.layout.textview_list);
            
        listView.setAdapter(listAdapter);
        // Rows start as stored history from AddressChooseMgr; the header text is set only when
        // there is at least one entry.
        mAddressList = AddressChooseMgr.getAddressList();
        if(mAddressList.size() > 0) {
        	listViewHeader.setText("历史记录");
        }
        
        ArrayList<String> list = new ArrayList<String>();
        for (AddressUtil addr : mAddressList) {
            // Each row joins the four parts without separators, so province A, city B, district C
            // and address D show as ABCD.
            list.add(addr.province + addr.city + addr.district + addr.address);
        } 
        
        listAdapter.clear(); 
        listAdapter.addAll(list); 
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        // Only the region text is required; an empty detail field still confirms, and it then
        // stores an empty detail address and leaves out address_choose_detail.
        if (resId == R.id.confirmbtn) {
            if (mProvinceCityDistrict.getText().toString().length() == 0) {
                ToastInstance.ShowText("地址不能为空");
                return;
            }         
            mSelectAddress.address = mAddress.getText().toString();
            // Stored through the same AddressChooseMgr that initUI reads the history list from.
            AddressChooseMgr.storeAddress(mSelectAddress);

            String address = mAddress.getText().toString();
            Intent intent = new Intent();
            // The result layout mirrors activity_param1: province, city, district, detail.
            String[] addre = {mSelectAddress.province, mSelectAddress.city, mSelectAddress.district, mSelectAddress.address};
            intent.putExtra("address_choose", addre);
            if (address.length() > 0) {
                intent.putExtra("address_choose_detail", address);
            }
            // The caller's activity_param string is sent back, passed through checkNull first.
            intent.putExtra("activity_param", Globalhelp.checkNull(getIntent().getStringExtra("activity_param")));
            activityOut(intent);
        }

        if (resId == R.id.provincecitydistrict) {
        	// The list stays hidden while the picker is open and is shown again only when the
        	// server search returns at least one address.
        	listView.setVisibility(View.GONE);
            Utils.isActive(this, mAddress);
        	selectView.showAddress(new SelectAddressViewListener() {
    			@Override
    			public void onSelectQuanguo(SelectAddressView selectview) {
    			}
    			@Override
    			public void onSelect(SelectAddressView view) {
    				mSelectAddress.province = view.mCurrentProviceName;
    				mSelectAddress.city = view.mCurrentCityName;
    				mSelectAddress.district = view.mCurrentDistrictName;
    				// updatePlace also rewrites the detail field with mSelectAddress.address,
    				// which still holds whatever detail was set before this pick.
    				updatePlace();
    				
    				// Searches by the chosen province and city only (district is not sent), asking
    				// for page 0 with 20 results.
    				AddressSearchInfo info = new AddressSearchInfo();
    				info.setProvince(view.mCurrentProviceName);
    				info.setCity(view.mCurrentCityName);
    				info.setPageIndex(0);
    				info.setPageSize(20);
                    ToastInstance.ShowLoading1();
					BenbenApplication.getInstance().benRequestManager.getAddressList(info, new BenRequestHandler(){
						@Override
						public void onRequestEnd4Object(Object obj, Exception ex) {
							
						}	
						
						@Override
						public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                            // The loading indicator is hidden before the result is checked, so it
                            // also clears on failure; a null array leaves the old rows and
                            // mAddressList unchanged.
                            ToastInstance.Hide();
                            
							if(ary != null) {
								// An empty result clears the header text but leaves the list
								// hidden, because it was hidden when the picker opened.
								if(ary.size() > 0) {
									listViewHeader.setText("热门物流园");
	                                listView.setVisibility(View.VISIBLE);
								}else {
									listViewHeader.setText("");
								}
								
								// Replaced rather than appended, so from now on taps index into
								// the search results instead of the history.
								mAddressList = new ArrayList<>();
								for(int i = 0; i < ary.size(); i++) {
									// Each element is cast to Address; its name becomes the detail
									// part, and each field goes through checkNull before the parts
									// are joined.
									Address addre = (Address)ary.get(i);
									AddressUtil address = new AddressUtil();
									address.province = Globalhelp.checkNull(addre.getProvince());
									address.city = Globalhelp.checkNull(addre.getCity());
									address.district = Globalhelp.checkNull(addre.getDistrict());
									address.address = Globalhelp.checkNull(addre.getName());
									mAddressList.add(address);
								}
								                                    
                                ArrayList<String> list = new ArrayList<String>();
                		        for (AddressUtil addr : mAddressList) {
                		            list.add(addr.province + addr.city + addr.district + addr.address);
                		        } 
                		        
                		        listAdapter.clear(); 
                		        listAdapter.addAll(list); 
                		        listAdapter.notifyDataSetChanged();
							}
						}
					});
    			}
    		});	
        }
        
        if (resId == R.id.selectaddress) {
        	// The GeoCoder made here is destroyed on each path below: the zero-coordinate return,
        	// the listener, or a failed start.
        	mGeoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption opt = new ReverseGeoCodeOption();
            
            // Uses the location stored on the current BBUser; a latitude or longitude of exactly 0
            // is treated as unknown, and a fresh fix is requested through getLocation instead.
            AVGeoPoint avGeo = ((BBUser) BBUser.getCurrentUser()).getCurrentLocation();
            LatLng location = new LatLng(avGeo.getLatitude(), avGeo.getLongitude());
            opt.location(location);
            if(avGeo.getLatitude() == 0 || avGeo.getLongitude() == 0) {
            	getLocation();
            	mGeoCoder.destroy();
            	return;
            }else {
            	mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					
					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	                    // On a null or failed result nothing changes, but the coder is still
	                    // destroyed.
	                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
	                       
	                    	mSelectAddress.province = result.getAddressDetail().province;
	                        mSelectAddress.city = result.getAddressDetail().city;
	                        mSelectAddress.district = result.getAddressDetail().district;
	                        // The street becomes the detail address, and the coordinates come from
	                        // the geocoder result rather than from the stored point.
	                        mSelectAddress.address = result.getAddressDetail().street;
	                        
	                        mSelectAddress.latitude = String.valueOf(result.getLocation().latitude);
	                        mSelectAddress.longitude = String.valueOf(result.getLocation().longitude);
	                        
	                        updatePlace();
	                    }
						mGeoCoder.destroy();
					}
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
						
					}
				});
            }
            
            // A false return means the request did not start, so the coder is released here
            // instead of in the listener.
            if (!mGeoCoder.reverseGeoCode(opt)) {
                mGeoCoder.destroy();
            }
        }
    }
    
    /**
     * The null guards cover any call made before initUI has found the cells; the region cell shows
     * province, city and district joined without separators.
     */
    void updatePlace(){
    	if(mProvinceCityDistrict != null)
        	mProvinceCityDistrict.setText(Globalhelp.checkNull(mSelectAddress.province) + Globalhelp.checkNull(mSelectAddress.city) + Globalhelp.checkNull(mSelectAddress.district));
    	if(mAddress != null)
    		mAddress.setText(mSelectAddress.address);
    }
    
    /**
     * On success, the result is read back as JSON from SettingUtil rather than from the callback,
     * so this relies on the location manager having saved it there.
     */
    private void getLocation() {
        LocationManager.getInstance(this).startLocation(new LocationManager.VLocationListener() {

            @Override
            public void onLocationSucess() {
                if (!TextUtils.isEmpty(SettingUtil.getLocationAddress())) {
                    AddressUtil u =  (AddressUtil)JsonUtils.jsonToObject(SettingUtil.getLocationAddress(),AddressUtil.class);
                    // The literal string "null" as province is treated as a failed lookup; on this
                    // path the detail address is left unchanged.
                    if(!u.province.equals("null")) {
                        mSelectAddress.province = u.province;
                        mSelectAddress.city = u.city;
                        mSelectAddress.district = u.district;
                        
                        mSelectAddress.latitude = String.valueOf(u.latitude);
    	                mSelectAddress.longitude = String.valueOf(u.longitude);

                        updatePlace();
                    }else {
                        Utils.showToast(getParent(), "获取位置失败");
                    }

                }
            }
           
            @Override
            public void onLocationFailed() {
                ToastInstance.ShowText("定位失败");
            }
        });
    }

    /**
     * Stores the fix on the current user and sends it to the server with its province, city,
     * district and street, with null as the last argument.
     */
    private void updatePlaceToSever(BDLocation location){
        AVGeoPoint geoPoint = new AVGeoPoint(location.getLatitude(),location.getLongitude());
        ((BBUser)BBUser.getCurrentUser()).setCurrentLocation(geoPoint);
        BenbenApplication.getInstance().benRequestManager.updateGeoLocation(
                geoPoint
                ,location.getProvince()
                ,location.getCity()
                ,location.getDistrict()
                ,location.getStreet()
                ,null);
    }
    
    /**
     * Created in initUI and shared by the history rows and the search-result rows.
     */
    ArrayAdapter<String> listAdapter = null;
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// position maps straight into mAddressList, which matches the rows currently held in
		// listAdapter.
		AddressUtil address = mAddressList.get(position);
		mSelectAddress.province = address.province;
		mSelectAddress.city = address.city;
		mSelectAddress.district = address.district;
		// updatePlace first writes the old mSelectAddress.address into the detail field, and the
		// next line then replaces it with the tapped row's address; that detail reaches
		// mSelectAddress only on confirm.
		updatePlace();
		mAddress.setText(Globalhelp.checkNull(address.address));
	}
}
