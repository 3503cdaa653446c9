/*
 * Shows a paged, filterable list of delivery listings on a home screen, loaded from a remote list
 * request and backed by a local cache for the first page. Taps on the title, filter bar, history
 * button and keyword field each update the shared searchInfo and then call beginRefresh, which
 * resets to page 0 and calls loadData. loadData tags each request with a sequence number so that
 * only the newest response updates dataSource, the page index and the adapter. MsgAdapter adds a
 * footer row once a full page is shown, and laying out that footer asks for the next page through
 * loadMoreData.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.commonui.ActivityContentInput;
import com.zalvenex.commonlib.commonui.HistorySearchView;
import com.zalvenex.commonlib.commonui.HistorySearchViewListener;
import com.zalvenex.commonlib.commonui.SelectAddressView;
import com.zalvenex.commonlib.commonui.SelectAddressViewListener;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.ui.driver.ActivityDriverGoodsDetail;
import com.zalvenex.commonlib.ui.manager.UpdateDataManager;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.HistorySearchMgr;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Acts as its own click listener for every header, filter and dropdown view, and as the update
 * listener that UpdateDataManager calls back on while the fragment is resumed.
 */
public class FragmentHomeGoods extends RefreshFragment implements View.OnClickListener, UpdateDataManager.UpdateDataListener {
    private View root = null;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    private TextView tvSendfrom, tvSendto, tvType, tvKeywork;
    private RelativeLayout mFilterTitle = null;
    private ImageView arrowView = null;
    private TextView tvTitleName = null;

    private HistorySearchView searchView;
    private SelectAddressView selectView;

    /**
     * Holds every current filter and the page cursor; all filter handlers change it in place
     * before refreshing, so it is the only search state sent with each request.
     */
    private DeliverySearchInfo searchInfo = new DeliverySearchInfo();
    /**
     * Raised by each loadData call; a response whose captured number no longer matches was
     * overtaken by a newer request and is dropped.
     */
    private int requestSeq;
    /**
     * Replaced wholesale by a page-0 response and appended to by later pages; MsgAdapter reads it
     * directly, so it must only change on the main thread before a notify.
     */
    private ArrayList<Delivery> dataSource = new ArrayList<Delivery>();
    /**
     * Guards against the footer requesting the same next page twice while a load-more request is
     * in flight; it is cleared when the newest response arrives.
     */
    private boolean isLoadingMore = false;

    public static FragmentHomeGoods newInstance() {
        FragmentHomeGoods fragment = new FragmentHomeGoods();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreations so the list, filters and loaded rows
        // survive; views are set up only the first time.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
        } else {
            // A reused root may still be attached to the old container, and Android rejects adding
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        this.selectView = new SelectAddressView();
        // The address picker and history panel start hidden and are shown only by the filter and
        // left-button handlers in onClick.
        this.selectView.initUI(root.findViewById(R.id.addressselect), getActivity());
        this.selectView.enableQuanguo();
        this.selectView.parentView.setVisibility(View.GONE);

        this.searchView = new HistorySearchView(getActivity(), root.findViewById(R.id.historysearch));
        root.findViewById(R.id.historysearch).setVisibility(View.INVISIBLE);

        root.findViewById(R.id.leftbtn).setOnClickListener(this);
        root.findViewById(R.id.rightbtn).setOnClickListener(this);
        root.findViewById(R.id.titlename).setOnClickListener(this);

        root.findViewById(R.id.rightbtn).setVisibility(View.GONE);

        root.findViewById(R.id.filter_sendfrom).setOnClickListener(this);
        root.findViewById(R.id.filter_sendto).setOnClickListener(this);
        root.findViewById(R.id.filter_type).setOnClickListener(this);
        root.findViewById(R.id.filter_keyword).setOnClickListener(this);

        tvTitleName = (TextView) root.findViewById(R.id.titlename);
        mFilterTitle = (RelativeLayout) root.findViewById(R.id.filtertitle);
        mFilterTitle.setVisibility(View.INVISIBLE);
        arrowView = (ImageView) root.findViewById(R.id.imagearrow);
        mFilterTitle.setOnClickListener(this);

        mFilterTitle.findViewById(R.id.goods_all).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.goods_public).setOnClickListener(this);
        // Only driver clients can filter to their own listings; for other clients that dropdown
        // entry is hidden and has no click listener.
        if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
            mFilterTitle.findViewById(R.id.goods_mine).setOnClickListener(this);
        } else {
            mFilterTitle.findViewById(R.id.goods_mine).setVisibility(View.GONE);
        }

        tvSendfrom = (TextView) root.findViewById(R.id.filter_sendfrom_text);
        tvSendto = (TextView) root.findViewById(R.id.filter_sendto_text);
        tvType = (TextView) root.findViewById(R.id.filter_type_text);
        tvKeywork = (TextView) root.findViewById(R.id.filter_keyword);

        // 初始化数据
        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        // The adapter doubles as the divider paint provider, so it must exist before the divider
        // decoration is built.
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());
        // Pages are 20 rows starting at index 0; MsgAdapter compares the row count with this page
        // size to decide whether a footer row is shown.
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(20);

        // Sets up the pull-to-refresh frame held in ptrFrame, which the following cache branch and
        // updateData use.
        initRefreshView(root);

        // With no cached first page an automatic refresh is started; otherwise the cached raw list
        // is converted to Delivery objects and no request is made here.
        Object obj = CacheManager.getIntance(this.getActivity()).getObjectCache("delivery");
        if (obj == null) {
            ptrFrame.loadAuto();
        } else {
            ArrayList<TempBean> ret = (ArrayList<TempBean>) obj;
            dataSource = Globalhelp.parseArrayList(ret, Delivery.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onDestroy, so updateData calls can arrive
        // while the fragment is in the background but not yet destroyed.
        UpdateDataManager.getIntance().regiestUpdateDataListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateDataManager.getIntance().unregiestUpdateDataListener();
    }

    @Override
    protected void beginRefresh() {
        // Resetting the page index makes the next response replace the list instead of appending,
        // and clearing isLoadComplete lets the footer row appear again.
        this.searchInfo.setPageIndex(0);
        this.mAdapter.isLoadComplete = false;
        this.loadData();
    }

    private void loadData() {
        // Captured in the callback so a slow older response cannot overwrite results for filters
        // chosen later.
        final int seq = ++requestSeq;
        // The object callback is left empty because only the array form is used for this list
        // request; Delivery.class tells the request manager which type to build each element as.
        BenbenApplication.getInstance().benRequestManager.requestList("benGetDeliveryList", this.searchInfo.toMap(), new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object backObj) {

            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, AVException ex, Object backObj) {
                // Stale responses return before touching isLoadingMore, so the flag stays set
                // until the newest request finishes.
                if (seq != requestSeq) return;
                isLoadingMore = false;
                refreshComplete();

                // Page 0 replaces the list and, unfiltered, caches the raw response under "delivery" for the
                // next start. Later pages are appended to what is already shown.
                if (ex == null) {
                    if (FragmentHomeGoods.this.searchInfo.getPageIndex() == 0) {
                        FragmentHomeGoods.this.dataSource = ary;
                        if (FragmentHomeGoods.this.searchInfo.isUnfilteredFirstPage(new DeliverySearchInfo()))
                            CacheManager.getIntance(FragmentHomeGoods.this.getActivity()).saveCacheList(backObj, "delivery");
                    } else {
                        for (Object dr : ary) {
                            FragmentHomeGoods.this.dataSource.add((Delivery) dr);
                        }
                    }

                    // An empty page marks the list complete, which removes the footer row and
                    // stops further load-more requests; the page index is not advanced.
                    if (ary == null || ary.size() == 0) {
                        FragmentHomeGoods.this.mAdapter.isLoadComplete = true;
                        FragmentHomeGoods.this.mAdapter.notifyDataSetChanged();
                    } else {
                        if (ary.size() > 0) {
                            FragmentHomeGoods.this.mAdapter.notifyDataSetChanged();
                            // The page index only moves forward after a non-empty page, so the
                            // next footer request asks for the following page, e.g. after pages 0
                            // and 1 it asks for index 2.
                            FragmentHomeGoods.this.searchInfo.setPageIndex(FragmentHomeGoods.this.searchInfo.getPageIndex() + 1);
                        }
                    }
                } else {
                    // A failed request also marks the list complete so the footer does not keep
                    // retrying; a new refresh clears the flag.
                    FragmentHomeGoods.this.mAdapter.isLoadComplete = true;
                    FragmentHomeGoods.this.mAdapter.notifyDataSetChanged();
                }
            }
        }, Delivery.class);
    }

    // 加载更多数据
    private void loadMoreData() {
        // Repeated footer layouts while a request is pending are ignored here.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        this.loadData();
    }

    /**
     * The dropdown's visibility toggles between VISIBLE and INVISIBLE, never GONE, because the
     * title click handler tests for INVISIBLE to decide which way to switch.
     */
    private void expandTitleFilter() {
        mFilterTitle.setVisibility(View.VISIBLE);
        arrowView.setImageResource(R.drawable.arrow_up);
    }

    private void collapseTitleFilter() {
        mFilterTitle.setVisibility(View.INVISIBLE);
        arrowView.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void onClick(View v) {
        // Each id is checked in its own if block rather than an else chain; ids are distinct, so
        // at most one branch runs per click.
        int resid = v.getId();

        if (resid == R.id.rightbtn) {   // 货源预定
            Intent intent = new Intent(getActivity(), ActivityGoodsBook.class);
            ((BenbenBaseActivity) getActivity()).activityIn(intent);
        }

        if (resid == R.id.titlename) {   // 显示title选择
            if (mFilterTitle.getVisibility() == View.INVISIBLE) {
                expandTitleFilter();
            } else {
                collapseTitleFilter();
            }
        }

        // Filter values 0, 1 and 2 map to the three dropdown entries; each one also collapses the
        // dropdown, relabels the title and reloads from page 0.
        if (resid == R.id.goods_all) {
            this.searchInfo.setFilter(0);
            collapseTitleFilter();
            tvTitleName.setText("全部货源");

            this.beginRefresh();
        }

        if (resid == R.id.goods_public) {
            this.searchInfo.setFilter(1);
            collapseTitleFilter();
            tvTitleName.setText("独家货源");

            this.beginRefresh();
        }

        if (resid == R.id.goods_mine) {
            this.searchInfo.setFilter(2);
            collapseTitleFilter();
            tvTitleName.setText("我的货源");

            this.beginRefresh();
        }

        if (resid == R.id.filter_type) {    // 货物筛选
            // Dialog positions are remapped to delivery types: position 0 sends type 1, position 1
            // sends type 2, and position 2 clears the filter with type 0 and restores the
            // placeholder label.
            new AlertDialog.Builder(getActivity()).setTitle("货物类型").setItems(R.array.goods_type1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] goods_type = getResources().getStringArray(R.array.goods_type1);
                    if (which == 2) {
                        tvType.setText("货物类型");
                    } else {
                        tvType.setText(goods_type[which]);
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
                    }
                    dialog.dismiss();
                    beginRefresh();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        if (resid == R.id.filter_keyword) {
            Intent intent = new Intent(getActivity(), ActivityContentInput.class);
            // The extra is a three-element array of input mode tag, field label and current
            // keyword; onActivityResult expects the same layout back.
            String[] array1 = new String[]{"content_input_normal", "关键词", searchInfo.getKeyword()};

            intent.putExtra("content_input", array1);
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }

        if (resid == R.id.filter_sendfrom) {
            this.selectView.showAddress(new SelectAddressViewListener() {
                @Override
                public void onSelect(SelectAddressView addressView) {
                    tvSendfrom.setText(addressView.mCurrentCityName);
                    // The province suffix character is stripped before storing the province in the
                    // filter, while the label shows only the city.
                    searchInfo.setFromProvince(addressView.mCurrentProviceName.replace("省", ""));
                    searchInfo.setFromCity(addressView.mCurrentCityName);

                    // A route is saved to search history only when both ends are set, so history
                    // entries always carry all four of fromProvince, fromCity, toProvince and
                    // toCity.
                    if (searchInfo.getToProvince() != null && searchInfo.getToCity() != null) {
                        HistorySearchMgr.storeHistoryInfo(getActivity(), searchInfo);
                    }
                    beginRefresh();
                }

                @Override
                public void onSelectQuanguo(SelectAddressView addressView) {
                    tvSendfrom.setText("全国");
                    searchInfo.setFromProvince(null);
                    searchInfo.setFromCity(null);

                    beginRefresh();
                }
            });
        }

        if (resid == R.id.filter_sendto) {
            this.selectView.showAddress(new SelectAddressViewListener() {
                @Override
                public void onSelect(SelectAddressView addressView) {
                    tvSendto.setText(addressView.mCurrentCityName);
                    searchInfo.setToProvince(addressView.mCurrentProviceName.replace("省", ""));
                    searchInfo.setToCity(addressView.mCurrentCityName);
                    // Same history rule as the origin picker, checked from the destination side.
                    if (searchInfo.getFromProvince() != null && searchInfo.getFromCity() != null) {
                        HistorySearchMgr.storeHistoryInfo(getActivity(), searchInfo);
                    }
                    beginRefresh();
                }

                @Override
                public void onSelectQuanguo(SelectAddressView addressView) {
                    tvSendto.setText("全国");
                    searchInfo.setToProvince(null);
                    searchInfo.setToCity(null);
                    beginRefresh();
                }
            });
        }

        if (resid == R.id.leftbtn) {
            // Each history entry is read as fromProvince, fromCity, toProvince, toCity in that
            // order, matching the array indices used in onHistorySearchSelect.
            ArrayList<String[]> ary = HistorySearchMgr.getHistoryInfo(getActivity());
            if (ary.size() == 0) {
                ToastInstance.ShowText("没有记录");
            } else {
                // A second tap while the panel is visible hides it instead of rebuilding it.
                if (searchView.parentView.getVisibility() == View.VISIBLE) {
                    searchView.parentView.setVisibility(View.INVISIBLE);
                } else {
                    this.searchView.showHistory(ary, new HistorySearchViewListener() {
                        @Override
                        public void onHistorySearchSelect(String[] selectSearch) {
                            searchInfo.setFromProvince(selectSearch[0]);
                            searchInfo.setFromCity(selectSearch[1]);
                            searchInfo.setToProvince(selectSearch[2]);
                            searchInfo.setToCity(selectSearch[3]);

                            // Only the city names are shown in the filter labels, although
                            // provinces are also restored into the filter.
                            tvSendfrom.setText(selectSearch[1]);
                            tvSendto.setText(selectSearch[3]);
                            searchView.parentView.setVisibility(View.INVISIBLE);

                            beginRefresh();
                        }

                        @Override
                        public void onClearAll() {
                            HistorySearchMgr.clearAllHistoryInfo(getActivity());
                            searchView.parentView.setVisibility(View.INVISIBLE);
                        }
                    });
                    searchView.parentView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Tapping the dropdown's background closes it without changing the filter.
        if (resid == R.id.filtertitle) {
            collapseTitleFilter();
        }
    }

    @Override
    public void updateData() {
        // Triggers the same automatic pull-to-refresh load used on first start when nothing is
        // cached.
        ptrFrame.loadAuto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringArrayExtra("content_input") != null) {
                String[] str = data.getStringArrayExtra("content_input");
                // Only results tagged with the same input mode sent from the keyword click are
                // handled; the entered text is in the third element.
                if (str[0].equalsIgnoreCase("content_input_normal")) {
                    // An empty entry clears the keyword filter to null rather than sending an
                    // empty string, and restores the placeholder label.
                    if (str[2].length() == 0) {
                        searchInfo.setKeyword(null);
                        tvKeywork.setText("关键词");
                    } else {
                        searchInfo.setKeyword(str[2]);

                        String keyWord = str[2];
                        // Long keywords are shortened for the label only; for example a
                        // six-character keyword shows its first three characters followed by three
                        // dots, while the full keyword is still sent.
                        if (keyWord.length() > 4) {
                            tvKeywork.setText(keyWord.substring(0, 3) + "...");
                        } else {
                            tvKeywork.setText(keyWord);
                        }
                    }

                    beginRefresh();
                }
            }
        }
    }

    /**
     * Renders data rows plus an optional trailing footer row and also supplies the divider paint
     * for the list decoration.
     */
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.PaintProvider {
        /**
         * Set when a page comes back empty or fails, and cleared by beginRefresh; while set,
         * getItemCount leaves out the footer row.
         */
        private boolean isLoadComplete = false;

        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            // A new Paint with a light grey colour and a 10-pixel stroke is built on every call,
            // once for each divider drawn.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(10);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the footer reports a view type of 0xffe1; data rows use the default type 0, so
            // this split decides which holder gets created.
            if (viewType >= 0xffe1) {
                return new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false));
            } else {
                // The row layout depends on the client type, and MsgItemHolder reads its views
                // with the same client-type check, so the two must stay in step.
                if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
                    return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goods_cell, parent, false));
                } else {
                    return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_cell, parent, false));
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            // The footer holder has nothing to bind; only data rows are filled in.
            if (h instanceof MsgItemHolder) {
                MsgItemHolder holder = (MsgItemHolder) h;

                // Position indexes straight into dataSource, which holds only because footer
                // positions are never MsgItemHolder instances.
                final Delivery delivery = (Delivery) FragmentHomeGoods.this.dataSource.get(position);
                // The route text is set only when the origin is present; the destination's
                // province and city are read in the same expression.
                if (delivery.getSendFrom() != null)
                    holder.nameLabel.setText(Globalhelp.checkNull(delivery.getSendFrom().getProvince()) + " " + Globalhelp.checkNull(delivery.getSendFrom().getCity()) +
                            "--" + Globalhelp.checkNull(delivery.getSendTo().getProvince()) + " " + Globalhelp.checkNull(delivery.getSendTo().getCity()));
                holder.title1.setText("发货日期：" + Globalhelp.getTimeFromDate(delivery.getDeliverDate(), "yyyy-MM-dd"));
                if (delivery.getType() == 1) {
                    // Weight is shown with one decimal place, e.g. a weight of 12 becomes 12.0
                    // followed by the T unit.
                    holder.title2.setText("普通" + String.format("%.1f", (double) delivery.getWeight()) + "T");
                } else if (delivery.getType() == 2) {
                    holder.title2.setText("重货" + String.format("%.1f", (double) delivery.getWeight()) + "T");
                }

                holder.title3.setText("接受配货");
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen Delivery goes to the next screen through the application's
                        // shared intentParam map under activity_param, not as an intent extra;
                        // drivers open the goods detail screen, other clients a common screen with
                        // a follow-type extra.
                        if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
                            Intent intent = new Intent(getActivity(), ActivityDriverGoodsDetail.class);
                            BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                            ((BenbenBaseActivity) getActivity()).activityIn(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ActivityCommon.class);
                            intent.putExtra("driver_follow_type", String.valueOf(161));
                            BenbenApplication.getInstance().intentParam.put("activity_param", delivery);
                            ((BenbenBaseActivity) getActivity()).activityIn(intent);
                        }
                    }
                });

                // Background colour comes from bColor: 1 and 2 use the two delivery cell colours
                // and any other value resets to white, which also clears colours left on recycled
                // rows.
                switch (delivery.getbColor()) {
                    case 1:
                        holder.view.setBackgroundResource(R.color.delivery_cell_color1);
                        break;
                    case 2:
                        holder.view.setBackgroundResource(R.color.delivery_cell_color2);
                        break;
                    default:
                        holder.view.setBackgroundResource(R.color.white);
                        break;
                }
            }
        }

        public int getCount() {

            // Returns the number of data rows, 0 when the list is empty.
            if (FragmentHomeGoods.this.dataSource != null && FragmentHomeGoods.this.dataSource.size() > 0) {
                return FragmentHomeGoods.this.dataSource.size();
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            // A footer row is added only once at least one full page is shown: with page size 20,
            // 20 rows give 21 items and 15 rows give 15.
            int ret = getCount();
            if (ret >= FragmentHomeGoods.this.searchInfo.getPageSize()) {
                ret++;
            }

            // When loading is complete the added footer is taken back off, e.g. 25 rows with the
            // footer make 26, then 25 again after an empty page.
            if (isLoadComplete && ret > getCount()) {
                ret--;
            }

            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or past the data size are the load-more footer. Asking for the footer's
            // view type is also what starts loading the next page, so this side effect runs
            // when the footer row is laid out and no next-page request is pending.
            if (position >= getCount()) {
                FragmentHomeGoods.this.loadMoreData();
                return 0xffe1;
            }
            return super.getItemViewType(position);
        }
    }

    /**
     * Holds the four text views and the whole row view; the field names stay the same while the
     * view ids behind them change with the client type.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        TextView nameLabel;
        TextView title1;
        TextView title2;
        TextView title3;
        View view;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            // Must match the layout choice in onCreateViewHolder, otherwise findViewById would
            // return null for these fields.
            if (PubHelper.getClientType() == BenbenApplication.clientType.AppDriver) {
                nameLabel = (TextView) itemView.findViewById(R.id.goods_name);
                title1 = (TextView) itemView.findViewById(R.id.title1);
                title2 = (TextView) itemView.findViewById(R.id.title2);
                title3 = (TextView) itemView.findViewById(R.id.title3);
            } else {
                nameLabel = (TextView) itemView.findViewById(R.id.address);
                title1 = (TextView) itemView.findViewById(R.id.time);
                title2 = (TextView) itemView.findViewById(R.id.goods);
                title3 = (TextView) itemView.findViewById(R.id.status);
            }
        }
    }
}
