package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
public class FragmentFindDriver extends FragmentFindEnt {
    private DriverAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_driver, null);
    }

    @Override
    protected void initList(View view) {
        searchView.setQueryHint("请输入手机号、姓名或车牌号");
        adapter = new DriverAdapter(getActivity());
        ((ListView) view.findViewById(R.id.driver_list)).setAdapter(adapter);
    }

    @Override
    protected void request(BenRequestHandler handler) {
        if (searchString.length() == 0)
            BenbenApplication.getInstance().benRequestManager.getDefaultDriverList(handler);
        else
            BenbenApplication.getInstance().benRequestManager.findDriver(searchString, handler);
    }

    @Override
    protected void showResult(ArrayList ary, Exception ex) {
        if (ex == null && ary != null) {
            adapter.setUserData(ary);
            if (ary.size() == 0)
                ToastInstance.ShowText("没有搜到结果");
        } else {
            ToastInstance.ShowText("搜索出现异常 请稍微重试");
        }
    }
}
