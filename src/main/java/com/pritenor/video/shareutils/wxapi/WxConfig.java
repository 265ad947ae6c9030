package com.pritenor.video.shareutils.wxapi;

import com.pritenor.video.common.internal.AppMagicConfig;

/**
 * WxUtils implements this to read the constants unqualified. STATE_MIDAVIA prefixes every login
 * state, and WX_SUPPORT_API_FRIENDS is compared with getWXAppSupportAPI() before a request is
 * sent.
 */
public interface WxConfig {
    /**
     * 微信AppID
     */
    String APP_ID = AppMagicConfig.Wx_AppID;
    /**
     * 微信App密钥
     */
    String APP_SECRET = "";

    /*============================ 网络接口Url  ================================*/
    /**
     * 获取access_token接口 GET
     */
    String URL_WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * 刷新或续期access_token使用 GET
     */
    String URL_WX_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
    /**
     * 通过access_token调用接口，获取用户个人信息
     */
    String URL_WX_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";
    /*-------------------------- 公共Url --------------------------------*/
    /**
     * 用户信息绑定
     */
    String URL_USER_BIND = "user_bind";

    /*=============================请求标记及参数 ==============================*/
    String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * 应用授权作用域，拉取用户基本信息
     */
    String SCOPE_USERINFO = "snsapi_userinfo";
    /**
     * 微信登录请求标记
     */
    String TAG_WX_LOGIN = "TAG_WX_LOGIN";
    /**
     * 请求State
     */
    String STATE_MIDAVIA = "midavia";


    /*=============================== 分享 ==================================*/
    /**
     * 发送请求所需的最低微信API版本
     */
    int WX_SUPPORT_API_FRIENDS = 0x21020001;

}
