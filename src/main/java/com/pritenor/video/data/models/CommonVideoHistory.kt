/*
 * Holds a video and an integer last playback position, which is zero unless the two-argument
 * constructor sets it; setLostPosition and getLastPosition write and read that same field.
 */
package com.pritenor.video.data.models

import com.pritenor.video.data.models.jsondata.common.CommonVideo

class CommonVideoHistory {
    private var commonVideo: CommonVideo? = null
    private var lastPosition: Int = 0

    constructor(video: CommonVideo) {
        this.commonVideo = video
    }

    constructor(video: CommonVideo, lastPosition: Int) {
        this.commonVideo = video
        this.lastPosition = lastPosition
    }

    fun getLastPosition(): Int {
        return lastPosition
    }

    fun setLostPosition(lastPosition: Int) {
        this.lastPosition = lastPosition
    }

    fun getCommonVideo(): CommonVideo? {
        return commonVideo
    }

    fun setCommonVideo(video: CommonVideo) {
        this.commonVideo = video
    }
}
