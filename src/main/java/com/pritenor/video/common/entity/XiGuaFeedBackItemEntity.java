package com.pritenor.video.common.entity;

import java.io.Serializable;

/**
 * One reason the user can pick when disliking an open-platform video.
 */
public class XiGuaFeedBackItemEntity implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
