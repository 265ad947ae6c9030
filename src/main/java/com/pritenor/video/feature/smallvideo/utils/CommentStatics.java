/*
 * Defines one analytics event per comment-page action for short videos, each a nested subclass of
 * BaseStatistics that stores its constructor arguments and rebuilds a StatisticsEntity from them
 * in getEntity. Every entity gets a fixed event key, the play id, the video id under the key
 * media_id, the user id, and video_type hard-coded to "5". Numeric fields are sent as decimal
 * strings built by concatenating with an empty string. The send, cancel, emoji and like events add
 * comment_user_id only when the comment type is 2.
 */
package com.pritenor.video.feature.smallvideo.utils;

import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;

/**
 * Holds no state of its own; it only groups the event classes, which are static so they can be
 * created without an outer instance.
 */
public class CommentStatics {

    /**
     * 小视频评论页面打开事件
     */
    public static class CommentListShow extends BaseStatistics {

        /**
         * Event key written into every entity this class builds; declared per instance, so each
         * object carries its own copy of the same value.
         */
        private final String EVENT_NAME = "comment_list_start";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        /**
         * Stored as an int and sent unchanged as the is_include_comment value, for example 1
         * becomes "1".
         */
        private int mIncludeComment;

        public CommentListShow(String playId, String userId, String videoId, int includeComment) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mIncludeComment = includeComment;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Builds a new entity on every call from the stored fields; mIncludeComment is turned
            // into text by concatenation, so 0 is sent as "0" rather than left out.
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("is_include_comment", "" + mIncludeComment);
        }
    }

    /**
     * 小视频评论页面关闭事件
     */
    public static class CommentListDismiss extends BaseStatistics {

        private final String EVENT_NAME = "comment_list_end";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        /**
         * Sent as a decimal string under duration; the code does not convert or check the unit, so
         * callers decide what it measures.
         */
        private long mDuration;
        private int mType;

        public CommentListDismiss(String playId, String userId, String videoId, long duration, int type) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mDuration = duration;
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Uses the same common keys as the show event and adds duration and type, both as
            // strings, for example a duration of 1500 is sent as "1500".
            return new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("duration", "" + mDuration)
                    .append("type", "" + mType);
        }
    }

    /**
     * 小视频评论 发表 按钮点击 事件
     */
    public static class CommentSend extends BaseStatistics {

        private final String EVENT_NAME = "comment_post";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        private int mType;
        private int mPosition;
        private int mCommentType;
        /**
         * Kept for every instance but only reported when mCommentType is 2.
         */
        private String mCommentUserId;
        private int mContentType;

        public CommentSend(String playId, String userId, String videoId, int type, int position, int commentType,
                           String commentUserId, int contentType) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mType = type;
            mPosition = position;
            mCommentType = commentType;
            mCommentUserId = commentUserId;
            mContentType = contentType;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The eight common and numeric keys are always appended; type, position, comment_type
            // and content_type go out as strings even when they are 0.
            StatisticsEntity entity = new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("type", "" + mType)
                    .append("position", "" + mPosition)
                    .append("comment_type", "" + mCommentType)
                    .append("content_type", "" + mContentType);

            // Only comment type 2 adds comment_user_id: with type 2 the entity holds nine keys,
            // with any other value eight, and a stored mCommentUserId is then dropped.
            if (mCommentType == 2) {
                entity.append("comment_user_id", mCommentUserId);
            }
            return entity;
        }
    }

    /**
     * 小视频评论 发表/取消 View消失 事件
     */
    public static class CommentSendViewDismiss extends BaseStatistics {

        /**
         * Carries the same fields and keys as CommentSend and differs only in its event key.
         */
        private final String EVENT_NAME = "comment_cancel";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        private int mType;
        private int mPosition;
        private int mCommentType;
        private String mCommentUserId;
        private int mContentType;

        public CommentSendViewDismiss(String playId, String userId, String videoId, int type, int position, int
                commentType, String commentUserId, int contentType) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mType = type;
            mPosition = position;
            mCommentType = commentType;
            mCommentUserId = commentUserId;
            mContentType = contentType;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("type", "" + mType)
                    .append("position", "" + mPosition)
                    .append("comment_type", "" + mCommentType)
                    .append("content_type", "" + mContentType);

            // Same rule as CommentSend: comment_user_id is appended only for comment type 2, so
            // any other type leaves it out even if a user id was passed.
            if (mCommentType == 2) {
                entity.append("comment_user_id", mCommentUserId);
            }
            return entity;
        }
    }

    /**
     * 小视频评论 emoji show 事件
     */
    public static class CommentEmojiShow extends BaseStatistics {

        /**
         * Event key for this class; unlike the send events, its entity carries no type or
         * content_type key.
         */
        private final String EVENT_NAME = "comment_emoji_click";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        private int mPosition;
        private int mCommentType;
        private String mCommentUserId;

        public CommentEmojiShow(String playId, String userId, String videoId, int position, int commentType,
                                String
                                        commentUserId) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mPosition = position;
            mCommentType = commentType;
            mCommentUserId = commentUserId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("position", "" + mPosition)
                    .append("comment_type", "" + mCommentType);

            // With comment type 2 the entity gets seven keys including comment_user_id; otherwise
            // six.
            if (mCommentType == 2) {
                entity.append("comment_user_id", mCommentUserId);
            }
            return entity;
        }
    }

    /**
     * 小视频评论 点赞
     */
    public static class CommentLike extends BaseStatistics {

        private final String EVENT_NAME = "comment_like";

        private String mPlayId;
        private String mUserId;
        private String mVideoId;
        private int mType;
        private int mCommentType;
        private String mCommentUserId;

        /**
         * Parameter order differs from CommentSend: commentType and commentUserId come before
         * type, which is last, so swapping the two int arguments compiles but reports wrong
         * values.
         */
        public CommentLike(String playId, String userId, String videoId, int commentType,
                           String
                                   commentUserId, int type) {

            mPlayId = playId;
            mUserId = userId;
            mVideoId = videoId;
            mCommentType = commentType;
            mCommentUserId = commentUserId;
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            StatisticsEntity entity = new StatisticsEntity()
                    .setEventKey(EVENT_NAME)
                    .append("play_id", mPlayId)
                    .append("video_type", "5")
                    .append("media_id", mVideoId)
                    .append("user_id", mUserId)
                    .append("type", "" + mType)
                    .append("comment_type", "" + mCommentType);

            // comment_user_id is appended only for comment type 2; the entity then has seven keys
            // instead of six.
            if (mCommentType == 2) {
                entity.append("comment_user_id", mCommentUserId);
            }
            return entity;
        }
    }

}
