/*
 * Pages videos from subscribed authors into a ListViewModel. Refresh and load-more both delegate
 * to AuthorRepository.getSubscribeVideos with the base class's current pageNo and pageSize.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeVideo
import com.pritenor.video.data.repositories.AuthorRepository
import rx.Observable

class SubscribeViewModel(context: Context) : ListViewModel<SubscribeVideo>(context) {
    /**
     * Resolved through the injector, keyed by the nested type token.
     */
    private val authorRepository: AuthorRepository by injector.a().c(AuthorRepositoryTypeToken(), null)
    override fun onLoadMoreData(): Observable<SubscribeVideo> = authorRepository.getSubscribeVideos(pageNo, pageSize)

    override fun onRefreshData(): Observable<SubscribeVideo> = authorRepository.getSubscribeVideos(pageNo, pageSize)

    class AuthorRepositoryTypeToken : TypeReference<AuthorRepository>()

}
