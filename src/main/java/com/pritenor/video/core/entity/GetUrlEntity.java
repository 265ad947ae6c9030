/*
 * Response whose public data field holds a Data object exposing one target string through
 * getTarget.
 */
package com.pritenor.video.core.entity;

import com.pritenor.video.common.net.ResponseEntity;

public class GetUrlEntity extends ResponseEntity {

    public Data data;

    public class Data {
        String target;

        public String getTarget() {
            return target;
        }
    }
}
