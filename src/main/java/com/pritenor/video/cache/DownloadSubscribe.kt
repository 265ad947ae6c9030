/*
 * Wraps DownloadManager's callback-based download in an RxJava 1 Observable. When it is
 * subscribed, it starts downloading the given task. Once the download is reported as waiting, it
 * emits one DownloadInfo describing the queued video and then completes.
 * VideoCacheManager.startDownloadVideo creates it, and the manager is used only to look up the
 * localized message.
 */
package com.pritenor.video.cache

import android.content.Context
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.jsondata.download.DownloadInfo
import com.pritenor.video.download.support.DownloadManager
import com.pritenor.video.download.support.DownloadTask
import com.pritenor.video.download.support.DownloadVideoAdapter
import rx.Observable
import rx.Subscriber

internal class DownloadSubscribe(private val manager: VideoCacheManager, private val context: Context, private val task: DownloadTask, private val title: String?, private val key: String?, private val video: CommonVideo) : Observable.OnSubscribe<DownloadInfo> {

    override fun call(subscriber: Subscriber<in DownloadInfo>) {
        // downloadVideo is called once for each subscription to the Observable.
        DownloadManager.get().downloadVideo(context, task, object : DownloadVideoAdapter(video) {
            override fun onDownloadWaiting(url: String) {
                val downloadInfo = DownloadInfo()
                downloadInfo.title = title
                downloadInfo.hint = "WaitingDownload|identify|" + key + "|canTryStartDownload"
                downloadInfo.msg = manager.getMsgFromWarning(context, VideoCacheWarning.WaitingDownload)
                downloadInfo.key = key
                downloadInfo.url = url
                downloadInfo.pushIntoDownloadQueue = true
                downloadInfo.commonVideo = video
                // Only the waiting callback is overridden here, and the subscriber receives its
                // single value and its completion from it.
                subscriber.onNext(downloadInfo)
                subscriber.onCompleted()
            }
        })
    }
}
