/*
 * Read-only model of the meta answer, with ResponseEntity envelope fields and a data object
 * holding the token and a product code list. Fields have no key annotations, so keys match field
 * names.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;
import java.util.List;

/**
 * The VIP meta: a token for the later requests and the product codes (pcodes), of which the first is used.
 */
public class VipMetaEntity extends ResponseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        /**
         * May be null or empty; callers must check before taking the first element.
         */
        private List<PcodesBean> pcodes;

        public String getToken() {
            return token;
        }

        public List<PcodesBean> getPcodes() {
            return pcodes;
        }

        public static class PcodesBean {
            private String pcode;
            private String cp;
            /**
             * Held as long, so a client id past the int range still parses.
             */
            private long clientid;
            private String redirecturl;

            public String getPcode() {
                return pcode;
            }

            public String getCp() {
                return cp;
            }

            public long getClientid() {
                return clientid;
            }

            public String getRedirecturl() {
                return redirecturl;
            }
        }
    }
}
