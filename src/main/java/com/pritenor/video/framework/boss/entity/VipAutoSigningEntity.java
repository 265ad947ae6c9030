/*
 * Read-only model of a signing answer: envelope fields come from ResponseEntity and the payload is
 * nested as data, then order. Fields have no key annotations, so each is filled from the key
 * spelled like its name.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;

/**
 * An auto-renewal signing: data.order is the deduct order to sign.
 */
public class VipAutoSigningEntity extends ResponseEntity {
    /**
     * Null when the answer has no data object, e.g. on failure, so check it before getOrder.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * May be null even when data is present; callers must check it before reading the order
         * fields.
         */
        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        /**
         * Every field is text and there are no setters, so values are used exactly as the server
         * sent them.
         */
        public static class OrderBean {
            private String extraInfo;
            private String marketDeductId;
            private String marketType;
            private String msgId;
            private String notifyUrl;
            private String orderDesc;
            private String sender;
            private String senderSign;
            private String xiaomiId;

            public String getExtraInfo() {
                return extraInfo;
            }

            public String getMarketDeductId() {
                return marketDeductId;
            }

            public String getMarketType() {
                return marketType;
            }

            public String getMsgId() {
                return msgId;
            }

            public String getNotifyUrl() {
                return notifyUrl;
            }

            public String getOrderDesc() {
                return orderDesc;
            }

            public String getSender() {
                return sender;
            }

            public String getSenderSign() {
                return senderSign;
            }

            public String getXiaomiId() {
                return xiaomiId;
            }
        }
    }
}
