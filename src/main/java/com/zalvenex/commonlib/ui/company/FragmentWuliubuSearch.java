package com.zalvenex.commonlib.ui.company;

import android.content.Intent;

import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.FragmentFindEnt;

/**
 * Company search for logistics centres: the default list with an empty search string, otherwise a
 * search by the submitted keyword. A row opens the centre's company-side detail.
 */
public class FragmentWuliubuSearch extends FragmentFindEnt {

    @Override
    protected String getTitle() {
        return "物流部查询";
    }

    @Override
    protected void request(BenRequestHandler handler) {
        if (searchString.length() == 0)
            BenbenApplication.getInstance().benRequestManager.getDefaultLCList(handler);
        else
            BenbenApplication.getInstance().benRequestManager.findLC(searchString, handler);
    }

    @Override
    protected void openEnt(Enterprise center) {
        Intent intent = new Intent(getActivity(), ActivityCommon.class);
        intent.putExtra("driver_follow_type", String.valueOf(180));
        BenbenApplication.getInstance().intentParam.put("activity_param", center);
        ((BenbenBaseActivity) getActivity()).activityIn(intent);
    }
}
