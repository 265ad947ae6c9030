package com.pritenor.video.feature.mine.history.entity;

/**
 * A day group of the play history: 0 today, 1 within a week, 2 earlier.
 */
public class HistoryGroup {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
