/*
 * Lists suggested authors to subscribe to, with header and author rows served by one delegate
 * adapter, as a single page with load-more turned off. initRefreshView creates the
 * SubscribeSuggestViewModel, wires one listener into both delegates and configures the refresh
 * layout. refreshData fetches the suggestions and replaces the list. The listener turns row events
 * into a local refresh or into AuthorEvent and AdDisplayEvent posts on the EventBus. Results that
 * arrive after the fragment is detached are dropped by the isAdded checks.
 */
package com.pritenor.video.ui.fragment.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.SchedulerHub
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeSuggest
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeSuggestDataList
import com.pritenor.video.data.viewmodel.SubscribeSuggestViewModel
import com.pritenor.video.events.AdDisplayEvent
import com.pritenor.video.events.AuthorEvent
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.ui.adapter.KRefreshDelegateAdapter
import com.pritenor.video.ui.adapter.subscribe.SubscribeItemListener
import com.pritenor.video.ui.adapter.subscribe.SubscribeSuggestAuthorDelegate
import com.pritenor.video.ui.adapter.subscribe.SubscribeSuggestHeaderDelegate
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.util.app.EventBus
import com.trello.rxlifecycle.FragmentEvent

class SubscribeAuthorFragment : BaseRefreshListFragment() {
    private lateinit var subscribeSuggestAdapter: KRefreshDelegateAdapter<SubscribeSuggestDataList>
    private lateinit var subscribeViewModel: SubscribeSuggestViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_author_fragment, container, false)
    }

    override fun initRefreshView(view: View) {
        subscribeViewModel = SubscribeSuggestViewModel(context)
        lifecycle.addObserver(subscribeViewModel)

        mRefreshLayout = view.findViewById(R.id.refreshLayout)
        // One listener is shared by the header and author delegates, so both kinds of row report
        // through the same event switch; events not matched here do nothing.
        val listener = object : SubscribeItemListener {
            override fun onSubscribeItemEvent(event: String, subscribe: SubscribeSuggestDataList) {
                when (event) {
                    SubscribeItemListener.EVENT_REFRESH -> {
                        // EVENT_REFRESH from a row goes through refresh(), which scrolls to the
                        // top and restarts the refresh layout.
                        refresh()
                    }
                    SubscribeItemListener.EVENT_AUTHOR -> {
                        EventBus.post(AuthorEvent(subscribe.author))
                    }
                    SubscribeItemListener.EVENT_AD_SHOW -> {
                        EventBus.post(AdDisplayEvent(true))
                    }
                    SubscribeItemListener.EVENT_AD_HIDE -> {
                        EventBus.post(AdDisplayEvent(false))
                    }
                }
            }
        }

        subscribeSuggestAdapter = KRefreshDelegateAdapter()
        subscribeSuggestAdapter.delegatesManager
                .addDelegate(SubscribeSuggestHeaderDelegate(context, mFragmentName, listener))
                .addDelegate(SubscribeSuggestAuthorDelegate(context, mFragmentName, listener))

        mRefreshLayout?.apply {
            setAdapter(subscribeSuggestAdapter)
            setNeedShowAd(true)
            // With both forms of load-more disabled, the list only ever holds the result of the
            // last refresh.
            enableLoadMore(false)
            enableAutoLoadMore(false)
        }
    }

    override fun refresh() {
        // isAdded stops a refresh from starting, whether from a row event or another caller, once
        // the fragment is detached.
        if (isAdded) {
            mRefreshLayout?.recyclerView?.scrollToPosition(0)
            mRefreshLayout?.startRefresh()
        }
    }

    override fun refreshData() {
        // Ads are hidden at the start of every refresh, and only a later EVENT_AD_SHOW from a row
        // shows them again.
        EventBus.post(AdDisplayEvent(false))
        subscribeViewModel.refreshData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(SchedulerHub.RxSchedulers.applySchedulers())
                .subscribe({ subscribeSuggest: SubscribeSuggest ->
                    if (isAdded) {
                        mRefreshLayout?.finishRefresh()
                        // A null or empty result keeps the current items instead of clearing them,
                        // but the refresh still counts as successful and the tip is hidden.
                        if (subscribeSuggest.data.data != null && !subscribeSuggest.data.data.isEmpty()) {
                            subscribeSuggestAdapter.refreshItems(subscribeSuggest.data.data)
                        }
                        hideTip()
                    }
                }, {
                    if (isAdded) {
                        // On failure the current items stay, and showLoadFail is told whether the
                        // list is empty.
                        showLoadFail(subscribeSuggestAdapter.items.isEmpty())
                        mRefreshLayout?.finishRefresh()
                    }
                })
    }

    // Reload the list when the page becomes visible again in this state
    override fun onSupportVisible() {
        // Reloads only while online with a tip showing. In every other case, becoming visible
        // leaves the list untouched.
        if (ConnectionManager.isConnected() && tipShowing()) {
            mRefreshLayout?.startRefresh()
        }
    }
}
