/*
 * Shows one delivery's details and lets the user follow or unfollow it, call its receiver, open
 * the quote screen, or open its publisher's page. initViews takes the delivery id from the intent
 * or from the shared intentParam map. It fills the cells from a cached JSON copy when one exists,
 * and otherwise from benGetDeliveryProfile, whose reply is then cached under "delivery" plus the
 * id. Alongside this it asks whether the delivery is followed and fetches the user's own quote;
 * these set the follow button's tag and the price button's text. onClick reads that state: the tag
 * picks the follow action, and delivery and quote are handed to the quote screen through
 * intentParam.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUtils;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverGoodsDetail extends CubeFragment implements View.OnClickListener
{
    // all views
    private View root;
    RelativeLayout ll_image;
    Button followBtn;
    private Button price_btn;
    /**
     * Each is a reusable cell layout whose title, content, arrow and image are set through
     * Globalhelp.
     */
    LinearLayout ll_publisher, ll_name, ll_type, ll_weight, ll_sendfrom, ll_sendto, ll_sendtime, ll_price;

    // data variables
    Delivery delivery = new Delivery();
    /**
     * Stays null until getMyQuote answers. A price-button click before then passes null on as
     * activity_param2.
     */
    private Quote quote;
    /**
     * Read once from the intent and passed unchanged to the quote screen.
     */
    private boolean isReceived = false;
    private String deliveryId = "";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns null; the view is built by the onCreateView override below.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is inflated and wired only once per fragment instance. When the view is created
        // again, the same root is reused so the loaded data stays on screen, but it must first be
        // detached, because a view can have only one parent.
        if (root == null)
        {
            root = inflater.inflate(R.layout.fragment_goods_detail, container, false);
            initViews();
        }
        else
        {
            // Only root is removed from that parent; its other children stay.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
                parent.removeView(root);
        }
        return root;
    }

    private void initViews()
    {
        root.findViewById(R.id.backbtn).setOnClickListener(this);
        root.findViewById(R.id.followbtn).setOnClickListener(this);
        root.findViewById(R.id.contactbtn).setOnClickListener(this);
        price_btn = (Button) root.findViewById(R.id.pricebtn);
        price_btn.setOnClickListener(this);
        followBtn = (Button) root.findViewById(R.id.followbtn);
        // Tag "1" means not followed and "2" means followed. onClick picks the action from the
        // tag, not from the button text.
        followBtn.setTag("1");
        isReceived = getActivity().getIntent().getBooleanExtra("is_received", false);

        ll_publisher = (LinearLayout)root.findViewById(R.id.goods_publisher);
        ll_publisher.setOnClickListener(this);
        ll_name = (LinearLayout)root.findViewById(R.id.goods_name);
        ll_type = (LinearLayout)root.findViewById(R.id.goods_type);
        ll_weight = (LinearLayout)root.findViewById(R.id.goods_weight);
        ll_sendfrom = (LinearLayout)root.findViewById(R.id.goods_sendfrom);
        ll_sendto = (LinearLayout)root.findViewById(R.id.goods_sendto);
        ll_sendtime = (LinearLayout)root.findViewById(R.id.goods_sendtime);
        ll_price = (LinearLayout)root.findViewById(R.id.goods_price);
        ll_image = (RelativeLayout)root.findViewById(R.id.goods_image);
        // The arrow is turned off on every cell except ll_publisher, which is the only clickable
        // cell.
        Globalhelp.updateCellArrow(ll_name, false);
        Globalhelp.updateCellArrow(ll_type, false);
        Globalhelp.updateCellArrow(ll_weight, false);
        Globalhelp.updateCellArrow(ll_sendfrom, false);
        Globalhelp.updateCellArrow(ll_sendto, false);
        Globalhelp.updateCellArrow(ll_sendtime, false);
        Globalhelp.updateCellArrow(ll_price, false);
        Globalhelp.updateCellArrow(ll_image, false);
        Globalhelp.updateCellTitle(ll_publisher, "发布者");
        Globalhelp.updateCellTitle(ll_name, "货物名称");
        Globalhelp.updateCellTitle(ll_type, "货物类型");
        Globalhelp.updateCellTitle(ll_weight, "重量(T)");
        Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
        Globalhelp.updateCellTitle(ll_sendto, "收货地址");
        Globalhelp.updateCellTitle(ll_sendtime, "发货时间");
        Globalhelp.updateCellTitle(ll_price, "参考价格");
        Globalhelp.updateCellTitle(ll_image, "照片");

        // The intent extra wins. Only when it is empty does the passed delivery replace the
        // initialized one and supply deliveryId, so it must then be non-null.
        deliveryId = getActivity().getIntent().getStringExtra("deliveryId");
        if(TextUtils.isEmpty(deliveryId))
        {
            delivery = (Delivery) BenbenApplication.getInstance().intentParam.get("activity_param");
            deliveryId = delivery.getObjectId();
        }

        // Key example: deliveryId "abc" reads the entry "deliveryabc", the same key
        // getDeliveryDatail saves under.
        String cacheString = CacheManager.getIntance(getActivity()).getStringCache("delivery" +deliveryId);
        if(TextUtils.isEmpty(cacheString))
        {
            getDeliveryDatail();
        }
        else
        {
            if (delivery == null)
                delivery = new Delivery();
            // The cached JSON is copied into the existing delivery object, so a cached delivery
            // triggers no profile request and may be as old as its cache entry.
            AVUtils.copyPropertiesFromJsonStringToAVObject(cacheString,delivery);
            updateView();
        }
        // Runs whether or not the cache was hit. Only a true answer changes the button, so an
        // error or a false answer keeps the "1" tag set above.
        BenbenApplication.getInstance().benRequestManager.deliveryIsFollowed(deliveryId, new BenRequestHandler()
        {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex)
            {
                if (ex == null)
                {
                    Boolean ret = (Boolean) obj;
                    if (ret)
                    {
                        followBtn.setText("取消关注");
                        followBtn.setTag("2");
                    }
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex)
            {

            }
        });

        // check quote price and set btn text
        BenbenApplication.getInstance().benRequestManager.getMyQuote(deliveryId, new BenRequestHandler()
        {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex)
            {
                if (ex == null)
                {
                    quote = (Quote) obj;
                    // An empty object id means the user has not quoted yet. Only the label changes
                    // between the two cases; quote is kept in both for the price screen.
                    if (TextUtils.isEmpty(quote.getObjectId()))
                        price_btn.setText("报价");
                    else
                        price_btn.setText("已报价");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex)
            {

            }
        });
    }

    private void getDeliveryDatail()
    {
        final Map param = new HashMap();
        param.put("deliveryId",deliveryId);
        // Makes sure request receives a non-null Delivery as its last argument.
        if(delivery == null)
        {
            delivery = new Delivery();
        }
        BenbenApplication.getInstance().benRequestManager.request("benGetDeliveryProfile", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object backObj)
            {
                if(ex == null && obj != null)
                {
                    // On success the returned object replaces delivery, the cells are refilled,
                    // and the raw backObj is cached under the key initViews reads.
                    delivery = (Delivery) obj;
                    updateView();
                    CacheManager.getIntance(getActivity()).saveCache(backObj, "delivery"+deliveryId);
                }
                else if(ex != null)
                {
                    ToastInstance.ShowText("数据获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj)
            {

            }
        },delivery);
    }

    private void updateView()
    {
        if (delivery != null)
        {
            // a delivery may be published by an enterprise instead of a logistics center
            if (delivery.getPublisherLC() != null)
                Globalhelp.updateCellContent(ll_publisher, delivery.getPublisherLC().getName());
            Globalhelp.updateCellContent(ll_name, delivery.getName());
            // Type 1 shows the first label; any other value shows the second.
            Globalhelp.updateCellContent(ll_type, (delivery.getType()== 1 ? "泡货" : "重货"));
            Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
            Globalhelp.updateCellContent(ll_sendfrom, Globalhelp.getAddressName(delivery.getSendFrom()));
            Globalhelp.updateCellContent(ll_sendto, Globalhelp.getAddressName(delivery.getSendTo()));
            Globalhelp.updateCellContent(ll_sendtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
            // The price is printed with one decimal, for example 12.34 becomes "12.3". priceUnit 1
            // appends the first unit suffix, and any other value appends the second.
            if(delivery.getPriceUnit() == 1)
            {
                Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
            }
            else
            {
                Globalhelp.updateCellContent(ll_price, String.format("%.1f元/千克", delivery.getPrice()));
            }
            Globalhelp.updateCellImage(ll_image, Globalhelp.getAVFileUrl(delivery.getPhoto()));
        }
    }

    @Override
    public void onClick(View v)
    {
        // These are separate ifs, but each view has its own id, so at most one branch runs per
        // click.
        int resid = v.getId();
        if (resid == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
        if (resid == R.id.followbtn)
        {
            final String tag = (String) followBtn.getTag();
            // Tag "1" sends action 1 and any other tag sends 0. The captured tag lets the callback
            // update the button for the action that was actually sent.
            int action = 0;
            if (tag.equalsIgnoreCase("1"))
                action = 1;
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.followDelivery(delivery.getObjectId(), action, null, new BenRequestHandler()
            {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex)
                {
                    ToastInstance.Hide();
                    if (ex == null)
                    {
                        if (tag.equalsIgnoreCase("1"))
                        {
                            ToastInstance.ShowText("关注成功");
                            followBtn.setText("取消关注");
                            followBtn.setTag("2");
                            // Both outcomes set the application-wide IsHuoyuanInfoRefresh flag.
                            BenbenApplication.IsHuoyuanInfoRefresh = true;
                        }
                        else
                        {
                            ToastInstance.ShowText("取消关注成功");
                            followBtn.setText("关注");
                            followBtn.setTag("1");
                            BenbenApplication.IsHuoyuanInfoRefresh = true;
                        }
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex)
                {

                }
            });
        }

        if (resid == R.id.contactbtn)
        {
            // The call is placed only when turnAutnPop returns false.
            if (Utils.turnAutnPop(getActivity()))
            {
                // if need auth, don't continue
            }
            else
            {
                Globalhelp.callActivity(getActivity(), delivery.getReceiverPhone());
            }
        }

        if (resid == R.id.pricebtn)
        {
            if (Utils.turnAutnPop(getActivity()))
            {
                // if need auth, don't continue
            }
            else
            {
                Intent intent = new Intent(getActivity(), ActivityDriverGoodsPostPrice.class);
                intent.putExtra("is_received", isReceived);
                BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                // delivery and quote go through the shared intentParam map under two keys and must
                // be put there before activityIn. quote may still be null if getMyQuote has not
                // answered.
                BenbenApplication.getInstance().intentParam.put("activity_param2", quote);
                ((BenbenBaseActivity) getActivity()).activityIn(intent);
            }
        }

        // A set logistics center is opened first, otherwise the enterprise; if neither is set, the
        // click does nothing.
        if (resid == R.id.goods_publisher)
        {
            if (delivery.getPublisherLC() != null)
            {
                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                intent.putExtra("driver_follow_type", String.valueOf(8));
                // This is the same route FragmentDriverFindWuliubu uses for a tapped center, but
                // with the flags {false, true} instead of {true, true}.
                intent.putExtra("activity_param", new boolean[]{false, true});
                BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherLC());
                ((BenbenBaseActivity)getActivity()).activityIn(intent);
            }
            else if (delivery.getPublisherEnt() != null)
            {
                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                // The enterprise route passes no boolean-array extra.
                intent.putExtra("driver_follow_type", String.valueOf(13));
                BenbenApplication.getInstance().intentParam.put("activity_param", delivery.getPublisherEnt());
                ((BenbenBaseActivity)getActivity()).activityIn(intent);
            }
        }
    }
}
