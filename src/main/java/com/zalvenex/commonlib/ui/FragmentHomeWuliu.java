/*
 * Shows a paged list of logistics centers with pull refresh and a load-more footer. lcSearchInfo
 * carries the paging state (page size 20, pageIndex from 0). beginRefresh resets that state;
 * loadData sends the list request tagged with a sequence number. The response handler drops stale
 * replies, replaces or extends dataSource, and advances pageIndex when a page returned rows. The
 * adapter adds a footer row once at least a full page is listed, and RecyclerView asking for that
 * row's type starts the next page through loadMoreData. The header button and each row open
 * ActivityCommon with a driver_follow_type code, and each row's button dials its phone number.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.LCSearchInfo;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeWuliu extends RefreshFragment implements View.OnClickListener {

    private View root;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;


    /**
     * Shared paging state: pageIndex decides in the callback whether results replace or extend the
     * list, and pageSize decides in getItemCount whether a footer is shown.
     */
    LCSearchInfo lcSearchInfo = new LCSearchInfo();
    /**
     * Incremented for each request sent; only the reply carrying the latest value is applied.
     */
    private int requestSeq;
    ArrayList<LogisticsCenter> dataSource = new ArrayList<LogisticsCenter>();
    /**
     * Set when a request is sent and cleared by its callback; loadMoreData skips while it is true,
     * so repeated footer lookups do not stack requests.
     */
    boolean isLoading = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initializes; later calls detach the cached root from
        // any old parent and return it.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_homewuliu, container, false);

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
        root.findViewById(R.id.rightbtn).setOnClickListener(this);

        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new MsgAdapter();
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());


        initRefreshView(root);

        // Initial query: first page, 20 rows per page, no current location.
        lcSearchInfo.setPageIndex(0);
        lcSearchInfo.setPageSize(20);
        lcSearchInfo.setCurLocation(null);

        // The first page is requested directly rather than through an automatic refresh.
        beginRefresh();
    }


    protected void beginRefresh()
    {
        // Resetting to page 0 makes the callback replace dataSource instead of appending, and
        // clearing isLoadFinish lets the footer appear again.
        lcSearchInfo.setPageIndex(0);
        mAdapter.isLoadFinish = false;
        loadData();
    }

    void loadData()
    {
        // Example: a refresh sends seq 3 while a load-more with seq 2 is pending. When seq 2's
        // reply arrives, requestSeq is 3, so that reply is dropped.
        final int seq = ++requestSeq;
        isLoading = true;
        BenbenApplication.getInstance().benRequestManager.getLCList(lcSearchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // The object callback only clears the loading flag and hides any toast; list data
                // arrives only through the array callback.
                isLoading = false;
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                // The stale check comes before any state change, so an older reply neither clears
                // isLoading nor touches the list or pageIndex.
                if (seq != requestSeq) return;
                isLoading = false;
                refreshComplete();
                if (ex == null) {
                    // Page 0 replaces the list with the returned array; later pages append each
                    // element in order.
                    if(lcSearchInfo.getPageIndex() == 0)
                    {
                        dataSource = ary;
                    } else
                    {
                        for (Object dr : ary)
                        {
                            dataSource.add((LogisticsCenter) dr);
                        }
                    }
                    // An empty page marks the end so getItemCount stops counting the footer.
                    if(ary == null || ary.size() == 0)
                        mAdapter.isLoadFinish = true;
                    mAdapter.notifyDataSetChanged();

                    // The index advances only when rows came back. Example: after a 20-row page 0
                    // it becomes 1, and the next footer lookup requests page 1.
                    if(ary.size()> 0)
                        lcSearchInfo.setPageIndex(lcSearchInfo.getPageIndex() + 1);
                }
            }
        });
    }

    void loadMoreData() {
        if (!isLoading)
            loadData();
    }

    @Override
    public void onClick(View v) {
        // Only the right header button is registered with this listener, and it opens
        // ActivityCommon with code 178.
        if (v.getId() == R.id.rightbtn) {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(178));
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
    }

    private class MsgItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView name;
        TextView location;
        TextView detail;
        TextView phone;
        Button call;
        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
            name = (TextView) itemView.findViewById(R.id.wuliubu_name);
            location = (TextView) itemView.findViewById(R.id.wuliubu_location);
            detail = (TextView) itemView.findViewById(R.id.wuliubu_deail);
            phone = (TextView) itemView.findViewById(R.id.wuliubu_phone);
            call = (Button)itemView.findViewById(R.id.wulibu_call);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {
        /**
         * Set when a page comes back empty and cleared by beginRefresh; while true, getItemCount
         * drops the footer row.
         */
        private boolean isLoadFinish = false;
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            // getItemViewType returns 65505 for the footer, while ordinary rows get the default
            // type 0, which falls below this threshold.
            if(viewType >= 65505)
                vh = new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false));
            else
                vh = new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
            // Footer holders need no binding; only data rows read from dataSource.
            if(h instanceof MsgItemHolder) {
                MsgItemHolder holder = (MsgItemHolder) h;
                final LogisticsCenter center = dataSource.get(position);
                // Centers without a logo show the default picture; otherwise the logo's URL is
                // loaded.
                if(center.getLogo() == null)
                    holder.imageView.setImageResource(R.drawable.img_pic_default);
                else
                    Globalhelp.loadImg(holder.imageView, center.getLogo().getUrl());

                holder.name.setText(center.getName());
                holder.location.setText(center.getAddress());
                holder.detail.setText(center.getIntroduction());
                holder.phone.setText(center.getPhone());
                // The row tap passes this row's center through the application's intentParam map
                // under "activity_param" before opening ActivityCommon with code 180.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(180));
                        BenbenApplication.getInstance().intentParam.put("activity_param",center);
                        ((BenbenBaseActivity)getActivity()).activityIn(intent);
                    }
                });
                // The number is taken from the text just set, so the call button dials the number
                // the row shows.
                final String phone = (String) holder.phone.getText();
                holder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globalhelp.callActivity(getActivity(),phone);
                    }
                });


            }

        }


        public int getCount() {
            return dataSource.size();
        }
        @Override
        public int getItemCount() {
            // Example: 20 rows with page size 20 gives 21 (one footer), and 15 rows gives 15 with
            // no footer. After the end is reached, 40 rows gives 41 and then 40 once isLoadFinish
            // drops the footer.
            int ret = getCount();
            if(ret >= lcSearchInfo.getPageSize())
                ret ++;

            if(isLoadFinish && ret > getCount())
                ret --;
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            int ret;
            // The next page request is tied to this type lookup, so it is sent when RecyclerView
            // asks for the footer's type and no request is pending, using the current pageIndex.
            if(position >= getCount()) {
                // footer row: show the load-more view and fetch the next page
                ret = 65505;
                loadMoreData();
            }  else
                ret = super.getItemViewType(position);
            return ret;
        }
    }
}
