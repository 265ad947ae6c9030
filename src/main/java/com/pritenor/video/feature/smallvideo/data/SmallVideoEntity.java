/*
 * Holds one small-video list item, parsed from JSON, plus client-side fields for reporting.
 * Several getters derive values instead of returning raw ones. The group id is parsed from a
 * string, the like state is read from user_digg, the ad kind is read from ad_type, and the log
 * times are split out of a comma list. The fields without SerializedName, from videoDescription
 * down, are filled through their setters by the code that builds the list.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.CoreEntity;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a small-video list: a video of an author, or an ad (ad_type "video" or "image").
 * Category name, enter-from and list entrance are set on the client for the HuoShan reports.
 */
public class SmallVideoEntity extends CoreEntity {

    @SerializedName("video_id")
    private String videoId;
    /**
     * The group id is kept as the raw string; getGroupID parses it on each call.
     */
    @SerializedName("group_id")
    private String groupID;
    @SerializedName("title")
    private String title;
    @SerializedName("sub_title")
    private String subTitle;
    /**
     * Duration is a float, so it can carry fractional values.
     */
    @SerializedName("duration")
    private float duration;
    @SerializedName("digg_count")
    private int diggCount;
    /**
     * user_digg is 1 when the user has liked the video; any other value reads as not liked.
     */
    @SerializedName("user_digg")
    private int userDigg;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("share_count")
    private int shareCount;
    @SerializedName("behot_time")
    private long behotTime;
    @SerializedName("cover_image_list")
    private List<ImageList> coverImageList;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("group_source")
    private String groupSource;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("ad_type")
    private String adType;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("download_type")
    private int downloadType;
    /**
     * Seconds of an ad's play to log, comma separated, e.g. "3,5,15".
     */
    @SerializedName("log_time")
    private String logTime;
    /**
     * Place of the item in the author's list on the H5 author page.
     */
    @SerializedName("position")
    private int position;

    private SmallVideoDetailEntity.VideoDescription videoDescription;
    private int itemPosition;
    private String categoryName;
    private String enterFrom;
    private String listEntrance;
    /**
     * played and stayTime have setters but no getters in this class.
     */
    private boolean played;
    private long stayTime;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getGroupID() {
        // A null or empty id gives 0, and "6523" gives 6523. A non-numeric id throws
        // NumberFormatException.
        return TextUtils.isEmpty(groupID) ? 0 : Long.parseLong(groupID);
    }

    public long getGroupIDLong() {
        // This returns the same value as getGroupID.
        return getGroupID();
    }

    public String getGroupIDStr() {
        // This returns the unparsed id, which may be null.
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    public boolean isLike() {
        // Only exactly 1 counts as liked.
        return userDigg == 1;
    }

    public void setLike(boolean like) {
        // setLike writes back 1 or 0, so the like state survives a round trip through user_digg.
        userDigg = like ? 1 : 0;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public long getBehotTime() {
        return behotTime;
    }

    public List<ImageList> getCoverImageList() {
        return coverImageList;
    }

    public void setCoverImageList(List<ImageList> coverImageList) {
        this.coverImageList = coverImageList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getGroupSource() {
        return groupSource;
    }

    public void setGroupSource(String groupSource) {
        this.groupSource = groupSource;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserId() {
        // This returns null when the item has no user_info.
        return userInfo == null ? null : userInfo.getUserId();
    }

    public boolean isAdType() {
        // Any non-empty ad_type marks an ad, not only "video" or "image".
        return !TextUtils.isEmpty(adType);
    }

    public boolean isAdVideoType() {
        return "video".equals(adType);
    }

    public boolean isAdImageType() {
        return "image".equals(adType);
    }

    public boolean isSmallVideoType() {
        // An item is a small video exactly when ad_type is null or empty.
        return !isAdType();
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getLogTime() {
        return logTime;
    }

    public List<Integer> getLogTimeList() {
        // "3, 5,15" gives [3, 5, 15], and a null or empty value gives an empty list.
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(logTime)) {
            for (String second : logTime.split(",")) {
                // trim allows spaces around each number. A trailing comma is dropped by split, but
                // an empty part in the middle, as in "3,,5", or a non-number throws
                // NumberFormatException.
                list.add(Integer.parseInt(second.trim()));
            }
        }
        return list;
    }

    public int getPosition() {
        return position;
    }

    public SmallVideoDetailEntity.VideoDescription getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(SmallVideoDetailEntity.VideoDescription videoDescription) {
        this.videoDescription = videoDescription;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public String getListEntrance() {
        return listEntrance;
    }

    public void setListEntrance(String listEntrance) {
        this.listEntrance = listEntrance;
    }

    /**
     * The HuoShan play reports go out for the items that the list marked with a category.
     */
    public boolean isReportEvent() {
        // A null or empty category both count as unmarked, so no report is made.
        return !TextUtils.isEmpty(categoryName);
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * Each cover image carries just its url.
     */
    public static class ImageList extends BaseEntity {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holds the author of the item, as given under user_info.
     */
    public static class UserInfo extends BaseEntity {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("name")
        private String name;
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("description")
        private String description;
        /**
         * The JSON key follow maps to followed; setFollowed lets the client change it after a
         * follow or unfollow.
         */
        @SerializedName("follow")
        private boolean followed;
        @SerializedName("followers_count")
        private int followersCount;
        @SerializedName("video_total_play_count")
        private int videoTotalPlayCount;
        @SerializedName("home_page")
        private String homePage;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getDescription() {
            return description;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public int getFollowersCount() {
            return followersCount;
        }

        public int getVideoTotalPlayCount() {
            return videoTotalPlayCount;
        }

        public String getHomePage() {
            return homePage;
        }

        public void setHomePage(String homePage) {
            this.homePage = homePage;
        }
    }
}
