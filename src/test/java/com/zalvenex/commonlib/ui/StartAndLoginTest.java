package com.zalvenex.commonlib.ui;

import com.zalvenex.commonlib.AppTestBase;
import com.zalvenex.commonlib.ui.company.ActivityCompanyHomePage;
import com.zalvenex.commonlib.ui.driver.ActivityDriverHomePage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** S1, S3: a new number registers through the SMS code and lands on its role's home page. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void driverSignsUpWithSmsCode() {
        assertEquals(ActivityDriverHomePage.class, signUp(BenbenApplication.clientType.AppDriver, "13800000001").getClass());
        System.out.println(texts());
    }

    @Test
    public void lcSignsUpWithSmsCode() {
        assertEquals(ActivityHomePage.class, signUp(BenbenApplication.clientType.AppLC, "13800000002").getClass());
        System.out.println(texts());
    }

    @Test
    public void companySignsUpWithSmsCode() {
        assertEquals(ActivityCompanyHomePage.class, signUp(BenbenApplication.clientType.AppCompany, "13800000003").getClass());
        System.out.println(texts());
    }
}
