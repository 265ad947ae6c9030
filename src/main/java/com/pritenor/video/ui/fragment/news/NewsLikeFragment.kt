/*
 * Lists like news in a refreshable list that is built the first time the tab becomes visible.
 * Visibility can be reported before the view exists, so setUserVisibleHint either builds the list
 * at once or sets isNeedInitRecyclerView for initRefreshView to act on after it creates the view
 * model. refreshData and loadMore fetch from NewsLikeViewModel and return early until both the
 * view model and the adapter exist. Fetched pages are passed to the adapter, together with the
 * unread and total counts on refresh.
 */
package com.pritenor.video.ui.fragment.news

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.data.models.jsondata.news.NewsLikeList
import com.pritenor.video.data.viewmodel.NewsLikeViewModel
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.SchedulerHub
import com.pritenor.video.ui.adapter.news.NewsLikeAdapter
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import rx.functions.Action1

class NewsLikeFragment : BaseRefreshListFragment() {


    private var newsLikeViewModel : NewsLikeViewModel? = null

    /**
     * True when the tab became visible before refreshWatcher was set; initRefreshView then runs
     * initViewData once and resets the flag.
     */
    private var isNeedInitRecyclerView : Boolean = false

    private var newsLikeAdapter : NewsLikeAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_like_fragment, container, false)
    }

    override fun initRefreshView(view: View) {
        refreshWatcher = view.findViewById(R.id.refresh_watcher)
        newsLikeViewModel = NewsLikeViewModel(context)
        // The view model is created before the deferred initViewData call below, so both fields
        // checked by refreshData and loadMore are set by the end of this method whenever the flag
        // was set.
        lifecycle.a(newsLikeViewModel!!)
        if(isNeedInitRecyclerView) {
            isNeedInitRecyclerView = false
            initViewData()
        }
    }

    override fun refreshData() {
        // Skipped silently while the view model or adapter is missing, for example before the tab
        // has been shown.
        if(newsLikeViewModel == null || newsLikeAdapter == null) {
            return
        }
        newsLikeViewModel!!.refreshData().a(SchedulerHub.applySchedulers())
                .b(Action1<NewsLikeList> {
                    val newsLikeList : NewsLikeList = it
                    if (refreshWatcher != null) {
                        if (refreshWatcher?.recyclerView != null) {
                            refreshWatcher?.d()
                            val unReadCount : Int = newsLikeList.data.unread_msg_count.toInt()
                            val totalCount : Int = newsLikeList.data.total_count.toInt()
                            newsLikeAdapter?.a(unReadCount, totalCount)
                            // A response with a null item list shows the load-fail view instead of
                            // hiding the tip, even though the counts were already passed to the
                            // adapter.
                            if(newsLikeList?.data?.data != null) {
                                newsLikeAdapter?.a(newsLikeList.data.data)
                                hideTipView()
                            } else {
                                showLoadFail()
                            }
                        }
                    }
                }, Action1<Throwable> {
                    refreshWatcher?.d()
                    showLoadFail(newsLikeAdapter!!.d().isEmpty())
                })

    }

    override fun loadMore() {
        if(newsLikeViewModel == null || newsLikeAdapter == null) {
            return
        }
        newsLikeViewModel!!.loadMoreData().a(SchedulerHub.applySchedulers())
                .b(Action1<NewsLikeList> {
                    val newsLikeList : NewsLikeList = it
                    if (refreshWatcher != null) {
                        if (refreshWatcher?.recyclerView != null) {
                            refreshWatcher?.b()
                            if (newsLikeList?.data?.data != null) {
                                newsLikeAdapter?.b(newsLikeList.data.data)
                            } else {
                                refreshWatcher?.v()
                            }
                        }
                    }
                }, Action1<Throwable> {
                    refreshWatcher?.b()
                })

    }

    override fun refresh() {
        refreshWatcher?.a()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads userVisibleHint after the super call rather than the parameter; each visible
        // report with a view present calls initViewData again, which calls refreshWatcher's a()
        // every time.
        if(userVisibleHint) {
            if(refreshWatcher != null) {
                initViewData()
            } else {
                isNeedInitRecyclerView = true
            }
        }
    }

    private fun initViewData() {
        // The adapter, layout manager, empty view and ad flag are set up only once; later calls
        // reach only the final refreshWatcher call.
        if(newsLikeAdapter == null) {
            val emptyView = LayoutInflater.from(context).inflate(R.layout.news_like_empty, null, false)
            newsLikeAdapter = NewsLikeAdapter(context, mFragmentName)
            refreshWatcher?.recyclerView?.layoutManager = LinearLayoutManager(context)
            refreshWatcher?.setAdapter(newsLikeAdapter!!)
            refreshWatcher?.setEView(emptyView)
            refreshWatcher?.setNeedShowAd(true)
        }
        refreshWatcher?.a()

    }
    override fun checkNetwork() {
        if (ConnectionManager.isNetworkConnected()) {
            // With no connection, no progress view is shown.
            showProgress()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
