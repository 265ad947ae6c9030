package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;

/**
 * The status of an order: 3 paid, 2 cancelled, anything else not settled yet.
 */
public class VipOrderStatusEntity extends ResponseEntity {
    private int status;

    public int getStatus() {
        return status;
    }
}
