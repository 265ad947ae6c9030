/*
 * Paged view model for the community list of one author, fetched from the video repository. The
 * author can be replaced, and later requests then use the new one.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context

import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.jsondata.CommunityList
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.repositories.VideoRepository

import rx.Observable

class CommunityListViewModel constructor(context: Context, public var author: CommonAuthor): ListViewModel<CommunityList>(context) {

    private val videoRepository: VideoRepository by instance()

    override fun onRefreshData(): Observable<CommunityList> {
        return videoRepository.getCommunityList(getPageNo(),getPageSize(),author)
    }

     override fun onLoadMoreData(): Observable<CommunityList> {
         return videoRepository.getCommunityList(getPageNo(),getPageSize(),author)
    }

    /**
     * Takes effect only on the next refresh or load-more request; results already fetched are not
     * reloaded here.
     */
    fun updateAuthor(author: CommonAuthor){
       this.author = author
    }



}
