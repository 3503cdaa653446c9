package com.zalvenex.commonlib.ui.driver;

import com.zalvenex.commonlib.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D1–D10: the driver's goods, their detail, quotes, the contact and the publishing LC. */
public class DriverGoodsJobsTest extends DriverJobsBase {

    @Test
    public void d1BrowseGoodsFilteredByTypeTruckAndRoute() {
        lcPosts(goods("钢材", "广东省 广州市 天河区", "湖南省 长沙市 岳麓区", 1, 9.6, "高栏", 120),
                goods("家具", "浙江省 杭州市 西湖区", "江苏省 南京市 鼓楼区", 2, 0, "不限", 0));
        driver();
        System.out.println(texts());
        assertTrue(texts().contains("钢材") && texts().contains("家具"));
        click(R.id.two_filter);
        tap("重货");
        System.out.println(texts());
        assertTrue(texts().contains("家具"));
        assertFalse(texts().contains("钢材"));
        click(R.id.two_filter);
        tap("不限");
        click(R.id.one_filter);
        tap("9.6米");
        tap("高栏");
        tap("确定");
        System.out.println(texts());
        assertTrue(texts().contains("钢材"));
        assertFalse(texts().contains("家具"));
    }
}
