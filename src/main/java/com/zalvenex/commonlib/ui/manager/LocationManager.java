/*
 * Gets the device position from a Baidu LocationClient and keeps the last good coordinates both in
 * memory and in SettingUtil. init builds one shared instance on the application context and
 * reloads the cached coordinates. startLocation reports success at once when a recent fix exists;
 * otherwise it sets the options and requests a fix. onReceiveLocation retries null fixes and then
 * falls back to the cache. A real fix is stored, saved as address JSON and sent to the user record
 * and the request manager, and then the client is stopped and the listener notified.
 */
package com.zalvenex.commonlib.ui.manager;

import android.content.Context;

import com.avos.avoscloud.AVGeoPoint;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.JsonUtils;

public class LocationManager implements BDLocationListener {

	private double latitude;
	private double longitude;
	private LocationClient locationClient;
	private Context context;
	private VLocationListener listener;
	private static LocationManager mInstance;
	/**
	 * One minute, used both as the scan span of the client and as how long a fix counts as fresh
	 * in ifReLoc.
	 */
	private static final int timeSpan = 1 * 60 * 1000;
	private long updateTime;
	/**
	 * Counts null fixes in a row; it is reset only by the cache fallback, not by a good fix.
	 */
	private int count;

	private AddressUtil address = new AddressUtil();

	public interface VLocationListener {
		public void onLocationFailed();

		public void onLocationSucess();
	}

	public LocationManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (context == null) {
			return;
		}
		if (mInstance == null) {
			mInstance = new LocationManager(context.getApplicationContext());
		}
		// This runs on every call; a new LocationClient is built and registered only when none is
		// held.
		mInstance.initData();
	}

	public static LocationManager getInstance(Context context) {
		init(context);
		return mInstance;
	}

	private void initData() {
		// Rerun on every getInstance call, so the in-memory coordinates are refreshed from the
		// last saved fix each time.
		latitude = SettingUtil.getCityLat();
		longitude = SettingUtil.getCityLon();
		if (locationClient == null) {
			locationClient = new LocationClient(context);
			locationClient.registerLocationListener(this);
		}
	}

	public void release() {
		stopLocation();
		// With updateTime at 0 the gap in ifReLoc is far above one minute, which forces the next
		// start to request a fix.
		updateTime = 0;
	}

	private void initOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(timeSpan);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	/**
	 * locationClient must be non-null here; stopLocation clears it, so after a stop or release the
	 * manager must be fetched again through getInstance or init, which rebuilds it.
	 */
	public void startLocation(VLocationListener listener) {
		this.listener = listener;
		if (ifReLoc()) {
			// The window starts when the request is made, not when a fix arrives.
			updateTime = System.currentTimeMillis();
			initOption();
			if (locationClient.isStarted()) {
				locationClient.requestLocation();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		} else {
			if (this.listener != null) {
				this.listener.onLocationSucess();
			}
		}
	}

	public void startLocation() {
		startLocation(null);
	}

	public void restartLocation() {
		// Does nothing unless the client is started, yet the retry count in onReceiveLocation
		// still goes up.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.registerLocationListener(this);
			locationClient.requestLocation();
		}
	}

	public void stopLocation() {
		if ((locationClient != null) && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
		locationClient = null;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			// Counts 0, 1 and 2 each trigger a retry; the fourth null fix uses the cache and
			// resets count to 0.
			if (count < 3) {
				restartLocation();
				count++;
			} else {
				setLocationFromCache();
				count = 0;
			}
		} else {
			setLocationFromLoc(location);
		}
	}

	private void setLocationFromCache() {
		double lat = SettingUtil.getCityLat();
		double lon = SettingUtil.getCityLon();
		// A cached 0,0 means nothing was stored, so it is reported as a failure.
		if (lat == 0 && lon == 0) {
			if (listener != null) {
				listener.onLocationFailed();
			}
		} else {
			latitude = lat;
			longitude = lon;
			if (listener != null) {
				listener.onLocationSucess();
			}
		}
		stopLocation();
	}

	private boolean ifReLoc() {
		long tempTimeSpan = System.currentTimeMillis() - updateTime;
		// Example: with lat 31.2, lon 121.5 and a request 30 s ago this returns false; after
		// release updateTime is 0 and it returns true. A coordinate of 0 or below also forces a
		// request.
		if ((latitude <= 0) || (longitude <= 0) || (tempTimeSpan >= timeSpan)) {
			return true;
		}
		return false;
	}

	private void setLocationFromLoc(BDLocation location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		if (lat == 0 && lon == 0) {
			setLocationFromCache();
		} else {
			latitude = lat;
			longitude = lon;
			SettingUtil.setCityLat(lat);
			SettingUtil.setCityLon(lon);

			address.province = location.getProvince();
			address.city = location.getCity();
			address.district = location.getDistrict();
			address.latitude = String.valueOf(lat);
			address.longitude = String.valueOf(lon);
			SettingUtil.setLocationAddress(JsonUtils.ObjectToJson(address));

			// Saving and the remote updates run before the stop and the callback, so a listener
			// that reads SettingUtil sees the new fix.
			updateUserLocation(location);
			stopLocation();
			if (listener != null) {
				listener.onLocationSucess();
			}
		}
	}

	private void updateUserLocation(BDLocation location) {
		AVGeoPoint geoPoint = new AVGeoPoint(location.getLatitude(), location.getLongitude());
		// Only the object id and the location are set on this fresh BBUser before it is passed to
		// updateUser.
		BBUser bbUser = new BBUser();
		if (BBUser.getCurrentUser() != null) {
			bbUser.setObjectId(BBUser.getCurrentUser().getObjectId());
			bbUser.setCurrentLocation(geoPoint);
			((BBUser) BBUser.getCurrentUser()).updateUser(bbUser);
		}
		// Runs whether or not a user is signed in.
		BenbenApplication.getInstance().benRequestManager.updateGeoLocation(geoPoint, location.getProvince(),
				location.getCity(), location.getDistrict(), location.getStreet(), null);
	}
}
