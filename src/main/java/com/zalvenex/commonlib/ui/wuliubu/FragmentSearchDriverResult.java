/*
 * Shows the results of a driver search in a paged RecyclerView. The search criteria are read from
 * the application's shared intentParam map under "activity_param". loadData requests pages through
 * searchDriverList. Page 0 replaces mDriverArray and later pages append to it. The adapter adds a
 * footer row once at least a page of rows exists. Binding that footer's view type triggers the
 * next page load, and mLoading guards against duplicate loads. Tapping a row hands the driver to
 * ActivityCommon through the same shared map, and the call button dials the driver's mobile
 * number.
 */
package com.zalvenex.commonlib.ui.wuliubu;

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
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.LoadMoreViewHolder;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentSearchDriverResult extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Falls back to an empty DriverSearchDetail when no criteria were passed in. Its page index is
     * the paging cursor.
     */
    DriverSearchDetail searchInfo;
    ArrayList<BBUser> mDriverArray = new ArrayList<>();
    /**
     * True while a request is outstanding. loadMoreData checks it so repeated footer lookups don't
     * fire extra requests.
     */
    private boolean mLoading = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homedriver_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backbtn = (Button)view.findViewById(R.id.backbtn);
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        backbtn.setOnClickListener(this);

        initRefreshView();
        // The criteria travel through the application-wide map rather than the fragment arguments.
        searchInfo = (DriverSearchDetail)BenbenApplication.getInstance().intentParam.get("activity_param");
        if(searchInfo == null)
            searchInfo = new DriverSearchDetail();
        searchInfo.setPageIndex(0);
        searchInfo.setPageIndex(0);
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        searchInfo.setPageIndex(0);
        // Resets the finished flag so the footer can appear again for the new result set.
        mAdapter.isLoadFinish = false;
        loadData();
    }

    /**
     * Shows the loading indicator. Both callbacks hide it and clear mLoading, but only the array
     * callback updates the data.
     */
    void loadData() {
        ToastInstance.ShowLoading1();
        mLoading = true;
        BenbenApplication.getInstance().benRequestManager.searchDriverList(searchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
                mLoading = false;
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                ToastInstance.Hide();
                mLoading = false;

                if (ex == null) {
                    if (searchInfo.getPageIndex() == 0) {
                        // Page 0 replaces the list wholesale, so a refresh drops earlier results.
                        mDriverArray = ary;
                    } else {
                        for (Object obj : ary) {
                            mDriverArray.add((BBUser) obj);
                        }
                    }
                    // An empty page marks loading as finished. getItemCount then removes the
                    // footer, which stops further automatic loads.
                    if (ary == null || ary.size() == 0) {//--如果没有数据则停止刷新
                        mAdapter.isLoadFinish=true;
                        ToastInstance.ShowText("没有数据");
                    }
                    mAdapter.notifyDataSetChanged();

                    // Advances after every successful response, including an empty one. On error
                    // the index stays put.
                    searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                }
            }
        });

    }
    /**
     * Called from getItemViewType while laying out the footer. The mLoading check keeps that
     * frequent call down to one request at a time.
     */
    void loadMoreData() {
        if (mLoading)
            return;
        loadData();
    }

    private Button backbtn;
    @Override
    public void onClick(View v) {
        int resid = v.getId();
        if(resid == R.id.backbtn)
        {
            ((BenbenBaseActivity)getActivity()).activityOut(null);
        }
    }

    /**
     * Holds the row views looked up once per inflated row.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {

        public MsgItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imgview);
            title1 = (TextView)itemView.findViewById(R.id.namelabel);
            title2 = (TextView)itemView.findViewById(R.id.contentlabel);
            title3 = (TextView)itemView.findViewById(R.id.cellphonelabel);
            callBtn = (Button)itemView.findViewById(R.id.callbtn);
        }

        ImageView imageView;
        TextView title1, title2,title3;
        Button callBtn;
    }

    /**
     * Doubles as the divider paint provider given to the item decoration.
     */
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {
        private boolean isLoadFinish=false;
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // Each divider gets a new 2-pixel paint in the same fixed colour.
            Paint paint=new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2f);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            // The footer type 0xFFE1 is 65505, so this branch matches it. Driver rows use the
            // default type, 0.
            if(viewType>=65505) {
                holder = new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, viewGroup, false));
            }
            else
                holder = new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homedriver_cell, viewGroup, false));
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Footer holders need no binding.
            if (viewHolder instanceof MsgItemHolder) {
                final BBUser user = mDriverArray.get(position);
                MsgItemHolder msgHolder = (MsgItemHolder)viewHolder;
                // The picture and the vehicle text are reset first because holders are recycled.
                // Without the reset, a driver with no truck would show the previous row's values.
                msgHolder.imageView.setImageResource(R.drawable.img_pic_default);
                msgHolder.title2.setText("");
                if(user.getTruck() != null) {
                    Globalhelp.loadImg(msgHolder.imageView, Globalhelp.getAVFileUrl(user.getTruck().getPhoto()));
                    msgHolder.title2.setText(
                            Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName())) + Globalhelp.getCarDesc(user.getTruck())
                    );
                }
                msgHolder.title1.setText(Globalhelp.checkNull(user.getName()));
                msgHolder.title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));

                msgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the driver through the shared map under "activity_param", along
                        // with a follow-type string of 9 and a one-element true array as extras.
                        Intent intent=new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(9));
                        BenbenApplication.getInstance().intentParam.put("activity_param", user);
                        boolean ret[] = new boolean[1];
                        ret[0] = true;
                        intent.putExtra("activity_param", ret);
                        ((BenbenBaseActivity) getActivity()).activityIn(intent);
                    }
                });

                msgHolder.callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the stored mobile number through Globalhelp.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());
                    }
                });
            }

        }

        /**
         * Counts driver rows only, leaving out the footer.
         */
        public int getCount()
        {
            return mDriverArray.size();
        }
        @Override
        public int getItemCount(){
            // With a page size of 20, 20 rows give 21 items including the footer. Once
            // isLoadFinish is set, the count is 20 again. With 5 rows there is no footer.
            int items =  getCount();

            if(getCount() >= searchInfo.getPageSize())
                items++;

            // drop the load-more footer once no more data arrives
            if(isLoadFinish && items > getCount())
                items--;
            return items;
        }
        @Override
        public int getItemViewType(int position) {

            // Any position past the data is the footer. Asking for its type is what starts loading
            // the next page.
            if(position >= getCount()) {
                FragmentSearchDriverResult.this.loadMoreData();
                return 0xFFE1;
            } else {
                int viewType = super.getItemViewType(position);
                return viewType;
            }
        }
    }

}
