/*
 * Reuses the enterprise detail screen to show the user's own logistics centre. It sets the screen
 * title, shows a progress dialog and requests the logistics centre record through the
 * application's request manager. The single-object result is passed to the inherited showData.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.FragmentEntDetail;
import com.zalvenex.commonlib.ui.manager.DialogManager;

import java.util.ArrayList;

/**
 * The user's own logistics centre (我的物流部详情), shown like an enterprise detail.
 */
public class FragmentWuliubuInfo extends FragmentEntDetail {

    @Override
    protected void loadData() {
        ((TextView) root.findViewById(R.id.titlename)).setText("我的物流部");
        DialogManager.getIntance().showProgressDialog(getActivity());
        BenbenApplication.getInstance().benRequestManager.getLogisticsCenterId(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
                // Both the result and any exception are passed on, so showData also receives
                // failures.
                showData(obj, ex);
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
            }
        });
    }
}
