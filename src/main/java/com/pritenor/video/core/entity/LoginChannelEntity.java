/*
 * Holds a title, a Bitmap and an int channel, all set together in the constructor. Each setter
 * returns this so values can be changed in a chained call.
 */
package com.pritenor.video.core.entity;

import android.graphics.Bitmap;

public class LoginChannelEntity {
    private String title;
    private Bitmap bitmap;
    /**
     * Plain int value, stored without any range check.
     */
    private int channel;

    public LoginChannelEntity(String title, Bitmap bitmap, int channel) {
        this.title = title;
        this.bitmap = bitmap;
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public LoginChannelEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public LoginChannelEntity setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public int getChannel() {
        return channel;
    }

    public LoginChannelEntity setChannel(int channel) {
        this.channel = channel;
        return this;
    }
}
