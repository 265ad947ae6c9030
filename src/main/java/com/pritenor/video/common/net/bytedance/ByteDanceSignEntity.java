/*
 * Pairs the common result envelope with the signature, timestamp and nonce found under the
 * answer's data field.
 */
package com.pritenor.video.common.net.bytedance;

import com.pritenor.video.common.net.ResponseEntity;

/**
 * The answer of huoshan/signature.
 */
public class ByteDanceSignEntity extends ResponseEntity {
    private ByteDanceSign data;

    public ByteDanceSign getData() {
        return data;
    }
}
