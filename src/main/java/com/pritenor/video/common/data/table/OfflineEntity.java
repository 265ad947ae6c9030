/*
 * Holds one offline video download as a mutable record, and its field names match the columns in
 * VideoTable.OfflineColumes (index goes to download_index). Most setters return this so calls can
 * chain, but setIndex, setSegmentCount and setVideoOrientation return void and end a chain.
 * createInstance builds a fresh entry from a media item and one of its episodes, and uses
 * buildPosterJson to pack two poster URLs into one string. reset later puts the download-related
 * fields back to their pending values, so the same entry can be downloaded again while its
 * descriptive fields stay as they are.
 */
package com.pritenor.video.common.data.table;

import com.pritenor.video.GlobalGson;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.framework.utils.TxtUtils;

import org.json.JSONObject;

public class OfflineEntity {
    private String _id = null;
    private String eid = "";// 视频eid
    private String title = "";// 视频名称
    private String vid = "";// 视频vid
    private String subTitle = "";// 视频分集名称
    private String subValue = "";// 视频分集信息 json
    private String poster = "";// 视频海报，可为 json {"episode_poster":"xxx.jpg", "media_poster":"xxx.jpg"}
    private String cp = "";// 视频视源信息
    private String dateTime = "";// 视频添加时间
    private String localDir = "";// 视频本地目录
    private String localPath = "";// 视频本地路径
    /**
     * Default of "1" applies only to entries built with new; createInstance always overwrites it,
     * with "2" when the episode has no clarity value.
     */
    private String quality = "1";// 视频清晰度
    private String createTime = "";// 视频创建时间
    /**
     * Stays -1 until something sets it: createInstance sets 0, and reset sets
     * OfflineConstants.STATUS_PENDING.
     */
    private int downloadStatus = -1;//视频下载状态
    private String downloadUrl = "";//视频下载地址
    /**
     * The three Long fields stay null until set, and toString then prints the text "null" for
     * them.
     */
    private Long dateInt = null;// 视频添加时间戳
    private Long currentBytes = null;// 当前已下载字节数
    private Long totalBytes = null;//视频总字节数
    /**
     * Next segment to fetch, which reset puts back to 0; segmentCount is left untouched by reset.
     */
    private int index = 0; //m3u8 资源需要下载的 ts 文件索引
    private int segmentCount = 0; //m3u8 资源的分片总数
    private String vendorName = ""; //视频下载供应商的名字
    private String vendorDownloadId = ""; //视频由供应商生成的 id

    /**
     * m3u8 切片请求的请求头
     */
    private String headers = "";

    private int videoType; //视频类型
    private String action = "";// 视频跳转链接

    private String failedCps = ""; //m3u8 视频切片下载失败的源

    /**
     * Has no initializer, so it is 0 until set; reset sets it to OfflineConstants.DOWN_ID_PENDING.
     */
    private long downloadFlag;
    private String category;

    /**
     * 视频方向
     */
    private int videoOrientation;

    public String getEid() {
        return eid;
    }

    public OfflineEntity setEid(String eid) {
        this.eid = eid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public OfflineEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getVid() {
        return vid;
    }

    public OfflineEntity setVid(String vid) {
        this.vid = vid;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public OfflineEntity setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public String getSubValue() {
        return subValue;
    }

    public OfflineEntity setSubValue(String subValue) {
        this.subValue = subValue;
        return this;
    }

    public String getPoster() {
        return poster;
    }

    public OfflineEntity setPoster(String poster) {
        this.poster = poster;
        return this;
    }

    public String getCp() {
        return cp;
    }

    public OfflineEntity setCp(String cp) {
        this.cp = cp;
        return this;
    }

    public String getDateTime() {
        return dateTime;
    }

    public OfflineEntity setDateTime(String dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public Long getDateInt() {
        return dateInt;
    }

    public OfflineEntity setDateInt(Long dateInt) {
        this.dateInt = dateInt;
        return this;
    }

    public Long getCurrentBytes() {
        return currentBytes;
    }

    public OfflineEntity setCurrentBytes(Long currentBytes) {
        this.currentBytes = currentBytes;
        return this;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public OfflineEntity setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    public String getLocalDir() {
        return localDir;
    }

    public OfflineEntity setLocalDir(String localDir) {
        this.localDir = localDir;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public OfflineEntity setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public String getQuality() {
        return quality;
    }

    public OfflineEntity setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public OfflineEntity setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public OfflineEntity setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public OfflineEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public String getVendorName() {
        return vendorName;
    }

    public OfflineEntity setVendorName(String vendorName) {
        this.vendorName = vendorName;
        return this;
    }

    public String getVendorDownloadId() {
        return vendorDownloadId;
    }

    public OfflineEntity setVendorDownloadId(String vendorDownloadId) {
        this.vendorDownloadId = vendorDownloadId;
        return this;
    }

    public String getHeaders() {
        return headers;
    }

    public OfflineEntity setHeaders(String headers) {
        this.headers = headers;
        return this;
    }

    public int getVideoType() {
        return videoType;
    }

    public OfflineEntity setVideoType(int videoType) {
        this.videoType = videoType;
        return this;
    }

    public String getAction() {
        return action;
    }

    public OfflineEntity setAction(String action) {
        this.action = action;
        return this;
    }

    public String getFailedCps() {
        return failedCps;
    }

    public OfflineEntity setFailedCps(String failedCps) {
        this.failedCps = failedCps;
        return this;
    }

    public long getDownloadFlag() {
        return downloadFlag;
    }

    public OfflineEntity setDownloadFlag(long downloadFlag) {
        this.downloadFlag = downloadFlag;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public OfflineEntity setCategory(String category) {
        this.category = category;
        return this;
    }

    public int getVideoOrientation() {
        return videoOrientation;
    }

    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    /**
     * Both arguments are dereferenced without checks, so neither may be null. For the same reason
     * the chosen title and episode.name must be non-null, because replaceAll is called on them
     * further down.
     */
    public static OfflineEntity createInstance(MediaData.Media media, MediaData.Episode episode) {
        OfflineEntity entity = new OfflineEntity();
        // When videoType is 1 the episode is the whole item, so its id and name become eid and
        // title, and its imageUrl fills both poster slots.
        if (1 == media.videoType){
            // 播放单个视频
            entity.eid = episode.id;
            entity.title = episode.name;
            entity.poster = buildPosterJson(episode.imageUrl,episode.imageUrl);
        }else {
            entity.eid = media.id;
            entity.title = media.title;
            entity.poster = buildPosterJson(media.poster,episode.himage_url);
        }
        entity.vid = episode.id;
        entity.subTitle = episode.name;
        // Keeps the whole episode as a Gson JSON string, so its details can be read back later
        // without another lookup.
        entity.subValue = GlobalGson.get().toJson(episode, MediaData.Episode.class);
        entity.action = episode.target;
        // Falls back to "2" when episode.downloadClarityData is empty according to
        // TxtUtils.isEmpty.
        entity.quality = TxtUtils.isEmpty(episode.downloadClarityData) ? "2" : episode.downloadClarityData;
        // Creation time is stored as epoch milliseconds in decimal text, e.g. "1700000000000".
        entity.createTime = String.valueOf(System.currentTimeMillis());
        entity.downloadStatus = 0;
        entity.category = media.category;
        entity.videoType = media.videoType;
        // The colon becomes the full-width colon U+FF1A, and each slash and backslash is removed
        // ("\\\\" is the regex for one backslash). For example, "A/B:C" becomes "AB：C".
        entity.title = entity.title.replaceAll(":", "\uFF1A").replaceAll("/", "").replaceAll("\\\\", "");
        entity.subTitle = entity.subTitle.replaceAll(":", "\uFF1A").replaceAll("/", "").replaceAll("\\\\", "");
        entity.videoOrientation = media.videoOrientation;
        return entity;
    }

    /**
     * The result is either mediaPoster as it stands or a JSON object with keys media_poster and
     * episode_poster. For example, ("m.jpg", "") gives
     * {"media_poster":"m.jpg","episode_poster":"m.jpg"}, while ("", "e.jpg") gives "".
     */
    private static String buildPosterJson(String mediaPoster, String episodePoster) {
        // A missing episode poster borrows the media poster, so the JSON branch still runs
        // whenever only the episode image is absent.
        if (TxtUtils.isEmpty(episodePoster)) {
            episodePoster = mediaPoster;
        }
        // When the media poster is empty, its own value is returned, so a present episode poster
        // is dropped in this case.
        if (TxtUtils.isEmpty(mediaPoster) || TxtUtils.isEmpty(episodePoster)) {
            return mediaPoster;
        } else {
            // JSONObject.put declares the checked JSONException, which is why the try is needed;
            // on any failure the plain media poster is returned instead.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("media_poster", mediaPoster);
                jsonObject.put("episode_poster", episodePoster);
                return jsonObject.toString();
            }catch (Exception e){
                e.printStackTrace();
                return mediaPoster;
            }
        }
    }

    /**
     * Clears vendor, source, URL, local paths and failed sources, resets the segment index, and
     * sets the flag and status to pending. The byte counters, segmentCount, headers and all
     * descriptive fields are left as they are.
     */
    public void reset(){
        setIndex(0);
        setVendorDownloadId("");
        setVendorName("");
        setCp("");
        setDownloadFlag(OfflineConstants.DOWN_ID_PENDING);
        setDownloadUrl("");
        setDownloadStatus(OfflineConstants.STATUS_PENDING);
        setLocalDir("");
        setLocalPath("");
        setFailedCps("");
    }
    /**
     * The label reads "OfflineDBBean", and index, segmentCount, category, failedCps and
     * videoOrientation are left out of the output.
     */
    @Override
    public String toString() {
        return "OfflineDBBean{" +
                "_id='" + _id + '\'' +
                ", eid='" + eid + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", subValue='" + subValue + '\'' +
                ", poster='" + poster + '\'' +
                ", cp='" + cp + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", dateInt='" + dateInt + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", currentBytes='" + currentBytes + '\'' +
                ", totalBytes='" + totalBytes + '\'' +
                ", localDir='" + localDir + '\'' +
                ", localPath='" + localPath + '\'' +
                ", quality='" + quality + '\'' +
                ", createTime='" + createTime + '\'' +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", vendorName='" + vendorName + '\'' +
                ", vendorDownloadId='" + vendorDownloadId + '\'' +
                ", downloadFlag='" + downloadFlag + '\'' +
                ", headers='" + headers + '\'' +
                ", videoType='" + videoType + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
