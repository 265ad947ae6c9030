/*
 * Decides whether a video can be cached for offline play and builds the request that starts the
 * download. processCommonVideoInfo checks the arguments, the network and the free storage, then
 * asks CpPluginTransition whether the video's cp needs a plugin. The plugin path takes its play
 * URLs from the plugin's Ex data, while the default path uses the video's own play_url. Both paths
 * end in one DownloadInfo. Its canTryStartDownload tells the caller whether to hand it to
 * startDownloadVideo, which rebuilds the DownloadTask from fields set there. The other methods
 * find, list, prune and delete the files in DownloadManager's cache directory, matching them by
 * key.
 */
package com.pritenor.video.cache

import android.compact.impl.TaskPayload
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pritenor.library.datacollection.datamodule.network.KeyUtils
import com.pritenor.video.R
import com.pritenor.video.cpplugin.CpPluginTransition
import com.pritenor.video.cpplugin.PluginAbility
import com.pritenor.video.cpplugin.PluginQuery
import com.pritenor.video.cpplugin.TaskPayloadState
import com.pritenor.video.data.models.CommonVideoCache
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.jsondata.download.DownloadInfo
import com.pritenor.video.data.models.jsondata.plugins.Ex
import com.pritenor.video.download.VideoDefinition
import com.pritenor.video.download.support.DownloadError
import com.pritenor.video.download.support.DownloadManager
import com.pritenor.video.download.support.DownloadState
import com.pritenor.video.download.support.DownloadTask
import com.pritenor.video.download.support.StorageUtils
import com.pritenor.video.manager.NetworkManager
import java.io.File
import java.io.Serializable
import java.net.URI
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VideoCacheManager : Serializable {
    /**
     * Log tag for this class's messages, except the null-Ex log, which uses CpPluginTransition's
     * tag.
     */
    internal var TAG = "VCT"
    /**
     * Minimum free bytes required on the storage that holds the cache directory: 200 * 1024 * 1024
     * = 209,715,200. hasAvailableSize rejects any amount below it.
     */
    internal var MIN_STOREAGE_AVAILABLE_SIZE = 200 * 1024 * 1024

    /**
     * Result of getPlayUrlsByCurrentNetwork: the chosen definition and its URL list. The defaults,
     * normal definition and an empty list, remain when every list in Ex is empty.
     */
    class PlayUrls {
        var def: VideoDefinition = VideoDefinition.DEFINITION_NORMAL
        var def_urls: List<String> = ArrayList()
    }

    /**
     * Deletes every file in the cache directory that CacheFileFilter accepts for the key, so both
     * the key's plain files and its "t_" files are removed. A null argument, an empty directory
     * path or a missing directory makes it return without deleting anything.
     */
    fun deleteCacheFiles(context: Context?, key: String?) {
        var context = context
        if (context == null || key == null) {
            return
        }

        context = context.applicationContext
        var dir = DownloadManager.get().getDownloadVideoCacheDir(context)
        if (TextUtils.isEmpty(dir)) {
            return
        }

        val directory = File(dir)
        if (!directory.exists() || !directory.isDirectory) {
            return
        }

        val files = directory.listFiles(CacheFileFilter(key))
        for (file in files) {
            Log.d(TAG, "deleteCacheFiles|" + file.getAbsolutePath())
            file.delete()
        }
    }

    /**
     * Default path without a plugin. The checks run in this order: URL type, existing cache,
     * network. The first one that fails decides the single DownloadInfo that the Observable emits.
     * The checks run when this method is called; only building the DownloadInfo waits for
     * subscription. Only the last branch sets canTryStartDownload to true, together with the url,
     * dir, key and definitionCode that startDownloadVideo reads back.
     */
    fun downloadVideoByDefault(context: Context, video: CommonVideo): Observable<DownloadInfo> {
        val appContext = context.applicationContext
        // The default path always asks for normal definition, so the cache lookup below searches
        // indices 0 through normal's ordinal.
        val definition = VideoDefinition.DEFINITION_NORMAL
        val title = video.video_title
        val url = video.play_url
        val key = KeyUtils.generateKey(video.video_id)
        val dir = DownloadManager.get().getDownloadVideoCacheDir(appContext)

        // getSimpleUrl drops the query and fragment so the extension check sees only the path. An
        // empty result covers a null or empty play_url, and an .m3u8 playlist URL is reported as
        // MimeTypeIllegal.
        var simpleUrl = getSimpleUrl(url)
        if (TextUtils.isEmpty(simpleUrl) || simpleUrl.endsWith(".m3u8")) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "MimeTypeIllegal|url|$url|simpleUrl|$simpleUrl"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.MimeTypeIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // A file found at any index up to normal counts as an existing cache and stops a new
        // download.
        var cachePath = findVideoCachePath(appContext, key, definition)
        if (cachePath != null && cachePath.length > 0) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "CacheAlreadyExist|title|$title|definition|${definition}|cachePath|$cachePath"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.CacheAlreadyExist)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        if (!NetworkManager.isNetworkAvailable(appContext)) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                // The "1" in front of these hints, like "0" in processCommonVideoInfo and "2" in
                // the plugin path, marks which method raised the warning.
                downloadInfo.hint = "1NetworkIllegal|"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.NetworkIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        return Observable.create { subscriber ->
            val downloadInfo = DownloadInfo()
            downloadInfo.title = title
            downloadInfo.hint = "1PushIntoDownloadQueue|$title"
            downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.PushIntoDownloadQueue)
            downloadInfo.canTryStartDownload = true
            downloadInfo.url = url
            downloadInfo.dir = dir
            downloadInfo.key = key
            downloadInfo.definitionCode = definition.code
            downloadInfo.commonVideo = video
            subscriber.onNext(downloadInfo)
            subscriber.onCompleted()
        }
    }

    /**
     * Plugin path: payload is the plugin's answer to the play-URL query, and ex is its parsed
     * extra data. The checks run in this order: payload state, plugin ability, non-empty
     * definition lists. Then come the same URL, cache and network checks as the default path, but
     * with the definition chosen from Ex for the current network.
     */
    fun downloadVideoWithCpPlugin(context: Context, payload: TaskPayload, ex: Ex, video: CommonVideo, targetDefinition: VideoDefinition): Observable<DownloadInfo> {
        val appContext = context.applicationContext
        val title = if (!TextUtils.isEmpty(video.video_title)) video.video_title else ""
        // Any state other than SUCCESS stops here with PluginStateIllegal.
        val state = TaskPayloadState.parse(payload.state)
        if (TaskPayloadState.SUCCESS != state) {
            Log.d(TAG, "downloadCpVideo|illegal|$state")
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "PluginStateIllegal|PluginState|$state"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.PluginStateIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // The plugin's ability value must include CAN_QUERY_PLAY_URL.
        val canQueryPlayUrl = PluginAbility.match(ex.ability, PluginAbility.CAN_QUERY_PLAY_URL)
        if (!canQueryPlayUrl) {
            Log.d(TAG, "downloadCpVideo|illegal|canQueryPlayUrl|$canQueryPlayUrl")
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "PluginUnsupportQueryUrl|canQueryPlayUrl|$canQueryPlayUrl"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.PluginUnsupportQueryUrl)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // Rejecting the case where all four lists are empty guarantees that
        // getPlayUrlsByCurrentNetwork below finds a non-empty list on either network. That makes
        // def_urls non-empty, so url is a real entry.
        val playListAllEmpty = (ex.lowDefList.size == 0 && ex.normalDefList.size == 0 && ex.highDefList.size == 0 && ex.superDefList.size == 0)
        if (playListAllEmpty) {
            Log.d(TAG, "downloadCpVideo|illegal|defListAllEmpty")
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "PlayUrlListEmpty|playListAllEmpty|$playListAllEmpty"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.PlayUrlListEmpty)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        val playUrls = getPlayUrlsByCurrentNetwork(ex, NetworkManager.isWifiConnected(appContext))
        val definition = playUrls.def
        // Only the first URL of the chosen definition is downloaded.
        val url = if (playUrls.def_urls.size > 0) playUrls.def_urls[0] else ""
        val key = KeyUtils.generateKey(video.video_id)
        val dir = DownloadManager.get().getDownloadVideoCacheDir(appContext)

        var simpleUrl = getSimpleUrl(url)
        if (TextUtils.isEmpty(simpleUrl) || simpleUrl.endsWith(".m3u8")) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "2MimeTypeIllegal|url|$url|simpleUrl|$simpleUrl"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.MimeTypeIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // The search covers indices 0 through the chosen definition's ordinal, so its upper bound
        // depends on the network rather than being fixed at normal.
        var cachePath = findVideoCachePath(appContext, key, definition)
        if (cachePath != null && cachePath.length > 0) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "2CacheAlreadyExist|title|$title|definition|${definition}|cachePath|$cachePath"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.CacheAlreadyExist)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        if (!NetworkManager.isNetworkAvailable(appContext)) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "2NetworkIllegal|"
                downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.NetworkIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        return Observable.create { subscriber ->
            val downloadInfo = DownloadInfo()
            downloadInfo.title = title
            downloadInfo.hint = "2PushIntoDownloadQueue|$title"
            downloadInfo.msg = getMsgFromWarning(appContext, VideoCacheWarning.PushIntoDownloadQueue)
            downloadInfo.canTryStartDownload = true
            downloadInfo.url = url
            downloadInfo.dir = dir
            downloadInfo.key = key
            // definitionCode is carried in DownloadInfo so that startDownloadVideo can rebuild the
            // definition with VideoDefinition.parse.
            downloadInfo.definitionCode = definition.code
            downloadInfo.commonVideo = video
            subscriber.onNext(downloadInfo)
            subscriber.onCompleted()
        }
    }

    // On Wi-Fi the highest available definition is preferred, otherwise the lowest one
    private fun getPlayUrlsByCurrentNetwork(ex: Ex, isUseWifi: Boolean): PlayUrls {
        // Example on Wi-Fi: with an empty super list and two high URLs, def becomes
        // DEFINITION_HIGH and def_urls holds those two URLs. Example off Wi-Fi: the same Ex with
        // an empty low list and one normal URL gives DEFINITION_NORMAL. If every list is empty,
        // neither branch assigns anything.
        val playUrls = PlayUrls()
        if (isUseWifi) {
            if (ex.superDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_SUPER
                playUrls.def_urls = ex.superDefList!!
            } else if (ex.highDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_HIGH
                playUrls.def_urls = ex.highDefList!!
            } else if (ex.normalDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_NORMAL
                playUrls.def_urls = ex.normalDefList!!
            } else if (ex.lowDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_LOW
                playUrls.def_urls = ex.lowDefList!!
            }
        } else {
            if (ex.lowDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_LOW
                playUrls.def_urls = ex.lowDefList!!
            } else if (ex.normalDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_NORMAL
                playUrls.def_urls = ex.normalDefList!!
            } else if (ex.highDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_HIGH
                playUrls.def_urls = ex.highDefList!!
            } else if (ex.superDefList!!.size > 0) {
                playUrls.def = VideoDefinition.DEFINITION_SUPER
                playUrls.def_urls = ex.superDefList!!
            }
        }

        return playUrls
    }

    /**
     * Looks up a cache file for key in DownloadManager's cache directory. It returns the file's
     * absolute path, or null when no file is found or an argument is missing.
     */
    fun findVideoCachePath(context: Context, key: String?, definition: VideoDefinition?): String? {
        val dir = DownloadManager.get().getDownloadVideoCacheDir(context)
        return findFileSeries(dir, key, definition)
    }

    // Looks for a cache file named head + definition code, from the lowest definition up to the given one
    private fun findFileSeries(dir: String?, head: String?, definition: VideoDefinition?): String? {
        // The start time is used only for the cost log when a file is found.
        val start = System.currentTimeMillis()
        // A null or empty dir or head, or a null definition, returns null before any disk access.
        if (dir == null || dir.length == 0) {
            return null
        }

        if (head == null || head.length == 0) {
            return null
        }

        if (definition == null) {
            return null
        }

        val directory = File(dir)
        if (!directory.exists() || !directory.isDirectory) {
            return null
        }

        // The do-while tries index 0 even when definition.ordinal is 0. Example: with ordinal 2 it
        // checks head plus the code of indices 0, 1 and 2, in that order, and returns the first
        // regular file that exists. When several exist, the lowest index wins.
        var i = 0
        do {
            val d = VideoDefinition.ordinal(i)
            // Indices for which VideoDefinition.ordinal returns null are skipped without ending
            // the search.
            if (d != null) {
                val name = head + d.code()
                val file = File(dir, name)
                if (file.exists() && file.isFile) {
                    val cost = (System.currentTimeMillis() - start)
                    Log.d(TAG, "found cache cost $cost")
                    return file.absolutePath
                }
            }
            i++
        } while (i <= definition.ordinal)
        return null
    }

    /**
     * Maps each warning to its string resource through the application context. A warning with no
     * branch here leaves msg as an empty string.
     */
    fun getMsgFromWarning(context: Context, warning: VideoCacheWarning): String {
        var msg = ""
        when (warning) {
            VideoCacheWarning.ArgumentIllegal -> msg = context.applicationContext.getString(R.string.video_cache_argument_illegal)
            VideoCacheWarning.DeviceCapacityIllegal -> msg = context.applicationContext.getString(R.string.video_cache_device_capacity_illegal)
            VideoCacheWarning.MimeTypeIllegal -> msg = context.applicationContext.getString(R.string.video_cache_mimetype_illegal)
            VideoCacheWarning.CacheAlreadyExist -> msg = context.applicationContext.getString(R.string.video_cache_already_exist)
            VideoCacheWarning.NetworkIllegal -> msg = context.applicationContext.getString(R.string.video_cache_network_illegal)
            VideoCacheWarning.PushIntoDownloadQueue -> msg = context.applicationContext.getString(R.string.video_cache_push_into_download_queue)
            VideoCacheWarning.WaitingDownload -> msg = context.applicationContext.getString(R.string.video_cache_waiting_download)
            VideoCacheWarning.PluginStateIllegal -> msg = context.applicationContext.getString(R.string.video_cache_plugin_state_illegal)
            VideoCacheWarning.PluginUnsupportQueryUrl -> msg = context.applicationContext.getString(R.string.video_cache_plugin_unsupport_query_url)
            VideoCacheWarning.PlayUrlListEmpty -> msg = context.applicationContext.getString(R.string.video_cache_play_list_empty)
        }

        return msg
    }

    /**
     * Removes the query and fragment by rebuilding the URI from scheme, authority and path; for
     * example "v.m3u8?t=1" becomes "v.m3u8". Null or empty input gives "". A string that URI
     * cannot parse has its stack trace printed and is returned unchanged.
     */
    fun getSimpleUrl(url: String?): String {
        var url = url
        if (url == null || url.length == 0) {
            return ""
        }

        try {
            val uri = URI(url)
            val simpleURI = URI(uri.scheme, uri.authority, uri.path, null, null)
            url = simpleURI.toString()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

        return url
    }

    /**
     * Defers the lookup until subscription and emits "" instead of null when nothing is found, so
     * each subscriber receives exactly one non-null String.
     */
    fun getVideoCachePath(context: Context, key: String?, definition: VideoDefinition?): Observable<String> {
        return Observable.create { subscriber ->
            val path = findVideoCachePath(context, key, definition)
            subscriber.onNext(if (path == null) "" else path)
            subscriber.onCompleted()
        }
    }

    /**
     * Chooses the storage by testing whether the cache directory's path contains the internal path
     * or the first external path. A directory on neither counts as 0 bytes and fails the check.
     * Any exception, such as an empty external list or a null cache directory, is printed, and the
     * method then returns true.
     */
    fun hasAvailableSize(appContext: Context): Boolean {
        try {
            val internalSDCardDir = StorageUtils.getInternalStorageDir(appContext)
            val dirs = StorageUtils.getExternalStorageDirs(appContext)
            val externalSDCardDir = dirs[0]
            val directory = DownloadManager.get().getDownloadVideoCacheDir(appContext)!!
            val available: Long
            if (directory.contains(internalSDCardDir.absolutePath)) {
                available = StorageUtils.getInternalAvailableSize(appContext)
            } else if (directory.contains(externalSDCardDir.absolutePath)) {
                available = StorageUtils.getExternalAvailableSize(appContext, 0)
            } else {
                available = 0
            }

            // Example: 150 MiB free is 157,286,400 bytes, which is below 209,715,200, so the
            // method returns false.
            if (available < MIN_STOREAGE_AVAILABLE_SIZE) {
                val sizeTips = StorageUtils.formatSize(appContext, available)
                Log.d(TAG, "IllegalStorageAvailableSize|$available|$sizeTips")
                return false
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        return true
    }

    /**
     * True when findVideoCachePath finds a file for the key at any index; a null or empty key
     * always gives false.
     */
    fun hasVideoCacheExist(context: Context, key: String?): Boolean {
        // Searches indices 0 up to DEFINITION_SUPER's ordinal.
        val cachePath = findVideoCachePath(context, key, VideoDefinition.DEFINITION_SUPER)
        return !TextUtils.isEmpty(cachePath)
    }

    /**
     * Runs on subscription and reconciles the cache directory with the known caches. Stray files
     * are deleted first. Then the unfinished caches that have no file are emitted as one list.
     * Caches in SUCCESS state are never included.
     */
    fun listAndCheckExistCaches(context: Context, caches: MutableList<CommonVideoCache>): Observable<MutableList<CommonVideoCache>> {
        Log.d(TAG, "listAndCheckExists|@|${hashCode()}")
        return Observable.create { subscriber ->
            val files = ArrayList<File>()
            var dir = DownloadManager.get().getDownloadVideoCacheDir(context.applicationContext)
            if (!TextUtils.isEmpty(dir)) {
                val directory = File(dir)
                if (directory.exists() && directory.isDirectory) {
                    // files still holds the files deleted in the next pass, but those matched no
                    // key, so they cannot change the second check.
                    files.addAll(directory.listFiles())
                }
            }

            val cacheKeys = ArrayList<String>()
            caches.forEach { cache ->
                Log.d(TAG, "CheckExists|listCaches|${cache.key}|${DownloadState.parse(cache.state)}|${DownloadError.parse(cache.errorCode)}|[${cache.progress}]|${cache.completeSize}/${cache.totalSize}")
                cacheKeys.add(cache.key)
            }

            // Files that belong to no known cache are deleted; a "t_" prefix is ignored when matching
            files.forEach { file ->
                var fileName = file.name
                // Example: "t_abc2" is compared as "abc2", which starts with the key "abc", so the
                // file is kept.
                if (fileName.startsWith("t_")) {
                    fileName = fileName.substring(2, fileName.length)
                }

                // A file survives only if its name starts with some known key, so an empty caches
                // list deletes every file in the directory.
                val exists = cacheKeys.any { cacheKey -> fileName.startsWith(cacheKey) }
                if (!exists) {
                    Log.d(TAG, "listAndCheckExists|delete file|${file.absolutePath}")
                    file.delete()
                }
            }

            // Unfinished caches without any file on disk are reported as waiting
            val waitingCaches = ArrayList<CommonVideoCache>()
            caches.forEach { cache ->
                if (DownloadState.SUCCESS.code != cache.state) {
                    val notExist = files.none { file ->
                        var fileName = file.name!!
                        if (fileName.startsWith("t_")) {
                            fileName = fileName.substring(2, fileName.length)
                        }

                        fileName.startsWith(cache.key)
                    }

                    if (notExist) {
                        Log.d(TAG, "listAndCheckExists|to waiting|${cache.key}")
                        waitingCaches.add(cache)
                    }
                }
            }

            subscriber.onNext(waitingCaches)
            subscriber.onCompleted()
        }
    }

    /**
     * Runs on subscription and collects the caches whose state is START while DownloadManager
     * reports no running task for their key. Null entries are skipped.
     */
    fun listTaskKilledCaches(context: Context, caches: MutableList<CommonVideoCache>): Observable<MutableList<CommonVideoCache>> {
        Log.d(TAG, "listTaskKilledCaches|@|${hashCode()}")
        return Observable.create { subscriber ->
            val killedCaches = ArrayList<CommonVideoCache>()
            caches.forEach { cache ->
                if (cache != null) {
                    if (DownloadState.START.code == cache.state && !DownloadManager.get().hasRunningTask(cache.key)) {
                        Log.d(TAG, "CheckKilled|listCaches|${cache.key}|${DownloadState.parse(cache.state)}|${DownloadError.parse(cache.errorCode)}|[${cache.progress}]|${cache.completeSize}/${cache.totalSize}")
                        killedCaches.add(cache)
                    }
                }
            }

            subscriber.onNext(killedCaches)
            subscriber.onCompleted()
        }
    }

    /**
     * Entry point. It validates, in order, the video fields, the network and the free storage.
     * Each failure gives one DownloadInfo with canTryStartDownload set to false. Only when all
     * pass does it ask CpPluginTransition whether the cp needs a plugin and continue in
     * processCommonVideoByState.
     */
    fun processCommonVideoInfo(context: Context, video: CommonVideo?): Observable<DownloadInfo> {
        if (video == null || TextUtils.isEmpty(video.video_id) || TextUtils.isEmpty(video.cp)) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = video?.video_title
                downloadInfo.hint = "ArgumentIllegal|video==null|${video == null}|TextUtils.isEmpty(video.video_id)|${video?.video_id}|TextUtils.isEmpty(video.cp)|${video?.cp}"
                downloadInfo.msg = getMsgFromWarning(context, VideoCacheWarning.ArgumentIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        val appContext = context.applicationContext

        if (!NetworkManager.isNetworkAvailable(appContext)) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = video?.video_title
                downloadInfo.hint = "0NetworkIllegal|"
                downloadInfo.msg = getMsgFromWarning(context, VideoCacheWarning.NetworkIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // video is non-null here because the first check would have returned otherwise.
        val cp = video!!.cp
        // hasAvailableSize runs on the calling thread, when this method is called.
        if (!hasAvailableSize(appContext)) {
            return Observable.create { subscriber ->
                val downloadInfo = DownloadInfo()
                downloadInfo.title = video?.video_title
                downloadInfo.hint = "DeviceCapacityIllegal|"
                downloadInfo.msg = getMsgFromWarning(context, VideoCacheWarning.DeviceCapacityIllegal)
                downloadInfo.canTryStartDownload = false
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        }

        // Only this chain applies subscribeOn(io) and observeOn(main), so its result reaches the
        // subscriber on the Android main thread. The early returns above emit on whichever thread
        // subscribes.
        return CpPluginTransition.get().checkCpNeedPlugin(appContext, cp).flatMap({ needPlugin -> processCommonVideoByState(appContext, needPlugin, video) }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * needPlugin chooses between the plugin query and downloadVideoByDefault.
     */
    private fun processCommonVideoByState(context: Context, needPlugin: Boolean, video: CommonVideo): Observable<DownloadInfo> {
        if (needPlugin) {
            val useWifi = NetworkManager.isWifiConnected(context)
            val targetDefinition = CpPluginTransition.get().getDefinitionByCurrentNetwork(useWifi)
            val content = CpPluginTransition.get().createPluginContentByCommonVideo(context, video)
            // Asks the plugin for play URLs. Each payload's ex JSON is parsed into Ex with Gson
            // before downloadVideoWithCpPlugin decides the outcome.
            return CpPluginTransition.get().checkAndQueryPlugin(context, video.cp, video.play_url, content, targetDefinition, PluginQuery.QUERY_PLAY_URLS).flatMap({ payload ->
                val ex: Ex? = Gson().fromJson<Ex>(payload.ex, object : TypeToken<Ex>() {}.type)
                // A null Ex, as Gson returns for null or empty JSON, throws inside flatMap. RxJava
                // delivers that to the subscriber as onError instead of a DownloadInfo.
                if (ex == null) {
                    val extraMsg = "|ex|${payload.ex}|cp|${payload.cp}|id|${payload.identify}|state|${payload.state}|STATE|${TaskPayloadState.parse(payload.state)}|tag|${payload.tag}"
                    Log.d(CpPluginTransition.get().TAG, "Exception|queryVideo|Ex must not be null$extraMsg")
                    throw IllegalStateException("queryVideo|Ex must not be null$extraMsg")
                }

                Log.d(TAG, "queryVideo|cp|${payload.cp}|id|${payload.identify}|state|${payload.state}|${TaskPayloadState.parse(payload.state)}|definition|${ex.definitionList}|tag|${payload.tag}")
                Log.d(TAG, "low size: ${ex.lowDefList!!.size}")
                Log.d(TAG, "normal size: ${ex.normalDefList!!.size}")
                Log.d(TAG, "high size: ${ex.highDefList!!.size}")
                Log.d(TAG, "super size: ${ex.superDefList!!.size}")

                // ver and canChangeDefinition are only logged. downloadVideoWithCpPlugin repeats
                // the play-URL ability check itself.
                val ver = ex.ver
                val ability = ex.ability
                val canChangeDefinition = PluginAbility.match(ability, PluginAbility.CAN_CHANGE_DEFINITION)
                val canQueryPlayUrl = PluginAbility.match(ability, PluginAbility.CAN_QUERY_PLAY_URL)
                Log.d(TAG, "ability|$ability|canChangeDefinition|$canChangeDefinition|canQueryPlayUrl|$canQueryPlayUrl|ver|$ver")
                downloadVideoWithCpPlugin(context, payload, ex, video, targetDefinition)
            })
        } else {
            return downloadVideoByDefault(context, video)
        }
    }

    /**
     * Passes the click on to DownloadManager; a null context or a null or empty key does nothing.
     */
    fun setVideoCacheClicked(context: Context?, key: String?) {
        if (context == null || key == null || key.length == 0) {
            return
        }

        DownloadManager.get().setVideoCacheClicked(context, key)
    }

    /**
     * Expects a DownloadInfo from the queue branch of either download method, because its url,
     * dir, key and definitionCode rebuild the DownloadTask; jumpTheQueue is taken as the caller
     * set it. Nothing is downloaded until the returned Observable is subscribed.
     */
    fun startDownloadVideo(appContext: Context, downloadInfo: DownloadInfo, video: CommonVideo): Observable<DownloadInfo> {
        val title = downloadInfo.title
        val url = downloadInfo.url
        val dir = downloadInfo.dir
        val key = downloadInfo.key
        val definition = VideoDefinition.parse(downloadInfo.definitionCode)
        val task = DownloadTask(url, dir, key, definition, downloadInfo.jumpTheQueue)
        val onSubscribe = DownloadSubscribe(this, appContext, task, title, key, video)

        return Observable.create(onSubscribe)
    }

    /**
     * The key's files, including its "t_" files, are deleted and any task for it is cancelled
     * before DownloadManager is asked to download it again. Invalid input instead emits one empty
     * CommonVideoCache.
     */
    fun tryToReDownload(context: Context?, key: String?): Observable<CommonVideoCache> {
        if (context == null || key == null || key.length == 0) {
            return Observable.create(EmptyCacheSubscribe)
        }

        deleteCacheFiles(context, key)
        DownloadManager.get().cancelTaskByKey(key)
        return DownloadManager.get().tryToReDownloadVideo(context, key)
    }

    companion object {
        @Volatile
        private var instance: VideoCacheManager? = null

        fun get(): VideoCacheManager {
            if (instance == null) {
                synchronized(VideoCacheManager::class.java) {
                    if (instance == null) {
                        instance = VideoCacheManager()
                    }
                }
            }
            return instance!!
        }
    }
}
