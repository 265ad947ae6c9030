/*
 * Maps a delete-comment reply's JSON onto fields through @SerializedName, on top of what
 * SmallVideoResponseEntity holds, with plain getters and setters.
 */
package com.pritenor.video.feature.smallvideo.data;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;

public class DeleteCommentEntity extends SmallVideoResponseEntity {


    /**
     * req_id : 20170703090616010039116086205602
     * ret : 1
     * group_id : 6435986026715898114
     */

    @SerializedName("req_id")
    private String reqId;
    @SerializedName("ret")
    private int ret;
    /**
     * group_id is a long because 19-digit ids like the sample's exceed the int limit of 2147483647
     * but fit under the long limit of about 9.22e18. req_id stays a String because its 32-digit
     * sample fits neither type.
     */
    @SerializedName("group_id")
    private long groupId;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Maps a nested object of three long ids. The outer class declares no field of this type, so
     * parsing the outer reply does not fill it.
     */
    public static class Data {

        /**
         * dongtai_id : 6435823105579559170
         * dongtai_comment_id : 6435911858623664386
         * reply_dongtai_id : 0
         */

        @SerializedName("dongtai_id")
        private long dongtaiId;
        @SerializedName("dongtai_comment_id")
        private long dongtaiCommentId;
        @SerializedName("reply_dongtai_id")
        private long replyDongtaiId;

        public long getDongtaiId() {
            return dongtaiId;
        }

        public void setDongtaiId(long dongtaiId) {
            this.dongtaiId = dongtaiId;
        }

        public long getDongtaiCommentId() {
            return dongtaiCommentId;
        }

        public void setDongtaiCommentId(long dongtaiCommentId) {
            this.dongtaiCommentId = dongtaiCommentId;
        }

        public long getReplyDongtaiId() {
            return replyDongtaiId;
        }

        public void setReplyDongtaiId(long replyDongtaiId) {
            this.replyDongtaiId = replyDongtaiId;
        }
    }
}
