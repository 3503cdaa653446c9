/*
 * Shows the driver's subscribed routes in a pull-to-refresh list, with a banner line above it that
 * summarises the driver's current preferred route. The root view is inflated once and reused, and
 * `initViews` binds the views before it starts both loads. One load asks `benGetDriverProfile` for
 * the banner through `getUserInfo` and `updateLine`, and the other asks `getsubscribedRoutes` for
 * the list through `initData`. A refresh reruns both loads, `onResume` reruns the profile load
 * only while `BenbenApplication.IsSetLine` is set, and a matching activity result reloads only the
 * list. The field `bbUser` passes the profile from the request callback to `updateLine`, which
 * clears it once it has drawn the banner.
 */
package com.zalvenex.commonlib.ui.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.TitleBar;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.RequestCallback;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.RefreshFragment;
import com.zalvenex.commonlib.ui.driver.adapter.AddressAdapter;
import com.zalvenex.commonlib.ui.widget.AutoLoadMoreListView;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentSetLine extends RefreshFragment implements View.OnClickListener {
    private View root;
    private TitleBar titleBar;
    private AutoLoadMoreListView address_list;
    private AddressAdapter addressAdapter;
    private TextView tips_tv = null;
    /**
     * Holds the profile from the latest response only until `updateLine` has drawn it.
     * `updateLine` then sets it to null, and `getUserInfo` creates an empty instance again before
     * the next request.
     */
    private BBUser bbUser = new BBUser();
    private TextView empty_line;


    public FragmentSetLine() {}

    public static FragmentSetLine newInstance() {
        FragmentSetLine fragment = new FragmentSetLine();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and bound only the first time, and later calls return the same
        // view. This keeps the adapter, the list contents and the banner text when the fragment's
        // view is created again.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_set_line, container, false);
            initViews();
        } else {
            //缓存的rootView需要判断是否已经被加过parent需要将它从parent删除，不然会发生这个rootview已经有了parent的错误
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;

    }

    private void initViews() {
        tips_tv = (TextView) root.findViewById(R.id.tips_tv);
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setTitlBarClickListener(this);
        address_list = (AutoLoadMoreListView) root.findViewById(R.id.address_list);
        addressAdapter = new AddressAdapter(getActivity());
        address_list.setAdapter(addressAdapter);
        initRefreshView(root);
        empty_line = (TextView) root.findViewById(R.id.empty_line);
        empty_line.setOnClickListener(this);
        // Both loads start only after every view field is assigned, because their callbacks write
        // into `empty_line`, `tips_tv` and `addressAdapter`.
        getUserInfo();
        ptrFrame.loadAuto();

    }

    private void getUserInfo() {
        Map param = new HashMap();
        param.put("driverId", BBUser.getCurrentUser().getObjectId());
        // The field is null after any earlier `updateLine`, so a fresh instance is made here and
        // passed as the last argument of the request.
        if (bbUser == null)
            bbUser = new BBUser();
        BenbenApplication.getInstance().benRequestManager.request("benGetDriverProfile", param, new RequestCallback() {
            @Override
            public void onRequestEnd4Object(Object obj, AVException ex, Object back) {
                if (ex == null) {
                    // On success the response replaces `bbUser` and the banner is redrawn. On an
                    // error nothing changes, so the banner keeps whatever it showed before.
                    bbUser = (BBUser) obj;

                    updateLine();

                }


            }

            @Override
            public void onRequestEnd4Array(ArrayList array, AVException ex, Object back) {
            }

        }, bbUser);

    }

    private void updateLine() {
        String weight = null;
        // The banner appears only when the from-address has a district, and is hidden otherwise. A
        // `preferredType` of 1 selects the first cargo label and any other value the second. A
        // `freeWeight` of 999 or 0 gives a fixed label. Otherwise `priceUnit` picks the unit: for
        // example `freeWeight` 12 with `priceUnit` 0 gives "12吨", and with `priceUnit` 1 gives
        // "12方".
        if (!TextUtils.isEmpty(bbUser.getFromAddress().getDistrict())) {

            String typeName;

            if (bbUser.getPreferredType() == 1)

                typeName = "泡货";

            else

                typeName = "重货";

            empty_line.setVisibility(View.VISIBLE);

            if (bbUser.getFreeWeight() == 999)

                weight = "不限";

            else if (bbUser.getFreeWeight() == 0)

                weight = "整车";

            else if (bbUser.getPriceUnit() == 0 && bbUser.getFreeWeight() != 0 && bbUser.getFreeWeight() != 0)

                weight = bbUser.getFreeWeight() + "吨";

            else if (bbUser.getPriceUnit() == 1 && bbUser.getFreeWeight() != 0 && bbUser.getFreeWeight() != 0)

                weight = bbUser.getFreeWeight() + "方";

            empty_line.setText("当前找货：" + bbUser.getFromAddress().getCity() + "----" + bbUser.getToAddress().getCity() +

                    "(" + typeName + " " + weight + ")");

        } else {

            empty_line.setVisibility(View.GONE);

        }
        // The banner always draws from a freshly fetched profile, because this clears the field
        // after every render.
        bbUser = null;

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The title bar sends its clicks here. The route setup screen opens only when
        // `Utils.turnAutnPop` returns false.
        if (resId == R.id.right_btn && !Utils.turnAutnPop(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivitySetLine.class);
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }
        if (resId == R.id.empty_line) {
            Intent intent = new Intent(getActivity(), ActivityEmptyCar.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // `IsSetLine` is a static flag that this method consumes. The profile is fetched again
        // once, and the flag is then cleared, so later resumes skip the request.
        if (BenbenApplication.IsSetLine == true) {

            getUserInfo();
            BenbenApplication.IsSetLine = false;
        }
    }

    @Override
    protected void beginRefresh() {
        // A refresh reloads both the route list and the banner.
        initData();
        getUserInfo();
    }

    private void initData() {
        BenbenApplication.getInstance().benRequestManager.getsubscribedRoutes(BBUser.getCurrentUser().getObjectId(), new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception ex) {
                // This runs before the error check, so the refresh indicator stops even when the
                // request fails. On failure the adapter and the tip keep their previous content.
                refreshComplete();
                if (ex == null) {
                    addressAdapter.setParamData(array);
                    // The tip text depends on the list being empty. An empty list asks the user to
                    // add a route from the top-right button, and a non-empty one says that a long
                    // press deletes a route.
                    if (array.size() == 0)
                        tips_tv.setText("您还没有定制路线,请点击右上角添加按钮进行定制");
                    else
                        tips_tv.setText("*注：长按可删除路线");

                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 65505: request code used when returning from line setup
        if (resultCode == Activity.RESULT_OK && requestCode == 65505) {
            // Only the route list is reloaded here. The banner depends on `onResume` and
            // `IsSetLine`.
            initData();
        }
    }
}
