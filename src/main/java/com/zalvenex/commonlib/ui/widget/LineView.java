/*
 * Shows one route: the start and destination city, province and district, and optionally a
 * departure date and a price taken from a Delivery. The two-argument setAddress fills the
 * addresses alone; the three-argument form reuses it, then makes the date and price views visible
 * and fills them.
 */
package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.util.Globalhelp;

/**
 * 类似我的线路的内容界面布局
 */
public class LineView extends LinearLayout{

    /**
     * 价格
     */
    private TextView price_tv;
    /**
     * 发车时间
     */
    private TextView send_time_tv;
    /**
     * 出发地：
     *     市
     *     省
     *     区
     */
    private TextView from_city_tv,from_pro_tv,from_dis_tv;
    private TextView to_dis_tv,to_pro_tv,to_city_tv;
    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_line_view, this, true);

        initViews();
    }

    private void initViews() {
        price_tv = (TextView) findViewById(R.id.price_tv);
        send_time_tv = (TextView) findViewById(R.id.send_time_tv);
        from_city_tv = (TextView) findViewById(R.id.from_city_tv);
        from_pro_tv = (TextView) findViewById(R.id.from_pro_tv);
        from_dis_tv = (TextView) findViewById(R.id.from_dis_tv);

        to_dis_tv = (TextView) findViewById(R.id.to_dis_tv);
        to_pro_tv = (TextView) findViewById(R.id.to_pro_tv);
        to_city_tv = (TextView) findViewById(R.id.to_city_tv);
    }

    /**
     * 设置城市地址
     * @param fromAddress 出发地
     * @param toAddress 目的地
     */
    public void setAddress(Address fromAddress, Address toAddress){
        // Does nothing unless both addresses are present, so any earlier text stays on screen.
        if(null!=fromAddress && null!=toAddress){
            from_city_tv.setText(fromAddress.getCity());
            from_pro_tv.setText(fromAddress.getProvince());
            // An empty or null district shows 全市 instead.
            from_dis_tv.setText(TextUtils.isEmpty(fromAddress.getDistrict())?"全市":fromAddress.getDistrict());

            to_city_tv.setText(toAddress.getCity());
            to_pro_tv.setText(toAddress.getProvince());
            to_dis_tv.setText(TextUtils.isEmpty(toAddress.getDistrict())?"全市":toAddress.getDistrict());
        }
    }

    /**
     * 设置地址，配送时间，配送价格
     * @param fromAddress 出发地
     * @param toAddress 目的地
     * @param delivery 车源信息
     */
    public void setAddress(Address fromAddress, Address toAddress,Delivery delivery) {
        // delivery has no null check of its own, so it must be non-null whenever both addresses
        // are.
        if (null != fromAddress && null != toAddress){
            setAddress(fromAddress,toAddress);
            //价格
            price_tv.setVisibility(View.VISIBLE);
            // The price and date views are made visible only here, so the address-only form can
            // leave them as the layout sets them.
            send_time_tv.setVisibility(View.VISIBLE);

            //发车时间
            send_time_tv.setText(Globalhelp.getTimeFromDate(delivery.getDeliverDate(),
                    "MM月dd日")+"发");

            //发车价格(吨，方，件)，价格为0时显示面议
            if(delivery.getPriceType() == 0){
                //计量单位
                String unit ;
                // With priceType 0 a unit is appended: unit 0 is 吨, 1 is 方 and any other value 件.
                // For example type 0, unit 1 and a nonzero price give the getDoubleOne text
                // followed by 元/方, while a price of 0 shows 面议 whatever the unit.
                if(delivery.getPriceUnit() == 0)
                    unit = "吨";
                else if(delivery.getPriceUnit() == 1)
                    unit = "方";
                else
                    unit = "件";
                if(delivery.getPrice() == 0)
                    price_tv.setText("面议");
                else
                    price_tv.setText(Globalhelp.getDoubleOne(delivery.getPrice())+"元/"+unit);
            }else {
                // Any other priceType shows the price with only 元 and no unit, again 面议 when the
                // price is 0.
                if(delivery.getPrice() == 0)
                    price_tv.setText("面议");
                else
                    price_tv.setText(Globalhelp.getDoubleOne(delivery.getPrice())+"元");
            }
        }

    }
}
