/*
 * A full-screen panel for choosing a route: a "from" and a "to" region, picked from a dropdown
 * popup, from the device's current location, or from a list of earlier routes. The isFrom flag
 * records which side the user last touched, and the shared callbacks (the popup's
 * getAddressListener, location()) use it to decide whether to write addressUtil_from or
 * addressUtil_to. A null side means no restriction for that end. The sure button packs both sides
 * into searchedAddress, saves the route to history when both have a district, and passes it to the
 * registered GetLineAddressListener.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressChooseMgr;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.widget.MyListView;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressView extends RelativeLayout implements
        AddressView.GetAddressListener, View.OnClickListener, LineListAdapter.ToListViewItemClick {

    private Context context;

    /**
     * Shows the route list that fromListAdapter renders from list.
     */
    private MyListView myListView;

    public interface GetLineAddressListener {
        void getGetLineAddressListener(SearchedAddress addressUtil);
    }

    /**
     * Receives the chosen route when the sure button is pressed; it may be null, in which case the
     * choice is still saved but nobody is told.
     */
    private GetLineAddressListener getLineAddressListener;

    private RadioGroup my_line;

    /**
     * Holds the rows currently shown; item clicks index into it, so it must stay the same list the
     * adapter was last given.
     */
    private List<SearchedAddress> list = new ArrayList<>();

    private LineListAdapter fromListAdapter;

    private SelectAddressPop selectAddressPop;

    private InputView send_from, send_to;

    private AddressUtil addressUtil_from, addressUtil_to;

    /**
     * Created once and reused, so each confirmation hands the listener the same instance with its
     * two addresses overwritten.
     */
    private SearchedAddress searchedAddress = new SearchedAddress();

    private Button cancle_btn, sure_btn;

    private TextView tv_sendFrom, tv_sendTo;

    private TextView location_from, location_to;

    private TextView textView_from, textView_to;

    /**
     * Set by every click handler before it opens the popup or starts locating, because the async
     * results have no other way to know which side to fill.
     */
    private boolean isFrom;

    public SelectAddressView(Context context) {
        this(context, null);
    }

    public SelectAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.select_address_view, this, true);

        myListView = (MyListView) findViewById(R.id.listview_line);

        tv_sendFrom = (TextView) findViewById(R.id.tv_sendFrom);
        tv_sendFrom.setOnClickListener(this);

        tv_sendTo = (TextView) findViewById(R.id.tv_sendTo);
        tv_sendTo.setOnClickListener(this);

        fromListAdapter = new LineListAdapter(context);
        fromListAdapter.setToListViewItemClick(this);

        my_line = (RadioGroup) findViewById(R.id.my_line);
        // Checked before the change listener is attached, so this initial check does not trigger
        // it; setDate() below loads the recent routes directly instead.
        my_line.check(R.id.radiobtn_zuijin);

        setDate();

        my_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobtn_zuijin) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    // setDate() replaces the list reference with a fresh one from
                    // AddressChooseMgr, so clearing first only empties the list that is about to
                    // be replaced.
                    setDate();
                } else if (checkedId == R.id.radiobtn_shoucang) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    // This tab shows the list just cleared, so it always renders with no rows.
                    fromListAdapter.setToAddressData(list);
                    myListView.setAdapter(fromListAdapter);
                }
            }
        });

        selectAddressPop = new SelectAddressPop(context);
        // The popup is shared by both sides; setIsFrom before each showAsDropDown tells it which
        // side it is serving.
        selectAddressPop.setLine(true);
        selectAddressPop.setGetAddress(this);

        addressUtil_from = new AddressUtil();
        addressUtil_to = new AddressUtil();

        cancle_btn = (Button) findViewById(R.id.cancle_btn);
        sure_btn = (Button) findViewById(R.id.sure_btn);

        cancle_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);

        send_from = (InputView) findViewById(R.id.send_from);
        textView_from = (TextView) send_from.findViewById(R.id.input_tv);

        send_to = (InputView) findViewById(R.id.send_to);
        textView_to = (TextView) send_to.findViewById(R.id.input_tv);

        location_from = (TextView) send_from.findViewById(R.id.right_tv);
        location_to = (TextView) send_to.findViewById(R.id.right_tv);

        location_from.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isFrom = true;
                location();
            }
        });

        location_to.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isFrom = false;
                location();
            }
        });

        send_from.setTextViewOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isFrom = true;
                selectAddressPop.setIsFrom(true);
                selectAddressPop.showAsDropDown(send_from);
            }
        });

        send_to.setTextViewOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isFrom = false;
                selectAddressPop.setIsFrom(false);
                selectAddressPop.showAsDropDown(send_to);
            }
        });

    }

    /**
     * Reloads the saved routes and rebinds the adapter; it runs once at construction and again
     * each time the first tab is selected.
     */
    public void setDate() {
        list = AddressChooseMgr.getLineAddressList();
        fromListAdapter.setToAddressData(list);
        myListView.setAdapter(fromListAdapter);
    }

    /**
     * Needs a network connection; otherwise only a toast is shown. On success it reads the cached
     * location JSON from SettingUtil instead of using a value from the callback, so it relies on
     * LocationManager having stored it before calling onLocationSucess.
     */
    private void location() {
        if (Utils.isConnect(context)) {
            DialogManager.getIntance().showProgressDialog(context, "正在获取当前位置....");

            LocationManager locationManager = LocationManager.getInstance(context);
            locationManager.startLocation(new LocationManager.VLocationListener() {

                @Override
                public void onLocationSucess() {
                    DialogManager.getIntance().dimissDialog();
                    // An empty cached address leaves both the dialog-free screen and the fields
                    // unchanged, with no toast.
                    if (!TextUtils.isEmpty(SettingUtil.getLocationAddress())) {
                        AddressUtil localAddress = (AddressUtil) JsonUtils.jsonToObject(
                                SettingUtil.getLocationAddress(), AddressUtil.class);

                        // The province is checked against the literal text "null" as well as Java
                        // null, so a serialized null value is treated as a failed lookup.
                        if (localAddress != null && localAddress.province != null
                                && !localAddress.province.equals("null")) {
                            if (isFrom) {
                                addressUtil_from = localAddress;
                                textView_from.setText(addressUtil_from.province
                                        + addressUtil_from.city + addressUtil_from.district);
                            } else {
                                addressUtil_to = localAddress;
                                textView_to.setText(addressUtil_to.province + addressUtil_to.city
                                        + addressUtil_to.district);
                            }
                        } else {
                            Utils.showToast(context, "获取位置失败");
                        }

                    }
                }

                @Override
                public void onLocationFailed() {
                    DialogManager.getIntance().dimissDialog();
                    Utils.showToast(context, "获取位置失败");
                }

            });

        } else {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getAddressListener(AddressUtil addressUtil) {
        // Concatenating a null field gives the text "null", which the next line strips; for
        // example province "Hunan" with city and district null gives "Hunannullnull", displayed as
        // "Hunan".
        String myAddress = addressUtil.province + addressUtil.city + addressUtil.district;
        myAddress = myAddress.replace("null", "");

        if (isFrom) {
            // The side may have been set to null by the tv_send buttons or by a failed confirm, so
            // it is recreated before its fields are copied.
            if (addressUtil_from == null) {
                addressUtil_from = new AddressUtil();
            }

            addressUtil_from.province = addressUtil.province;
            addressUtil_from.city = addressUtil.city;
            addressUtil_from.district = addressUtil.district;

            textView_from.setText(myAddress);
        } else {
            if (addressUtil_to == null) {
                addressUtil_to = new AddressUtil();
            }

            addressUtil_to.province = addressUtil.province;
            addressUtil_to.city = addressUtil.city;
            addressUtil_to.district = addressUtil.district;

            textView_to.setText(myAddress);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.sure_btn) {
            // The panel hides itself before deciding what to report, so the listener is called
            // even when neither side was chosen.
            setVisibility(View.GONE);
            if (addressUtil_from == null) {
                addressUtil_from = new AddressUtil();
            }

            if (addressUtil_to == null) {
                addressUtil_to = new AddressUtil();
            }

            // Only routes with a district on both ends are stored in history; partial routes are
            // still reported but not saved.
            if (addressUtil_from.district != null
                    && !Globalhelp.checkNull(addressUtil_from.district).equals("")
                    && addressUtil_to.district != null
                    && !Globalhelp.checkNull(addressUtil_to.district).equals("")) {
                searchedAddress.setToAddress(addressUtil_to);
                searchedAddress.setFromAdress(addressUtil_from);

                AddressChooseMgr.storeLineAddress(searchedAddress);
            } else {
                // A side with no province is turned into null so the listener sees it as
                // unrestricted rather than as an empty address.
                if (addressUtil_from != null && addressUtil_from.province == null) {
                    addressUtil_from = null;
                }

                if (addressUtil_to != null && addressUtil_to.province == null) {
                    addressUtil_to = null;
                }
                searchedAddress.setToAddress(addressUtil_to);
                searchedAddress.setFromAdress(addressUtil_from);
            }

            if (getLineAddressListener != null) {
                getLineAddressListener.getGetLineAddressListener(searchedAddress);
            }
        }

        if (i == R.id.cancle_btn) {
            setVisibility(View.GONE);
        }

        // Clears the "from" side to no restriction; the label text is shown while the stored
        // address becomes null.
        if (i == R.id.tv_sendFrom) {
            textView_from.setText("不限");
            addressUtil_from = null;
        }

        if (i == R.id.tv_sendTo) {
            textView_to.setText("不限");
            addressUtil_to = null;
        }

    }

    /**
     * Always returning true consumes every touch that reaches the panel, so taps do not fall
     * through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Fills both sides from the clicked history row; position must be valid for list, and the
     * row's two addresses are assigned by reference, not copied.
     */
    @Override
    public void toListViewItemClick(int position) {
        if (addressUtil_from == null) {
            addressUtil_from = new AddressUtil();
        }

        if (addressUtil_to == null) {
            addressUtil_to = new AddressUtil();
        }
        addressUtil_to = list.get(position).getToAddress();
        addressUtil_from = list.get(position).getFromAdress();

        textView_from.setText(list.get(position).getFromAdress().province
                + list.get(position).getFromAdress().city
                + list.get(position).getFromAdress().district);

        textView_to.setText(list.get(position).getToAddress().province
                + list.get(position).getToAddress().city
                + list.get(position).getToAddress().district);
    }

    public void setGetAddressListener(GetLineAddressListener getAddressListener) {
        this.getLineAddressListener = getAddressListener;
    }

}
