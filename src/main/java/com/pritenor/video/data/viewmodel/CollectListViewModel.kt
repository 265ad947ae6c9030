/*
 * Paged view model for the collect list that fetches pages from the video repository, using
 * ListViewModel's current paging values.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context

import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.jsondata.CollectList
import com.pritenor.video.data.repositories.VideoRepository

import rx.Observable

class CollectListViewModel(context: Context) : ListViewModel<CollectList>(context) {

    private val videoRepository: VideoRepository by instance()


    /**
     * Refresh and load-more send the same request, so the page fetched depends only on what
     * getPageNo() and getPageSize() return at call time.
     */
    override fun onRefreshData(): Observable<CollectList> {
        return videoRepository.getCollectList(getPageNo(), getPageSize())
    }

    override fun onLoadMoreData(): Observable<CollectList> {
        return videoRepository.getCollectList(getPageNo(), getPageSize())
    }
}
