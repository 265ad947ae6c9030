package com.pritenor.video.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The animated ad of a banner card ("dyna_info"): type 1 a side ad, 2 a comment stream, with its
 * icon, title and comments.
 */
public class DynaInfo implements Serializable {
    private int type;
    private String icon;
    private String title;
    private List<String> comment;

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getComment() {
        return comment;
    }
}
