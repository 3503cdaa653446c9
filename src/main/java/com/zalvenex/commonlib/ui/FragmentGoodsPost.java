/*
 * Runs a form for posting or editing a freight delivery. Each field lives in the shared `delivery`
 * object. onViewCreated either builds a fresh Delivery with defaults or copies the one stored in
 * the application's intentParam map under "activity_param"; bAddMode records which case applied.
 * Tapping a cell opens an input activity, a list dialog, a date picker or a photo source dialog.
 * Results arrive through onActivityResult or the dialog callbacks, which write into `delivery` and
 * then call updateData to redraw every cell. The right title button checks the required fields and
 * sends `delivery` through publishDelivery.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import in.srain.cube.app.CubeFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vv.cc.tt.misc.ToastInstance;

/**
 * Handles clicks for the two title buttons and every form cell. onClick tests the view id with a
 * chain of separate if statements rather than else-if, so at most one branch matches a given id.
 */
public class FragmentGoodsPost extends CubeFragment implements View.OnClickListener {

    /**
     * Working copy that every cell edits and publishDelivery sends. It is replaced wholesale by
     * sendNewDelivery after a successful add when the user chooses to continue.
     */
    Delivery delivery;
    /**
     * The Delivery handed in by the caller. It is read only in onViewCreated, where its fields are
     * copied into `delivery`.
     */
    private Delivery deliveryOrign;

    LinearLayout ll_publishtime;
    LinearLayout ll_name;
    LinearLayout ll_weight;
    LinearLayout ll_sendfrom;
    LinearLayout ll_sendto;
    LinearLayout ll_type;
    LinearLayout ll_price;
    LinearLayout ll_tips;
    LinearLayout ll_timelimit;
    LinearLayout ll_receiver;
    LinearLayout ll_receiverphone;
    RelativeLayout rl_uploadphoto;
    /**
     * True when no Delivery was handed in. It sets the right button label and chooses between the
     * post-publish dialog and the edit-success exit.
     */
    boolean bAddMode;
    private Button rightBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means no parent applies the layout root's layout_ attributes
        // at inflate time.
        return inflater.inflate(R.layout.fragment_goods_post, null);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because the view is built in onCreateView above.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button is routed through this fragment's onClick, which passes it on to the
        // hosting BenbenBaseActivity.
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        rightBtn = (Button) view.findViewById(R.id.rightbtn);
        rightBtn.setOnClickListener(this);

        ll_publishtime = (LinearLayout) view.findViewById(R.id.goods_publishtime);
        ll_name = (LinearLayout) view.findViewById(R.id.goods_name);
        ll_weight = (LinearLayout) view.findViewById(R.id.goods_weight);
        ll_sendfrom = (LinearLayout) view.findViewById(R.id.goods_sendfrom);
        ll_sendto = (LinearLayout) view.findViewById(R.id.goods_sendto);
        ll_type = (LinearLayout) view.findViewById(R.id.goods_type);
        ll_price = (LinearLayout) view.findViewById(R.id.goods_price);
        rl_uploadphoto = (RelativeLayout) view.findViewById(R.id.goods_uploadphoto);
        ll_tips = (LinearLayout) view.findViewById(R.id.goods_tips);
        ll_timelimit = (LinearLayout) view.findViewById(R.id.goods_timelimit);
        ll_receiver = (LinearLayout) view.findViewById(R.id.goods_receiver);
        ll_receiverphone = (LinearLayout) view.findViewById(R.id.goods_receiverphone);

        // Every cell shares this listener, and onClick tells them apart by resource id, so each id
        // used below must match the layout.
        ll_publishtime.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_weight.setOnClickListener(this);
        ll_sendfrom.setOnClickListener(this);
        ll_sendto.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        rl_uploadphoto.setOnClickListener(this);
        ll_tips.setOnClickListener(this);
        ll_timelimit.setOnClickListener(this);
        ll_receiver.setOnClickListener(this);
        ll_receiverphone.setOnClickListener(this);

        // Titles are set once here. updateData later fills in only the content part of each cell.
        Globalhelp.updateCellTitle(ll_publishtime, "发货时间");
        Globalhelp.updateCellTitle(ll_name, "货物名称");
        Globalhelp.updateCellTitle(ll_type, "货物类型");
        Globalhelp.updateCellTitle(ll_weight, "重量(T)");
        Globalhelp.updateCellTitle(ll_sendfrom, "发货地址");
        Globalhelp.updateCellTitle(ll_sendto, "收货地址");
        Globalhelp.updateCellTitle(rl_uploadphoto, "上传照片");
        Globalhelp.updateCellTitle(ll_price, "参考价格");
        Globalhelp.updateCellTitle(ll_tips, "赏金/小费");
        Globalhelp.updateCellTitle(ll_timelimit, "时间限制");
        Globalhelp.updateCellTitle(ll_receiver, "联系人姓名");
        Globalhelp.updateCellTitle(ll_receiverphone, "联系人电话");


        // The caller leaves the Delivery to edit in the application-wide intentParam map under
        // "activity_param". A null value means a new post.
        deliveryOrign = (Delivery)BenbenApplication.getInstance().intentParam.get("activity_param");
        if ( deliveryOrign == null ) {
            sendNewDelivery();

            bAddMode = true;
        }
        else {
            bAddMode = false;

            // Edits go into a separate Delivery object that carries the same objectId as the
            // original. Changes reach deliveryOrign only if publishDelivery writes them back.
            delivery = new Delivery();

            delivery.setObjectId(deliveryOrign.getObjectId());
            delivery.setDeliverDate(deliveryOrign.getDeliverDate());
            delivery.setName(deliveryOrign.getName());
            delivery.setType(deliveryOrign.getType());
            delivery.setSendFrom(deliveryOrign.getSendFrom());
            delivery.setSendTo(deliveryOrign.getSendTo());
            delivery.setPrice(deliveryOrign.getPrice());
            delivery.setPriceUnit(deliveryOrign.getPriceUnit());
            delivery.setWeight(deliveryOrign.getWeight());
            delivery.setPhoto(deliveryOrign.getPhoto());
            delivery.setReceiverName(deliveryOrign.getReceiverName());
            delivery.setReceiverPhone(deliveryOrign.getReceiverPhone());
            delivery.setValidHour(deliveryOrign.getValidHour());
            delivery.setPublisher(deliveryOrign.getPublisher());

        }

        // "发布" (publish) labels the add case and "修改" (modify) labels the edit case.
        if ( bAddMode)
            rightBtn.setText("发布");
        else
            rightBtn.setText("修改");


        // This must run after `delivery` is assigned in both branches, since updateData
        // dereferences it for every cell.
        updateData();
    }

    /**
     * Builds a new Delivery with defaults: name "未知", type 1, and contact name and phone taken
     * from the saved user name and the current user's username. The publisher is a fresh BBUser
     * that carries only the current user's objectId. It relies on BBUser.getCurrentUser() being
     * non-null, otherwise a NullPointerException is thrown.
     */
    private void sendNewDelivery() {
        delivery = new Delivery();

        delivery.setName("未知");
        delivery.setType(1);
        delivery.setReceiverName(SettingUtil.getUserName());
        delivery.setReceiverPhone(BBUser.getCurrentUser().getUsername());

        BBUser user = new BBUser();
        user.setObjectId(BBUser.getCurrentUser().getObjectId());

        delivery.setPublisher(user);
    }


    /**
     * Redraws every cell from delivery. The tips cell is not touched here, so text set on it in
     * onActivityResult survives later redraws; 继续发布 clears it.
     */
    void updateData() {
        // The delivery date is shown in yyyy-MM-dd form. It is set only by the date picker or
        // copied from the original.
        Globalhelp.updateCellContent(ll_publishtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
        Globalhelp.updateCellContent(ll_name, delivery.getName());
        // The stored type is 1-based, and getPreferType turns it into the display label. The type
        // dialog below stores the list index plus one.
        Globalhelp.updateCellContent(ll_type, Globalhelp.getPreferType(delivery.getType()));
        Globalhelp.updateCellContent(ll_sendfrom, Globalhelp.getAddressName(delivery.getSendFrom()));
        Globalhelp.updateCellContent(ll_sendto, Globalhelp.getAddressName(delivery.getSendTo()));

        // getWeight() is an int, so its string form is never "0.0" and the weight is shown as its
        // number. Every call to updateData applies this, including the call made before publishing.
        if ( !String.valueOf(delivery.getWeight()).equals("0.0") ) {
            Globalhelp.updateCellContent(ll_weight, String.valueOf(delivery.getWeight()));
        }
        else {
            Globalhelp.updateCellContent(ll_weight, "未知");
            delivery.setWeight(0);
        }

        // A price of 0 means negotiable ("面议"). priceUnit 0 is per ton, 1 per cubic metre and any
        // other unit per piece (as the price editor returns them). Price 120 with unit 0 shows "120.0元/吨".
        if ( delivery.getPrice() == 0 ) {
            Globalhelp.updateCellContent(ll_price, "面议");
        }
        else if ( delivery.getPriceUnit() == 0 ) {
            Globalhelp.updateCellContent(ll_price, String.format("%.1f元/吨", delivery.getPrice()));
        } else {
            Globalhelp.updateCellContent(ll_price, String.format(delivery.getPriceUnit() == 1 ? "%.1f元/方" : "%.1f元/件", delivery.getPrice()));
        }

        Globalhelp.updateCellImage(rl_uploadphoto, Globalhelp.getAVFileUrl(delivery.getPhoto()));
        Globalhelp.updateCellContent(ll_receiver, delivery.getReceiverName());
        Globalhelp.updateCellContent(ll_receiverphone, delivery.getReceiverPhone());

        // validHour is shown with an hours suffix, so 24 shows as "24小时".
        Globalhelp.updateCellContent(ll_timelimit, String.valueOf(delivery.getValidHour()) + "小时");

    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();

        // No return follows, so the id checks below still run, though none of them matches the
        // back button id.
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }

        if (resid == R.id.rightbtn) {
            // Checks run in order: weight, origin address, destination address, then time limit.
            // The first failure shows a toast and stops. A weight or time limit of 0 passes, and
            // only negative values are rejected.
            if ( delivery.getWeight() < 0 ) {
                ToastInstance.ShowText("请输入重量");
                return;
            }

            // An empty address name stands for an unset origin.
            if ( Globalhelp.getAddressName(delivery.getSendFrom()).length() == 0 ) {
                ToastInstance.ShowText("请输入发货地址");
                return;
            }

            if ( Globalhelp.getAddressName(delivery.getSendTo()).length() == 0 ) {
                ToastInstance.ShowText("请输入收货地址");
                return;
            }

            if ( delivery.getValidHour() < 0 ) {
                ToastInstance.ShowText("请输入时间限制");
                return;
            }

            // Connectivity is checked before anything is sent. Without it only "请检查网络" is shown
            // and `delivery` is left as it is.
            if ( Utils.isConnect(getActivity()) ) {
                // The loading indicator is hidden at the start of the object callback on both
                // success and failure.
                ToastInstance.ShowLoading1();
                // Add and edit share this call. Only onRequestEnd4Object reacts to the result, so
                // the array callback is left empty.
                BenbenApplication.getInstance().benRequestManager.publishDelivery(delivery, new BenRequestHandler() {
                    @Override
                    public void onRequestEnd4Array(ArrayList ary, Exception e) {

                    }

                    @Override
                    public void onRequestEnd4Object(Object obj, Exception e) {
                        ToastInstance.Hide();
                        if ( e == null ) {
                            // The reply can arrive after the fragment has left its activity.
                            // Returning here avoids building dialogs or intents with a null
                            // activity.
                            if ( getActivity() == null ) {
                                return;
                            }
                            if ( bAddMode ) {
                                final LinearLayout lay = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_publish, null);

                                // The dialog is shown first and its window content is replaced
                                // afterwards. AlertDialog installs its own content when it is
                                // first shown, so setting the view earlier would be overwritten.
                                final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
                                dialog.show();
                                dialog.getWindow().setContentView(lay);

                                lay.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // "Continue publishing" keeps the user on this form with a
                                        // fresh set of defaults. The posted Delivery is dropped
                                        // from this fragment.
                                        dialog.dismiss();
                                        sendNewDelivery();
                                        updateData();
                                        Globalhelp.updateCellContent(ll_tips, "");
                                    }
                                });

                                lay.findViewById(R.id.btn_viewpublished).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // Opens ActivityCommon with "driver_follow_type" "10" and
                                        // "activity_param" "2". finish() then removes this form,
                                        // so going back does not return to a post that has already
                                        // been sent.
                                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                        intent.putExtra("driver_follow_type", String.valueOf(10));
                                        intent.putExtra("activity_param", "2");
                                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                                        getActivity().finish();

                                    }

                                });
                            }
                            else {
                                // In edit mode the change is confirmed with a toast and the screen
                                // is left through activityOut.
                                ToastInstance.ShowText("修改成功");
                                ((BenbenBaseActivity)getActivity()).activityOut(null);
                            }

                        }
                        else {
                            // Any exception from the request leaves the form and `delivery`
                            // untouched, so the user can press the button again.
                            ToastInstance.ShowText("发布失败");
                        }
                    }
                });
            }
            else {
                ToastInstance.ShowText("请检查网络");
            }

        }

        if (resid == R.id.goods_name) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Input requests pass a four-element array under "content_input": mode, title, current
            // value, and for "content_input_normal" the cell's view id as text. The editor returns
            // the array, and onActivityResult routes the edited value at index 2 back by that id.
            String[] array1 = { "content_input_normal", "货物名称", delivery.getName(), String.valueOf( R.id.goods_name) };
            intent.putExtra("content_input", array1);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if (resid == R.id.goods_weight) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // The int weight is sent as one decimal, so 5 becomes "5.0". It is returned parsed
            // with String2Int.
            String[] array1 = { "content_input_normal", "重量(吨)", String.format("%.1f", (double) delivery.getWeight()), String.valueOf( R.id.goods_weight) };
            intent.putExtra("content_input", array1);
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input_normal_limit", 3);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if ( resid == R.id.goods_price) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Price mode puts the unit code, not a view id, in the fourth slot. The result comes
            // back with the price at index 1 and the unit at index 2.
            String[] array1 = { "content_input_price", "参考报价", String.format("%.1f", delivery.getPrice()), String.format("%d", delivery.getPriceUnit())};
            intent.putExtra("content_input", array1);
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input_normal_limit", 4);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if ( resid == R.id.goods_tips) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // The current bonus is sent as one decimal. The returned value updates both `delivery`
            // and the tips cell text.
            String[] array1 = { "content_input_normal", "赏金/小费", String.format("%.1f", delivery.getBonus()), String.valueOf(R.id.goods_tips)};
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input", array1);
            intent.putExtra("content_input_normal_limit", 4);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }


        if ( resid == R.id.goods_timelimit) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Comment mode puts an explanatory sentence in the fourth slot instead of an id. Its
            // result is recognised by the mode string and read from index 2 as the valid hours.
            String[] array1 = { "content_input_comment", "有效时间", String.format("%d", delivery.getValidHour()), "在时间限制内，只有关注的司机可以看到这个货源；超过设定的时间，系统内所有司机都可以搜索到这个货源"};
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input", array1);
            intent.putExtra("content_input_normal_limit", 2);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if ( resid == R.id.goods_receiver) {
            final Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            String[] array1 = { "content_input_normal", "联系人姓名", delivery.getReceiverName(), String.valueOf(R.id.goods_receiver) };
            intent.putExtra("content_input", array1);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if ( resid == R.id.goods_receiverphone) {
            final Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            String[] array1 = { "content_input_normal", "联系人电话", delivery.getReceiverPhone(), String.valueOf( R.id.goods_receiverphone) };
            intent.putExtra("content_input", array1);
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if ( resid == R.id.goods_type) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("货物类型")
                    .setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            getResources().getStringArray(R.array.goods_type);
                            delivery.setType(which + 1);
                            dialog.dismiss();
                            updateData();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        if (resid == R.id.goods_publishtime) {
            // The picker opens on today.
            Calendar calendarDate = Calendar.getInstance(Locale.CHINA);
            //show the date picker dialog
            final DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // DatePicker months are zero-based, so index 0 is written as "01". Parsing
                        // with the matching pattern yields midnight of the chosen day in the
                        // default time zone.
                        String dstr = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        Date date = sdf.parse(dstr);
                        delivery.setDeliverDate(date);
                        updateData();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));

            final DatePicker picker = dialog.getDatePicker();
            // The selectable range runs from now to 30 days ahead. The calendar is re-read from
            // the clock before the offset is added.
            picker.setMinDate(calendarDate.getTimeInMillis());
            calendarDate.setTimeInMillis(System.currentTimeMillis());
            calendarDate.add(Calendar.DAY_OF_MONTH, 30);
            picker.setMaxDate(calendarDate.getTimeInMillis());
            calendarDate.setTimeInMillis(System.currentTimeMillis());
            dialog.show();
        }

        if (resid == R.id.goods_sendfrom) {
            // "activity_param" tells the chooser which end is being edited: "1" for origin here
            // and "2" for destination below. onActivityResult reads it back to decide where to
            // store the address.
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            intent.putExtra("activity_param", "1");
            if ( delivery.getSendFrom() != null ) {
                // A previously chosen address is passed as province, city, district and name, in
                // the same order the result array is read.
                String[] str = { delivery.getSendFrom().getProvince(), delivery.getSendFrom().getCity(), delivery.getSendFrom().getDistrict(), delivery.getSendFrom().getName()};
                intent.putExtra("activity_param1", str);
            }

            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if (resid == R.id.goods_sendto) {

            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            intent.putExtra("activity_param", "2");
            if ( delivery.getSendTo() != null ) {
                String[] str = { delivery.getSendTo().getProvince(), delivery.getSendTo().getCity(), delivery.getSendTo().getDistrict(), delivery.getSendTo().getName()};
                intent.putExtra("activity_param1", str);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);

        }

        if ( resid == R.id.goods_uploadphoto ) {
            // Offers a gallery pick or a camera capture. The two request codes let
            // onActivityResult recognise the photo result.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("选择照片");
            //    设置一个PositiveButton
            builder.setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Show only images, no videos or anything else
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // startActivityFromFragment sends the result to this fragment's
                    // onActivityResult rather than only to the activity's.
                    getActivity().startActivityFromFragment(FragmentGoodsPost.this, intent, 61152);
                }
            });
            //    设置一个NeutralButton
            builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getActivity().startActivityFromFragment(FragmentGoodsPost.this, intent, 61168);

                }
            });
            //    设置一个NegativeButton
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            //    显示出该对话框
            builder.show();
        }
    }

    /**
     * Only RESULT_OK with a non-null Intent is handled. Three independent checks follow: text
     * input, address choice and photo request code. One result can match more than one of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            if ( data.getStringArrayExtra("content_input") != null ) {
                String[] str = data.getStringArrayExtra("content_input");
                if (str[0].equalsIgnoreCase("content_input_price")) {
                    // The price comes from index 1 and the unit code from index 2, matching the
                    // array the price branch of onClick sent.
                    delivery.setPrice(Globalhelp.String2Int(str[1]));
                    delivery.setPriceUnit(Globalhelp.String2Int(str[2]));
                }

                if (str[0].equalsIgnoreCase("content_input_comment")) {
                    delivery.setValidHour(Globalhelp.String2Int(str[2]));
                }

                if (str[0].equalsIgnoreCase("content_input_normal")) {
                    // The view id sent as the fourth element comes back here as text and is parsed
                    // back to decide which field index 2 updates.
                    int resid = Globalhelp.String2Int(str[3]);
                    if (resid == R.id.goods_name ) {
                        delivery.setName(str[2]);
                    }

                    if (resid == R.id.goods_weight ) {
                        delivery.setWeight(Globalhelp.String2Int(str[2]));
                    }

                    // For tips, the value is stored in delivery and the cell text is set here.
                    if (resid == R.id.goods_tips ) {
                        delivery.setBonus(Globalhelp.String2Double(str[2]));
                        Globalhelp.updateCellContent(ll_tips, String.format("%.1f", Globalhelp.String2Double(str[2])));
                    }

                    if (resid == R.id.goods_timelimit ) {
                        delivery.setValidHour(Globalhelp.String2Int(str[2]));
                    }

                    if (resid == R.id.goods_receiver ) {
                        delivery.setReceiverName(str[2]);
                    }

                    if (resid == R.id.goods_receiverphone ) {
                        delivery.setReceiverPhone(str[2]);
                    }

                }

                // Redraws every field after any text input result. The tips cell is left alone, so
                // the text set just above is kept.
                updateData();
            }

            if ( data.getStringArrayExtra("address_choose") != null ) {
                String[] str = data.getStringArrayExtra("address_choose");
                String p = data.getStringExtra("activity_param");

                // Each of the four parts goes through checkNull before it is stored in the new
                // Address.
                Address address = new Address();
                address.setProvince(Globalhelp.checkNull(str[0]));
                address.setCity(Globalhelp.checkNull(str[1]));
                address.setDistrict(Globalhelp.checkNull(str[2]));
                address.setName(Globalhelp.checkNull(str[3]));

                // Without the echoed "activity_param" the chosen address is dropped, though the
                // form is still redrawn. Any value other than "1" sets the destination.
                if ( p != null ) {
                    if ( p.equalsIgnoreCase("1") )
                        delivery.setSendFrom(address);
                    else
                        delivery.setSendTo(address);
                }

                updateData();
            }


            // 61168: camera capture, 61152: gallery pick
            if (requestCode == 61168 ||
                    requestCode == 61152 ) {

                try {
                    Uri uri = data.getData();

                    if ( uri != null ) {
                        String file = Globalhelp.getBitmapFileFromCapture(getActivity(), uri);

                        delivery.setPhoto(AVFile.withFile("photo", new File(file)));
                        Globalhelp.updateCellImage(rl_uploadphoto, "file://" + file);
                    } else {

                        Bitmap bmp = (Bitmap) data.getExtras().get("data");
                        String file = Globalhelp.getBitmapFileFromCapture1(getActivity(), bmp);
                        delivery.setPhoto(AVFile.withFile("photo", new File(file)));
                        Globalhelp.updateCellImage(rl_uploadphoto, "file://" + file);
                    }

                } catch (Exception ignored) {

                }
            }

        }
        // The superclass receives every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
