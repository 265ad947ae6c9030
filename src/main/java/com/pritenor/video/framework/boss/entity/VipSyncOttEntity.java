/*
 * An answer carrying only the common ResponseEntity fields, adding none.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;

public class VipSyncOttEntity extends ResponseEntity {
}
