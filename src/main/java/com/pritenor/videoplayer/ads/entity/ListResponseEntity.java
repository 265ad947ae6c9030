/*
 * Generic list response built on ResponseEntity; data starts as an immutable empty list until
 * something replaces it, and getData returns the field as held.
 */
package com.pritenor.videoplayer.ads.entity;

import com.pritenor.video.common.net.ResponseEntity;

import java.util.Collections;
import java.util.List;

public class ListResponseEntity<T> extends ResponseEntity {

    private List<T> data = Collections.emptyList();

    public List<T> getData() {
        return data;
    }
}
