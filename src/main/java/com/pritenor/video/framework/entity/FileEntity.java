package com.pritenor.video.framework.entity;

import java.io.File;

/**
 * A file to download: its URL, and where it goes (directory and name). extName tags the file for
 * its owner and is not part of the path. A download writes getCachePath() first and moves it to
 * getFilePath() when done; a zipped animation unpacks into getAnimFilePath().
 */
public class FileEntity {

    /** States of a download. */
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCEL = 2;
    public static final int STATE_FINISHED = 3;

    private final String url;
    private final String dirPath;
    private final String name;
    private final String extName;
    private long size;
    private long downloadSize;
    private int state;

    public FileEntity(String url, String dirPath, String name, String extName, long size) {
        this.url = url;
        this.dirPath = dirPath;
        this.name = name;
        this.extName = extName;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getExtName() {
        return extName;
    }

    public String getFilePath() {
        return dirPath + File.separator + name;
    }

    public String getCachePath() {
        return getFilePath() + ".tmp";
    }

    public String getAnimFilePath() {
        return getFilePath() + "_anim";
    }

    /** The animation's Lottie JSON and its images folder inside getAnimFilePath(). */
    public String getJsonFilePath() {
        return getAnimFilePath() + File.separator + "data.json";
    }

    public String getFilePathSubImgs() {
        return getAnimFilePath() + File.separator + "images";
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
