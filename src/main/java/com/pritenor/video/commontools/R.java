package com.pritenor.video.commontools;

/**
 * 资源索引
 */
public final class R {
    private R() {

    }

}
