/*
 * Shows a paged list of drivers and lets the user narrow it with three scope radio buttons and
 * three filters: vehicle length/type, location and route. Every choice is written into one shared
 * DriverSearchInfo, and then a reload starts from page 0. loadData sends that object as a map to
 * the "benGetDriverList" list request. Its callback either replaces the adapter's data on page 0
 * or appends it on later pages, and it advances the page index. A sequence counter drops any
 * response whose request has been superseded. The scope buttons stay locked from the start of a
 * refresh until 600 ms after its response arrives.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.goodpost.AddressView;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.widget.FilterView;
import com.zalvenex.commonlib.ui.widget.SelectLocationPop;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverAdapter;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

/**
 * Registers itself as the listener for clicks, list load-more, the vehicle picker, the location
 * picker and the route panel, so every filter change comes back through one of its callbacks.
 */
public class FragmentDriverList extends RefreshFragment implements AutoLoadMoreListView.OnLoadingMoreListener,
        View.OnClickListener, CarCommon.GetCommonListener, AddressView.GetAddressListener,
        SelectAddressView.GetLineAddressListener {

    private View root;
    private RadioGroup case_group;
    private RadioButton gloabl_btn, near_by_btn, my_car_btn; // 全局 附近 我的车
    /**
     * False from the start of a refresh until a response arrives. While it is false, the
     * scope-button clicks skip their reload branch.
     */
    private boolean isResponse;

    private final int GLOABL = 0;
    private final int NEAR = 1;
    private final int MY = 2;

    private DriverAdapter adapter;
    private AutoLoadMoreListView driver_list;
    /**
     * Index of the active scope button: 0 global, 1 nearby, 2 my cars. Clicking the button that is
     * already active does nothing.
     */
    private int current = 0;
    private TitleBar titleBar;

    private FilterView one_filter; // 车长车型
    private FilterView two_filter, three_filter;// 位置 路线
    private SelectCarCommonPop selectCarCommonPop; // 车长车型选择
    private SelectLocationPop selectLocationPop; // 位置筛选
    private SelectAddressView selectAddressView; // 路线

    /**
     * Used as the request page size, as the list's first-load count, and to judge whether a later
     * page came back full.
     */
    private int PAGE_SIZE = 20;
    /**
     * Holds all filter and paging state. It is the only input loadData sends, so a filter callback
     * must update it before it triggers a reload.
     */
    private DriverSearchInfo searchInfo = new DriverSearchInfo();
    /**
     * Raised by every loadData call. A response whose captured seq no longer matches was overtaken
     * by a newer request, so it is ignored.
     */
    private int requestSeq;

    public static FragmentDriverList newInstance() {
        FragmentDriverList fragment = new FragmentDriverList();
        return fragment;
    }

    public FragmentDriverList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation so the list and the filter state
        // survive. On reuse it must first be detached from its old parent, because a view with a
        // parent cannot be added to another.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_lc_driver_list, container, false);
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
     * Turning stack-from-bottom on and then back off makes the list re-anchor at its first item,
     * which scrolls it to the top.
     */
    public void goTop() {
        if (driver_list != null) {
            if (!driver_list.isStackFromBottom()) {
                driver_list.setStackFromBottom(true);
            }
            driver_list.setStackFromBottom(false);
        }
    }

    private void initViews() {
        gloabl_btn = (RadioButton) root.findViewById(R.id.gloabl_btn);
        near_by_btn = (RadioButton) root.findViewById(R.id.near_by_btn);
        my_car_btn = (RadioButton) root.findViewById(R.id.my_car_btn);

        // The global scope is the default, and it matches current starting at 0 and the filter
        // starting at its default.
        gloabl_btn.setChecked(true);

        one_filter = (FilterView) root.findViewById(R.id.one_filter);
        two_filter = (FilterView) root.findViewById(R.id.two_filter);
        three_filter = (FilterView) root.findViewById(R.id.three_filter);

        // 路线筛选
        selectAddressView = (SelectAddressView) root.findViewById(R.id.selectaddress);
        selectAddressView.setGetAddressListener(this);

        // 车长车型筛选
        selectCarCommonPop = new SelectCarCommonPop(getActivity());
        selectCarCommonPop.setGetCommonListener(this);

        // 位置筛选
        selectLocationPop = new SelectLocationPop(getActivity());
        selectLocationPop.setGetAddress(this);

        // 默认都是false
        one_filter.setChecked(false);
        two_filter.setChecked(false);
        three_filter.setChecked(false);

        one_filter.setBottomTips("不限-不限");
        two_filter.setBottomTips("不限");
        three_filter.setBottomTips("不限-不限");

        one_filter.setTopTips("车长车型");
        two_filter.setTopTips("位置");
        three_filter.setTopTips("路线");

        case_group = (RadioGroup) root.findViewById(R.id.case_group);

        case_group.check(R.id.gloabl_btn);
        root.findViewById(R.id.gloabl_btn).setOnClickListener(this);
        root.findViewById(R.id.near_by_btn).setOnClickListener(this);
        root.findViewById(R.id.my_car_btn).setOnClickListener(this);

        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);

        driver_list = (AutoLoadMoreListView) root.findViewById(R.id.driver_list);
        driver_list.setOnLoadingMoreListener(this);

        adapter = new DriverAdapter(getActivity());
        driver_list.setAdapter(adapter);
        driver_list.setFirstLoadCount(PAGE_SIZE);

        // init search param
        searchInfo.setPageSize(PAGE_SIZE);
        searchInfo.setPageIndex(0);

        initRefreshView(root);
        gloabl_btn.setOnClickListener(this);
        near_by_btn.setOnClickListener(this);
        my_car_btn.setOnClickListener(this);

        one_filter.setOnClickListener(this);
        two_filter.setOnClickListener(this);
        three_filter.setOnClickListener(this);

        // Starts the first automatic load as soon as the views are wired.
        ptrFrame.loadAuto();
    }

    private void loadData() {
        // Captured locally so the callback can compare it against the latest requestSeq.
        final int seq = ++requestSeq;
        // For a first page the footer is hidden while loading and shown again only after page 0
        // succeeds.
        if (searchInfo.getPageIndex() == 0) {
            driver_list.changeFooter(false);
        }
        BenbenApplication.getInstance().benRequestManager.requestList("benGetDriverList", searchInfo.toMap(),
                new RequestCallback() {
                    @Override
                    public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {

                    }

                    @Override
                    public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
                        // Stale responses leave the UI untouched. For example, if a refresh starts
                        // while page 2 is in flight, the page 2 result is discarded.
                        if (seq != requestSeq) return;
                        isResponse = true;
                        refreshComplete();
                        // The scope buttons are unlocked 600 ms later whether the request
                        // succeeded or failed.
                        rebackClick();
                        if (ex == null) {
                            if (searchInfo.getPageIndex() == 0) {
                                goTop();
                                driver_list.changeFooter(true);
                                adapter.setUserData(ary);
                            } else {
                                // A full page (20 of 20) may have more behind it, so loading stays
                                // enabled. A short page (for example 7) marks the list as
                                // finished.
                                if (ary.size() == PAGE_SIZE) {
                                    driver_list.onLoadMoreComplete(false);
                                } else {
                                    driver_list.onLoadMoreComplete(true);
                                }
                                adapter.addUserData(ary);
                            }
                            // The page index advances only when rows came back, so an empty page
                            // is asked for again on the next load-more.
                            if (ary.size() > 0) {
                                searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                            }
                        } else {
                            // On failure the list is not marked as finished, so the same page can
                            // be retried.
                            driver_list.onLoadMoreComplete(false);
                        }
                    }
                }, BBUser.class);
    }

    /**
     * Posts to a Handler on the creating thread's looper. It sets isResponse again along with
     * unlocking, so even a late unlock leaves clicks enabled.
     */
    private void rebackClick() {
        // 延迟600毫秒后恢复按钮可点击
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockClickable(false);
                isResponse = true;
            }
        }, 600);
    }

    /**
     * Only the three scope buttons are locked. The filter views stay clickable during a load.
     */
    private void lockClickable(boolean isLock) {
        if (isLock) {
            gloabl_btn.setClickable(false);
            near_by_btn.setClickable(false);
            my_car_btn.setClickable(false);
        } else {
            gloabl_btn.setClickable(true);
            near_by_btn.setClickable(true);
            my_car_btn.setClickable(true);
        }
    }

    /**
     * Toggles the route panel. setDate runs each time the panel opens, before it becomes visible.
     */
    private void showLineView() {
        if (selectAddressView.getVisibility() == View.GONE) {
            selectAddressView.setDate();
            selectAddressView.setVisibility(View.VISIBLE);
        } else {
            selectAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void beginRefresh() {
        lockClickable(true);
        isResponse = false;
        searchInfo.setPageIndex(0);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // The title bar's right button opens the separate driver search screen. These id checks
        // run in sequence rather than as else-if branches.
        if (resId == R.id.right_btn) {
            Intent intent = new Intent(getActivity(), ActivityDriverSearch.class);
            ((BenbenBaseActivity) getActivity()).activityInNew(intent);
        }

        if (resId == R.id.one_filter) {
            // The route panel is hidden before a dropdown opens so the two don't overlap.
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

        // The three scope buttons map to filter codes out of order: global sets 0, nearby sets 2
        // and my cars sets 1.
        if (resId == R.id.gloabl_btn) {
            goneView();
            if (isResponse) {
                if (current == 0) {
                    return;
                } else {
                    current = 0;
                    searchInfo.setFilter(0);
                    ptrFrame.loadAuto();
                }
            }
        }

        if (resId == R.id.near_by_btn) {
            goneView();
            if (isResponse) {
                if (current == 1) {
                    return;
                } else {
                    current = 1;
                    searchInfo.setFilter(2);
                    ptrFrame.loadAuto();
                }
            }
        }

        if (resId == R.id.my_car_btn) {
            goneView();
            if (isResponse) {
                if (current == 2) {
                    return;
                } else {
                    current = 2;
                    searchInfo.setFilter(1);
                    ptrFrame.loadAuto();
                }
            }
        }
    }

    /**
     * Returns false if it actually hid the route panel, and true if nothing was open to hide.
     */
    public boolean goneView() {
        boolean isBack = true;
        if (selectAddressView != null) {
            if (selectAddressView.getVisibility() == View.VISIBLE) {
                isBack = false;
                selectAddressView.setVisibility(View.GONE);
            }
        }
        return isBack;
    }

    @Override
    public void getGetCommonListener(String lenght, String type) {
        if (lenght.indexOf("不限") >= 0) {
            lenght = "不限";
        }
        if (type.indexOf("不限") >= 0) {
            type = "不限";
        }
        if (lenght.equals("不限") && type.equals("不限")) {
            one_filter.setChecked(false);
        } else {
            one_filter.setChecked(true);
        }
        one_filter.setBottomTips(lenght + "-" + type);
        // A type of 不限 is sent as an empty remark, which leaves that criterion out.
        searchInfo.setCarWidth(Utils.getCarWidth(lenght));
        searchInfo.setCarRemark(type.equals("不限") ? "" : type);
        ptrFrame.loadAuto();
    }

    @Override
    public void getAddressListener(AddressUtil address) {
        if (address != null) {
            Address location = new Address();
            location.setProvince(address.province);
            location.setCity(address.city);
            location.setDistrict(address.district);
            searchInfo.setDriverAddress(location);

            two_filter.setBottomTips(address.province + "-" + address.city + "-" + address.district);
            two_filter.setChecked(true);
        } else {
            two_filter.setBottomTips("不限");
            two_filter.setChecked(false);
            searchInfo.setDriverAddress(null);
        }
        ptrFrame.loadAuto();
    }

    @Override
    public void getGetLineAddressListener(SearchedAddress searchedAddress) {
        if (searchedAddress != null) {
            AddressUtil from = searchedAddress.getFromAdress();
            AddressUtil to = searchedAddress.getToAddress();
            if (from != null && to != null) {
                three_filter.setChecked(true);
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(addressUtilToAddress(to));
                three_filter.setBottomTips(from.city + "-" + to.city);
            } else {
                if (from != null && to == null) {
                    three_filter.setChecked(true);
                    searchInfo.setFromAddress(addressUtilToAddress(from));
                    searchInfo.setToAddress(null);
                    three_filter.setBottomTips(from.city + "-" + "不限");
                } else if (from == null && to != null) {
                    three_filter.setChecked(true);
                    searchInfo.setFromAddress(null);
                    searchInfo.setToAddress(addressUtilToAddress(to));
                    three_filter.setBottomTips("不限" + "-" + to.city);
                } else if (from == null && to == null) {
                    three_filter.setChecked(false);
                    searchInfo.setFromAddress(null);
                    searchInfo.setToAddress(null);
                    three_filter.setBottomTips("不限" + "-" + "不限");
                }
            }
        } else {
            three_filter.setChecked(false);
            searchInfo.setFromAddress(null);
            searchInfo.setToAddress(null);
            three_filter.setBottomTips("不限" + "-" + "不限");
        }
        ptrFrame.loadAuto();
    }

    /**
     * Copies only province, city and district. AddressUtil is assumed to be non-null here, since
     * callers check for null first.
     */
    private Address addressUtilToAddress(AddressUtil addressUtil) {
        Address address = new Address();
        address.setCity(addressUtil.city);
        address.setProvince(addressUtil.province);
        address.setDistrict(addressUtil.district);
        return address;
    }
}
