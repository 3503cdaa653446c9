/*
 * Builds one Delivery draft in onViewCreated, filling the receiver and publisher from the
 * signed-in user and the target centre from the app's shared intentParam map. updateData then
 * shows the draft in the form's cells. Each cell tap in onClick opens an editor:
 * ActivityContentInput, the address chooser, a list or date dialog, or the gallery or camera.
 * Editor answers come back through onActivityResult, which writes them into the same draft and
 * redraws. The right button checks both addresses and the network before publishing. onClick and
 * onActivityResult rely on root and delivery, so both need onViewCreated to have run first.
 */
package com.zalvenex.commonlib.ui.company;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;

import com.avos.avoscloud.AVFile;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import vv.cc.tt.misc.ToastInstance;

/**
 * Company goods form addressed to one logistics centre (物流部发货). The centre arrives as a
 * LogisticsCenter under intentParam "activity_param" and becomes the delivery's targetLC. The form
 * is FragmentGoodsPost's, in add mode only.
 */
public class FragmentWuliubuGoodsPost extends BaseFragment implements View.OnClickListener {

    /**
     * Each tappable cell of fragment_goods_post; onViewCreated hands every one of them to onClick,
     * which tells them apart by view id.
     */
    private static final int[] CELLS = {R.id.goods_publishtime, R.id.goods_name, R.id.goods_type, R.id.goods_weight,
            R.id.goods_sendfrom, R.id.goods_sendto, R.id.goods_uploadphoto, R.id.goods_price, R.id.goods_tips,
            R.id.goods_timelimit, R.id.goods_receiver, R.id.goods_receiverphone};

    /**
     * The view passed to onViewCreated; cell() and the photo result find their cells under it.
     */
    private View root;
    /**
     * The draft that every editor writes into and updateData reads from; a fresh one is made on
     * each onViewCreated, so edits do not outlive the view.
     */
    private Delivery delivery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_post, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);
        // All cells share this one listener, so a new cell needs both an entry in CELLS and a
        // branch in onClick.
        for (int id : CELLS) {
            view.findViewById(id).setOnClickListener(this);
        }

        // Delivery() already holds the defaults: name "未知", type 1, today, 4 hours.
        delivery = new Delivery();
        // The receiver defaults to the signed-in user, with the saved user name and, as the phone,
        // the account's username.
        delivery.setReceiverName(SettingUtil.getUserName());
        delivery.setReceiverPhone(BBUser.getCurrentUser().getUsername());
        // The publisher is a new BBUser that carries only the current user's objectId, not the
        // current user object itself.
        BBUser user = new BBUser();
        user.setObjectId(BBUser.getCurrentUser().getObjectId());
        delivery.setPublisher(user);
        // Taken from the shared intentParam map, where the opening screen must have put it; a
        // missing entry gives null, and an entry of another type fails the cast.
        delivery.setTargetLC((LogisticsCenter) BenbenApplication.getInstance().intentParam.get("activity_param"));

        // The first draw happens only once the draft is fully set up.
        updateData();
    }

    /**
     * Finds the cell by id under root and lets Globalhelp write its content text.
     */
    private void cell(int id, String content) {
        Globalhelp.updateCellContent(root.findViewById(id), content);
    }

    /**
     * Rewrites each text cell from delivery and leaves the photo cell alone, since only a returned
     * picture sets that one; it runs after every change to the draft.
     */
    void updateData() {
        cell(R.id.goods_publishtime, Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
        cell(R.id.goods_name, delivery.getName());
        cell(R.id.goods_type, Globalhelp.getPreferType(delivery.getType()));
        // A weight of 0, as in a new draft, shows 未知 instead of 0.
        cell(R.id.goods_weight, delivery.getWeight() == 0 ? "未知" : String.valueOf(delivery.getWeight()));
        cell(R.id.goods_sendfrom, Globalhelp.getAddressName(delivery.getSendFrom()));
        cell(R.id.goods_sendto, Globalhelp.getAddressName(delivery.getSendTo()));
        // Units as in the price editor: 0 元/吨, 1 元/方, 2 元/件; price 0 is negotiable.
        String[] units = getResources().getStringArray(R.array.price_unit);
        // The unit suffix is looked up by index, so priceUnit must be a valid index into
        // price_unit; for example, price 120.5 with unit 1 shows 120.5 followed by the second unit
        // string.
        cell(R.id.goods_price, delivery.getPrice() == 0 ? "面议" : String.format("%.1f", delivery.getPrice()) + units[delivery.getPriceUnit()]);
        // Always one decimal place, so a bonus of 5 shows as 5.0.
        cell(R.id.goods_tips, String.format("%.1f", delivery.getBonus()));
        cell(R.id.goods_timelimit, delivery.getValidHour() + "小时");
        cell(R.id.goods_receiver, delivery.getReceiverName());
        cell(R.id.goods_receiverphone, delivery.getReceiverPhone());
    }

    /**
     * Opens ActivityContentInput in normal mode; the cell id returns in str[3] of the result.
     */
    private void input(int cellId, String title, String value, int type, int limit) {
        Intent intent = new Intent(getActivity(), ActivityContentInput.class);
        // Slot 0 picks the editor mode, slot 1 is its title and slot 2 the current value; the
        // edited text comes back in slot 2 of the result.
        intent.putExtra("content_input", new String[]{"content_input_normal", title, value, String.valueOf(cellId)});
        // A type of 0 sends neither an input type nor a length limit; weight passes 2 with limit
        // 3, and the bonus passes 2 with limit 4.
        if (type > 0) {
            intent.putExtra("content_input_normal_type", type);
            intent.putExtra("content_input_normal_limit", limit);
        }
        ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
    }

    @Override
    public void onClick(View v) {
        // The branches are independent ifs rather than a switch; because the ids differ, at most
        // one of them matches.
        int resid = v.getId();
        // The back button is handed to the host activity's own click handling.
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) getActivity()).onClick(v);
        }
        if (resid == R.id.rightbtn) {
            // Checks run in this order: send-from, then send-to, then connectivity. An empty
            // address name counts as not chosen, and the first failure shows its toast and stops.
            if (Globalhelp.getAddressName(delivery.getSendFrom()).length() == 0) {
                ToastInstance.ShowText("请输入发货地址");
                return;
            }
            if (Globalhelp.getAddressName(delivery.getSendTo()).length() == 0) {
                ToastInstance.ShowText("请输入收货地址");
                return;
            }
            if (!Utils.isConnect(getActivity())) {
                ToastInstance.ShowText("请检查网络");
                return;
            }
            // The loading toast stays up until the callback hides it, whether the request succeeds
            // or fails.
            ToastInstance.ShowLoading1();
            // Only the object callback does any work for this request.
            BenbenApplication.getInstance().benRequestManager.publishDelivery(delivery, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception e) {
                    ToastInstance.Hide();
                    if (e == null) {
                        ToastInstance.ShowText("发布成功");
                        // The activity may be gone by the time the reply arrives; in that case
                        // only the toast is shown and nothing navigates.
                        if (getActivity() != null)
                            ((BenbenBaseActivity) getActivity()).activityOut(null);
                    } else {
                        ToastInstance.ShowText("发布失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception e) {
                }
            });
        }
        if (resid == R.id.goods_name) {
            input(resid, "货物名称", delivery.getName(), 0, 0);
        }
        if (resid == R.id.goods_weight) {
            // The editor starts from the current weight, which is 0 for a new draft.
            input(resid, "重量(吨)", String.valueOf(delivery.getWeight()), 2, 3);
        }
        if (resid == R.id.goods_tips) {
            input(resid, "赏金/小费", String.format("%.1f", delivery.getBonus()), 2, 4);
        }
        if (resid == R.id.goods_receiver) {
            input(resid, "联系人姓名", delivery.getReceiverName(), 0, 0);
        }
        if (resid == R.id.goods_receiverphone) {
            input(resid, "联系人电话", delivery.getReceiverPhone(), 0, 0);
        }
        // Price mode puts the current unit index in slot 3 instead of a cell id; the answer
        // carries the amount in slot 1 and the unit in slot 2.
        if (resid == R.id.goods_price) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            intent.putExtra("content_input", new String[]{"content_input_price", "参考报价", String.format("%.1f", delivery.getPrice()), String.valueOf(delivery.getPriceUnit())});
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input_normal_limit", 4);
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }
        if (resid == R.id.goods_timelimit) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // Comment mode puts the explanatory text in slot 3, and the chosen hours come back in
            // slot 2.
            intent.putExtra("content_input", new String[]{"content_input_comment", "有效时间", String.valueOf(delivery.getValidHour()), "在时间限制内，只有关注的司机可以看到这个货源；超过设定的时间，系统内所有司机都可以搜索到这个货源"});
            intent.putExtra("content_input_normal_type", InputType.TYPE_CLASS_NUMBER);
            intent.putExtra("content_input_normal_limit", 2);
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }
        if (resid == R.id.goods_type) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("货物类型")
                    .setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dialog rows start at 0 while delivery types start at 1, so picking
                            // the first row sets type 1.
                            delivery.setType(which + 1);
                            dialog.dismiss();
                            updateData();
                        }
                    }).show();
        }
        if (resid == R.id.goods_publishtime) {
            // Today is both the initial selection and the lower bound.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar date = Calendar.getInstance(Locale.CHINA);
                    // clear() zeroes the time fields, so the stored date is midnight of the chosen
                    // day rather than the current time of day.
                    date.clear();
                    date.set(year, monthOfYear, dayOfMonth);
                    delivery.setDeliverDate(date.getTime());
                    updateData();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // From today up to 30 days ahead, as in FragmentGoodsPost.
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            // This moves the same calendar 30 days ahead for the upper bound, so it has to come
            // after setMinDate has read today.
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            dialog.show();
        }
        if (resid == R.id.goods_sendfrom || resid == R.id.goods_sendto) {
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // onActivityResult reads activity_param back from the result: "1" fills send-from, and
            // any other value fills send-to.
            intent.putExtra("activity_param", resid == R.id.goods_sendfrom ? "1" : "2");
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }
        if (resid == R.id.goods_uploadphoto) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("选择照片")
                    .setPositiveButton("从系统相册选择", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // The two request codes are what onActivityResult uses to tell picture
                            // results apart; the editor and address results are recognised by
                            // their extras instead.
                            getActivity().startActivityFromFragment(FragmentWuliubuGoodsPost.this, intent, 61152);
                        }
                    })
                    .setNeutralButton("拍照", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().startActivityFromFragment(FragmentWuliubuGoodsPost.this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 61168);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result changes nothing, and the super call below still runs.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Editor answers are recognised by this extra, not by requestCode.
            String[] str = data.getStringArrayExtra("content_input");
            if (str != null) {
                // Price mode: slot 1 is the amount and slot 2 the unit index.
                if (str[0].equalsIgnoreCase("content_input_price")) {
                    delivery.setPrice(Globalhelp.String2Double(str[1]));
                    delivery.setPriceUnit(Globalhelp.String2Int(str[2]));
                }
                if (str[0].equalsIgnoreCase("content_input_comment")) {
                    // The hours come from slot 2 of the comment-mode answer.
                    delivery.setValidHour(Globalhelp.String2Int(str[2]));
                }
                if (str[0].equalsIgnoreCase("content_input_normal")) {
                    // The cell id sent in slot 3 returns here and selects the field; an unknown id
                    // changes nothing but still triggers the redraw.
                    int resid = Globalhelp.String2Int(str[3]);
                    if (resid == R.id.goods_name)
                        delivery.setName(str[2]);
                    if (resid == R.id.goods_weight)
                        delivery.setWeight(Globalhelp.String2Int(str[2]));
                    if (resid == R.id.goods_tips)
                        delivery.setBonus(Globalhelp.String2Double(str[2]));
                    if (resid == R.id.goods_receiver)
                        delivery.setReceiverName(str[2]);
                    if (resid == R.id.goods_receiverphone)
                        delivery.setReceiverPhone(str[2]);
                }
                // A single redraw covers whichever mode answered.
                updateData();
            }
            // The address arrives as province, city, district and name in slots 0 to 3, each
            // passed through checkNull.
            if (data.getStringArrayExtra("address_choose") != null) {
                String[] a = data.getStringArrayExtra("address_choose");
                Address address = new Address();
                address.setProvince(Globalhelp.checkNull(a[0]));
                address.setCity(Globalhelp.checkNull(a[1]));
                address.setDistrict(Globalhelp.checkNull(a[2]));
                address.setName(Globalhelp.checkNull(a[3]));
                // For example, activity_param "1" from the send-from cell fills sendFrom, and "2"
                // fills sendTo.
                if ("1".equals(data.getStringExtra("activity_param")))
                    delivery.setSendFrom(address);
                else
                    delivery.setSendTo(address);
                updateData();
            }
            if (requestCode == 61152 || requestCode == 61168) {
                // Any failure while turning the result into a file is caught, and the photo simply
                // stays as it was.
                try {
                    // A gallery pick gives a Uri; a camera capture without EXTRA_OUTPUT a thumbnail.
                    Uri uri = data.getData();
                    String file = uri != null ? Globalhelp.getBitmapFileFromCapture(getActivity(), uri)
                            : Globalhelp.getBitmapFileFromCapture1(getActivity(), (Bitmap) data.getExtras().get("data"));
                    delivery.setPhoto(AVFile.withFile("photo", new File(file)));
                    Globalhelp.updateCellImage(root.findViewById(R.id.goods_uploadphoto), "file://" + file);
                } catch (Exception ignored) {
                }
            }
        }
        // This is passed on for every result, after the fields above have been applied.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
