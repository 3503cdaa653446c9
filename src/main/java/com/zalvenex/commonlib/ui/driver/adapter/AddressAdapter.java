/*
 * Feeds the subscribed-route list, one `PreferenceParam` per row, and lets the user open or delete
 * a route. The host passes in its list with `setParamData`, and the adapter keeps that same list
 * object. After the server confirms an unsubscribe, `deleteSub` removes the entry from it and
 * redraws. Each row shows the from and to cities, a badge with the count of new deliveries and a
 * coloured cargo-type label. A tap opens `ActivityGoodsList` with the route attached as a
 * serializable extra, and a long press opens a dialog whose only item deletes the route. The tap
 * handler casts the context to `BenbenBaseActivity`, so the adapter must be created with such an
 * activity.
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.ActivityGoodsList;

import java.util.ArrayList;
import java.util.List;

import vv.cc.tt.misc.ToastInstance;

public class AddressAdapter extends BaseAdapter {
    /**
     * This is the caller's list object itself, not a copy, so removals in `deleteSub` also change
     * the list the caller holds.
     */
    private List<PreferenceParam> datas;
    private Context context;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setParamData(List<PreferenceParam> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before any data is set the adapter reports zero rows, so `getView` and `Holder.reset`
        // never read a null list.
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
        // Each new row view is inflated once, and its holder with the looked-up child views is
        // stored in the view's tag. Recycled views get their holder back from the tag instead of
        // calling `findViewById` again.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_view, null);
            holder.bindView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every text, visibility, colour and listener is set again here, because a recycled view
        // may still show another position's route.
        holder.reset(position);
        return convertView;
    }

    private class Holder {
        private View view;
        private TextView from_tv;
        private TextView to_tv;
        private TextView type_tv;
        private TextView num_tv;

        public void bindView(View convertView) {
            view = convertView;
            from_tv = (TextView) convertView.findViewById(R.id.from_tv);
            to_tv = (TextView) convertView.findViewById(R.id.to_tv);
            type_tv = (TextView) convertView.findViewById(R.id.type_tv);
            num_tv = (TextView) convertView.findViewById(R.id.num_tv);
        }

        public void reset(int position) {
            // The route is captured as final so that the listeners made below act on this row's
            // route. Each call to `reset` replaces both listeners on the view.
            final PreferenceParam param = datas.get(position);
            from_tv.setText(param.getFromCity());
            to_tv.setText(param.getToCity());
            num_tv.setText(""+param.getNewDeliveryNum());
            // A count above zero shows the badge, and zero or less hides it completely with
            // `GONE`.
            if(param.getNewDeliveryNum()>0){
                num_tv.setVisibility(View.VISIBLE);
            }else
                num_tv.setVisibility(View.GONE);
            // A `preferredType` of 1 gets the first label in `add_blue`, and every other value
            // gets the second label in `add_orangn`.
            type_tv.setText(param.getPreferredType()== 1?"泡货":"重货");
            type_tv.setTextColor(param.getPreferredType()== 1?context.getResources().getColor(R.color.add_blue):context.getResources().getColor(R.color.add_orangn));
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("请选择操作");
                    builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSub(param);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also run.
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle b=new Bundle();
                    // The route travels to the goods list screen as a serializable extra under the
                    // key "param".
                    b.putSerializable("param", param);
                    intent.putExtras(b);
                    intent.setClass(context, ActivityGoodsList.class);
                    ((BenbenBaseActivity) context).activityInWithoutResult(intent);
                }
            });
        }

    }

    private void deleteSub(final PreferenceParam param) {
        // The row stays in the list until the server call succeeds. On an error only a failure
        // toast is shown and the data is left as it was.
        BenbenApplication.getInstance().benRequestManager.unSubscribeRoute(param.getObjectId(), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                if (ex == null) {
                    // The entry is removed by object from the shared list, so the fragment's copy
                    // of the list shrinks as well, and then the list is redrawn.
                    datas.remove(param);
                    notifyDataSetChanged();
                    ToastInstance.ShowText("删除成功");
                } else
                    ToastInstance.ShowText("删除失败");

            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception ex) {
            }
        });

    }


}
