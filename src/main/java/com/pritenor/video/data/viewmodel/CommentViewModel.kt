/*
 * Paged view model for the sub-comments of one comment, fetched from the comment repository by the
 * comment info id given at construction. It can also turn a just-posted reply into a one-item list
 * of CommentSubInfo.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context

import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.CommentSubInfo
import com.pritenor.video.data.models.jsondata.CommentSubList
import com.pritenor.video.data.repositories.CommentRepository

import rx.Observable

class CommentViewModel constructor(context: Context,private val commentInfoId:String?) :ListViewModel<CommentSubList>(context){


    private val commentRepo: CommentRepository by instance()

    override fun onRefreshData(): Observable<CommentSubList> {
        // A null id is sent as an empty string; load-more below does the same.
        return commentRepo.getCommentSubList(commentInfoId?:"",getPageNo(),getPageSize())
    }

    override fun onLoadMoreData(): Observable<CommentSubList> {
        return commentRepo.getCommentSubList(commentInfoId?:"",getPageNo(),getPageSize())
    }


    /**
     * Copies a reply's ids, content, author and addressee fields into a fresh CommentSubInfo, with
     * zero likes and not marked hot. Returns a one-element list, so a single reply becomes a list
     * of size 1.
     */
    fun initLocalCommentData(commentReplyData:CommentReplyData):ArrayList<CommentSubInfo>{
        val commentList = arrayListOf<CommentSubInfo>()
        val commentInfo = CommentSubInfo()
        commentInfo.id = commentReplyData.id
        commentInfo.like_num = 0
        commentInfo.at = commentReplyData.at
        commentInfo.content = commentReplyData.content
        commentInfo.is_hot = false
        commentInfo.uid = commentReplyData.uid
        commentInfo.uname = commentReplyData.uname
        commentInfo.uicon = commentReplyData.uicon
        commentInfo.to_uid = commentReplyData.to_uid
        commentInfo.to_uicon = commentReplyData.to_uicon
        commentInfo.to_uname = commentReplyData.to_uname
        commentInfo.to_comment_id = commentReplyData.to_comment_id
        commentList.add(commentInfo)
        return commentList
    }

}
