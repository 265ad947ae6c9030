/*
 * Holds the state behind a small-video detail screen: a page list seeded from a parcelled
 * SmallVideoList, the video now playing, the one played before it, and where further pages come
 * from. init has to run first, because it fills dataList, sets currentVideoInfo and copies the
 * paging numbers that onLoadMoreData sends. The subscribe calls update the current author's
 * subscribed flag from the result. savePlayHistory reports the previous video's view time and
 * stores the current video in history. Load-more fetches author videos or feed videos, depending
 * on the source given to setLoadMoreSource.
 */
package com.pritenor.video.small.model

import android.content.Context
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.data.models.CommonVideoHistory
import com.pritenor.video.data.models.jsondata.VideoList
import com.pritenor.video.data.models.jsondata.VideoListData
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.repositories.AuthorRepository
import com.pritenor.video.data.repositories.VideoRepository
import com.pritenor.video.data.viewmodel.ListViewModel
import com.pritenor.video.rx.asyncSchedulers
import com.pritenor.video.small.parcelable.SmallVideoList
import com.pritenor.video.util.app.ToastUtils
import com.pritenor.video.util.reportViewTime
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class SmallVideoDetailModel(val context: Context) : ListViewModel<VideoList>(context) {
    private val authorRepo: AuthorRepository by injector.instance()
    private val videoRepository: VideoRepository by injector.instance()
    /**
     * Used for paging in onLoadMoreData, while videoRepository serves single-video lookups and
     * history.
     */
    private val dataRepo: VideoRepository by injector.instance()

    /**
     * Stays null until setLoadMoreSource is called; while it is null, onLoadMoreData takes the
     * feed branch.
     */
    private var videoListSource: VideoListSource? = null

    val dataList = ArrayList<CommonPageVideo>()

    /**
     * current play info.
     */
    var currentVideoInfo: VideoInfoParams? = null
        set(v) {
            // Each assignment shifts the old value into lastVideoInfo: setting A and then B leaves
            // lastVideoInfo = A and currentVideoInfo = B, which savePlayHistory uses to report the
            // video that just stopped.
            lastVideoInfo = currentVideoInfo
            field = v
        }

    var singleVideoInfo: VideoInfoParams? = null

    /**
     * last play info.
     */
    var lastVideoInfo: VideoInfoParams? = null

    /**
     * record current play position.
     */
    var currentPlayPosition = -1

    /**
     * init video ids by given params.
     */
    fun init(smallVideoList: SmallVideoList) {
        dataList.clear()
        dataList.addAll(smallVideoList.data)

        val itemPosition = smallVideoList.itemPosition
        val params = VideoInfoParams()
        // itemPosition must be a valid index into data, and that page must have at least one card,
        // or get throws; the first card becomes the current video.
        params.commonVideo = smallVideoList.data[itemPosition].card_data.get(0)
        currentVideoInfo = params
        currentPlayPosition = itemPosition
        // Copied so that onLoadMoreData continues from the page the caller had reached.
        pageSize = smallVideoList.pageSize
        pageNo = smallVideoList.pageNum
    }

    enum class VideoListSource {
        AUTHOR_VIDEO, FEED_VIDEO
    }

    val isAuthorSubscribed: Boolean
        get() {
            // Only the value 1 counts as subscribed; a null anywhere in the chain gives false.
            return currentVideoInfo?.commonVideo?.author?.subscribed == 1
        }

    fun initForSingleVideo() {

    }


    fun subscribeAuthor(): Observable<Boolean> {
        val videoInfo = currentVideoInfo
        if (videoInfo == null) {
            // The error goes through the Observable instead of being thrown, so the subscriber's
            // error handler receives it.
            return Observable.error(RuntimeException("videoInfo cannot be null!"))
        }
        val author = videoInfo.commonVideo.author
        return authorRepo.subscribeAuthor(author)
                .compose(asyncSchedulers())
                .doOnNext { success ->
                    if (success) {
                        // The flag mirrors the server result, so a false result resets it to 0.
                        author.subscribed = 1
                    } else {
                        author.subscribed = 0
                    }
                }
    }

    fun unSubscribeAuthor(): Observable<Boolean> {
        val videoInfo = currentVideoInfo
        if (videoInfo == null) {
            return Observable.error(RuntimeException("videoInfo cannot be null!"))
        }
        val author = videoInfo.commonVideo.author
        return authorRepo.unsubscribeAuthor(author)
                .compose(asyncSchedulers())
                .doOnNext { success ->
                    if (success) {
                        // The reverse of subscribeAuthor: success clears the flag, and false
                        // restores it to 1.
                        author.subscribed = 0
                    } else {
                        author.subscribed = 1
                    }
                }
    }


    fun getVideoInfo(videoId: String): Observable<ArrayList<CommonPageVideo>> {
        return videoRepository.loadVideoInfo(videoId)
                .map {
                    // wrap the single video into a one-item page list
                    val list = ArrayList<CommonPageVideo>()
                    // A null video yields an empty list rather than an error.
                    if (it != null) {
                        val pageDetail = CommonPageVideo()
                        val currentPlayVideo = ArrayList<CommonVideo>()
                        currentPlayVideo.add(it)
                        pageDetail.card_data = currentPlayVideo
                        list.add(pageDetail)
                    }
                    list
                }
                .compose(asyncSchedulers())

    }

    override fun onRefreshData(): Observable<VideoList> {
        // Refresh emits nothing, so new pages arrive only through load-more.
        return Observable.empty()
    }

    override fun onLoadMoreData(): Observable<VideoList> {
        if (videoListSource == VideoListSource.AUTHOR_VIDEO) {
            val author: CommonAuthor? = currentVideoInfo?.commonVideo?.author
            // This branch requires a current video with an author; author!! throws otherwise.
            return dataRepo.getAuthorVideo(pageNo, pageSize, author!!)
                    .map { list ->
                        // transform the community list into a video list
                        val videoList = VideoList()
                        videoList.times = list.times
                        val videoListData = VideoListData()
                        // page_data is copied only when present, but page_no and page_size read
                        // data with !!, so the response must carry data.
                        if (list.data?.page_data != null) {
                            videoListData.page_data = list.data!!.page_data
                        }
                        videoListData.page_no = list.data!!.page_no
                        videoListData.page_size = list.data!!.page_size
                        videoList.data = videoListData
                        videoList
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        // After observeOn the toast runs on the main thread; the error still
                        // reaches the subscriber.
                        ToastUtils.show(context, context.getString(R.string.no_more_data))
                    }
        } else {
            // Returned as the repository gives it, with no scheduler or error handling added here.
            return dataRepo.getFeedVideoList(pageNo, pageSize)
        }
    }

    fun setLoadMoreSource(source: VideoListSource) {
        videoListSource = source
    }

    fun savePlayHistory() {
        lastVideoInfo?.let {
            // The view time is saved and reported, then reset to 0, so the next count for that
            // video starts from zero.
            it.commonVideo!!.saveViewTime()
            reportViewTime(context, it.commonVideo!!, 0L, it.commonVideo!!.stat_ext, it.from, "smallVideoDetail", "")
            it.commonVideo!!.viewTime = 0
        }
        // Needs a current video; the !! throws when currentVideoInfo or its video is null.
        videoRepository.saveHistory(CommonVideoHistory(currentVideoInfo?.commonVideo!!, 0))
    }
}
