/*
 * Shows one enterprise in cells after fetching it by id from the server, and lets the user call
 * one of its numbers or toggle following it. onCreateView inflates once and reuses the root.
 * initViews sets cell titles and listeners, then calls loadData, which sends the detail request
 * and, for an LC when asked, the follow-state request. showData fills the cells through
 * updateView. The follow button's tag carries its state from updateFollow to the click, and
 * Utils.turnAutnPop can stop both the call and the follow action.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * Shows one Enterprise (shipper), reloaded from the server, with call and, for an LC, follow
 * actions. The id is the "entId" extra (push) or that of the Enterprise in intentParam.
 */
public class FragmentEntDetail extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across view re-creation, so the loaded cells survive without inflating again.
     */
    protected View root;
    private LinearLayout ll_address, ll_contact, ll_detail, ll_rank;
    private RelativeLayout rl_intro;
    private Enterprise ent;
    private String entId;
    private Button followBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_ent_detail, container, false);
            initViews();
        } else {
            // A view that still has a parent throws when added to another, so the reused root is
            // detached first.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        rl_intro = (RelativeLayout) root.findViewById(R.id.intro);
        ll_address = (LinearLayout) root.findViewById(R.id.address);
        ll_contact = (LinearLayout) root.findViewById(R.id.contact);
        ll_detail = (LinearLayout) root.findViewById(R.id.detail);
        ll_rank = (LinearLayout) root.findViewById(R.id.rank);

        Globalhelp.updateCellTitle(ll_address, "地址");
        Globalhelp.updateCellTitle(ll_contact, "电话");
        Globalhelp.updateCellTitle(ll_detail, "详细");
        Globalhelp.updateCellTitle(ll_rank, "信用等级");
        Globalhelp.updateCellArrow(rl_intro, false);
        Globalhelp.updateCellArrow(ll_address, false);
        Globalhelp.updateCellArrow(ll_contact, false);
        Globalhelp.updateCellArrow(ll_detail, false);

        followBtn = (Button) root.findViewById(R.id.followbtn);
        followBtn.setOnClickListener(this);
        // Stays hidden unless loadData finds the follow action applies.
        followBtn.setVisibility(View.GONE);
        ll_contact.setOnClickListener(this);
        root.findViewById(R.id.backbtn).setOnClickListener(this);

        // Runs last, once every cell and followBtn exist, because the callbacks write into them.
        loadData();
    }

    /**
     * Loads the enterprise and, when asked for, its follow state. FragmentWuliubuInfo loads the
     * user's own logistics centre instead.
     */
    protected void loadData() {
        // Only an Enterprise is taken; any other object under this key leaves ent unchanged.
        if (BenbenApplication.getInstance().intentParam.get("activity_param") instanceof Enterprise) {
            ent = (Enterprise) BenbenApplication.getInstance().intentParam.get("activity_param");
        }
        // A push carries only the "entId" extra; it takes priority over the passed enterprise.
        entId = getActivity().getIntent().getStringExtra("entId");
        // Without the extra, an Enterprise must be in intentParam, since the id is then read from
        // ent.
        if (TextUtils.isEmpty(entId)) {
            entId = ent.getObjectId();
        }
        // showData closes this dialog whatever the outcome.
        DialogManager.getIntance().showProgressDialog(getActivity());
        BenbenApplication.getInstance().benRequestManager.getBenGetEntDetail(entId, new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                showData(obj, ex);
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });

        // values[1] shows the follow button; following an enterprise is an LC action.
        boolean[] values = getActivity().getIntent().getBooleanArrayExtra("activity_param");
        // Index 0 is not read here; FragmentFindEnt passes {false, true}, which shows the button
        // to an LC.
        if (values != null && values.length > 1 && values[1]
                && PubHelper.getClientType() == BenbenApplication.clientType.AppLC) {
            followBtn.setVisibility(View.VISIBLE);
            // Runs alongside the detail request, so the two callbacks can arrive in either order;
            // each touches only its own views.
            BenbenApplication.getInstance().benRequestManager.isEnterpriseFollowed(entId, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    if (ex == null && obj != null) {
                        updateFollow((Boolean) obj);
                    } else {
                        ToastInstance.ShowText("数据获取失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                }
            });
        }
    }

    /**
     * On success the server's copy replaces any ent passed in, so later clicks use its current
     * logo and phone numbers.
     */
    protected void showData(Object obj, Exception ex) {
        DialogManager.getIntance().dimissDialog();
        if (ex == null && obj != null) {
            ent = (Enterprise) obj;
            updateView();
        } else {
            ToastInstance.ShowText("数据获取失败");
        }
    }

    private void updateFollow(boolean followed) {
        // Tag "0" means not followed and "1" followed; the click sends the opposite.
        followBtn.setText(followed ? "取消关注" : "关注");
        followBtn.setTag(followed ? "1" : "0");
        followBtn.setBackgroundResource(followed ? R.drawable.btn_verifycode_red : R.drawable.btn_verifycode);
    }

    private void updateView() {
        // The intro cell becomes clickable only when there is a logo, because its click opens the
        // logo's URL.
        if (ent.getLogo() != null)
            rl_intro.setOnClickListener(this);
        Globalhelp.updateCellImage(rl_intro, Globalhelp.getAVFileUrl(ent.getLogo()));
        Globalhelp.updateCellTitle(rl_intro, ent.getName());
        Globalhelp.updateCellContent(rl_intro, ent.getIntroduction());
        Globalhelp.updateCellContent(ll_address, ent.getAddress());
        Globalhelp.updateCellContent(ll_contact, ent.getPhone());
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to 14dp here.
        Drawable icon = getResources().getDrawable(R.drawable.icon_call);
        icon.setBounds(0, 0, ScreenUtils.dip2px(getActivity(), 14), ScreenUtils.dip2px(getActivity(), 14));
        ((TextView) ll_contact.findViewById(R.id.cellcontent)).setCompoundDrawables(icon, null, null, null);
        Globalhelp.updateCellContent(ll_detail, ent.getIntroduction());
        Globalhelp.updateCellRank(ll_rank, ent.getRank());
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) getActivity()).onClick(v);
        }
        if (resid == R.id.intro) {
            Globalhelp.scanPhoto(getActivity(), ent.getLogo().getUrl());
        }
        if (resid == R.id.contact) {
            // ent stays null until an enterprise is known, and turnAutnPop returning true stops
            // the call as well.
            if (ent == null || Utils.turnAutnPop(getActivity()))
                return;
            // The dialog always lists three rows; a tapped row dials only if its text is
            // non-empty.
            final CharSequence[] items = {Globalhelp.checkNull(ent.getPhone()),
                    Globalhelp.checkNull(ent.getPhone1()),
                    Globalhelp.checkNull(ent.getPhone2())};
            new AlertDialog.Builder(getActivity())
                    .setTitle("拨打电话")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String phone = (String) items[which];
                            if (phone.length() > 0) {
                                Globalhelp.callActivity(getActivity(), phone);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        if (resid == R.id.followbtn) {
            if (Utils.turnAutnPop(getActivity()))
                return;
            // A missing tag, with the state not yet loaded, counts as not followed, so the click
            // sends follow = true.
            final boolean follow = !"1".equals(followBtn.getTag());
            ToastInstance.ShowLoading1();
            BenbenApplication.getInstance().benRequestManager.addContractedEnterprise(entId, follow, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object obj, Exception ex) {
                    ToastInstance.Hide();
                    if (ex == null) {
                        // The button flips only after the server confirms, using the value that
                        // was sent.
                        updateFollow(follow);
                        ToastInstance.ShowText(follow ? "关注成功" : "取消关注成功");
                        // FragmentWuliubuMineFollowEnt reloads its list on resume.
                        BenbenApplication.IsQiyeInfoRefresh = true;
                    } else {
                        ToastInstance.ShowText(follow ? "关注失败" : "取消关注失败");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                }
            });
        }
    }
}
