/*
 * Shows a paged list of authors matching a search query passed in the fragment arguments under
 * "q". preInitRefresh builds a SearchAuthorViewModel for that query. initRefreshView attaches the
 * adapter and starts the first refresh. refreshData and loadMore then pull pages from the view
 * model and replace or append adapter items, and each subscription ends when the view is
 * destroyed.
 */
package com.pritenor.video.ui.fragment.searchvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.SchedulerHub
import com.pritenor.video.data.models.jsondata.SearchAuthor
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.viewmodel.SearchAuthorViewModel
import com.pritenor.video.events.AuthorEvent
import com.pritenor.video.ui.adapter.searchlist.result.SearchAuthorAdapter
import com.pritenor.video.ui.adapter.searchlist.result.SearchAuthorListener
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.util.app.EventBus
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.search_author_fragment.*
import org.jetbrains.anko.onClick

class SearchAuthorFragment : BaseRefreshListFragment() {
    private lateinit var query: String
    private lateinit var searchAuthorAdapter: SearchAuthorAdapter
    private lateinit var searchAuthorViewModel: SearchAuthorViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_author_fragment, container, false)
    }

    override fun preInitRefresh() {
        // The !! throws if the fragment was created without arguments. query and the view model
        // are lateinit, so refreshData or loadMore fails with an uninitialized-property error if
        // either runs before this assignment.
        query = arguments!!.getString("q")
        searchAuthorViewModel = SearchAuthorViewModel(context, query)
        lifecycle.addObserver(searchAuthorViewModel)
        val backLayout = simpleTitleBar.backLayout!!
        backLayout.onClick { goBack() }
    }

    override fun initRefreshView(view: View) {
        searchAuthorAdapter = SearchAuthorAdapter(context, mFragmentName,SearchAuthorEventListener())
        mRefreshLayout = view.findViewById(R.id.refreshLayout)
        mRefreshLayout?.apply {
            setNeedShowAd(true)
            setAdapter(searchAuthorAdapter)
            startRefresh()
        }
    }

    override fun refreshData() {
        searchAuthorViewModel.refreshData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(SchedulerHub.RxSchedulers.applySchedulers())
                .subscribe({ data: SearchAuthor ->
                    mRefreshLayout?.finishRefresh()
                    // A successful refresh replaces the whole list with the first page rather than
                    // adding to it.
                    searchAuthorAdapter.refreshItems(data.data.page_data)
                    hideTip()
                }, {
                    mRefreshLayout?.finishRefresh()
                    // The failure is reported together with whether the adapter holds no items,
                    // and any items already loaded stay in place.
                    showLoadFail(searchAuthorAdapter.items.isEmpty())
                })
    }

    override fun loadMore() {
        searchAuthorViewModel.loadMoreData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(SchedulerHub.RxSchedulers.applySchedulers())
                .subscribe({ data: SearchAuthor ->
                    mRefreshLayout?.finishLoadMore()
                    // An empty page is taken as the end of the results: the layout is told there
                    // is no more data and nothing is appended.
                    if (data.data.page_data.isEmpty()) {
                        mRefreshLayout?.showNoMoreData()
                    } else {
                        searchAuthorAdapter.appendItems(data.data.page_data)
                    }
                }, {
                    // A failed load only stops the loading indicator; no error tip is shown and
                    // the loaded items stay.
                    mRefreshLayout?.finishLoadMore()
                })
    }

    override fun refresh() {
        mRefreshLayout?.startRefresh()
    }

    /**
     * Only EVENT_AUTHOR is handled; it is forwarded as an AuthorEvent on the EventBus, and any
     * other event string is ignored.
     */
    class SearchAuthorEventListener : SearchAuthorListener {
        override fun onSearchAuthorViewListener(event: String, author: CommonAuthor) {
            when (event) {
                SearchAuthorListener.EVENT_AUTHOR -> {
                    EventBus.post(AuthorEvent(author))
                }
            }
        }

    }
}
