package com.zalvenex.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrHandler;

/**
 * The app's pull-to-refresh frame: ultra-ptr's classic frame plus loadAuto(), which the list
 * screens call whenever their query changes.
 */
public class PtrClassicFrameLayout extends in.srain.cube.views.ptr.PtrClassicFrameLayout {
    private PtrHandler handler;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        super.setPtrHandler(ptrHandler);
        handler = ptrHandler;
    }

    /**
     * Shows the header and reloads through the handler's onRefreshBegin. autoRefresh() ignores the
     * call while a refresh is still running or closing, so the load is then started directly: a
     * changed query must always be sent.
     */
    public void loadAuto() {
        boolean busy = isRefreshing();
        autoRefresh();
        if (busy || !isRefreshing()) {
            handler.onRefreshBegin(this);
        }
    }
}
