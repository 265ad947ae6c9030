/*
 * Pages subscription suggestions into a ListViewModel. Refresh and load-more make the same
 * repository call, so which page comes back depends only on the pageNo and pageSize the base class
 * holds when each runs.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeSuggest
import com.pritenor.video.data.repositories.AuthorRepository
import rx.Observable

class SubscribeSuggestViewModel(context: Context)
    : ListViewModel<SubscribeSuggest>(context) {
    private val authorRepository: AuthorRepository by injector.a().c(AuthorRepositoryTypeToken(), null)
    override fun onLoadMoreData(): Observable<SubscribeSuggest> {
        return authorRepository.getSubscribeSuggest(pageNo, pageSize)
    }

    override fun onRefreshData(): Observable<SubscribeSuggest> {
        return authorRepository.getSubscribeSuggest(pageNo, pageSize)
    }

    /**
     * Type token that lets the injector resolve AuthorRepository by its full type.
     */
    class AuthorRepositoryTypeToken : TypeReference<AuthorRepository>()
}
