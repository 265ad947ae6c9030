/*
 * Backs a topic screen: it fetches a topic's video details on request and pages through a video's
 * comments, 20 per page. release does nothing here.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.jsondata.CommentList
import com.pritenor.video.data.models.jsondata.VideoInfo
import com.pritenor.video.data.repositories.CommentRepository
import com.pritenor.video.data.repositories.VideoRepository
import rx.Observable

class TopicDetailViewModel(val context: Context, videoId: String) : ListViewModel<CommentList>(context) {
    override fun release() {}

    private val videoRepository by injector.instance<VideoRepository>()
    private val commentRepo by injector.instance<CommentRepository>()
    /**
     * This is a var, so reassigning it makes later comment pages come from a different video.
     */
    var videoId = videoId

    init {
        // Runs during construction, before any refresh can read getPageSize().
        setPageSize(20)
    }

    /**
     * 获取视频详情的方法区域
     */
    fun getTopicDetail(videoId: String, topicId: String): Observable<VideoInfo> {
        // Uses its own videoId argument, not the field, so it may target a different video than
        // the comment list.
        return videoRepository.getTopicDetail(videoId, topicId)
    }

    override fun onRefreshData(): Observable<CommentList> {
        return commentRepo.getComments(videoId, pages, getPageSize())
    }

    override fun onLoadMoreData(): Observable<CommentList> {
        return commentRepo.getComments(videoId, pages, getPageSize())
    }
}
