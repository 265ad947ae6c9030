/*
 * Runs a topic's video detail page: a shared player view sits at the top and a list below joins a
 * VideoCommentAdapter and a TopicDetailAdapter, with comment, collect and share controls.
 * onViewCreated binds views and posts loadViewAndData, which wires dialogs and listeners and then
 * passes the argument event to onNotifyVideoPlayEvent. That method fetches details or goes
 * straight to preparePlay, which refreshes the toolbar and either rebuilds the adapters or reuses
 * them before playing. Bus events drive pause, resume, next video, comment pages and dislike
 * removal, and autoPlayEvent holds an autoplay deferred while overlays are open.
 */
package com.pritenor.video.ui.fragment.draggablevideo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.common.Tracker
import com.pritenor.video.common.afterMeasured
import com.pritenor.video.data.models.CommonVideoHistory
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.TopicData
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.repositories.BonusRepository
import com.pritenor.video.data.repositories.VideoRepository
import com.pritenor.video.data.viewmodel.CommentViewModel
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.events.ClickToContentProviderEvent
import com.pritenor.video.events.CollectChangedEvent
import com.pritenor.video.events.CommentInfoDestroyEvent
import com.pritenor.video.events.CommentInfoEvent
import com.pritenor.video.events.CommentListDoComment
import com.pritenor.video.events.HideVideoDetailPageEvent
import com.pritenor.video.events.NotifyVideoPlayEvent
import com.pritenor.video.events.PauseVideoEvent
import com.pritenor.video.events.PlayNextIfPlayerVisibleEvent
import com.pritenor.video.events.RemoveHomeVideoEvent
import com.pritenor.video.events.ResumeVideoEvent
import com.pritenor.video.events.StartToCommunityEvent
import com.pritenor.video.events.VideoDetailCommentAdEvent
import com.pritenor.video.events.VideoMoreClickEvent
import com.pritenor.video.manager.KPlayerManager
import com.pritenor.video.manager.NetworkStateManager
import com.pritenor.video.manager.OrientationManager
import com.pritenor.video.network.request.VideoDislikeRequest
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.small.widget.CommentWriteDialog
import com.pritenor.video.ui.NoDoubleClickListener
import com.pritenor.video.ui.adapter.RVCompositeAdapter
import com.pritenor.video.ui.adapter.homelist.DislikeHelper
import com.pritenor.video.ui.adapter.videosmall.TopicDetailAdapter
import com.pritenor.video.ui.adapter.videosmall.VideoCommentAdapter
import com.pritenor.video.ui.dialog.DislikeDialog
import com.pritenor.video.ui.dialog.ShareSheetDialog
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.ui.fragment.comment.CommentInfoFragments
import com.pritenor.video.ui.fragment.community.CommunityFragments
import com.pritenor.video.ui.widget.AwardProgressLayout
import com.pritenor.video.ui.widget.CollectImageView
import com.pritenor.video.ui.widget.CollectResult
import com.pritenor.video.ui.widget.CommentDialogListener
import com.pritenor.video.ui.widget.ExposeRecyclerView
import com.pritenor.video.ui.widget.LoadingView
import com.pritenor.video.ui.widget.StatusLayout
import com.pritenor.video.ui.widget.StatusLayoutListener
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.ui.widget.freshrecyclerview.RefreshRecyclerView
import com.pritenor.video.util.ColorUtils
import com.pritenor.video.util.DisplayUtils
import com.pritenor.video.util.StatUtils
import com.pritenor.video.util.addTo
import com.pritenor.video.util.app.AppUtils
import com.pritenor.video.util.app.EventBus
import com.pritenor.video.util.app.ToastUtils
import com.pritenor.video.util.format.NumberFormatUtils
import com.pritenor.video.util.system.PackageUtils
import com.pritenor.video.videoplayer.KPlayerView
import com.pritenor.video.videoplayer.PlayerSizeMode
import com.pritenor.video.videoplayer.VideoProxySource
import com.pritenor.video.videoplayer.helper.PlayerStateHelper
import com.pritenor.video.videoplayer.lifecircle.LifecycleInterceptor
import com.pritenor.video.videoplayer.listener.PlayerErrorHandleListener
import com.pritenor.video.videoplayer.listener.PlayerListener
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.fragment_topic_detail.commentView
import log.util.AdLogger
import me.yokeyword.fragmentation.anim.FragmentAnimator
import rx.Subscriber

class TopicDetailFragment : BaseFragment() {

    /**
     * ARG_EVENT and ARG_TOPIC_DATA are the bundle keys read in onViewCreated, and ARG_EVENT again
     * in onNewBundle. COMMENT_VIEW_TAG is the fragment tag used each time the comment dialog is
     * shown.
     */
    companion object {
        const val ARG_EVENT = "event"
        const val ARG_TOPIC_DATA = "topic_data"
        const val COMMENT_VIEW_TAG = "videoDetailComment"
    }

    /**
     * Injected through Kodein instance() delegates, so each dependency is resolved when it is
     * first read, not when the fragment is built.
     */
    private val videoRepo: VideoRepository by instance()
    private val orientationManager: OrientationManager by instance()
    private val videoProxySource: VideoProxySource by instance()
    private val configViewModel: ConfigViewModel by instance()

    private val bonusRepository: BonusRepository by instance()
    private val accountManager: UserAccountManager by instance()

    /**
     * These views are bound in onViewCreated, and reading one earlier throws
     * UninitializedPropertyAccessException. commentDialog is the exception: it is only assigned in
     * loadViewAndData, which runs one frame later through post. Any handler that touches
     * commentDialog must therefore run after that frame.
     */
    private lateinit var videoContainer: FrameLayout
    private lateinit var kRefreshLayout: KRefreshLayout
    private lateinit var draggableRecyclerView: ExposeRecyclerView
    private lateinit var draggableHandle: View
    private lateinit var videoDetailHomeLayout: LinearLayout
    private lateinit var videoDetailCommentImage: ImageView
    private lateinit var videoDetailCommentCount: TextView
    private lateinit var videoDetailCollectImage: CollectImageView
    private lateinit var videoDetailCollectCount: TextView
    private lateinit var videoDetailShareLayout: LinearLayout
    private lateinit var commentReplyView: TextView
    private lateinit var statusLayout: StatusLayout
    private lateinit var commentDialog: CommentWriteDialog
    private lateinit var commentFrameLayout: FrameLayout
    private lateinit var topImageView: ImageView
    private lateinit var awardProgressLayout: AwardProgressLayout
    /**
     * Set in initVideoController from the KPlayerManager singleton and set to null in onDestroy,
     * so every use goes through a safe call.
     */
    private var videoController: KPlayerView? = null
    /**
     * Holds an autoplay event that arrived while the share sheet, comment view or comment info
     * page was open. notifyAutoPlay posts it back to the bus once and clears it.
     */
    private var autoPlayEvent: NotifyVideoPlayEvent? = null
    private var kPlayerManager: KPlayerManager? = null

    /**
     * event and topicData come from the arguments. videoInfo starts as event.video and is replaced
     * by every preparePlay, so it always names the video the toolbar and list currently show.
     */
    private lateinit var event: NotifyVideoPlayEvent
    private lateinit var topicData: TopicData
    private lateinit var videoInfo: VideoInfoParams
    private var linearLayoutManager: LinearLayoutManager? = null

    private var compositeAdapter: RVCompositeAdapter? = null
    private var videoCommentAdapter: VideoCommentAdapter? = null
    private var videoDetailAdapter: TopicDetailAdapter? = null

    /**
     * Taken from the current TopicDetailAdapter and registered as a lifecycle observer.
     * updateListContent unregisters the old model before swapping in the new one.
     */
    private var commentViewModel: CommentViewModel? = null

    var shareSheet: ShareSheetDialog? = null

    /**
     * Height of draggableHandle, measured in loadViewAndData. The scroll listener uses it so an
     * item comes to rest just below the handle and not under it.
     */
    var topPadding = 0

    /**
     * One-shot flag. scrollToPosition sets it when the target lies past the visible range, and the
     * next onScrolled call consumes it to apply the second half of the scroll.
     */
    var canContinueMove: Boolean = false
    /**
     * The loadViewAndData runnable and the view it was posted on are kept so that onDetach can
     * remove the callback if the fragment detaches before the frame runs.
     */
    private var lateInitAction: Runnable? = null
    private var createdView: View? = null

    /**
     * True from a CommentInfoEvent until the matching CommentInfoDestroyEvent. While it is true,
     * autoplay events are deferred.
     */
    private var isCommentInfoVisibility: Boolean = false

    /**
     * The last event handled by onNotifyVideoPlayEvent. Both the status layout retry and the
     * player error retry dispatch it again.
     */
    private var mLastVideoPlayEvent: NotifyVideoPlayEvent? = null

    // 页面不可见时视频被暂停
    private var mVideoPausedByInvisible: Boolean = false

    /**
     * Player state is reset before the layout is inflated, so nothing from a previous page carries
     * into this one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        PlayerStateHelper.reset(context)
        return inflater.inflate(R.layout.fragment_topic_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        kPlayerManager = KPlayerManager.getInstance(context.applicationContext)

        // Both parcelables must be present. If either is missing, event stays uninitialised and
        // reading event.video just below throws.
        if (arguments != null) {
            if (arguments!!.getParcelable<Parcelable>(ARG_EVENT) != null){
                if (arguments!!.getParcelable<Parcelable>(ARG_TOPIC_DATA) != null){
                    event = arguments!!.getParcelable(ARG_EVENT)
                    topicData = arguments!!.getParcelable(ARG_TOPIC_DATA)
                }
            }
        }

        videoInfo = event.video

        // this.view is the view returned by onCreateView. Each cast throws if an id is missing
        // from fragment_topic_detail or has a different type.
        videoContainer = this.view?.findViewById<View>(R.id.videoContainer) as FrameLayout
        draggableHandle = this.view?.findViewById<View>(R.id.draggableHandle) as View
        kRefreshLayout = this.view?.findViewById<View>(R.id.krefreshLayout) as KRefreshLayout
        videoDetailHomeLayout = this.view?.findViewById<View>(R.id.videoDetailHomeLayout) as LinearLayout
        videoDetailCommentImage = this.view?.findViewById<View>(R.id.videoDetailCommentImage) as ImageView
        videoDetailCommentCount = this.view?.findViewById<View>(R.id.videoDetailCommentCount) as TextView
        videoDetailCollectImage = this.view?.findViewById<View>(R.id.videoDetailCollectImage) as CollectImageView
        videoDetailCollectCount = this.view?.findViewById<View>(R.id.videoDetailCollectCount) as TextView
        videoDetailShareLayout = this.view?.findViewById<View>(R.id.videoDetailShareLayout) as LinearLayout
        commentReplyView = this.view?.findViewById<View>(R.id.commentReplyView) as TextView


        statusLayout = this.view?.findViewById<View>(R.id.statusLayout) as StatusLayout
        commentFrameLayout = this.view?.findViewById<View>(R.id.commentFrameLayout) as FrameLayout
        // The list is built in code and handed to kRefreshLayout, not inflated. The cast to
        // ExposeRecyclerView succeeds only because RefreshRecyclerView must be a subtype of it.
        draggableRecyclerView = RefreshRecyclerView(context) as ExposeRecyclerView
        kRefreshLayout.setRecyclerView(draggableRecyclerView as RefreshRecyclerView)
        // Pull-to-refresh, auto load-more and ads are switched off. More comments load only when
        // the refresh layout calls the load-more listener bound below.
        kRefreshLayout.setNeedShowAd(false)
        kRefreshLayout.enableRefresh(false)
        kRefreshLayout.enableAutoLoadMore(false)
        awardProgressLayout = this.view?.findViewById<View>(R.id.awardProgressLayout) as AwardProgressLayout

        //打开详情暂不加载底部"正在加载"布局
        kRefreshLayout.enableLoadMore(false)
        //加载更多评论
        kRefreshLayout.bindLoadMoreListener {
            // A non-empty page is appended to videoDetailAdapter's comment list, the adapter is
            // fully refreshed and the no-more-data state is cleared. An empty page shows no more
            // data instead. finishLoadMore runs after either success case. An error only shows no
            // more data. The subscription goes into the model's compositeSubscription, so its
            // lifetime follows that model's.
            commentViewModel?.let { model ->
                val subscription = model.loadMoreData().a(RxSchedulers.ioToMain()).subscribe({ list ->
                    if (videoCommentAdapter != null) {
                        if (!list.data!!.page_data.isEmpty()) {
                            videoDetailAdapter!!.commentList().addAll(list.data!!.page_data)

                            videoDetailAdapter!!.notifyDataSetChanged()
                            kRefreshLayout.resetNoMoreData()
                        } else {
                            kRefreshLayout.showNoMoreData()
                        }
                    }
                    kRefreshLayout.finishLoadMore()
                }, {
                    kRefreshLayout.showNoMoreData()
                })
                subscription.addTo(model.compositeSubscription)
            }
        }

        var tvTitle = this.view?.findViewById<View>(R.id.tv_topic_detail_title) as TextView
        var rlTitleBg = this.view?.findViewById<View>(R.id.rl_topic_detail_title_bg) as View
        // The title text comes from topicData, and tapping the title bar background pops this
        // fragment.
        tvTitle.text = topicData.title

        rlTitleBg.setOnClickListener {
            pop()
        }

        // Retry dispatches the last play event again, and only while the fragment is visible. It
        // does nothing if no event has been handled yet.
        statusLayout.setStatusLayoutListener(object : StatusLayoutListener {
            override fun onRetry() {
                if (mLastVideoPlayEvent != null && isVisible) {
                    onNotifyVideoPlayEvent(mLastVideoPlayEvent!!)
                }
            }
        })

        // The player view is attached before loadViewAndData is posted, so the video container
        // already holds it when the list and the first play event are set up.
        initVideoController()

        // Posting defers list, dialog and listener setup to after the current frame.
        // loadViewAndData checks isAdded itself, because the fragment may be gone by then.
        lateInitAction = Runnable { loadViewAndData() }
        createdView = view
        createdView?.post(lateInitAction)
        draggableRecyclerView.setTopView(draggableHandle)
        initLoadingView(kRefreshLayout.emptyView)
        // The loading view's top margin is 56% of the screen width, truncated. For example, a 1080
        // px wide screen gives 604.8, which becomes 604.
        mLoadingView!!.updateTopMargin((DisplayUtils.getScreenWidth(context) * 0.56).toInt())
        mLoadingView!!.setRetryListener(object : LoadingView.RetryListener {
            // The retry always rebuilds the list with updateListContent(true), even when offline.
            // The network error view is hidden only if a connection is present.
            override fun retryLoad() {
                if (NetworkStateManager.isConnected()) {
                    hideNetworkError()
                }
                updateListContent(true)
            }
        })
        if (NetworkStateManager.isConnected()) {
            hideNetworkError()
        }
    }

    /**
     * The layout is hidden first and stays hidden unless something later changes it. Progress is
     * fetched only when awardMode() is 1 and the user is logged in. When the response status is
     * true, the totals go to updateProgress. Request errors are ignored.
     */
    private fun getVideoAwardProgress() {
        awardProgressLayout.visibility = View.GONE
        if (configViewModel.awardMode() == 1 && accountManager.isLogin()) {
            bonusRepository
                    .getAwardProgress(videoInfo.commonVideo.video_id).a(RxSchedulers.ioToMain())
                    .subscribe({
                        val data = it.data
                        if (data.status) {
                            awardProgressLayout.updateProgress(data.total_cnt, data.complete_cnt)
                        }
                    },{

                    })
        }
    }

    private fun initVideoController() {
        // The player view is shared through KPlayerManager. A new KPlayerView is created and bound
        // to this fragment's lifecycle only when the manager has none, and an existing one is
        // reused as it is.
        kPlayerManager?.playerView() ?: let {
            kPlayerManager?.attachPlayerView(KPlayerView(context))
            kPlayerManager?.bindLifecycle(lifecycle)
        }
        videoController = kPlayerManager?.playerView()!!
        videoController?.controller?.changeSizeMode(PlayerSizeMode.PLAYER_SIZE_NORMAL)
        // The error, player and lifecycle listeners are registered here and removed again in
        // onDestroy. onStart and onStop add and remove the interceptor as well.
        videoController?.controller?.addErrorHandleListener(mPlayerErrorHandleListener)
        videoController?.controller?.addPlayerListener(mPlayerListener)
        videoController?.controller?.addLifecycleInterceptor(lifecycleInterceptor)
        resetVideoView()
    }

    /**
     * A view can have only one parent, and addView on a view that still has one throws
     * IllegalStateException. The shared player is therefore detached from its current parent
     * before being added to videoContainer. Posting makes this run after pending layout work.
     */
    private fun resetVideoView() {
        view?.post {
            if (videoController?.parent != null) {
                (videoController?.parent as ViewGroup).removeView(videoController)
                if (videoContainer != null && videoController != null) {
                    videoContainer.addView(videoController)
                }
            } else if (videoContainer != null && videoController != null) {
                videoContainer.addView(videoController)
            }
        }
    }

    private fun loadViewAndData() {

        // This runs from a posted runnable, so the fragment may already be detached. In that case
        // nothing is set up.
        if (!isAdded) {
            return
        }
        // Once the handle is measured, the list, status layout and comment frame are padded by its
        // height so their content starts below it. The list is then scrolled back to the first
        // row.
        draggableHandle.afterMeasured {
            topPadding = it.height
            draggableRecyclerView.setPadding(0, it.height, 0, 0)
            draggableRecyclerView.scrollToPosition(0)
            statusLayout.setPadding(0, it.height, 0, 0)
            commentFrameLayout.setPadding(0, it.height, 0, 0)
        }
        linearLayoutManager = LinearLayoutManager(context)
        draggableRecyclerView.layoutManager = linearLayoutManager
        (draggableRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The dialog is created for the current video id. Its target is reset to that id with an
        // empty reply id and name after each cancel or finish.
        commentDialog = CommentWriteDialog.newInstance(videoInfo.commonVideo.video_id)

        commentDialog.setCommentListener(object : CommentDialogListener() {
            // The orientation stays locked while the dialog is shown. Closing it unlocks the
            // orientation and plays any deferred autoplay event.
            override fun onShowChanged(isShow: Boolean) {
                super.onShowChanged(isShow)
                if (isShow) {
                    orientationManager.lockOrientation(true)
                } else {
                    orientationManager.lockOrientation(false)
                    notifyAutoPlay()
                }
            }

            override fun onCancel() {
                super.onCancel()
                commentDialog.setCommentTarget(videoInfo.commonVideo.video_id, "", "")
            }

            override fun onCommentFinish(isSuccessful: Boolean, isEnterReply: Boolean, data: CommentReplyData?) {
                super.onCommentFinish(isSuccessful, isEnterReply, data)
                commentDialog.setCommentTarget(videoInfo.commonVideo.video_id, "", "")

                // The local comment count is raised on every successful send. The reply is added
                // to the list, and the count label updated, only when isEnterReply is true, and
                // data must then be non-null.
                if (isSuccessful) {
                    videoInfo.commonVideo.comment_count = videoInfo.commonVideo.comment_count + 1
                    if (isEnterReply) {
                        videoDetailAdapter?.addReply(data!!)
                        videoDetailCommentCount.text = videoInfo.commonVideo.comment_count.toString()
                    }
                }
                commentDialog.dismiss()
            }

        })

        // Building the sheet requires the fragment to be attached to an activity.
        shareSheet = ShareSheetDialog(activity!!)

        shareSheet?.setOnDislikeClickListener(object : ShareSheetDialog.OnDislikeClickListener {
            // A dislike tap closes the sheet and opens the dislike dialog, returning true to the
            // sheet.
            override fun onDislikeClick(): Boolean {
                shareSheet?.dismissSheet()
                showDislikeDialog()
                return true
            }
        })

        videoDetailHomeLayout.visibility= View.GONE

        videoDetailShareLayout.setOnClickListener {
            val data = ShareHelper.createShareData(videoInfo.commonVideo)
            shareSheet?.show(data)
        }

        videoDetailCommentImage.setOnClickListener {
            // Scrolls to the index equal to videoCommentAdapter's item count. updateListContent
            // adds videoCommentAdapter to the composite first, so this index points past its rows.
            if (videoCommentAdapter != null) {
                scrollToPosition(videoCommentAdapter!!.itemCount)
            }
        }

        commentReplyView.let {
            // The layout params must be RelativeLayout.LayoutParams, or the cast throws. The left
            // margin is set to 0 dp.
            val layoutParam =
                    it.layoutParams as RelativeLayout.LayoutParams
            layoutParam.leftMargin =
                    AppUtils.dp2px(context, 0f)
        }
        commentReplyView.setOnClickListener(object : NoDoubleClickListener() {
            // A logged-in user gets the dialog with a top-level comment target. The call returns
            // early once state is saved, because showing a DialogFragment after that throws
            // IllegalStateException. Otherwise a login is started, which requires context to be an
            // Activity.
            override fun onNoDoubleClick(view: View?) {
                if (accountManager.isLogin()) {
                    //打开评论框
                    if (commentDialog == null || commentDialog.isStateSaved) {
                        return
                    }
                    commentDialog.setCommentTarget(videoInfo.commonVideo.video_id, "", "")
                    commentDialog.show(fragmentManager, COMMENT_VIEW_TAG)
                } else {
                    accountManager.login(context as Activity)
                }
            }
        })

        // The sheet reports its visibility as a Boolean. On false, meaning hidden, a deferred
        // autoplay is played. The subscription ends at DESTROY_VIEW.
        shareSheet?.showStateObservable()?.a(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))?.subscribe({
            if (!(it as Boolean)) {
                notifyAutoPlay()
            }
        }, {

        })
        draggableRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This is the second step of scrollToPosition. Once the target is in view, the
                // list is shifted by the item's top minus topPadding. For example, a top of 900
                // and a padding of 120 give scrollBy(0, 780), which leaves the item just under the
                // handle.
                if (canContinueMove) {
                    canContinueMove = false
                    val itemView = linearLayoutManager!!.c(linearLayoutManager!!.v())
                    if (itemView != null) {
                        val top = itemView.top
                        draggableRecyclerView.scrollBy(0, top - topPadding)
                    }
                }
            }
        })

        // Each collect change updates the count label and its colour. It also posts
        // CollectChangedEvent with an empty string so other listeners can refresh.
        videoDetailCollectImage.collectObservable().a(RxSchedulers.ioToMain()).subscribe({
            val result = it as CollectResult
            videoDetailCollectCount.text = NumberFormatUtils.formatCount(result.count)
            if (result.isCollected) {
                videoDetailCollectCount.setTextColor(
                        ColorUtils.getColor(context, R.color.collect_love))
            } else {
                videoDetailCollectCount.setTextColor(
                        ColorUtils.getColor(context, R.color.collect_not_love))
            }
            EventBus.post(CollectChangedEvent(""))
        }, {

        })

        // The initial event from the arguments is handled only after all views and listeners above
        // are wired.
        onViewsLoaded()

        onNotifyVideoPlayEvent(event)
    }

    private fun scrollToPosition(position: Int) {
        // A position at or below the value s() returns is scrolled to directly. A position above
        // u() is scrolled to and flagged for the second step in onScrolled. A position between the
        // two causes no scroll at all.
        if (position <= linearLayoutManager!!.s()) {
            draggableRecyclerView.scrollToPosition(position)
        } else if (position > linearLayoutManager!!.u()) {
            draggableRecyclerView.scrollToPosition(position)
            canContinueMove = true
        }
    }

    /**
     * Ignores the event unless it refers to the current video. If the proxy source has a next
     * video, it plays that one and shows a toast when showHint is set. Otherwise nothing happens.
     */
    @Subscribe
    fun onPlayNextOrCloseVideoView(event: PlayNextIfPlayerVisibleEvent) {
        if (videoInfo.commonVideo.video_id != event.videoId) {
            return
        }

        val currentParams = videoProxySource.getNextVideo(false)
        if (currentParams != null) {
            videoProxySource.playNext(true)
            if (event.showHint) {
                ToastUtils.showToast(context.applicationContext, getString(R.string.auto_play_next_video))
            }
        }
    }

    /**
     * Pauses on every event, whatever page sent it, and logs the sender.
     */
    @Subscribe
    fun onPauseVideoEvent(event: PauseVideoEvent) {
        AdLogger.log("${event.from}:pause video")
        videoController?.controller?.pause()
    }

    /**
     * Resume is skipped while the login dialog is showing, so playback does not start under it.
     */
    @Subscribe
    fun onResumeVideoEvent(event: ResumeVideoEvent) {
        if (isCurrentDialogShowing()) return
        AdLogger.log("${event.from}:resume video")
        videoController?.controller?.resume()
    }

    @Subscribe
    fun onHideVideoDetailPageEvent(event: HideVideoDetailPageEvent) {
        pop()
    }

    /**
     * The adapter always handles the clicked item. When the proxy source has no next video, it is
     * asked to load more and then to play the next one.
     */
    @Subscribe
    fun onVideoMoreClickEvent(event: VideoMoreClickEvent){
        val params = videoProxySource.getNextVideo(false)
        videoCommentAdapter?.handleMoreClick(event.item)
        if (params == null) {
            videoProxySource.loadMore()
            videoProxySource.playNext(true)
        }
    }

    /**
     * Marks the comment info page as open, which defers autoplay. It then loads
     * CommentInfoFragments into commentFrameLayout as the root fragment.
     */
    @Subscribe
    fun onSubCommentEvent(event: CommentInfoEvent) {
        isCommentInfoVisibility = true
        commentFrameLayout.visibility = View.VISIBLE
        loadRootFragment(R.id.commentFrameLayout, CommentInfoFragments.newInstance(event.comment, event.videoId), true, true)
    }

    @Subscribe
    fun onCommentListDoComment(event: CommentListDoComment) {
        // Only events tagged with this fragment's mFragmentName are handled, so comment taps from
        // other pages do not open this dialog.
        if (event.fragmentName != mFragmentName) {
            return
        }
        if (accountManager.isLogin()) {
            commentDialog.setCommentTarget(event.videoId, event.replyId, event.replyName)
            commentDialog.show(fragmentManager, COMMENT_VIEW_TAG)
        } else {
            accountManager.login(context as Activity)
        }
    }

    /**
     * Clears the open flag, then plays any autoplay event that was deferred while the page was
     * open.
     */
    @Subscribe
    fun onCommentInfoDestroyEvent(event: CommentInfoDestroyEvent) {
        isCommentInfoVisibility = false
        notifyAutoPlay()
    }

    @Subscribe
    fun onClickCommunityEvent(event: StartToCommunityEvent) {
        // Player state is reset before the community fragment is pushed with its own enter and
        // exit animations.
        PlayerStateHelper.reset(getContext())
        val fragment= CommunityFragments.newInstance(
                event.author.id,event.author.author_type, false)
        fragment.setFragmentAnimator(FragmentAnimator(R.anim.fragment_community_enter, R.anim.fragment_community_exit))
        startFragment(fragment)
    }

    @Subscribe
    fun onVideoDetailCommentAdEvent(event: VideoDetailCommentAdEvent) {
        videoDetailAdapter?.addAd(event.ad)
    }

    /**
     * The stored event is posted back to the bus, which reaches this fragment's own
     * onNotifyVideoPlayEvent handler among others. It is cleared afterwards, so it is posted once.
     */
    private fun notifyAutoPlay() {
        autoPlayEvent?.let {
            EventBus.post(it)
            autoPlayEvent = null
        }
    }

    private fun updateToolbar() {
        // Shows the current video's love count and binds the collect icon to that video under this
        // fragment's name.
        videoDetailCollectCount.text = NumberFormatUtils.formatCount(videoInfo.commonVideo.love_count)
        videoDetailCollectImage.bind(videoInfo.commonVideo, mFragmentName)
    }

    private fun showDislikeDialog() {
        val dislike = DislikeDialog(activity!!)
        // Reason keys and labels come from the same map, so a checked position indexes the key
        // array in the same order in which setReasons receives the values.
        val map = DislikeHelper.getDislikeTags(videoInfo.commonVideo, videoRepo)
        val chosenReasonList: MutableList<String> = mutableListOf()
        dislike.setListener(object : DislikeDialog.OnDislikeListener {
            override fun onReasonChecked(codePosition: Int) {
                chosenReasonList.add(map.keys.toTypedArray()[codePosition])
            }

            override fun onReasonUnchecked(codePosition: Int) {
                chosenReasonList.remove(map.keys.toTypedArray()[codePosition])
            }

            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            // An offset of -1 from getOffsetPosition is handled by skipping to the next video and,
            // when the video has a home-list position, asking the home list to remove it. Any
            // other offset removes the row at headerCount plus the offset. For example, 1 header
            // and an offset of 2 remove row 3. The dislike request's result is ignored, and the
            // reasons are also stored in the video's onceState.
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                val adapterCount = videoCommentAdapter?.headerCount() ?: 0
                val currentAddOrMinusPosition = videoProxySource.getOffsetPosition()
                if (currentAddOrMinusPosition == -1) {
                    EventBus.post(PlayNextIfPlayerVisibleEvent(videoInfo.commonVideo.video_id))
                    ToastUtils.showToast(this@TopicDetailFragment.context, this@TopicDetailFragment.context.getString(R.string.dislike_success_play_next_hint))

                    if (currentVideoInHomeListPosition != -1) {
                        EventBus.post(RemoveHomeVideoEvent(currentVideoInHomeListPosition))
                    }
                } else {
                    videoCommentAdapter?.removeItem(adapterCount + currentAddOrMinusPosition)
                }
                // 统计
                val params = DislikeHelper.buildStatParams(videoInfo.commonVideo)
                params?.put("tags", chosenReasonList.toTypedArray())
                Tracker.track(context, "dislike_confirm_btn_click", "dailog", params)
                val dislikeVideo = VideoDislikeRequest(videoInfo.commonVideo.video_id,
                        chosenReasonList)
                videoRepo.dislikeVideo(dislikeVideo).t { it }
                        .a(RxSchedulers.ioToMain())
                        .subscribe(object : Subscriber<Any?>() {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable?) {
                            }

                            override fun onNext(t: Any?) {
                            }
                        })
                videoInfo.commonVideo.stat.onceState.addDisLikeReason(chosenReasonList)
            }
        })
        dislike.setReasons(map.values.toTypedArray())
    }

    /**
     * Reports true while the login dialog is showing or the fragment is not supportVisible, and
     * false otherwise.
     */
    private val lifecycleInterceptor = object : LifecycleInterceptor {
        override fun shouldIntercept(): Boolean {
            return isCurrentDialogShowing() || !isSupportVisible()
        }
    }

    /**
     * The event's position in the home list. It stays -1 when no position is known, and the
     * dislike confirm then sends no RemoveHomeVideoEvent.
     */
    private var currentVideoInHomeListPosition = -1

    /**
     * A non-autoplay event clears any deferred autoplay. An autoplay event is stored instead while
     * the share sheet, the comment view or the comment info page is open. shareSheet must already
     * exist here, as the !! requires.
     */
    @Subscribe
    fun onNotifyVideoPlayEvent(event: NotifyVideoPlayEvent) {
        AdLogger.log("onNotifyVideoPlayEvent.......")
        this.mLastVideoPlayEvent = event
        currentVideoInHomeListPosition = event.itemPositionInList

        if (!event.autoPlay) {
            autoPlayEvent = null
        }
        if (event.autoPlay) {
            if (shareSheet?.isSheetShowing()!! || commentView != null && !commentView.isClosed() || isCommentInfoVisibility) {
                autoPlayEvent = event
                return
            }
        }

        //获取观看奖励进度
        getVideoAwardProgress()
        // For videos with isVideoIdOpen, full details are fetched first. They replace commonVideo
        // and the list is rebuilt. A null result stops silently, and an error shows the status
        // error view.
        if (event.video.isVideoIdOpen) {
            statusLayout.showLoading()
            videoRepo.getVideoDetail(event.video.commonVideo.video_id).a(RxSchedulers.ioToMain())
                    .subscribe({
                        if (it == null) {
                            return@subscribe
                        }
                        event.video.commonVideo = it
                        preparePlay(event.video, true)
                    },{
                        statusLayout.showError()
                    })
        } else {
            val url = event.video.commonVideo.play_url
            if (!TextUtils.isEmpty(url)) {
                // An autoplay with a URL reports the video start, shows content, refreshes the
                // existing adapter and plays without rebuilding, so the list adapter must already
                // be set. A manual open shows loading and rebuilds the list. An empty URL only
                // shows the no-source view.
                if (event.autoPlay) {
                    // 统计
                    StatUtils.reportVideoStart(
                            context,
                            mFragmentName,
                            event.video.commonVideo,
                            event.video.commonVideo.stat_ext,
                            event.autoPlay)
                    statusLayout.showContent()
                    draggableRecyclerView.adapter.notifyDataSetChanged()
                    preparePlay(event.video,false)
                } else {
                    statusLayout.showLoading()
                    preparePlay(event.video,true)
                }
            } else {
                videoController?.controller?.showNoSourceView()
            }
        }
    }

    private fun preparePlay(params: VideoInfoParams, isUpdateList: Boolean) {

        // videoInfo is replaced before the toolbar and list are refreshed, so both read the new
        // video.
        videoInfo = params
        updateToolbar()
        updateListContent(isUpdateList)
    }

    private fun updateListContent(isUpdateList: Boolean) {
        if (NetworkStateManager.isConnected()) {
            hideNetworkError()
        }

        if (isUpdateList) {
            // The rebuild path releases the old comment adapter and builds new adapters. The view
            // model observer is swapped so the old model stops receiving lifecycle events.
            compositeAdapter = RVCompositeAdapter()
            videoCommentAdapter?.release()
            videoCommentAdapter = VideoCommentAdapter(context.applicationContext, videoInfo.commonVideo, mFragmentName, topicData)

            videoDetailAdapter = TopicDetailAdapter(context, videoInfo.commonVideo.video_id, mFragmentName)
            commentViewModel?.let { lifecycle.removeObserver(it) }
            commentViewModel = videoDetailAdapter?.commentViewModel()
            lifecycle.addObserver(commentViewModel!!)

            compositeAdapter!!.addAdapter(videoCommentAdapter)
            compositeAdapter!!.addAdapter(videoDetailAdapter)
            draggableRecyclerView.adapter = compositeAdapter

            // Playback on this path waits for the detail observable. The comment and love counts
            // merge with maxOf, so they never drop. For example, a local 10 and a server 8 keep
            // 10.
            videoCommentAdapter!!.videoDetailObservable().a(RxSchedulers.ioToMain()).subscribe({ it ->
                videoInfo.commonVideo.loved = it.loved
                videoInfo.commonVideo.comment_count = maxOf(videoInfo.commonVideo.comment_count, it.comment_count)
                videoInfo.commonVideo.love_count = maxOf(videoInfo.commonVideo.love_count, it.love_count)

                updateToolbar()
                playVideo(videoInfo)

                // When the video did not come from a list, the page scrolls to the rows after the
                // video detail rows.
                if (!videoInfo.isList) {
                    scrollToPosition(videoCommentAdapter!!.itemCount)
                }
                showContentView()
                statusLayout.showContent()
            },{
                // On a detail error the video still plays, but both the status error view and the
                // network error view are shown.
                statusLayout.showError()
                playVideo(videoInfo)
                showNetworkError()
            })

            videoDetailAdapter!!.commentCountObservable().a(RxSchedulers.ioToMain()).subscribe({ commentCount ->

                videoDetailCommentCount.text = NumberFormatUtils.formatCount(commentCount)

            },{
                
            })
        } else {
            // The reuse path keeps both adapters, points them at the new video, returns to the top
            // and plays at once.
            statusLayout.showContent()
            draggableRecyclerView.scrollToPosition(0)
            videoCommentAdapter?.updateVideo(videoInfo.commonVideo)
            videoDetailAdapter?.updateVideoId(videoInfo.commonVideo.video_id)
            showContentView()
            playVideo(videoInfo)
        }
    }

    private fun playVideo(params: VideoInfoParams) {
        // The same video id only resumes. Any other video first saves the outgoing video's
        // position, then starts the new one from its stored position and records it in history and
        // as played.
        if (videoController?.controller?.currentVideoInfo()?.commonVideo?.video_id == params.commonVideo.video_id) {
            videoController?.controller?.resume()
        } else {
            if (videoController != null) {
                savePlayPosition()
                val playPosition = videoRepo.getPlayPosition(params.commonVideo.video_id)
                videoController?.controller?.playWithHistory(params, playPosition)
            } else {
                videoController?.controller?.play(params)
            }
            videoRepo.saveHistory(CommonVideoHistory(params.commonVideo))
            videoRepo.markPlayed(params.commonVideo.video_id)
        }
    }

    /**
     * Award counting follows playback: it starts on video start and stops on pause. Progress
     * updates convert the current view time from ms to whole seconds, for example 65400 to 65, and
     * apply only while counting.
     */
    private val mPlayerListener = object : PlayerListener() {
        override fun onVideoPrepared() {
            val controller = videoController?.controller ?: return
            controller.hideLoading()
        }

        override fun onVideoPause() {
            super.onVideoPause()
            awardProgressLayout.stopCount()
        }


        override fun onVideoStart() {
            super.onVideoStart()
            awardProgressLayout.startCount()
        }

        override fun onProgressUpdate(percent: Int) {
            super.onProgressUpdate(percent)
            if (!awardProgressLayout.isCounting()) {
                return
            }
            val currentViewTime = kPlayerManager?.playerView()?.controller?.currentVideoInfo()?.commonVideo?.currentViewTime
            if (currentViewTime != null && currentViewTime >= 0L) {
                awardProgressLayout.updateWatchTime((currentViewTime / 1000).toInt())
            }
        }
    }

    private val mPlayerErrorHandleListener = object : PlayerErrorHandleListener() {

        // Retry replays the last play event, and only while the fragment is visible.
        override fun onRetry() {
            if (mLastVideoPlayEvent != null && isVisible) {
                onNotifyVideoPlayEvent(mLastVideoPlayEvent!!)
            }
        }

        override fun onError() {

        }
    }

    override fun onStart() {
        super.onStart()
        // The interceptor is removed before it is added, so it is registered once even though
        // initVideoController has already added it.
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
        videoController?.controller?.addLifecycleInterceptor(lifecycleInterceptor)
    }

    override fun onStop() {
        super.onStop()
        // An open share sheet is closed when the fragment stops, and the interceptor is removed
        // until the next onStart.
        if (shareSheet != null && shareSheet!!.isSheetShowing()) {
            shareSheet?.dismissSheet()
        }
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
    }

    override fun onDestroy() {
        // The load-more listener is unbound. All player listeners are detached before the shared
        // controller is released, and the proxy source is cleared.
        kRefreshLayout.bindLoadMoreListener(null)
        super.onDestroy()
        videoController?.controller?.removePlayerListener(mPlayerListener)
        videoController?.controller?.removeErrorHandleListener(mPlayerErrorHandleListener)
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
        videoController?.controller?.release()
        videoController = null
        videoProxySource.clear()
    }

    override fun onDestroyView() {
        // The play position is saved while the player is still attached, then the player is
        // removed from this page's container.
        savePlayPosition()
        PlayerStateHelper.reset(context)
        videoContainer.removeView(videoController)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the pending loadViewAndData runnable if it has not yet run, and destroys the
        // comment adapter.
        createdView?.removeCallbacks(lateInitAction)
        videoCommentAdapter?.destroy()
    }

    override fun onBackPressedSupport(): Boolean {
        // The player manager gets the first chance to handle back. An open share sheet is closed
        // next. Otherwise the fragment pops. The method always returns true.
        if (kPlayerManager?.onBackPressed() == true) return true
        if (shareSheet != null && shareSheet!!.isSheetShowing()) {
            shareSheet?.dismissSheet()
        } else {
            pop()
        }
        return true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        AdLogger.log("onSupportInvisible")

        orientationManager.reset()
        val controller = videoController?.controller
        // Records whether the video was playing before it is paused, so that onSupportVisible
        // resumes only playback this method stopped.
        mVideoPausedByInvisible = controller != null && !controller.isPaused()
        controller?.pause()

        kPlayerManager?.playerView()?.updateBackgroundState(true)

        AppUtils.updateScreenOrientation(activity as Activity, -1, 0, true)

        // Passes the proxy source's current offset to the comment adapter.
        videoCommentAdapter?.updateCurrentPosition(videoProxySource.getOffsetPosition())
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        AdLogger.log("onSupportVisible")
        orientationManager.reset()
        val controller = videoController?.controller

        // Acts only when this fragment paused the video and it is still paused. If the proxy
        // source changed meanwhile, the player is attached again and replayed from its saved
        // position. Otherwise it resumes in place.
        if (mVideoPausedByInvisible && controller != null && controller.isPaused()) {
            if (videoProxySource.hasChanged()) {
                resetVideoView()
                controller.playWithHistory(videoInfo, videoRepo.getPlayPosition(videoInfo.commonVideo.video_id))
                videoCommentAdapter?.onVideoReplay()
            } else {
                controller.resumeFromInvisible()
            }
            mVideoPausedByInvisible = false
        }

        kPlayerManager?.playerView()?.updateBackgroundState(false)
        if (event.video.commonVideo != null) {
        }
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        // A new bundle with an event replaces the current event and video, then handles it like a
        // fresh play event.
        if (args?.getParcelable<NotifyVideoPlayEvent>(ARG_EVENT) != null) {
            event = args.getParcelable(ARG_EVENT)
            videoInfo = event.video
            onNotifyVideoPlayEvent(event)
        }
    }

    // 保存当前播放进度并记录播放历史
    private fun savePlayPosition() {
        if (videoController != null) {
            // The current video's view time is saved and its end is reported with the current
            // position. viewTime is then set to 0 so the next report starts from zero, and history
            // is saved with that position.
            val playVideoInfo = videoController!!.controller.currentVideoInfo()
            val currentPosition = videoController!!.currentPosition
            if (playVideoInfo != null) {
                playVideoInfo.commonVideo.saveViewTime()
                StatUtils.reportVideoEnd(context, playVideoInfo.commonVideo, currentPosition,
                        playVideoInfo.commonVideo.stat_ext,
                        playVideoInfo.from, mFragmentName, "")
                playVideoInfo.commonVideo.viewTime = 0L

                videoRepo.saveHistory(CommonVideoHistory(playVideoInfo.commonVideo, currentPosition))
            }
        }
    }

    @Subscribe
    fun clickToContentProviderEvent(event: ClickToContentProviderEvent) {
        // Only the "yk" source is handled. The hard-coded app package is used when it is installed
        // and appUrl is non-empty. Otherwise webUrl opens with a plain VIEW intent. Empty URLs and
        // other sources do nothing.
        when (event.source) {
            "yk" -> {
                val intent = Intent(Intent.ACTION_VIEW)
                if (PackageUtils.isInstalled(context, "com.youku.phone") && event.appUrl.isNotEmpty()) {
                    intent.data = Uri.parse(event.appUrl)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.`package` = "com.youku.phone"
                    context.startActivity(intent)
                } else if (event.webUrl.isNotEmpty()) {
                    intent.data = Uri.parse(event.webUrl)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Returns true only when the login dialog exists and is showing, and false when it is null.
     */
    private fun isCurrentDialogShowing(): Boolean {
        return accountManager.loginDialog()?.isShowing ?: false
    }
}
