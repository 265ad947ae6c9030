/*
 * Models a message-center response whose broadcasts each carry images, a type, timing, category
 * flags and a list of messages, plus a MessageAction record that pairs an id with an action code.
 * Gson fills the fields from the annotated keys. getDuration and getRepeatCount replace a zero
 * with the class defaults, so a missing key still yields a usable number. Flag starts with every
 * category enabled, and isCurrentActivityEnableByCategoryFlag uses it to decide whether a
 * broadcast may appear for a screen category passed in as an int.
 */
package com.pritenor.video.core.entity;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.net.ResponseEntity;

import java.io.Serializable;
import java.util.List;

public class MessageCenterEntity extends ResponseEntity implements Serializable {
    public static final long DEFAULT_DURATION = 5000;
    public static final int DEFAULT_REPEAT_COUNT = 1;
    public static final String BROADCAST_TYPE_COMPLETE = "broadcast_task_complete";

    /**
     * This is the top-level "id" of the response. The nested BroadCast maps its own "id" to
     * messageId, so the two are distinct values.
     */
    @SerializedName("id")
    private String latestId;
    @SerializedName("broadcasts")
    private List<BroadCast> broadcasts;

    public String getLatestId() {
        return latestId;
    }

    public void setLatestId(String latestId) {
        this.latestId = latestId;
    }

    public List<BroadCast> getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(List<BroadCast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public static class BroadCast implements Serializable {
        @SerializedName("id")
        private String messageId;
        @SerializedName("bg_url")
        private String bgUrl;
        @SerializedName("icon")
        private String imgUrl;
        private String rightImgUrl;
        private String rightText;
        @SerializedName("type")
        private String type;
        @SerializedName("duration")
        private long duration;
        @SerializedName("repeat_count")
        private int repeatCount;
        @SerializedName("flags")
        private Flag flags;
        @SerializedName("messages")
        private List<Message> messages;

        /**
         * A zero, which is also what an absent repeat_count leaves, becomes DEFAULT_REPEAT_COUNT
         * (1). Any other value, negatives included, is returned as stored.
         */
        public int getRepeatCount() {
            if (repeatCount == 0) {
                return DEFAULT_REPEAT_COUNT;
            }
            return repeatCount;
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getRightImgUrl() {
            return rightImgUrl;
        }

        public void setRightImgUrl(String rightImgUrl) {
            this.rightImgUrl = rightImgUrl;
        }

        public String getRightText() {
            return rightText;
        }

        public void setRightText(String rightText) {
            this.rightText = rightText;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Example: a duration of 0 or a missing key gives DEFAULT_DURATION (5000), while 3000
         * comes back as 3000. No lower or upper bound is applied.
         */
        public long getDuration() {
            if (duration == 0) {
                return DEFAULT_DURATION;
            }
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public Flag getFlags() {
            return flags;
        }

        public void setFlags(Flag flags) {
            this.flags = flags;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        public List<Message> getMessages() {
            return messages;
        }

        /**
         * Null flags means no restriction, so the method returns true for any category. Otherwise
         * 0 to 3 select the default, full screen, home and detail flag, and any other int returns
         * true. Example: flags {"home": false} gives false for category 2 but true for category 3,
         * since detail keeps its initial true.
         */
        public boolean isCurrentActivityEnableByCategoryFlag(int category) {
            boolean result = false;
            Flag flag = getFlags();
            // 没有下发分类的情况下，默认在检测方法内不进行限制
            if (flag == null) {
                return true;
            }
            switch (category) {
                case 0: // default
                    result = flag.isCategoryDefault();
                    break;
                case 1: // full screen
                    result = flag.isCategoryFullScreen();
                    break;
                case 2: // home
                    result = flag.isCategoryHome();
                    break;
                case 3: // detail
                    result = flag.isCategoryDetail();
                    break;
                default:
                    result = true;
                    break;
            }
            return result;
        }
    }

    /**
     * Every category starts as true. Because Gson keeps a field's initial value when its key is
     * absent and this class has a no-argument constructor, a flags object only needs to list the
     * categories that are switched off.
     */
    public static class Flag implements Serializable {
        @SerializedName("default")
        private boolean categoryDefault = true;

        @SerializedName("full_screen")
        private boolean categoryFullScreen = true;

        @SerializedName("home")
        private boolean categoryHome = true;

        @SerializedName("detail")
        private boolean categoryDetail = true;

        public boolean isCategoryDefault() {
            return categoryDefault;
        }

        public void setCategoryDefault(boolean categoryDefault) {
            this.categoryDefault = categoryDefault;
        }

        public boolean isCategoryFullScreen() {
            return categoryFullScreen;
        }

        public void setCategoryFullScreen(boolean categoryFullScreen) {
            this.categoryFullScreen = categoryFullScreen;
        }

        public boolean isCategoryHome() {
            return categoryHome;
        }

        public void setCategoryHome(boolean categoryHome) {
            this.categoryHome = categoryHome;
        }

        public boolean isCategoryDetail() {
            return categoryDetail;
        }

        public void setCategoryDetail(boolean categoryDetail) {
            this.categoryDetail = categoryDetail;
        }
    }

    public static class Message implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("desc")
        private String desc;
        @SerializedName("target")
        private String target;
        @SerializedName("target_addition")
        private List<String> targetAddition;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public List<String> getTargetAddition() {
            return targetAddition;
        }

        public void setTargetAddition(List<String> targetAddition) {
            this.targetAddition = targetAddition;
        }
    }

    /**
     * Pairs a broadcast id with one of the ACTION_* codes, under the JSON keys id and action.
     * Values are set only through the constructor.
     */
    public static class MessageAction {
        @SerializedName("id")
        private String id;
        @SerializedName("action")
        private int action;

        public MessageAction(String id, int action) {
            this.id = id;
            this.action = action;
        }

        /**
         * Codes for the action field: 1 for a click, 2 for a close, 3 for no action.
         */
        public static final int ACTION_CLICK = 1;
        public static final int ACTION_CLOSE = 2;
        public static final int ACTION_NOTHING = 3;
    }
}
