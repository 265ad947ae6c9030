package com.pritenor.video.core;

/**
 * VideoHome的常量
 */
public interface CCodes extends com.pritenor.video.common.CCodes {

    /**
     * A complete intent action string, unlike the LINK_ values below, which are bare host names.
     */
    String ACTIONVIEW_GARBAGE_CLEANUP = "miui.intent.action.GARBAGE_CLEANUP";
    //关注频道的tab id
    String CHANNEL_TAB_ID_SUBSCRIBE = "follow.choice.r";
    /**
     * These channel ids share the ".r" suffix with CHANNEL_TAB_ID_SUBSCRIBE, and code that builds
     * or matches ids must keep the full string, suffix included.
     */
    String ID_CHANNEL_HOT_R = "hot.r";
    String ID_CHANNEL_RECOMMEND_R = "recommend.r";
    /**
     * These are file names with their extensions (.otf and .ttf), so the extension must stay part
     * of the value.
     */
    String FONT_DINCOND_BOLD = "DINCond-Bold.otf";
    String FONT_FZTYSJ = "font_fztysj.ttf";
    /**
     * The two halves of the search bar text go under separate keys, so a reader has to fetch both
     * to rebuild the bar.
     */
    String INTENT_KEY_SEARCH_TEXT_LEFT = "search_bar_left";
    String INTENT_KEY_SEARCH_TEXT_RIGHT = "search_bar_right";
    String ICON_HISTORY = "icon_history";
    String ICON_OFFLINE = "icon_offline";
    String ICON_SEARCH = "icon_search";
    String ICON_TV = "icon_TV";
    //关于
    String LINK_ABOUT = "About";
    /**
     * LINK_ values are placed straight after "://" as the host part by CEntitys.createLink and
     * createLinkHostPathParams. Java string comparison is case-sensitive, and values such as
     * "h5internal", "offlineplayer" and "uievent" are lower case while most are capitalised, so
     * any new or changed value must be copied exactly.
     */
    String LINK_ACTIONVIEW = "ActionView";
    String LINK_ACTIVITY = "Activity";
    String LINK_AISEARCH = "AISearch";
    String LINK_AJAXKEY = "AjaxKey";
    //频道栏目分类页
    String LINK_CATEGORY = "Category";
    String LINK_AUTHOR_DETAIL = "Author";
    //Bearer
    String LINK_BEARER = "Bearer";
    //广播
    String LINK_BROADCAST = "Broadcast";
    //我的频道
    String LINK_CHANNEL = "Channel";
    //频道筛选
    String LINK_CHANNELSELECT = "ChannelSelect";
    //频道聚合列表页
    String LINK_CHANNEL_PAGE = "ChannelPage";
    //全屏播放
    String LINK_FULLSCREENPLAYER = "FullScreenPlayer";
    //我的收藏
    String LINK_FAVOR = "Favor";
    //频道feed流
    String LINK_FEED = "Feed";
    //筛选器
    String LINK_FILTER = "Filter";
    //离线缓存已完成列表
    String LINK_FINISHED_OFFLINE = "FinishedOffline";
    //离线缓存未完成列表
    String LINK_UNFINISHED_OFFLINE = "UNFinishedOffline";
    //h5显示内部_新版
    String LINK_H5INTERNAL = "h5internal";
    //历史
    String LINK_HISTORY = "History";
    //频道焦点图
    String LINK_INNER_FEED = "InnerFeed";
    //插件内部H5
    String LINK_INNER_H5 = "InnerH5";
    //桌面
    String LINK_LAUNCHER = "Launcher";
    String LINK_LINKER = "Linker";
    //跨插件跳转
    String LINK_INTENT = "Intent";
    String LINK_INTENTER = "Intenter";
    /**
     * CEntitys.createLinkIntentToUriParam uses this as the host and carries the nested link in the
     * PARAMS_INTENT_TO_URI query value.
     */
    String LINK_INTENT_TO_URI = "intentToUri";
    //外部传入本地视频
    String LINK_LOCAL_DIR_VIDEO = "local_dir_video";
    String LINK_LOCAL_VIDEO = "local_video";
    //消息中心
    String LINK_MESSAGE_CENTER = "MessageCenter";
    //消息设置
    String LINK_MESSAGE_SETTING = "MessageSetting";
    String LINK_MIACCOUNT = "MiAccount";
    //我的
    String LINK_MINE = "Mine";
    String LINK_OP_MINE = "op-mine";
    //我的钱包
    String LINK_MYWALLET = "MyWallet";
    //我的离线
    String LINK_MY_OFFLINE = "MyOffline";
    //我的订阅（聚合）
    String LINK_MY_SUBSCRIBED = "mySubscribed";
    //离线缓存
    String LINK_OFFLINE = "Offline";
    //离线播放
    String LINK_OFFLINEPLAYER = "offlineplayer";
    //影人页
    String LINK_POSTER = "Poster";
    //付费记录页
    String LINK_PURCHASERECORD = "PurchaseRecord";
    //会员购买
    String LINK_PURCHASE_VIP = "PurchaseVip";
    //推送
    String LINK_PUSH = "Push";
    //频道推荐列表
    String LINK_RANK_LIST = "RankingList";
    //搜索
    String LINK_SEARCH = "Search";
    //搜索 更多 二级页
    String LINK_SEARCH_MORE_LIST = "SearchMoreList";
    //设置页面
    String LINK_SETTING = "Setting";
    String LINK_SHARE_DEVICE = "shareDevice";
    //HOT List
    String LINK_HOT = "Hot";
    //播放
    String LINK_VIDEOFULL = "VideoFull";
    //长视频播放
    String LINK_VIDEOLONG = "VideoLong";
    //短视频播放
    String LINK_VIDEOSHORT = "VideoShort";
    //短视频话题列表
    String LINK_VIDEOTOPIC = "topic";
    //vip页面
    String LINK_VIP = "Vip";
    //New vip页面
    String LINK_NEW_VIP_PAGE = "NewVipPage";
    //频道更新
    String LINK_UPDATE = "Update";
    //特惠页面
    String LINK_USERMARKET = "UserMarket";
    //用户task
    String LINK_USERTASK = "UserTask";
    String LINK_USERCOIN = "UserCoin";
    String LINK_USERREDPACKAGE = "UserRedPackage";
    //用户问题反馈
    String LINK_USERFEEDBACK = "UserFeedback";
    //会员中心
    String LINK_VIPCENTER = "VipCenter";
    //聚合
    String LINK_LIVETV_CHANNEL = "LiveTVChannel";
    //直播
    String LINK_LIVETV = "LiveTV";
    //debug
    String LINK_DEBUG = "Debug";
    //webview
    String LINK_WEBVIEW = "WebView";
    //跨服务调用
    String LINK_SERVICE = "Service";
    //TabSelect
    String LINK_TABSELECT = "TabSelect";
    String LINK_TV_SHOP_MINI_PROGRAM = "TvShopMiniProgram";
    String LINK_UIEVENT = "uievent";
    //SmallVideo 话题 列表
    String LINK_SMALL_VIDEO = "SmallVideo";
    //SmallVideo 作者页面
    String LINK_SMALL_VIDEO_AUTHOR_PAGE = "VideoSmallAuthorPage";
    //SmallVideo 话题二级页
    String LINK_SMALL_VIDEO_DETAIL_PAGE = "VideoSmallSecPage";
    //LINK_SUBSCRIBE_AUTHOR_LIST
    String LINK_SUBSCRIBE_AUTHOR_LIST = "VideoSubscribeAuthorList";
    String LINK_LOGAD = "LogEMC";
    String LINK_LOG_MIVIDEO = "LogMivideo";
    String LINK_LOG_MI_CLOUD = "O2OTarget";
    //播放
    String LINK_PLAY_DOWNLOAD_OFFLINE = "play_download_offline";
    /**
     * Both play-download hosts take the same eid, vid, cp and optional category query from
     * CEntitys, so only the host tells the two links apart.
     */
    String LINK_MCC_PLAY_DOWNLOAD_OFFLINE = "MccPlayDownloadOffline";
    //统计：推荐日志
    String LINK_LOGRECOM = "LogRecom";
    //统计：推荐位上有非点击的上报日志
    String LINK_LOGRECOM_NO_REAL = "LogRecomNoReal";
    String LINK_MAIN = "Main";
    //电视
    String LINK_MCC_TV = "MccTV";
    //直播
    String LINK_LIVE = "Live";
    //离缓
    String LINK_UNLINESERVER = "UnlineServer";
    //二合一
    String LINK_MCC_CHANNEL = "MccFeedChannel";
    //二合一筛选页面
    String LINK_MCC_FILTER = "MccFilterChannel";
    //本地播放历史
    String LINK_MCC_HISTORY = "MccHistory";
    String LINK_MCC_VIDEOLONG = "MccVideoLong";

    String SCHEME_HTTP = "http";
    String SCHEME_HTTPS = "https";
    String SCHEME_QSB = "qsb";
    /**
     * PARAMS_ keys serve both as query names inside built links (title, position, url) and as
     * Intent or Bundle extra names (link, back_finish, auto_finish).
     */
    String PARAMS_ID = "id";
    String PARAMS_PATH = "path";
    String PARAMS_HOME_PAGE = "home_page";
    String PARAMS_TITLE = "title";
    String PARAMS_URL = "url";
    String PARAMS_LINK_URL = "link_url";
    String PARAMS_UI = "ui";
    String PARAMS_PROXY = "proxy";
    String PARAMS_COVER_URL = "cover_url";
    /**
     * createLinkHost(host, position) writes this key as "position=<value>" and does not encode the
     * value.
     */
    String PARAMS_POSITION = "position";
    String PARAMS_TMP_EXTRAS = "tmp_extras";
    //是否需要回退到上一页
    String PARAMS_BACK_FINISH = "back_finish";
    //是否需要自动关闭
    String PARAMS_AUTO_FINISH = "auto_finish";
    /**
     * createLinkHostKeyParam adds "?key=..." only when the key text is non-empty. Otherwise the
     * link ends at the host.
     */
    String PARAMS_KEY = "key";

    String PARAMS_MAP_KEY = "map_key";
    //播放时，是否显示选集列表
    String PARAMS_IS_SHOW_EPISODE_LIST = "is_show_episode_list";
    String PARAMS_FREF = "fref";
    String PARAMS_FPAGE = "fpage";
    String PARAMS_ENTITY_ID = "entity_id";
    String PARAMS_VIP_FEED_BACK = "vip_feed_back";
    /**
     * eid, vid and cp are always written in that order by the play-download link builders, each
     * followed by "&" except the last.
     */
    String PARAMS_EID = "eid";
    String PARAMS_VID = "vid";
    String PARAMS_CP = "cp";
    String PARAMS_ET = "et";
    String PARAMS_ST = "st";
    String PARAMS_CHAN_NAME = "chan_name";
    String PARAMS_TAB_NAME = "tab_name";
    /**
     * The value stored under this key is URL-encoded by createLinkIntentToUriParam, so a reader
     * must decode it before use.
     */
    String PARAMS_INTENT_TO_URI = "intent_to_uri";

    String PARAMS_RANK_SUB_CATEGORY = "ranking_name";

    /**
     * This key has the same value, "category", as PARAMS_CATEGORY below, so both read and write
     * one and the same key.
     */
    String PARAMS_RANK_CATEGORY = "category";
    String PARAMS_RANK_PLAYING = "rank_playing";
    String PARAMS_DEEPLINK = "deeplink";
    String PARAMS_CATEGORY = "category";
    String PARAMS_AUTHOR_DETAIL_AUTHOR_ID = "author_detail_author_id";
    String PARAMS_AUTHOR_DETAIL_FROM_POSITION = "author_detail_from_position";
    //来源的app或广告位信息
    String PARAMS_COME_FROM = "cf";
    String PARAMS_TARGET_ADDITIONAL = "target_additional";
    String PARAMS_GROUP_ID = "group_id";
    String PARAMS_LIKE_COUNT = "like_count";
    String PARAMS_SHARE_COUNT = "share_count";
    String PARAMS_RUN_ACTION = "run_action";
    String PARAMS_RUN_LINK = "run_link";
    String PARAMS_BACK_SCHEME = "back_scheme";
    /**
     * CEntitys.getLinkEntity(Intent) reads the link string from the Intent extra under this key.
     */
    String PARAMS_LINK = "link";
    //获取页面来源
    String PARAMS_FROM_PAGE = "from_page";
    //小视频entity对象
    String PARAMS_SMALL_VIDEO_ENTITY = "small_video_entity";
    //小视频entity 列表
    String PARAMS_SMALL_VIDEO_ENTITY_LIST = "small_video_entity_list";
    //小视频位置
    String PARAMS_SMALL_VIDEO_POSITION = "small_video_position";
    //用户头像地址
    String PARAMS_AVATAR_URL = "avatar_url";
    //是否关注作者
    String PARAMS_SMALL_VIDEO_IS_FOLLOWED = "small_video_is_followed";

    String PARAMS_SMALL_VIDEO_USER_ID = "small_video_user_id";
    //话题或作者名称
    String PARAMS_SMALL_VIDEO_NAME = "small_video_name";
    String PARAMS_SMALL_VIDEO_REF = "small_video_ref";
    //话题id
    String PARAMS_SMALL_VIDEO_ID = "video_id";
    String PARAMS_SMALL_VIDEO_COMMENT_COUNT = "small_video_comment_count";
    //小视频时长
    String PARAMS_SMALL_VIDEO_DURATION = "video_duration";
    //视频分享url
    String PARAMS_SMALL_VIDEO_SHARE_URL = "small_video_share_url";
    String PARAMS_USER_ID = "user_id";
    /**
     * appendUrlRefParams appends this key as "ref=<value>", choosing "?" or "&" by whether the URL
     * already holds a "?".
     */
    String PARAMS_REF = "ref";
    String PARAMS_EXT = "ext";
    //点击查看评论
    String PARAMS_IS_TO_COMMENT = "is_to_comment";
    //LocalPush
    String PARAMS_LOCAL_PUSH_CLICK_ID = "local_notification_click_id";
    String PARAMS_LOCAL_PUSH_NOTIFICATION_ID = "local_notification_notification_id";
    //SearchTitle
    String PARAMS_SEARCH_TITLE = "search_title";

    //放入加载实体的Key
    String PARAMS_LOAD_ENTITY = "load_entity";

    String PARAMS_FROM_LINK = "from_link";

    String PARAMS_FROM_ID = "from_id";

    String PARAMS_SMALL_VIDEO_GROUP_SOURCE = "group_source";
    String LAST_PAGE_TASK_ID = "task_id";
    /**
     * -1 is kept apart from the value stored under LAST_PAGE_TASK_ID ("task_id"), and code reading
     * that key can compare against it.
     */
    int INVALID_TASK_ID = -1;
    int CODE_CHECK_APP_VERSION = 100;
    int RESULT_1000 = 1000;
    /**
     * These timers are plain ints, and the declarations fix no unit for them.
     */
    int TIMER_BANNER_AUTO = 5;
    int TIMER_DETAIL_AD_AUTO = 60;
    int TIMER_UITITLERBAR_AUTO = 15;
    String UI_NOCOINBAR = "nocoinbar";

    /**
     * 影人页
     */
    String PAGE_POSTERACTIVITY = "影人页面V2";
    /**
     * The PAGE_ values are plain label strings, some in Chinese and most ending in "V2". Nothing
     * here ties them to a class, so renaming a page class leaves its label unchanged.
     */
    String PAGE_FEEDACTIVITY = "FeedV2";
    /**
     * 会员中心
     */
    String PAGE_VIPCENTERACTIVITY = "会员中心V2";

    /**
     * 筛选页
     */
    String PAGE_FILTERACTIVITY = "筛选页V2";
    /**
     * 长视频详情页
     */
    String PAGE_LONGVIDEODETAILACTIVITY = "长视频详情页面V2";
    /**
     * 短视频详情页
     */
    String PAGE_SHORTVIDEODETAILACTIVITY = "短视频详情页面V2";
    /**
     * 电视直播详情页
     */
    String PAGE_TVVIDEODETAILACTIVITY = "电视直播详情页V2";
    /**
     * H5页面包装
     */
    String PAGE_H5FRAGMENT = "H5页面V2";
    /**
     * 评论页面
     */
    String PAGE_COMMENTDETAILACTIVITY = "评论详情页面V2";
    /**
     * 反馈页面
     */
    String PAGE_FEEDBACKACTIVITY = "问题反馈界面";
    /**
     * App升级页面
     */
    String PAGE_APPUPDATEACTIVITY = "版本升级页面V2";
    /**
     * 引导页面
     */
    String PAGE_SPLASHACTIVITY = "引导页V2";

    /**
     * 收藏页面
     */
    String PAGE_FAVORACTIVITY = "收藏页V2";

    String PAGE_INTENTACTIVITY = "IntentActivityV2";

    String PAGE_PURCHASEVIPACTIVITY = "购买页面V2";
    String PAGE_PURCHASERECORDACTIVITY = "付费记录页面V2";
    /**
     * 频道页
     */
    String PAGE_FEEDCHANNELACTIVITY = "FeedChannelV2";
    String PAGE_FEEDCHANNELFRAGMENT = "FeedChannelFragmentV2";
    /**
     * 主页
     */
    String PAGE_MAINTABACTIVITY = "在线视频主界面V2";
    /**
     * 分类页面
     */
    String PAGE_CATEGORYACTIVITY = "分类页面V2";
    /**
     * 搜索
     */
    String PAGE_SEARCHACTIVITY = "搜索页V2";
    /**
     * 我的钱包
     */
    String PAGE_MYWALLETACTIVITY = "我的钱包";
    /**
     * 搜索  更多 二级页
     */
    String PAGE_SEARCH_MORE_LIST_ACTIVITY = "搜索查看更多二级页V2";
    /**
     * 正在离线页面
     */
    String PAGE_UNFINISHEDOFFLINEACTIVITY = "正在离线页面V2";

    /**
     * 离线剧集页面
     */
    String PAGE_FINISHEDOFFLINEACTIVITIY = "离线剧集页面V2";

    /**
     * 离线页面
     */
    String PAGE_MYOFFLINEACTIVITY = "离线视频页V2";
    /**
     * 我的
     */
    String PAGE_MINEFRAGMENT = "我的页面V2";
    /**
     * 小视频列表
     */
    String PAGE_SMALL_VEDIO_LIST = "小视频列表";
    /**
     * 小视频首页
     */
    String PAGE_SMALL_VIDEO_HOME = "小视频首页";
    /**
     * 历史播放页V3
     */
    String PAGE_HISTORYPLAY_ACTIVITY_V3 = "播放历史页V3";


    /**
     * 关注作者频道
     */
    String PAGE_SHORT_VIDEO_SUBSCRIBE_CHANNEL = "关注作者频道";

    /**
     * DLNA个人中心页面
     */
    String PAGE_USER_CENTER_ACTIVITY_DLNA = "个人中心V2Activity(DLNA)";
    /**
     * local个人中心页面
     */
    String PAGE_USER_CENTER_ACTIVITY_LOCAL = "个人中心V2Activity(本地模式)";
    /**
     * Of the two user center labels for local mode, this one is the Fragment label and
     * PAGE_USER_CENTER_ACTIVITY_LOCAL is the Activity label.
     */
    String PAGE_USER_CENTER_FRAGMENT_LOCAL = "个人中心V2Fragment(本地模式)";

}
