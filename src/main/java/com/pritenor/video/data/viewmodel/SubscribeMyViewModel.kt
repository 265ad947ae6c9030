/*
 * Supplies pages of the user's subscriptions to a ListViewModel: refresh and load-more both fetch
 * from AuthorRepository using the base class's pageNo and pageSize. Two extra queries ignore that
 * paging state: a fixed first page of the subscribe list, and a check on the first page of
 * subscribed videos.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.SubscribeList
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeVideo
import com.pritenor.video.data.repositories.AuthorRepository
import com.pritenor.video.util.JsonUtil
import rx.Observable
import rx.functions.Func1

class SubscribeMyViewModel(context: Context) : ListViewModel<SubscribeList>
(context) {
    /**
     * Delegated property keyed by the nested type token, which keeps the full AuthorRepository
     * type available at runtime for lookup.
     */
    private val authorRepository: AuthorRepository by injector.a().c(AuthorRepositoryTypeToken(), null)

    override fun onRefreshData(): Observable<SubscribeList>
        = authorRepository.getSubscribeList(pageNo, pageSize)

    override fun onLoadMoreData(): Observable<SubscribeList>
        = authorRepository.getSubscribeList(pageNo, pageSize)

    class AuthorRepositoryTypeToken : TypeReference<AuthorRepository>()

    /**
     * Always asks for page 1 with 10 items, whatever pageNo currently holds.
     */
    fun getHotSubscribeAuthor(): Observable<SubscribeList> {
        return authorRepository.getSubscribeList(1, 10);
    }

    // Emits true when the first page of subscribed videos has no entries.
    fun observeSubscribeDataUpdate(): Observable<Boolean> {
        return authorRepository.getSubscribeVideos(1, 10).map(EmptyResultFilter)
    }

    private object EmptyResultFilter : Func1<SubscribeVideo, Boolean> {
        override fun call(video: SubscribeVideo): Boolean {
            // Turns the video into its string form, parses that back into a SubscribeVideo and
            // compares data.total_count with 0, so a count of 5 maps to false.
            return JsonUtil.instance.fromJson(video.toString(), SubscribeVideo::class.java).data.total_count == 0
        }
    }
}
