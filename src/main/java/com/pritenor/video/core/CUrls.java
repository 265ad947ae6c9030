/*
 * Lists relative paths of server endpoints; segments in braces, such as {id}, mark values to be
 * filled in.
 */
package com.pritenor.video.core;

public interface CUrls {
    String POST_MESSAGE_ACTION = "broadcast/feedback";

    // 频道相关
    String GET_CHANNEL = "channel/{id}";
    String GET_FEED = "feed/{id}";
    String GET_EXT_URL = "ext_url";
    String GET_RECOMM_FEED = "recomm/feed";
    String SUBSCRIBE_AUTHOR = "ucenter/do_follow";
    /**
     * Shares its path with SUBSCRIBE_AUTHOR, so following and unfollowing must be told apart by
     * something other than the path.
     */
    String UNSUBSCRIBE_AUTHOR = "ucenter/do_follow";
    String MY_SUBSCRIBED_AUTHOR_LIST = "ucenter/follow_author";
    String SUBSCRIBED_AUTHOR_TOTAL_COUNT = "ucenter/author_count";
    String SUBSCRIBE_AUTHOR_FEED = "feed/op-author";
}
