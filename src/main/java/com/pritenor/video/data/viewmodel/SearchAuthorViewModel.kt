/*
 * Pages author search results for query q through SearchRepository. It passes a fixed page size of
 * 20 instead of pageSize, and gives filterSearchAuthor to t as its lambda. Both hooks make the
 * same call, so the base class's pageNo alone tells a refresh from a load-more.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.SearchAuthor
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.repositories.SearchRepository
import rx.Observable

class SearchAuthorViewModel(context: Context, val q: String) : ListViewModel<SearchAuthor>(context) {
    private val repository: SearchRepository by injector.a().c(object : TypeReference<SearchRepository>() {}, null)

    override fun onRefreshData(): Observable<SearchAuthor> =
            repository.searchAuthor(q, pageNo, 20).t { this.filterSearchAuthor(it) }

    override fun onLoadMoreData(): Observable<SearchAuthor> =
            repository.searchAuthor(q, pageNo, 20).t { this.filterSearchAuthor(it) }

    // Keeps only the page entries that carry card data
    private fun filterSearchAuthor(searchAuthor: SearchAuthor): SearchAuthor {
        val pageData = searchAuthor.data.page_data
        if (pageData != null && !pageData.isEmpty()) {
            val newList = ArrayList<CommonPageVideo>()
            for (i in pageData.indices) {
                if (pageData[i].card_data != null) {
                    newList.add(pageData[i])
                }
            }
            // Rewrites the list in place and returns the same SearchAuthor; e.g. three entries
            // with only the middle one lacking card_data leave two, in their original order.
            searchAuthor.data.page_data.clear()
            searchAuthor.data.page_data.addAll(newList)
        }
        return searchAuthor
    }

}
