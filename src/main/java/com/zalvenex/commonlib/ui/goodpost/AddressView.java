/*
 * Presents a three-tab address picker: recent addresses, a nationwide province list, and the
 * cities and districts of one province. It reports the chosen province, city and district to a
 * GetAddressListener. On construction it parses the province_data.xml asset into name maps,
 * inflates the layout and fills the grids. Clicks on the grids and the history list come back
 * through the adapter callback interfaces this view implements. The current names and the isFirst,
 * currentFlag, district_flag and from_flag fields are shared state that the tab handlers rewrite,
 * so what a click does depends on the clicks before it.
 */
package com.zalvenex.commonlib.ui.goodpost;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mrwujay.cascade.model.CityModel;
import com.mrwujay.cascade.model.DistrictModel;
import com.mrwujay.cascade.model.ProvinceModel;
import com.mrwujay.cascade.service.XmlParserHandler;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressChooseMgr;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.widget.MyGridView;
import com.zalvenex.commonlib.ui.goodpost.widget.MyListView;
import com.zalvenex.commonlib.util.JsonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import vv.cc.tt.misc.ToastInstance;

public class AddressView extends RelativeLayout implements View.OnClickListener, MyCityAdapter.MainGridItemClick,
        MyDestinationAdapter.GridItemClick, FromListAdapter.FromListViewItemClick {

    /**
     * Selection shown on the province tab and reported by the confirm button; an empty district
     * name blocks confirmation.
     */
    public String mCurrentProviceName = "";
    public String mCurrentCityName = "";
    public String mCurrentDistrictName = "";
    private TextView tv_from,tv_to;
    private RadioGroup main_radio;
    private RadioButton history, quanguo, province;
    private MyGridView gridView, gridView_destination;
    private TextView cityTextView, locationTextView,address_province;
    private LinearLayout bg_city, linearLayout_province, layout_address;
    private ImageView dot_line, image;

    private MyCityAdapter myCityAdapter = null;
    private MyDestinationAdapter myDestinationAdapter;
    private FromListAdapter fromListAdapter;
    /**
     * from_flag is the selected row in the history list and district_flag the highlighted cell in
     * the district grid; -1 means nothing selected.
     */
    private int from_flag = -1, district_flag = 0;
    /**
     * Points at the list stored in mCitisDatasMap, not a copy, so removing or adding a city here
     * changes the map's entry too.
     */
    private List<String> listCitys;

    /**
     * Province name to its city names, and city name to its district names, both filled once from
     * the asset; district lists are keyed by city name alone, so a later city with the same name
     * replaces an earlier one.
     */
    private Map<String, List> mCitisDatasMap = new HashMap<String, List>();
    private Map<String, List> mDistrictDatasMap = new HashMap<String, List>();
    /**
     * Values from getProviceColor for each parsed province, minus the four entries in pro, which
     * get their own row of buttons instead.
     */
    private List<String> proviceDatas;
    private ScrollView scrollView;
    /**
     * isFirst true means the province-tab grid lists cities; false means it lists districts of
     * mCurrentCityName.
     */
    private boolean isFirst = true,isLine;
    private GetAddressListener getAddress;
    private LinearLayout layout_history;
    private MyListView history_from;
    private Button sure_btn, cancle_btn;
    private Context context;
    private AddressUtil addressUtil;
    /**
     * Recent addresses from AddressChooseMgr, reloaded on each history-tab click; from_flag
     * indexes fromList or toList depending on isFrom.
     */
    private List<AddressUtil> fromList,toList;

    /**
     * Chooses which history list is shown and which side storeAddress records.
     */
    private boolean isFrom;

    public AddressView(Context context) {
        this(context, null);
    }

    /**
     * Field initializers have run before this body, so the maps and the pro/city arrays exist when
     * initProvinceDatas fills the maps before the layout is inflated.
     */
    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initProvinceDatas();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.select_address, this, true);
        initViews();
    }

    private void initViews() {
        tv_from=(TextView)findViewById(R.id.tv_from);
        tv_to=(TextView)findViewById(R.id.tv_to);
        main_radio = (RadioGroup) findViewById(R.id.main_radio);
        history = (RadioButton) findViewById(R.id.history);
        quanguo = (RadioButton) findViewById(R.id.quanguo);
        province = (RadioButton) findViewById(R.id.province);
        gridView = (MyGridView) findViewById(R.id.gridView);
        cityTextView = (TextView) findViewById(R.id.address_city);
        address_province = (TextView) findViewById(R.id.address_province);
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        bg_city = (LinearLayout) findViewById(R.id.bg_city);
        linearLayout_province = (LinearLayout) findViewById(R.id.linearLayout_province);
        layout_address = (LinearLayout) findViewById(R.id.layout_address);
        dot_line = (ImageView) findViewById(R.id.dot_line);
        image = (ImageView) findViewById(R.id.image);

        layout_history = (LinearLayout) findViewById(R.id.layout_history);
        history_from = (MyListView) findViewById(R.id.history_from);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        cancle_btn = (Button) findViewById(R.id.cancle_btn);
        gridView_destination = (MyGridView) findViewById(R.id.gridView_destination);
        // Starts on the province tab, though firstIn picks the real content once a caller invokes
        // it.
        main_radio.check(R.id.province);
        history.setOnClickListener(this);
        quanguo.setOnClickListener(this);
        province.setOnClickListener(this);

        sure_btn.setOnClickListener(this);
        cancle_btn.setOnClickListener(this);

        fromListAdapter = new FromListAdapter(context);
        fromListAdapter.setFromListViewItemClick(this);
        myCityAdapter = new MyCityAdapter(context);
        myCityAdapter.setMainGridItemClick(this);
        myDestinationAdapter = new MyDestinationAdapter(context);
        myDestinationAdapter.setGridItemClick(this);
        gridView_destination.setAdapter(myDestinationAdapter);
        gridView.setAdapter(myCityAdapter);
        // Must follow initProvinceDatas and the adapters, because it strips the four entries from
        // proviceDatas before the grid receives the list.
        dealProviceData();
        myCityAdapter.setAddressData(proviceDatas);

        // One instance reused for every callback, so a listener that keeps it will see its fields
        // overwritten by the next selection.
        addressUtil=new AddressUtil();
    }

    /**
     * Resets the selection and opens on the stored location. addCity runs first so a city taken
     * out of listCitys by an earlier pick is put back before names are cleared.
     */
    public void firstIn() {
        addCity();
        district_flag = 0;
        main_radio.check(R.id.province);
        from_flag=-1;
        currentFlag=-1;
        boolean isExtra = false;
        if (!TextUtils.isEmpty(SettingUtil.getLocationAddress())) {
            AddressUtil address = (AddressUtil) JsonUtils.jsonToObject(SettingUtil.getLocationAddress(), AddressUtil.class);
            // The stored JSON can carry the literal text "null" as province; that case falls back
            // to the nationwide tab like a missing location.
            if (!address.province.equals("null")) {
                // Strips the province suffix character so the name matches the keys of
                // mCitisDatasMap.
                mCurrentProviceName = address.province.replace("省", "");
                mCurrentCityName = address.city;
                // A city in the city array has no sibling cities to offer, so only its districts
                // are shown.
                for (int i = 0; i < city.length; i++) {
                    if (mCurrentCityName.trim().equals(city[i])) {
                        isExtra = true;
                        break;
                    }
                }
                if (isExtra) {
                    address_province.setVisibility(View.GONE);
                    checkProvince();
                } else {
                    address_province.setVisibility(View.VISIBLE);
                    gridView_destination.setVisibility(View.VISIBLE);
                    // Shows the province's other cities as destinations; the current one is
                    // removed from the shared list and later restored by addCity.
                    listCitys = mCitisDatasMap.get(mCurrentProviceName);
                    listCitys.remove(mCurrentCityName);
                    myDestinationAdapter.setAddressData(listCitys);
                    checkProvince();
                }
            } else {
                Toast.makeText(context, "获取位置失败", 0).show();
                checkQuanguo();
            }
        } else {
            Toast.makeText(context, "获取位置失败", 0).show();
            checkQuanguo();
        }
    }

    public void goneImage() {
        image.setVisibility(View.GONE);
    }

    /**
     * Shows the district grid for mCurrentCityName with "全市" preselected as the district, so
     * confirming immediately reports the whole city.
     */
    private void checkProvince() {
        layout_history.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        dot_line.setVisibility(View.GONE);
        linearLayout_province.setVisibility(View.GONE);
        myCityAdapter.setAddressData(mDistrictDatasMap.get(mCurrentCityName));
        isFirst = false;
        myCityAdapter.setIsProvince(true);
        locationTextView.setVisibility(View.VISIBLE);
        mCurrentDistrictName = "全市";
        locationTextView.setText("当前：" + mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
        bg_city.setBackgroundColor(getResources().getColor(R.color.bg_destination));
        gridView.setPadding(20, 20, 20, 20);
        cityTextView.setVisibility(View.VISIBLE);
        cityTextView.setText(mCurrentCityName);
        province.setText(mCurrentProviceName);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setScrollViewonTop();
    }

    /**
     * Looks the scroll view up lazily and scrolls after 100 ms, letting the newly filled grids lay
     * out before the scroll.
     */
    private void setScrollViewonTop() {
        if (scrollView == null)
            scrollView = (ScrollView) findViewById(R.id.myScrollview);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 100);
    }


    /**
     * Builds one equal-weight button per entry in pro inside linearLayout_province; a tap goes to
     * changeAddressData with the button's text. Each entry is also dropped from proviceDatas so it
     * is not listed twice.
     */
    private void dealProviceData() {
        for (int i = 0; i < pro.length; i++) {
            TextView textView = new TextView(context);
            linearLayout_province.addView(textView);
            textView.setText(pro[i].toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.setMargins(5, 5, 5, 5);
            textView.setTextColor(this.getResources().getColor(R.color.black));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAddressData(textView.getText().toString().trim());
                }
            });
            textView.setBackgroundResource(R.drawable.gridview_item);
            textView.setLayoutParams(params);
            textView.setPadding(8, 8, 8, 8);
            proviceDatas.remove(pro[i].toString());
        }
    }

    /**
     * Handles a tap on one of the four buttons from dealProviceData: loads that name's cities into
     * the main grid and switches to the province tab in city mode.
     */
    private void changeAddressData(String proviceName) {
        isFirst = true;
        currentFlag = -1;
        linearLayout_province.setVisibility(View.GONE);
        myDestinationAdapter.setAddressData(null);
        mCurrentProviceName = proviceName;
        listCitys = mCitisDatasMap.get(mCurrentProviceName);
        dot_line.setVisibility(View.GONE);
        myCityAdapter.setIsProvince(false);
        myCityAdapter.setAddressData(listCitys);
        province.setText(mCurrentProviceName);
        main_radio.check(R.id.province);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history) {
            // Ignores a repeat tap while the history tab is already active.
            if (currentFlag == history_flag) {
                return;
            }
            currentFlag = history_flag;
            district_flag = 0;
            addCity();
            setScrollViewonTop();
            bg_city.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setPadding(3, 3, 3, 3);
            dot_line.setVisibility(View.VISIBLE);
            address_province.setVisibility(View.GONE);
            locationTextView.setVisibility(View.GONE);
            cityTextView.setVisibility(View.VISIBLE);
            cityTextView.setText("最近使用地址");
            linearLayout_province.setVisibility(View.GONE);
            layout_history.setVisibility(View.VISIBLE);
            isFirst = true;
            gridView.setVisibility(View.GONE);
            gridView_destination.setVisibility(View.GONE);
            // true loads the recent starting addresses and false the recent destinations; the one
            // matching isFrom is bound to the history list.
            fromList = AddressChooseMgr.getAddressList(true);
            toList=AddressChooseMgr.getAddressList(false);
            if (isFrom){
                tv_from.setVisibility(View.VISIBLE);
                tv_to.setVisibility(View.GONE);
                fromListAdapter.setFromAddressData(fromList);

            }else {
                tv_from.setVisibility(View.GONE);
                tv_to.setVisibility(View.VISIBLE);
                fromListAdapter.setFromAddressData(toList);
            }
            history_from.setAdapter(fromListAdapter);
        } else if (id == R.id.province) {
            firstIn();

        } else if (id == R.id.quanguo) {
            if (currentFlag == quanguo_flag) {
                return;
            }
            currentFlag = quanguo_flag;
            // Uses the field set by setScrollViewonTop, which onAttachedToWindow has already
            // called once the view is attached.
            scrollView.smoothScrollTo(0, -20);
            setScrollViewonTop();
            addCity();
            checkQuanguo();
        } else if (id == R.id.sure_btn) {
            // 确定按钮
            if (province.isChecked() || quanguo.isChecked()) {
                // On the province or nationwide tab the names come from the current selection;
                // checkProvince, mainItemClick and itemClick set the district, and addCity may
                // clear it.
                if (TextUtils.isEmpty(mCurrentDistrictName)) {
                    ToastInstance.ShowText("请选择详细地址");
                    return;
                }
                if (getAddress != null) {
                    addressUtil.province=mCurrentProviceName;
                    addressUtil.city=mCurrentCityName;
                    addressUtil.district=mCurrentDistrictName;
                    getAddress.getAddressListener(addressUtil);
                    // When isLine is set the pick is reported but not saved to the recent list.
                    if (!isLine){
                        AddressChooseMgr.storeAddress(addressUtil, isFrom);
                    }
                }
                // Restores the removed city to its province list and clears the selection, unless
                // the city is one of the four in city.
                addCity();

            } else if (history.isChecked()) {
                // from_flag is set by fromListViewItemClick and reset after reporting, so a second
                // confirm needs a new row choice.
                if (from_flag != -1) {
                    if (isFrom){
                        if (getAddress != null) {
                            addressUtil.province=fromList.get(from_flag).province;
                            addressUtil.city=fromList.get(from_flag).city;
                            addressUtil.district=fromList.get(from_flag).district;
                            getAddress.getAddressListener(addressUtil);
                            from_flag = -1;
                        }
                    }else{
                        if (getAddress != null) {
                            addressUtil.province=toList.get(from_flag).province;
                            addressUtil.city=toList.get(from_flag).city;
                            addressUtil.district=toList.get(from_flag).district;
                            getAddress.getAddressListener(addressUtil);
                            from_flag = -1;
                        }
                    }

                } else {
                    Toast.makeText(context, "还未选择地址", 0).show();
                }

            }
        } else if (id == R.id.cancle_btn) {
            // Cancel reports null to the listener so the caller can tell it from a real pick.
            if (getAddress != null)
                getAddress.getAddressListener(null);
            addCity();
        }
    }

    /**
     * Undoes the removal of the current city from listCitys and empties the names. For a city in
     * city nothing happens, since such a city was never removed and the names stay as they are.
     */
    private void addCity() {
        if (!isHasMainCurrentCity()) {
            if (!TextUtils.isEmpty(mCurrentCityName))
                listCitys.add(mCurrentCityName);
            mCurrentProviceName = "";
            mCurrentCityName = "";
            mCurrentDistrictName = "";
        }
    }


    /**
     * Tab markers compared with currentFlag; these two fields are declared before currentFlag so
     * its initializer reads 1.
     */
    private int history_flag = 0, quanguo_flag = 1;
    private int currentFlag = quanguo_flag;

    /**
     * Switches to the nationwide tab: the grid lists proviceDatas, the municipality row is shown,
     * and the view returns to city mode with the district highlight reset to cell 0.
     */
    private void checkQuanguo() {
        gridView.setPadding(3, 3, 3, 3);
        address_province.setVisibility(View.GONE);
        layout_history.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        myCityAdapter.setIsProvince(false);
        dot_line.setVisibility(View.VISIBLE);
        locationTextView.setVisibility(View.GONE);
        cityTextView.setVisibility(View.GONE);
        bg_city.setBackgroundColor(getResources().getColor(R.color.white));
        linearLayout_province.setVisibility(View.VISIBLE);
        isFirst = true;
        gridView_destination.setVisibility(View.GONE);
        myCityAdapter.setAddressData(proviceDatas);
        main_radio.check(R.id.quanguo);
        currentFlag = -1;
        district_flag = 0;
    }


    public boolean isFrom() {
        return isFrom;
    }

    public void setIsFrom(boolean isFrom) {
        this.isFrom = isFrom;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setIsLine(boolean isLine) {
        this.isLine = isLine;
    }

    /**
     * Hides the top image and swaps the radio group background for one without corners.
     */
    public void goneTopView() {
        image.setVisibility(View.GONE);
        main_radio.setBackgroundResource(R.drawable.pop_bg_address_no_corner);
    }

    public interface GetAddressListener {
        void getAddressListener(AddressUtil address);
    }

    public void setGetAddress(GetAddressListener getAddress) {
        this.getAddress = getAddress;
    }

    /**
     * True when mCurrentCityName exactly matches one of the four names in city. Here the name is
     * not trimmed, while firstIn compares a trimmed name.
     */
    private boolean isHasMainCurrentCity() {
        boolean isHas = false;
        for (int i = 0; i < city.length; i++) {
            if (mCurrentCityName.equals(city[i].toString().trim())) {
                isHas = true;
                break;
            } else {
                isHas = false;
            }
        }
        return isHas;
    }

    private String[] pro = {"北京", "上海", "天津", "重庆"};
    private String[] city = {"北京市", "上海市", "天津市", "重庆市"};

    /**
     * Callback for a main-grid cell. On the nationwide tab the cell is a province; on the province
     * tab it is a city when isFirst is true, otherwise a district.
     */
    @Override
    public void mainItemClick(String addressName, int pos) {
        linearLayout_province.setVisibility(GONE);

        // Same steps as changeAddressData, except that isFirst and the destination grid's
        // visibility are left unchanged.
        if (quanguo.isChecked()) {
            dot_line.setVisibility(View.GONE);
            myDestinationAdapter.setAddressData(null);
            mCurrentProviceName = addressName;
            listCitys = mCitisDatasMap.get(mCurrentProviceName);
            myCityAdapter.setAddressData(listCitys);
            province.setText(mCurrentProviceName);
            main_radio.check(R.id.province);
            currentFlag = -1;
        } else if (province.isChecked()) {
            dot_line.setVisibility(View.GONE);
            // City pick: show its districts, offer the other cities of the province as
            // destinations and preselect "全市".
            if (isFirst) {
                address_province.setVisibility(View.VISIBLE);
                mCurrentCityName = addressName;
                myCityAdapter.setIsProvince(true);
                myCityAdapter.setAddressData(mDistrictDatasMap.get(mCurrentCityName));
                gridView_destination.setVisibility(View.VISIBLE);
                // The picked city leaves listCitys so it is not offered as its own destination; a
                // city in city is never removed, so addCity never adds it back.
                if (!isHasMainCurrentCity()) {
                    listCitys.remove(mCurrentCityName);
                    myDestinationAdapter.setAddressData(listCitys);
                } else {
                    address_province.setVisibility(View.GONE);
                }
                bg_city.setBackgroundColor(getResources().getColor(R.color.bg_destination));
                gridView.setPadding(20, 20, 20, 20);
                cityTextView.setVisibility(View.VISIBLE);
                cityTextView.setText(mCurrentCityName);
                locationTextView.setVisibility(View.VISIBLE);
                mCurrentDistrictName = "全市";
                locationTextView.setText("当前：" + mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
                isFirst = false;
            } else {
                // District pick: only the text and the highlighted cell change, and the grid
                // contents stay the same.
                setScrollViewonTop();
                mCurrentDistrictName = addressName;
                locationTextView.setVisibility(View.VISIBLE);
                locationTextView.setText("当前：" + mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
                // Moves the highlight by visible child index. For example, with district_flag 0
                // and a tap at pos 3, cell 3 gets the selected background, cell 0 gets the plain
                // one, and district_flag becomes 3. The size check skips resetting a stale index
                // beyond the current district list.
                if (pos != district_flag) {
                    gridView.getChildAt(pos).findViewById(R.id.tv).setBackgroundResource(R.drawable.listview_item_qian);
                    if (district_flag != -1 && district_flag < mDistrictDatasMap.get(mCurrentCityName).size()) {
                        gridView.getChildAt(district_flag).findViewById(R.id.tv).setBackgroundResource(R.drawable.gridview_item_8);
                    }
                    district_flag = pos;
                }
            }
        }
    }


    /**
     * Switching to a sibling city from the destination grid: the old city goes back into listCitys
     * before the new one is removed, so the list always lacks only the city being shown. The
     * district resets to "全市" and the highlight to cell 0.
     */
    @Override
    public void itemClick(String addressName) {
        cityTextView.setVisibility(View.VISIBLE);
        cityTextView.setText(addressName);
        listCitys.add(mCurrentCityName);
        mCurrentCityName = addressName;
        listCitys.remove(mCurrentCityName);
        locationTextView.setVisibility(View.VISIBLE);
        mCurrentDistrictName = "全市";
        // Unlike the other label updates, this one leaves the district name out of the text.
        locationTextView.setText("当前：" + mCurrentProviceName + mCurrentCityName);
        myDestinationAdapter.setAddressData(listCitys);
        myCityAdapter.setAddressData(mDistrictDatasMap.get(mCurrentCityName));
        setScrollViewonTop();
        district_flag = 0;
    }

    /**
     * Moves the selected-row background in the history list and records the row in from_flag for
     * the confirm button; tapping the selected row again does nothing.
     */
    @Override
    public void fromListViewItemClick(int pos) {
        if (from_flag != pos) {
            history_from.getChildAt(pos).findViewById(R.id.list_tv).setBackgroundResource(R.drawable.listview_item_qian);
            // The size check uses whichever list is shown, so an index left from a longer list is
            // not reset.
            if (from_flag != -1 && from_flag < (isFrom ? fromList : toList).size()) {
                history_from.getChildAt(from_flag).findViewById(R.id.list_tv).setBackgroundResource(R.drawable.gridview_item);
            }
            fromListAdapter.notifyDataSetChanged();
            from_flag = pos;
        }

    }


    /**
     * Parses the province_data.xml asset with a SAX parser and the XmlParserHandler. Any failure
     * is printed and swallowed, and the maps keep whatever entries were added before it.
     */
    private void initProvinceDatas() {

        // 解析出来的结果
        List<ProvinceModel> provinceList = null;

        AssetManager asset = context.getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            provinceList = handler.getDataList();

            if (provinceList != null && !provinceList.isEmpty()) {
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    cityList.get(0).getDistrictList();
                }
            }

            // For each province the city names go under its name in mCitisDatasMap, and for each
            // city the district names go under the city's name in mDistrictDatasMap.
            proviceDatas = new ArrayList<String>();
            for (int i = 0; i < provinceList.size(); i++) {
                // The button list uses getProviceColor values, while map keys use getName. Picking
                // from the grid only finds cities when the two match.
                proviceDatas.add(provinceList.get(i).getProviceColor());
                List<CityModel> cityList = provinceList.get(i).getCityList();
                List<String> citynames = new ArrayList<String>();
                for (int j = 0; j < cityList.size(); j++) {
                    citynames.add(cityList.get(j).getName());
                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                    List<String> distrinctnames = new ArrayList<String>();
                    List<DistrictModel> districtModelList = new ArrayList<DistrictModel>();
                    for (int k = 0; k < districtList.size(); k++) {
                        // Builds DistrictModel copies with name and zipcode, but only the names
                        // end up in the map.
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        districtModelList.add(districtModel);
                        distrinctnames.add(districtModel.getName());
                    }

                    mDistrictDatasMap.put(citynames.get(j), distrinctnames);

                }
                mCitisDatasMap.put(provinceList.get(i).getName(), citynames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }


}
