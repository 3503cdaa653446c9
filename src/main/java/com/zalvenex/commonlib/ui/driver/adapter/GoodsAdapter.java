/*
 * Fills a goods list, one `Delivery` per row, with the same replace-or-append data methods as the
 * driver delivery list. Each row shows the route as provinces and cities, the delivery date, a
 * cargo type with its weight, a fixed third line and a background colour chosen by `bColor`. On a
 * tap the target screen depends on `PubHelper.getClientType`. The driver app opens
 * `ActivityDriverGoodsDetail`, and any other client opens `ActivityCommon` with a
 * `driver_follow_type` extra chosen by `isMine`. In both cases the delivery is first placed in
 * `BenbenApplication`'s `intentParam` map under "activity_param".
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private List<Delivery> datas;
    private Context context;

    /**
     * Read only in the tap handler, and only for clients other than the driver app.
     */
    private boolean isMine;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    public void setDeliveryData(List<Delivery> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public void addDeliveryData(List<Delivery> datas) {
        if (this.datas == null) {
            this.datas = new ArrayList<Delivery>();
        }
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A view is inflated and its four text views looked up only when no recycled view is
        // offered. Recycled views bring their holder in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_goods_cell, null);
            holder.bindView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.reset(position);
        return convertView;
    }

    private class Holder {
        private View view;
        private TextView nameLabel;
        private TextView title1;
        private TextView title2;
        private TextView title3;

        public void bindView(View convertView) {
            view = convertView;
            nameLabel = (TextView)convertView.findViewById(R.id.goods_name);
            title1 = (TextView)convertView.findViewById(R.id.title1);
            title2 = (TextView)convertView.findViewById(R.id.title2);
            title3 = (TextView)convertView.findViewById(R.id.title3);
        }

        public void reset(int position) {
            final Delivery delivery = datas.get(position);
            // Each address part passes through `Globalhelp.checkNull` before it is joined. For
            // example, from province A and city B to province C and city D gives "A B--C D".
            nameLabel.setText(Globalhelp.checkNull(delivery.getSendFrom().getProvince())+" "+
                    Globalhelp.checkNull(delivery.getSendFrom().getCity())+"--"+
                    Globalhelp.checkNull(delivery.getSendTo().getProvince())+" "+
                    Globalhelp.checkNull(delivery.getSendTo().getCity()));
            title1.setText("发货日期："+Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
            // Type 1 uses the first cargo label and type 2 the second. The weight is written with
            // one decimal place and a "T" suffix, so a weight of 12 shows as "12.0T".
            if(delivery.getType()==1){
                title2.setText("泡货"+String.format("%.1f",(double) delivery.getWeight())+"T");
            }else if(delivery.getType()==2){
                title2.setText("重货"+String.format("%.1f",(double) delivery.getWeight())+"T");
            }
            title3.setText("接受配货");


            // A `bColor` of 1 or 2 picks a dedicated cell colour, and any other value gives white.
            // Every branch sets a background, so a recycled row never keeps the previous row's
            // colour.
            switch (delivery.getbColor()){

                case 1:
                    view.setBackgroundResource(R.color.delivery_cell_color1);
                    break;

                case 2:
                    view.setBackgroundResource(R.color.delivery_cell_color2);
                    break;

                default:
                    view.setBackgroundResource(R.color.white);
                    break;

            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This first intent is replaced in both branches below.
                    Intent intent = new Intent();

                    if(PubHelper.getClientType()== BenbenApplication.clientType.AppDriver){

                        intent = new Intent(context, ActivityDriverGoodsDetail.class);

                    }else{
                        intent = new Intent(context, ActivityCommon.class);
                        // For clients other than the driver app, `isMine` false sends
                        // `driver_follow_type` as the string "161" and `isMine` true sends "12".
                        if(!isMine){
                            intent.putExtra("driver_follow_type",String.valueOf(161));

                        }else{
                            intent.putExtra("driver_follow_type", String.valueOf(12));

                        }

                    }
                    // The delivery is stored under the same shared key whichever screen is opened,
                    // and it is written just before `activityIn` starts that screen.
                    BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                    ((BenbenBaseActivity) context).activityIn(intent);

                }
            });
        }

    }

    public boolean isMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }
}
