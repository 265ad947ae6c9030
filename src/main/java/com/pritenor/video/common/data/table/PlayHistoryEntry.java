/*
 * Holds one play-history entry together with sync bookkeeping (user id, sync flag, operation type)
 * and list-UI state such as the checked flag and group. Because it is Serializable, the object can
 * be passed whole between components. compareTo gives a most-recent-first order for sorting
 * history lists, and toString covers only the row data.
 */
package com.pritenor.video.common.data.table;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pritenor.video.framework.entity.BaseEntity;

import java.io.Serializable;

/**
 * Play-history row matching VideoTable.HistoryColums, which has no columns for isPlayComplete,
 * isChecked, groupName or groupId. Identity is the eid, used by equals and, after last_play_time, by compareTo.
 */
public class PlayHistoryEntry extends BaseEntity implements Serializable,Comparable {
    /**
     * Selectors for which entries a query returns: all of them, only those added or updated, or
     * only those deleted.
     */
    public static final int QUERY_TYPE_ALL = 0;
    public static final int QUERY_TYPE_ADD_AND_UPDATE = 1;
    public static final int QUERY_TYPE_DEL = 2;
    /**
     * Values for optType. Since OPT_ADD_OR_UPDATE is 0, which is also the int default, a newly
     * built entry already counts as add-or-update.
     */
    public static final int OPT_ADD_OR_UPDATE = 0;
    public static final int OPT_DEL = 1;
    private int _id;
    private String eid;
    private String vid;
    private String video_uri;
    private String title;
    private String sub_title;
    private int sub_value;
    private int update_num;
    private int total_num;
    private String update_date;
    private String category;
    private String resolution;
    private String cp;
    private String ref;
    private String poster;
    private int offset;
    /**
     * The primary sort key in compareTo; larger values sort earlier.
     */
    private long last_play_time;
    private int play_count;
    private int duration;
    private boolean isPlayComplete;
    private String usrId;
    private boolean isSync;
    /**
     * Holds OPT_ADD_OR_UPDATE or OPT_DEL, and is stored in the history column named "opt".
     */
    private int optType;
    private boolean isChecked;
    private String groupName; // 数据所在分组的名称
    private int groupId; // 数据所在分组的id

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPlayComplete() {
        return isPlayComplete;
    }

    public void setPlayComplete(boolean playComplete) {
        isPlayComplete = playComplete;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * 获取播放历史的资源eid
     */
    public String getEid() {
        return eid;
    }

    public void setEid (String eid){
        this.eid = eid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVideo_uri() {
        return video_uri;
    }

    public void setVideo_uri(String video_uri) {
        this.video_uri = video_uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public int getSub_value() {
        return sub_value;
    }

    public void setSub_value(int sub_value) {
        this.sub_value = sub_value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getLast_play_time() {
        return last_play_time;
    }

    public void setLast_play_time(long last_play_time) {
        this.last_play_time = last_play_time;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getUpdate_num() {
        return update_num;
    }

    public void setUpdate_num(int update_num) {
        this.update_num = update_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    /**
     * Orders newest first by last_play_time, e.g. 2000 sorts before 1000. Equal times are ordered
     * by eid, null first; entries compare as 0 only when both time and eid match.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // Any other argument type compares as 0, so mixing types in a sorted collection treats
        // them as ties.
        if (o instanceof PlayHistoryEntry) {
            PlayHistoryEntry addsHistory = (PlayHistoryEntry) o;
            long otherTime = addsHistory.getLast_play_time();
            if (getLast_play_time() != otherTime) {
                return getLast_play_time() > otherTime ? -1 : 1;
            }

            // Quick exit when both times and a non-empty eid match; otherwise the code falls
            // through to compare the eids.
            if (!TextUtils.isEmpty(eid) && eid.equals(addsHistory.getEid())) {
                return 0;
            }
            // Equal play times fall back to the eid, with a null eid first.
            String otherEid = addsHistory.getEid();
            // Handles nulls before String.compareTo, which would fail on them: both null gives 0,
            // a null on this side gives -1, and a null only on the other side gives 1. An empty
            // eid is not null, so it goes on to compareTo and sorts before "a".
            if (eid == null || otherEid == null) {
                return eid == null ? (otherEid == null ? 0 : -1) : 1;
            }
            // Plain lexicographic order, so for equal times "abc" comes before "abd".
            return eid.compareTo(otherEid);
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // An entry whose eid is null or empty is unequal to every object, including itself;
        // last_play_time and the other fields are ignored here.
        if (obj instanceof PlayHistoryEntry) {
            if (!TextUtils.isEmpty(eid)) {
                return eid.equals( ((PlayHistoryEntry)obj).getEid());
            }
        }
        return false;
    }

    /**
     * usrId, isSync, optType, isChecked, groupName and groupId are left out of the output.
     */
    @Override
    public String toString() {
        return "PlayHistoryEntry{" +
                "_id=" + _id +
                ", eid='" + eid + '\'' +
                ", vid='" + vid + '\'' +
                ", video_uri='" + video_uri + '\'' +
                ", title='" + title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", sub_value=" + sub_value +
                ", update_num=" + update_num +
                ", total_num=" + total_num +
                ", update_date='" + update_date + '\'' +
                ", category='" + category + '\'' +
                ", resolution='" + resolution + '\'' +
                ", cp='" + cp + '\'' +
                ", ref='" + ref + '\'' +
                ", poster='" + poster + '\'' +
                ", offset=" + offset +
                ", last_play_time=" + last_play_time +
                ", play_count=" + play_count +
                ", duration=" + duration +
                ", isPlayComplete=" + isPlayComplete +
                '}';
    }

}
