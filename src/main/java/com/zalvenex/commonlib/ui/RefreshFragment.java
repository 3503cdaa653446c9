package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.widget.PtrClassicFrameLayout;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Base of the pull-to-refresh list pages. The layout holds a PtrClassicFrameLayout with id
 * refresh_layout; pulling it (or ptrFrame.loadAuto()) calls beginRefresh(), and the response
 * callback closes the header with refreshComplete().
 */
public abstract class RefreshFragment extends CubeFragment {
    protected PtrClassicFrameLayout ptrFrame;

    /** Reloads the list from page 0. */
    protected abstract void beginRefresh();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void initRefreshView() {
        initRefreshView(getView());
    }

    protected void initRefreshView(View root) {
        initPtr(root, false);
    }

    /** For pages whose callbacks never call refreshComplete(): the header closes by itself. */
    protected void initRefreshViewAutoComplete(View root) {
        initPtr(root, true);
    }

    protected void refreshComplete() {
        ptrFrame.refreshComplete();
    }

    private void initPtr(View root, final boolean autoComplete) {
        ptrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.refresh_layout);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                beginRefresh();
                if (autoComplete) {
                    frame.refreshComplete();
                }
            }
        });
    }
}
