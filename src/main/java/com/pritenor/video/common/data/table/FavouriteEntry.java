/*
 * Serializable data holder for one favourite record: an item id (eid), the owning user_id, display
 * data such as title, poster, episode counts and score, and the upload flag and save time. Each
 * field has a plain getter and setter, and toString prints every field. The nested
 * FavouriteUploadEntry pairs an id with an integer action.
 */
package com.pritenor.video.common.data.table;

import com.pritenor.video.framework.entity.BaseEntity;

import java.io.Serializable;

/**
 * 收藏信息
 */

public class FavouriteEntry extends BaseEntity implements Serializable {
    /**
     * Row id, exposed through get_id and set_id.
     */
    private int _id;
    private String user_id;
    private String eid;
    private String title;
    private String sub_title;
    private String category;
    private String poster;
    private int update_num;
    private int total_num;
    private String update_date;
    /**
     * Held as a float, so toString prints it in Java float form, such as 8.5.
     */
    private float score;
    private String duration_text; // 时长
    /**
     * Kept as text rather than a number, so any formatting is preserved as stored.
     */
    private String play_count;  // 播放次数
    private String cp;
    private String target;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * An int flag rather than a boolean, so values other than 0 and 1 are possible.
     */
    private int uploaded;  // 是否上传了
    /**
     * A long count held as given. Nothing here sets or converts it.
     */
    private long save_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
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

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getSave_time() {
        return save_time;
    }

    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getDuration_text() {
        return duration_text;
    }

    public void setDuration_text(String duration_text) {
        this.duration_text = duration_text;
    }

    public String getPlay_count() {
        return play_count;
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    @Override
    public String toString() {
        // Null string fields print as 'null' inside the quotes, and numeric fields print unquoted.
        return "FavouriteEntry{" +
                "_id=" + _id +
                ", user_id='" + user_id + '\'' +
                ", eid='" + eid + '\'' +
                ", title='" + title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", category='" + category + '\'' +
                ", poster='" + poster + '\'' +
                ", update_num=" + update_num +
                ", total_num=" + total_num +
                ", update_date='" + update_date + '\'' +
                ", score=" + score +
                ", uploaded=" + uploaded +
                ", save_time=" + save_time +
                ", duration_text='" + duration_text + '\'' +
                ", play_count='" + play_count + '\'' +
                ", cp='" + cp + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    /**
     * Holds an id paired with an integer action. The getter and setter are named Eid but read and
     * write the field named id, so anything that maps fields by name sees "id".
     */
    public static class FavouriteUploadEntry{
        private String id;
        /**
         * A plain int. Nothing in this class restricts its values.
         */
        private int action;

        public String getEid() {
            return id;
        }

        public void setEid(String eid) {
            this.id = eid;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

    }
}
