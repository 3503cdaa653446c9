/*
 * Groups fixed String values that start with "ben", each described by the Chinese doc comment
 * above it; the class has no state or behaviour.
 */
package com.zalvenex.commonlib.ui.protocol;

/**
 * These are compile-time constants, so Java copies their values into the classes that use them,
 * and changing one means recompiling those classes. Callers get the string value, which does not
 * always match the field name: GETCARPROFILE, for example, holds benGetDriverProfile.
 */
public class Protocol {

    /** 获取货主对车主订单列表 */
    public static final String GETMYORDER = "benGetMyOrder";

    /** 获取车主对货主订单列表 */
    public static final String GETMYTRUCK = "benGetMyTruck";

    /** 获取司机资料 */
    public static final String GETCARPROFILE = "benGetDriverProfile";

    /** 获取订单详情 */
    public static final String GETDELIVERYPROFILE = "benGetDeliveryProfile";

    /** 获取动态列表 */
    public static final String GETPOSTLIST = "benGetPostList";

    /** 点赞 */
    public static final String PRAISEPOST = "benPraisePost";

    /** 获取车源列表 */
    public static final String GETCARDRIVERLIST = "benGetDriverList";

    /** 获取评论列表 */
    public static final String GETCOMMENTLIST = "benGetCommentList";

    /** 添加车辆 */
    public static final String ADDDRIVER = "benAddDriver";

    /** 司机是否已关注 */
    public static final String DRIVERISFOLLOWED = "benDriverIsFollowed";

    /** 查找司机 */
    public static final String FINDDRIVER = "benFindDriver";

    /** 货单是否已转发 */
    public static final String DELIVERYISFORWARDED = "benDeliveryIsForwarded";

    /** 为货主刷新货单列表 */
    public static final String DELIVERYREFRESH = "benRefreshDelivery";

    /** 获取所有货单列表 */
    public static final String GETDELIVERYLIST = "benGetDeliveryList";

    /** 获取有效货单列表，为车主 */
    public static final String GETDELIVERYFORDRIVER = "benGetDeliveryListForDriver";

    /** 获取广播信息列表 */
    public static final String GETBROADCASTLIST = "benGetBroadcastList";

    /** 获取货单列表，为货主 */
    public static final String GETDELIVERYFORLC = "benGetDeliveryListForLC";

    /** 更改订单状态 */
    public static final String UPDATEDELIVERYSTATUS = "benUpdateDeliveryStatus";
}
