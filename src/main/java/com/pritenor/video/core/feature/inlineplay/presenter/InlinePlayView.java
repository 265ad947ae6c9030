/*
 * View contract that a presenter drives: start or pause playback, report a failed URI fetch, and
 * set up playback from an inline data source.
 */
package com.pritenor.video.core.feature.inlineplay.presenter;

import com.pritenor.video.core.feature.inlineplay.entity.InlineDataSource;

public interface InlinePlayView {
    /**
     * 开始播放
     */
    public void startVideo();

    /**
     * 暂停
     */
    public void pauseVideo();

    /**
     * 播放URL列表获取失败
     */
    public void getUriFailed();

    /**
     * 初始化播放
     */
    public void initPlay(InlineDataSource dataSource);

}
