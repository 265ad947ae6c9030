/*
 * Shows a paged list of community videos for one author in a refresh layout that supports
 * pull-to-refresh and load-more. onViewCreated reads the author and title from the arguments and
 * passes them to initLayoutView. initLayoutView builds a CommunityListViewModel, sets the refresh
 * and load-more listeners, sets up a two-delegate adapter and starts a first refresh. Each request
 * runs on the io scheduler and delivers results on the main thread. It is disposed at DESTROY_VIEW
 * and also added to the view model's composite subscription.
 */
package com.pritenor.video.ui.fragment.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pritenor.video.R
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.viewmodel.CommunityListViewModel
import com.pritenor.video.events.AuthorShareEvent
import com.pritenor.video.ui.adapter.KRefreshDelegateAdapter
import com.pritenor.video.ui.adapter.community.CommunityFeedDelegate
import com.pritenor.video.ui.adapter.community.CommunityVideoDelegate
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.util.SubscriptionUtil
import com.pritenor.video.util.app.AppEventBus
import com.scwang.smartrefresh.layout.a.h
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.community_list_fragment.*
import logging.util.LogUtil

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommunityListFragment : BaseFragment() {

    private lateinit var communityListViewModel: CommunityListViewModel

    private lateinit var communityAdapter: KRefreshDelegateAdapter<CommonPageVideo>

    private lateinit var author: CommonAuthor

    private lateinit var title:String

    private fun initLayoutView(author: CommonAuthor) {
        // isLatest is true only when the title argument equals this exact string; any other title,
        // including the empty default, gives false.
        val isLatest = title =="最新"
        //不采用ViewModelProviders获取
        communityListViewModel = CommunityListViewModel(context,author,isLatest)
        // The view model observes the fragment lifecycle until onDestroyView removes it.
        lifecycle.addObserver(communityListViewModel)
        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.f.d {
            override fun a_(refreshlayout: h?) {
                val subscription = communityListViewModel.refresh()
                        .compose(autoDispose(FragmentEvent.DESTROY_VIEW)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The result can arrive after the fragment is detached or its view is
                            // gone, so the layout is touched only while both are still present.
                            if (isAdded && refreshLayout != null) {
                                // The list scrolls back to the first item before setData replaces
                                // the rows.
                                refreshLayout.recyclerView.scrollToPosition(0)
                                if (it.data != null) {
                                    if (it.data!!.page_data != null) {
                                        communityAdapter.setData(it.data!!.page_data)
                                    }
                                    if (it.data!!.author != null) {
                                        // The author and share info from the refresh response go
                                        // out on the app event bus, but only when the response has
                                        // an author.
                                        AppEventBus.post(AuthorShareEvent(it.data!!.author!!,it.data!!.share_info))
                                    }
                                }
                                refreshLayout.finishRefresh()
                            }
                        }, {
                            if (isAdded && refreshLayout != null) {
                                showLoadError()
                                refreshLayout.finishRefresh()
                            }
                        })
                // The subscription is also held by the view model, so it can be cleared there as
                // well as by autoDispose.
                SubscriptionUtil.addTo(subscription, communityListViewModel.compositeSubscription())
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.f.b {
            override fun a(refreshlayout: h?) {
                val subscription = communityListViewModel.loadMore()
                        .compose(autoDispose(FragmentEvent.DESTROY_VIEW)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (isAdded && refreshLayout != null) {
                                // New rows are appended. A null or empty page marks the end of the
                                // data, and loading more is closed with no more data.
                                if (it.data!!.page_data != null && !it.data!!.page_data.isEmpty()) {
                                    communityAdapter.addData(it.data!!.page_data)
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData()
                                }
                                refreshLayout.finishLoadMore()
                            }
                        }, {
                            if (isAdded && refreshLayout != null) {
                                showLoadError()
                                refreshLayout.finishLoadMore()
                            }
                        })
                SubscriptionUtil.addTo(subscription, communityListViewModel.compositeSubscription())
            }

        })

        // The listeners read this lateinit field when they run, so it must be set before
        // autoRefresh on the last line of this method.
        communityAdapter = KRefreshDelegateAdapter<CommonPageVideo>()
        communityAdapter.delegatesManager()
                .a(CommunityVideoDelegate(mFragmentName))
                .a(CommunityFeedDelegate("community",mFragmentName))
        refreshLayout.setAdapter(communityAdapter)
        refreshLayout.setNeedShowAd(true)
        // Starts the first refresh, which loads the first page through the refresh listener.
        refreshLayout.autoRefresh()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log("#########  onCreateView............")
        return inflater.inflate(R.layout.community_list_fragment, container, false)
    }

    override fun onDestroyView() {
        // Removes the observer added in initLayoutView, so the old view model does not stay
        // attached once the view is gone.
        lifecycle.removeObserver(communityListViewModel)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing author falls back to an empty CommonAuthor, and a missing title falls back to
        // an empty string.
        author = arguments?.getParcelable<CommonAuthor>("author")?: CommonAuthor()
        title = arguments?.getString("title")?:""
        initLayoutView(author)
    }

}
