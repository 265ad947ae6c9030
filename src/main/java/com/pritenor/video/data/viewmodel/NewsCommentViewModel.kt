/*
 * Gives ListViewModel pages of news comments from MainRepository. Both hooks make the same call
 * with pageNo and pageSize, so a refresh differs from a load-more only in the page number that the
 * base class sets before calling.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.news.NewsCommentList
import com.pritenor.video.data.repositories.MainRepository
import rx.Observable

class NewsCommentViewModel(context: Context) : ListViewModel<NewsCommentList>(context) {
    private val mainRepository: MainRepository by injector.a().c(object : TypeReference<MainRepository>() {}, null)
    override fun onRefreshData(): Observable<NewsCommentList> {
        return mainRepository.getNewsCommentList(pageNo, pageSize)
    }

    override fun onLoadMoreData(): Observable<NewsCommentList> {
        return mainRepository.getNewsCommentList(pageNo, pageSize)
    }

}
