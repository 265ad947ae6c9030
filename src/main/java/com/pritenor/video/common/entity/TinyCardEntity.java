/*
 * Carries one feed card's data. Gson fills it from the JSON keys named in the @SerializedName
 * annotations, and local state is added on top, such as exposure, dislike removal, list position
 * and a map of extras. Most members simply read or write one field. The computed getters build
 * their results on demand. getRecommendReason reads a parameter out of the inherited target link
 * and keeps it, the span-text getters parse extraData into HighLightWords and cache a colored
 * SpanText per text field, and getTopPadding parses cellStyle as JSON on every call. A cached
 * value is kept for the life of the object, since no setter clears it.
 */
package com.pritenor.video.common.entity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.R;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.entity.ColorEntity;
import com.pritenor.video.framework.ext.SpanText;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Under Java serialization, every non-transient field declared here and every value put into
 * localExtras must itself be serializable, or writing the object throws NotSerializableException.
 */
public class TinyCardEntity extends CoreEntity implements Serializable {


    /**
     * Row-layout codes are kept as strings, so comparisons against them must use equals rather
     * than ==.
     */
    public static final String STYLE_SINGLE_ROW = "3";
    public static final String STYLE_SHORT_ROW = "2";
    public static final String STYLE_SINGLE_ROW_WITH_DRAWABLE = "1";

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("genre")
    private List<String> genre;
    @SerializedName("title_color")
    private String titleColor;
    @SerializedName("title")
    private String title;
    @SerializedName("sub_title")
    private String subTitle;
    @SerializedName("sub_title_color")
    private String subTitleColor;
    @SerializedName("sub_title_1")
    private String subTitle1;
    @SerializedName("topic")
    private String topic;
    @SerializedName("desc")
    private String desc;
    /**
     * Read from the color_bg key; its accessors are spelled getbgColour and setbgColour.
     */
    @SerializedName("color_bg")
    private String bgcolour;
    /**
     * Count types are mixed: videoCount, hintType and fansCount are ints, while the comment, like,
     * play, click and share counts are held as strings.
     */
    @SerializedName("video_count")
    private int videoCount;
    @SerializedName("hint_type")
    private int hintType;
    @SerializedName("hint_top")
    private String hintTop;
    @SerializedName("hint_bottom")
    private String hintBottom;
    @SerializedName("corner_top")
    private String cornerTop;
    @SerializedName("corner_bottom")
    private String cornerBottom;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_url_1")
    private String imageUrl1;
    @SerializedName("image_url_2")
    private String imageUrl2;
    /**
     * The JSON key is spelled engin; if the field is renamed, the annotation must stay as it is or
     * the value stops being read.
     */
    @SerializedName("engin")
    private String engineStr;
    @SerializedName("duration_text")
    private String durationText;
    @SerializedName("checked")
    private boolean isChecked;
    /**
     * Deserialized from the meta key into a MediaData.Media object.
     */
    @SerializedName("meta")
    private MediaData.Media media;
    @SerializedName("follow")
    private boolean follow;
    @SerializedName("ajax_key")
    private String ajaxKey;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    /**
     * json数据 为扩展用 (主要用于关键词高亮)
     */
    @SerializedName("unit_ext_data")
    private String extraData;
    @SerializedName("comment_count")
    private String commentCount;
    /**
     * 点赞数
     */
    @SerializedName("like_count")
    private String likeCount;
    /**
     * 播放次数
     */
    @SerializedName("play_count")
    private String playCount;

    /**
     * An int, unlike the string likeCount; it is read and written through getXiGuaLikeCount and
     * setXiGuaLikeCount.
     */
    private int xiGuaLikeCount;

    @SerializedName("tag_id")
    private String tagId;

    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("image_list")
    private List<String> imageList;
    private boolean isGif;

    @SerializedName("click_count")
    private String clickCount;

    @SerializedName("category")
    private String category;
    /**
     * 本地需要的一些参数
     */
    private Map<String, Object> localExtras = new HashMap<>();
    /**
     * Read from the offline key and exposed as isOffline and setOffline rather than under the
     * m-prefixed name.
     */
    @SerializedName("offline")
    private boolean mOffline;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("user_id")
    private String userId;
    //feed back
    private FeedBackEntity feedBack;
    private String offset;
    @SerializedName("share_count")
    private String shareCount;
    /**
     * Expected to hold JSON object text; getTopPadding parses it and reads its top_padding entry.
     */
    @SerializedName("cell_style")
    private String cellStyle;
    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("svg_url")
    private String svgUrl;
    private BaseStyleEntity styleEntity;
    /**
     * Transient, so Java serialization skips it and a deserialized copy reads false until
     * setExposured is called again.
     */
    private transient boolean isExposured = false;
    /**
     * Caches filled lazily by the matching get...SpanText methods and returned in place of the
     * plain text once non-empty. setTitle, setSubTitle, setSubTitle1, setDesc and setExtraData
     * leave these caches untouched.
     */
    private SpanText subTitleSpanText;
    private SpanText subTitle1SpanText;
    private SpanText descSpanText;
    private SpanText titleSpanText;
    @SerializedName("home_page")
    private String homePage;
    private boolean isLoginFirst;
    @SerializedName("index")
    private int index;
    private String pgcChannelId;
    private int fansCount;


    @SerializedName("author_id")
    private String authorId;
    @SerializedName("elapsed_time")
    private String elapsedTime;
    @SerializedName("dyna_info")
    private DynaInfo dynaInfo;

    /**
     * 视频高
     */
    @SerializedName("height")
    public int videoHeight;
    /**
     * 视频宽
     */
    @SerializedName("wide")
    public int videoWidth;
    /**
     * 视频方向
     */
    @SerializedName("video_orientation")
    public int videoOrientation;


    @SerializedName("group_source")
    private String groupSource;


    /**
     * These local flags have no JSON key annotation; callers set them through the setters below.
     */
    private long timeOfRemovedByDislike;
    private boolean isRemovedByDislike;
    private boolean isFirst;
    private boolean isLast;


    @SerializedName("author_name")
    private String authorName;

    @SerializedName("slide_tab_id")
    private String slideTabId;

    /**
     * Held as a string rather than a boolean, so callers have to compare its text.
     */
    @SerializedName("is_download")
    private String isDownload;

    /**
     * 按钮信息
     */
    @SerializedName("show_button")
    private String showButton;

    /**
     * 按钮标题
     */
    @SerializedName("button_title")
    private String buttonTitle;

    /**
     * Deserialized from the head_color_item key into a ColorEntity.
     */
    @SerializedName("head_color_item")
    private ColorEntity headColorItem;


    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public BaseStyleEntity getStyleEntity() {
        return styleEntity;
    }

    public void setStyleEntity(BaseStyleEntity baseStyleEntity) {
        styleEntity = baseStyleEntity;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public ColorEntity getHeadColorItem() {
        return headColorItem;
    }

    public void setHeadColorItem(ColorEntity headColorItem) {
        this.headColorItem = headColorItem;
    }

    public String getPgcChannelId() {
        return pgcChannelId;
    }

    public void setPgcChannelId(String pgcChannelId) {
        this.pgcChannelId = pgcChannelId;
    }

    public boolean isExposured() {
        return isExposured;
    }

    public void setExposured(boolean exposured) {
        isExposured = exposured;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public boolean isLoginFirst() {
        return isLoginFirst;
    }

    public void setLoginFirst(boolean loginFirst) {
        isLoginFirst = loginFirst;
    }
    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public MediaData.Media getMedia() {
        return media;
    }

    public String getGroupSource() {
        return groupSource;
    }

    public void setGroupSource(String groupSource) {
        this.groupSource = groupSource;
    }

    public void setMedia(MediaData.Media media) {
        this.media = media;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getbgColour() {
        return bgcolour;
    }

    public void setbgColour(String bgcolour) {
        this.bgcolour = bgcolour;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    /**
     * Cache for getRecommendReason; it has no setter, so it is filled only from the target link.
     */
    private String recommendReason;

    /**
     * Name of the link parameter that getRecommendReason reads.
     */
    private static final String RECOMMEND_REASON_KEY = "rec_queue_name";

    /**
     * Returns the cached reason when it is non-empty. Otherwise, when the inherited getTarget() is
     * non-null, it wraps the target in a LinkEntity and stores what getParams returns for
     * rec_queue_name. With no target, the current field value is returned, which may be null. An
     * empty or missing parameter does not count as cached, so the link is parsed again on the next
     * call.
     */
    public String getRecommendReason() {
        if (!TextUtils.isEmpty(recommendReason)) {
            return recommendReason;
        }
        if (getTarget() != null) {
            LinkEntity linkEntity = new LinkEntity(getTarget());
            recommendReason = linkEntity.getParams(RECOMMEND_REASON_KEY);
        }
        return recommendReason;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parses extraData's highlight settings. A Gson parse failure is caught and logged with the
     * raw data, and null is returned.
     */
    private HighLightWords parseHighLightWords() {
        // Parsing runs again on every call. The span getters keep only the built SpanText, so a
        // result with highlighting off costs a fresh parse each time.
        try {
            // The TypeToken names the inner HighLightWords type for Gson; any exception, including
            // one from malformed JSON, goes to the catch below.
            return GlobalGson.get().fromJson(extraData,
                    new TypeToken<HighLightWords>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("midavia-tce", "data: " + extraData);
            return null;
        }
    }

    /**
     * Returns the title with highlight coloring when extraData enables it. A non-empty cached span
     * is returned first, and with no extraData the plain title comes back. Otherwise extraData is
     * parsed. A SpanText is built over the title, given the word list and R.color.c_5, cached and
     * returned only when is_high_light is 1 and high_light_words is non-empty. Example: extraData
     * {"is_high_light":1,"high_light_words":["cat"]} caches a span, while {"is_high_light":0}
     * returns the plain title and caches nothing.
     */
    public CharSequence getTitleSpanText(Context context) {
        // TextUtils.isEmpty treats a null or zero-length span as absent, so a span built over an
        // empty title is rebuilt on every call.
        if (!TextUtils.isEmpty(titleSpanText)) return titleSpanText;
        if (extraData == null) return getTitle();
        HighLightWords highLightWords = parseHighLightWords();
        // A failed parse yields null here and falls through to the plain title, the same as when
        // highlighting is off.
        if (highLightWords != null && highLightWords.isHigLight()
                && EntityUtils.isNotEmpty(highLightWords.highLightWords)) {
            SpanText spanText = new SpanText(getTitle());
            // The color is looked up from resources each time a span is built, so context must be
            // non-null whenever extraData is set and highlighting is on.
            spanText.setColor(highLightWords.highLightWords, context.getResources().getColor(R.color.c_5),
                    null);
            titleSpanText = spanText;
            return titleSpanText;
        }
        return getTitle();
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    /**
     * Follows the same caching rule as getTitleSpanText: when extraData does not parse, the plain
     * subTitle is returned.
     */
    public CharSequence getSubTitleSpanText(Context context) {
        if (!TextUtils.isEmpty(subTitleSpanText)) return subTitleSpanText;
        // Unlike getDescSpanText, a null subTitle is returned here as null.
        if (extraData == null) return subTitle;
        HighLightWords highLightWords = parseHighLightWords();
        if (highLightWords != null && highLightWords.isHigLight()
                && EntityUtils.isNotEmpty(highLightWords.highLightWords)) {
            SpanText spanText = new SpanText(subTitle);
            spanText.setColor(highLightWords.highLightWords, context.getResources().getColor(R.color.c_5),
                    null);
            subTitleSpanText = spanText;
            return subTitleSpanText;
        }
        return subTitle;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    /**
     * Applies the same steps as getTitleSpanText to subTitle1 and caches into subTitle1SpanText; a
     * null subTitle1 with null extraData comes back as null.
     */
    public CharSequence getSubTitle1SpanText(Context context) {
        if (!TextUtils.isEmpty(subTitle1SpanText)) return subTitle1SpanText;
        if (extraData == null) return subTitle1;
        HighLightWords highLightWords = parseHighLightWords();
        if (highLightWords != null && highLightWords.isHigLight()
                && EntityUtils.isNotEmpty(highLightWords.highLightWords)) {
            SpanText spanText = new SpanText(subTitle1);
            spanText.setColor(highLightWords.highLightWords, context.getResources().getColor(R.color.c_5),
                    null);
            subTitle1SpanText = spanText;
            return subTitle1SpanText;
        }
        return subTitle1;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Applies the same steps as getTitleSpanText to desc, apart from the empty-text check below.
     */
    public CharSequence getDescSpanText(Context context) {
        if (!TextUtils.isEmpty(descSpanText)) return descSpanText;
        // A null or empty desc returns "" before extraData is looked at, so this getter never
        // returns null and never caches a span over empty text.
        if (TextUtils.isEmpty(desc)) return "";
        if (extraData == null) return desc;
        HighLightWords highLightWords = parseHighLightWords();
        if (highLightWords != null && highLightWords.isHigLight()
                && EntityUtils.isNotEmpty(highLightWords.highLightWords)) {
            SpanText spanText = new SpanText(desc);
            spanText.setColor(highLightWords.highLightWords, context.getResources().getColor(R.color.c_5),
                    null);
            descSpanText = spanText;
            return descSpanText;
        }
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public int getHintType() {
        return hintType;
    }

    public void setHintType(int hintType) {
        this.hintType = hintType;
    }

    public String getHintTop() {
        return hintTop;
    }

    public void setHintTop(String hintTop) {
        this.hintTop = hintTop;
    }

    public String getHintBottom() {
        return hintBottom;
    }

    public void setHintBottom(String hintBottom) {
        this.hintBottom = hintBottom;
    }

    public String getCornerTop() {
        return cornerTop;
    }

    public void setCornerTop(String cornerTop) {
        this.cornerTop = cornerTop;
    }

    public String getCornerBottom() {
        return cornerBottom;
    }

    public void setCornerBottom(String cornerBottom) {
        this.cornerBottom = cornerBottom;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getAjaxKey() {
        return ajaxKey;
    }

    public void setAjaxKey(String ajaxKey) {
        this.ajaxKey = ajaxKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Returns null both for a key that was never put and for a key stored with a null value.
     */
    public Object getExtra(String key) {
        return localExtras.get(key);
    }

    /**
     * A later put with the same key replaces the earlier value; HashMap also accepts a null key.
     */
    public void putExtra(String key, Object extra) {
        this.localExtras.put(key, extra);
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public int getXiGuaLikeCount() {
        return xiGuaLikeCount;
    }

    public void setXiGuaLikeCount(int xiGuaLikeCount) {
        this.xiGuaLikeCount = xiGuaLikeCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public FeedBackEntity getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(FeedBackEntity feedBack) {
        this.feedBack = feedBack;
    }


    public String getEngineStr() {
        return engineStr;
    }

    public void setEngineStr(String engineStr) {
        this.engineStr = engineStr;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getVideoOrientation() {
        return videoOrientation;
    }

    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    /**
     * Declared after its accessors; Gson maps it through the annotation, so its position in the
     * class does not matter.
     */
    @SerializedName("author_type")
    private int authorType;

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public DynaInfo getDynaInfo() {
        return dynaInfo;
    }

    public void setDynaInfo(DynaInfo dynaInfo) {
        this.dynaInfo = dynaInfo;
    }

    /**
     * Reads top_padding from the JSON in cellStyle and converts it with DeviceUtils.dip2px. A null
     * or empty cellStyle returns 0 before parsing, and malformed JSON is caught and returns 0.
     * optInt gives 0 for a missing or non-numeric entry and coerces numeric strings, so
     * {"top_padding":"8"} and {"top_padding":8} both pass 8 to dip2px. The JSON is parsed again on
     * each call.
     */
    public int getTopPadding() {
        int topPadding;
        if (TextUtils.isEmpty(cellStyle)) return 0;
        try {
            JSONObject jsonObject = new JSONObject(cellStyle);
            topPadding = jsonObject.optInt("top_padding");
            topPadding = DeviceUtils.dip2px(topPadding);
        } catch (JSONException e) {
            topPadding = 0;
            e.printStackTrace();
        }
        return topPadding;
    }

    public static final String LOCAL_EXTRAS_KEY_BANNER_VIDEO = "banner_video";

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isRemovedByDislike() {
        return isRemovedByDislike;
    }

    public void setRemovedByDislike(boolean removedByDislike) {
        isRemovedByDislike = removedByDislike;
    }

    /**
     * 频道的slide_tab_id字段
     */
    public String getSlideTabId() {
        return slideTabId;
    }

    public void setSlideTabId(String slideTabId) {
        this.slideTabId = slideTabId;
    }

    public long getTimeOfRemovedByDislike() {
        return timeOfRemovedByDislike;
    }

    public void setTimeOfRemovedByDislike(long timeOfRemovedByDislike) {
        this.timeOfRemovedByDislike = timeOfRemovedByDislike;
    }

    public String getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(String isDownload) {
        this.isDownload = isDownload;
    }

    public List<String> getGenre() {
        return genre;
    }

    public void setGenre(List<String> genre) {
        this.genre = genre;
    }

    public static final String STATISTIC_FLAG = "statistic_flag";
    /**
     * A non-static inner class that Gson fills from extraData, holding the words to color and the
     * flag that turns coloring on. Its private isHigLight can be called from the enclosing class
     * because Java lets an outer class use an inner class's private members.
     */
    public class HighLightWords implements Serializable {
        @SerializedName("high_light_words")
        public List<String> highLightWords;
        @SerializedName("is_high_light")
        private int isHighLight;

        /**
         * True only for the value 1; a value of 0, any other number, or an absent key (int default
         * 0) gives false.
         */
        private boolean isHigLight() {
            return isHighLight == 1;
        }
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public static final int HINTTYPE_0 = 0;
    public static final int HINTTYPE_1 = 1;
    public static final int HINTTYPE_2 = 2;

    public static final int SHOW_0 = 0;
    public static final int SHOW_1 = 1;
    public static final int SHOW_2 = 2;
    public static final int SHOW_3 = 3;

    /**
     * True only when showButton is exactly the string "1"; null, "0" or " 1" all give false.
     */
    public boolean isShowButton() {
        return "1".equals(showButton);
    }

    public void setShowButton(String showButton) {
        this.showButton = showButton;
    }

    public static final String TYPE_CAROUSEL_HEADER = "carousel_header";
}
