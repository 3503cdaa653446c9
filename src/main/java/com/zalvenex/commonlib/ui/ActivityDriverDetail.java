/*
 * Shows a driver's profile screen, starting from a driver id and a flag in the launching intent.
 * Up to three server requests run independently, and their callbacks fill in the views. The
 * profile request sets bbUser and driverTruck and then calls updateView, which draws the identity,
 * truck, location, route and freight-price details. The subscribed-routes request adds one row per
 * route to always_line, and the follow-status request, sent only when the flag is set, picks the
 * fleet button's label. Clicks open the map, dial the driver, preview photos, toggle the notes, or
 * ask the server to add the driver to the bound fleet, guarded by bNeedAdd.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.CommonButton;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.ui.widget.MyRadioButton;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

/**
 * bbUser and driverTruck stay unset until the profile callback succeeds, and click handlers and
 * updateView read them afterwards.
 */
public class ActivityDriverDetail extends BenbenBaseActivity {
    private TitleBar title_bar;

    private MyRadioButton hole_rad;
    private MyRadioButton not_hole_rad;
    private MyRadioButton not_limit_rad;

    /**
     * Intent extra key for a boolean: when true the follow status is fetched and the fleet button
     * stays visible, otherwise the button is hidden.
     */
    public static final String DRIVER_LC = "driver_lc";
    private String driverId ;
    private BBUser bbUser;
    private Truck driverTruck;
    private ImageView arrow_img;
    private ImageView user_icon;
    private ImageView car_auth_status_img,user_auth_status_img;
    private ImageView user_status_img;
    private ImageView car_icon;
    private ImageView car_status_img;
    private LinearLayout note_layout;
    private TextView delivery_weight_tv;
    private TextView delivery_price_tv,price_unit_tv;
    private TextView car_auth_status_tv,user_auth_status_tv;
    private TextView location_tv;
    private LineView line_view;
    private TextView history_tv;
    private TextView user_phone_tv;
    private TextView car_type_tv;
    private TextView car_no_tv;
    private TextView car_length_tv ,car_weight_tv ; 
    private TextView user_name_tv;
    private View rank_layout,empty_layout;
    private CommonButton attention_btn,contact_btn;
    private RelativeLayout location_layout;
	private LinearLayout always_line ;

    /**
     * Copy of the DRIVER_LC extra, read once in getIntentData.
     */
    private boolean isShow = false;

    /**
     * True while the driver is not yet in the fleet; it starts true, becomes false only when the
     * follow-status request returns Boolean.TRUE, and is read by updateBtn and drawCarToOrag.
     */
    private boolean bNeedAdd = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and the views must exist
        // before getIntentData starts requests whose callbacks write to them.
        setContentView(R.layout.activity_driver_detail);
        initViews();
        getIntentData();
    }

    private void initViews(){
    	line_view = (LineView) findViewById(R.id.line_view);
        rank_layout = (View) findViewById(R.id.rank_layout);
        empty_layout = (View) findViewById(R.id.empty_layout);

        title_bar = (TitleBar) findViewById(R.id.title_bar);
        hole_rad = (MyRadioButton) findViewById(R.id.hole_rad);
        not_hole_rad = (MyRadioButton) findViewById(R.id.not_hole_rad);
        not_limit_rad = (MyRadioButton) findViewById(R.id.not_limit_rad);
        arrow_img = (ImageView) findViewById(R.id.arrow_img);
        user_icon = (ImageView) findViewById(R.id.user_icon);
        car_auth_status_img = (ImageView) findViewById(R.id.car_auth_status_img);
        user_auth_status_img = (ImageView) findViewById(R.id.user_auth_status_img);
        user_status_img = (ImageView) findViewById(R.id.user_status_img);
        car_icon = (ImageView) findViewById(R.id.car_icon);
        car_status_img = (ImageView) findViewById(R.id.car_status_img);
        delivery_weight_tv = (TextView) findViewById(R.id.delivery_weight_tv);
        delivery_price_tv = (TextView) findViewById(R.id.delivery_price_tv);
        price_unit_tv = (TextView) findViewById(R.id.price_unit_tv);
        car_auth_status_tv = (TextView) findViewById(R.id.car_auth_status_tv);
        user_auth_status_tv = (TextView) findViewById(R.id.user_auth_status_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        history_tv = (TextView) findViewById(R.id.history_tv);
        user_phone_tv = (TextView) findViewById(R.id.user_phone_tv);
        car_type_tv = (TextView) findViewById(R.id.car_type_tv);
        car_no_tv = (TextView) findViewById(R.id.car_no_tv);
        car_length_tv = (TextView) findViewById(R.id.car_length_tv);
        car_weight_tv = (TextView) findViewById(R.id.car_weight_tv);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        attention_btn = (CommonButton) findViewById(R.id.attention_btn);
        contact_btn = (CommonButton) findViewById(R.id.contact_btn);
        note_layout = (LinearLayout) findViewById(R.id.note_layout);
        location_layout = (RelativeLayout)findViewById(R.id.location_layout);
        always_line = (LinearLayout)findViewById(R.id.always_line);
        
        title_bar.setTitlBarClickListener(null);
        // The activity itself handles these clicks, and onClick dispatches on the view id.
        arrow_img.setOnClickListener(this);
        attention_btn.setOnClickListener(this);
        contact_btn.setOnClickListener(this);
        location_layout.setOnClickListener(this);

        user_icon.setOnClickListener(this);
        car_icon.setOnClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Without an intent no id or flag is read, but initData below still runs.
        if(intent != null) {
            driverId = intent.getStringExtra("driverId");
            // A null or empty id skips the profile request, so updateView never runs and the views
            // keep their layout defaults.
            if(driverId!=null&&!driverId.isEmpty())
            {
                getDriverDatail();
            }

            // Defaults to false when the extra is absent, which hides the fleet button.
            isShow = intent.getBooleanExtra(DRIVER_LC,false);

            if(isShow){
                getFollowStatus();
            }
            else
            {
                attention_btn.setVisibility(View.GONE);
            }
        }
        
    	// Requests the subscribed routes with whatever driverId holds, which is null when the
    	// extra was missing.
    	initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The id checks below are separate ifs rather than else-ifs, but a view has one id, so at
        // most one branch acts per click.
        int resId = v.getId();
        if(resId == R.id.arrow_img){
            // Toggles the notes section and swaps the arrow between its up and down images to
            // match.
            if(note_layout.getVisibility()==View.GONE)
            {
                arrow_img.setImageResource(R.drawable.arrow_up_more);
                note_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                arrow_img.setImageResource(R.drawable.arrow_down_more);
                note_layout.setVisibility(View.GONE);
            }
        }
        if(resId == R.id.contact_btn) {
            // Dials only when Utils.turnAutnPop returns false, using the number from the profile
            // loaded by getDriverDatail.
            if(!Utils.turnAutnPop(ActivityDriverDetail.this)) {
                Globalhelp.callActivity(ActivityDriverDetail.this, bbUser.getMobilePhoneNumber());
            }
        }
        if(resId == R.id.attention_btn) {
            if(!Utils.turnAutnPop(ActivityDriverDetail.this)) {
                drawCarToOrag();
            }
        }
        if(resId == R.id.location_layout){
            AddressUtil au = new AddressUtil();
            // Without a loaded profile or a current location, the click does nothing.
            AVGeoPoint pt = bbUser == null ? null : bbUser.getCurrentLocation();
            if(pt == null) {
                return;
            }

            // The map screen gets the coordinates as strings through the application-wide
            // intentParam map under the key activity_param, not as intent extras.
            au.latitude = String.valueOf(pt.getLatitude());
            au.longitude = String.valueOf(pt.getLongitude());

            Intent intent = new Intent(this,ActivityMap.class);
            BenbenApplication.getInstance().intentParam.put("activity_param",au);
            activityIn(intent);
        }

        // Opens the full-size icon URL in a photo viewer, while updateView loads only a 60dp
        // thumbnail of the same file.
        if(resId==R.id.user_icon&&bbUser.getIcon()!=null){
            Globalhelp.scanPhoto(ActivityDriverDetail.this, bbUser.getIcon().getUrl());
        }

        // Guarded because the truck and its photo are set only after the profile request succeeds.
        if(resId==R.id.car_icon&&driverTruck!=null&&driverTruck.getPhoto()!=null){
            Globalhelp.scanPhoto(ActivityDriverDetail.this, driverTruck.getPhoto().getUrl());
        }
    }


    /**
     * Asks the server whether this driver is already followed; on success it may clear bNeedAdd
     * and then relabels the button, and on error the button keeps its layout label.
     */
    private void getFollowStatus(){
        Map param = new HashMap();
        param.put("driverId",driverId);
        BenbenApplication.getInstance().benRequestManager.requestOther("benDriverIsFollowed", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object mobject) {
                if(ex==null)
                {
                    Boolean bfollow = (Boolean) obj;
                    // Any result other than Boolean.TRUE leaves bNeedAdd true, so the button still
                    // offers to add the driver.
                    if(bfollow==Boolean.TRUE){
                        bNeedAdd = false;
                    }
                    updateBtn();
                }

            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, AVException ex, Object mobject) {

            }
        });

    }

    /**
     * Fills always_line with one inflated row per subscribed route; an empty list gives a single
     * row reading 全国 on both ends, and an error or a null list shows an error toast instead.
     */
    private void initData() {
        BenbenApplication.getInstance().benRequestManager.getsubscribedRoutes(driverId,new BenRequestHandler(){
			@Override
			public void onRequestEnd4Object(Object obj, Exception e) {
				
			}

			@Override
			public void onRequestEnd4Array(ArrayList ary, Exception e) {
				if(null==e&&null!=ary){
					if(ary.size()==0){
						// Inflating with a null parent drops the row's XML layout parameters, so
						// wrap-content parameters are set on each row explicitly.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(-1, -1, -1, -1);
						LinearLayout linearLayout = (LinearLayout) LayoutInflater
								.from(BenbenApplication.getInstance())
                                .inflate(R.layout.layout_changpaoluxian,
										null);
						linearLayout.setLayoutParams(params);
						((TextView)linearLayout.findViewById(R.id.fromCity)).setText("全国");
						((TextView)linearLayout.findViewById(R.id.gotoCity)).setText("全国");
						always_line.addView(linearLayout);
					}else{
						// Each PreferenceParam becomes one row, with a start icon left of its
						// from-city and an end icon right of its to-city, added in list order.
						for (int i = 0; i < ary.size(); i++) {
							PreferenceParam param = (PreferenceParam)ary.get(i);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(-1, -1, -1, -1);
							LinearLayout linearLayout = (LinearLayout) LayoutInflater
									.from(BenbenApplication.getInstance())
                                    .inflate(R.layout.layout_changpaoluxian,
											null);
							linearLayout.setLayoutParams(params);
							TextView fromcity = (TextView)linearLayout.findViewById(R.id.fromCity);
							Globalhelp.updateTextDrableLeft(ActivityDriverDetail.this, fromcity, R.drawable.icon_mid_start);
							fromcity.setText(param.getFromCity());
							TextView tocity = (TextView)linearLayout.findViewById(R.id.gotoCity);
							Globalhelp.updateTextDrableRight(ActivityDriverDetail.this, tocity, R.drawable.icon_mid_final);
							tocity.setText(param.getToCity());
							always_line.addView(linearLayout);
						}
					}
				}else{
					ToastInstance.ShowText("获取数据出错");
				}
			}
		});
    	
    }   
    /**
     * The label follows bNeedAdd: it offers to add the driver to the fleet while true and says
     * already added once false.
     */
    private void updateBtn(){
        if(bNeedAdd)
        {
            attention_btn.setBtn_text("拉入车队");
        }
        else
            attention_btn.setBtn_text("已拉入车队");
    }

    /**
     * Both the user and the truck are needed; the profile callback sets them together, so drawing
     * happens only after a successful profile request.
     */
    private void updateView() {
        if(bbUser == null || driverTruck == null)
        {
            return;
        }
        Date start = bbUser.getCreatedAt();
        // Whole days since the account was created; for example, an account created 30 days ago
        // shows 上线历史:30天.
        int days = Utils.daysBetween(start, new Date());
        history_tv.setText("上线历史:"+days +"天");

        Globalhelp.updateCellRank(rank_layout,bbUser.getRank());

        user_name_tv.setText(bbUser.getName());
        user_phone_tv.setText(bbUser.getMobilePhoneNumber());
        
        Globalhelp.loadImgNew(user_icon,Globalhelp.getAVFileUrlThuml(bbUser.getIcon(), ScreenUtils.dip2px(this, 60), ScreenUtils.dip2px(this, 60)));
        // Certification codes 0, 1 and 2 select the not-certified, certified and in-progress text
        // and images; any other user code leaves these views unchanged, while the truck block
        // below falls back to not certified.
        if(bbUser.getCertified() == 0) {
            user_auth_status_tv.setText("身份未认证");
            user_auth_status_img.setImageResource(R.drawable.icon_identi);
            user_status_img.setImageResource(R.drawable.certificate_no);
        }
        else if(bbUser.getCertified() == 1) {
            user_auth_status_tv.setText("身份已认证");
            user_auth_status_img.setImageResource(R.drawable.choose_b);
            user_status_img.setImageResource(R.drawable.certificate_already);
        }
        else if(bbUser.getCertified() == 2) {
            user_auth_status_tv.setText("身份认证中");
            user_auth_status_img.setImageResource(R.drawable.icon_identi);
            user_status_img.setImageResource(R.drawable.certificate_ing);
        }
        Globalhelp.loadImgNew(car_icon,Globalhelp.getAVFileUrlThuml(driverTruck.getPhoto(), ScreenUtils.dip2px(this, 60), ScreenUtils.dip2px(this, 60)));

        if(driverTruck.getCertified() == 0) {
            car_auth_status_tv.setText("行驶证未认证");
            car_auth_status_img.setImageResource(R.drawable.icon_identi);
            car_status_img.setImageResource(R.drawable.certificate_no);
        }
        else if(driverTruck.getCertified() == 1) {
            car_auth_status_tv.setText("行驶证已认证");
            car_auth_status_img.setImageResource(R.drawable.icon_identi2);
            car_status_img.setImageResource(R.drawable.certificate_already);
        }
        else if(driverTruck.getCertified() == 2) {
            car_auth_status_tv.setText("行驶证认证中");
            car_auth_status_img.setImageResource(R.drawable.icon_identi);
            car_status_img.setImageResource(R.drawable.certificate_ing);
        }
        else {
            car_auth_status_tv.setText("行驶证未认证");
            car_auth_status_img.setImageResource(R.drawable.icon_identi);
            car_status_img.setImageResource(R.drawable.certificate_no);
        }

        // 车牌中间三位用 **** 遮挡
        if(driverTruck.getLicenseNumber() != null&&driverTruck.getLicenseNumber().length()==7) {
            // Example: the seven-character plate AB12345 has substring(2,5) equal to 123 and
            // becomes AB****45 followed by a space; any other length, or a null plate, shows 未知.
            String no = driverTruck.getLicenseNumber().replace(driverTruck.getLicenseNumber().substring(2, 5), "****") + " ";
            car_no_tv.setText(no);
        }
        else
        {
            car_no_tv.setText("未知");
        }

        car_type_tv.setText(driverTruck.getTruckType() == null?"车型: 未知 ":"车型: " + driverTruck.getTruckType());
        car_length_tv.setText("车长: " + Globalhelp.getDoubleOne(driverTruck.getLength()) + "米 ");
        car_weight_tv.setText("载重: " + Globalhelp.getDoubleOne(driverTruck.getDeadWeight()) + "吨 ");

        // Shows province, city and district joined by ----; a missing address or an empty province
        // shows the location-failure text instead.
        Address curAddds = bbUser.getCurrentAddress();
        if(curAddds == null) {
            location_tv.setText("获取位置失败");
        }
        else {
            if(TextUtils.isEmpty(curAddds.getProvince())) {
                location_tv.setText("获取位置失败");
            }
            else {
                location_tv.setText(curAddds.getProvince()+" ---- "+curAddds.getCity()+" ---- "+curAddds.getDistrict());
            }
        }
        // 出发地和目的地
        Address fromAddds = bbUser.getFromAddress();
        Address toAddds = bbUser.getToAddress();
        // The route line appears only when both addresses and both their cities are present;
        // otherwise empty_layout is hidden.
        if(fromAddds == null || fromAddds.getCity() == null || 
        		toAddds == null || toAddds.getCity() == null){
        	empty_layout.setVisibility(View.GONE);
        }else{
        	empty_layout.setVisibility(View.VISIBLE);
        	line_view.setAddress(fromAddds, toAddds);
        }

        // 运费单位
        boolean bWeight = bbUser.getPriceUnit()==0?true:false;

        // bWeight (priceUnit 0) picks tons 吨 over cubic metres 方; freeWeight 0 means the whole
        // truck and shows its dead weight, 999 means no limit, and any other value is shown as is,
        // e.g. 5 with unit 0 gives 5吨.
        if(bbUser.getFreeWeight()==0) {
            hole_rad.setChecked(true);
            delivery_weight_tv.setText(bWeight ? driverTruck.getDeadWeight() + "吨" : driverTruck.getDeadWeight() + "方");
        } else if(bbUser.getFreeWeight()==999){
            not_limit_rad.setChecked(true);
            delivery_weight_tv.setText("不限");
        }
        else{
            not_hole_rad.setChecked(true);
            delivery_weight_tv.setText(bWeight?bbUser.getFreeWeight()+"吨":bbUser.getFreeWeight()+"方");
        }

        // priceType 0 quotes per ton or per cubic metre to match bWeight; any other value quotes a
        // flat amount in yuan.
        if(bbUser.getPriceType() == 0) {
            price_unit_tv.setText(bWeight?"元/吨":"元/方");
        }
        else {
            price_unit_tv.setText("元");
        }
        // A price of 0 shows 面议 and hides the unit label below; any other price shows the number
        // with its unit.
        delivery_price_tv.setText(bbUser.getPrice() == 0?"面议":""+bbUser.getPrice());

        if(bbUser.getPrice() == 0 ) {
            price_unit_tv.setVisibility(View.GONE);
        }
        else {
            price_unit_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress dialog, then requests the driver profile; bbUser is created first because
     * it is passed as the last argument to request.
     */
    private void getDriverDatail(){
        DialogManager.getIntance().showProgressDialog(this);
        Map param = new HashMap();
        param.put("driverId",driverId);
        if(bbUser == null) {
            bbUser = new BBUser();
        }
        BenbenApplication.getInstance().benRequestManager.request("benGetDriverProfile", param, new RequestCallback() {

            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object mobject) {
                // The dialog is dismissed on both outcomes; on error no views change and no
                // message is shown.
                DialogManager.getIntance().dimissDialog();
                if (ex == null) {
                    // The callback result replaces bbUser, and driverTruck is taken from it so
                    // that updateView has both.
                    bbUser = (BBUser) obj;
                    driverTruck = bbUser.getTruck();
                    updateView();
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, AVException ex, Object mobject) {

            }
        },bbUser);
	}

    /**
     * Sends the add-driver request with SettingUtil's bound id as lcId and action 1, and does
     * nothing once bNeedAdd is false, so a driver already reported as followed is not added again
     * from this screen.
     */
    private void drawCarToOrag() {
        if(bNeedAdd){
        	Map param = new HashMap();
            param.put("lcId", SettingUtil.getBindId());
            param.put("driverId", driverId);
            param.put("action", 1);
            BenbenApplication.getInstance().benRequestManager.requestNoParse("benAddDriver", param, new RequestCallback() {
                @Override
                public void onRequestEnd4Object(Object obj, AVException ex, Object mobject) {
                    if(ex == null){
                        ToastInstance.ShowText("拉入车队成功");
                        // On success the screen is left through activityOut, so neither bNeedAdd
                        // nor the button label is updated here.
                        ActivityDriverDetail.this.activityOut();
                    }
                    else {
                        ToastInstance.ShowText("拉入车队失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, AVException ex, Object mobject) {

                }
            });
        }
    }
}
