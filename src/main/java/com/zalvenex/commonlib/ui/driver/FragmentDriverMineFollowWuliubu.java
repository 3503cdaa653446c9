/*
 * Shows the logistics centers the user follows in a vertical list, loaded through the
 * application's request manager into mLogisticsArray, which the inner adapter reads for every row.
 * The root view is inflated once and cached; initViews wires the title bar, list and divider, sets
 * page index 0 with size 20, and starts the first load. Each successful load replaces the whole
 * list, and onResume reloads when the application-wide IsWlbInfoRefresh flag is set. Rows open a
 * detail screen on tap, dial on the call button, and on long press ask to unfollow, dropping the
 * entry once the request succeeds.
 */
package com.zalvenex.commonlib.ui.driver;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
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

import vv.cc.tt.misc.ToastInstance;

public class FragmentDriverMineFollowWuliubu extends RefreshFragment implements View.OnClickListener {
    private View root;
    private TitleBar titleBar;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Only initViews sets this, so every refresh asks for page index 0 with 20 items.
     */
    PageInfo pageInfo = new PageInfo();
    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged to keep the rows in step.
     */
    ArrayList<LogisticsCenter> mLogisticsArray = new ArrayList<LogisticsCenter>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built in the onCreateView override below, so this hook supplies none.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeping root across view recreation means initViews, and with it the first load, runs
        // once per fragment instance.
        if (root == null) {
            root = inflater.inflate(R.layout.activity_mine_follow_wuliubu, container, false);
            initViews();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }

        }

        return root;
    }

    private void initViews() {
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);

        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        // The adapter doubles as the divider paint provider, and showLastDivider also draws a
        // divider below the final row.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).paintProvider(mAdapter).showLastDivider().build());

        initRefreshView(root);
        pageInfo.setPageIndex(0);
        pageInfo.setPageSize(20);
        beginRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the reload starts, so one setting of it causes a single
        // refresh on the next resume.
        if (BenbenApplication.IsWlbInfoRefresh){
            beginRefresh();
            BenbenApplication.IsWlbInfoRefresh = false;
        }
    }

    @Override
    protected void beginRefresh() {
        // The loading indicator shown here is hidden in the array callback whether or not the
        // request failed.
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.getMyFollowedLC(pageInfo, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                // refreshComplete runs before the error check, so the refresh state ends even when
                // loading fails.
                refreshComplete();
                ToastInstance.Hide();
                // On failure the previous list and rows are left as they were.
                if (ex==null) {
                    // The whole list is swapped for the returned page rather than appended to.
                    mLogisticsArray = ary;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // The left button leaves the screen; the right button opens ActivityCommon with type "5".
        if (resid == R.id.left_btn) {
            ((BenbenBaseActivity) getActivity()).activityOut();
        }
        if (resid == R.id.right_btn) {
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(5));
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

        public MsgAdapter() {
        }

        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            // A new Paint is made for each divider, giving a light grey line with an 8-pixel
            // stroke.
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(8);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wuliubu_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(final MsgItemHolder holder, final int position) {

            // Capturing the entry here lets the call and unfollow handlers act on the item bound
            // now, even after later rebinds.
            final LogisticsCenter center = mLogisticsArray.get(position);

            // With no logo object the row shows the default image instead of loading a URL.
            if(center.getLogo() == null){
                holder.imageView.setImageResource(R.drawable.img_pic_default);
            }else{
                Globalhelp.loadImgNew(holder.imageView, center.getLogo().getUrl());
            }

            holder.name.setText(center.getName());
            holder.location.setText(center.getAddress());
            holder.detail.setText(center.getIntroduction());
            holder.phone.setText(center.getPhone());

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityCommon.class);
                    intent.putExtra("driver_follow_type", String.valueOf(8));
                    intent.putExtra("activity_param", new boolean[]{false, true});
                    // The intent extra under "activity_param" carries a boolean pair, while the
                    // center itself travels through the application's intentParam map under the
                    // same key.
                    BenbenApplication.getInstance().intentParam.put("activity_param", mLogisticsArray.get(position));
                    ((BenbenBaseActivity) getActivity()).activityIn(intent);
                }
            });

            holder.wulibu_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dialing happens only when Utils.turnAutnPop returns false; a true result
                    // leaves this tap with no further action here.
                    if(Utils.turnAutnPop(getActivity())){

                    }else{
                        Globalhelp.callActivity(getActivity(), center.getPhone());
                    }
                }
            });

            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    new AlertDialog.Builder(getActivity()).setTitle("是否取消关注").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastInstance.ShowLoading1();
                            // Passing false to followLC asks to unfollow the center identified by
                            // its object id.
                            BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(), false, new BenRequestHandler() {
                                @Override
                                public void onRequestEnd4Object(Object obj, Exception ex) {
                                    ToastInstance.Hide();
                                    if (ex==null) {
                                        // On success the entry is removed by object rather than by
                                        // position, then every row is rebound.
                                        mLogisticsArray.remove(center);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                                }
                            });
                            // The dialog closes at once, without waiting for the unfollow request
                            // to finish.
                            dialog.dismiss();
                        }
                    }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // run on release.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count tracks the current list, so an empty or failed first load shows no
            // rows.
            return mLogisticsArray.size();
        }
    }

}
