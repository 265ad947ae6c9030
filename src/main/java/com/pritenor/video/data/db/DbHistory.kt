/*
 * Maps a watch-history record onto a SabresObject, storing the video id, last update time in epoch
 * milliseconds, playback position and a JSON copy of the video through keyed put and get calls.
 * The companion functions build or change records from CommonVideoHistory values, stamp lastUpdate
 * with the current clock and pass them to the background save or delete calls. query returns a
 * SabresQuery for reading records back.
 */
package com.pritenor.video.data.db

import com.pritenor.video.data.models.CommonVideoHistory
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.util.JsonUtil
import com.sabres.SabresObject
import com.sabres.SabresQuery

class DbHistory : SabresObject() {

    var videoId: String
        get() = getString(VIDEO_ID)
        set(videoId) = put(VIDEO_ID, videoId)

    var lastUpdate: Long
        get() = getLong(LAST_UPDATE)
        set(lastUpdate) = put(LAST_UPDATE, lastUpdate)

    var lastPosition: Int
        get() = getInt(LAST_POSITION)
        set(lastPosition) = put(LAST_POSITION, lastPosition)

    var videoInfo: String
        get() = getString(VIDEO_INFO)
        set(videoInfo) = put(VIDEO_INFO, videoInfo)

    companion object {

        val VIDEO_ID = "video_id"
        val LAST_UPDATE = "last_update"
        val LAST_POSITION = "last_position"
        val VIDEO_INFO = "video_info"

        // Each record here leaves lastPosition unset, and its videoInfo is serialized from the
        // whole CommonVideoHistory rather than just its CommonVideo. A null commonVideo throws at
        // the !! and stops the loop, so records already passed to saveInBackground stay passed
        // while saveAllInBackground is never reached.
        fun saveHistoryList(videoList: ArrayList<CommonVideoHistory>) {
            val histories = ArrayList<DbHistory>()
            for (video in videoList) {
                val commonVideo: CommonVideo? = video.commonVideo

                val history = DbHistory()
                history.videoId = commonVideo!!.video_id
                val videoInfo = JsonUtil.getInstance().toGson(video)
                history.videoInfo = videoInfo
                history.lastUpdate = System.currentTimeMillis()
                history.saveInBackground()
                histories.add(history)
            }
            saveAllInBackground(histories)
        }

        fun saveHistory(video: CommonVideoHistory) {
            val commonVideo = video.commonVideo

            val history = DbHistory()
            history.videoId = commonVideo!!.video_id
            history.lastPosition = video.lastPosition
            val videoInfo = JsonUtil.getInstance().toGson(commonVideo)
            history.videoInfo = videoInfo
            history.lastUpdate = System.currentTimeMillis()
            history.saveInBackground()
        }

        // Changes only the position and timestamp of an existing record, so videoId and videoInfo
        // keep their stored values.
        fun updateHistory(video: CommonVideoHistory, dbHistory: DbHistory) {
            dbHistory.lastPosition = video.lastPosition
            dbHistory.lastUpdate = System.currentTimeMillis()
            dbHistory.saveInBackground()
        }

        fun deleteHistory(dbHistory: DbHistory) {
            dbHistory.deleteInBackground()
        }

        val query: SabresQuery<DbHistory>
            get() = SabresQuery.getQuery(DbHistory::class.java)
    }
}
