package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.wuliubu.adapter.DriverAdapter;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * LC search for drivers: the default list with an empty search string, otherwise a search by the
 * submitted keyword. Rows are DriverAdapter rows, which open the driver's detail where the LC can
 * add him to its fleet.
 */
public class FragmentFindDriver extends RefreshFragment implements View.OnClickListener {
    private DriverAdapter adapter;
    SearchView searchView;
    String searchString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_driver, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("请输入手机号、姓名或车牌号");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchString = query;
                beginRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        adapter = new DriverAdapter(getActivity());
        ((ListView) view.findViewById(R.id.driver_list)).setAdapter(adapter);
        initRefreshView();
        beginRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backbtn)
            ((BenbenBaseActivity) getActivity()).onClick(v);
    }

    @Override
    protected void beginRefresh() {
        BenRequestHandler handler = new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object obj, Exception ex) {
            }

            @Override
            public void onRequestEnd4Array(ArrayList ary, Exception ex) {
                refreshComplete();
                ToastInstance.Hide();
                if (ex == null && ary != null) {
                    adapter.setUserData(ary);
                    if (ary.size() == 0)
                        ToastInstance.ShowText("没有搜到结果");
                } else {
                    ToastInstance.ShowText("搜索出现异常 请稍微重试");
                }
                searchView.clearFocus();
            }
        };
        ToastInstance.ShowLoading1();
        if (searchString.length() == 0)
            BenbenApplication.getInstance().benRequestManager.getDefaultDriverList(handler);
        else
            BenbenApplication.getInstance().benRequestManager.findDriver(searchString, handler);
    }
}
