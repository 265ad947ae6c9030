/*
 * Loads the paged replies under one comment and turns a newly posted reply into list form. Call
 * setCommentInfoId before the inherited refresh or load-more logic runs, so that requests carry
 * the comment id. Both paging overrides forward that id, the inherited pages counter and the page
 * size to CommentRepository.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.CommentSubInfo
import com.pritenor.video.data.models.jsondata.CommentSubList
import com.pritenor.video.data.repositories.CommentRepository
import rx.Observable

/**
 * type :评论DetailViewModel
 */
class CommentInfoViewModel(context: Context) : ListViewModel<CommentSubList>(context) {
    private val commentRepo by injector.instance<CommentRepository>()
    private var commentInfoId: String? = null

    fun setCommentInfoId(commentInfoId: String) {
        this.commentInfoId = commentInfoId
    }

    override fun onRefreshData(): Observable<CommentSubList> {
        // Refresh and load-more send the same request. Which page comes back depends only on the
        // value of pages when the call is made.
        return commentRepo.getSubComments(commentInfoId ?: "", pages, getPageSize())
    }

    override fun onLoadMoreData(): Observable<CommentSubList> {
        return commentRepo.getSubComments(commentInfoId ?: "", pages, getPageSize())
    }

    /**
     * 将回复评论转换为子评论
     */
    fun initLocalCommentData(commentReplyData: CommentReplyData): ArrayList<CommentSubInfo> {
        // The result always holds exactly one entry. Likes are set to zero and hot to false, since
        // the reply has no such fields; every other field is copied across.
        val arrayList = ArrayList<CommentSubInfo>()
        val commentSubData = CommentSubInfo()
        commentSubData.id = (commentReplyData.id)
        commentSubData.like_num = 0
        commentSubData.at = (commentReplyData.at)
        commentSubData.content = (commentReplyData.content)
        commentSubData.is_hot = false
        commentSubData.uid = (commentReplyData.uid)
        commentSubData.uname = (commentReplyData.uname)
        commentSubData.uicon = (commentReplyData.uicon)
        commentSubData.to_uid = (commentReplyData.to_uid)
        commentSubData.to_uicon = (commentReplyData.to_uicon)
        commentSubData.to_uname = (commentReplyData.to_uname)
        commentSubData.to_comment_id = (commentReplyData.to_comment_id)
        arrayList.add(commentSubData)
        return arrayList
    }
}
