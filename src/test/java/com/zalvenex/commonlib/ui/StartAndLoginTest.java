package com.zalvenex.commonlib.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new number registers through the SMS code and lands on its role's home page, whose every tab
 * opens; started again, the app takes the logged-in user straight to that home.
 */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void driverSignsUpWithSmsCode() {
        assertEquals(ActivityDriverHomePage.class, signUp(BenbenApplication.clientType.AppDriver, "13800000001").getClass());
        openEveryTab(R.id.tab_goods, R.id.tab_prefer, R.id.tab_msg, R.id.tab_mine);
        assertTrue(texts().contains("我的车辆"));
        assertEquals(ActivityDriverHomePage.class, restart(BenbenApplication.clientType.AppDriver).getClass());
    }

    @Test
    public void lcSignsUpWithSmsCode() {
        assertEquals(ActivityHomePage.class, signUp(BenbenApplication.clientType.AppLC, "13800000002").getClass());
        openEveryTab(R.id.tab_home, R.id.tab_list, R.id.tab_msg, R.id.tab_mine);
        assertTrue(texts().contains("关注的企业"));
        assertEquals(ActivityHomePage.class, restart(BenbenApplication.clientType.AppLC).getClass());
    }

    @Test
    public void companySignsUpWithSmsCode() {
        assertEquals(ActivityCompanyHomePage.class, signUp(BenbenApplication.clientType.AppCompany, "13800000003").getClass());
        openEveryTab(R.id.tab_home, R.id.tab_list, R.id.tab_mine);
        assertTrue(texts().contains("未接单"));
        assertEquals(ActivityCompanyHomePage.class, restart(BenbenApplication.clientType.AppCompany).getClass());
    }

    /** Each tab shows its page: the pager moves to it and the page's view is in the pager. */
    private void openEveryTab(int... tabs) {
        ViewPager pager = (ViewPager) find(R.id.msg_view_pager);
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(page.isResumed() && page.getView().getParent() == pager);
        }
    }

    /** The app started again with the user still logged in: the launcher opens the home by itself. */
    private android.app.Activity restart(BenbenApplication.clientType role) {
        start(role);
        return next();
    }
}
