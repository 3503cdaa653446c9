/*
 * Shows one paged list of deliveries for a driver, with a filter value fixed when the fragment is
 * created. A single search-criteria object holds that filter along with the route, truck and
 * delivery-type criteria and the page index. Each public setter changes it and then starts an
 * automatic refresh through ptrFrame. A refresh resets the page to 0 and bumps a generation
 * counter. loadData captures that counter, so a response that belongs to an older refresh is
 * ignored. Load-more calls reuse loadData with the current page index, which advances only after a
 * successful, non-empty page.
 */
package com.zalvenex.commonlib.ui.driver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.AddressUtil;
import com.zalvenex.commonlib.commonui.bean.SearchedAddress;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliveryLcSearchInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

public class FragmentDeliveryItemDriver extends RefreshFragment implements AutoLoadMoreListView.OnLoadingMoreListener {
    /**
     * Used both as the request size and as the test for more data: a later page with exactly 20
     * items is reported as possibly not the last.
     */
    private int PAGE_SIZE = 20;
    private DeliveryDriverAdapter adapter;
    private View root, empty_view;
    /**
     * Mutable and shared between the setters, beginRefresh and the response callback; the page
     * index also lives here.
     */
    private DeliveryLcSearchInfo searchInfo = new DeliveryLcSearchInfo();
    // Bumped on every refresh; responses issued under an older value are dropped.
    private int requestGeneration;

    private AutoLoadMoreListView delivery_list;

    /**
     * The filter travels in the arguments and is read back in initViews; the main fragment creates
     * instances with 0, 1 and 2.
     */
    public static FragmentDeliveryItemDriver newInstance(int filter) {
        FragmentDeliveryItemDriver fragment = new FragmentDeliveryItemDriver();
        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept across view recreation; when reused it is detached from its
        // old parent first, because a view can belong to only one parent.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_delivery_item_lc, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        Bundle bundle = getArguments();
        empty_view = root.findViewById(R.id.empty_view);
        empty_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder retries the search with the same criteria.
                ptrFrame.loadAuto();
            }
        });
        delivery_list = (AutoLoadMoreListView) root.findViewById(R.id.delivery_list);
        delivery_list.setOnLoadingMoreListener(this);
        adapter = new DeliveryDriverAdapter(getActivity());
        delivery_list.setAdapter(adapter);
        // Page size, first page and filter are all set before the first automatic load starts on
        // the last line.
        searchInfo.setPageSize(PAGE_SIZE);
        delivery_list.setFirstLoadCount(PAGE_SIZE);
        searchInfo.setPageIndex(0);
        searchInfo.setFilter(bundle.getInt("filter"));
        initRefreshView(root);
        ptrFrame.loadAuto();
    }

    /**
     * Switching stackFromBottom on and then off re-lays out the list from its top, which brings
     * the first item into view.
     */
    public void goTop() {
        if (delivery_list != null) {
            if (!delivery_list.isStackFromBottom()) {
                delivery_list.setStackFromBottom(true);
            }
            delivery_list.setStackFromBottom(false);
        }
    }

    /**
     * The two ends are converted independently, so a missing side, or a null selection, clears
     * only that criterion; every call ends with a reload.
     */
    public void setLineAddress(SearchedAddress searchedAddress) {
        if (searchedAddress != null) {
            AddressUtil from = searchedAddress.getFromAdress();
            AddressUtil to = searchedAddress.getToAddress();
            if (from != null && to != null) {
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(addressUtilToAddress(to));
            } else if (from != null && to == null) {
                searchInfo.setFromAddress(addressUtilToAddress(from));
                searchInfo.setToAddress(null);
            } else if (from == null && to != null) {
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(addressUtilToAddress(to));
            } else if (from == null && to == null) {
                searchInfo.setFromAddress(null);
                searchInfo.setToAddress(null);
            }
        } else {
            searchInfo.setFromAddress(null);
            searchInfo.setToAddress(null);
        }
        ptrFrame.loadAuto();
    }

    /**
     * A type of "不限" is sent as an empty string; the length goes through Utils.getCarWidth before
     * it is stored.
     */
    public void setCarLengthAndType(String length, String type) {
        searchInfo.setTruckLength(Utils.getCarWidth(length));
        if (type.equals("不限")) {
            type = "";
        }
        searchInfo.setTruckType(type);
        ptrFrame.loadAuto();
    }

    /**
     * Maps the dialog position to the criterion value 0→1, 1→2, 2→0; so the "不限" choice at
     * position 2 sends 0, and any other value keeps the old criterion but still reloads.
     */
    public void setDeliveryType(int type) {
        switch (type) {
            case 0:
                searchInfo.setDeliveryType(1);
                break;
            case 1:
                searchInfo.setDeliveryType(2);
                break;
            case 2:
                searchInfo.setDeliveryType(0);
                break;
        }
        ptrFrame.loadAuto();
    }

    @Override
    protected void beginRefresh() {
        ptrFrame.setVisibility(View.VISIBLE);
        empty_view.setVisibility(View.GONE);

        // Incremented before the page resets, so a load-more or refresh response still in flight
        // is discarded when it arrives.
        requestGeneration++;
        searchInfo.setPageIndex(0);
        loadData();
    }

    private void loadData() {
        final int generation = requestGeneration;
        if (searchInfo.getPageIndex() == 0) {
            // Only the first page turns the footer off; it is turned back on once that page's data
            // arrives.
            delivery_list.changeFooter(false);
        }
        BenbenApplication.getInstance().benRequestManager
                .requestList("benGetDeliveryListForDriver", searchInfo.toMap(), new RequestCallback() {
                    @Override
                    public void onRequestEnd4Object(Object object, AVException exception, Object
                            obj) {

                    }

                    @Override
                    public void onRequestEnd4Array(final ArrayList arrayList, AVException exception, Object obj) {
                        // A stale response returns before refreshComplete, leaving the spinner to
                        // the newer request.
                        if (generation != requestGeneration) {
                            return;
                        }
                        refreshComplete();
                        if (exception == null && arrayList != null) {
                            // The adapter's display type follows the filter: 0 and 1 pass through
                            // and any other value becomes 2.
                            if (searchInfo.getFilter() == 0) {
                                adapter.setDeliveryType(0);
                            } else if (searchInfo.getFilter() == 1) {
                                adapter.setDeliveryType(1);
                            } else {
                                adapter.setDeliveryType(2);
                            }
                            // The first page replaces the data, scrolls back to the top and swaps
                            // the list for the placeholder when it is empty.
                            if (searchInfo.getPageIndex() == 0) {
                                goTop();
                                if (arrayList.size() == 0) {
                                    ptrFrame.setVisibility(View.GONE);
                                    empty_view.setVisibility(View.VISIBLE);
                                } else {
                                    ptrFrame.setVisibility(View.VISIBLE);
                                    empty_view.setVisibility(View.GONE);
                                }
                                delivery_list.changeFooter(true);
                                adapter.setDeliveryData(arrayList);
                            } else {
                                // For example, 20 items give onLoadMoreComplete(false) and 7 items
                                // give true.
                                if (arrayList.size() == PAGE_SIZE) {
                                    delivery_list.onLoadMoreComplete(false);
                                } else {
                                    delivery_list.onLoadMoreComplete(true);
                                }
                                adapter.addDeliveryData(arrayList);
                            }
                            // An empty page leaves the index unchanged, so the next load-more asks
                            // for the same page again.
                            if (arrayList.size() > 0) {
                                searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                            }
                        } else {
                            // Covers both an exception and a null list; page index and data are
                            // left as they were.
                            delivery_list.onLoadMoreComplete(false);
                        }
                    }
                }, Delivery.class);
    }

    @Override
    public void onLoadMore() {
        loadData();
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
}
