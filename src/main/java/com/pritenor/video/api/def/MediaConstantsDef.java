/*
 * Holds the shared codes that the video player side of the app uses for actions, clarity levels,
 * source and media types, partner extra-info codes, error codes, direct-link playback events and
 * download states. Every field is a public static final constant, so callers compare against these
 * names instead of raw numbers. The groups reuse the same number ranges, so a value only has
 * meaning together with the event or field it arrived in.
 */
package com.pritenor.video.api.def;

/**
 * Each int, long and String here is a compile-time constant, so the Java compiler copies the value
 * into every class that uses it. After changing a value, every user must be recompiled, or it
 * keeps the old number.
 */
public class MediaConstantsDef {

    public final static String VIDEO_ACTION_PREPARE_CACHE = "prepare_cache";
    /**
     * Start and stop are 0 and 1. SET_FULLSCREEN_HORIZONTAL and SET_FULLSCREEN_VERTICAL reuse the
     * same two numbers, so an int alone cannot tell these two pairs apart.
     */
    public final static int VIDEO_CACHE_START = 0;
    public final static int VIDEO_CACHE_STOP = 1;

    public final static String SET_FULLSCREEN_ACTION = "set_fullscreen";
    public final static int SET_FULLSCREEN_HORIZONTAL = 0;
    public final static int SET_FULLSCREEN_VERTICAL = 1;

    public final static int ALERT_ACTION_AUTO_PLAY_CHECK = 0;

    public final static int SPEED_CONTROL_LONGPRESS = -1;

    public static final long AUTO_PLAY_INTERVALS = 604800000L;

    /**
     * Levels step up by one from CLARITY_LOW (0) to CLARITY_1080P (4). CLARITY_NONE sits at -1,
     * below every real level.
     */
    public static final int CLARITY_NONE = -1;
    public static final int CLARITY_LOW = 0;
    public static final int CLARITY_NORMAL = 1;
    public static final int CLARITY_HIGH = 2;
    public static final int CLARITY_SUPPER = 3;
    public static final int CLARITY_1080P = 4;


    /**
     * sources type
     */
    public static final int SOURCE_TYPE_MEDIA = 0;
    public static final int SOURCE_TYPE_M3U8 = 1;

    /**
     * 播放器对应类型
     * 0-电视剧
     * 1-电影
     * 2-综艺
     * 3-片花
     * 4-直播长视频
     *
     */
    public static final int MEDIA_TYPE_SERIES = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_VARIETY = 2;
    public static final int MEDIA_TYPE_MINI = 3;
    public static final int MEDIA_TYPE_LIVE = 4;

    /**
     * CP extra info code
     */
    public static final int CP_PLUGINS_INFO_COMMON = 0;
    /**
     * The plugin codes 896 to 899 form one consecutive block. CP_PLUGINS_INFO_COMMON at 0 and
     * CP_PPTV_PLAY_START at 7 fall outside it.
     */
    public static final int CP_PPTV_PLAY_START = 7;
    public static final int CP_PLUGINS_PLAY_AT_TAIL_TIME = 896;
    public static final int CP_PLUGINS_PLAY_AT_TAIL_TIME_CANCEL = 897;
    public static final int CP_PLUGINS_CHANGE_CLARITY_SUCCESS = 898;
    public static final int CP_PLUGINS_CHANGE_CLARITY_START = 899;

    /**
     * CP error code
     */
    public static final int CP_CIBN_ERROR_CODE_VIDEO_DOWNLINE = 4041;
    public static final int CP_CIBN_ERROR_CODE_TIME_INVALID = 4044;


    /**
     * m3u8 error code
     */
    public static final int ERROR_CODE_BESTV_CONTENT = 2001;
    /**
     * 2002 here equals INLINE_PLAY_NETWORK_INTERCEPT, and ERROR_CODE_BESTV_CONTENT's 2001 equals
     * INLINE_PLAY_RETRY. These codes can only be told apart by where they were reported.
     */
    public static final int ERROR_CODE_BESTV_CDN = 2002;

    /**
     * mediaplayer error code
     */
    public static final int ERROR_CODE_SELF_OPEN_TIMEOUT  = 112031;
    /**
     * The player's own error codes lie in the 112000 range and are not declared in numeric order.
     */
    public static final int ERROR_CODE_SELF_READ_TIMEOUT  = 112028;
    public static final int ERROR_CODE_SELF_NET_ERROR  = 112007;
    public static final int ERROR_CODE_SELF_DEMUX_CONN_TIMEOUT  = 112052;

    public static final int ERROR_CODE_PLAY_AD  = 3002;

    public static final int ERROR_CODE_URILOAD  = 3000;
    public static final int ERROR_CODE_VERFIY_MD5  = 3001;

    /**
     * special error code
     * extra info
     */
    public static final int ERROR_EXTRA_PLUGIN_INIT = 4000;
    public static final int ERROR_EXTRA_PLUGIN_URI = 4002;

    /**
     * 刻意语义化的错误码
     */
    public static final int ERROR_CODE_CODEC_SOURCE_ERROR  = -10104;
    /**
     * These values mix signs and sizes: ERROR_CODE_CODEC is just 1 and
     * ERROR_CODE_CODEC_SOURCE_ERROR is -10104. Any range test on error codes must allow both
     * positive and negative values.
     */
    public static final int ERROR_CODE_PLUGIN  = 501;
    public static final int ERROR_CODE_CODEC = 1;
    public static final int ERROR_CODE_IQIYI_OVERWEIGHT = 504;
    public static final int ERROR_CODE_TENCENT_VIP = 404;
    public static final int ERROR_CODE_YOUKU_GET_VIDEO_INFO = 403;
    public static final int ERROR_CODE_YOUKU_TIME_OUT = 402;
    public static final int ERROR_CODE_MEDIA_BANNED = 401;
    public static final int ERROR_CODE_NO_EPISODE  = 9001;


    /**
     * 直链播放
     */
    public static final int INLINE_PLAY_RETRY      =   2001;
    public static final int INLINE_PLAY_END        =   1002;
    public static final int INLINE_PLAY_URI_ERROR   =   1003;
    /**
     * Shares 1003 with INLINE_PLAY_URI_ERROR, so the two are indistinguishable at runtime. They
     * also cannot both appear as case labels in one switch, because Java rejects duplicate labels.
     */
    public static final int INLINE_PLAY_URL_ERROR   =   1003;
    public static final int INLINE_PLAY_NETWORK_INTERCEPT  =   2002;



    /**
     * The direct-link codes from 2000 to 2007 coincide with the download-state values
     * OFFLINE_STATE_IDLE to OFFLINE_STATE_SOURCE_ERROR below. For example, 2004 is both
     * INLINE_PLAY_PLAY_ENDING and OFFLINE_STATE_LOADING.
     */
    public static final int INLINE_PLAY_COMMON_ERROR_EXTRA  =   1999;
    public static final int INLINE_PLAY_COMMON_INFO_EXTRA   =   2000;
    public static final int INLINE_AD_LOAD_FINISH          =   2003;
    public static final int INLINE_AD_DURATION  =   2005;

    public static final int INLINE_PLAY_NEXT        =   2012;
    public static final int INLINE_PLAY_RECOMM        =   2013;


    /**
     * 状态：播放即将结束
     */
    public static final int INLINE_PLAY_PLAY_ENDING =   2004;
    /**
     * The declarations here are not in numeric order: after 2004 come 2006, 2009, 2007 and 2008,
     * while 2005 is INLINE_AD_DURATION above.
     */
    public static final int INLINE_AD_UPDATE_PLAY_TIME = 2006;
    public static final int INLINE_BEFORE_INLINE_PLAY = 2009;
    public static final int INLINE_VIDEO_PROGRESS_UPDATE = 2007;
    public static final int INLINE_PLAY_RETRY_URI =   2008;

    /**
     * 下载服务
     */
    // None
    public static final int OFFLINE_NONE                                    = -2000;
    // 等待
    public static final int OFFLINE_STATE_IDLE                                = 2000;
    // 完成
    public static final int OFFLINE_STATE_FINISH                            = 2001;
    // 停止
    public static final int OFFLINE_STATE_PAUSE                             = 2002;
    // 初始化
    public static final int OFFLINE_STATE_INIT                                = 2003;
    // 加载中
    public static final int OFFLINE_STATE_LOADING                           = 2004;
    // 下载链接打开失败
    public static final int OFFLINE_STATE_CONNECT_ERROR                 = 2005;
    //文件读写错误
    public static final int OFFLINE_STATE_FILE_ERROR                        = 2006;
    //音源错误
    public static final int OFFLINE_STATE_SOURCE_ERROR                    = 2007;

}
