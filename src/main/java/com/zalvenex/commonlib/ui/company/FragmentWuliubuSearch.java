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
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Company search for logistics centres: the default list with an empty search string, otherwise a
 * search by the submitted keyword. A row opens the centre's company-side detail.
 */
public class FragmentWuliubuSearch extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    SearchView searchView;
    ArrayList<LogisticsCenter> mLCArray = new ArrayList<>();
    String searchString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.titlename)).setText("物流部查询");
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("请输入关键字");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchString = query;
                beginRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());
        initRefreshView();
        beginRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
    }

    @Override
    protected void beginRefresh() {
        BenRequestHandler handler = new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                refreshComplete();
                ToastInstance.Hide();
                if (ex == null && ary != null) {
                    mLCArray = ary;
                    mAdapter.notifyDataSetChanged();
                }
                searchView.clearFocus();
            }
        };
        ToastInstance.ShowLoading1();
        if (searchString.length() == 0)
            BenbenApplication.getInstance().benRequestManager.getDefaultLCList(handler);
        else
            BenbenApplication.getInstance().benRequestManager.findLC(searchString, handler);
    }

    private class MsgItemHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView name, location, detail, phone;

        public MsgItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
            name = (TextView) itemView.findViewById(R.id.wuliubu_name);
            location = (TextView) itemView.findViewById(R.id.wuliubu_location);
            detail = (TextView) itemView.findViewById(R.id.wuliubu_deail);
            phone = (TextView) itemView.findViewById(R.id.wuliubu_phone);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {
        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(1);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position) {
            final LogisticsCenter center = mLCArray.get(position);
            if (center.getLogo() == null)
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            else
                Globalhelp.loadImg(holder.imageView, center.getLogo().getUrl());
            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText(center.getIntroduction());
            holder.phone.setText(center.getPhone());
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    intent.putExtra("driver_follow_type", String.valueOf(180));
                    BenbenApplication.getInstance().intentParam.put("activity_param", center);
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLCArray.size();
        }
    }
}
