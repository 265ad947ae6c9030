/*
 * Shows a pull-to-refresh, paged list of community videos for one author id. initRefreshView reads
 * the id from the arguments, builds the view model, registers it as a lifecycle observer and
 * attaches the adapter to the refresh layout. It must run before loadMore, refreshData or
 * updateCommunityVideo, which use the lateinit fields. Each load observes on the main thread and
 * drops its result once the fragment is detached or the layout is null.
 */
package com.pritenor.video.ui.fragment.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.SchedulerHub
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.viewmodel.CommunityListViewModel
import com.pritenor.video.events.AuthorShareEvent
import com.pritenor.video.ui.adapter.community.CommunityAdapter
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.util.app.EventBus
import rx.lang.kotlin.addTo

/**
 * 社区视频菜单
 */

class CommunityVideoFragment : BaseRefreshListFragment() {

    /**
     * One instance serves the whole fragment: its id is overwritten in place and the same object
     * is handed to the view model.
     */
    private var author = CommonAuthor()

    private lateinit var communityAdapter: CommunityAdapter

    private lateinit var communityListViewModel: CommunityListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.community_video_fragment, container, false)
    }

    override fun initRefreshView(view: View) {

        // A missing argument leaves the id as an empty string.
        author.id = arguments?.getString("author_id") ?: ""

        communityListViewModel = CommunityListViewModel(context, author)
        lifecycle.addObserver(communityListViewModel)
        communityAdapter = CommunityAdapter("community", mFragmentName)
        refreshLayout = view.findViewById<KRefreshLayout>(R.id.refreshLayout)

        refreshLayout?.setAdapter(communityAdapter)
        refreshLayout?.setNeedShowAd(true)
    }

    override fun loadMore() {
        val subscription = communityListViewModel.loadMoreData()
                .observeOn(SchedulerHub.RxSchedulers.mainThread())
                .subscribe({ communityList ->
                    if (!isAdded || refreshLayout == null) return@subscribe
                    val pageData = communityList.data!!.page_data
                    // A null or empty page is treated as the end of the list, so the layout shows
                    // its no-more state instead of appending.
                    if (pageData != null && !pageData.isEmpty()) {
                        communityAdapter.appendData(pageData)
                    } else {
                        refreshLayout?.showNoMore()
                    }
                    refreshLayout?.finishLoadMore()
                }, { _ ->
                    if (!isAdded || refreshLayout == null) return@subscribe
                    showLoadError()
                    refreshLayout?.finishLoadMore()
                })
        // Subscriptions are collected in the view model's composite subscription rather than held
        // by the fragment.
        subscription.addTo(communityListViewModel.compositeSubscription)
    }

    override fun refreshData() {
        super.refreshData()
        val subscription = communityListViewModel.refreshData()
                .observeOn(SchedulerHub.RxSchedulers.mainThread())
                .subscribe({ communityList ->
                    if (!isAdded || refreshLayout == null) return@subscribe
                    // Scrolling to the top first means a refreshed list is shown from its first
                    // item.
                    refreshLayout?.recyclerView?.scrollToPosition(0)

                    // A response without data still clears the error view and stops the refresh
                    // spinner, leaving the current list as it was.
                    val data = communityList.data ?: run {
                        hideLoadFail()
                        refreshLayout?.finishRefresh()
                        return@subscribe
                    }
                    data.page_data?.let { communityAdapter.resetData(it) }

                    data.author?.let { communityAuthor ->
                        EventBus.post(AuthorShareEvent(communityAuthor, data.share_info))
                    }
                    hideLoadFail()
                    refreshLayout?.finishRefresh()
                }, { _ ->
                    if (!isAdded || refreshLayout == null) return@subscribe
                    // The flag tells showLoadFail whether any items are already shown.
                    showLoadFail(communityAdapter.dataList.isEmpty())
                    refreshLayout?.finishRefresh()
                })
        subscription.addTo(communityListViewModel.compositeSubscription)
    }


    override fun refresh() {
        refreshLayout?.startRefresh()
        hideLoadFail()
    }


    /**
     * Calls made while the fragment is detached are ignored; otherwise the new id is applied and
     * the list is reloaded.
     */
    fun updateCommunityVideo(authorId: String) {
        if (!isAdded) return
        author.id = authorId
        communityListViewModel.updateAuthor(author)
        refreshData()
    }

}
