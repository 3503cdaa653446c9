/*
 * A read-only detail screen for one delivery. onCreateView inflates the layout once and initViews
 * binds the fields. initViews takes the delivery id from the activity intent, or from the Delivery
 * stored in the application's intentParam, then requests benGetDeliveryProfile. When that request
 * succeeds, the returned Delivery replaces the field and updateView writes each value into the
 * widgets, mapping zero or missing values to placeholder text; a failure shows a toast instead.
 * The title bar's back button is the only click handled, and it leaves the host activity.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

/**
 * 我的配送
 */
public class FragmentMyGoodsDetail extends CubeFragment implements View.OnClickListener {
    private View root;
    private TextView editText_phone;
    private TextView editText_name;
    private TextView editText_sendCount;
    private TextView editText_sendName;
    private TextView editText_sendPrice;
    /**
     * First the object from intentParam or a new empty Delivery passed with the request; it is
     * replaced by the server's result on success.
     */
    private Delivery delivery;
    private TextView goods_state;
    private TextView goods_user;
    private TitleBar title_bar;
    private InputView send_from;
    private InputView send_to;
    private InputView car_lenght;
    private InputView car_type;
    private InputView contacts_name;
    private InputView contacts_phone;
    private InputView send_name;
    private InputView send_count;
    private InputView send_price;

    private TextView textView_from;
    private TextView textView_to;
    private TextView textView_lenght;
    private TextView textView_type;
    private TextView textView_time;

    private RadioGroup radioGroup_type;
    private RadioGroup radio_count_type;
    private RadioGroup main_radio;

    private CheckBox checkBox_changqi;
    private CheckBox checkBox_zongjia;
    private TextView edit_text;
    private String deliveryId = "";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because the view is built in the onCreateView override below.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and wired only once. When the fragment is reused, the cached
        // root is detached from its old parent, because a view can have only one parent.
        // removeView removes only root from that parent, leaving its other children in place.
        if (root == null) {
            root = inflater.inflate(R.layout.my_goods_detail, container, false);
            initViews();
        } else {
            final ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;

    }

    private void initViews() {
        goods_state = (TextView) root.findViewById(R.id.goods_state);

        goods_user = (TextView) root.findViewById(R.id.goods_user);
        goods_user.setOnClickListener(this);

        main_radio = (RadioGroup) root.findViewById(R.id.main_radio);
        // Defaults to the all-drivers option; updateView switches to my drivers when publishType
        // is 1.
        main_radio.check(R.id.radiobtn_all_driver);

        radioGroup_type = (RadioGroup) root.findViewById(R.id.radioGroup_type);
        radio_count_type = (RadioGroup) root.findViewById(R.id.radio_count_type);

        checkBox_changqi = (CheckBox) root.findViewById(R.id.checkBox_changqi);


        checkBox_zongjia = (CheckBox) root.findViewById(R.id.checkBox_zongjia);


        title_bar = (TitleBar) root.findViewById(R.id.title_bar);
        // Title bar clicks arrive in onClick, where only left_btn is acted on.
        title_bar.setTitlBarClickListener(this);

        send_from = (InputView) root.findViewById(R.id.send_from);
        // Each InputView row shows its value in an inner input_tv, so these fields hold those
        // inner text views rather than the rows.
        textView_from = (TextView) send_from.findViewById(R.id.input_tv);

        send_to = (InputView) root.findViewById(R.id.send_to);
        textView_to = (TextView) send_to.findViewById(R.id.input_tv);

        car_lenght = (InputView) root.findViewById(R.id.car_lenght);
        textView_lenght = (TextView) car_lenght.findViewById(R.id.input_tv);
        car_type = (InputView) root.findViewById(R.id.car_type);
        textView_type = (TextView) car_type.findViewById(R.id.input_tv);

        textView_time = (TextView) root.findViewById(R.id.textview_time);

        send_name = (InputView) root.findViewById(R.id.send_name);
        editText_sendName = (TextView) send_name.findViewById(R.id.input_tv);

        send_count = (InputView) root.findViewById(R.id.send_count);
        editText_sendCount = (TextView) send_count.findViewById(R.id.input_tv);

        send_price = (InputView) root.findViewById(R.id.send_price);
        editText_sendPrice = (TextView) send_price.findViewById(R.id.input_tv);

        contacts_name = (InputView) root.findViewById(R.id.contacts_name);
        editText_name = (TextView) contacts_name.findViewById(R.id.input_tv);

        contacts_phone = (InputView) root.findViewById(R.id.contacts_phone);
        editText_phone = (TextView) contacts_phone.findViewById(R.id.input_tv);

        edit_text = (TextView) root.findViewById(R.id.edit_text);


        // The intent extra is used first; if it is null or empty, the id comes from the Delivery
        // placed in the application's intentParam under activity_param.
        deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
        if (TextUtils.isEmpty(deliveryId)) {
            delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
            deliveryId = delivery.getObjectId();
        }
        getDeliveryDatail();
    }


    private void getDeliveryDatail() {
        Map<String, String> param = new HashMap<>();
        param.put("deliveryId", deliveryId);
        // The request takes a Delivery instance as its last argument, so an empty one is created
        // when none came through intentParam.
        if (delivery == null) {
            delivery = new Delivery();
        }
        BenbenApplication.getInstance().benRequestManager.request("benGetDeliveryProfile", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object rObject, AVException avException, Object userObject) {
                // On success the result replaces delivery and the widgets are refreshed; on
                // failure the old values stay and a toast is shown.
                if (avException == null) {
                    delivery = (Delivery) rObject;
                    updateView();
                } else {
                    ToastInstance.ShowText("数据获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList rObject, AVException avException, Object userObject) {

            }
        }, delivery);
    }

    private void updateView() {
        // The status is used as an ordinal of DeliveryStatue, with -1 read as ordinal 1; status 3,
        // for example, shows the text for values()[3].
        goods_state.setText("订单状态：" + Delivery.statusDesc(Delivery.DeliveryStatue.values()[delivery.getStatus() == -1 ? 1 : delivery.getStatus()]) + "");
        // The enterprise publisher's name is shown when present, otherwise the LC publisher's
        // name.
        goods_user.setText("发布者：" + (delivery.getPublisherEnt() == null ? delivery.getPublisherLC().getName() :
                delivery.getPublisherEnt().getName()));

        // Province, city, district and name are joined, then every literal null is stripped; a
        // null city turns Anull B into A B.
        String sendFrom = (delivery.getSendFrom().getProvince() + delivery.getSendFrom().getCity() + delivery.getSendFrom().getDistrict() + delivery.getSendFrom().getName()).replace("null", "");
        textView_from.setText(sendFrom);
        String sendTo = ((delivery.getSendTo().getProvince() + delivery.getSendTo().getCity() + delivery.getSendTo().getDistrict() + delivery.getSendTo().getName())).replace("null", "");
        textView_to.setText(sendTo);
        // deliveryType 0 checks full load and any other value checks bulk.
        if (delivery.getDeliveryType() == 0) {
            radioGroup_type.check(R.id.radio_full);
        } else {
            radioGroup_type.check(R.id.radio_bulk);
        }

        // A length of 0 is shown as 不限, otherwise the number as text.
        textView_lenght.setText(Globalhelp.checkNull(delivery.getLength() == 0 ? "不限" : delivery.getLength() + ""));

        // The type shows 不限 when checkNull yields an empty string.
        textView_type.setText(Globalhelp.checkNull(delivery.getTruckType()).equals("") ? "不限" : delivery.getTruckType());
        // Without a delivery date the current date is shown.
        textView_time.setText(DateUtil.getDate(delivery.getDeliverDate() == null ? new Date() : delivery.getDeliverDate()));
        editText_sendName.setText(delivery.getName());
        // A weight of 0 shows 待定 and a price of 0 shows 面议.
        editText_sendCount.setText(delivery.getWeight() == 0 ? "待定" : delivery.getWeight() + "");
        editText_sendPrice.setText(delivery.getPrice() == 0 ? "面议" : delivery.getPrice() + "");

        editText_name.setText(Globalhelp.checkNull(delivery.getReceiverName()));
        editText_phone.setText(Globalhelp.checkNull(delivery.getReceiverPhone()));

        edit_text.setText(Globalhelp.checkNull(delivery.getRemark()));
        // priceUnit 0 checks the dun option, 1 the fang option, and any other value the jian
        // option.
        if (delivery.getPriceUnit() == 0) {
            radio_count_type.check(R.id.radiobtn_dun);
        } else if (delivery.getPriceUnit() == 1) {
            radio_count_type.check(R.id.radiobtn_fang);
        } else {
            radio_count_type.check(R.id.radiobtn_jian);
        }
        // These two check boxes are only ever set to checked; when the flags are off they keep
        // their state from the layout.
        if (delivery.getIsPermanent()) {
            checkBox_changqi.setChecked(true);
        }
        if (delivery.getPriceType() == 1) {
            checkBox_zongjia.setChecked(true);

        }
        if (delivery.getPublishType() == 1) {
            main_radio.check(R.id.radiobtn_my_driver);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; it asks the host BenbenBaseActivity to
        // leave.
        int resId = v.getId();
        if (resId == R.id.left_btn) {
            ((BenbenBaseActivity) getActivity()).activityOut();
        }
    }
}
