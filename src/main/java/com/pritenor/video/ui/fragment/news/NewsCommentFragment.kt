/*
 * Shows a refreshable, pageable list of news comments and lets the user reply to one of them. The
 * base class supplies the refresh layout (refWatcher2) in initRefreshView, but the adapter is only
 * built in initViewData once the fragment is visible to the user; if visibility comes first, a
 * flag defers that setup until the layout exists. Refresh and load-more requests go through the
 * view model, are observed on the main thread, and end in handlers that fill the adapter and stop
 * the layout's refresh or load-more state. Tapping an item's event points the comment view at that
 * comment as a reply target.
 */
package com.pritenor.video.ui.fragment.news

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.news.NewsComment
import com.pritenor.video.data.models.jsondata.news.NewsCommentList
import com.pritenor.video.data.viewmodel.NewsCommentViewModel
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.ui.adapter.news.NewsCommentAdapter
import com.pritenor.video.ui.adapter.news.NewsCommentItemListener
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.ui.widget.CommentView
import com.pritenor.video.ui.widget.CommentViewListener
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import kotlinx.android.synthetic.main.news_comment_fragment.*
import rx.functions.Action1

class NewsCommentFragment : BaseRefreshListFragment() {

    private var newsViewModel: NewsCommentViewModel? = null

    private var newsCommentAdapter: NewsCommentAdapter? = null

    // Set when the fragment becomes visible before the refresh layout has been created
    private var isNeedInitRecyclerView = false

    /**
     * Only the event equal to NewsCommentItemListener.Event.getEvent() acts; any other event
     * string is ignored. The draft is cleared before the new reply target is set so old text is
     * not sent to the new target.
     */
    private val newsCommentItemListener = object : NewsCommentItemListener{
        override fun onEvent(event: String, newsComment: NewsComment) {
            if (event == NewsCommentItemListener.Event.getEvent()) {
                commentView.clearComment()
                val itemId = newsComment.data.item_id
                val commentId = newsComment.data.comment_id
                val uid = newsComment.data.user.uid
                commentView.setReplyTarget(itemId, commentId, uid)
                commentView.showInput()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_comment_fragment, container, false)
    }

    /**
     * The input starts hidden and is hidden again on every reply-state change, so it appears only
     * after an item is tapped.
     */
    override fun preInitRefresh() {
        commentView.hideInput()
        commentView.bindFragment(mFragmentName,false)
        commentView.commentViewListener = object : CommentViewListener {
            override fun onCommentReplyChanged(isReply: Boolean, isAt: Boolean, commentReplyData: CommentReplyData?) {
                commentView.hideInput()
            }
        }
    }

    override fun initRefreshView(view: View) {
        setRefreshLayout(view.findViewById(R.id.refreshLayout) as KRefreshLayout)
        // The view model must exist before initViewData runs, because refreshData and loadMore do
        // nothing while it is null.
        newsViewModel = NewsCommentViewModel(context)
        lifecycle.addObserver(newsViewModel!!)
        // Runs the setup that setUserVisibleHint postponed because it fired before the refresh
        // layout was set.
        if (isNeedInitRecyclerView) {
            isNeedInitRecyclerView = false
            initViewData()
        }
    }

    override fun loadMore() {
        // Requests are skipped until both the view model and the adapter exist, that is, until the
        // fragment has first been visible.
        if (null != newsViewModel && null != newsCommentAdapter) {
            newsViewModel?.loadMoreData()
                    ?.observeOn(RxSchedulers.mainThread())
                    ?.subscribe(Action1 { t: Any? -> handleLoadMoreResult(t as NewsCommentList) },
                            Action1 { t: Any? -> handleLoadMoreError(t as Throwable) })

        }
    }

    private fun handleLoadMoreResult(newsCommentList: NewsCommentList) {
        // A result that arrives after the list view is gone is dropped; a page with no list is
        // treated as the end of the data.
        if (refWatcher2?.recyclerView != null) {
            refWatcher2?.finishLoadMore()
            if (null != newsCommentList.data?.data){
                newsCommentAdapter?.appendData(newsCommentList.data.data)
            } else {
                refWatcher2?.setNoMoreData()
            }
        }
    }

    private fun handleLoadMoreError(throwable: Throwable?) {
        refWatcher2?.finishLoadMore()
    }


    override fun refreshData() {
        if (null != newsViewModel && null != newsCommentAdapter) {
            newsViewModel?.refreshData()
                    ?.observeOn(RxSchedulers.mainThread())
                    ?.subscribe(Action1 { t: Any? -> handleRefreshResult(t as NewsCommentList) },
                            Action1 { t: Any? -> handleRefreshError(t as Throwable) })
        }
    }

    private fun handleRefreshResult(newsCommentList: NewsCommentList) {
        if (refWatcher2?.recyclerView != null) {
            refWatcher2?.finishRefresh()
            // The counts go to the adapter before the list itself; when the list is null the
            // load-fail state is shown and the old items stay.
            val unreadCount = newsCommentList.data.unread_msg_count.toInt()
            val totalCount = newsCommentList.data.total_count.toInt()
            newsCommentAdapter?.updateCounts(unreadCount, totalCount)
            if (null != newsCommentList.data?.data){
                newsCommentAdapter?.setData(newsCommentList.data.data)
                hideTipView()
            } else {
                showLoadFail()
            }
        }
    }

    private fun handleRefreshError(throwable: Throwable?) {
        // Passes whether the adapter holds no items, so the failure display can differ between an
        // empty and a filled list.
        showLoadFail(newsCommentAdapter!!.items.isEmpty())
        refWatcher2?.finishRefresh()
    }

    override fun refresh() {
        refWatcher2?.autoRefresh()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the fragment becomes visible it triggers a new auto refresh, not only the
        // first time.
        if (userVisibleHint) {
            if (refWatcher2 != null) {
                initViewData()
            } else {
                isNeedInitRecyclerView = true
            }
        }
    }

    private fun initViewData() {
        // The adapter, layout manager, empty view and ad flag are set once; later calls only start
        // a refresh.
        if (null == newsCommentAdapter) {
            val emptyView = LayoutInflater.from(context)
                    .inflate(R.layout.news_comment_empty, null, false)
            newsCommentAdapter = NewsCommentAdapter(context, mFragmentName, newsCommentItemListener)
            refWatcher2?.recyclerView?.layoutManager = LinearLayoutManager(context)
            refWatcher2?.setAdapter(newsCommentAdapter!!)
            refWatcher2?.setEView(emptyView)
            refWatcher2?.needShowAd = true
        }
        refWatcher2?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun checkNetwork() {
        // Progress is shown only when a network is available; otherwise nothing happens here.
        if (ConnectionManager.isNetworkAvailable) {
            this.showProgress()
        }
    }
}
