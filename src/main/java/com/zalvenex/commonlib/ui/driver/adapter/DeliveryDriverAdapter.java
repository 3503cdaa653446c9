/*
 * Fills a delivery list for the driver side, one `Delivery` per row. `setDeliveryData` replaces
 * the list and `addDeliveryData` appends to it, creating a list if none exists yet. Each row shows
 * the quote count, the route drawn by `LineView`, info text filled in by `Utils.setDeliveryInfo`,
 * how recently the delivery was updated and an icon chosen by whether a publishing enterprise is
 * set. A tap puts the delivery into `BenbenApplication`'s shared `intentParam` map under
 * "activity_param" and then opens `ActivityDriverGoodsDetail` through the hosting
 * `BenbenBaseActivity`.
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeliveryDriverAdapter extends BaseAdapter {
    private List<Delivery> datas;
    private Context context;
    private int deliveryType;

    public DeliveryDriverAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself, so later calls to `addDeliveryData` append into this
     * same list.
     */
    public void setDeliveryData(List<Delivery> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public void addDeliveryData(List<Delivery> datas) {
        // When no list has been set, a new one is created, so appending works even before any call
        // to `setDeliveryData`.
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
        // The holder and its view lookups are created once per inflated view and kept in the tag.
        // Recycled views reuse the holder they carry.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_delivery_item, null);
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
        private TextView delivery_info_tv;
        private TextView time_tv;
        private LineView line_view;
        private TextView num_tv;
        private View bottom_layout;
        private ImageView tips_img;
        private ImageView tips_top_img;

        public void bindView(View convertView) {
            view = convertView;
            bottom_layout = convertView.findViewById(R.id.bottom_layout);
            delivery_info_tv = (TextView) convertView.findViewById(R.id.delivery_info_tv);
            time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            num_tv = (TextView) convertView.findViewById(R.id.num_tv);
            line_view = (LineView) convertView.findViewById(R.id.line_view);
            tips_img = (ImageView) convertView.findViewById(R.id.tips_img);
            tips_top_img = (ImageView) convertView.findViewById(R.id.tips_top_img);
            // These two views are hidden once when the row is created. `reset` never touches them,
            // so they also stay hidden on recycled rows.
            bottom_layout.setVisibility(View.GONE);
            tips_top_img.setVisibility(View.GONE);
        }

        public void reset(int position) {
            final Delivery delivery = datas.get(position);
            // A quote count of 0 makes the badge `INVISIBLE`, which keeps its space in the layout.
            // Any other count shows it as text, so 3 becomes "3".
            if (delivery.getQuoteNum() == 0)
                num_tv.setVisibility(View.INVISIBLE);
            else {
                num_tv.setVisibility(View.VISIBLE);
                num_tv.setText(delivery.getQuoteNum() + "");
            }
            line_view.setAddress(delivery.getSendFrom(), delivery.getSendTo(), delivery);
            Utils.setDeliveryInfo(delivery, delivery_info_tv);
            // The relative date comes from `updatedAt`, is passed through `Globalhelp.checkNull`
            // and then gets a fixed suffix.
            time_tv.setText(Globalhelp.checkNull(DateUtil.getRecentDate(delivery.getUpdatedAt()))+"更新");
            // With no publishing enterprise the row uses the `source` icon, and with one it uses
            // the `forward` icon.
            if (delivery.getPublisherEnt() == null) {
                tips_img.setImageResource(R.drawable.source);
            } else {
                tips_img.setImageResource(R.drawable.forward);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ActivityDriverGoodsDetail.class);
                    // The delivery goes through the shared map rather than the intent's extras.
                    // The entry is written before `activityIn` starts the detail screen, and each
                    // tap overwrites the same key.
                    BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                    ((BenbenBaseActivity) context).activityIn(intent);
                }
            });
        }

    }


    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

}
