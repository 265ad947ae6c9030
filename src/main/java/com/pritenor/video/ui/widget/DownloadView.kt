/*
 * An image view that, when tapped, asks VideoCacheManager for download info about its assigned
 * CommonVideo and then either starts the download or records a waiting entry in CacheRepository,
 * finally toasting any message. A tap goes through download, which debounces taps, checks the
 * network and a non-null video, then picks downloadVideo on Wi-Fi or enqueueVideo otherwise. Both
 * paths turn DownloadInfo flags into a CommonVideoCache, switch to the main thread and show its
 * msg if non-empty. Every constructor calls init, which injects dependencies, and video must be
 * set before a tap has any effect.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.SchedulerHub.RxSchedulers
import com.pritenor.video.cache.VideoCacheManager
import com.pritenor.video.data.models.CommonVideoCache
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.jsondata.download.DownloadInfo
import com.pritenor.video.data.repositories.CacheRepository
import com.pritenor.video.download.support.DownloadState
import com.pritenor.video.manager.ManagerHub
import com.pritenor.video.util.app.ToastUtils
import org.jetbrains.anko.onClick
import rx.Observable

class DownloadView : AppCompatImageView, KodeinInjected {

    // Declared before the injected properties, which read it while initializing
    override val injector: KodeinInjector = KodeinInjector()

    /**
     * Minimum gap in milliseconds between accepted taps; each constructor sets it to 300.
     */
    private var defaultDelay: Long
    /**
     * Time of the last accepted tap; starting at 0 lets the first tap always pass the debounce
     * check.
     */
    private var lastDuration: Long = 0L
    private var currDuration: Long = 0L

    var video: CommonVideo? = null

    /**
     * Both repositories are resolved through the injector, so they are usable only after init has
     * called inject.
     */
    private val cacheRepository: CacheRepository by instance()
    private val videoCacheManager: VideoCacheManager by instance()

    var author: CommonAuthor? = null

    constructor(context: Context) : super(context) {
        defaultDelay = 300L
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        defaultDelay = 300L
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        defaultDelay = 300L
        init()
    }

    fun init() {
        // Must run before any tap, since the download paths read cacheRepository and
        // videoCacheManager.
        inject(appKodein())
        // Taps always use the normal order; jumping the queue is only reachable by calling
        // downloadAndJumpTheQueue directly.
        onClick {
            downloadInOrder()
        }
    }

    fun setCommonVideoInfo(commonVideo: CommonVideo) {
        this.video = commonVideo
    }

    fun getCommonVideoInfo() = video

    fun downloadInOrder() {
        download(false)
    }

    fun downloadAndJumpTheQueue() {
        download(true)
    }

    private fun download(jumpTheQueue: Boolean) {
        // Example with defaultDelay 300 and lastDuration 1000: a tap at 1200 fails because 1300 >
        // 1200, while a tap at 1300 is accepted.
        currDuration = System.currentTimeMillis()
        // Ignore taps that come within defaultDelay of the last accepted one
        if (lastDuration + defaultDelay <= currDuration) {
            // Set before the network and null checks, so a tap rejected for those reasons still
            // restarts the debounce window.
            lastDuration = System.currentTimeMillis()

            // Without any connection, the user gets a toast and nothing is queried.
            if (!ManagerHub.isConnected(context.applicationContext)) {
                ToastUtils.show(context.applicationContext, context.applicationContext.getString(R.string.video_cache_network_illegal))
                return
            }

            // With no video assigned, the tap is accepted but ends silently.
            val video = this.video ?: return

            val isUseWifiConnected = ManagerHub.isWifiConnected(context.applicationContext)
            Log.d("DM", "DownloadView|download|isUseWifiConnected|$isUseWifiConnected")

            // On Wi-Fi the download may start at once; on other connections it is only recorded
            // for later.
            if (isUseWifiConnected) {
                Log.d("DM", "DownloadView.download---${video.video_id}|${video.cp}")
                downloadVideo(video, jumpTheQueue)
            } else {
                Log.d("DM", "DownloadView.enqueue---${video.video_id}|${video.cp}")
                enqueueVideo(video, jumpTheQueue)
            }
        }
    }

    fun downloadVideo(commonVideo: CommonVideo, jumpTheQueue: Boolean) {
        videoCacheManager.getDownloadInfo(context.applicationContext, commonVideo)
                .flatMap { downloadInfo ->
                    if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.key)) {
                        downloadInfo.jumpTheQueue = jumpTheQueue
                    }
                    // When a start is allowed, the DownloadInfo emitted by startDownload replaces
                    // this one for the next step; otherwise it passes through unchanged.
                    if (downloadInfo.canTryStartDownload) {
                        videoCacheManager.startDownload(context.applicationContext, downloadInfo, commonVideo)
                    } else {
                        Observable.just(downloadInfo)
                    }
                }
                .flatMap { downloadInfo ->
                    if (downloadInfo.pushIntoDownloadQueue) {
                        Log.d("DM", "1hint|${downloadInfo.hint}")
                        // Persists a WAITING record with the key, url and path from the info, and
                        // the saved result is what reaches the subscriber.
                        val videoCache = CommonVideoCache(commonVideo)
                        videoCache.key = downloadInfo.key
                        videoCache.url = downloadInfo.url
                        videoCache.path = downloadInfo.path
                        videoCache.state = DownloadState.WAITING.code
                        videoCache.title = downloadInfo.title
                        videoCache.msg = downloadInfo.msg

                        cacheRepository.save(videoCache)
                    } else {
                        Log.d("DM", "2hint|${downloadInfo.hint}")
                        // Nothing is saved here; this blank cache only carries title and msg so
                        // the subscriber can show the message.
                        val videoCache = CommonVideoCache()
                        videoCache.title = downloadInfo.title
                        videoCache.msg = downloadInfo.msg
                        Observable.just(videoCache)
                    }
                }
                .observeOn(RxSchedulers.mainThread())
                .subscribe(
                        { videoCache ->
                            val msg = videoCache.msg
                            Log.d("DM", "downloadVideo|msg|$msg")
                            // An empty or null msg produces no toast; errors anywhere in the chain
                            // are only printed.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(context.applicationContext, msg.toString())
                            }
                        },
                        { it.printStackTrace() })
    }

    /**
     * Used off Wi-Fi: it never starts a download itself and at most saves a WAITING record flagged
     * autoStart.
     */
    fun enqueueVideo(commonVideo: CommonVideo, jumpTheQueue: Boolean) {
        videoCacheManager.getDownloadInfo(context.applicationContext, commonVideo)
                .flatMap { downloadInfo ->
                    if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.key)) {
                        downloadInfo.jumpTheQueue = jumpTheQueue
                    }
                    Log.d("DM", "enqueueVideo|checkAlreadyEnqueued")
                    checkAlreadyEnqueued(downloadInfo)
                }
                .flatMap { downloadInfo ->
                    val videoCache = CommonVideoCache(commonVideo) //默认填充video字段

                    // A record already stored under this key is left alone and msg is cleared, so
                    // no toast appears.
                    if (downloadInfo.alreadyInQueue) {
                        Log.d("DM", "enqueueVideo|alreadyInQueue")
                        videoCache.title = downloadInfo.title
                        videoCache.msg = ""

                        Observable.just(videoCache)
                    } else if (downloadInfo.canTryStartDownload) {
                        // A new entry starts from zero progress, zero sizes and an empty path,
                        // whatever the info holds.
                        videoCache.key = downloadInfo.key
                        videoCache.url = downloadInfo.url
                        videoCache.state = DownloadState.WAITING.code
                        videoCache.progress = 0
                        videoCache.completeSize = 0
                        videoCache.totalSize = 0
                        videoCache.path = ""

                        Log.d("DM", "enqueueVideo|canTryStartDownload")

                        videoCache.autoStart = true
                        videoCache.title = downloadInfo.title
                        videoCache.msg = downloadInfo.msg

                        cacheRepository.save(videoCache)
                    } else {
                        Log.d("DM", "enqueueVideo|")
                        // Neither queued nor startable: only the message is passed on and nothing
                        // is saved.
                        videoCache.title = downloadInfo.title
                        videoCache.msg = downloadInfo.msg
                        Observable.just(videoCache)
                    }
                }
                .observeOn(RxSchedulers.mainThread())
                .subscribe(
                        { videoCache ->
                            val msg = videoCache.msg
                            Log.d("DM", "enqueueVideo|msg|$msg")
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(context.applicationContext, msg.toString())
                            }
                        },
                        { it.printStackTrace() })
    }

    /**
     * Looks up the repository by key and sets alreadyInQueue when a record exists; an empty key
     * skips the lookup, and the flag is never cleared here.
     */
    private fun checkAlreadyEnqueued(downloadInfo: DownloadInfo): Observable<DownloadInfo> {
        return if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.key)) {
            Observable.just(downloadInfo)
        } else {
            cacheRepository.getDataByKey(downloadInfo.key)
                    .flatMap { videoCache ->
                        if (videoCache != null) {
                            downloadInfo.alreadyInQueue = true
                        }
                        Observable.just(downloadInfo)
                    }
        }
    }
}
