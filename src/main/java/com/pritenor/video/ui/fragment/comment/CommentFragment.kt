/*
 * Shows a video's comments in a refreshable list. onViewCreated reads the video id from the
 * fragment arguments and builds a CommentListViewModel that observes the lifecycle. It then wires
 * the adapter's delegates and item listener and starts the first load through refreshData. The
 * first load and each load-more are Rx streams bound to DESTROY_VIEW, so results that arrive after
 * the view is gone are dropped. The first load replaces the list and later loads append to it, and
 * onDestroyView removes the observer that onViewCreated added.
 */
package com.pritenor.video.ui.fragment.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.data.models.jsondata.CommentList
import com.pritenor.video.data.models.jsondata.CommentPageData
import com.pritenor.video.data.models.jsondata.createTypeCommentPageData
import com.pritenor.video.data.models.listitem.COMMENT_EMPTY_TYPE
import com.pritenor.video.data.viewmodel.CommentListViewModel
import com.pritenor.video.small.adapter.CommentItemListener
import com.pritenor.video.small.adapter.CommentAdapterTransformer
import com.pritenor.video.small.adapter.CommentItemBinder
import com.pritenor.video.small.adapter.CommentAdapterSubscriber
import com.pritenor.video.schedulerhub.RxSchedulers
import com.pritenor.video.ui.adapter.KRefreshDelegateAdapter
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.util.app.ToastUtils
import com.scwang.smartrefresh.layout.a.h
import com.scwang.smartrefresh.layout.f.b_2
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.fragment_comment.*

class CommentFragment : BaseFragment() {

    // Set from the arguments in onViewCreated, so reading it any earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var videoId: String
    private lateinit var videoCommentAdapter: KRefreshDelegateAdapter<CommentPageData>
    private lateinit var commentListViewModel: CommentListViewModel

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires arguments holding COMMENT_VIDEO_ID, since null arguments fail at the !! check.
        // It must run before the view model is built because the id is passed into it.
        videoId = arguments!!.getString(COMMENT_VIDEO_ID)
        commentListViewModel = CommentListViewModel(context, videoId)
        // Paired with removeObserver in onDestroyView, so each view creation registers one
        // observer and removes that same one.
        lifecycle.addObserver(commentListViewModel)

        var commentItemListener = object : CommentItemListener {
            override fun onItemEvent(position: Int, event: String, commentItem: CommentPageData) {
                // An item click opens a destination built from that item and this fragment's video
                // id. The comment-box event only shows a toast.
                if (event == CommentItemListener.Event.commentItemClick()) {
                    navigate(CommentDestinationFactory.create(commentItem, videoId))
                } else if (event == CommentItemListener.Event.openCommentBox()) {
                    ToastUtils.show(context, "打开评论框")
                }

            }
        }
        videoCommentAdapter = KRefreshDelegateAdapter()
        // Delegates are registered before the adapter is attached and before any data is loaded,
        // so they are in place for every item added later.
        videoCommentAdapter
            .getDelegatesManager()
            .a(CommentAdapterTransformer())
            .a(CommentItemBinder(commentItemListener))
            .c(CommentAdapterSubscriber())

        refreshLayout.a(object : b_2 {
            override fun a(layout: h) {
                commentListViewModel
                    .loadMoreComments()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({ list ->
                        if (list != null && list.data!!.page_data != null) {
                            // Load-more appends to the current items rather than replacing them. A
                            // null list or null page_data takes the else branch instead.
                            videoCommentAdapter.addItems(list.data!!.page_data)
                            refreshLayout.w()
                        } else {
                            refreshLayout.v()
                        }
                        refreshLayout.b()
                    }, { _ ->
                        refreshLayout.b()
                    })
            }
        })

        refreshLayout.f(false)
        refreshLayout.setNeedShowAd(false)
        refreshLayout.setAdapter(videoCommentAdapter)
        // The first load starts only after the adapter has been attached to refreshLayout.
        refreshData()
    }

    override fun onDestroyView() {
        lifecycle.removeObserver(commentListViewModel)
        super.onDestroyView()
    }

    private fun refreshData() {
        commentListViewModel
            .loadComments()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .compose(RxSchedulers.applySchedulers())
            .subscribe({ list: CommentList? ->
                videoCommentAdapter.clearItems()

                // No comments: show a single empty-state item instead
                if (list == null || list.data!!.page_data == null) {
                    videoCommentAdapter.addItems(createTypeCommentPageData(COMMENT_EMPTY_TYPE))
                    return@subscribe
                }

                // A successful load replaces everything shown, including an earlier empty-state
                // item, because clearItems ran first.
                videoCommentAdapter.addItems(list.data!!.page_data)
            }, { _ ->
                videoCommentAdapter.clearItems()
                // A failure clears the list and shows the same single empty-state item as an empty
                // result, so stale comments never stay on screen after an error.
                videoCommentAdapter.addItems(createTypeCommentPageData(COMMENT_EMPTY_TYPE))
            })
    }

    companion object {
        /**
         * Argument key read in onViewCreated, so callers must store the video id under it.
         */
        val COMMENT_VIDEO_ID: String = "videoId"
    }

}
