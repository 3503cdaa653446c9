/*
 * Shows the detail page for one freight delivery. It takes the delivery id from the launching
 * intent or from the application's shared intentParam map, then sends two independent requests:
 * one loads the delivery profile and one asks whether the delivery has been forwarded. When the
 * profile arrives, updateView fills the labels and getFollowStatus asks whether the publishing
 * enterprise is followed. The results are kept in fields and in the follow button's tag, and
 * onClick reads them to choose between forwarding, opening the forwarded copy, toggling follow,
 * calling the receiver or opening the publisher's page.
 */
package com.zalvenex.commonlib.ui.fragment_new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.widget.CommonButton;
import com.zalvenex.commonlib.ui.widget.LineView;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class FragmentWuliubuGoodsDetailNew extends BaseFragment implements View.OnClickListener {

    private TitleBar titleBar;
    private View rank_layout;
    private View root;
    private LineView line_view;
    private TextView tv_goods_title;
    private Button check_delivery_btn;
    private TextView tv_goods_price, tv_car_lenght, tv_car_type, tv_name, tv_phone;
    private TextView tv_wuliubu_name, tv_location, tv_remark, tv_goods_weight, tv_goods_type;
    private TextView tv_time;
    private CommonButton btn_left, btn_right,tv_follow;
    /**
     * delivery holds the profile most recently loaded; forwardedDelivery stays null unless the
     * forward check returns a delivery object instead of a Boolean.
     */
    private Delivery delivery,forwardedDelivery;
    /**
     * Set to true only by a successful forward check; the btn_left click reads it before using
     * forwardedDelivery.
     */
    private boolean forwardStatusKnown;
    private String deliveryId = "";
    /**
     * Assigned in getFollowStatus only when the delivery has a publisher enterprise; the follow
     * toggle sends this id.
     */
    private String entId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and wired once and reused; a reused root is first detached
        // from its old parent, because an Android view can have only one parent and the container
        // would reject it otherwise.
        if(root == null){
            root = inflater.inflate(R.layout.fragment_wuliubu_goods_detail_new, container, false);
            initViews();
        }else{

            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);
        rank_layout = root.findViewById(R.id.rank_layout);
        line_view = (LineView) root.findViewById(R.id.line_view);
        tv_goods_title = (TextView) root.findViewById(R.id.tv_goods_title);
        tv_goods_price = (TextView) root.findViewById(R.id.tv_goods_price);
        tv_car_lenght = (TextView) root.findViewById(R.id.tv_car_lenght);
        tv_car_type = (TextView) root.findViewById(R.id.tv_car_type);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        tv_phone = (TextView) root.findViewById(R.id.tv_phone);
        tv_wuliubu_name = (TextView) root.findViewById(R.id.tv_wuliubu_name);
        tv_location = (TextView) root.findViewById(R.id.tv_location);
        tv_remark = (TextView) root.findViewById(R.id.tv_remark);
        tv_goods_weight = (TextView) root.findViewById(R.id.tv_goods_weight);
        tv_goods_type = (TextView) root.findViewById(R.id.tv_goods_type);
        tv_time = (TextView) root.findViewById(R.id.tv_time);
        btn_left = (CommonButton) root.findViewById(R.id.btn_left);
        btn_right = (CommonButton) root.findViewById(R.id.btn_right);
        check_delivery_btn = (Button)root.findViewById(R.id.check_delivery_btn);
        tv_follow = (CommonButton)root.findViewById(R.id.tv_follow);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        // The intent extra wins; when it is null or empty, a Delivery must be stored under
        // "activity_param" in intentParam, since its objectId is read without a null check.
        deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
        if(TextUtils.isEmpty(deliveryId))
        {
            delivery = (Delivery)BenbenApplication.getInstance().intentParam.get("activity_param");
            deliveryId = delivery.getObjectId();
        }
        // The two requests go out back to back, and their callbacks may arrive in either order;
        // neither callback reads the other's result.
        getDeliveryDatail();
        getForwardStatus();
    }

    /**
     * Without a publisher enterprise the follow button's tag is never set, so a later follow click
     * returns early at the null-tag check.
     */
    private void getFollowStatus() {
        if (delivery.getPublisherEnt() == null) {
            return;
        }
        entId = delivery.getPublisherEnt().getObjectId();
        BenbenApplication.getInstance().benRequestManager.isEnterpriseFollowed(entId, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object resultObject, final Exception e) {
                if(e==null){
                    // The tag written here ("1" for followed, "0" for not) is the state the follow
                    // click reads to decide which way to toggle.
                    Boolean bool =  (Boolean)resultObject;
                    if(bool){
                        tv_follow.setBtn_text("已关注");
                        tv_follow.setBackgroundResource(R.drawable.bg_gray_999999);
                        tv_follow.setTag("1");
                    }else{
                        tv_follow.setBtn_text("关注");
                        tv_follow.setBackgroundResource(R.drawable.bg_fe9200_yellow);
                        tv_follow.setTag("0");
                    }

                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList results, Exception e) {

            }
        });
    }

    private void getForwardStatus(){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("deliveryId", deliveryId);
        BenbenApplication.getInstance().benRequestManager.request("benDeliveryIsForwarded", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object resultObject, AVException e, Object requestObj) {
                if (e == null) {
                    forwardStatusKnown = true;
                    // A Boolean result is read as "not forwarded"; any other successful result is
                    // treated as the forwarded delivery's field map. On an error
                    // forwardStatusKnown stays false, so the btn_left click asks again.
                    if(resultObject instanceof Boolean)
                    {
                        btn_left.setBtn_text("转发");
                    }
                    else
                    {
                        forwardedDelivery = new Delivery();
                        forwardedDelivery.parseObject((HashMap<String, Object>) resultObject);
                        btn_left.setBtn_text("已转发");
                    }


                }
                else
                {
                    ToastInstance.ShowText("数据获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList results, AVException e, Object requestObj) {
            }
        });

    }

    // 获取订单详情
    private void getDeliveryDatail() {
        DialogManager.getIntance().showProgressDialog(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("deliveryId", deliveryId);
        // An empty Delivery is created when none came through intentParam and is passed as the
        // request's last argument; on success the field is replaced by the returned object.
        if (delivery == null) {
            delivery = new Delivery();
        }
        BenbenApplication.getInstance().benRequestManager.request("benGetDeliveryProfile", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object resultObject, AVException e, Object requestObj) {
                DialogManager.getIntance().dimissDialog();
                if (e == null) {
                    delivery = (Delivery)resultObject;
                    // updateView runs before getFollowStatus, and both read the delivery just
                    // assigned.
                    updateView();
                    getFollowStatus();
                } else {
                    ToastInstance.ShowText("数据获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList results, AVException e, Object requestObj) {
            }
        }, this.delivery);
    }

    private void updateView() {
        // The check button gets its listener only here, so it does nothing until a profile has
        // loaded and the publisher fields its click reads are available.
        check_delivery_btn.setOnClickListener(this);
        tv_goods_title.setText(Globalhelp.checkNull(delivery.getName()));
        if (delivery.getPublisherEnt() != null) {
            Date start = delivery.getPublisherEnt().getCreatedAt();
            // Age of the publishing enterprise in days; for example, an enterprise created 30 days
            // ago shows "上线历史:30天".
            int days = Utils.daysBetween(start,new Date());
            tv_time.setText("上线历史:"+days+"天");
        }
        // priceUnit picks the weight suffix: 0 gives 吨, 1 gives 方, and any other value gives 件. A
        // weight of 0 shows 不限 whatever the unit.
        if (delivery.getPriceUnit() == 0) {
            tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery.getWeight() + "吨");
        } else if (delivery.getPriceUnit() == 1) {
            tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery.getWeight() + "方");
        } else {
            tv_goods_weight.setText(delivery.getWeight() == 0 ? "不限" : delivery.getWeight() + "件");
        }
        //0:整车,其他:散货
        if (delivery.getDeliveryType() == 0) {
            tv_goods_type.setText("整车");
        } else {
            tv_goods_type.setText("散货");
        }
        // priceType 0 is a per-unit price, with the unit suffix chosen by priceUnit as above; any
        // other type is a total in 元. A price of 0 shows 面议 in both branches, so priceType 3 with
        // price 0 gives 面议.
        if (delivery.getPriceType() == 0) {
            if( delivery.getPrice() != 0){
                if (delivery.getPriceUnit() == 0) {
                    tv_goods_price.setText(Globalhelp.getDoubleOne(delivery.getPrice()) + "元/吨");
                } else if (delivery.getPriceUnit() == 1) {
                    tv_goods_price.setText(Globalhelp.getDoubleOne(delivery.getPrice()) + "元/方");
                } else {
                    tv_goods_price.setText(Globalhelp.getDoubleOne(delivery.getPrice()) + "元/件");
                }
            }else{
                tv_goods_price.setText("面议");
            }
        } else {
            if( delivery.getPrice() != 0){
                tv_goods_price.setText(Globalhelp.getDoubleOne(delivery.getPrice()) + "元");
            }else{
                tv_goods_price.setText("面议");
            }

        }
        tv_car_lenght.setText(Globalhelp.checkNull((delivery.getLength() == 0) ? "车长不限" : delivery.getLength() + ""));
        // An empty truck type and the literal 不限 both show 车型不限.
        tv_car_type.setText(Globalhelp.checkNull((delivery.getTruckType().equals("") || delivery.getTruckType().equals("不限")) ? "车型不限" : delivery.getTruckType()));
        tv_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));
        tv_phone.setText(Globalhelp.checkNull(delivery.getReceiverPhone()));
        // The enterprise name is used when an enterprise is set; otherwise the publisher LC's name
        // is used, which is then expected to be present.
        tv_wuliubu_name.setText(Globalhelp.checkNull((delivery.getPublisherEnt() == null) ? delivery.getPublisherLC().getName() : delivery.getPublisherEnt().getName()));
        // 未知 is shown when there is no enterprise or its address is null or empty.
        tv_location.setText((delivery.getPublisherEnt() == null || Globalhelp.checkNull(delivery.getPublisherEnt().getAddress()).equals("")) ? "未知" : delivery.getPublisherEnt().getAddress());
        tv_remark.setText(Globalhelp.checkNull(delivery.getRemark()).equals("") ? "联系时请说明货源来自己奔奔物流" : delivery.getRemark());
        line_view.setAddress(delivery.getSendFrom(), delivery.getSendTo(),delivery);
        // The rank badges are drawn only for enterprise publishers; for LC publishers rank_layout
        // keeps its layout state.
        if (delivery.getPublisherEnt() != null) {
            Globalhelp.updateCellRankBig(rank_layout,delivery.getPublisherEnt().getRank());
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The branches are separate ifs rather than else-ifs, but each compares one view id, so a
        // click runs at most one of them. left_btn is the title bar's back button.
        if(id == R.id.left_btn){
            ((BenbenBaseActivity) getActivity()).activityOut();
        }
        if(id == R.id.check_delivery_btn){
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            // The number 184 is passed as driver_follow_type. is_lc is true when there is no
            // enterprise, and bind_id then takes the publisher LC's id.
            intent.putExtra("driver_follow_type", String.valueOf(184));
            boolean isLc = delivery.getPublisherEnt() == null;
            intent.putExtra("is_lc",isLc);
            intent.putExtra("bind_id",isLc ? delivery.getPublisherLC().getObjectId() : delivery.getPublisherEnt().getObjectId());
            ((BenbenBaseActivity) getActivity()).activityIn(intent);
        }

        if(id == R.id.tv_follow){
            // When turnAutnPop returns true, the action is abandoned; every action button except
            // back and check runs this check first.
            if (Utils.turnAutnPop(getActivity())) {
                return;
            }
            // A tag of "0" means a follow request (true), and "1" means an unfollow request
            // (false).
            boolean bfollow = false;
            String flag = (String)tv_follow.getTag();
            if (flag == null) {
                return;
            }
            if(flag.equals("0")){
                bfollow = true;
            }
            // Only the AppLC client type sends the follow change; for other client types the click
            // has no effect.
            if (PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {
                ToastInstance.ShowLoading1();
                // The direction is copied into a final local for the callback. The button and tag
                // change only after a successful reply, so the tag keeps matching the server's
                // answer.
                final boolean b = bfollow;
                BenbenApplication.getInstance().benRequestManager.addContractedEnterprise(entId, bfollow,new BenRequestHandler() {
                    @Override
                    public void onRequestEnd4Object(Object resultObject, Exception e) {
                        ToastInstance.Hide();
                        if(e==null)
                        {
                            if(b)
                            {
                                tv_follow.setBtn_text("已关注");
                                tv_follow.setBackgroundResource(R.drawable.bg_gray_999999);
                                tv_follow.setTag("1");
                            }else
                            {
                                tv_follow.setBtn_text("关注");
                                tv_follow.setBackgroundResource(R.drawable.bg_fe9200_yellow);
                                tv_follow.setTag("0");
                            }
                        }else{
                            // On failure the button stays as it was, and the toast names the
                            // direction that failed.
                            if (b) {
                                ToastInstance.ShowText("关注失败");
                            } else {
                                ToastInstance.ShowText("取消关注失败");
                            }
                        }

                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList results, Exception e) {

                    }
                });
            }
        }
        if(id == R.id.btn_left){
            if (Utils.turnAutnPop(getActivity())) {
                return;
            }
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            // With no forwarded delivery, the current delivery is handed over through intentParam
            // for forwarding. Otherwise only the forwarded delivery's id is passed. Until the
            // forward status has been read, it is requested again instead.
            if(!forwardStatusKnown)
            {
                // While the status is unknown, this click only re-requests it and does not
                // navigate; a later click uses the answer.
                getForwardStatus();
            }
            else if(forwardedDelivery == null)
            {
                // The number 169 is passed as driver_follow_type; the receiving screen reads the
                // delivery from intentParam under "activity_param".
                intent.putExtra("driver_follow_type", String.valueOf(169));
                BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                ((BenbenBaseActivity) getActivity()).activityIn(intent);
            }
            else
            {
                //去查看转发的信息
                intent.putExtra("driver_follow_type", String.valueOf(12));
                // The number 12 is passed as driver_follow_type, and the forwarded copy is
                // identified by its objectId in the same "deliveryId" extra this fragment reads at
                // startup.
                intent.putExtra("deliveryId",forwardedDelivery.getObjectId());
                ((BenbenBaseActivity) getActivity()).activityIn(intent);
            }

        }
        if(id == R.id.btn_right){
            if (Utils.turnAutnPop(getActivity())) {
                return;
            }
            // Passes the receiver's phone number from the loaded profile to
            // Globalhelp.callActivity.
            Globalhelp.callActivity(getActivity(), delivery.getReceiverPhone());
        }
    }
}
