/*
 * Stores one download-cache record per video as a SabresObject row, with every field under a
 * string column name from the companion object. The companion helpers copy a CommonVideoCache into
 * a new row (saveCache, saveCacheList) or into an existing row (updateCache), and then save it in
 * the background. Booleans are kept as strings, and the whole video object is kept as a JSON
 * string. deleteCache removes a row, and getQuery builds queries over this class.
 */
package com.pritenor.video.data.db

import com.pritenor.video.data.models.CommonVideoCache
import com.pritenor.video.util.MJson
import com.sabres.SabresObject
import com.sabres.SabresQuery

/**
 * Each getter reads the column written by the setter of the same field, so a row's fields can be
 * read back one at a time.
 */
class DbCache : SabresObject() {

    fun getVideoId(): String = getString(VIDEO_ID)

    fun setVideoId(videoId: String) {
        put(VIDEO_ID, videoId)
    }

    fun getLastUpdate(): Long = getLong(LAST_UPDATE)

    fun setLastUpdate(lastUpdate: Long) {
        put(LAST_UPDATE, lastUpdate)
    }


    fun getKey(): String = getString(KEY)

    fun setKey(key: String) {
        put(KEY, key)
    }


    fun getUrl(): String? = getString(URL)

    fun setUrl(url: String?) {
        put(URL, url)
    }


    fun getPath(): String? = getString(PATH)

    fun setPath(path: String?) {
        put(PATH, path)
    }


    fun getProgress(): Int = getInt(PROGRESS)

    fun setProgress(position: Int) {
        put(PROGRESS, position)
    }


    /**
     * The getter and setCompleteSize both use COMPLETE_SIZE, so the different spelling in the name
     * does not change which column is read.
     */
    fun getComleteSize(): Long = getLong(COMPLETE_SIZE)

    fun setCompleteSize(size: Long) {
        put(COMPLETE_SIZE, size)
    }


    fun getTotalSize(): Long = getLong(TOTAL_SIZE)

    fun setTotalSize(size: Long) {
        put(TOTAL_SIZE, size)
    }


    fun getState(): Int = getInt(STATE)

    fun setState(state: Int) {
        put(STATE, state)
    }


    fun getVideoInfo(): String = getString(VIDEO_INFO)

    fun setVideoInfo(videoInfo: String) {
        put(VIDEO_INFO, videoInfo)
    }

    // Booleans are stored as "t" / "f" strings.
    fun getAutoStart(): Boolean = "t" == getString(AUTO_START)

    fun setAutoStart(auto: Boolean) {
        if (auto) {
            put(AUTO_START, "t")
        } else {
            put(AUTO_START, "f")
        }
    }

    /**
     * Any stored value other than "t", including a column that was never set, reads as false. The
     * same holds for getAutoStart.
     */
    fun getClicked(): Boolean = "t" == getString(CLICKED)

    fun setClicked(click: Boolean) {
        if (click) {
            put(CLICKED, "t")
        } else {
            put(CLICKED, "f")
        }
    }

    fun getFailReason(): String = getString(FAIL_REASON)

    fun setFailReason(reason: String) {
        put(FAIL_REASON, reason)
    }

    fun getErrorCode(): Int = getInt(ERROR_CODE)

    fun setErrorCode(code: Int) {
        put(ERROR_CODE, code)
    }

    /**
     * These strings are the column names. Changing one means rows already saved under the old name
     * are no longer read by the getters.
     */
    companion object {

        val VIDEO_ID = "video_id"
        val KEY = "key"
        val URL = "url"
        val PATH = "path"
        val PROGRESS = "progress"
        val COMPLETE_SIZE = "csize"
        val TOTAL_SIZE = "tsize"
        val STATE = "state"
        val LAST_UPDATE = "last_update"
        val VIDEO_INFO = "video_info"

        val AUTO_START = "auto"
        val CLICKED = "clk"
        val FAIL_REASON = "fail_reason"
        var ERROR_CODE = "error_code"

        /**
         * Each item's commonVideo must be non-null, or !! throws. Because the rows are only saved
         * after the loop, a throw partway through saves none of the list.
         */
        fun saveCacheList(videoList: ArrayList<CommonVideoCache>) {
            val list = ArrayList<DbCache>()
            for (cacheItem in videoList) {
                val video = cacheItem.commonVideo!!
                val cache = DbCache()

                cache.setVideoId(video.video_id)
                cache.setKey(cacheItem.key)
                cache.setUrl(cacheItem.url)
                cache.setPath(cacheItem.path)
                cache.setProgress(cacheItem.progress)
                cache.setCompleteSize(cacheItem.completeSize)
                cache.setTotalSize(cacheItem.totalSize)
                cache.setState(cacheItem.state)
                // The video's id is also stored in its own column, which a query can match without
                // parsing this JSON.
                val videoInfo = MJson.getInstance().toGson(video)
                cache.setVideoInfo(videoInfo)
                cache.setAutoStart(cacheItem.autoStart)
                cache.setClicked(cacheItem.clicked)
                cache.setFailReason(cacheItem.failReason)
                cache.setErrorCode(cacheItem.errorCode)

                // Each row is stamped with the time at which it was built, so rows in one list can
                // differ by a few milliseconds.
                cache.setLastUpdate(System.currentTimeMillis())

                list.add(cache)
            }
            // The whole list is handed over in one call rather than saved row by row.
            SabresObject.saveAllInBackground(list)
        }

        /**
         * Copies the same fields as saveCacheList for a single item and saves just that row.
         */
        fun saveCache(video: CommonVideoCache) {
            val videoData = video.commonVideo!!
            val cache = DbCache()
            cache.setKey(video.key)
            cache.setVideoId(videoData.video_id)
            cache.setUrl(video.url)
            cache.setPath(video.path)
            cache.setProgress(video.progress)
            cache.setCompleteSize(video.completeSize)
            cache.setTotalSize(video.totalSize)
            cache.setState(video.state)

            val videoInfo = MJson.getInstance().toGson(videoData)
            cache.setVideoInfo(videoInfo)
            cache.setAutoStart(video.autoStart)
            cache.setClicked(video.clicked)
            cache.setFailReason(video.failReason)
            cache.setErrorCode(video.errorCode)

            cache.setLastUpdate(System.currentTimeMillis())
            cache.saveInBackground()
        }

        /**
         * Passes false, so rows updated through this overload keep their previous last-update
         * time.
         */
        fun updateCache(video: CommonVideoCache, dbCache: DbCache) {
            updateCache(video, dbCache, false)
        }

        /**
         * Rewrites only the download and status fields. The key, the video id and the video info
         * already on dbCache are left as they are.
         */
        fun updateCache(video: CommonVideoCache, dbCache: DbCache, updateTime: Boolean) {
            dbCache.setUrl(video.url)
            dbCache.setPath(video.path)
            dbCache.setProgress(video.progress)
            dbCache.setCompleteSize(video.completeSize)
            dbCache.setTotalSize(video.totalSize)
            dbCache.setState(video.state)
            if (updateTime) {
                dbCache.setLastUpdate(System.currentTimeMillis())
            }
            dbCache.setAutoStart(video.autoStart)
            dbCache.setClicked(video.clicked)
            dbCache.setFailReason(video.failReason)
            dbCache.setErrorCode(video.errorCode)
            dbCache.saveInBackground()
        }

        fun deleteCache(dbCache: DbCache) {
            // Removes the row in the background. The CommonVideoCache it came from is not touched.
            dbCache.deleteInBackground()
        }

        /**
         * Queries built here return DbCache rows, whose columns can be matched by the names above.
         */
        fun getQuery(): SabresQuery<DbCache> = SabresQuery.getQuery(DbCache::class.java)
    }
}
