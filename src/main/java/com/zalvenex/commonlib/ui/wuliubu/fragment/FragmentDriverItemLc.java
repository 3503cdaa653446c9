/*
 * Shows a paged list of drivers from the "benGetDriverList" request, narrowed by three filter
 * headers: vehicle length and type, driver position, and route. Each filter callback writes into
 * the shared searchInfo, updates its header's text and check state, then asks ptrFrame for a
 * reload. beginRefresh resets to page 0 and calls loadData. loadData tags each request with a
 * sequence number so only the newest response is applied; page 0 replaces the adapter data and can
 * show the empty view, while later pages append. The "filter" argument is copied into the search,
 * and when it is 2 the position header is filled from the stored location and cannot be clicked.
 */
package com.zalvenex.commonlib.ui.wuliubu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;
import com.zalvenex.commonlib.ui.manager.LocationManager;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.widget.FilterView;
import com.zalvenex.commonlib.ui.widget.SelectLocationPop;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverAdapter;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class FragmentDriverItemLc extends RefreshFragment implements
        View.OnClickListener, AutoLoadMoreListView.OnLoadingMoreListener, SelectAddressView.GetLineAddressListener,
        CarCommon.GetCommonListener, AddressView.GetAddressListener {

    private View root;

    /**
     * Headers by their top text: one is vehicle length and type, two is position, three is route.
     */
    private FilterView one_filter, two_filter, three_filter;

    private AutoLoadMoreListView driver_list;

    private SelectAddressView selectAddressView;

    private View empty_view;

    private DriverAdapter adapter;

    /**
     * Serves both as the request page size and as the threshold for a full later page.
     */
    private int PAGE_SIZE = 20;

    private SelectCarCommonPop selectCarCommonPop;

    private SelectLocationPop selectLocationPop;

    /**
     * The one mutable query that every filter callback edits and every loadData call sends. Its
     * page index moves forward only after a successful, non-empty response.
     */
    private DriverSearchInfo searchInfo = new DriverSearchInfo();
    /**
     * Raised once per request. A callback whose captured number no longer matches returns without
     * touching the UI, so an older, slower response cannot overwrite newer results.
     */
    private int requestSeq;

    /**
     * The int is stored in the arguments and read back in initViews, where it goes into searchInfo
     * and decides whether the position header is clickable.
     */
    public static FragmentDriverItemLc newInstance(int filter) {
        FragmentDriverItemLc fragment = new FragmentDriverItemLc();
        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FragmentDriverItemLc() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so list contents and filter state
        // survive. A view can have only one parent, so a reused root is detached from its old
        // container first. Only root is removed from that container, and its other children
        // stay.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_driver_item_lc,
                    container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    /**
     * Runs once per inflated root. Paging values are set on searchInfo and the list before the
     * first loadAuto, so the first request already asks for page 0 with PAGE_SIZE rows.
     */
    private void initViews() {
        selectAddressView = (SelectAddressView) root
                .findViewById(R.id.selectaddress);

        selectAddressView.setGetAddressListener(this);
        one_filter = (FilterView) root.findViewById(R.id.one_filter);
        two_filter = (FilterView) root.findViewById(R.id.two_filter);
        three_filter = (FilterView) root.findViewById(R.id.three_filter);
        selectAddressView = (SelectAddressView) root
                .findViewById(R.id.selectaddress);
        selectAddressView.setGetAddressListener(this);

        selectCarCommonPop = new SelectCarCommonPop(getActivity());
        selectCarCommonPop.setGetCommonListener(this);

        selectLocationPop = new SelectLocationPop(getActivity());
        selectLocationPop.setGetAddress(this);

        // All three headers start unchecked with 不限 placeholders, which match the empty state of
        // searchInfo.
        one_filter.setChecked(false);
        two_filter.setChecked(false);
        three_filter.setChecked(false);
        one_filter.setBottomTips("不限-不限");
        two_filter.setBottomTips("不限");
        three_filter.setBottomTips("不限-不限");
        one_filter.setTopTips("车长车型");
        two_filter.setTopTips("位置");
        three_filter.setTopTips("路线");
        one_filter.setOnClickListener(this);
        three_filter.setOnClickListener(this);

        Bundle bundle = getArguments();

        empty_view = root.findViewById(R.id.empty_view);
        // Tapping the empty placeholder starts the same refresh as pulling down, so the user can
        // retry.
        empty_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrFrame.loadAuto();
            }
        });
        driver_list = (AutoLoadMoreListView) root.findViewById(R.id.driver_list);
        driver_list.setOnLoadingMoreListener(this);
        adapter = new DriverAdapter(getActivity());
        driver_list.setAdapter(adapter);

        searchInfo.setPageSize(PAGE_SIZE);
        // The list and the request use the same page size, so both agree on what a full page is.
        driver_list.setFirstLoadCount(PAGE_SIZE);
        searchInfo.setPageIndex(0);
        searchInfo.setFilter(bundle.getInt("filter"));
        // For filter 2, setLocation changes only the position header's text and check state, not
        // searchInfo. The click listener is removed so the position pop cannot be opened on this
        // page.
        if (bundle.getInt("filter") == 2) {
            setLocation();
            two_filter.setOnClickListener(null);
        } else {
            two_filter.setOnClickListener(this);
        }

        // ptrFrame is used on the next line, after initRefreshView has been given the root.
        initRefreshView(root);
        ptrFrame.loadAuto();


    }

    /**
     * Called after a first page arrives. stackFromBottom is forced to true if needed and then set
     * to false, so the final call is always a real change and the list shows from its top.
     */
    public void goTop() {
        if (driver_list != null) {
            if (!driver_list.isStackFromBottom()) {
                driver_list.setStackFromBottom(true);
            }
            driver_list.setStackFromBottom(false);
        }
    }

    //设置当前位置
    public void setLocation() {
        if (!TextUtils.isEmpty(SettingUtil.getLocationAddress())) {
            AddressUtil address = (AddressUtil) JsonUtils.jsonToObject(
                    SettingUtil.getLocationAddress(), AddressUtil.class);
            if (address != null && address.province != null && !address.province.equals("null")) {
                two_filter.setBottomTips(address.province + "-" + address.city + "-" + address.district);
                two_filter.setChecked(true);
            }else {
                // When the cache holds no usable province, a new location lookup runs. On success
                // the same parse and check are repeated; on failure a toast is shown and the
                // header is left as it was.
                LocationManager.getInstance(getActivity()).startLocation(new LocationManager.VLocationListener() {
                    @Override
                    public void onLocationSucess() {
                        AddressUtil address = (AddressUtil) JsonUtils.jsonToObject(
                                SettingUtil.getLocationAddress(), AddressUtil.class);
                        if (address != null && address.province != null &&  !address.province.equals("null")) {
                            two_filter.setBottomTips(address.province + "-" + address.city + "-" + address.district);
                            two_filter.setChecked(true);
                        }
                    }

                    @Override
                    public void onLocationFailed() {
                        Utils.showToast(getActivity(), "获取位置失败");
                    }
                });
            }
        }
    }


    @Override
    protected void beginRefresh() {
        ptrFrame.setVisibility(View.VISIBLE);
        empty_view.setVisibility(View.GONE);
        searchInfo.setPageIndex(0);
        loadData();
    }

    //重新加载数据
    private void loadData() {
        // The sequence number is captured per call so the callback can tell whether a newer
        // request has started since.
        final int seq = ++requestSeq;
        if (searchInfo.getPageIndex() == 0) {
            // On a first-page load the footer is switched off before the request and back on only
            // after a successful response.
            driver_list.changeFooter(false);
        }
        BenbenApplication.getInstance().benRequestManager.requestList(
                "benGetDriverList",
                searchInfo.toMap(), new RequestCallback() {
                    @Override
                    public void onRequestEnd4Array(ArrayList ary,
                                                   AVException ex, Object backObj) {
                        if (seq != requestSeq) return;
                        // Runs only for the newest request, and for both success and error.
                        refreshComplete();
                        if (ex == null) {
                            // Page index 0 here means this response answers a refresh, so its rows
                            // replace the list instead of being appended.
                            if (searchInfo.getPageIndex() == 0) {
                                goTop();
                                if (ary.size() == 0) {
                                    ptrFrame.setVisibility(View.GONE);
                                    empty_view.setVisibility(View.VISIBLE);
                                } else {
                                    ptrFrame.setVisibility(View.VISIBLE);
                                    empty_view.setVisibility(View.GONE);
                                }
                                driver_list.changeFooter(true);
                                adapter.setUserData(ary);
                            } else {
                                // Passes false when exactly PAGE_SIZE rows arrived and true
                                // otherwise. For example, 20 rows give false and 7 rows give true.
                                if (ary.size() == PAGE_SIZE) {
                                    driver_list.onLoadMoreComplete(false);
                                } else {
                                    driver_list.onLoadMoreComplete(true);
                                }
                                adapter.addUserData(ary);
                            }
                            // An empty or failed response leaves the page index as it is, so the
                            // next load-more asks for the same page again.
                            if (ary.size() > 0) {
                                searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                            }
                        } else {
                            // On error the page index is not advanced, and no data in the adapter
                            // is changed.
                            driver_list.onLoadMoreComplete(false);
                        }
                    }

                    @Override
                    public void onRequestEnd4Object(Object obj, AVException ex,
                                                    Object backObj) {
                    }

                }, BBUser.class);
    }

    @Override
    public void onLoadMore() {
        loadData();
    }


    /**
     * Toggles the route picker. setDate is called before each showing.
     */
    private void showLineView() {
        if (selectAddressView.getVisibility() == View.GONE) {
            selectAddressView.setDate();
            selectAddressView.setVisibility(View.VISIBLE);
        } else {
            selectAddressView.setVisibility(View.GONE);
        }
    }


    /**
     * A null input gives null, which the search treats as an open end of the route. Otherwise
     * province, city and district are copied.
     */
    private Address addressUtilToAddress(AddressUtil addressUtil) {
        Address address = null;
        if (addressUtil == null) {
            address = null;
        } else {
            address = new Address();
            address.setCity(addressUtil.city);
            address.setProvince(addressUtil.province);
            address.setDistrict(addressUtil.district);
        }
        return address;
    }

    //选择路线
    @Override
    public void getGetLineAddressListener(SearchedAddress searchedAddress) {
        if (searchedAddress != null) {
            AddressUtil from = searchedAddress.getFromAdress();
            AddressUtil to = searchedAddress.getToAddress();
            if (from != null && to != null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips(from.city + "-" + to.city);
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(addressUtilToAddress(to));
            } else if (from != null && to == null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips(from.city + "-不限");
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(null);
            } else if (from == null && to != null) {
                three_filter.setChecked(true);
                three_filter.setBottomTips("不限-" + to.city);
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(addressUtilToAddress(to));
            } else if (from == null && to == null) {
                three_filter.setChecked(false);
                three_filter.setBottomTips("不限-不限");
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(null);
            }
        } else {
            three_filter.setChecked(false);
            three_filter.setBottomTips("不限-不限");
            searchInfo.setFromAddress(null);
            searchInfo.setToAddress(null);
        }
        ptrFrame.loadAuto();
    }


    //选择常用车长车型
    @Override
    public void getGetCommonListener(String length, String type) {
        if (length.indexOf("不限") >= 0) {
            length = "不限";
        }
        if (type.indexOf("不限") >= 0) {
            type = "不限";
        }
        if (length.equals("不限") && type.equals("不限")) {
            one_filter.setChecked(false);
        } else {
            one_filter.setChecked(true);
        }

        one_filter.setBottomTips(length + "-" + type);
        searchInfo.setCarWidth(Utils.getCarWidth(length));
        searchInfo.setCarRemark(type.equals("不限") ? "" : type);
        ptrFrame.loadAuto();
    }

    @Override
    public void getAddressListener(AddressUtil address) {
        if (address != null) {
            two_filter.setBottomTips(address.province + "-" + address.city + "-" + address.district);
            two_filter.setChecked(true);
            Address Daddress = new Address();
            Daddress.setProvince(address.province);
            Daddress.setCity(address.city);
            Daddress.setDistrict(address.district);
            searchInfo.setDriverAddress(Daddress);
        } else {
            searchInfo.setDriverAddress(null);
            two_filter.setBottomTips("不限");
            two_filter.setChecked(false);
        }
        ptrFrame.loadAuto();
    }

    /**
     * Returns false when it had to hide a visible route picker, and true when there was nothing to
     * hide.
     */
    public boolean goneView() {
        boolean isBack = true;
        if (selectAddressView != null
                && selectAddressView.getVisibility() == View.VISIBLE) {
            isBack = false;
            selectAddressView.setVisibility(View.GONE);
        }
        return isBack;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.one_filter) {
            goneView();
            selectCarCommonPop.showAsDropDown(one_filter);
        }

        if (resId == R.id.two_filter) {
            goneView();
            selectLocationPop.viewFirstIn();
            selectLocationPop.showAsDropDown(two_filter);
        }
        if (resId == R.id.three_filter) {
            showLineView();
        }
    }
}
