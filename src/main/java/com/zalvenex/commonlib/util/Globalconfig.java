/*
 * Holds shared string keys and integer codes with no logic of their own. The string values are the
 * literal key texts, so changing one breaks access to any value already stored under the old text.
 * HISTORY_SEARCH is used by HistorySearchMgr as both the SharedPreferences file name and the key
 * inside it. The integer codes fall into separate numeric blocks by prefix.
 */
package com.zalvenex.commonlib.util;

public class Globalconfig {
	public static final String ACTIVITYINMODE="ActivityInMode";
	public static final int ACTIVITYINMODE_HORIZONTAL=0;
	public static final int ACTIVITYINMODE_VERTICAL=1;
	
	public static final String QX_CONFIG_FILE="BenbenwuliuConfig";
	public static final String QX_QUIT_PARENT="QuitParent";
	public static final String QX_SHOWICON="QxShowIcon1";

	/**
	 * All of these hex codes fit in 16 bits, which Android requires of request codes started from
	 * a FragmentActivity.
	 */
	public static final int QX_CAPTURE = 0xEEF0;
	public static final int QX_OPENALBUM = 0xEEE0;
	public static final int QX_ACTIVITY_HOME_RESULT = 0xABCD;//退出
	public static final int QX_REGISTER_SUCCESS = 0xAAAA;//注册成功
	public static final int QX_ACTIVITY_QUIT = 0xABCE;//退出
    public static final int QX_FRAGMENT_REQUESTCODE = 0xFFE1;
    public static final int QX_ACTIVITY_REQUESTCODE = 0xFFE2;
    /**
     * Holds the same value, 0xFFE1, as QX_FRAGMENT_REQUESTCODE, so a comparison against either
     * constant matches both.
     */
    public static final int LoadMore = 0xFFE1;

    public static final String ADDRESS_CHOOSE="address_choose";//地址选择
    public static final String ADDRESS_CHOOSE_DETAIL ="address_choose_detail";//地址选择
    public static final String DRIVER_CHOOSE ="driver_choose";//选择司机
    public static final String CONTENT_INPUT="content_input";//内容输入
    public static final String CONTENT_INPUT_PRICE="content_input_price";//价格输入
    public static final String CONTENT_INPUT_NORMAL="content_input_normal";
    public static final String CONTENT_INPUT_COMMENT="content_input_comment";//评论
    public static final String CONTENT_INPUT_NORMAL_TYPE="content_input_normal_type";
    public static final String CONTENT_INPUT_NORMAL_TEXTLIMIT="content_input_normal_limit";
    public static final String BEN_BIND_ID="ben_bind_id";
    public static final String ACTIVITY_PARAM = "activity_param";
    public static final String ACTIVITY_PARAM1 = "activity_param1";
    public static final String ACTIVITY_PARAM2 = "activity_param2";

    public static final String HISTORY_SEARCH ="history_search";//历史查询

    /**
     * TOTAL_ codes occupy the block 8 to 14, just above the DRIVER_ codes 3 to 7 further down.
     */
    public static final int TOTAL_WULIUBU_DETAIL=8;//物流部（第）
    public static final int TOTAL_DRIVER_DETAIL=9;//专员（第）
    public static final int TOTAL_ORDER_STATUS=10;//状态订单
    public static final int TOTAL_GOODS_POST=11;//发布了XXX条货源信息
    public static final int TOTAL_DELIVERY_DETAIL=12;//运单订单
    public static final int TOTAL_ENT_DETAIL=13;//内容dialog  企业

    public static final int TOTAL_POST_PRICE=14;


    /**
     * COMPANY_ codes together with USER_AGREEMENT and DELIVERY_LIST run 177 to 184, while the
     * WULIUBU_ codes below run 161 to 170.
     */
    public static final int COMPANY_DELIVERY_DETAIL=177;//运单详情

    public static final int COMPANY_WULIUBU_SEARCH=178; //物流部查询
    public static final int COMPANY_WULIUBU_SEARCH_RESULT=179;//物流部查询结果
    public static final int COMPANY_WULIUBU_DETAIL=180;//物流部详情
    public static final int COMPANY_WULIUBU_GOODS_POST=181;//物流部发货
    public static final int COMPANY_MYENT_INFO=182;

    public static final int USER_AGREEMENT=183; //会员注册协议
    public static final int DELIVERY_LIST=184; //运单列表

    public static final int WULIUBU_DRIVER_SEARCH=162; //司机查询
    public static final int WULIUBU_DRIVER_SEARCH_RESULT=163;//司机查询结果
    public static final int WULIUBU_DELIVERY_DETAIL=161;//运单详情
    public static final int WULIUBU_FOLLOW_ENT=164;//关注企业
    public static final int WULIUBU_MYWULIUBU_INFO=165;//我的物流部详情
    public static final int WULIUBU_FIND_ENT=166;//我的-查询货主
    public static final int WULIUBU_FOLLOW_DRIVER=167;//关注司机
    public static final int WULIUBU_FIND_DRIVER=168;//我的-查询司机
    public static final int WULIUBU_GOODS_TRANSFER=169;
    public static final int WULIUBU_DRIVER_CHOOSE=170;//选择司机


    public static final  String GOODS_POST="goods_post";//发货
    /**
     * The key text is driver_follow_type rather than the constant name in lower case, so search
     * for that text when tracing stored values.
     */
    public static final String DRIVER_MINE_TYPE="driver_follow_type";
    public static final int DRIVER_FOLLOW_TYPE_WULIUBU=1;//关注物流台
    public static final int DRIVER_FOLLOW_TYPE_GOODS=2;//货源信息

    //主页   物流部推荐
    public static final int DRIVER_FIND_WULIUBU=5;


    /**
     * With DRIVER_FIND_WULIUBU at 5 and DRIVER_DELIVERY_DETAIL at 7, these fill the block 3 to 7
     * without gaps.
     */
    public static final int DRIVER_MINE_PERSONINFO=3;//我的 个人信息
    public static final int DRIVER_MINE_MESSAGE=4;//我的 消息管理
    public static final int DRIVER_MINE_TRUCK=6;//我的  车辆管理

    //运单详情
    public static final int DRIVER_DELIVERY_DETAIL=7;

}
