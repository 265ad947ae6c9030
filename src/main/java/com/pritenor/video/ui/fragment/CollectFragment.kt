/*
 * Shows a paged list of collected items on top of the refresh base class. preInitRefresh creates
 * the view model and registers it with the lifecycle, then initRefreshView builds the adapter and
 * empty view, so both exist before the base class starts the first refresh. refreshData replaces
 * the adapter contents and loadMore appends to them. Both subscriptions end when the view is
 * destroyed and deliver on the main thread. refresh, reached from the retry tip, restarts the
 * layout's refresh.
 */
package com.pritenor.video.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.data.viewmodel.CollectListViewModel
import com.pritenor.video.SchedulerHub
import com.pritenor.video.ui.adapter.CollectAdapter
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.collect_fragment.*
import org.jetbrains.anko.onClick

class CollectFragment : BaseRefreshListFragment() {
    private lateinit var collectListViewModel: CollectListViewModel
    private lateinit var collectAdapter: CollectAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.collect_fragment, container, false)

    override fun preInitRefresh() {
        collectListViewModel = CollectListViewModel(context)
        lifecycle.addObserver(collectListViewModel)
        simpleTitleBar?.backLayout!!.onClick {
            justBarrierFree()
        }
    }

    override fun initRefreshView(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout) as KRefreshLayout?
        val emptyView = LayoutInflater.from(context).inflate(R.layout.collect_black_item, null, false)
        // collectAdapter is lateinit, and the refresh error path reads its dataList, so it must be
        // set before any refresh result arrives.
        collectAdapter = CollectAdapter(context, "collect", mFragmentName)
        refreshLayout?.setAdapter(collectAdapter)
        refreshLayout?.setEView(emptyView)
        refreshLayout?.setNeedShowAd(true)
    }

    override fun refreshData() {
        super.refreshData()
        collectListViewModel.loadCollectList()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(SchedulerHub.mainThread())
                .subscribe({
                    list ->
                    if (!isAdded) return@subscribe
                    // Each successful refresh scrolls back to the first position before the new
                    // page is applied.
                    refreshLayout?.recyclerView?.scrollToPosition(0)
                    list.data?.let {
                        // An empty first page clears the adapter and hides the tip, so no
                        // earlier items stay.
                        if (it.page_data == null || it.page_data!!.isEmpty()) {
                            collectAdapter.replaceData(it.page_data ?: arrayListOf())
                            hideTipView()
                        } else {
                            collectAdapter.replaceData(it.page_data!!)
                            showContent()
                        }
                        refreshLayout?.finishRefresh()
                    }
                }, {
                    e1: Throwable ->
                    if (!isAdded) return@subscribe
                    // With an empty adapter the empty page is shown; otherwise earlier items
                    // remain and only a toast appears.
                    showLoadFail(collectAdapter.dataList.isEmpty())
                    refreshLayout?.finishRefresh()
                })
    }

    override fun loadMore() {
        collectListViewModel.loadMoreCollectList()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(SchedulerHub.mainThread())
                .subscribe({
                    list ->
                    if (!isAdded) return@subscribe
                    list.data?.let {
                        // A missing or empty page marks the end of the list. A non-empty page is
                        // appended and lets later load-more calls run again.
                        if (it.page_data.isNullOrEmpty()) {
                            refreshLayout?.showNoMoreData()
                        } else {
                            collectAdapter.appendData(it.page_data!!)
                            refreshLayout?.resetNoMoreData()
                        }
                        refreshLayout?.finishLoadMore()
                    }
                }, {
                    e: Throwable ->
                    if (!isAdded) return@subscribe
                    showLoadError()
                    refreshLayout?.finishLoadMore()
                })
    }

    /**
     * Restarts the refresh through the layout rather than calling refreshData directly.
     */
    override fun refresh() {
        refreshLayout?.autoRefresh()
    }

}
