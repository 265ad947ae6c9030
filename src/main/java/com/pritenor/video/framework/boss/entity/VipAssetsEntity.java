/*
 * Response entity for VIP assets: the inherited response fields plus a nested data object holding
 * duetime, expires and uid as longs.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;

public class VipAssetsEntity extends ResponseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private long duetime;
        private long expires;
        private long uid;

        public long getDuetime() {
            return duetime;
        }

        /**
         * Setters take an int and widen it into the long field, so a value set here must fit the
         * int range: 1700000000 fits, 5000000000 cannot be passed.
         */
        public void setDuetime(int duetime) {
            this.duetime = duetime;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(int expires) {
            this.expires = expires;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
