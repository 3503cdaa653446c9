/*
 * Shows the driver's paged delivery list with three tabs and three filters (truck length and type,
 * goods type, route), all of which write into one shared DeliveryLcSearchInfo. A filter or tab
 * change updates searchInfo and calls ptrFrame.loadAuto() to reload. beginRefresh resets to page 0
 * and locks the tabs before loadData, while onLoadMore calls loadData with the page index already
 * advanced. loadData tags each request with a sequence number and drops any response that is not
 * the latest. After a response is accepted, the tabs unlock and isResponse becomes true 600 ms
 * later, so tab switches wait for data.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliveryLcSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.SelectAddressView;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.ui.widget.FilterView;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class FragmentDeliveryListDriver extends RefreshFragment implements AutoLoadMoreListView.OnLoadingMoreListener, View.OnClickListener, CarCommon.GetCommonListener,
        SelectAddressView.GetLineAddressListener {

    private View root;
    private AutoLoadMoreListView delivery_list;
    private DeliveryDriverAdapter adapter;
    private FilterView one_filter, two_filter, three_filter;
    private RadioButton gloabl_btn, priced_btn, received_delivery_btn;
    private SelectAddressView selectAddressView;
    /**
     * Tab constants compared with current; each tab also sends the same number as its searchInfo
     * filter.
     */
    private final int GLOABL = 0, MINE = 1, RECEIVED = 2;
    /**
     * Starts at MINE to match the preselected priced tab and the initial filter value of 1 set in
     * initViews.
     */
    private int current = 1;
    /**
     * A later page that comes back with exactly this many items leaves load-more open; a shorter
     * one ends it.
     */
    private int PAGE_SIZE = 20; // 每页显示条数

    /**
     * The single query state that all tabs and filters mutate; loadData sends it as a map, and its
     * page index is advanced by the response handler.
     */
    private DeliveryLcSearchInfo searchInfo = new DeliveryLcSearchInfo();
    /**
     * Bumped on every request; a response carrying an older number is discarded, so a slow reply
     * for a previous tab or filter cannot overwrite newer results.
     */
    private int requestSeq;

    private TitleBar titleBar;

    private SelectCarCommonPop selectCarCommonPop;
    /**
     * Until this turns true, tab clicks only close the route panel and do not switch the list.
     */
    private boolean isResponse = false;// 数据已返回，允许切换tab

    public static FragmentDeliveryListDriver newInstance() {
        FragmentDeliveryListDriver fragment = new FragmentDeliveryListDriver();
        return fragment;
    }

    public FragmentDeliveryListDriver() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so filters, tabs and loaded items
        // survive.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_delivery_list_driver, container,
                    false);
            initViews();
        } else {
            // A reused root still attached to its old parent must be detached before it is
            // returned.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
                parent.removeView(root);
        }
        return root;
    }


    private void initViews() {

        selectCarCommonPop = new SelectCarCommonPop(getActivity());
        selectCarCommonPop.setGetCommonListener(this);

        selectAddressView = (SelectAddressView) root.findViewById(R.id.selectaddress);
        selectAddressView.setGetAddressListener(this);
        one_filter = (FilterView) root.findViewById(R.id.one_filter);
        two_filter = (FilterView) root.findViewById(R.id.two_filter);
        three_filter = (FilterView) root.findViewById(R.id.three_filter);
        // Every filter starts unchecked, and its "不限" bottom tip shows the unrestricted state.
        one_filter.setChecked(false);
        two_filter.setChecked(false);
        three_filter.setChecked(false);

        one_filter.setTopTips("车长车型");
        two_filter.setTopTips("货物类型");
        three_filter.setTopTips("路线");

        one_filter.setBottomTips("不限-不限");
        two_filter.setBottomTips("不限");
        three_filter.setBottomTips("不限-不限");

        one_filter.setOnClickListener(this);
        two_filter.setOnClickListener(this);
        three_filter.setOnClickListener(this);

        // tabs
        gloabl_btn = (RadioButton) root.findViewById(R.id.gloabl_btn);// 全部
        priced_btn = (RadioButton) root.findViewById(R.id.my_publish_btn);// 已报价
        received_delivery_btn = (RadioButton) root.findViewById(R.id.received_delivery_btn);// 已成交
        // The priced tab is preselected to agree with current = MINE and filter 1.
        priced_btn.setChecked(true);
        root.findViewById(R.id.gloabl_btn).setOnClickListener(this);
        root.findViewById(R.id.my_publish_btn).setOnClickListener(this);
        root.findViewById(R.id.received_delivery_btn).setOnClickListener(this);

        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);
        delivery_list = (AutoLoadMoreListView) root.findViewById(R.id.delivery_list);

        delivery_list.setOnLoadingMoreListener(this);

        adapter = new DeliveryDriverAdapter(getActivity());
        delivery_list.setAdapter(adapter);

        searchInfo.setPageSize(PAGE_SIZE);
        delivery_list.setFirstLoadCount(PAGE_SIZE);
        searchInfo.setPageIndex(0);
        searchInfo.setFilter(1);
        initRefreshView(root);
        // Tabs stay locked through the first automatic load until rebackClick releases them.
        lockClickable(true);
        ptrFrame.loadAuto();
    }

    /**
     * tab 不能连续切换，需要等待
     */
    private void lockClickable(boolean isLock) {
        if (isLock) {
            gloabl_btn.setClickable(false);
            priced_btn.setClickable(false);
            received_delivery_btn.setClickable(false);
        } else {
            gloabl_btn.setClickable(true);
            priced_btn.setClickable(true);
            received_delivery_btn.setClickable(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A shared flag on the application; when it is set, the list refreshes once and the flag
        // is cleared so later resumes don't refresh again.
        if (BenbenApplication.IsDeleteDelivery) {
            ptrFrame.autoRefresh();
            BenbenApplication.IsDeleteDelivery = false;
        }
    }

    private void loadData() {
        final int seq = ++requestSeq;
        // 加载更多（第一次加载）
        if (searchInfo.getPageIndex() == 0) {
            delivery_list.changeFooter(false);
        }


        BenbenApplication.getInstance().benRequestManager.requestList("benGetDeliveryListForDriver", searchInfo.toMap(), new RequestCallback() {


            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
                // A stale response also skips refreshComplete and unlocking; the newer request's
                // response performs both.
                if (seq != requestSeq) return;
                refreshComplete();
                rebackClick();
                if(ex==null&&ary!=null){
                    // The adapter's type follows the filter that produced this data, and any
                    // filter other than 0 or 1 is treated as 2.
                    if (searchInfo.getFilter() == 0) {
                        adapter.setDeliveryType(0);
                    } else if (searchInfo.getFilter() == 1) {
                        adapter.setDeliveryType(1);
                    } else {
                        adapter.setDeliveryType(2);
                    }
                    // Page 0 replaces the adapter data and scrolls to the top; every later page is
                    // appended.
                    if (searchInfo.getPageIndex() == 0) {
                        if (searchInfo.getFilter() == 0) {

                        } else if (searchInfo.getFilter() == 1) {
                            if (ary.size() == 0) {
                                Utils.showToast(getActivity(), "您还没有已报价的货源");
                            }
                        } else {
                            if (ary.size() == 0) {
                                Utils.showToast(getActivity(), "您还没有已成交的货源");
                            }
                        }
                        goTop();
                        delivery_list.changeFooter(true);
                        adapter.setDeliveryData(ary);
                    } else {
                        // A full page of 20 passes false and a short page, for example 7 items,
                        // passes true, so the short page signals the end.
                        if (ary.size() == PAGE_SIZE) {
                            delivery_list.onLoadMoreComplete(false);
                        } else {
                            delivery_list.onLoadMoreComplete(true);
                        }
                        adapter.addDeliveryData(ary);
                    }
                    // The index advances only when items came back, so an empty page leaves it
                    // unchanged and the next load asks for the same page.
                    if (ary.size() > 0) {
                        searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                    }

                } else{
                    // On an error or a null list, load-more completes with false and the page
                    // index stays put.
                    delivery_list.onLoadMoreComplete(false);
                }
            }
        }, Delivery.class);

    }

    /**
     * Returns false when it actually closed a visible route panel, and true when there was nothing
     * to close.
     */
    public boolean goneView() {
        boolean isBack = true;
        if (selectAddressView != null && selectAddressView.getVisibility() == View.VISIBLE) {
            isBack = false;
            selectAddressView.setVisibility(View.GONE);
        }
        return isBack;
    }

    // 放开点击
    private void rebackClick() {
        // 延迟放开
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lockClickable(false);
                isResponse = true;
            }
        }, 600);
    }

    @Override
    protected void beginRefresh() {
        // Resetting the page to 0 makes loadData replace the list instead of appending to it.
        lockClickable(true);
        isResponse = false;
        searchInfo.setPageIndex(0);

        loadData();
    }

    @Override
    public void onLoadMore() {
        // Continues from the page index that the last accepted non-empty response advanced.
        loadData();
    }

    @Override
    public void onClick(View v) {
        final int resId = v.getId();
        if (resId == R.id.gloabl_btn) {// 全部
            goneView();
            // Before the first response is released, the click is ignored; re-tapping the active
            // tab also does nothing.
            if (isResponse) {
                if (current == GLOABL) {
                    return;
                }
                current = GLOABL;
                searchInfo.setFilter(0);
                ptrFrame.loadAuto();
            }
        } else if (resId == R.id.my_publish_btn) {// 已报价
            goneView();
            if (isResponse) {
                if (current == MINE) {
                    return;
                }
                current = MINE;
                searchInfo.setFilter(1);
                ptrFrame.loadAuto();
            }

        } else if (resId == R.id.received_delivery_btn) {// 已成交
            goneView();
            if (isResponse) {
                if (current == RECEIVED) {
                    return;
                }
                current = RECEIVED;
                searchInfo.setFilter(2);
                ptrFrame.loadAuto();
            }
        } else if (resId == R.id.three_filter) {

            showLineView();

        } else if (resId == R.id.two_filter) {
            goneView();
            new AlertDialog.Builder(getActivity()).setTitle("货物类型")
                    .setItems(R.array.goods_type1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String[] goods_type = getResources().getStringArray(R.array.goods_type1);
                            // Item 2 is the unrestricted entry. The mapping below sends item 0 as
                            // type 1, item 1 as 2 and item 2 as 0, so picking item 1 sets delivery
                            // type 2 and checks the filter.
                            if (which == 2) {

                                two_filter.setBottomTips("不限");
                                two_filter.setChecked(false);

                            } else {
                                two_filter.setChecked(true);
                                two_filter.setBottomTips(goods_type[which]);
                            }
                            switch (which) {
                                case 0:
                                    searchInfo.setDeliveryType(1);
                                    break;
                                case 1:
                                    searchInfo.setDeliveryType(2);
                                    break;
                                case 2:
                                    searchInfo.setDeliveryType(0);
                                    break;

                                default:
                                    break;
                            }
                            dialog.dismiss();
                            ptrFrame.loadAuto();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

        } else if (resId == R.id.one_filter) {
            // The chosen length and type come back through getGetCommonListener.
            selectCarCommonPop.showAsDropDown(one_filter);
        }
    }

    /**
     * 显示或隐藏路线筛选框
     */
    private void showLineView() {

        // setDate runs before each reopening of the panel; tapping again while it is open hides
        // it.
        if (selectAddressView.getVisibility() == View.GONE) {
            selectAddressView.setDate();
            selectAddressView.setVisibility(View.VISIBLE);
        } else {
            selectAddressView.setVisibility(View.GONE);
        }

    }

    /**
     * 滚动到列表顶部
     */

    public void goTop() {
        if (delivery_list != null) {
            // Switching stackFromBottom on and then off makes the list lay out again from its top,
            // which is how the scroll to the top happens.
            if (!delivery_list.isStackFromBottom()) {
                delivery_list.setStackFromBottom(true);
            }
            delivery_list.setStackFromBottom(false);
        }
    }

    @Override
    public void getGetLineAddressListener(SearchedAddress searchedAddress) {
        // Either end may be null, and a missing end is shown as "不限". For example, an origin city
        // with no destination produces the tip "<city>-不限" and clears the destination in
        // searchInfo.
        if (searchedAddress != null) {
            AddressUtil from = searchedAddress.getFromAdress();
            AddressUtil to = searchedAddress.getToAddress();
            if (from != null && to != null) {
                three_filter.setChecked(true);
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(addressUtilToAddress(to));
                three_filter.setBottomTips(from.city + "-" + to.city);
            } else if (from != null && to == null) {
                three_filter.setChecked(true);
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(null);
                three_filter.setBottomTips(from.city + "-不限");
            } else if (from == null && to != null) {
                three_filter.setChecked(true);
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(addressUtilToAddress(to));
                three_filter.setBottomTips("不限-" + to.city);
            } else if (from == null && to == null) {
                three_filter.setChecked(false);
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(null);
                three_filter.setBottomTips("不限-不限");
            }

        } else {
            three_filter.setChecked(false);
            searchInfo.setFromAddress(null);
            searchInfo.setToAddress(null);
            three_filter.setBottomTips("不限-不限");
        }

        // Every route selection, including a cleared one, reloads the list.
        ptrFrame.loadAuto();
    }

    /**
     * Only province, city and district are copied into the request address.
     */
    private Address addressUtilToAddress(AddressUtil addressUtil) {
        Address address = new Address();
        address.setCity(addressUtil.city);
        address.setProvince(addressUtil.province);
        address.setDistrict(addressUtil.district);
        return address;
    }

    @Override
    public void getGetCommonListener(String lenght, String type) {
        // Any value containing "不限" is normalised to exactly "不限". The filter counts as checked if
        // either part is restricted, so an unrestricted length with a specific type shows
        // "不限-<type>" checked.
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

        // Length goes through Utils.getCarWidth, and an unrestricted type is sent as an empty
        // string.
        searchInfo.setTruckLength(Utils.getCarWidth(lenght));
        searchInfo.setTruckType(type.equals("不限") ? "" : type);

        ptrFrame.loadAuto();
    }
}
