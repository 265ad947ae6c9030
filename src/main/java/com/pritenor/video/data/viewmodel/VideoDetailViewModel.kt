/*
 * Fetches a video's details and pages through its comments for the list screen. Refresh, load-more
 * and getVideoComment all query the comment repository with the current videoId and the
 * pageNo/pageSize paging state held by ListViewModel. getVideoDetail uses its own argument, not
 * the videoId field.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.CommentList
import com.pritenor.video.data.models.jsondata.VideoInfo
import com.pritenor.video.data.repositories.CommentRepository
import com.pritenor.video.data.repositories.VideoRepository

import rx.Observable

class VideoDetailViewModel(val context: Context, var videoId: String) : ListViewModel<CommentList>(context) {

    private val videoRepository by injector.a().c(object : TypeReference<VideoRepository>() {}, null)
    private val commentRepo by injector.a().c(object : TypeReference<CommentRepository>() {}, null)

    init {
        // Every comment query asks for 20 items per page.
        setPageSize(20)
    }

    /**
     * 获取视频详情
     * @param videoId
     */
    fun getVideoDetail(videoId: String): Observable<VideoInfo> {
        return videoRepository.getVideoDetail(videoId)
    }

    /**
     * 获取视频评论,刷新
     */
    override fun onRefreshData(): Observable<CommentList> {
        // Same query as load-more; the page fetched is whatever pageNo holds when the base class
        // calls this.
        return commentRepo.getVideoComments(videoId, pageNo, pageSize)
    }

    /**
     * 获取视评论,加载更多
     */
    override fun onLoadMoreData(): Observable<CommentList> {
        return commentRepo.getVideoComments(videoId, pageNo, pageSize)
    }

    fun getVideoComment():Observable<CommentList>{
        // Resets the shared pageNo, so the result is always the first page and later paged calls
        // start from there.
        pageNo = 1
        return commentRepo.getVideoComments(videoId,pageNo,pageSize)
    }

    /**
     * 更新id
     */
    fun updateVideoId(videoId: String){
        // Leaves pageNo as it is; call getVideoComment afterwards to start the new video's
        // comments at page 1.
        this.videoId = videoId
    }


    override fun release() {

    }

}
