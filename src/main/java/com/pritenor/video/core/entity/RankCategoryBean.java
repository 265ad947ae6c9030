package com.pritenor.video.core.entity;

import java.util.List;

/**
 * One rank category of the rank page's config: its title, the value sent to the server and its
 * sub-rank names.
 */
public class RankCategoryBean {
    private String name;
    private String value;
    private List<String> rankings;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<String> getRankings() {
        return rankings;
    }
}
