/*
 * Shows a searchable vertical list of logistics centers fetched through the application's request
 * manager, and opens a detail screen when a row is tapped. onViewCreated wires the back button,
 * the search box and the list, then calls beginRefresh once. Each search submit stores the query
 * in searchString and calls beginRefresh again. beginRefresh asks for the default list when
 * searchString is empty and runs a keyword search otherwise; its callback replaces mLogisticsArray
 * and notifies MsgAdapter, which reads that field for both the row count and binding. A tapped row
 * puts its center into the application's shared intentParam map before the next activity starts.
 */
package com.zalvenex.commonlib.ui.driver;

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

public class FragmentDriverFindWuliubu extends RefreshFragment implements View.OnClickListener
{
    // all views
    private RecyclerView mListView = null;
    /**
     * A single adapter instance is kept so beginRefresh can notify it after replacing the list;
     * the same instance also supplies the divider paint.
     */
    private MsgAdapter mAdapter = null;
    /**
     * Kept as a field so the keyword-search callback can clear its focus.
     */
    SearchView searchView;
    // data variables
    ArrayList<LogisticsCenter> mLogisticsArray = new ArrayList<>();
    /**
     * Empty selects the default list. It keeps the last submitted query, and onQueryTextChange
     * never resets it, so clearing the box alone does not bring back the default list.
     */
    String searchString = "";

    /**
     * Returns null; the view is built by the onCreateView override below.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so nothing is attached here; the framework adds the returned
        // view itself.
        return inflater.inflate(R.layout.activity_wuliubu_find, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        // search
        SearchView sv = (SearchView) view.findViewById(R.id.searchView);
        // SearchView has no public accessor for its inner text field, so the field's id is looked
        // up by its platform resource name. The field is then fetched from the SearchView's own
        // hierarchy so the typed text and the hint can be recolored.
        int textViewId = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) sv.findViewById(textViewId);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setHintTextColor(getResources().getColor(R.color.textcolor999));
        searchView = sv;
        sv.setQueryHint("请输入关键字");
        // With the submit button enabled, both that button and the keyboard action reach
        // onQueryTextSubmit.
        sv.setSubmitButtonEnabled(true);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                searchString = query;
                beginRefresh();
                // Returning false lets SearchView go on with its default submit handling after the
                // refresh has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Typing does nothing; the list reloads only on submit.
                return false;
            }
        });
        // list view init
        mListView = (RecyclerView) view.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // Because the adapter is the paint provider, every divider gets dividerPaint's 1-pixel
        // paint, and showLastDivider draws one under the last row as well.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());
        initRefreshView();
        beginRefresh();
    }

    @Override
    public void onClick(View v)
    {
        int resid = v.getId();
        // The back button is the only view registered with this listener. Its click is passed to
        // the host activity, which must be a BenbenBaseActivity or the cast throws.
        if (resid == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
    }

    @Override
    protected void beginRefresh()
    {
        // Example: while searchString is "", the default center list is requested. After "abc" is
        // submitted, findLC("abc") is requested instead, and every later refresh keeps using
        // "abc".
        if (searchString.length() == 0)
        {
            // The loading indicator is hidden in the callback on every outcome, including errors.
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.getDefaultLCList(new BenRequestHandler()
            {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex)
                {
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex)
                {
                    ToastInstance.Hide();
                    // On an error or a null result, the previous list stays on screen unchanged.
                    if (ex == null && ary != null)
                    {
                        mLogisticsArray = (ArrayList<LogisticsCenter>) ary;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else
        {
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.findLC(searchString, new BenRequestHandler()
            {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex)
                {
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex)
                {
                    ToastInstance.Hide();
                    if (ex == null && ary != null)
                    {
                        mLogisticsArray = ary;
                        mAdapter.notifyDataSetChanged();
                    }
                    // Focus is cleared after every keyword search, successful or not; the
                    // default-list branch leaves focus alone.
                    searchView.clearFocus();
                }
            });
        }
    }

    /**
     * Looks up each subview of a row once per holder, so binding does not search the row layout
     * again.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder
    {
        View view;
        ImageView imageView;
        TextView name;
        Button location;
        Button detail;
        Button phone;
        public MsgItemHolder(View itemView)
        {
            super(itemView);
            view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.wulibu_image);
            name = (TextView) itemView.findViewById(R.id.wuliubu_name);
            location = (Button) itemView.findViewById(R.id.wuliubu_location);
            detail = (Button) itemView.findViewById(R.id.wuliubu_deail);
            phone = (Button) itemView.findViewById(R.id.wuliubu_phone);
        }
    }

    /**
     * Holds no list of its own; it reads the enclosing fragment's mLogisticsArray for both the
     * count and each row.
     */
    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider
    {
        @Override
        public Paint dividerPaint(int i, RecyclerView recyclerView)
        {
            Paint paint = new Paint();
            // Every divider gets the same color and width, whatever its position i.
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(1);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated against the RecyclerView without attaching, so the row takes its layout
            // params from the cell XML.
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, int position)
        {
            // position is always below getItemCount, so it indexes the mLogisticsArray current at
            // bind time.
            final LogisticsCenter center = mLogisticsArray.get(position);
            // A center without a logo gets the default picture set explicitly, which also replaces
            // any image left from a recycled row.
            if (center.getLogo() == null)
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            else
                Globalhelp.loadImg(holder.imageView, center.getLogo().getUrl());
            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText(center.getIntroduction());
            holder.phone.setText(center.getPhone());
            // A new listener is set on each bind and captures this row's center, so a recycled
            // holder never opens the center it showed before.
            holder.view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    // This is the same ActivityCommon route the goods detail uses for a publisher
                    // that is a logistics center, but with the flags {true, true} instead of
                    // {false, true}.
                    intent.putExtra("driver_follow_type", String.valueOf(8));
                    intent.putExtra("activity_param", new boolean[]{true, true});
                    // The center travels through the application-wide intentParam map rather than
                    // the intent, so it must be put there before activityIn starts the next
                    // screen. The "activity_param" key is shared with other screens, which
                    // overwrite it.
                    BenbenApplication.getInstance().intentParam.put("activity_param", center);
                    ((BenbenBaseActivity)getActivity()).activityIn(intent);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mLogisticsArray.size();
        }
    }
}
