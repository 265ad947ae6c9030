/*
 * Saves each tab's video feed as SabresObject rows holding tab id, video id, a numeric position
 * and the page entry serialized to JSON, capped at AppConfig's maximum video count.
 * saveHotVideoList first gets a count for the tab. With a header it deletes any overflow and then
 * prepends through doSaveHotVideoListHeader; otherwise it appends only as many entries as still
 * fit through doSaveHotVideoListTail. Both helpers fetch one existing row to get a base index,
 * then turn only "video" cards into rows and save them together. Each step runs inside the
 * previous step's callback, so the steps always run in this order.
 */
package com.pritenor.video.data.db

import b.a.c
import com.pritenor.video.AppConfig
import com.pritenor.video.data.models.jsondata.VideoList
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.util.MJson
import com.sabres.SabresException
import com.sabres.SabresObject
import com.sabres.SabresQuery
import com.sabres.g
import com.sabres.m
import com.sabres.s

/**
 * One stored feed entry; its properties read and write the record fields named by the companion
 * keys.
 */
class DbVideoList : SabresObject() {

    companion object {

        /**
         * Field names shared by the property accessors below and by every query filter or sort in
         * the companion.
         */
        val TAB_ID = "tab_id"
        val VIDEO_ID = "video_id"
        val VIDEO_INDEX = "video_index"
        val VIDEO_INFO = "video_info"

        /**
         * Entry point for every query here, so all reads and deletes work on this class's rows.
         */
        fun getQuery(): SabresQuery<DbVideoList> {
            return SabresQuery.getQuery(DbVideoList::class.java)
        }

        /**
         * addHeader picks the path: true trims then prepends, false appends into remaining
         * capacity. Nothing runs when page_data is null, but data itself must be non-null or the
         * !! throws.
         */
        fun saveHotVideoList(videoList: VideoList, tabId: String, addHeader: Boolean) {
            val pageData = videoList.data!!.page_data
            if (pageData != null) {
                getQuery()
                        .a(TAB_ID, tabId)
                        .a(object : g{
                            override fun done(count: Long?, e: SabresException?) {
                                if (addHeader) {
                                    // Example: 95 stored, 10 incoming, max 100 gives 5, so 5 rows
                                    // are fetched and deleted before the new page is written.
                                    val deleteCount = count!! + pageData.size - AppConfig.Companion.getMaxVideoCount()
                                    if (deleteCount > 0) {
                                        // 超出数量上限时先删除多余的数据
                                        getQuery()
                                                .a(TAB_ID, tabId)
                                                .b(VIDEO_INDEX)
                                                .a(deleteCount.toInt())
                                                .a(object : s<DbVideoList>{
                                                    override fun done(list: MutableList<DbVideoList>?, e: SabresException?) {
                                                        // Only this deletion's callback starts the header
                                                        // save, so the insert never runs ahead of the trim.
                                                        SabresObject.deleteAllInBackground(list,
                                                                object : m{
                                                                    override fun done(e: SabresException?) {
                                                                        doSaveHotVideoListHeader(tabId, pageData)
                                                                    }
                                                                }
                                                        )
                                                    }
                                                })
                                    } else {
                                        doSaveHotVideoListHeader(tabId, pageData)
                                    }
                                } else {
                                    // Example: max 100, 95 stored gives 5 free slots. At 100 or
                                    // more stored the result is 0 or negative and the page is
                                    // dropped.
                                    val tailCount = AppConfig.Companion.getMaxVideoCount() - count!!
                                    if (tailCount > 0) {
                                        doSaveHotVideoListTail(tabId, pageData, tailCount.toInt())
                                    }
                                }
                            }
                        })
            }
        }

        private fun doSaveHotVideoListTail(tabId: String, pageData: List<CommonPageVideo>, tail: Int) {

            // Clamps the slot count to the page size so the loop below never indexes past
            // pageData.
            var tailVar = tail
            if (pageData.size < tail) {
                tailVar = pageData.size
            }
            getQuery()
                    .a(TAB_ID, tabId)
                    .b(VIDEO_INDEX)
                    .a(1)
                    .a(object : s<DbVideoList>{
                        override fun done(list: MutableList<DbVideoList>?, e: SabresException?) {

                            if (e == null) {
                                var videoIndex = 0L
                                // With no row back, or an unexpected size, numbering starts at 0;
                                // otherwise it continues one past the fetched row's index.
                                if (list != null && list.size == 1) {
                                    videoIndex = list.get(0).videoIndex + 1
                                }
                                val videoList = mutableListOf<DbVideoList>()

                                // t counts every page position, including skipped non-video cards,
                                // so stored indices can have gaps. Example: base 42, a non-video
                                // card at t=1 leaves 43 unused.
                                for (t in 0..tailVar-1) {
                                    val pageVideo = pageData.get(t)
                                    if ("video".equals(pageVideo.card_type)) {
                                        // Assumes a "video" card's first card_data element is a
                                        // CommonVideo; anything else throws ClassCastException.
                                        val video = pageVideo.card_data.get(0) as CommonVideo
                                        var videoElement = DbVideoList()
                                        videoElement.tabId = tabId
                                        videoElement.videoId = video.video_id
                                        // Stores the whole page entry, not just the video, so the
                                        // full card can be rebuilt later.
                                        videoElement.videoInfo = MJson.getInstance().toGson(pageData.get(t))
                                        videoElement.videoIndex = t + videoIndex
                                        videoList.add(videoElement)
                                    }
                                }
                                SabresObject.saveAllInBackground(videoList)
                                c.c("###:执行热启动插入数据tabId:$tabId, 插入数据条数:${videoList.size}")
                            }
                        }
                    })
        }


        /**
         * Same row building as the tail path, but the base index is placed below the fetched row's
         * index so the new page gets lower positions.
         */
        private fun doSaveHotVideoListHeader(tabId: String, pageData: List<CommonPageVideo>) {
            getQuery()
                    .a(TAB_ID, tabId)
                    .a(VIDEO_INDEX)
                    .a(1)
                    .a(object : s<DbVideoList>{
                        override fun done(list: MutableList<DbVideoList>?, e: SabresException?) {

                            if (e == null) {
                                var videoIndex = 0L
                                if (list != null && list.size == 1) {
                                    // Example: a fetched index of 50 and a 10-entry page give a
                                    // base of 30, so positions 30 to 39.
                                    videoIndex = list.get(0).videoIndex - pageData.size * 2
                                }
                                val videoList = mutableListOf<DbVideoList>()

                                for (t in 0..pageData.size-1) {
                                    val pageVideo = pageData.get(t)
                                    if ("video".equals(pageVideo.card_type)) {
                                        val video = pageVideo.card_data.get(0) as CommonVideo
                                        var videoElement = DbVideoList()
                                        videoElement.tabId = tabId
                                        videoElement.videoId = video.video_id
                                        videoElement.videoInfo = MJson.getInstance().toGson(pageData.get(t))
                                        videoElement.videoIndex = t + videoIndex
                                        videoList.add(videoElement)
                                    }
                                }
                                SabresObject.saveAllInBackground(videoList)
                                c.c("###:执行热启动插入数据tabId:$tabId, 插入数据条数:${videoList.size}")
                            }
                        }
                    })
        }
    }

    var tabId: String
        get() = getString(TAB_ID)
        set(value) = put(TAB_ID, value)

    var videoId: String
        get() = getString(VIDEO_ID)
        set(value) = put(VIDEO_ID, value)

    /**
     * Held as Long because base offsets are Long and the header base can go below zero.
     */
    var videoIndex: Long
        get() = getLong(VIDEO_INDEX)
        set(value) = put(VIDEO_INDEX, value)

    var videoInfo: String
        get() = getString(VIDEO_INFO)
        set(value) = put(VIDEO_INFO, value)
}
