/*
 * Delivers one OAuth value, tagged by type as code, token or open id through the three constants.
 */
package com.pritenor.video.framework.boss.bossinterface;

public interface OAuthInterface {
    public static final int GET_OAUTH_CODE = 0;
    public static final int GET_OAUTH_TOKEN = 1;
    public static final int GET_OAUTH_OPENID = 2;

    void onOAuthCallBack(int type, String content);
}
