/*
 * Shows the driver's followed deliveries in a pull-to-refresh list that loads more rows when
 * scrolled to the end. A refresh calls beginRefresh, which resets pageInfo to page 0 and then
 * calls loadData. Reaching the list end calls onLoadMore, which fetches the page that pageInfo
 * currently points at. Each reply either replaces or appends the adapter's rows and moves the page
 * index forward. requestSeq drops replies to requests that a newer one has superseded, and
 * onResume reloads when a shared application flag is set.
 */
package com.zalvenex.commonlib.ui.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.driver.adapter.DeliveryDriverAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;

import java.util.ArrayList;

/**
 * The deliveries the driver follows, 20 per page. A row opens the delivery's detail.
 */
public class FragmentDriverMineFollowGoods extends RefreshFragment implements View.OnClickListener, AutoLoadMoreListView.OnLoadingMoreListener {

    private View root;
    private AutoLoadMoreListView delivery_list;
    private DeliveryDriverAdapter adapter;
    private int PAGE_SIZE = 20;
    /**
     * Holds the next page to fetch; the index moves forward only after a non-empty reply.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * Counts requests; a reply whose captured number no longer matches is ignored, so a late page
     * cannot overwrite a newer refresh.
     */
    private int requestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the loaded rows survive the view being
        // recreated; it is first detached from any old parent, since a view can have only one
        // parent.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_delivery_list, container, false);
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
        TitleBar titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);
        titleBar.setTitleName("关注的货源");

        delivery_list = (AutoLoadMoreListView) root.findViewById(R.id.delivery_list);
        delivery_list.setFirstLoadCount(PAGE_SIZE);
        delivery_list.setOnLoadingMoreListener(this);
        adapter = new DeliveryDriverAdapter(getActivity());
        delivery_list.setAdapter(adapter);

        pageInfo.setPageIndex(0);
        pageInfo.setPageSize(PAGE_SIZE);

        initRefreshView(root);
        // Starts loading the first page as soon as the views exist.
        ptrFrame.loadAuto();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when a delivery is followed or unfollowed on its detail page; one change reloads once.
        if (BenbenApplication.IsHuoyuanInfoRefresh) {
            ptrFrame.autoRefresh();
            BenbenApplication.IsHuoyuanInfoRefresh = false;
        }
    }

    private void loadData() {
        final int seq = ++requestSeq;
        BenbenApplication.getInstance().benRequestManager.getMyFollowedDelivery(pageInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList list, Exception ex) {
                // Stale replies return before refreshComplete; the newer request ends the refresh
                // when its own reply arrives.
                if (seq != requestSeq) return;
                refreshComplete();
                if (ex == null && list != null) {
                    // Page 0 replaces the list; a later page shorter than PAGE_SIZE is the last.
                    if (pageInfo.getPageIndex() == 0) {
                        delivery_list.changeFooter(true);
                        adapter.setDeliveryData(list);
                    } else {
                        delivery_list.onLoadMoreComplete(list.size() < PAGE_SIZE);
                        adapter.addDeliveryData(list);
                    }
                    // Example: page 0 returns 20 rows, so the index becomes 1. A later page with 0
                    // rows leaves the index unchanged, and onLoadMoreComplete(true) has already
                    // marked the end.
                    if (list.size() > 0)
                        pageInfo.setPageIndex(pageInfo.getPageIndex() + 1);
                } else {
                    // On an error or a null list the page index stays the same, so the next
                    // attempt asks for the same page again.
                    delivery_list.onLoadMoreComplete(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            ((BenbenBaseActivity) getActivity()).activityOut();
        }
    }

    @Override
    protected void beginRefresh() {
        // Resetting before the load makes the reply take the page-0 branch and replace the rows.
        pageInfo.setPageIndex(0);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }
}
