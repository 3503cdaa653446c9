/*
 * Searches enterprises in a RecyclerView with RefreshFragment's pull-to-refresh. onViewCreated
 * wires the SearchView, builds the list through initList and starts a first beginRefresh; a
 * submitted query goes into searchString and triggers another refresh. beginRefresh shows a
 * loading toast and calls request. The array callback ends the refresh, hides the toast, passes
 * the result to showResult and clears search focus. Tapped rows go to openEnt, and subclasses
 * override these hooks to search other things by the same flow.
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
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.util.Globalhelp;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Finds enterprises (shippers): the default list with an empty search string, otherwise a search
 * by the submitted keyword. An LC opens the enterprise's detail, where it can follow it; a company
 * user without an enterprise picks it as his own. The other search screens extend it and replace
 * the title, the list, the request, the result handling or the row action.
 */
public class FragmentFindEnt extends RefreshFragment implements View.OnClickListener {
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    SearchView searchView;
    /**
     * Replaced whole by showResult and read directly by the adapter.
     */
    ArrayList<Enterprise> mEntArray = new ArrayList<>();
    /**
     * Empty means the default list; it keeps the last submitted query, so each later beginRefresh
     * repeats that search.
     */
    protected String searchString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // Set before initList, so a subclass's initList can replace the hint, as
        // FragmentFindDriver does.
        searchView.setQueryHint("请输入关键字");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchString = query;
                beginRefresh();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Runs before the first beginRefresh, so showResult finds the adapter already attached.
        initList(view);
        initRefreshView();
        beginRefresh();
    }

    /** The title and the enterprise rows of fragment_find_search. */
    protected void initList(View view) {
        ((TextView) view.findViewById(R.id.titlename)).setText(getTitle());
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter also supplies the divider paint; showLastDivider adds a divider under the
        // final row too.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());
    }

    protected String getTitle() {
        return "查找企业";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
    }

    @Override
    protected void beginRefresh() {
        // Only the array callback acts; the object callback does nothing for these requests.
        BenRequestHandler handler = new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                refreshComplete();
                ToastInstance.Hide();
                showResult(ary, ex);
                // Focus is cleared after every result, including failures.
                searchView.clearFocus();
            }
        };
        ToastInstance.ShowLoading1();
        request(handler);
    }

    /** The default list with an empty search string, otherwise the search by it. */
    protected void request(BenRequestHandler handler) {
        if (searchString.length() == 0)
            BenbenApplication.getInstance().benRequestManager.getDefaultEntList(handler);
        else
            BenbenApplication.getInstance().benRequestManager.findEnterprise(searchString, handler);
    }

    protected void showResult(ArrayList ary, Exception ex) {
        // On an error or a null list the old rows stay and no message is shown; FragmentFindDriver
        // shows toasts instead.
        if (ex == null && ary != null) {
            // The list object itself is kept, so its elements must be Enterprise for
            // onBindViewHolder.
            mEntArray = ary;
            mAdapter.notifyDataSetChanged();
        }
    }

    /** A tapped row. */
    protected void openEnt(Enterprise ent) {
        // A company client never reaches the detail screen; the tapped enterprise becomes its own.
        if (PubHelper.getClientType() == BenbenApplication.clientType.AppCompany) {
            selectEnt(ent);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityCommon.class);
        intent.putExtra("driver_follow_type", String.valueOf(13));
        // FragmentEntDetail reads index 1 of this array to show its follow button.
        intent.putExtra("activity_param", new boolean[]{false, true});
        // The Enterprise goes through the shared map because the intent carries only the flags.
        BenbenApplication.getInstance().intentParam.put("activity_param", ent);
        ((BenbenBaseActivity) getActivity()).activityIn(intent);
    }

    private void selectEnt(Enterprise ent) {
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.selectMyEnterprise(ent.getObjectId(), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                ToastInstance.Hide();
                if (ex == null) {
                    ToastInstance.ShowText("添加成功");
                    // The company mine tab reloads its enterprise on resume.
                    BenbenApplication.IsMineInfoRefresh = true;
                    // The request may finish after the fragment is detached; getActivity() is then
                    // null and no screen is closed.
                    if (getActivity() != null)
                        ((BenbenBaseActivity) getActivity()).activityOut(null);
                } else {
                    ToastInstance.ShowText("添加失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });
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
            // A new one-pixel Paint in a fixed grey is built for each divider query.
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
            // Final, so the click handler opens the enterprise bound to this row at bind time.
            final Enterprise ent = mEntArray.get(position);
            // Without a logo the default image is set, so a recycled ImageView does not keep the
            // previous row's picture.
            if (ent.getLogo() == null)
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            else
                Globalhelp.loadImg(holder.imageView, ent.getLogo().getUrl());
            holder.name.setText(ent.getName());
            holder.location.setText(ent.getAddress());
            holder.detail.setText(ent.getIntroduction());
            holder.phone.setText(ent.getPhone());
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEnt(ent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero before the first successful response.
            return mEntArray.size();
        }
    }
}
