/*
 * Shows a fixed nine-row menu in a RecyclerView under the pull-to-refresh frame, where only the
 * truck row depends on server data. initViews wires the list and starts a load. beginRefresh asks
 * for the driver's truck with the current location, keeps it in mTruck and on the current BBUser,
 * then redraws. onResume loads again when the shared IsMineInfoRefresh flag is set. A tap on a row
 * calls open(), which starts ActivityCommon with that row's type and optional parameter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.LocalUser;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.datacache.SettingUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.JsonUtils;
import com.zalvenex.commonlib.util.Utils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Driver home "mine" tab: personal info, the driver's truck (fetched from the server), orders by
 * status, followed logistics centres, followed goods, my messages and the message board.
 */
public class FragmentDriverHomeMine extends RefreshFragment {

    /**
     * Cached across onCreateView calls, so the menu and the loaded truck survive a rebuild of the
     * view.
     */
    private View root;
    private RecyclerView mListView = null;
    private MsgAdapter mAdapter = null;
    /**
     * Null until the first successful load; the truck row treats null, or an empty objectId, as no
     * truck.
     */
    private Truck mTruck = null;

    public static FragmentDriverHomeMine newInstance() {
        return new FragmentDriverHomeMine();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view; later calls detach the cached root from its old parent
        // before returning it.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_homemine, container, false);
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
        mListView = (RecyclerView) root.findViewById(R.id.list_item);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter = new MsgAdapter());
        mListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .paintProvider(mAdapter)
                .showLastDivider()
                .build());

        // initRefreshView sets ptrFrame, which loadAuto needs, so the two calls must stay in this
        // order.
        initRefreshView(root);
        ptrFrame.loadAuto();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by FragmentDriverMineTruckInfo after an upload; cleared so one change reloads once.
        if (BenbenApplication.IsMineInfoRefresh) {
            // onCreateView always runs before onResume, so ptrFrame is already set here.
            ptrFrame.loadAuto();
            BenbenApplication.IsMineInfoRefresh = false;
        }
    }

    @Override
    protected void beginRefresh() {
        // Besides mTruck, the result is also stored on the current BBUser object.
        BenbenApplication.getInstance().benRequestManager.getMyTruck(((BBUser) BBUser.getCurrentUser()).getCurrentLocation(), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // The header closes first whatever the outcome; on a failure or a null result the
                // previous mTruck stays and a toast is shown.
                refreshComplete();
                if (ex == null && obj != null) {
                    mTruck = (Truck) obj;
                    ((BBUser) BBUser.getCurrentUser()).setTruck(mTruck);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastInstance.ShowText("信息获取失败");
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });
    }

    /**
     * The type is sent as a string under driver_follow_type, and activity_param is added only when
     * param is not null.
     */
    private void open(int type, String param) {
        Intent intent = new Intent(getActivity(), ActivityCommon.class);
        intent.putExtra("driver_follow_type", String.valueOf(type));
        if (param != null) {
            intent.putExtra("activity_param", param);
        }
        ((BenbenBaseActivity) getActivity()).activityIn(intent);
    }

    private void setCerText(TextView tv, int certified) {
        // 0 not certified (red), 1 certified (grey), anything else under review (red).
        if (certified == 0) {
            tv.setText("未认证");
            tv.setTextColor(getResources().getColor(R.color.red));
        } else if (certified == 1) {
            tv.setText("已认证");
            tv.setTextColor(getResources().getColor(R.color.textcolor999));
        } else {
            tv.setText("认证中");
            tv.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private class MsgItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameLabel;
        TextView slogonLabel;
        TextView person_cer_tv;
        TextView cer_tv;

        /**
         * Only type-1 holders, built from the truck row layout, look up slogonLabel and cer_tv; in
         * the other holders both stay null.
         */
        public MsgItemHolder(View itemView, int type) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgview);
            nameLabel = (TextView) itemView.findViewById(R.id.namelabel);
            person_cer_tv = (TextView) itemView.findViewById(R.id.person_cer_tv);
            if (type == 1) {
                slogonLabel = (TextView) itemView.findViewById(R.id.slogonlabel);
                cer_tv = (TextView) itemView.findViewById(R.id.cer_tv);
            }
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgItemHolder> implements FlexibleDividerDecoration.PaintProvider {
        @Override
        public Paint dividerPaint(int position, RecyclerView parent) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ece8e9"));
            // Thick lines after the truck row and after the order rows separate the groups.
            paint.setStrokeWidth(position == 1 || position == 4 ? 10 : 2);
            return paint;
        }

        @Override
        public MsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The truck row, view type 1, gets cell2; every other row gets cell1.
            return new MsgItemHolder(LayoutInflater.from(getActivity()).inflate(viewType == 0 ? R.layout.fragment_homemine_cell1 : R.layout.fragment_homemine_cell2, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(MsgItemHolder holder, final int position) {
            // Both arrays are indexed by position, so their nine entries must stay in step with
            // getItemCount and with the click switch below.
            int[] drawableId = {R.drawable.person, R.drawable.icon_mine_car,
                    R.drawable.icon_mine_list, R.drawable.icon_mine_list,
                    R.drawable.icon_mine_list_finish, R.drawable.icon_mine_building,
                    R.drawable.icon_mine_company, R.drawable.icon_person, R.drawable.icon_person};
            String[] namelabel = {"个人信息", "我的车辆", "未接单", "已接单", "已过期", "关注的物流部", "关注的货源", "我的消息", "全部消息"};

            holder.imageView.setImageResource(drawableId[position]);
            holder.nameLabel.setText(namelabel[position]);

            if (position == 0) {
                holder.person_cer_tv.setVisibility(View.VISIBLE);
                // Row 0's certification comes from the user saved in SettingUtil as JSON, parsed
                // again on each bind, not from the server.
                LocalUser localUser = (LocalUser) JsonUtils.jsonToObject(SettingUtil.getUser(), LocalUser.class);
                setCerText(holder.person_cer_tv, localUser.getCertified());
            } else if (holder.person_cer_tv != null) {
                holder.person_cer_tv.setVisibility(View.GONE);
            }
            if (position == 1) {
                // Until the truck has loaded, or when the driver has none yet, the row invites
                // adding one.
                if (mTruck != null && Globalhelp.checkNull(mTruck.getObjectId()).length() > 0) {
                    // A truck without a photo keeps the car icon set above; one with a photo
                    // replaces it with the loaded image.
                    if (mTruck.getPhoto() != null)
                        Globalhelp.loadImgNew(holder.imageView, Globalhelp.getAVFileUrl(mTruck.getPhoto()));
                    // The license number replaces the 我的车辆 title set above.
                    holder.nameLabel.setText(Globalhelp.checkNull(mTruck.getLicenseNumber()));
                    holder.slogonLabel.setText(mTruck.getCarDesc());
                    setCerText(holder.cer_tv, mTruck.getCertified());
                } else {
                    holder.slogonLabel.setText("添加车辆信息");
                    holder.cer_tv.setText("");
                }
            }

            // Capturing position is enough here, since the count is fixed at 9 and rows never
            // move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As on the other mine tabs, only the personal and truck rows need certification.
                    if (position <= 1 && Utils.turnAutnPop(getActivity()))
                        return;
                    switch (position) {
                        case 0:
                            open(3, null);
                            break;
                        case 1:
                            // No truck yet: FragmentDriverMineTruckInfo opens in add mode.
                            if (mTruck != null && Globalhelp.checkNull(mTruck.getObjectId()).length() > 0)
                                BenbenApplication.getInstance().intentParam.put("activity_param", mTruck);
                            else
                                BenbenApplication.getInstance().intentParam.put("activity_param", null);
                            // The truck, or null, travels through the shared map rather than the
                            // intent, and it is put there before open starts the screen.
                            open(6, null);
                            break;
                        case 2:
                            // Rows 2 to 4 open the same order list, type 10, with "1", "3" and "4"
                            // as activity_param.
                            open(10, "1");
                            break;
                        case 3:
                            open(10, "3");
                            break;
                        case 4:
                            open(10, "4");
                            break;
                        case 5:
                            open(1, null);
                            break;
                        case 6:
                            open(2, null);
                            break;
                        case 7:
                            open(4, null);
                            break;
                        case 8:
                            open(7, null);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 1 uses the truck layout.
            return position == 1 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // This fixed count matches the nine entries of drawableId and namelabel.
            return 9;
        }
    }
}
