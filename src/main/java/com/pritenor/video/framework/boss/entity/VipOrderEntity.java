/*
 * Read-only model of an order answer: ResponseEntity envelope plus data holding a list of orders.
 * No key annotations, so each JSON key must match its field name exactly, including case.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;
import java.util.List;

/**
 * A created order: data.order holds the orders to pay, the first one is used.
 */
public class VipOrderEntity extends ResponseEntity {
    /**
     * Null when the server returns no data, so callers check it before getOrder.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A list even though one order is used; it may be null or empty, so check before taking
         * element 0.
         */
        private List<OrderBean> order;

        public List<OrderBean> getOrder() {
            return order;
        }

        public static class OrderBean {
            /**
             * Both times are kept as text, not parsed into numbers or dates.
             */
            private String createTime;
            private String expireTime;
            private String locale;
            private String marketType;
            private String msgId;
            private String orderDesc;
            /**
             * The only numeric field here; 0 when the key is missing, which cannot be told apart
             * from a zero fee.
             */
            private long orderFee;
            /**
             * Id of the created order, kept as text.
             */
            private String orderId;
            private String region;
            private String returnUrl;
            private String sender;
            private String senderSign;
            private String xiaomiId;
            private String notifyUrl;

            public String getCreateTime() {
                return createTime;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public String getLocale() {
                return locale;
            }

            public String getMarketType() {
                return marketType;
            }

            public String getMsgId() {
                return msgId;
            }

            public String getOrderDesc() {
                return orderDesc;
            }

            public long getOrderFee() {
                return orderFee;
            }

            public String getOrderId() {
                return orderId;
            }

            public String getRegion() {
                return region;
            }

            public String getReturnUrl() {
                return returnUrl;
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

            public String getNotifyUrl() {
                return notifyUrl;
            }
        }
    }
}
