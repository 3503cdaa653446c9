/*
 * Shows a paged list of Broadcast messages in a RecyclerView, with pull-to-refresh, a load-more
 * footer and two filter panels. Filter taps in onClick write into the shared searchInfo, redraw
 * the checkboxes through updateFilterView and call beginRefresh, which resets to page 0 and calls
 * loadData. loadData asks the application's request manager for one page, and the callback fills
 * sourceData, which MsgAdapter reads to size and bind rows. Binding the footer position asks for
 * the next page. requestSeq drops responses from superseded refreshes, and isLoading stops a
 * second load-more while one is pending.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.cache.CacheManager;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.TempBean;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentHomeMessage extends RefreshFragment implements View.OnClickListener {
    /**
     * Inflated once and reused by onCreateView; initViews looks up every view under it.
     */
    private View root;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    LinearLayout mFilterTitle = null;
    RelativeLayout mFilterView = null;
    ImageView arrowView = null;
    TextView tvTitlename;
    /**
     * The current query: page index, page size, time period, publisher-role bits, address filter
     * and type filter. The filter handlers and loadData both read and change it.
     */
    BroadcastSearchInfo searchInfo = new BroadcastSearchInfo();
    /**
     * Rows shown by MsgAdapter. The load callback replaces them on page 0 and appends to them on
     * later pages; at start they may instead come from the "broadcast" cache.
     */
    ArrayList<Broadcast> sourceData = new ArrayList<Broadcast>();
    /**
     * Each beginRefresh increments this. A response whose captured seq differs is dropped, so a
     * page requested under old filters cannot overwrite the new list.
     */
    private int requestSeq = 0;
    /**
     * Set by loadData and cleared when a current response arrives. loadMoreData checks it, so
     * repeated footer binds send only one request.
     */
    private boolean isLoading = false;
    public static FragmentHomeMessage newInstance() {
        FragmentHomeMessage mIntance = new FragmentHomeMessage();
        return mIntance;
    }

    /**
     * The inflated root is kept across view recreation, so initViews runs only once. On reuse, the
     * root is removed from its old parent so that it can be attached again.
     */
    @Override
    public View onCreateView(LayoutInflater oInflater, ViewGroup container, Bundle savedInstanceState) {
        if(root == null) {
            root = oInflater.inflate(R.layout.fragment_homemessage, container, false);
            initViews();
        } else {
            ViewGroup p = (ViewGroup)root.getParent();
            if(p != null) {
                p.removeView(root);
            }
        }
        return root;
    }



    private void initViews(){
        tvTitlename=(TextView)root.findViewById(R.id.titlename);
        root.findViewById(R.id.titlename).setOnClickListener(this);
        root.findViewById(R.id.historybtn).setOnClickListener(this);
        root.findViewById(R.id.postbtn).setOnClickListener(this);
         arrowView = (ImageView) root.findViewById(R.id.imagearrow);
        mFilterView = (RelativeLayout)root.findViewById(R.id.filterview);
        mFilterTitle = (LinearLayout)root.findViewById(R.id.filtertitle);
        mFilterView.setVisibility(View.INVISIBLE);
        mFilterTitle.setVisibility(View.INVISIBLE);
        mFilterView.findViewById(R.id.messagebtn11).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn12).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn21).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn22).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn31).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn32).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn33).setOnClickListener(this);
        mFilterView.findViewById(R.id.messagebtn34).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.all).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.kefu).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.tucao).setOnClickListener(this);
        mFilterTitle.findViewById(R.id.mymsg).setOnClickListener(this);
        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter is its own paint provider, so every divider, including the one under the
        // last row, uses the paint from dividerPaint.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());
        
        initRefreshView(root);
        // initSearchInfo must run before updateFilterView, which reads the filter values to set
        // the checkboxes.
        initSearchInfo();
        updateFilterView();

        // A cached first page stored under "broadcast" is shown without a network request. With no
        // cache, ptrFrame.loadAuto() is asked to start loading instead.
        Object objCache = CacheManager.getIntance(getActivity()).getObjectCache("broadcast");
        if(objCache == null) {
            ptrFrame.loadAuto();
        } else {
            // The cache holds TempBean objects, which Globalhelp.parseArrayList converts to
            // Broadcast.
            ArrayList<TempBean> catchTempData = (ArrayList<TempBean>)objCache;
            sourceData = (ArrayList<Broadcast>)Globalhelp.parseArrayList(catchTempData,Broadcast.class);
        }
    }
    /**
     * Starts a fresh query. Page 0 makes the callback replace the list instead of appending to it.
     * Clearing isLoadComplete lets the footer come back. Incrementing requestSeq orphans any
     * request still in flight.
     */
    @Override
    protected void beginRefresh() {
        searchInfo.setPageIndex(0);
        mAdapter.isLoadComplete = false;
        requestSeq++;
        loadData();
    }

    private void loadData() {
        isLoading = true;
        // The callback compares against the seq captured here. Load-more requests share the
        // current seq, so only a refresh invalidates them.
        final int seq = requestSeq;
        BenbenApplication.getInstance().benRequestManager.requestList("benGetBroadcastList", searchInfo.toMap(), new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object rst, AVException ex, Object obj) {
            }
            
            // Page 0 replaces the list and, unfiltered, caches the raw result under "broadcast"; later pages
            // are appended. pageIndex advances only after a non-empty page. An empty page or an
            // error sets isLoadComplete, which drops the footer so it stops asking for more.
            @Override
            public void onRequestEnd4Array(ArrayList lstData, AVException ex, Object obj) {
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                refreshComplete();
                if(ex == null) {
                    if (searchInfo.getPageIndex() == 0) {
                        sourceData = (ArrayList<Broadcast>) lstData;
                        if (searchInfo.isUnfilteredFirstPage(new BroadcastSearchInfo()))
                            CacheManager.getIntance(getActivity()).saveCacheList(obj,"broadcast");
                    } else {
                        for (Object dr : lstData) {
                            sourceData.add((Broadcast) dr);
                        }
                    }
                    
                    // Example with pageSize 20: a page of 20 rows moves pageIndex from 0 to 1, and
                    // the footer later asks for page 1. A page of 0 rows leaves pageIndex
                    // unchanged and marks the end.
                    if (lstData == null || lstData.size() == 0) {
                        mAdapter.isLoadComplete = true;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (lstData.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            searchInfo.setPageIndex(searchInfo.getPageIndex() + 1);
                        }
                    }
                } else {
                    mAdapter.isLoadComplete = true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, Broadcast.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // IsPublishSuccessful is a static flag on BenbenApplication. When it is set, the list
        // reloads from page 0 and the flag is cleared, so later resumes do not reload again.
        if(BenbenApplication.IsPublishSuccessful) {
            beginRefresh();
            BenbenApplication.IsPublishSuccessful = false;
        }
    }

    /**
     * Defaults: first page, 20 rows per page, time period 2, publisher-role bits 7 (1|2|4, both
     * role boxes on), address filter 0 and type filter 0. updateFilterView draws the boxes from
     * these values at start.
     */
    private void initSearchInfo() {
        searchInfo.setPageIndex(0);
        searchInfo.setPageSize(20);
        searchInfo.setTimePeriod(2);
        searchInfo.setPublisherRole(7);
        searchInfo.setAddressFilter(0);
        searchInfo.setTypeFilter(0);
    }
    /**
     * Redraws all three checkbox groups from searchInfo, so the boxes show the stored filter
     * rather than whatever the tap toggled. The role boxes follow bits 2 and 4 independently. The
     * time pair and the address quartet are cleared first and then only the matching box is
     * checked, so each acts as a single-choice group.
     */
    private  void  updateFilterView(){
        int publiserRole   = searchInfo.getPublisherRole();
        int time   = searchInfo.getTimePeriod();
        int  addressFilter= searchInfo.getAddressFilter();
        CheckBox btn11 = (CheckBox) mFilterView.findViewById(R.id.messagebtn11);
        CheckBox btn12 = (CheckBox) mFilterView.findViewById(R.id.messagebtn12);
        boolean   bchecke=(publiserRole & 2) != 0;
        btn11.setChecked(bchecke);
        btn12.setChecked((publiserRole & 4) != 0);
        updateBtnStatus(btn11);
        updateBtnStatus(btn12);

       btn11 = (CheckBox) mFilterView.findViewById(R.id.messagebtn21);
         btn12 = (CheckBox) mFilterView.findViewById(R.id.messagebtn22);
        btn11.setChecked(false);
        btn12.setChecked(false);
        // timePeriod 1 checks messagebtn21 and 2 checks messagebtn22. Both were just cleared, so
        // the toggle turns the matching box on; any other value leaves both off.
        if(time==1){
            btn11.setChecked(!btn11.isChecked());
        }
        if(time==2){
            btn12.setChecked(!btn12.isChecked());
        }
        updateBtnStatus(btn11);
        updateBtnStatus(btn12);
        CheckBox  btn21 = (CheckBox) mFilterView.findViewById(R.id.messagebtn31);
        CheckBox  btn22 = (CheckBox) mFilterView.findViewById(R.id.messagebtn32);
        CheckBox  btn31 = (CheckBox) mFilterView.findViewById(R.id.messagebtn33);
        CheckBox   btn32 = (CheckBox) mFilterView.findViewById(R.id.messagebtn34);
        btn21.setChecked(false);
        btn22.setChecked(false);
        btn31.setChecked(false);
        btn32.setChecked(false);
        // btn21 was cleared above, so !btn21.isChecked() is true in each case. The box for
        // addressFilter 0..3 (messagebtn31..34) ends up checked, and any other value leaves all
        // four off.
        switch (addressFilter){
            case 0:
                btn21.setChecked(!btn21.isChecked());
                break;
            case 1:
                btn22.setChecked(!btn21.isChecked());
                break;
            case 2:
                btn31.setChecked(!btn21.isChecked());
                break;
            case 3:
                btn32.setChecked(!btn21.isChecked());
                break;

        }
        updateBtnStatus(btn21);
        updateBtnStatus(btn22);
        updateBtnStatus(btn31);
        updateBtnStatus(btn32);
    }
    /**
     * The arrow shows whether the type menu under the title is open: up when shown, down when
     * hidden.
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
    public void onClick(View view) {
        // Ids are tested in separate if blocks, and each id matches one block. Android toggles a
        // CheckBox before calling this listener, so isChecked here already reflects the tap.
        int btnid=view.getId();
        if (btnid == R.id.historybtn)
        {
            // Opening the filter panel closes the type menu first, and opening the type menu hides
            // the filter panel, so at most one of the two is shown.
            if (mFilterView.getVisibility() == View.INVISIBLE) {
                collapseTitleFilter();
               mFilterView.setVisibility(View.VISIBLE);  //当前隐藏了，就显示
            } else {
                mFilterView.setVisibility(View.INVISIBLE);
            }
        }
        if(btnid==R.id.titlename)
        {
            if (mFilterTitle.getVisibility() == View.INVISIBLE) {
                expandTitleFilter();
                mFilterView.setVisibility(View.INVISIBLE);
            } else {
                collapseTitleFilter();
            }
        }
        if(btnid==R.id.messagebtn11||btnid==R.id.messagebtn12)
        {
            mFilterView.setVisibility(View.INVISIBLE);
            // Role bits start at 1, and each checked box adds its bit: 2 for messagebtn11, 4 for
            // messagebtn12. With only messagebtn12 checked, role is 1|4 = 5. With both unchecked,
            // role stays 1.
            int role = 1;
            CheckBox btn11 = (CheckBox)mFilterView.findViewById(R.id.messagebtn11);
            CheckBox btn12 = (CheckBox)mFilterView.findViewById(R.id.messagebtn12);
            if(btn11.isChecked()) {
                role |= 2;
            }
            if(btn12.isChecked()){
                role |= 4;
            }
            searchInfo.setPublisherRole(role);
            updateFilterView();
            beginRefresh();
        }
        if(btnid==R.id.messagebtn21||btnid==R.id.messagebtn22)
        {
            mFilterView.setVisibility(View.INVISIBLE);
            CheckBox btn = (CheckBox)view;
            CheckBox btn21  = (CheckBox)mFilterView.findViewById(R.id.messagebtn21);
            CheckBox  btn22  = (CheckBox)mFilterView.findViewById(R.id.messagebtn22);

            // Tapping a time box that is already checked unchecks it. The period is still set from
            // which box was tapped, and updateFilterView checks that box again, so one period
            // stays selected.
            if(btn==btn21) {
                searchInfo.setTimePeriod(1);
            }
            if(btn==btn22){
                searchInfo.setTimePeriod(2);
            }
            updateFilterView();
            beginRefresh();
        }

        if(btnid==R.id.messagebtn31||btnid==R.id.messagebtn32||btnid==R.id.messagebtn33||btnid==R.id.messagebtn34)
        {
            mFilterView.setVisibility(View.INVISIBLE);
             CheckBox btn = (CheckBox)view;
            CheckBox btn31  = (CheckBox)mFilterView.findViewById(R.id.messagebtn31);
            CheckBox  btn32  = (CheckBox)mFilterView.findViewById(R.id.messagebtn32);
            CheckBox btn33  = (CheckBox)mFilterView.findViewById(R.id.messagebtn33);
            CheckBox  btn34  = (CheckBox)mFilterView.findViewById(R.id.messagebtn34);

            // Maps messagebtn31..34 to address filter 0..3. As with the time boxes,
            // updateFilterView restores the check on a box that was tapped again.
            if(btn==btn31) {
                searchInfo.setAddressFilter(0);
            }
            if(btn==btn32){
                searchInfo.setAddressFilter(1);
            }
            if(btn==btn33){
                searchInfo.setAddressFilter(2);
            }
            if(btn==btn34){
                searchInfo.setAddressFilter(3);
            }
            updateFilterView();
            beginRefresh();

        }

        // In the type menu, all, kefu, tucao and mymsg set type filter 0, 3, 1 and 4. Each also
        // replaces the title text and reloads from page 0.
        if(btnid==R.id.all)
        {
            mFilterTitle.setVisibility(View.INVISIBLE);
            searchInfo.setTypeFilter(0);
            collapseTitleFilter();
            tvTitlename.setText("全部消息");
            beginRefresh();
        }
        if(btnid==R.id.kefu)
        {
            mFilterTitle.setVisibility(View.INVISIBLE);
            searchInfo.setTypeFilter(3);
            collapseTitleFilter();
            tvTitlename.setText("客服");
            beginRefresh();
        }

        if(btnid==R.id.tucao)
        {
            mFilterTitle.setVisibility(View.INVISIBLE);
            searchInfo.setTypeFilter(1);
            collapseTitleFilter();
            tvTitlename.setText("吐槽");
            beginRefresh();
        }

        if(btnid==R.id.mymsg)
        {
            mFilterTitle.setVisibility(View.INVISIBLE);
            searchInfo.setTypeFilter(4);
            collapseTitleFilter();
            tvTitlename.setText("我的消息");
            beginRefresh();
        }
        if(btnid==R.id.postbtn)
        {
            // The post screen opens only when Utils.turnAutnPop returns false.
            if(!Utils.turnAutnPop(getActivity()))
            {
                Intent intent = new Intent(getActivity(), ActivityArticlePost.class);
                ((BenbenBaseActivity) getActivity()).activityIn(intent);

            }
        }
    }
    /**
     * A checked box gets the pressed background and white text; an unchecked one gets the normal
     * background and message_btn_color text. updateFilterView calls this after its setChecked
     * calls so the colors follow the state.
     */
    private void updateBtnStatus(CheckBox btn11){
        if(btn11.isChecked())
        {
            btn11.setBackgroundResource(R.color.message_btn_press);
            btn11.setTextColor(getActivity().getResources().getColor(R.color.white));

        }
        else {
            btn11.setBackgroundResource(R.color.message_btn_normal);
            btn11.setTextColor(getActivity().getResources().getColor(R.color.message_btn_color));

        }
    }

    /**
     * Holds one message row. The icon is set once, at creation, to a fixed person image, and
     * desclabel shows the date.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView   imageView;
        TextView   titlelabel;
        TextView timelabel;
        View view;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.iconview);
            titlelabel = (TextView) itemView.findViewById(R.id.titlelabel);
            timelabel = (TextView) itemView.findViewById(R.id.desclabel);
            imageView.setImageResource(R.drawable.icon_person);

        }
    }

    /**
     * Draws the sourceData rows plus an optional load-more footer, and supplies the divider paint.
     * The load callback sets isLoadComplete, and getItemCount reads it.
     */
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FlexibleDividerDecoration.PaintProvider {
        private boolean isLoadComplete = false;
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            // A new Paint with the divider color and a 2-pixel stroke is built on every call.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // view types from 65505 upward are the load-more footer
            return viewType >= 65505 ?
                    new LoadMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, parent, false))
                    : new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemessage_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
          // Footer holders are skipped; only message rows are bound.
          if (h instanceof MsgItemHolder) {
                MsgItemHolder holder = (MsgItemHolder) h;
                final Broadcast bc= sourceData.get(position);
              holder.titlelabel.setText(bc.getContent());
                holder.timelabel.setText(getTime1(bc.getCreatedAt()));
                holder.view.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // Taps on a row do nothing while either filter panel is open.
                      if(mFilterView.getVisibility()==View.VISIBLE||mFilterTitle.getVisibility()==View.VISIBLE)
                      {
                          return;
                      }
                      Intent intent = new Intent(getActivity(), ActivityMessageDetail.class);
                      // The Broadcast reaches ActivityMessageDetail through the application's
                      // intentParam map under "activity_param", not through the Intent.
                      BenbenApplication.getInstance().intentParam.put("activity_param",bc);
                      ((BenbenBaseActivity) getActivity()).activityIn(intent);
                  }
              });
            }
       }

        @Override
        public int getItemCount() {
            // A footer slot is added only when at least a full page of rows is held, and it is
            // removed again once isLoadComplete is set. Example with pageSize 20: 20 rows give 21
            // items; 20 rows after an empty page give 20; 15 rows give 15, so a short first page
            // never shows the footer.
            int ret = getCount();
           if (ret >= searchInfo.getPageSize()) {
                ++ret;
            }
            if (isLoadComplete && ret > getCount()) {
                --ret;
            }
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            int ret;
            // Positions past the data are the footer. Asking for the footer's view type also
            // starts loading the next page, so the request fires when RecyclerView lays out the
            // footer; loadMoreData ignores it while a load is pending.
            if (position >= getCount()) {
                ret = 65505;
                loadMoreData();
            } else {
                ret = super.getItemViewType(position);
            }

            return ret;
        }

        /**
         * Returns 0 for a null or empty list, otherwise its size.
         */
        public int getCount() {
            return sourceData != null
                    && sourceData.size() > 0 ? sourceData.size() : 0;
        }
    }

    private void loadMoreData() {
        if (isLoading) {
            return;
        }
        loadData();
    }
    /**
     * Produces only a two-digit month and day separated by a dash, in the default time zone, so
     * the year and time of day are dropped.
     */
    String getTime1(Date date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        // 转换成设定的格式的日期字符串
        String str = sdf.format(date1);
        return str;
    }

}
