/*
 * Shows the agreement by inflating a fixed layout and passes only the back button on to the host
 * activity's onClick.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenex.commonlib.R;

import in.srain.cube.app.CubeFragment;

/**
 * The member registration agreement (会员注册协议), a fixed text from the layout.
 */
public class FragmentArgeement extends CubeFragment implements View.OnClickListener {

    /**
     * The view comes from onCreateView below, not from this CubeFragment hook.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_argeement, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast expects a BenbenBaseActivity host; other clicks are ignored.
        if (v.getId() == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
    }
}
