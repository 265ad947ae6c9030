/*
 * Shared keys and codes used across the player: names for bundle and intent extras, link schemes,
 * error-report fields and feedback tab indices. Callers on both sides of a page hand-off read the
 * same constant, so renaming a value here changes what both sides look up. SCHEME_FV is the one
 * value that is not a literal.
 */
package com.pritenor.video.common;

import com.pritenor.video.common.internal.AppMagicConfig;

public interface CCodes {
    int TIMER_BANNER_AUTO = 5;
    String VIDEO_TYPE = "video_type";
    String PLAYING_DETAIL = "playing_detail";
    String NOMAL = "nomal";

    String INLINE_PLAY = "inline_play";
    String AUTO_INLINE = "auto_inline";
    String INLINE_RELATE = "inline_relate";
    String AUTO_INLINE_RELATE = "auto_inline_relate";
    String INLINE_PLAY_RELATE = "inline_play_relate";

    String NEED_TOAST = "need_toast";

    String INLINE_AFTER_AD_TIME = "inline_after_ad_time";
    String INLINE_MID_AD_TIME = "inline_mid_ad_time";
    String INLINE_GOTO_DETAIL = "inline_goto_detail";
    String INLINE_ID_CURRENT = "inline_id_current";
    String INLINE_CURRENT_POSITION = "inline_current_position";

    String MODULE_TYPE = "module_type";
    String SHOW_TYPE = "show_type";

    String ERROR_CODE = "error_code";
    String ERROR_EXTRA = "error_extra";

    String LINK_INLINE_PLAY_FAIL = "inline_play_fail";
    String LINK_PLAY_FAIL = "play_fail";
    String LINK_H5PLAYER = "H5Player";
    String LINK_USERFEEDBACK = "UserFeedback";

    int FEED_BACK_INDEX_BUG = 0;
    int FEED_BACK_INDEX_PLAY = 1;
    /**
     * Index 2 has no constant, so 0, 1 and 3 are the only indices named for
     * PARAMS_FEED_BACK_INDEX.
     */
    int FEED_BACK_INDEX_VIP = 3;

    // Scheme
    String SCHEME_MV = "mv";
    /**
     * Read from AppMagicConfig, so unlike the neighbouring schemes it is not a compile-time
     * constant.
     */
    String SCHEME_FV = AppMagicConfig.Link_Scheme;
    /**
     * CEntitys.createLinkHost puts this scheme in front of every host link, and CUtils.checkHost
     * accepts only this scheme.
     */
    String SCHEME_FVIDEOPLAYER = "fastvideoplayer";

    /* 给页面带的一些参数 */
    String PARAMS_ID = "id";
    String PARAMS_BACK_FINISH = "back_finish";          // 是否返回关闭页面
    String PARAMS_AUTO_FINISH = "auto_finish";          // 播放完毕是否关闭
    String PARAMS_TITLE = "title";                      // 视频页标题
    String PARAMS_URL = "url";                          // 视频页 URL
    String PARAMS_LINK = "link";
    String PARAMS_FROM_PAGE = "from_page";
    String PARAMS_OFFLINE = "offline";
    String PARAMS_REF = "ref";
    String PARAMS_REF2 = "ref2";
    String PARAMS_XI_GUA = "xigua";
    String PARAMS_EXT_XIGUA = "xigua_ext";
    String PARAMS_XI_GUA_CATEGORY = "xigua_category";
    String PARAMS_XI_GUA_COLLECT_COUNT = "xigua_collect_count";
    String PARAMS_XI_GUA_TYEP = "xigua_type";
    String PARAMS_XI_GUA_ITEM_ID = "xigua_item_id";
    String PARAMS_XI_GUA_GROUP_ID = "xigua_group_id";
    String PARAMS_XI_GUA_CLICK_TIME = "time";
    String PARAMS_EXT = "ext";
    String PARAMS_CP = "cp";

    String PARAMS_FEED_BACK_INDEX = "feed_back_index";
    /**
     * CStrings.appendParamsLP looks up this key in a link and emits it again as an encoded query
     * fragment.
     */
    String PARAMS_LP = "_lp";
    String PARAMS_KEY = "key";
}
