/*
 * Generic host activity that shows one fragment in its R.id.id_fragment container. The fragment is
 * chosen by a numeric code read from the launching intent. Each handled code maps to exactly one
 * fragment class, which is passed to pushFragmentToBackStack together with a name string. The back
 * key finishes the whole activity instead of stepping back through fragments.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.company.FragmentCompanyGoodsDetail;
import com.zalvenex.commonlib.ui.company.FragmentCompanyWuliubuDetail;
import com.zalvenex.commonlib.ui.company.FragmentWuliubuGoodsPost;
import com.zalvenex.commonlib.ui.company.FragmentWuliubuSearch;
import com.zalvenex.commonlib.ui.company.FragmentWuliubuSearchResult;
import com.zalvenex.commonlib.ui.driver.FragmentDriverFindWuliubu;
import com.zalvenex.commonlib.ui.driver.FragmentDriverMineFollowGoods;
import com.zalvenex.commonlib.ui.driver.FragmentDriverMineFollowWuliubu;
import com.zalvenex.commonlib.ui.driver.FragmentDriverMineTruckInfo;
import com.zalvenex.commonlib.ui.fragment_new.FragmentTotalGoodsDetailNew;
import com.zalvenex.commonlib.ui.fragment_new.FragmentWuliubuGoodsDetailNew;
import com.zalvenex.commonlib.ui.wuliubu.FragmentDriverSearch;
import com.zalvenex.commonlib.ui.wuliubu.FragmentSearchDriverResult;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuInfo;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuMineFollowDriver;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuMineFollowEnt;
import com.zalvenex.commonlib.util.Globalhelp;

public class ActivityCommon extends BenbenBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        // The "driver_follow_type" string extra is parsed to a code that picks the single fragment
        // shown. Codes run 1 to 14 and 161 to 184. Any other value pushes nothing
        // and leaves the container empty.
        int type = Globalhelp.String2Int(getIntent().getStringExtra("driver_follow_type"));
        // Codes 171 to 176 have no case here, so like any other unlisted value they leave the
        // container empty.
        switch (type) {
            case 1: {
                // The second argument is a name string passed along with the class. It usually
                // matches the class's simple name but not always: case 3 passes
                // "FragmentDriverMinePersonInfo" for FragmentMinePersonInfo.
                pushFragmentToBackStack(FragmentDriverMineFollowWuliubu.class, "FragmentDriverMineFollowWuliubu");
                break;
            }
            case 2: {
                pushFragmentToBackStack(FragmentDriverMineFollowGoods.class, "FragmentDriverMineFollowGoods");
                break;
            }
            case 3: {
                pushFragmentToBackStack(FragmentMinePersonInfo.class, "FragmentDriverMinePersonInfo");
                break;
            }
            case 4: {
                pushFragmentToBackStack(FragmentMineMessage.class, "FragmentMineMessage");
                break;
            }
            case 5: {
                pushFragmentToBackStack(FragmentDriverFindWuliubu.class, "FragmentDriverFindWuliubu");
                break;
            }
            case 6: {
                pushFragmentToBackStack(FragmentDriverMineTruckInfo.class, "FragmentDriverMineTruckInfo");
                break;
            }
            case 7: {
                pushFragmentToBackStack(FragmentHomeMessage.class, "FragmentHomeMessage");
                break;
            }
            case 8: {
                pushFragmentToBackStack(FragmentWuliubuDetail.class, "FragmentWuliubuDetail");
                break;
            }
            case 9: {
                pushFragmentToBackStack(FragmentDriverDetail.class, "FragmentDriverDetail");
                break;
            }
            case 10: {
                pushFragmentToBackStack(FragmentMineOrderStatus.class, "FragmentMineOrderStatus");
                break;
            }
            case 11: {
                pushFragmentToBackStack(FragmentGoodsPost.class, "FragmentGoodsPost");
                break;
            }
            case 12: {
                // The name string leaves out the class's "New" suffix, as case 161 also does.
                pushFragmentToBackStack(FragmentTotalGoodsDetailNew.class, "FragmentTotalGoodsDetail");
                break;
            }
            case 13: {
                pushFragmentToBackStack(FragmentEntDetail.class, "FragmentEntDetail");
                break;
            }
            case 14: {
                pushFragmentToBackStack(FragmentDriverGoodsPostPrice.class, "FragmentDriverGoodsPostPrice");
                break;
            }
            // Codes from 161 up form a second block, separate from codes 1 to 14.
            case 161: {
                pushFragmentToBackStack(FragmentWuliubuGoodsDetailNew.class, "FragmentWuliubuGoodsDetail");
                break;
            }
            case 162: {
                pushFragmentToBackStack(FragmentDriverSearch.class, "FragmentDriverSearch");
                break;
            }
            case 163: {
                pushFragmentToBackStack(FragmentSearchDriverResult.class, "FragmentSearchDriverResult");
                break;
            }
            case 164: {
                pushFragmentToBackStack(FragmentWuliubuMineFollowEnt.class, "FragmentWuliubuMineFollowEnt");
                break;
            }
            case 165: {
                pushFragmentToBackStack(FragmentWuliubuInfo.class, "FragmentWuliubuInfo");
                break;
            }
            case 166: {
                pushFragmentToBackStack(FragmentFindEnt.class, "FragmentFindEnt");
                break;
            }
            case 167: {
                pushFragmentToBackStack(FragmentWuliubuMineFollowDriver.class, "FragmentWuliubuMineFollowDriver");
                break;
            }
            case 168: {
                pushFragmentToBackStack(FragmentFindDriver.class, "FragmentFindDriver");
                break;
            }
            case 169: {
                pushFragmentToBackStack(FragmentGoodsTransfer.class, "FragmentGoodsTransfer");
                break;
            }
            case 170: {
                pushFragmentToBackStack(FragmentHomeDriverChoose.class, "FragmentHomeDriverChoose");
                break;
            }
            case 177: {
                pushFragmentToBackStack(FragmentCompanyGoodsDetail.class, "FragmentCompanyGoodsDetail");
                break;
            }
            case 178: {
                pushFragmentToBackStack(FragmentWuliubuSearch.class, "FragmentWuliubuSearch");
                break;
            }
            case 179: {
                pushFragmentToBackStack(FragmentWuliubuSearchResult.class, "FragmentWuliubuSearchResult");
                break;
            }
            case 180: {
                pushFragmentToBackStack(FragmentCompanyWuliubuDetail.class, "FragmentCompanyWuliubuDetail");
                break;
            }
            case 181: {
                pushFragmentToBackStack(FragmentWuliubuGoodsPost.class, "FragmentWuliubuGoodsPost");
                break;
            }
            case 182: {
                pushFragmentToBackStack(FragmentEnterpriseInfo.class, "FragmentEnterpriseInfo");
                break;
            }
            case 183: {
                pushFragmentToBackStack(FragmentArgeement.class, "FragmentArgeement");
                break;
            }
            case 184: {
                // This case passes "FragmentArgeement", the same name string as case 183, with a
                // different fragment class.
                pushFragmentToBackStack(FragmentDeliveryList.class, "FragmentArgeement");
                break;
            }
        }
    }

    @Override
    protected int getFragmentContainerId() {
        // Supplies the container id for pushed fragments; activity_fragment_common, set in
        // onCreate, must contain this view.
        return R.id.id_fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity outright; super.onKeyDown still runs afterward, and its
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
