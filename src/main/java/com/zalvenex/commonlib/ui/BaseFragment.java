package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.app.CubeFragment;

/**
 * Base of the plain (non-list) pages; they build their views in onCreateView.
 */
public abstract class BaseFragment extends CubeFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
