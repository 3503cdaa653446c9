/*
 * Shows the details of one Delivery as a column of titled cells, and lets its publisher edit it or
 * move its status forward. The delivery is read from the application-wide intentParam map under
 * the key activity_param, and for editing it is put back there, so the launching screen must store
 * it there first. onViewCreated sets the cell arrows, titles and contents, and shows the edit
 * button only to the publisher while the status is below Deliverying. Tapping the status cell lets
 * the publisher confirm one step, NoRecvOrder to Deliverying or Deliverying to Expired, which is
 * sent to the server and mirrored on screen on success.
 */
package com.zalvenex.commonlib.ui.company;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentCompanyGoodsDetail extends CubeFragment implements View.OnClickListener {

    /**
     * Cell layouts whose title and content are filled through Globalhelp; all of them are looked
     * up in onViewCreated.
     */
    LinearLayout ll_status, ll_name, ll_type, ll_weight, ll_sendfrom, ll_sendto, ll_sendtime,
            ll_price, ll_receiver, ll_receiverphone;
    RelativeLayout ll_image;
    /**
     * Read from intentParam once the view exists; after a successful update the status dialogs
     * change its status in place.
     */
    Delivery delivery;
    Button rightBtn;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated in onCreateView below instead, so this hook only returns null.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because it is inflated without a parent, the layout params set on the root in XML are
        // not applied.
        return inflater.inflate(R.layout.fragment_company_goods_detail, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView.findViewById(R.id.backbtn).setOnClickListener(this);
        // The right button's reference is kept in rightBtn so its text and visibility can change
        // later.
        rootView.findViewById(R.id.rightbtn).setOnClickListener(this);

        rightBtn = (Button) rootView.findViewById(R.id.rightbtn);

        ll_status = (LinearLayout) rootView.findViewById(R.id.goods_status);
        ll_name = (LinearLayout) rootView.findViewById(R.id.goods_name);
        ll_type = (LinearLayout) rootView.findViewById(R.id.goods_type);
        ll_weight = (LinearLayout) rootView.findViewById(R.id.goods_weight);
        ll_sendfrom = (LinearLayout) rootView.findViewById(R.id.goods_sendfrom);
        ll_sendto = (LinearLayout) rootView.findViewById(R.id.goods_sendto);
        ll_sendtime = (LinearLayout) rootView.findViewById(R.id.goods_sendtime);
        ll_price = (LinearLayout) rootView.findViewById(R.id.goods_price);
        ll_image = (RelativeLayout) rootView.findViewById(R.id.goods_image);
        ll_receiver = (LinearLayout) rootView.findViewById(R.id.goods_receiver);
        ll_receiverphone = (LinearLayout) rootView.findViewById(R.id.goods_receiverphone);

        // Only the status and image cells react to taps.
        ll_status.setOnClickListener(this);
        ll_image.setOnClickListener(this);

        // updateCellArrow is called with false for each cell except status, which keeps its
        // default.
        Globalhelp.updateCellArrow(ll_name, false);
        Globalhelp.updateCellArrow(ll_type, false);
        Globalhelp.updateCellArrow(ll_weight, false);
        Globalhelp.updateCellArrow(ll_sendfrom, false);
        Globalhelp.updateCellArrow(ll_sendto, false);
        Globalhelp.updateCellArrow(ll_sendtime, false);
        Globalhelp.updateCellArrow(ll_price, false);
        Globalhelp.updateCellArrow(ll_image, false);
        Globalhelp.updateCellArrow(ll_receiver, false);
        Globalhelp.updateCellArrow(ll_receiverphone, false);

        Globalhelp.updateCellTitle(ll_status, "订单状态");
        Globalhelp.updateCellTitle(ll_name, "货物名称");
        Globalhelp.updateCellTitle(ll_type, "货物类型");
        Globalhelp.updateCellTitle(ll_weight, "重量(T)");
        Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
        Globalhelp.updateCellTitle(ll_sendto, "收货地址");
        Globalhelp.updateCellTitle(ll_sendtime, "发货时间");
        Globalhelp.updateCellTitle(ll_price, "参考价格");
        Globalhelp.updateCellTitle(ll_image, "照片");
        Globalhelp.updateCellTitle(ll_receiver, "联系人姓名");
        Globalhelp.updateCellTitle(ll_receiverphone, "联系人电话");

        // Must be a Delivery the caller put there; a missing entry makes the first read below
        // throw a NullPointerException.
        delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");

        // The stored int is used as an index into DeliveryStatue.values(), so it has to be a valid
        // ordinal. For example, the ordinal of Deliverying maps back to Deliverying before
        // statusDesc turns it into text.
        Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.values()[delivery.getStatus()]));
        Globalhelp.updateCellContent(ll_name, Globalhelp.checkNull(delivery.getName()));
        Globalhelp.updateCellContent(ll_type, Globalhelp.getPreferType(delivery.getType()));
        Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
        // The parts are joined with no separator: province, city, district, then the place name.
        Globalhelp.updateCellContent(ll_sendfrom,
        delivery.getSendFrom().getProvince() + delivery.getSendFrom().getCity()
                + delivery.getSendFrom().getDistrict() + delivery.getSendFrom().getName());
        Globalhelp.updateCellContent(ll_sendto,
                delivery.getSendTo().getProvince() + delivery.getSendTo().getCity()
                        + delivery.getSendTo().getDistrict() + delivery.getSendTo().getName());
        // Only the date is shown, in the year-month-day pattern.
        Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
        // A price unit of 0 formats per ton, 1 per cubic metre and any other value per piece. With one
        // decimal, 12.34 shows as "12.3元/吨".
        if(delivery.getPriceUnit() == 0)
            Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
        else
            Globalhelp.updateCellContent(ll_price, String.format(delivery.getPriceUnit() == 1 ? "%.1f元/方" : "%.1f元/件", delivery.getPrice()));
        // The photo's URL comes from getAVFileUrl and is shown inside the image cell.
        Globalhelp.updateCellImage(ll_image, Globalhelp.getAVFileUrl(delivery.getPhoto()));
        Globalhelp.updateCellContent(ll_receiver, Globalhelp.checkNull(delivery.getReceiverName()));
        Globalhelp.updateCellContent(ll_receiverphone, Globalhelp.checkNull(delivery.getReceiverPhone()));

        // Ids are compared ignoring case, and both the publisher and the current user must be
        // non-null. Because the status is compared as an ordinal, only states declared before
        // Deliverying keep the edit button.
        if(delivery.getPublisher().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId())
            && delivery.getStatus() < Delivery.DeliveryStatue.Deliverying.ordinal()){
            rightBtn.setText("编辑");
        }
        else{
            rightBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // Back is handed to the host activity's own click handler, so the host must be a
        // BenbenBaseActivity.
        if(resid == R.id.backbtn){
            ((BenbenBaseActivity) getActivity()).onClick(v);
        }
        if(resid == R.id.rightbtn){
            Intent i = new Intent(getActivity(), ActivityCommon.class);
            i.putExtra("driver_follow_type", String.valueOf(11));
            // The delivery goes back under the same key that onViewCreated reads, and then
            // ActivityCommon is started with follow type 11.
            BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
            ((BenbenBaseActivity) getActivity()).activityIn(i);
        }
        if(resid == R.id.goods_status){
            // Taps from anyone other than the publisher are ignored.
            if(!delivery.getPublisher().getObjectId().equalsIgnoreCase(BBUser.getCurrentUser().getObjectId()))
                return;
            //发货人修改订单状态
            String publisherId = delivery.getPublisher().getObjectId();
            String currentUserId = BBUser.getCurrentUser().getObjectId();
            if(!publisherId.equalsIgnoreCase(currentUserId))
                return;

            // The current status decides which dialog appears; from NoRecvOrder the only step
            // offered is to Deliverying.
            if(delivery.getStatus() == Delivery.DeliveryStatue.NoRecvOrder.ordinal()) {//未接单，可改为“已接单”
                new AlertDialog.Builder(getActivity())
                        .setTitle("修改订单状态")
                        .setMessage("已接单")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Only this copy's object id and new status are sent; the index is
                                // set on it but not passed to the request.
                                final Delivery update = new Delivery();
                                update.setObjectId(delivery.getObjectId());
                                update.setIndex(delivery.getIndex());
                                update.setStatus(Delivery.DeliveryStatue.Deliverying.ordinal());
                                // The loading indicator is hidden in the callback, whether the
                                // request succeeds or fails.
                                ToastInstance.ShowLoading1();
                                BenbenApplication.getInstance().benRequestManager.updateDeliveryStatus(update.getObjectId(),
                                        update.getStatus(),
                                        new BenRequestHandler() {
                                            @Override
                                            public void onRequestEnd4Object(Object obj, Exception ex) {
                                                ToastInstance.Hide();
                                                if (ex == null) {
                                                    // Local state changes only after the server accepts,
                                                    // so a failed request keeps the old status and its
                                                    // text.
                                                    delivery.setStatus(Delivery.DeliveryStatue.Deliverying.ordinal());
                                                    Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.Deliverying));
                                                    // Deliverying is not below Deliverying, so the edit
                                                    // button is hidden just as onViewCreated would hide
                                                    // it.
                                                    rightBtn.setVisibility(View.GONE);
                                                } else {
                                                    ToastInstance.ShowText("修改失败");
                                                }

                                            }

                                            @Override
                                            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                                            }
                                        });

                                // The dialog closes as soon as the request is sent, not when the
                                // reply arrives.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            // This check runs right after the first branch, and the status changes only inside a
            // network callback, so one tap opens at most one dialog.
            if(delivery.getStatus() == Delivery.DeliveryStatue.Deliverying.ordinal()){//配送中，可改为“已过期”
                new AlertDialog.Builder(getActivity())
                        .setTitle("修改订单状态")
                        .setMessage("已过期")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                final Delivery update = new Delivery();
                                update.setObjectId(delivery.getObjectId());
                                update.setIndex(delivery.getIndex());
                                update.setStatus(Delivery.DeliveryStatue.Expired.ordinal());
                                ToastInstance.ShowLoading1();
                                BenbenApplication.getInstance().benRequestManager.updateDeliveryStatus(update.getObjectId(),
                                        update.getStatus(),
                                        new BenRequestHandler() {
                                            @Override
                                            public void onRequestEnd4Object(Object obj, Exception ex) {
                                                ToastInstance.Hide();
                                                if (ex == null) {
                                                    // No button change is needed here, because a
                                                    // delivery in Deliverying already has its edit
                                                    // button hidden.
                                                    delivery.setStatus(Delivery.DeliveryStatue.Expired.ordinal());
                                                    Globalhelp.updateCellContent(ll_status, Delivery.statusDesc(Delivery.DeliveryStatue.Expired));
                                                } else {
                                                    ToastInstance.ShowText("修改失败");
                                                }

                                            }

                                            @Override
                                            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                                            }
                                        });

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        if(resid == R.id.goods_image){
            // Unlike the cell, which got a URL from getAVFileUrl, the photo object is passed to
            // largeImg as it is stored.
            Globalhelp.largeImg(getActivity(), delivery.getPhoto());
        }
    }
}
