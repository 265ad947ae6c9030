/*
 * Gson fills these fields from a comment reply's JSON through the @SerializedName keys, so
 * renaming a Java field does no harm, but changing a key string breaks parsing. The class adds
 * these comment fields on top of SmallVideoResponseEntity, each with a plain getter and setter.
 */
package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;

public class CommentLikeEntity extends SmallVideoResponseEntity {

    /**
     * message : success
     * digg_count : 2
     * comment_id : 123456
     * user_bury : 0
     * user_digg : 0
     * stable : true
     */

    @SerializedName("message")
    private String message;
    @SerializedName("digg_count")
    private int diggCount;
    @SerializedName("comment_id")
    private long commentId;
    @SerializedName("user_bury")
    private int userBury;
    @SerializedName("user_digg")
    private int userDigg;
    @SerializedName("stable")
    private boolean stable;
    /**
     * errno is not in the sample reply above. When a key is missing, Gson leaves the field at its
     * default, which is 0 for ints and false for booleans.
     */
    @SerializedName("errno")
    private int errno;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getUserBury() {
        return userBury;
    }

    public void setUserBury(int userBury) {
        this.userBury = userBury;
    }

    public int getUserDigg() {
        return userDigg;
    }

    public void setUserDigg(int userDigg) {
        this.userDigg = userDigg;
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    /**
     * Gson matches fields by annotation, not by declaration order, so declaring bury_count after
     * the accessors changes nothing.
     */
    @SerializedName("bury_count")
    private int burryCount;

    public int getBurryCount() {
        return burryCount;
    }

    public void setBurryCount(int burryCount) {
        this.burryCount = burryCount;
    }
}
