/*
 * Collects the request path strings for the app's server endpoints. They are grouped by feature:
 * startup and category metadata, search, live TV, rankings, short video and comments, the message
 * center, play history and local push. Nearly all are relative paths; the login entry is a full
 * https URL.
 */
package com.pritenor.video;

import com.pritenor.video.core.CUrls;

public interface VUrls extends CUrls {

    String GET_META_STARTUP = "meta/startup";
    String GET_NOTIFICATION_INFO = "notice/bar";
    String GET_MESSAGE_CENTER = "broadcast/list";
    String GET_LIVETV_CHANNEL = "feed/op-tvlive";
    String GET_LIVETV_CHANNEL_INFO = "tvlive/list";
    String GET_APP_VERSION = "meta/app";
    String GET_SEARCH = "search";
    String GET_NEW_SEARCH = "search2";
    String GET_SEARCH_RELATED_RECOMMEND = "search2_related";
    String GET_CHANNEL_DIRECT_PATH = "which/page";
    String GET_AISEARCH = "aisearch";
    /**
     * Holds a literal {category} template segment, as GET_POSTER does with {id}.
     */
    String GET_RANK_LIST = "ranking/{category}";

    /**
     * The public modifier changes nothing here: every field of an interface is public, static and
     * final.
     */
    public String GET_CATEGORY = "meta/category";
    public String GET_POSTER = "poster/{id}";
    public String GET_HOME = "home";

    String GET_HUOSHAN_TOKEN = "huoshan/token";
    String GET_HUOSHAN_SIGN = "huoshan/signature";
    String GET_HUOSHAN_VIDEO = "huoshan/video";
    String GET_HUOSHAN_AUTHOR_INFO = "huoshan/author";
    String GET_HUOSHAN_AUTHOR_VIDEO_LIST = "huoshan/author_video";
    String GET_HUOSHAN_VIDEO_LIST = "huoshan/video_list";
    String GET_HUOSHAN_VIDEO_INFO = "huoshan/video_info";
    String GET_HUOSHAN_ACTION = "huoshan/action";
    /**
     * Named with the HUOSHAN prefix, but its path sits under ucenter rather than huoshan.
     */
    String GET_HUOSHAN_RECOMMEND_FOLLOW_LIST = "ucenter/small_video_recom";

    String GET_HUOSHAN_COMMENT_LIST = "comment/get";
    String GET_HUOSHAN_SUB_COMMENT_LIST = "comment/get_sub";
    String GET_HUOSHAN_COMMENT_LIKE = "comment/send_like";
    String POST_HUOSHAN_SEND_COMMENT = "comment/send";
    String GET_HUOSHAN_DELETE_COMMENT = "comment/del";

    //头条登录
    String POST_HUOSHAN_LOGIN = "https://open.toutiao.com/passport/auth/authorize/";
    //活动上报
    String POST_HUOSHAN_LOG = "user/action/log/hotsoon/v1/";

    /**
     * 消息中心
     */
    String GET_MESSAGE_CENTER_FEED_LIST = "message/feed";
    String POST_MESSAGE_CENTER_ACTION = "message/act";
    String GET_RED_MARK_MESSAGE = "message/info";

    /**
     * The three play history paths share the play_record prefix and cover get, delete and send.
     */
    String GET_HISTORY_PLAY_LIST = "play_record/get_record";
    String DEL_HISTORY_PLAY_LIST = "play_record/del_record";
    String POST_HISTORY_PLAY_LIST = "play_record/send_record";
    //本地推送
    String GET_LOCAL_PUSH_NOTIFICATION = "notice/feed";

}
