/*
 * Holds one page of message-center messages as Gson reads them from the server. The list comes
 * from the "data" key and the total from "total". Each MessageEntity flattens several message
 * kinds (comment, reply, praise, notification) into one object, so any field a message does not
 * carry stays null or zero. CommentInfo and UserInfo are the nested objects those messages point
 * to. Going the other way, the static getMessagePostActionBody overloads build a PostActionBody
 * that reports an action on messages, such as an acknowledgement, a clear or a delete.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.PageEntity;

import java.util.List;

/**
 * Supplies PageEntity with its list through getList and setList, which both read and write
 * messageList.
 */
public class MessageCenterListEntity extends PageEntity<MessageCenterListEntity.MessageEntity> {
    /**
     * Has no initializer, so it stays null when the response has no "data" key, and getList then
     * returns null rather than an empty list.
     */
    @SerializedName("data")
    private List<MessageEntity> messageList;
    /**
     * The server-reported total is kept as sent and is neither derived from nor checked against
     * the size of messageList; it is 0 when the key is absent.
     */
    @SerializedName("total")
    private int totalCount;

    /**
     * Returns the field itself, so changing the returned list changes this entity.
     */
    @Override
    public List<MessageEntity> getList() {
        return messageList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setList(List<MessageEntity> messageList) {
        this.messageList = messageList;
    }

    /**
     * Fields are grouped by kind: comment fields, reply fields, praise counts, and a notification
     * title, cover and button. No getter checks cardType, so reading a field this message lacks
     * gives null, 0 or false.
     */
    public static class MessageEntity {
        private static final int READ_STATUS_READ = 1;       //该消息已经被阅读
        private static final int READ_STATUS_UNREAD = 2;      //未被阅读
        @SerializedName("card_type")
        private String cardType;
        @SerializedName("id")
        private String id;
        @SerializedName("timestamp")
        private long messageCreateTime;
        @SerializedName("target")
        private String target;
        @SerializedName("target_addition")
        private List<String> targetAddition;
        @SerializedName("read_status")
        private int readStatus;

        @SerializedName("vid")
        private String vid;
        @SerializedName("video_title")
        private String videoName;

        @SerializedName("comment_id")
        private String commentId;
        @SerializedName("comment_type")
        private int commentType;
        @SerializedName("comment_content")
        private String commentContent;
        @SerializedName("target_comment")
        private CommentInfo targetCommentInfo;
        @SerializedName("user_info")
        private UserInfo commentUserInfo;


        /**
         * Reply group: the reply comment's id and text, plus a second UserInfo read from its own
         * key.
         */
        @SerializedName("reply_comment_id")
        private String replyCommentId;
        @SerializedName("laowang_user_info")  //老王的用户信息
        private UserInfo laowangUserInfo;
        @SerializedName("reply_comment_content")
        private String replyCommentContent;


        /**
         * Praise group: these are ints, so absent keys leave 0, which getStrPraiseIncreaseCount
         * turns into an empty string.
         */
        @SerializedName("like_inc")
        private int praiseIncreaseCount;  //点赞消息 新增点赞
        @SerializedName("like_total")
        private int praiseTotalCount;   //点赞消息  点赞总数量
        /**
         * Package-private, unlike its neighbours; the getter returns the list itself, and it is
         * null when the key is absent.
         */
        @SerializedName("user_info_list")
        List<UserInfo> praiseUserInfoList;   //最新点赞信息

        @SerializedName("title")
        private String notifyTitle;
        @SerializedName("cover_url")
        private String notifyCoverUrl;
        @SerializedName("button_content")
        private String notifyButtonContent;   //活动消息 有按钮的

        /**
         * Read by both getNotifyContent and getContent, which return this same value.
         */
        @SerializedName("content")
        private String content;


        public String getCardType() {
            return cardType;
        }

        public String getId() {
            return id;
        }


        /**
         * True only when read_status is exactly 1; a value of 2, any other number, or 0 when the
         * key is absent all give false.
         */
        public boolean isAlreadyRead() {
            return readStatus == READ_STATUS_READ;
        }

        public long getMessageCreateTime() {
            return messageCreateTime;
        }

        public String getTarget() {
            return target;
        }

        public List<String> getTargetAddition() {
            return targetAddition;
        }

        public String getVid() {
            return vid;
        }

        public String getVideoName() {
            return videoName;
        }

        public String getCommentId() {
            return commentId;
        }

        /**
         * The only setter on MessageEntity, so comment text is the one field callers can overwrite
         * after parsing.
         */
        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public CommentInfo getTargetCommentInfo() {
            return targetCommentInfo;
        }

        public UserInfo getCommentUserInfo() {
            return commentUserInfo;
        }

        public String getReplyCommentId() {
            return replyCommentId;
        }

        public String getReplyCommentContent() {
            return replyCommentContent;
        }

        public List<UserInfo> getPraiseUserInfoList() {
            return praiseUserInfoList;
        }

        public int getPraiseIncreaseCount() {
            return praiseIncreaseCount;
        }

        /**
         * Turns the new-praise count into display text: 5 gives "5", while 0 or a negative number
         * gives an empty string rather than "0".
         */
        public String getStrPraiseIncreaseCount() {
            if (praiseIncreaseCount > 0) {
                return praiseIncreaseCount + "";
            } else {
                return "";
            }
        }

        public int getPraiseTotalCount() {
            return praiseTotalCount;
        }

        public String getNotifyTitle() {
            return notifyTitle;
        }

        public String getNotifyCoverUrl() {
            return notifyCoverUrl;
        }

        public String getNotifyContent() {
            return content;
        }

        public String getNotifyButtonContent() {
            return notifyButtonContent;
        }

        public String getContent() {
            return content;
        }

        public int getCommentType() {
            return commentType;
        }

        public UserInfo getLaowangUserInfo() {
            return laowangUserInfo;
        }

    }

    /**
     * Nested comment object read from "target_comment"; its private fields have getters only, so
     * their values come solely from parsing.
     */
    public static class CommentInfo {
        @SerializedName("id")
        private String id;
        @SerializedName("uid")
        private String uid;
        @SerializedName("uname")
        private String userName;
        @SerializedName("uicon")
        private String userAvatar;
        @SerializedName("like_num")
        private int praiseNum;
        @SerializedName("sub_num")
        private int subNum; //子评论数目
        @SerializedName("at")
        private long commemtMilis;
        @SerializedName("content")
        private String content;
        /**
         * Public fields that start false, so a missing key leaves them false; the JSON key
         * "isPraised" is camelCase while the other keys here are snake_case.
         */
        @SerializedName("is_hot")
        public boolean isHot = false;
        @SerializedName("isPraised")
        public boolean isPraised = false;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public int getPraiseNum() {
            return praiseNum;
        }

        public int getSubNum() {
            return subNum;
        }

        public long getCommemtMilis() {
            return commemtMilis;
        }

        public String getContent() {
            return content;
        }

        public boolean isHot() {
            return isHot;
        }

        public boolean isPraised() {
            return isPraised;
        }
    }

    /**
     * Used for three keys in MessageEntity: user_info, laowang_user_info, and each entry of
     * user_info_list.
     */
    public static class UserInfo {
        @SerializedName("uid")
        private String uid;
        @SerializedName("avatar")
        private String avatarUrl;
        @SerializedName("nickname")
        private String nickName;
        /**
         * Starts at 0, so a missing key gives level 0.
         */
        @SerializedName("vip_level")
        private int vipLevel = 0;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUid() {
            return uid;
        }

        public int getVipLevel() {
            return vipLevel;
        }
    }

    /**
     * Request body for message actions; type takes the ack, clear or delete_message constant, and
     * feed_type takes one of the feed constants. Its public fields are filled by the
     * getMessagePostActionBody overloads.
     */
    public static class PostActionBody {
        public static final String MESSAGE_ACTION_TYPE_ALREADY_READ = "ack";  //传给服务器 已被用户点击
        public static final String MESSAGE_ACTION_CLEAR_FEED_TYPE_NOTIFICATION = "notification";  //清除系统通知消息
        public static final String MESSAGE_ACTION_CLEAR_FEED_TYPE_PRAISE = "like";  //清除点赞消息
        public static final String MESSAGE_ACTION_CLEAR_FEED_TYPE_COMMENT = "comment";  //评论消息
        public static final String MESSAGE_ACTION_CLEAR_FEED_TYPE_ALL = "all"; //全部消息
        public static final String MESSAGE_ACTION_TYPE_CLEAR = "clear";
        public static final String MESSAGE_ACTION_TYPE_DELETE_MESSAGE = "delete_message";

        @SerializedName("type")
        public String type;
        @SerializedName("message_id")
        public String message_id;
        @SerializedName("feed_type")
        public String feed_type;
        /**
         * Left at 0 by the overload that takes feed_type instead of a timestamp.
         */
        @SerializedName("timestamp")
        public long timestamp;  //清除该时间之前的消息
    }


    /**
     * Timestamp form: feed_type is set to null.
     */
    public static PostActionBody getMessagePostActionBody(String type, String message_id, long timestamp) {
        return getMessagePostActionBody(type, message_id, null, timestamp);
    }


    /**
     * Feed-type form: timestamp is set to 0. A literal null third argument selects this overload,
     * since null cannot convert to long.
     */
    public static PostActionBody getMessagePostActionBody(String type, String message_id, String feed_type) {
        return getMessagePostActionBody(type, message_id, feed_type, 0);
    }

    /**
     * Copies all four arguments into a new body without checking them, so null ids or types are
     * passed through as given.
     */
    public static PostActionBody getMessagePostActionBody(String type, String message_id, String feed_type, long timestamp) {
        PostActionBody body = new PostActionBody();
        body.type = type;
        body.message_id = message_id;
        body.feed_type = feed_type;
        body.timestamp = timestamp;
        return body;
    }
}
