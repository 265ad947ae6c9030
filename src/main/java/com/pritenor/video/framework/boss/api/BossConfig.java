/*
 * Shared constants for the boss billing API: relative request paths for assets, auto-renew
 * signing, home, meta, orders and products; the numeric response codes a reply can carry, where 0
 * means success and 2001 to 2014 each name a specific failure; and the two purchase type strings,
 * "1" for annual or half-year VIP and "2" for single packs.
 */
package com.pritenor.video.framework.boss.api;

/**
 * Holds only static constants and has no instance state.
 */
public class BossConfig {


    /**
     * Each path is relative, with no host and no leading slash; siblings share prefixes, e.g.
     * BOSS_ASSETS_SYNC is BOSS_ASSETS plus "/sync".
     */
    public static final String BOSS_ASSETS = "boss/assets";
    public static final String BOSS_ASSETS_SYNC = "boss/assets/sync";
    public static final String BOSS_AUTORENEW_SIGNING = "boss/autorenew/signing";
    public static final String BOSS_AUTORENEW_STATUS = "boss/autorenew/status";
    public static final String BOSS_HOME = "boss/home";
    public static final String BOSS_META = "boss/meta";
    public static final String BOSS_ORDER_CREATE = "boss/order/create";
    public static final String BOSS_ORDER_RECORD = "boss/order/record";
    public static final String BOSS_ORDER_STATUS = "boss/order/status";
    public static final String BOSS_PRODUCTS = "boss/products";



    /**
     * 操作成功
     */
    public static final int RESPONSE_CODE_0 = 0;
    /**
     * 无 VIP 资产
     */
    public static final int RESPONSE_CODE_2001 = 2001;
    /**
     * 客户端参数错误
     */
    public static final int RESPONSE_CODE_2002 = 2002;
    /**
     * 服务端参数错误
     */
    public static final int RESPONSE_CODE_2003 = 2003;
    /**
     * Token 验证失败
     */
    public static final int RESPONSE_CODE_2004 = 2004;
    /**
     * 调用第三方接口出错
     */
    public static final int RESPONSE_CODE_2005 = 2005;
    /**
     * 数据库读写异常
     */
    public static final int RESPONSE_CODE_2006 = 2006;
    /**
     * 系统内部错误
     */
    public static final int RESPONSE_CODE_2007 = 2007;
    /**
     * 购买串验证失败
     */
    public static final int RESPONSE_CODE_2008 = 2008;
    /**
     * 非法客户端
     */
    public static final int RESPONSE_CODE_2009 = 2009;
    /**
     * 友情提示
     */
    public static final int RESPONSE_CODE_2010 = 2010;
    /**
     * 权益无效
     */
    public static final int RESPONSE_CODE_2011 = 2011;
    /**
     * 非续费资产类型
     */
    public static final int RESPONSE_CODE_2012 = 2012;
    /**
     * 非法商品
     */
    public static final int RESPONSE_CODE_2013 = 2013;
    /**
     * 小米注册用户
     */
    public static final int RESPONSE_CODE_2014 = 2014;

    /**
     * 次包
     */
    public static final String PURCHASE_TYPE_SINGLE = "2";

    /**
     * 年费/半年费
     */
    public static final String PURCHASE_TYPE_VIP = "1";

}
