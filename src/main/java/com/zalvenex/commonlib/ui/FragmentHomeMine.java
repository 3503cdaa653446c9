/*
 * Shows a fixed three-row "mine" screen: personal info, the user's logistics center, and followed
 * companies. The view and adapter are built once and reused. On refresh, the user's logistics
 * center is fetched through the application's request manager. The result is kept in mCenter,
 * stored on the current BBUser, and drawn into row 1. Row 0 reads certification from the user JSON
 * held by SettingUtil. A load starts when the view is first built, and again on resume while the
 * application-wide IsMineInfoRefresh flag is set. Taps open ActivityCommon with a
 * driver_follow_type code; row 1 fetches again instead when no center with an id is loaded.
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
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentHomeMine extends RefreshFragment {

    /**
     * Kept across onCreateView calls so inflation, adapter setup and the first load happen once
     * per fragment instance.
     */
    private View root;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Null until the first successful fetch; row 1's binding and click both branch on it, and a
     * failed fetch leaves the previous value in place.
     */
    private LogisticsCenter mCenter = null;

    public static FragmentHomeMine newInstance() {
        FragmentHomeMine mIntance = new FragmentHomeMine();

        return mIntance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs initViews; later calls return the same root with
        // its adapter and loaded data intact.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_homemine, container, false);

            // initViews finds its children through root, so root must be assigned before this
            // call.
            initViews();
        } else {
            // A cached root may still be attached to its previous parent. Detaching it from that
            // parent lets the same view be returned without the "child already has a parent" error.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;

    }

    private void initViews() {
        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new MsgAdapter();
        mListView.setAdapter(mAdapter);
        // The divider takes its paint from the adapter, which implements PaintProvider;
        // showLastDivider also draws one below row 2.
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());

        // The refresh view is set up from root before the automatic load is started on ptrFrame.
        initRefreshView(root);

        ptrFrame.loadAuto();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared right after one load is triggered, so each time it is set
        // yields a single reload on the next resume.
        if(BenbenApplication.IsMineInfoRefresh)
        {
            ptrFrame.loadAuto();
            BenbenApplication.IsMineInfoRefresh = false;
        }

    }

    protected void beginRefresh()
    {
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // Called before checking the outcome, so the refresh indicator stops on failure as
                // well as success.
                refreshComplete();
                // Success needs both no exception and a non-null object. notifyDataSetChanged
                // rebinds all three rows so row 1 picks up the new center. The same object is
                // stored on the current BBUser through setMyEnt.
                if (ex == null && obj != null) {
                    mCenter = (LogisticsCenter) obj;
                    mAdapter.notifyDataSetChanged();
                    BBUser user = (BBUser) BBUser.getCurrentUser();
                    user.setMyEnt(mCenter);
                } else {
                    // On failure only a toast is shown; mCenter and the rows keep their previous
                    // content.
                    ToastInstance.ShowText("信息获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {

            }
        });
    }


    /**
     * Only type 1 (row 1) looks up slogonLabel and cer_tv; in type 0 holders those fields stay
     * null, so only row 1's binding may touch them.
     */
    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameLabel;
        TextView slogonLabel;
        ImageView arrowView;
        TextView person_cer_tv;
        TextView cer_tv;
        public MsgItemHolder(View itemView,int type) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgview);
            nameLabel =  (TextView) itemView.findViewById(R.id.namelabel);
            person_cer_tv=(TextView)itemView.findViewById(R.id.person_cer_tv);
            if (type == 1) {
                slogonLabel =  (TextView) itemView.findViewById(R.id.slogonlabel);
                cer_tv=(TextView)itemView.findViewById(R.id.cer_tv);
            }
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            paint.setStrokeWidth(2);
            return paint;
        }

        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MsgItemHolder hvh;
            // Type 0 uses the cell1 layout and every other type uses cell2, matching
            // getItemViewType where only position 1 is type 1.
            if(viewType == 0)
                hvh = new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemine_cell1, parent, false) ,viewType);
            else
                hvh = new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homemine_cell2, parent, false) ,viewType);
            return hvh;
        }


        /**
         * position indexes the two three-element arrays directly, which holds because getItemCount
         * is fixed at 3. Row 1's empty name is replaced by the center's name once mCenter is
         * loaded.
         */
        public void onBindViewHolder(MsgItemHolder holder, final int position) {
            int[] drawableId = new int[] { R.drawable.person,
                    R.drawable.icon_mine_building,
                    R.drawable.icon_mine_company
            };
            String[] namelabel = new String[] { "个人信息",
                    "",
                    "关注的企业"
            };
            holder.imageView.setImageResource(drawableId[position]);
            holder.nameLabel.setText(namelabel[position]);
            if(position==0){
                holder.person_cer_tv.setVisibility(View.VISIBLE);
                // The stored user is parsed from JSON on every bind of row 0. certified 0 shows
                // 未认证 in red, 1 shows 已认证 in grey, and any other value shows 认证中 in red.
                LocalUser localUser =( LocalUser)JsonUtils.jsonToObject(SettingUtil.getUser(),LocalUser.class);
            if(localUser.getCertified()==0){
                holder.person_cer_tv.setText("未认证");
                holder.person_cer_tv.setTextColor(getResources().getColor(R.color.red));
            }else if( localUser.getCertified()== 1){
                holder.person_cer_tv.setText("已认证");
                holder.person_cer_tv.setTextColor(getResources().getColor(R.color.textcolor999));
            }else {
                holder.person_cer_tv.setText("认证中");
                holder.person_cer_tv.setTextColor(getResources().getColor(R.color.red));
            }
            } else if (holder.person_cer_tv != null) {
                holder.person_cer_tv.setVisibility(View.GONE);
            }
            if(position==1){
                // Before a successful fetch, row 1 keeps the building icon, an empty name and its
                // layout's default texts.
                if(mCenter != null)
                {
                    if(mCenter.getLogo() != null)
                        Globalhelp.loadImgNew(holder.imageView,Globalhelp.getAVFileUrl(mCenter.getLogo()));
                    holder.nameLabel.setText(Globalhelp.checkNull(mCenter.getName()));
                    holder.slogonLabel.setText(String.valueOf(Globalhelp.checkNull(mCenter.getIntroduction())));

                    // Certification is read only when the center has a logo. With a logo,
                    // certified 1 gives grey 已认证 and anything else gives red 认证中. Without a logo,
                    // the row shows grey 未认证 whatever certified holds.
                    if(mCenter!=null&&mCenter.getLogo()!=null){
                        if( mCenter.getCertified()== 1){
                            holder.cer_tv.setText("已认证");
                            holder.cer_tv.setTextColor(getResources().getColor(R.color.textcolor999));
                        }else {
                            holder.cer_tv.setText("认证中");
                            holder.cer_tv.setTextColor(getResources().getColor(R.color.red));
                        }

                    }else{
                        holder.cer_tv.setText("未认证");
                        holder.cer_tv.setTextColor(getResources().getColor(R.color.textcolor999));
                    }
                }
            }


            // A new listener is attached on every bind and captures the bound position to pick the
            // destination.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0: {
                            // Navigation happens only when Utils.turnAutnPop returns false.
                            if(!Utils.turnAutnPop(getActivity())) {
                                Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                intent.putExtra("driver_follow_type", String.valueOf(3));
                                ((BenbenBaseActivity) getActivity()).activityIn(intent);
                            }
                        }
                        break;

                     case 1: {
                         if(!Utils.turnAutnPop(getActivity())) {
                             // With no center, or one whose objectId is empty, the tap fetches
                             // again. Otherwise the center is put into the application's
                             // intentParam map under "activity_param" before the activity starts,
                             // so it is available to ActivityCommon.
                             if (mCenter == null || mCenter.getObjectId().length() == 0)
                                 beginRefresh();
                             else {
                                 Intent intent = new Intent(getActivity(), ActivityCommon.class);
                                 intent.putExtra("driver_follow_type", String.valueOf(182));

                                 BenbenApplication.getInstance().intentParam.put("activity_param", mCenter);
                                 ((BenbenBaseActivity) getActivity()).activityIn(intent);
                             }
                         }
                     }
                        break;

                    // Unlike rows 0 and 1, this row opens without the turnAutnPop check.
                    case 2: {
                        Intent intent = new Intent(getActivity(), ActivityCommon.class);
                        intent.putExtra("driver_follow_type", String.valueOf(164));
                        ((BenbenBaseActivity) getActivity()).activityIn(intent);
                    }
                    break;
                    }
                }
            });
        }

        public int getItemViewType(int position){
            int rt;
           if(position==1)
               rt=1;
            else rt=0;
            return rt;
        }

        public int getItemCount() {
            return 3;
        }

    }
}
