/*
 * Shows the news screen as a two-tab pager, with tab 0 for comment news and tab 1 for like news,
 * using counts read from PollingService. When the view is created, it puts a red point on each tab
 * whose count is above zero, opens one tab and clears that tab's count. It then subscribes to
 * PollingService's news observable so that later counts mark whichever tab is not showing. The
 * subscription is bound to the DESTROY_VIEW event and also kept in compositeSubscription, which
 * onDestroyView handles after its super call.
 */
package com.pritenor.video.ui.fragment.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.SchedulerHub
import com.pritenor.video.service.NewsCountInfo
import com.pritenor.video.service.PollingService
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.util.RxUtils
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.news_fragment.*
import org.jetbrains.anko.onClick
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class NewsFragment : BaseFragment()  {

    /**
     * Collects the subscriptions made in onViewCreated; RxUtils.addSubscription adds to it and
     * onDestroyView calls a() on it.
     */
    val compositeSubscription : CompositeSubscription = CompositeSubscription()


    companion object {
        val COMMENT_TITLE: String  = "评论"
        val LIKE_TITLE : String = "赞"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager.adapter = NewsPagerAdapter(childFragmentManager)
        newsTabLayout.setupWithViewPager(viewPager)
        newsTabLayout.updateTabData(listOf(COMMENT_TITLE, LIKE_TITLE))
        newsTabLayout.showRedPoint(0, PollingService.getCommentCount() > 0)
        newsTabLayout.showRedPoint(1, PollingService.getLikeCount() > 0)
        // Open the like tab only when there are new likes and no new comments
        if (PollingService.getCommentCount() > 0 || PollingService.getLikeCount() == 0) {
            viewPager.currentItem = 0
            newsTabLayout.showRedPoint(0, false)
            // Only the opened tab's count is cleared, so with 2 comments and 5 likes tab 0 opens
            // and the like count stays at 5.
            PollingService.clearCommentCount()
        } else {
            viewPager.currentItem = 1
            newsTabLayout.showRedPoint(1, false)
            PollingService.clearLikeCount()
        }
        simpleTitleBar.backLayout!!.onClick { j() }
        val subscription = PollingService.getNewsObservable()
                .a(a(FragmentEvent.DESTROY_VIEW))
                .a(SchedulerHub.applySchedulers())
                .b(Action1<Any?> {
                    val newInfo = it as NewsCountInfo
                    if(newInfo.commentCount > 0) {
                        // A point is set only on a tab the user is not looking at, and a zero
                        // count never removes one.
                        if(viewPager.currentItem != 0) {
                            newsTabLayout.showRedPoint(0, true)
                        }
                    }
                    if(newInfo.likeCount > 0) {
                        if(viewPager.currentItem != 1) {
                            newsTabLayout.showRedPoint(1, true)
                        }
                    }
                }, Action1<Throwable> { })
        RxUtils.addSubscription(subscription, compositeSubscription)


    }

    override fun onBackPressedSupport(): Boolean {
        j()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeSubscription.a()
    }
}
