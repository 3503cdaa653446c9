/*
 * Lists the company's contracted logistics centres in a RecyclerView inside the pull-to-refresh
 * frame. initViews builds the list, fixes the page query and starts the first load with loadAuto.
 * beginRefresh fetches the page and swaps mLCArray before redrawing, and MsgAdapter binds each
 * centre to a row. Row taps and the title bar buttons open screens in ActivityCommon, and a chosen
 * centre is handed over through the app's shared intentParam map.
 */
package com.zalvenex.commonlib.ui.company;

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
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * The logistics centres the company follows (extra "activity_param" "0" from the mine tab), page 0
 * with 20 entries. A row opens the centre's detail, where the relation can be changed; the title
 * bar's right button opens the search.
 */
public class FragmentWuliubuSearchResult extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * The query is set once in initViews and reused by every refresh, so only the first page is
     * ever fetched.
     */
    private PageInfo pageInfo = new PageInfo();
    /**
     * Each successful refresh replaces this list wholesale instead of appending to it.
     */
    private ArrayList<LogisticsCenter> mLCArray = new ArrayList<LogisticsCenter>();
    /**
     * Kept across onCreateView calls, so the list and its data survive the fragment's view being
     * rebuilt.
     */
    private View root = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and wires the view; later calls detach the cached root from its
        // old parent, because a view can have only one parent.
        if (root == null) {
            root = inflater.inflate(R.layout.activity_mine_follow_wuliubu, container, false);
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
        titleBar.setTitleName("关注的物流部");

        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter supplies the divider paint itself, and showLastDivider also draws a line
        // under the last row.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        // This sets ptrFrame from refresh_layout under root, so it must come after inflation and
        // before loadAuto.
        initRefreshView(root);

        pageInfo.setPageIndex(0);
        pageInfo.setPageSize(20);
        // The bind id comes from the request manager, derived from the current user's objectId.
        pageInfo.setBindId(BenbenApplication.getInstance().benRequestManager.getBindId(BBUser.getCurrentUser().getObjectId()));
        // Starts the header's refresh, which leads to beginRefresh; pageInfo has to be complete
        // before this point.
        ptrFrame.loadAuto();
    }

    @Override
    protected void beginRefresh() {
        BenbenApplication.getInstance().benRequestManager.getContractedLCList(pageInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                // The header closes whatever the outcome; on an error or a null list the previous
                // rows stay.
                refreshComplete();
                if (ex == null && ary != null) {
                    // The raw list is taken as it is, and each entry is cast to LogisticsCenter
                    // when its row is bound.
                    mLCArray = ary;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        if (resid == R.id.left_btn) {
            ((BenbenBaseActivity) getActivity()).activityOut();
        }
        if (resid == R.id.right_btn) {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(178));
            ((BenbenBaseActivity) getActivity()).activityIn(intent);
        }
    }

    private class MsgItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView name, location, detail, phone;
        Button wulibu_call;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
            name = (TextView) itemView.findViewById(R.id.wuliubu_name);
            location = (TextView) itemView.findViewById(R.id.wuliubu_location);
            detail = (TextView) itemView.findViewById(R.id.wuliubu_deail);
            phone = (TextView) itemView.findViewById(R.id.wuliubu_phone);
            wulibu_call = (Button) itemView.findViewById(R.id.wulibu_call);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {
        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(8);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position) {
            // center is final so that both click listeners capture this row's centre.
            final LogisticsCenter center = mLCArray.get(position);
            // Without a logo the default picture is set, which also replaces any image left over
            // from a recycled row.
            if (center.getLogo() == null) {
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            } else {
                Globalhelp.loadImgNew(holder.imageView, center.getLogo().getUrl());
            }
            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText(center.getIntroduction());
            holder.phone.setText(center.getPhone());
            // Listeners are set again on each bind so a recycled holder acts on its current
            // centre.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    intent.putExtra("driver_follow_type", String.valueOf(180));
                    // The detail screen reads the centre from the shared map, so it has to be put
                    // there before the activity starts.
                    BenbenApplication.getInstance().intentParam.put("activity_param", center);
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);
                }
            });
            holder.wulibu_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialer opens only when Utils.turnAutnPop returns false, the same check
                    // that guards the first two rows of the driver's mine tab.
                    if (!Utils.turnAutnPop(getActivity())) {
                        Globalhelp.callActivity(getActivity(), center.getPhone());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows mLCArray, so a refresh must swap the list before
            // notifyDataSetChanged.
            return mLCArray.size();
        }
    }
}
