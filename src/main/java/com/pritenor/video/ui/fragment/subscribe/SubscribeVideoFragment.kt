/*
 * Shows a pull-to-refresh list of subscribed videos that can load further pages. initRefreshView
 * creates the view model, the adapter with its two item delegates, the recycler view and an empty
 * layout, and hands them to the shared refreshLayout. It must run before refresh, refreshData or
 * loadMore, because they use its lateinit fields. refreshData replaces the list and loadMore
 * appends to it; both take their result from SubscribeViewModel and drop the subscription once the
 * fragment's view is destroyed.
 */
package com.pritenor.video.ui.fragment.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.RxSchedulers
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeVideo
import com.pritenor.video.data.viewmodel.SubscribeViewModel
import com.pritenor.video.events.AdDisplayEvent
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.ui.adapter.KRefreshDelegateAdapter
import com.pritenor.video.ui.adapter.subscribe.SubscribeVideoListener
import com.pritenor.video.ui.adapter.subscribe.SubscribeVideoSubscriber
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.ui.widget.InlineRecyclerView
import com.pritenor.video.util.app.post
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.subscribe_video_fragment.view.*

/**
 * 订阅视频
 */
class SubscribeVideoFragment : BaseRefreshListFragment() {

    private lateinit var subscribeViewModel: SubscribeViewModel

    private lateinit var subscribeVideoAdapter: KRefreshDelegateAdapter<CommonPageVideo>
    private lateinit var inlineRecyclerView: InlineRecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_video_fragment, container, false)
    }

    override fun initRefreshView(view: View) {
        subscribeViewModel = SubscribeViewModel(context)
        // Registering the view model as a lifecycle observer lets it receive this fragment's
        // lifecycle callbacks.
        lifecycle.addObserver(subscribeViewModel)

        refreshLayout = view.subscribe_video_refreshLayout
        inlineRecyclerView = InlineRecyclerView(context)
        inlineRecyclerView.fragName = "subscribe"
        subscribeVideoAdapter = KRefreshDelegateAdapter()
        // Both delegates get the same adapter they are added to, and the adapter picks which
        // delegate renders each item.
        subscribeVideoAdapter.delegatesManager
                .addDelegate(SubscribeVideoSubscriber(context, mFragmentName, subscribeVideoAdapter))
                .addDelegate(SubscribeVideoListener(context, mFragmentName, subscribeVideoAdapter))
        val emptyLayout = LayoutInflater.from(context).inflate(R.layout.subscribe_video_empty, null, false)

        refreshLayout?.recyclerView = inlineRecyclerView
        // Passes null to setCheckEmptyListener, and emptyLayout is set as eView on refreshLayout
        // below.
        inlineRecyclerView.setCheckEmptyListener(null)
        refreshLayout?.adapter = subscribeVideoAdapter
        refreshLayout?.eView = emptyLayout
        refreshLayout?.needShowAd = true
    }

    override fun loadMore() {
        subscribeViewModel.loadMoreData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.io_main())
                .subscribe({ subscribeVideo: SubscribeVideo ->
                    if (isAdded) {
                        // Completion is reported before the null check, so the load-more indicator
                        // stops even when the response carries no data.
                        refreshLayout?.loadMoreCompleted()
                        subscribeVideo.data ?: return@subscribe
                        // A page with items is appended and load-more stays on; a null or empty
                        // page ends paging by disabling load-more.
                        if (subscribeVideo.data != null && subscribeVideo.data.data != null && !subscribeVideo.data.data.isEmpty()) {
                            subscribeVideoAdapter.addData(subscribeVideo.data.data)
                            refreshLayout?.enableLoadMore()
                        } else {
                            refreshLayout?.disableLoadMore()
                        }
                    }
                }, { throwable: Throwable ->
                    if (isAdded) {
                        // On failure paging is left enabled, so another load-more can be triggered
                        // later.
                        showLoadError()
                        refreshLayout?.loadMoreCompleted()
                    }
                })
    }

    override fun refresh() {
        if (isAdded) {
            // Jumps to the top and resets the inline list before the refresh layout starts a
            // reload.
            inlineRecyclerView.scrollToPosition(0)
            inlineRecyclerView.refresh()
            refreshLayout?.refresh()
        }
    }

    override fun refreshData() {
        // Posts an ad display event with false before new data is requested.
        AdDisplayEvent(false).post()
        inlineRecyclerView.refresh()
        subscribeViewModel.refreshData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.io_main())
                .subscribe({ subscribeVideo: SubscribeVideo ->
                    if (isAdded) {
                        refreshLayout?.refreshCompleted()
                        if (subscribeVideo.data != null && subscribeVideo.data.data != null
                                && !subscribeVideo.data.data.isEmpty()) {
                            // setData replaces every existing item, unlike addData in loadMore; an
                            // empty or missing list clears the adapter through setEmpty, and the
                            // tip view is hidden in both cases.
                            subscribeVideoAdapter.setData(subscribeVideo.data.data)
                            hideTipView()
                        } else {
                            subscribeVideoAdapter.setEmpty()
                            hideTipView()
                        }
                    }
                }, { throwable: Throwable ->
                    if (isAdded) {
                        // The flag passed to showLoadFail is true only when nothing was loaded
                        // before, so a failed refresh can be shown differently while older items
                        // are still on screen.
                        showLoadFail(subscribeVideoAdapter.dataItems.isEmpty())
                        refreshLayout?.refreshCompleted()
                    }
                })

    }

    override fun onSupportVisible() {
        // When the fragment becomes visible with a tip showing, it reloads only if
        // ConnectionManager.isPlayMobileTraffic is false.
        if (!ConnectionManager.isPlayMobileTraffic && tipShowing()) {
            refreshLayout?.refresh()
        }
    }

}
