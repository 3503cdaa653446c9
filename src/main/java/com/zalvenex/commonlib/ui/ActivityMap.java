/*
 * Shows a point taken from an AddressUtil and turns it into an address text. The point's
 * coordinates are written out directly. A Baidu GeoCoder then reverse-geocodes the point, and its
 * listener fills the location text with the address or a failure message. The geocoder is created
 * in onCreate and released in onDestroy.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.util.Globalhelp;

/**
 * Shows a driver's position. The point arrives as an AddressUtil (latitude and longitude as
 * strings) under intentParam "activity_param"; the map SDK is not available, so the screen shows
 * the coordinates and the address they resolve to.
 */
public class ActivityMap extends BenbenBaseActivity {

    /**
     * Null when the screen closes early for lack of a parameter, which is why onDestroy checks for
     * null.
     */
    private GeoCoder mGeoCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        findViewById(R.id.backbtn).setOnClickListener(this);

        // The point is read from the application's shared intentParam map. Without it the screen
        // closes before any view text or geocoder is set up.
        AddressUtil au = (AddressUtil) BenbenApplication.getInstance().intentParam.get("activity_param");
        if (au == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.latlng_tv)).setText("纬度：" + au.latitude + "  经度：" + au.longitude);

        final TextView location_tv = (TextView) findViewById(R.id.location_tv);
        mGeoCoder = GeoCoder.newInstance();
        // The listener is registered before the request is sent, so the result can't arrive with
        // no handler in place.
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result and an error code both show the same failure text.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    location_tv.setText(Globalhelp.checkNull(result.getAddress()));
                } else {
                    location_tv.setText("获取位置失败");
                }
            }
        });
        ReverseGeoCodeOption opt = new ReverseGeoCodeOption();
        // LatLng takes latitude first, in the same order as the stored fields.
        opt.location(new LatLng(Globalhelp.String2Double(au.latitude), Globalhelp.String2Double(au.longitude)));
        // A false return means the request did not start, so the failure text is set at once
        // rather than by the listener.
        if (!mGeoCoder.reverseGeoCode(opt)) {
            location_tv.setText("获取位置失败");
        }
    }

    @Override
    protected void onDestroy() {
        if (mGeoCoder != null) {
            // Releases the geocoder before the base class finishes tearing down the screen.
            mGeoCoder.destroy();
        }
        super.onDestroy();
    }
}
