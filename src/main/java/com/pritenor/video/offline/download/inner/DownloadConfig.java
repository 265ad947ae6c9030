/*
 * Holds download tuning values (how many downloads run at once, how many retries are allowed and
 * how often progress is refreshed). Each value starts from a default and changes only through a
 * setter that silently ignores out-of-range input.
 */
package com.pritenor.video.offline.download.inner;

/**
 * @ClassName: DownloadConfig
 * @Description: 下载功能相关配置
 */
public class DownloadConfig {
    /**
     * 同时下载的最大线程数,不允许设置 <= 0
     */
    private int maxThreadNum = DEFAULT_MAX_THREAD_NUM;
    private static final int DEFAULT_MAX_THREAD_NUM = 1;
    /**
     * 默认最大重试次数
     */
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;
    /**
     * 下载进度刷新时间间隔
     */
    private int progressUpdateInterval = DEFAULT_PROGRESS_UPDATE_INTERVAL;
    private static final int DEFAULT_PROGRESS_UPDATE_INTERVAL = 1500;

    /**
     * Values of zero or less are dropped and the previous value stays, so setMaxThreadNum(0)
     * leaves the default of 1.
     */
    public void setMaxThreadNum(int maxThreadNum) {
        if (maxThreadNum <= 0) {
            return;
        }
        this.maxThreadNum = maxThreadNum;
    }


    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    /**
     * Same rule as the thread count: zero or a negative count is ignored.
     */
    public void setMaxRetryCount(int maxRetryCount) {
        if (maxRetryCount <= 0) {
            return;
        }
        this.maxRetryCount = maxRetryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Unlike the other setters, zero is accepted here; only negative values are ignored.
     */
    public void setProgressUpdateInterval(int progressUpdateInterval) {
        if (progressUpdateInterval < 0) {
            return;
        }
        this.progressUpdateInterval = progressUpdateInterval;
    }

    public int getProgressUpdateInterval() {
        return progressUpdateInterval;
    }

}
