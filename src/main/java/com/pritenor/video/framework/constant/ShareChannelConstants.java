/*
 * Fully qualified class names of share activities in other apps, kept as strings so callers can
 * target those screens by component name.
 */
package com.pritenor.video.framework.constant;

public class ShareChannelConstants {
    // 微信的Intent
    public static final String INTENT_WEIXIN_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String INTENT_QQ_FRIEND = "com.tencent.mobileqq.activity.JumpActivity";
    public static final String INTENT_MILIAO_FRIEND = "com.xiaomi.channel.share.ui.SystemShareActivity";
    public static final String INTENT_SINA_WEIBO = "com.sina.weibo.composerinde.ComposerDispatchActivity";
}
