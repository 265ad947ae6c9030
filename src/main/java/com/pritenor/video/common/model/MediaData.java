/*
 * Gson response model for a media detail: an eid plus a Media object read from the "meta" key.
 * Media carries the episode, trailer and clip lists, providers, staff, tags, schedules and display
 * fields, along with client-only state such as edit-mode flags and a focus cache. buildXiguaExt
 * merges a XiguaExt record into a Media, rewriting its extraData JSON text and poster.
 * CollectEntity writes its JsonObject as text during Java serialization, and the nested types
 * declare serialVersionUID values so saved streams stay readable.
 */
package com.pritenor.video.common.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaData extends ResponseEntity implements Serializable{

    private static final String TAG = "MediaData";
    /**
     * Null or empty text returns defVal. Boolean.parseBoolean never throws, so any other text
     * other than a case-insensitive "true" returns false; "1" gives false even with defVal true.
     */
    public static boolean getBoolean(String json, boolean defVal) {
        if (TextUtils.isEmpty(json)) {
            return defVal;
        }
        try {
            return Boolean.parseBoolean(json);
        }catch (Exception e){}
        return defVal;
    }

    @SerializedName("eid")
    private String eid;

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Filled from the "meta" key; MetaConverter then sets its extraData from meta.unit_ext_data.
     */
    @SerializedName("meta")
    private Media media;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public static final int TYPE_SHORTVIDEO = 1;
    public static final int TYPE_LONGVIDEO = 2;

    public static final String CAT_MOIVE = "movie";
    public static final String CAT_TV = "tv";
    public static final String CAT_DOCUMENTARY = "documentary";
    public static final String CAT_CARTOON = "cartoon";
    public static final String CAT_VARIETY = "variety";
    public static final String CAT_MINI = "mini";
    public static final String CAT_LIVE = "live";

    /**
     * Defines its own no-argument constructor, so Gson runs it and field initializers such as
     * download = 1, settings and fromLink keep their values when the JSON lacks those keys.
     */
    public static class Media implements Serializable {




        private static final long serialVersionUID = 1L;
        @SerializedName("cps")
        public ArrayList<CP> cps;
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;
        @SerializedName("score")
        public double score;
        @SerializedName("download_clarity")
        public List<DownloadClarity> downloadClaritys;
        @SerializedName("default_download_clarity")
        public String downloadClarity;
        /**
         * JSON "download_status" must be a boolean to fill canDownload.
         */
        @SerializedName("download_status")
        public boolean canDownload;
        @SerializedName("episode_list")
        public List<Episode> episodes;
        @SerializedName("trailer_list")
        public List<Episode> trailerList;
        @SerializedName("movieclip_list")
        public List<Episode> clipList;
        /**
         * Without an annotation, Gson matches the field name itself, so the JSON key is
         * "douban_score"; the same holds for payloads, download, ranking, episodeIndex and the
         * other unannotated fields.
         */
        public double douban_score;

        /** 当前页面 Focusable 的 episode 列表, 只作为一个缓存字段 **/
        public List<Episode> currentFocusList;

        @SerializedName("image_url")
        public String poster;
        @SerializedName("staff")
        public ArrayList<Staff> staffs;
        @SerializedName("tag")
        public Tag tag;
        /**
         * buildXiguaExt copies its own category into this object's category when it is non-null.
         */
        @SerializedName("p_i")
        public PlaySource playSource;

        public ArrayList<PayLoad> payloads;

        public int download = 1;
        @SerializedName("category")
        public String category;
        @SerializedName("category_name")
        public String categoryName;
        @SerializedName("publish_date")
        public String publish_date;
        @SerializedName("update_number")
        public int update_number;
        @SerializedName("total_items")
        public String totalItems;
        @SerializedName("episode_number")
        public int episode_number;
        public String episode_count_title;
        public String episode_update_title;
        @SerializedName("episode_title_desc")
        public String episode_title_desc;
        @SerializedName("wide")
        public int videoWidth;
        @SerializedName("height")
        public int videoHeight;
        @SerializedName("video_type")
        public int videoType;
        @SerializedName("video_orientation")
        public int videoOrientation;
        @SerializedName("play_count")
        public String plaCountStr;
        public static final String CATEGORY_MI_LIVE = "mi_live";

        public Settings settings = new Settings();
        @SerializedName("collection_list")
        public List<CollectEntity> collectionList;
        @SerializedName("collection_name")
        public String collectionName;
        /**
         * Screen state kept on the model, false by default; Gson reads and writes these under
         * their field names.
         */
        public boolean isInEditMode = false;
        public boolean isSelected = false;

        public RankingEntity ranking;
        @SerializedName("feedback")
        public String feedback;
        public String episodeIndex;

        public String fromLink = "";

        public String shortcut_image;
        /**
         * showShortcutButton treats only the value 1 as on.
         */
        public int shortcut_status;

        /**
         * JSON text for the detail extras. It is set through setExtraData and parsed and
         * re-serialized by buildXiguaExt.
         */
        public String extraData;

        @SerializedName("program_list")
        public ArrayList<DailyProgram> programs;
        public void setExtraData(String json){
            extraData = json;
        }
        public Media() {

        }
        /**
         * Joins update and count titles with "/" when both are non-empty, otherwise uses the one
         * present, otherwise "". A non-empty episode_title_desc is put in front with a full-width
         * comma: update "Ep 10", count "Ep 40", desc "Hot" gives "Hot，Ep 10/Ep 40". With only desc
         * set the result is "Hot，".
         */
        public String getSubTitle() {
            String result;
            if (!TextUtils.isEmpty(episode_update_title) && !TextUtils.isEmpty(episode_count_title)) {
                result = episode_update_title + "/" +episode_count_title;
            }else if(!TextUtils.isEmpty(episode_count_title)){
                result = episode_count_title;
            } else if(!TextUtils.isEmpty(episode_update_title)){
                result = episode_update_title;
            }else{
                result = "";
            }
            if(!TextUtils.isEmpty(episode_title_desc)) {
                result = episode_title_desc + "，" + result;
            }
            return result;
        }

        public boolean showShortcutButton() {
            return shortcut_status == 1;
        }

        /**
         * One line per CP in list order as "name : url" followed by a newline; a null name or URL
         * is written as "null". The result is "" when cps is null or empty.
         */
        public String getVideoSource() {
            String videoSource = "";
            if (EntityUtils.isNotEmpty(cps)) {
                for (CP cp : cps) {
                    videoSource += cp.name + " : " + cp.videoSourceUrl + "\n";
                }
            }
            return videoSource;
        }


        /**
         * A null unitExt returns with no changes. Otherwise it copies category, the first
         * episode's name, height and the playSource category, and sets title last. Poster and the
         * extraData rewrite happen only when extraData is non-null, so a Media without extraData
         * keeps its old poster.
         */
        public void buildXiguaExt(XiguaExt unitExt, String likeCount){
            if(unitExt==null){
                return;
            }
            this.category = unitExt.category;
            // Only the first episode is renamed, and only when the list is non-empty and that
            // entry is non-null.
            if (episodes != null && episodes.size() > 0) {
                Episode item = episodes.get(0);
                if (item != null) {
                    item.name = unitExt.title;
                }
            }
            // Only height is copied; wide stays out of videoWidth.
            videoHeight = unitExt.hight;
            if (playSource != null) {
                // Uses this.category, already replaced from unitExt a few lines above.
                playSource.category = category;
            }
            if(extraData!=null) {
                // extraData is parsed into VideoDetailExtData, changed, and written back. Keys
                // that VideoDetailExtData does not map are lost in the round trip.
                VideoDetailExtData detailExt = GlobalGson.get().fromJson(extraData, VideoDetailExtData.class);
                detailExt.setAuthorId(unitExt.authorId);
                // The int comment count is stored as a decimal string, so 12 becomes "12".
                detailExt.setCommentCount(unitExt.commentCount + "");
                detailExt.setCp(unitExt.cpName);
                detailExt.setDurationText(unitExt.duration);
                detailExt.setAuthorImageUrl(unitExt.authorAvatar);
                detailExt.setAuthorName(unitExt.authorName);
                detailExt.setFansCount(unitExt.fansCount);
                detailExt.setPlayCount(unitExt.playCount);
                detailExt.setVideoCount(unitExt.VideoCount);
                String likeCountTmp = unitExt.likeCount;
                poster = unitExt.shareUrlIcon;
                // Falls back to imageUrl only when the share icon is null or empty.
                if(TextUtils.isEmpty(poster)){
                   poster = unitExt.imageUrl;
                }
                // A non-empty likeCount argument overrides unitExt.likeCount; null or "" keeps the
                // unitExt value.
                if(TextUtils.isEmpty(likeCount) ==false){
                    likeCountTmp = likeCount;
                }
                LogUtils.d(TAG, " buildXiguaExt: count=" + likeCountTmp);
                detailExt.setLikeCount(likeCountTmp);
                VideoDetailExtData.ShareData shareData = new VideoDetailExtData.ShareData();
                shareData.setShareDesc("全网视频 一站看尽");
                // The title and shareUrl are put into the fixed template in that order; a null
                // value shows up as "null".
                String shareDesc = String.format("【快视频：%s】 点此进入>> %s (分享自快视频)",unitExt.title,unitExt.shareUrl);
                LogUtils.d(TAG, " buildXiguaExt: shareWbDesc=" + shareDesc);
                shareData.setShareWbDesc(shareDesc);
                shareData.setShareable(unitExt.isShareable);
                shareData.setShareWebpageUrl(unitExt.shareUrl);
                detailExt.setShareData(shareData);
                extraData = GlobalGson.get().toJson(detailExt, VideoDetailExtData.class);
            }
            // The title is set after the extraData rewrite, and it is set even when extraData was
            // null.
            this.title = unitExt.title;
        }
    }
    /**
     * A subclass, so Gson and Java serialization treat it as a String-to-String map; JSON values
     * must be strings.
     */
    public static class Settings extends HashMap<String, String>{

    }

    public static class RankingEntity implements Serializable {
        /**
         * The JSON key "label" fills rankingName, while target uses its own name as the key.
         */
        @SerializedName("label")
        public String rankingName;
        public String target;
    }

    public static class Tag implements Serializable {
        /**
         * Each nested type fixes its own serialVersionUID, so the stream class version stays the
         * same across builds.
         */
        private static final long serialVersionUID = 5L;
        @SerializedName("area")
        public List<String> area;

        @SerializedName("genre")
        public List<String> genre;

        @SerializedName("year")
        public List<String> year;

    }

    public static class Staff implements Serializable {
        private static final long serialVersionUID = 4L;
        @SerializedName("name")
        public String name;
        @SerializedName("image_url")
        public String icon;

        @SerializedName("target")
        public String target;
        @SerializedName("target_addition")
        public List<String> targetAddition = Collections.emptyList();
    }

    /**
     * One schedule entry with numeric start and end times; playback is true unless the JSON says
     * otherwise.
     */
    public static class Program implements Serializable{
        private static final long serialVersionUID = 32L;
        public String name;
        public long start_time;
        public long end_time;
        public boolean playback = true;
    }

    /**
     * Groups one day's schedule entries under epg_date; Media.programs holds one per day.
     */
    public static class DailyProgram implements Serializable{
        private static final long serialVersionUID = 31L;
        public String epg_date;
        public List<Program> epg_list;
    }

    public static class PayLoad implements Serializable {
        private static final long serialVersionUID = 7L;
        public String pay_text;
        public String clientid;
        public String cp;
        public String pcode;
        public String purchase_type;
        public String redirecturl;
        public String access_token;
    }



    public static class CP implements Serializable {
        private static final long serialVersionUID = 7L;
        /**
         * Values for enableState, which starts at DEFAULT; DISABLED is 1 and HIGH_LIGHT is 2, so
         * the numbers do not follow the order of the declarations.
         */
        public static final int DEFAULT = 0;
        public static final int HIGH_LIGHT = 2;
        public static final int DISABLED = 1;
        @SerializedName("cp")
        public String cp;
        @SerializedName("name")
        public String name;
        @SerializedName("app_icon")
        public String app_icon;
        @SerializedName("plugin_id")
        public String mPluginId;
        @SerializedName("cp_emc_type")
        public int mCpAdInfo;
        /**
         * This default text stays only when the JSON has no "text" key.
         */
        @SerializedName("text")
        public String mAdInfoDesc = "较少广告";
        @SerializedName("playback")
        public boolean playbackable;
        @SerializedName("recommend")
        public boolean recommend;
        public long playback_delay;
        public int preview_time;
        public String clientid;
        public int enableState = DEFAULT;
        @SerializedName("real_cp")
        public String realCp;

        @SerializedName("h5_url")
        public String videoSourceUrl;

        @SerializedName("corner_logo")
        public String corner_logo;

        @SerializedName("h5_preferred")
        public boolean h5_played;

        /**
         * Leaves out recommend, realCp, videoSourceUrl and h5_played.
         */
        @Override
        public String toString() {
            return "CP{" +
                    "cp='" + cp + '\'' +
                    ", name='" + name + '\'' +
                    ", app_icon='" + app_icon + '\'' +
                    ", clientid='" + clientid + '\'' +
                    ", enableState=" + enableState +
                    ", mAdInfoDesc='" + mAdInfoDesc + '\'' +
                    ", mCpAdInfo=" + mCpAdInfo +
                    ", mPluginId='" + mPluginId + '\'' +
                    ", playbackable=" + playbackable +
                    ", playback_delay=" + playback_delay +
                    ", preview_time=" + preview_time +
                    ",corner_logo=" + corner_logo +
                    '}';
        }
    }


    public static class DownloadClarity extends BaseEntity implements Serializable {
        public String text;
        public String data;
    }

    /**
     * Orders episodes by episode number. Display type, download and offline state, and per-key log
     * timestamps are all kept on the same object.
     */
    public static class Episode extends BaseEntity implements Serializable, Comparable<Episode> {
        public static final int SHOW_0 = 0;
        public static final int SHOW_1 = 1;

        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;

        private static final long serialVersionUID = 2L;
        public static final String TYPE_MORE = "type_more";
        public static final String TYPE_NEW = "type_new";
        public static final String TYPE_CLIP = "type_clip";
        public static final String TYPE_MAIN = "type_main";
        public static final String TYPE_SHORTVIDEO = "type_shortvideo";
        public static final String TYPE_TRAILER = "type_trailer";
        @SerializedName("id")
        public String id;
        @SerializedName("episode")
        public int episode;
        @SerializedName("index")
        public int index;
        @SerializedName("date")
        public String date;
        public String durationText;
        @SerializedName("name")
        public String name;
        public String summaryDes;
        public String play_count;
        public String himage_url;

        @SerializedName("short_name")
        private String shortName;

        public Settings settings;
        @SerializedName("download_state")
        public int downloadState = STATE_0;
        @SerializedName("type")
        public String type = TYPE_MAIN;
        @SerializedName("image_url")
        public String imageUrl;
        public boolean payable;
        @SerializedName("target")
        public String target;
        @SerializedName("target_addition")
        public List<String> targetAddition = Collections.emptyList();

        /* 当前选定的默认清晰度 */
        public int downloadClarity = 1;
        public String downloadClarityData;

        /**
         * Defaults to -1 until setOfflineState is called or the JSON supplies "offlineState".
         */
        public int offlineState = -1;

        public String ref = "";
        public boolean isChecked;
        public boolean isChoice;
        @SerializedName("h5_preferred")
        public boolean h5_played = false;
        /**
         * A null argument sorts before this episode. Otherwise it subtracts episode numbers: 3
         * compared with 7 gives -4, so ascending sorts go by episode number.
         */
        @Override
        public int compareTo(Episode another) {
            if(another==null)
                return 1;

            return this.episode - another.episode;
        }

        /**
         * Falls back to name when short_name is missing or empty.
         */
        public String getShortName() {
            if (TextUtils.isEmpty(shortName)) {
                return name;
            }
            return shortName;
        }

        public String mlink;
        @SerializedName("hint_bottom")
        public String hint_bottom;

        private BaseEntity transformedTinyCardEntity;

        public BaseEntity getTransformedTinyCardEntity() {
            return transformedTinyCardEntity;
        }

        public void setTransformedTinyCardEntity(BaseEntity transformedTinyCardEntity) {
            this.transformedTinyCardEntity = transformedTinyCardEntity;
        }

        // for pv timer
        private Map<String, Long> logTimes;

        /**
         * Returns 0 when no time was ever stored or the key is absent, so callers cannot tell an
         * unset key from a stored 0.
         */
        public long getLogTime(String key) {
            long time = 0;
            if (logTimes != null && logTimes.containsKey(key)) {
                time = logTimes.get(key);
            }
            return time;
        }

        /**
         * Creates the map on first use; storing a key again overwrites its earlier timestamp.
         */
        public void setLogTimes(String key, long startTimestamp) {
            if (logTimes == null) {
                logTimes = new HashMap<String, Long>();
            }
            logTimes.put(key, startTimestamp);
        }

        public int getOfflineState() {
            return offlineState;
        }

        public void setOfflineState(int downloadState) {
            this.offlineState = downloadState;
        }
    }

    /**
     * A collection item with primary and secondary targets. Its unit_ext_data is kept as a Gson
     * JsonObject and exposed as JSON text.
     */
    public static class CollectEntity extends BaseEntity implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("target")
        public String target;
        @SerializedName("target_addition")
        public List<String> targetAddition = Collections.emptyList();
        @SerializedName("target_1")
        public String target1;
        @SerializedName("target_addition_1")
        public List<String> targetAddition1 = Collections.emptyList();
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("title")
        public String title;
        @SerializedName("sub_title")
        public String subTitle;
        @SerializedName("hint_bottom")
        public String hintBottom;
        @SerializedName("unit_ext_data")
        private JsonObject extraData;
        @SerializedName("wide")
        public int videoWidth;
        @SerializedName("height")
        public int videoHeight;
        @SerializedName("video_orientation")
        public int videoOrientation;
        public String getExtraData() {
           // Gives the compact JSON text of the stored object, or null when none was read.
           return extraData == null ? null : extraData.toString();
        }

        /**
         * The JsonObject is cleared while the default fields are written, and the finally block
         * restores it even if writing fails. Its JSON text (or null) is then written as one extra
         * object after the fields, and readObject expects it in that order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            JsonObject data = extraData;
            extraData = null;
            try {
                out.defaultWriteObject();
            } finally {
                extraData = data;
            }
            out.writeObject(data == null ? null : data.toString());
        }

        /**
         * Reads the default fields first, then the trailing text written by writeObject. A null
         * text leaves extraData null, and any other text is parsed back into a JsonObject.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                String text = (String) in.readObject();
                extraData = text == null ? null : GlobalGson.get().fromJson(text, JsonObject.class);
            } catch (OptionalDataException e) {
                // Streams written without the trailing text keep extraData as null.
            }
        }
    }


    //----------------- here for xigua resource -----------------------
    public static class XiguaExt{
        /**
         * Raw fields for one short-video item. buildXiguaExt copies title, category, hight,
         * author, counts, share and image fields from it, and leaves shareCount, wide, groupId,
         * userId, cp, desc and publishTime unused.
         */
        @SerializedName("title")
        public String title;
        @SerializedName("share_count")
        public int shareCount;
        @SerializedName("wide")
        public int wide;
        @SerializedName("hight")
        public int hight;
        @SerializedName("comment_count")
        public int commentCount;
        @SerializedName("group_id")
        public long groupId;
        @SerializedName("user_id")
        public long userId;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("cp")
        public String cp;
        /**
         * Defaults to true when the JSON has no "is_shareable"; buildXiguaExt passes it into the
         * share data.
         */
        @SerializedName("is_shareable")
        public boolean isShareable = true;
        @SerializedName("category")
        public String category;
        @SerializedName("cp_name")
        public String cpName;
        @SerializedName("duration")
        public String duration;
        @SerializedName("desc")
        public String desc;
        @SerializedName("play_count")
        public String playCount;
        /**
         * buildXiguaExt uses it only when its own likeCount argument is empty.
         */
        @SerializedName("like_count")
        public String likeCount;
        @SerializedName("share_url")
        public String shareUrl;
        @SerializedName("share_url_icon")
        public String shareUrlIcon;
        @SerializedName("publish_time")
        public int publishTime;
        @SerializedName("author_id")
        public String authorId;
        @SerializedName("author_name")
        public String authorName;
        @SerializedName("author_avatar")
        public String authorAvatar;
        @SerializedName("fans_count")
        public int fansCount;
        @SerializedName("video_count")
        public int VideoCount;
    }
}
