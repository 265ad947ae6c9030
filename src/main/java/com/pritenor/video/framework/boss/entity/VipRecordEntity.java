/*
 * Read-only model of the purchase list: ResponseEntity envelope plus data holding the records;
 * field names mirror the JSON keys.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;
import java.util.List;

/**
 * The purchase history: create_time in seconds, totalcost in fen.
 */
public class VipRecordEntity extends ResponseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null or empty when there is no history.
         */
        private List<RecordBean> record;

        public List<RecordBean> getRecord() {
            return record;
        }

        public static class RecordBean {
            /**
             * Seconds; multiply by 1000 for Java millisecond times, e.g. 1600000000 becomes
             * 1600000000000.
             */
            private long create_time;
            private String product;
            /**
             * Text, so it needs parsing before arithmetic.
             */
            private String totalcost;

            public long getCreate_time() {
                return create_time;
            }

            public String getProduct() {
                return product;
            }

            public String getTotalcost() {
                return totalcost;
            }
        }
    }
}
