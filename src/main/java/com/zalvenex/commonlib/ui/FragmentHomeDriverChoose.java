/*
 * Shows a paged list of drivers from a driver-list request, lets the user tick drivers, and hands
 * the ticked drivers back to the host activity. onViewCreated reads the launching intent's
 * "activity_param" to set the search scope in searchInfo. The two filter views also change
 * searchInfo and then restart the search. beginRefresh resets to page 0, and loadData replaces or
 * extends mDriverArray, moving to the next page after each non-empty result. The adapter adds a
 * footer row once the list holds a full page, and asking for the footer's view type starts the
 * next page load.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.ui.goodpost.CarCommon;
import com.zalvenex.commonlib.ui.goodpost.SelectCarCommonPop;
import com.zalvenex.commonlib.ui.widget.FilterView;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Listens for clicks on its header buttons and filters, and takes the length and type picked in
 * SelectCarCommonPop through getGetCommonListener.
 */
public class FragmentHomeDriverChoose extends RefreshFragment implements View.OnClickListener,
        CarCommon.GetCommonListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Set before each request and cleared in both callbacks, so getItemViewType cannot start a
     * second page load while one is running.
     */
    private boolean mLoading = false;
    /**
     * Becomes false when a page comes back empty, which stops footer-driven loading until
     * beginRefresh sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * Holds all query state (page size and index, scope and filter values), shared by the filters,
     * loadData and getItemCount.
     */
    DriverSearchInfo searchInfo = new DriverSearchInfo();
    LinearLayout mFilterTitle = null;
    ImageView arrowView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homedriver_add, null);
        return view;
    }

    /**
     * Backs the driver rows: page 0 replaces it and later pages append to it.
     */
    ArrayList<BBUser> mDriverArray = new ArrayList<>();
    /**
     * Drivers ticked in the rows; contains and remove match entries through BBUser's equals.
     */
    ArrayList<BBUser> mSelectArray = new ArrayList<>();
    TextView tvTitlename;
    private FilterView one_filter,two_filter;
    private SelectCarCommonPop selectCarCommonPop;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);

        one_filter = (FilterView) view
                .findViewById(R.id.one_filter);
        two_filter = (FilterView) view
                .findViewById(R.id.two_filter);

        selectCarCommonPop = new SelectCarCommonPop(getActivity());
        selectCarCommonPop.setGetCommonListener(this);

        // Both filters start unchecked with "不限" as their bottom text, the value the listeners
        // below treat as no restriction.
        one_filter.setChecked(false);
        two_filter.setChecked(false);
        one_filter.setBottomTips("不限");
        two_filter.setBottomTips("不限");
        one_filter.setTopTips("车型车长");
        two_filter.setTopTips("货物类型");
        one_filter.setOnClickListener(this);
        two_filter.setOnClickListener(this);

        tvTitlename = (TextView) view.findViewById(R.id.titlename);

        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter).showLastDivider().build());

        // Twenty rows per page; the same number is the row count at which getItemCount adds the
        // footer.
        searchInfo.setPageSize(20);
        searchInfo.setPageIndex(0);

        String type = getActivity().getIntent().getStringExtra("activity_param");

        // Globalhelp.String2Int turns the intent value into the scope: 0 filters by the current
        // user's bind id, 1 by the current user's location, and 2 by driver status 1. Any other
        // value matches no case and leaves these fields as they were.
        switch (Globalhelp.String2Int(type)) {
            case 0:// all drivers under control.
                searchInfo.setCurLocation(null);
                searchInfo.setBindId(BenbenApplication.getInstance().benRequestManager
                        .getBindId(BBUser.getCurrentUser().getObjectId()));
                break;

            case 1:
                searchInfo.setCurLocation(((BBUser) BBUser.getCurrentUser()).getCurrentLocation());
                searchInfo.setBindId(null);
                break;

            case 2:// free drivers
                searchInfo.setCurLocation(null);
                searchInfo.setBindId(null);
                searchInfo.setDriverStatus(1);
                break;
        }
        initRefreshView();
    }

    public void onEnter(Object o) {
        super.onEnter(o);
        // Each entry reloads the list from the first page.
        beginRefresh();
    }

    @Override
    protected void beginRefresh() {
        // Index 0 makes the next response replace mDriverArray instead of appending to it.
        searchInfo.setPageIndex(0);
        mHasMore = true;
        loadData();
    }

    private void loadData() {
        mLoading = true;
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getCarDriverList(searchInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object o, Exception e) {
                // Only clears loading state; the driver list arrives through onRequestEnd4Array.
                mLoading = false;
                ToastInstance.Hide();
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception e) {
                mLoading = false;
                ToastInstance.Hide();
                // On error only the loading flag changes, so pageIndex stays put and the same page
                // is requested again the next time the footer's view type is asked for.
                if (e == null) {
                    mHasMore = ary.size() > 0;
                    if (searchInfo.getPageIndex() == 0) {
                        // The returned list itself becomes the adapter's data.
                        mDriverArray = ary;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        for (Object dr : ary) {
                            mDriverArray.add((BBUser) dr);
                        }
                    }

                    // Only a non-empty page moves the index on: after the first 20 rows pageIndex
                    // goes from 0 to 1, so the next footer-driven load asks for page 1.
                    if (ary.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                    }
                }
            }
        });

    }

    private void loadMoreData() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) getActivity()).onClick(v);
        } else if (resid == R.id.rightbtn) {
            // The activity's own intent carries the scope back under "driver_choose", and the
            // ticked drivers go into the application's intentParam under "activity_param1".
            Intent intent = getActivity().getIntent();
            intent.putExtra("driver_choose", getActivity().getIntent().getStringExtra("activity_param"));
            BenbenApplication.getInstance().intentParam.put("activity_param1", mSelectArray);
            ((BenbenBaseActivity) getActivity()).activityOut(intent);
        }

        // These checks run after the header chain, but the ids differ, so each click runs at most
        // one branch.
        if(resid == R.id.one_filter) {
            selectCarCommonPop.showAsDropDown(one_filter);
        }

        if(resid == R.id.two_filter) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("拉货偏好")
                    .setItems(R.array.driver_type,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 clears carDeadWeight to 0 and unchecks the filter.
                                    // Any other index is stored as carDeadWeight and its text is
                                    // shown; picking item 2, for example, sets carDeadWeight to 2.
                                    String[] pianhao = getResources().getStringArray(R.array.driver_type);
                                    if (which == 0) {
                                        two_filter.setBottomTips("不限");
                                        searchInfo.setCarDeadWeight(0);
                                        two_filter.setChecked(false);
                                    } else {
                                        two_filter.setBottomTips(pianhao[which]);
                                        searchInfo.setCarDeadWeight(which);
                                        two_filter.setChecked(true);
                                    }
                                    dialog.dismiss();
                                    // Any pick restarts the search from page 0, while cancel only
                                    // closes the dialog.
                                    beginRefresh();
                                }
                            }
                    )
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.show();
        }
    }

    @Override
    public void getGetCommonListener(String lenght, String type) {
        if(lenght.indexOf("不限")>=0){
            lenght="不限";
        }
        if(type.indexOf("不限")>=0){
            type="不限";
        }
        if(lenght.equals("不限") && type.equals("不限")){
            one_filter.setChecked(false);
        }else {
            one_filter.setChecked(true);
        }
        one_filter.setBottomTips(lenght + "-" + type);
        searchInfo.setCarWidth(Utils.getCarWidth(lenght));
        searchInfo.setCarRemark(type.equals("不限") ? "" : type);

        // This path refreshes through ptrFrame.loadAuto, while the cargo dialog calls beginRefresh
        // directly.
        ptrFrame.loadAuto();
    }

    /**
     * Also supplies the divider paint that onViewCreated passes to the divider decoration.
     */
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {


        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            // Builds a new Paint on each call: colour #ece8e9, stroke width 2.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        /**
         * Normal rows get the default view type from super.getItemViewType, which is 0, so they
         * stay below the footer threshold.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 65505 is the view type of the load-more footer
            if (viewType >= 65505) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false);
                return new LoadMoreViewHolder(footer);
            } else {
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_driver_choose_cell, parent, false);
                return new MsgItemHolder(rootView);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            // Footer holders get no binding; only driver rows are filled.
            if (holder1 instanceof MsgItemHolder) {
                final BBUser user = mDriverArray.get(position);
                MsgItemHolder holder = (MsgItemHolder) holder1;

                // Image and car text are reset first so that a recycled holder does not keep the
                // previous driver's truck when this user has none.
                holder.imageView.setImageResource(R.drawable.img_pic_default);
                holder.title2.setText("");

                if (user.getTruck() != null) {
                    Globalhelp.loadImgNew(holder.imageView, Globalhelp
                            .getAVFileUrl(user.getTruck().getPhoto()));
                    holder.title2.setText(Globalhelp.getDisplayCarNo(Globalhelp.checkNull(user.getTruck().getName())) + Globalhelp.getCarDesc(user.getTruck()));
                }

                holder.title1.setText(Globalhelp.checkNull(user.getName()));
                holder.title3.setText(Globalhelp.checkNull(user.getMobilePhoneNumber()));

                // Tick state is worked out again from mSelectArray on every bind, and the click
                // listener toggles by reading the tag, not the list.
                boolean chosen = mSelectArray.contains(user);
                holder.chooseBtn.setImageResource(chosen ? R.drawable.choose_b : R.drawable.choose_a);
                holder.chooseBtn.setTag(chosen ? "2" : "1");
                holder.chooseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag().equals("1")) {
                            mSelectArray.add(user);
                            ImageButton imb = (ImageButton) v;
                            imb.setImageResource(R.drawable.choose_b);
                            v.setTag("2");
                        } else {
                            mSelectArray.remove(user);
                            ImageButton imb = (ImageButton) v;
                            imb.setImageResource(R.drawable.choose_a);
                            v.setTag("1");
                        }
                    }
                });
                holder.callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts a call to the driver's mobile number through
                        // Globalhelp.callActivity.
                        Globalhelp.callActivity(getActivity(), user.getMobilePhoneNumber());

                    }
                });
            }
        }

        public int getCount() {
            return mDriverArray.size();
        }

        @Override
        public int getItemCount() {
            // The footer shows only for a full page or more: 19 rows give 19 items and no further
            // loading, while 20 rows give 21 items.
            int ret = getCount();
            if (ret >= searchInfo.getPageSize()) {
                ret++; //show footer view.
            }
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // Asking for the footer's view type starts the next page load, but only when no load
            // is running and more pages may exist; the footer type is returned either way.
            if (position >= getCount()) {
                if (!mLoading && mHasMore) {
                    loadMoreData();
                }
                return 65505;
            }
            return super.getItemViewType(position);

        }
    }

    /**
     * Holds the views of one driver row, looked up once when the holder is created.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageButton chooseBtn;
        ImageView imageView;
        TextView title1;
        TextView title2;
        TextView title3;
        Button callBtn;

        public MsgItemHolder(View itemView) {
            super(itemView);
            chooseBtn = (ImageButton) itemView.findViewById(R.id.choosebtn);
            imageView = (ImageView) itemView.findViewById(R.id.imgview);
            title1 = (TextView) itemView.findViewById(R.id.namelabel);
            title2 = (TextView) itemView.findViewById(R.id.contentlabel);
            title3 = (TextView) itemView.findViewById(R.id.cellphonelabel);
            callBtn = (Button) itemView.findViewById(R.id.callbtn);

            chooseBtn.setTag("1");//1 普通状态 2. 被选择
        }

    }

}
