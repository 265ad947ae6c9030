/*
 * Shows one video's detail page: a player view at the top and a list that joins a detail adapter
 * with a comment adapter, with bottom actions for commenting, collecting and sharing.
 * onViewCreated reads the NotifyVideoPlayEvent argument, binds the views and attaches the player
 * view held by KPlayerManager. It then posts checkNetwork, which wires the dialogs and listeners
 * and hands the first event to onNotifyVideoPlayEvent. That method either fetches the detail first
 * or goes straight to bindData, which rebuilds or reuses the adapters and ends in loadVideoInfo to
 * start or resume playback. Bus events marked @Subscribe drive pausing, resuming, next-video,
 * comment and dislike flows, while autoplay requests are held in autoPlayEvent until the share
 * sheet or comment dialog closes.
 */
package com.pritenor.video.ui.fragment.draggablevideo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import app.log.Logger
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.PlayActivity
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.common.AnalyticsTracker
import com.pritenor.video.common.afterMeasured
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.data.models.CommonVideoHistory
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.repositories.VideoRepository
import com.pritenor.video.data.viewmodel.VideoDetailViewModel
import com.pritenor.video.events.NotifyVideoPlayEvent
import com.pritenor.video.events.ClickToContentProviderEvent
import com.pritenor.video.events.CommentListDoComment
import com.pritenor.video.events.CommentSubEvents
import com.pritenor.video.events.DislikeItemRemovedEvent
import com.pritenor.video.events.HideVideoDetailPageEvent
import com.pritenor.video.events.PageBackEvent
import com.pritenor.video.events.PauseVideoEvents
import com.pritenor.video.events.PlayEndEvent
import com.pritenor.video.events.PlayNextIfPlayerVisibleEvent
import com.pritenor.video.events.RefreshVideoList
import com.pritenor.video.events.ResumeVideoEvents
import com.pritenor.video.events.StartToCommunityEvent
import com.pritenor.video.events.VideoDetailCommentAdEvents
import com.pritenor.video.events.VideoDetailListChangedEvent
import com.pritenor.video.events.VideoMoreClickEvent
import com.pritenor.video.network.request.VideoDislikeRequest
import com.pritenor.video.manager.KPlayerManager
import com.pritenor.video.manager.OrientationManager
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.small.widget.CommentWriteDialog
import com.pritenor.video.ui.adapter.RVCompositeAdapter
import com.pritenor.video.ui.adapter.videosmall.VideoCommentAdapter
import com.pritenor.video.ui.adapter.videosmall.VideoDetailAdapter
import com.pritenor.video.ui.adapter.homelist.HomeListHelper
import com.pritenor.video.ui.dialog.ShareSheetDialog
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.ui.widget.CollectImageView
import com.pritenor.video.ui.widget.CommentViewListener
import com.pritenor.video.ui.widget.ExposeRecyclerView
import com.pritenor.video.ui.widget.StatusLayout
import com.pritenor.video.ui.widget.StatusLayoutListener
import com.pritenor.video.ui.widget.StatusView
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.ui.widget.freshrecyclerview.RefreshRecyclerView
import com.pritenor.video.util.ScreenUtils
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.RxUtils
import com.pritenor.video.util.ResourceUtils
import com.pritenor.video.util.format.StringFormatter
import com.pritenor.video.util.app.DensityUtil
import com.pritenor.video.util.app.EventPoster
import com.pritenor.video.util.app.ToastUtils
import com.pritenor.video.videoplayer.KPlayerView
import com.pritenor.video.videoplayer.PlayerSizeMode
import com.pritenor.video.videoplayer.VideoProxySource
import com.pritenor.video.videoplayer.listener.PlayListener
import com.pritenor.video.videoplayer.listener.PlayerErrorHandleListener
import com.pritenor.video.videoplayer.utils.ImmersiveUtils
import com.pritenor.video.videoplayer.lifecircle.LifecycleInterceptor
import com.pritenor.video.ui.fragment.community.CommunityFragmentFactory
import com.pritenor.video.ui.fragment.comment.CommentFragmentFactory
import com.pritenor.video.ui.dialog.DislikeDialog
import com.pritenor.video.util.system.PackageUtils
import com.scwang.smartrefresh.layout.a.h
import com.scwang.smartrefresh.layout.f.b_2
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.fragment_video_detail.*
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick
import rx.Subscriber
import java.util.ArrayList

class VideoDetailFragment : BaseFragment() {
    /**
     * Dependencies come from the injector delegate rather than the constructor, so they are
     * reached only through these properties.
     */
    private val videoRepo: VideoRepository by injector.instance()
    private val orientationManager: OrientationManager by injector.instance()
    private val videoProxySource: VideoProxySource by injector.instance()
    private val accountManager: UserAccountManager by injector.instance()

    /**
     * Holds an autoplay request that arrived while the share sheet or comment view was visible.
     * postPendingAutoPlay re-posts it on the bus and clears it, and any non-autoplay event also
     * clears it.
     */
    private var autoPlayEvent: NotifyVideoPlayEvent? = null
    private var playerManager: KPlayerManager? = null
    /**
     * Assigned from ARG_EVENT in onViewCreated or onNewBundle; the fragment must be started with
     * that argument, since onViewCreated reads event.video at once and an unset lateinit throws.
     */
    private lateinit var event: NotifyVideoPlayEvent
    /**
     * The most recent event passed to onNotifyVideoPlayEvent; both retry listeners replay it, but
     * only while the fragment is visible.
     */
    private var mLastVideoPlayEvent: NotifyVideoPlayEvent? = null
    /**
     * The video shown now. setVideoInfoAndPlay and onNewBundle replace it, and the comment and
     * detail callbacks change its commonVideo counts in place.
     */
    private lateinit var videoInfo: VideoInfoParams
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
    private var videoController: KPlayerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var compositeAdapter: RVCompositeAdapter? = null

    private var videoDetailAdapter: VideoDetailAdapter? = null
    private var videoCommentAdapter: VideoCommentAdapter? = null
    private var commentViewModel: VideoDetailViewModel? = null
    var shareSheet: ShareSheetDialog? = null

    /**
     * Measured height of draggableHandle, used as the list's top padding and as the target top
     * edge in the scroll correction.
     */
    var topPadding: Int = 0
    /**
     * One-shot flag: scrollToPositionInternal sets it when the target lies below the visible
     * range, and the next onScrolled clears it after one corrective scroll.
     */
    var canContinueMove: Boolean = false

    /**
     * Posted from onViewCreated and removed in onDetach, so checkNetwork cannot run on a detached
     * fragment.
     */
    private var lateInitAction: Runnable? = null
    private var createdView: View? = null
    // 首页列表中点击视频所在的位置
    private var currentVideoInHomeListPosition: Int = -1
    /**
     * True only when onSupportInvisible paused a video that was playing. onSupportVisible then
     * resumes just that case and leaves a video the user paused alone.
     */
    private var mVideoPausedByInvisible = false

    /**
     * Hides the cover image once the player reports the video prepared.
     */
    private val playerListener = object :PlayListener{
        override fun onVideoPrepared() {
            videoController?.controller?.hideCover()
        }

    }
    /**
     * onRetry replays the last play event when the fragment is visible; onError does nothing here.
     */
    private val playerErrorHandleListener = object:PlayerErrorHandleListener{
        override fun onError() {
        }

        override fun onRetry() {
            if (mLastVideoPlayEvent != null && isVisible) {
                onNotifyVideoPlayEvent(mLastVideoPlayEvent!!)
            }
        }

    }
    /**
     * Reports true while the login dialog is showing or the fragment is not support-visible. It is
     * added to the controller in initVideoController and onStart, and removed in onStop and
     * onDestroy.
     */
    private val lifecycleInterceptor: LifecycleInterceptor =object:LifecycleInterceptor{
        override fun shouldIntercept() = isCurrentDialogShowing || !isSupportVisible()
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_video_detail, container, false)


    /**
     * Order matters here: the event must be read before videoInfo, the player is attached before
     * checkNetwork is posted, and checkNetwork is what finally starts playback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerManager = KPlayerManager.getInstance(context.applicationContext)
        if (arguments != null) {
            // event is assigned only when the argument really holds a NotifyVideoPlayEvent.
            if (arguments!!.getParcelable<NotifyVideoPlayEvent>(ARG_EVENT) != null) {
                event = arguments!!.getParcelable(ARG_EVENT)
            }
        }

        videoInfo = event.video
        videoContainer = this.view?.findViewById<View>(R.id.videoContainer) as FrameLayout
        draggableHandle = this.view?.findViewById<View>(R.id.draggableHandle) as View
        kRefreshLayout = this.view?.findViewById<View>(R.id.krefreshLayout) as KRefreshLayout
        draggableRecyclerView = this.view?.findViewById<View>(R.id.draggableRecyclerView) as ExposeRecyclerView
        videoDetailHomeLayout = this.view?.findViewById<View>(R.id.videoDetailHomeLayout) as LinearLayout
        videoDetailCommentImage = this.view?.findViewById<View>(R.id.videoDetailCommentImage) as ImageView
        videoDetailCommentCount = this.view?.findViewById<View>(R.id.videoDetailCommentCount) as TextView
        videoDetailCollectImage = this.view?.findViewById<View>(R.id.videoDetailCollectImage) as CollectImageView
        videoDetailCollectCount = this.view?.findViewById<View>(R.id.videoDetailCollectCount) as TextView
        videoDetailShareLayout = this.view?.findViewById<View>(R.id.videoDetailShareLayout) as LinearLayout
        commentReplyView = this.view?.findViewById<View>(R.id.commentReplyView) as TextView
        statusLayout = this.view?.findViewById<View>(R.id.statusLayout) as StatusLayout
        // A fresh RefreshRecyclerView replaces the looked-up view and is handed to kRefreshLayout;
        // every later recycler call goes to this instance.
        draggableRecyclerView = RefreshRecyclerView(context) as ExposeRecyclerView
        kRefreshLayout.setRecyclerView(draggableRecyclerView as RefreshRecyclerView)
        kRefreshLayout.setNeedShowAd(false)
        // Pull-to-refresh is off, so the list only grows through the load-more listener below.
        kRefreshLayout.setPullRefreshEnabled(false)
        kRefreshLayout.setOnLoadMoreListener(object : b_2 {
            override fun a(refreshLayout: h) {
                commentViewModel?.let {
                    // A non-empty page is appended to the comment adapter and clears the no-more
                    // state. A null or empty page, or an error, marks that there is no more data;
                    // finishLoadMore runs only on the success path.
                    it.loadMoreData()
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe({ list ->

                                if (videoDetailAdapter != null) {
                                    if (list.data!!.page_data != null) {
                                        if (list.data!!.page_data.isNotEmpty()) {
                                            videoCommentAdapter!!.getComments()
                                                    .addAll(list.data!!.page_data)
                                            videoCommentAdapter!!.notifyDataSetChanged()
                                            kRefreshLayout.resetNoMoreData()

                                        } else {
                                            kRefreshLayout.setNoMoreData()

                                        }
                                    } else {
                                        kRefreshLayout.setNoMoreData()
                                    }
                                }
                                kRefreshLayout.finishLoadMore()

                            }, { kRefreshLayout.setNoMoreData() })
                            .apply {
                                // The subscription goes into the view model's composite
                                // subscription, so it is dropped together with that view model's
                                // other work.
                                RxUtils.addSubscription(this, it.getCompositeSubscription())
                            }
                }
            }
        })
        // Retry from the status layout replays the last event, which reloads detail and playback.
        statusLayout.setStatusLayoutListener(object : StatusLayoutListener {
            override fun onRetry() {
                // 点击重试
                if (mLastVideoPlayEvent != null && isVisible) {
                    onNotifyVideoPlayEvent(mLastVideoPlayEvent!!)
                }
            }
        })
        // Immersive mode is entered after a 300 ms delay rather than at once.
        view.postDelayed(object : Runnable {
            override fun run() {
                ImmersiveUtils.enterImmersive(context)
            }
        }, 300)
        initVideoController()
        // checkNetwork is posted, not called, so it runs on a later pass of the message queue once
        // this view is in place.
        lateInitAction = object : Runnable {
            override fun run() {
                checkNetwork()
            }
        }
        createdView = view
        createdView?.post(lateInitAction)
        draggableRecyclerView.setTopView(draggableHandle)
        // The empty or error view of kRefreshLayout also serves as the load tip for the base
        // class's progress helpers.
        loadTip = kRefreshLayout.emptyView
        // top offset matching the 16:9 player height
        loadTip!!.setTopOffset((ScreenUtils.getScreenWidth(context) * 0.56).toInt())
        // Progress is shown only when online, but the retry always rebuilds the adapters through
        // bindData(true).
        loadTip!!.setRetryListener(object : StatusView.RetryListener {
            override fun retryLoad() {
                if (ConnectionManager.isConnected()) {
                    showProgress()
                }
                bindData(true)
            }
        })
        if (ConnectionManager.isConnected()) {
            this.showProgress()
        }

    }

    /**
     * Does nothing if the fragment is no longer added when the post runs. Otherwise it finishes
     * setup (layout manager, comment dialog, share sheet, click and scroll listeners, collect
     * state) and then plays the initial event.
     */
    private fun checkNetwork() {
        if (isAdded) {
            // Once the handle is measured, its height becomes topPadding and the top padding of
            // both the list and the status layout. A 120 px handle, for example, puts the first
            // row 120 px down so it is not hidden under the handle.
            draggableHandle.afterMeasured {
                topPadding = it.height
                draggableRecyclerView.also { recyclerView ->
                    recyclerView.setPadding(0, it.height, 0, 0)
                    recyclerView.scrollToPosition(0)
                }
                statusLayout.also { layout ->
                    layout.setPadding(0, it.height, 0, 0)
                }
            }

            linearLayoutManager = LinearLayoutManager(context)
            draggableRecyclerView.setLayoutManager(linearLayoutManager)
            (draggableRecyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
            commentDialog = CommentWriteDialog.newInstance(videoInfo.commonVideo.video_id)
            // After each dismiss or result, the reply target is reset to the video itself, so the
            // next open writes a top-level comment rather than a reply to the last target.
            commentDialog.setCommentListener(object : CommentViewListener() {

                override fun onVisibilityChanged(visible: Boolean) {
                    super.onVisibilityChanged(visible)
                    // Rotation is locked while the dialog is visible. When it hides, rotation is
                    // unlocked and any autoplay held back meanwhile is released.
                    if (visible) {
                        orientationManager.setOrientationLocked(true)
                    } else {
                        orientationManager.setOrientationLocked(false)
                        postPendingAutoPlay()
                    }
                }

                override fun onDismiss() {
                    super.onDismiss()
                    commentDialog.setReplyTarget(videoInfo.commonVideo.video_id, "", "")
                }

                override fun onCommentResult(isComment: Boolean, showInList: Boolean, data: CommentReplyData?) {
                    super.onCommentResult(isComment, showInList, data)
                    commentDialog.setReplyTarget(videoInfo.commonVideo.video_id, "", "")
                    // The local comment_count goes up for every comment. The row is added and the
                    // count text refreshed only when showInList is true, and data must then be
                    // non-null.
                    if (isComment) {
                        videoInfo.commonVideo.comment_count ++
                        if (showInList) {
                            if (videoCommentAdapter != null) {
                                videoCommentAdapter!!.addComment(data!!)
                            }

                            videoDetailCommentCount.text = videoInfo.commonVideo.comment_count.toString()
                        }
                    }
                    commentDialog.dismiss()
                }
            })
            shareSheet = ShareSheetDialog(activity!!)
            shareSheet?.setShareSheetListener(object : ShareSheetDialog.ShareSheetListener {
                // Closes the share sheet, opens the dislike reasons dialog and returns true.
                override fun onDislikeClick(): Boolean {
                    //点击反选，弹出反选理由列表弹窗
                    shareSheet?.dismissSheet()
                    showDislikeDialog()
                    return true
                }
            })
            videoDetailHomeLayout.visibility = View.GONE
            videoDetailShareLayout.onClick {

                shareSheet?.showShare(ShareHelper.buildShareData(videoInfo.commonVideo))

            }

            // The detail adapter is added to the composite adapter first, so its itemCount is the
            // index of the first comment row. With 5 detail rows, for example, the list scrolls to
            // position 5.
            videoDetailCommentImage.onClick {
                videoDetailAdapter?.apply {
                    scrollToPositionInternal(itemCount)
                }
            }

            (commentReplyView.layoutParams as RelativeLayout.LayoutParams).leftMargin = DensityUtil.dp2px(context, 0f)
            // Guests are sent to login; a signed-in user gets the dialog set up for a top-level
            // comment on the current video.
            commentReplyView.onClick {
                if (!accountManager.isLogin()) {
                    accountManager.login(context as Activity)
                } else if (commentDialog != null) {
                    commentDialog.setReplyTarget(videoInfo.commonVideo.video_id, "", "")
                    commentDialog.show(fragmentManager, "videoDetailComment")
                }
            }
            // When the share sheet hides, any pending autoplay is posted; the subscription ends
            // when the view is destroyed.
            shareSheet?.visibilityObservable()?.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    ?.subscribe({ showing ->
                        if (!showing) {
                            postPendingAutoPlay()
                        }
                    }, {})

            draggableRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // After scrollToPositionInternal jumps to a row below the visible range, this
                    // single pass looks up the row for the position from v(), obtains its view
                    // through c(), and scrolls by child.top - topPadding. A top of 900 with
                    // topPadding 120, for example, scrolls 780 px so the row sits right under the
                    // handle.
                    if (canContinueMove) {
                        canContinueMove = false
                        val position = linearLayoutManager!!.v()
                        val child = linearLayoutManager!!.c(position)
                        if (child != null) {
                            val dis = child.top
                            draggableRecyclerView.scrollBy(0, dis - topPadding)
                        }

                    }
                }
            })
            // Each collect toggle refreshes the count and its colour, then posts RefreshVideoList
            // so other lists can update.
            videoDetailCollectImage.collectObservable()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({ result ->
                        videoDetailCollectCount.text = StringFormatter.formatCount(result.getCount())
                        if (result.isLoved()) {
                            videoDetailCollectCount.setTextColor(ResourceUtils.getColor(context, R.color.collect_love))
                        } else {
                            videoDetailCollectCount.setTextColor(ResourceUtils.getColor(context, R.color.collect_not_love))
                        }
                        EventPoster.post(RefreshVideoList(""))
                    }, {})
            afterViewLoaded()
            // The event from the arguments is played only here, after all listeners and dialogs
            // exist.
            onNotifyVideoPlayEvent(event)

        }

    }

    /**
     * Positions at or before s() are jumped to directly. Positions past u() are jumped to and
     * flagged for the scroll listener's correction. Anything between the two leaves the list where
     * it is.
     */
    private fun scrollToPositionInternal(position: Int) {
        if (position <= linearLayoutManager!!.s()) {
            draggableRecyclerView.scrollToPosition(position)
        } else if (position > linearLayoutManager!!.u()) {
            draggableRecyclerView.scrollToPosition(position)
            canContinueMove = true
        }
    }

    /**
     * tagList keeps the selected tag keys. Selection indexes match tags.keys because the dialog
     * shows tags.values from the same map.
     */
    private fun showDislikeDialog() {
        val dislikeDialog = DislikeDialog(activity!!)
        val tags = HomeListHelper.getDislikeTags(videoInfo.commonVideo, videoRepo)
        val tagList = ArrayList<String>()
        dislikeDialog.setDislikeListener(object : DislikeDialog.DislikeListener {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                // videoItemPos falls back to 0 and the source position to -2 when the adapter or
                // its proxy source is missing.
                val videoItemPos = videoDetailAdapter?.getVideoItemPosition() ?: 0
                val videoDelegatePos = videoDetailAdapter?.getVideoProxySource()?.getSourcePosition() ?: -2
                //当前视频是首页列表播放过来的
                if (videoDelegatePos == -1) {
                    // The home list is asked to move on from this video, and the item is removed
                    // there only when its list position is known.
                    EventPoster.post(PlayNextIfPlayerVisibleEvent(videoInfo.commonVideo.video_id))
                    ToastUtils.show(context, context.getString(R.string.dislike_success_play_next_hint))
                    if (currentVideoInHomeListPosition != -1) {
                        EventPoster.post(DislikeItemRemovedEvent(currentVideoInHomeListPosition))
                    }
                } else {
                    // With videoItemPos 3 and a source position of 2, for example, the item at
                    // composite position 5 is removed.
                    val pos = videoItemPos + videoDelegatePos
                    videoDetailAdapter?.removeItem(pos)
                }
                val map = HomeListHelper.buildStatParams(videoInfo.commonVideo)
                // buildStatParams may return null, in which case the tags are not added to any
                // stats map.
                map?.put("tags", tagList.toTypedArray())
                AnalyticsTracker.trackEvent(context, "dislike_confirm_btn_click", "dailog", map)
                val dislikeRequest = VideoDislikeRequest(videoInfo.commonVideo.video_id, tagList)
                // The dislike request is sent without waiting; success and failure are both
                // ignored by the empty subscriber.
                videoRepo.dislikeVideo(dislikeRequest)
                        .t {  }
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(object : Subscriber<Any?>() {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable?) {
                            }

                            override fun onNext(t: Any?) {
                            }
                        })
                //给视频添加不喜欢的理由
                videoInfo.commonVideo.stat.onceState.addDisLikeReason(tagList)

            }

            override fun onTagSelected(index: Int) {
                tagList.add(tags.keys.toTypedArray()[index])
            }

            override fun onTagUnselected(index: Int) {
                tagList.remove(tags.keys.toTypedArray()[index])
            }
        })
        dislikeDialog.showTags(tags.values.toTypedArray())
    }

    private fun postPendingAutoPlay() {
        if (autoPlayEvent != null) {
            EventPoster.post(autoPlayEvent!!)
            autoPlayEvent = null
        }
    }

    /**
     * Acts only when the event refers to the video on screen. If the proxy source has a next video
     * it plays it, with a toast for autoplay; otherwise PlayEndEvent is posted.
     */
    @Subscribe
    fun onPlayNextOrCloseVideoView(event: PlayNextIfPlayerVisibleEvent) {
        if (videoInfo.commonVideo.video_id == event.getVideoId()) {
            val videoParams = videoProxySource.getNextVideo(false)
            if (videoParams != null) {
                videoProxySource.playNext(true)
                if (event.isAutoPlay()) {
                    ToastUtils.show(context.applicationContext, getString(R.string.auto_play_next_video))
                }
            } else {
                EventPoster.post(PlayEndEvent("HomeItemDelegate"))
            }
        }
    }

    /**
     * Pauses on request from any sender; the sender is only logged.
     */
    @Subscribe
    fun onPauseVideoEvent(event: PauseVideoEvents) {
        Logger.debug("${event.getFrom()}:pause video")
        videoController?.controller?.pause()
    }

    /**
     * A resume request is ignored while the login dialog is showing, so playback stays paused
     * behind it.
     */
    @Subscribe
    fun onResumeVideoEvent(event: ResumeVideoEvents) {
        if (!isCurrentDialogShowing) {
            Logger.debug("${event.getFrom()}:resume video")
            videoController?.controller?.resume()
        }
    }

    /**
     * Inside PlayActivity the host activity is asked to close through PageBackEvent; in any other
     * host this fragment pops itself.
     */
    @Subscribe
    fun onHideVideoDetailPageEvent(event: HideVideoDetailPageEvent) {
        if (isAdded && activity is PlayActivity) {
            //作为独立Activity的Fragment，需要通知调用Activity关闭
            EventPoster.post(PageBackEvent(""))
        } else {
            pop()
        }
    }

    /**
     * The next video is read before the new ones are appended. If there was none, the source is
     * reset and playback moves to the newly added videos.
     */
    @Subscribe
    fun onVideoMoreClickEvent(event: VideoMoreClickEvent) {
        val originVideo: VideoInfoParams? = videoDetailAdapter?.getVideoProxySource()?.getNextVideo(false)
        if (videoDetailAdapter != null) {
            videoDetailAdapter!!.addMoreVideos(event.getVideos())
        }

        if (originVideo == null) {
            videoDetailAdapter?.getVideoProxySource()?.reset()
            videoProxySource.playNext(true)
        }
    }

    /**
     * Immersive mode is left before the comment detail page opens, with its enter and exit
     * animations.
     */
    @Subscribe
    fun onSubCommentEvent(event: CommentSubEvents) {
        ImmersiveUtils.exitImmersive(context)
        val fragment = CommentFragmentFactory.newCommentInfoFragment(event.getCommentId(), event.getVideoId())
        fragment.setFragmentAnimator(FragmentAnimator(R.anim.fragment_community_enter, R.anim.fragment_community_exit))
        start(fragment)
    }

    @Subscribe
    fun onVideoDetailListChangedEvent(event: VideoDetailListChangedEvent) {
        videoController?.onPlayListChanged()
    }

    /**
     * Events from other pages, told apart by fragment name, are ignored.
     */
    @Subscribe
    fun onCommentListDoComment(event: CommentListDoComment) {
        if (event.getPageName() != mFragmentName) return
        if (!accountManager.isLogin()) {
            accountManager.login(context as Activity)
        } else {
            commentDialog.setReplyTarget(event.getVideoId(), event.getCommentId(), event.getReplyName())
            commentDialog.show(fragmentManager, COMMENT_VIEW_TAG)
        }
    }


    @Subscribe
    fun onVideoDetailCommentAdEvents(event: VideoDetailCommentAdEvents) {
        videoCommentAdapter?.insertAd(event.getAd())
    }

    /**
     * The player view lives in the KPlayerManager instance built from the application context. It
     * is created and bound to a lifecycle only when the manager has none; otherwise the existing
     * view is reused, with this fragment's listeners and interceptor added to it.
     */
    private fun initVideoController() {
        if (playerManager?.getPlayerView() ==null) {
            playerManager?.setPlayerView(KPlayerView(context))
            playerManager?.bindLifecycle(lifecycle)

        }
        videoController = playerManager?.getPlayerView()!!

        videoController?.controller?.setPlayerSizeMode(PlayerSizeMode.PLAYER_SIZE_NORMAL)
        videoController?.controller?.addPlayerErrorHandleListener(playerErrorHandleListener)
        videoController?.controller?.addPlayListener(playerListener)
        videoController?.controller?.addLifecycleInterceptor(lifecycleInterceptor)
        // Because the view may still sit in another container, it is removed from its current
        // parent before being added here; Android refuses to add a view that already has a parent.
        view?.post(object : Runnable {
            override fun run() {
                if (videoController?.parent != null) {
                    (videoController?.parent as ViewGroup).removeView(videoController)
                    if (videoContainer != null && videoController != null) {
                        videoContainer.addView(videoController)
                    }
                } else {
                    if (videoContainer != null && videoController != null) {
                        videoContainer.addView(videoController)
                    }
                }
            }
        })
    }

    /**
     * Autoplay events are stored in autoPlayEvent and dropped for now while the share sheet or
     * comment view is visible. With isVideoIdOpen the detail is fetched before binding; with a
     * play_url, autoplay reuses the adapters and a manual play rebuilds them; with neither, the
     * player shows an error.
     */
    @Subscribe
    fun onNotifyVideoPlayEvent(event: NotifyVideoPlayEvent){
        Logger.debug("onNotifyVideoPlayEvent.......")
        mLastVideoPlayEvent = event
        currentVideoInHomeListPosition = event.itemPositionInList

        if (!event.autoPlay) {
            autoPlayEvent = null
        }
        if (event.autoPlay) {

            if (shareSheet?.isSheetShowing()!! || commentView != null && !commentView.isHidden()) {
                autoPlayEvent = event
                return
            }
        }
        if (event.video.isVideoIdOpen) {
            statusLayout.showLoading()

            videoRepo.getVideoDetail(event.video.commonVideo.video_id)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({video->

                        if (video != null) {
                            // The fetched video replaces commonVideo inside the event before it
                            // becomes videoInfo.
                            event.video.commonVideo = video
                            setVideoInfoAndPlay(event.video, true)
                        }
                    }, {
                        statusLayout.showError()
                    })
        } else if (!TextUtils.isEmpty(event.video.commonVideo.play_url)) {

            if (event.autoPlay) {
                EventTracker.trackVideoPlay(context, mFragmentName, event.video.commonVideo, event.video.commonVideo.stat_ext, event.autoPlay)
                statusLayout.showContent()

                draggableRecyclerView.adapter.notifyDataSetChanged()
                setVideoInfoAndPlay(event.video, false)
            } else {

                statusLayout.showLoading()
                setVideoInfoAndPlay(event.video, true)
            }
        } else{
            videoController?.controller?.showPlayError()

        }
    }

    /**
     * videoInfo must be assigned first, because updateCollectState and bindData both read it.
     */
    private fun setVideoInfoAndPlay(params: VideoInfoParams, bindData: Boolean) {
        videoInfo = params
        updateCollectState()
        bindData(bindData)

    }

    @Subscribe
    fun onClickCommunityEvent(event: StartToCommunityEvent) {
        ImmersiveUtils.exitImmersive(context)
        val fragment = CommunityFragmentFactory.newCommunityFragment(event.getAuthor().id, event.getAuthor().author_type, true)
        fragment.setFragmentAnimator(FragmentAnimator(R.anim.fragment_community_enter, R.anim.fragment_community_exit))
        start(fragment)
    }

    private fun updateCollectState() {
        videoDetailCollectCount.text = StringFormatter.formatCount(videoInfo.commonVideo.love_count)
        videoDetailCollectImage.bind(videoInfo.commonVideo, mFragmentName)
    }

    /**
     * With true, the detail and comment adapters are rebuilt in a new composite adapter, and the
     * old detail adapter is unsubscribed first. With false, the current adapters are given the new
     * video and comments are reloaded. Both paths end in loadVideoInfo.
     */
    private fun bindData(bindData: Boolean) {

        if (ConnectionManager.isConnected()) {
            this.showProgress()
        }
        if (bindData) {
            compositeAdapter = RVCompositeAdapter()
            if (videoDetailAdapter != null) {
                videoDetailAdapter!!.unsubscribe()
            }
            videoDetailAdapter = VideoDetailAdapter(context.getApplicationContext(), videoInfo.commonVideo, mFragmentName)
            videoCommentAdapter = VideoCommentAdapter(context, videoInfo.commonVideo.video_id, mFragmentName)
            // The previous view model is removed from the lifecycle before the new comment
            // adapter's view model replaces it.
            commentViewModel?.let { lifecycle.removeObserver(it) }
            commentViewModel = videoCommentAdapter?.getViewModel()
            lifecycle.a(commentViewModel!!)
            compositeAdapter!!.addAdapter(videoDetailAdapter)
            compositeAdapter!!.addAdapter(videoCommentAdapter)
            draggableRecyclerView.setAdapter(compositeAdapter)
            videoDetailAdapter!!.videoDetailObservable()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({ video ->
                        videoInfo.commonVideo.run {
                            loved = video.loved
                            // Counts keep the larger value, so a local increment survives a stale
                            // response. If a fresh post makes comment_count 12 and the server says
                            // 11, for example, 12 stays.
                            comment_count = Math.max(comment_count, video.comment_count)
                            love_count = Math.max(love_count, video.love_count)
                        }
                        updateCollectState()
                        //获取视频详情成功，说明视频有效，可以播放
                        loadVideoInfo(videoInfo)
                        // When the page was not opened from a list, it scrolls straight to the
                        // first comment row.
                        if (!videoInfo.isList) {
                            scrollToPositionInternal(videoDetailAdapter!!.itemCount)
                        }
                        showLoadComplete()
                        statusLayout.showContent()
                    }, {
                        // Even when the detail request fails, the video is still handed to the
                        // player.
                        statusLayout.showError()

                        loadVideoInfo(videoInfo)
                        showLoadFail()
                    })

            videoCommentAdapter!!.commentCountObservable().compose(RxSchedulers.applySchedulers()).subscribe({ commentCount -> videoDetailCommentCount.text = StringFormatter.formatCount(commentCount) }, {})

        } else {
            statusLayout.showContent()

            draggableRecyclerView.scrollToPosition(0)
            if (videoDetailAdapter != null) {
                videoDetailAdapter!!.updateVideo(videoInfo.commonVideo)
            }
            if (videoCommentAdapter != null) {
                videoCommentAdapter!!.reload(videoInfo.commonVideo.video_id)
            }

            showLoadComplete()
            loadVideoInfo(videoInfo)
        }
    }

    /**
     * When the player already holds this video, playback resumes. Otherwise the outgoing video's
     * position is saved, the saved position for the new one is passed to playWithHistory, and the
     * video is recorded in history and marked played.
     */
    private fun loadVideoInfo(params: VideoInfoParams) {
        val currentId = videoController?.controller?.getCurrentVideoInfo()?.commonVideo?.video_id
                if (currentId == params.commonVideo.video_id) {

                    videoController?.controller?.resume()
                } else {

                    if (videoController != null) {
                        savePlayPosition()
                        val videoHistory = videoRepo.getPlayPosition(params.commonVideo.video_id)
                        videoController?.controller?.playWithHistory(params, videoHistory)
                    } else {

                        videoController?.controller?.startPlay(params)
                    }
                    videoRepo.saveHistory(CommonVideoHistory(params.commonVideo))
                    videoRepo.markPlayed(params.commonVideo.video_id)
                }

    }

    /**
     * False when the account manager has no login dialog.
     */
    private val isCurrentDialogShowing: Boolean
        get() = accountManager.getLoginDialog()?.isShowing ?: false




    /**
     * Removing before adding keeps the interceptor registered only once across repeated starts.
     */
    override fun onStart() {
        super.onStart()
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
        videoController?.controller?.addLifecycleInterceptor(lifecycleInterceptor)
    }

    /**
     * The share sheet is closed so it is not left open over a stopped page.
     */
    override fun onStop() {
        super.onStop()
        if (shareSheet != null && shareSheet!!.isSheetShowing()) {
            shareSheet?.dismissSheet()
        }
        // The interceptor is removed on stop, re-added on start, and removed in onDestroy.
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
    }

    /**
     * The load-more listener is cleared, this fragment's listeners and interceptor are taken off
     * the player controller, and the controller and the detail adapter's proxy source are
     * released.
     */
    override fun onDestroy() {
        kRefreshLayout.setOnLoadMoreListener(null)
        super.onDestroy()
        videoController?.controller?.removePlayListener(playerListener)
        videoController?.controller?.removePlayerErrorHandleListener(playerErrorHandleListener)
        videoController?.controller?.removeLifecycleInterceptor(lifecycleInterceptor)
        videoController?.controller?.release()
        videoController=null


        videoDetailAdapter?.getVideoProxySource()?.release()
    }

    /**
     * The position is saved while the player view is still attached. The view is then taken out of
     * videoContainer so it no longer has this container as its parent.
     */
    override fun onDestroyView() {


        savePlayPosition()
        ImmersiveUtils.exitImmersive(context)
        videoContainer.removeView(videoController)
        super.onDestroyView()
    }

    /**
     * A checkNetwork post that has not yet run is cancelled, and the detail adapter is destroyed.
     */
    override fun onDetach() {
        super.onDetach()
        if(createdView != null)
            createdView!!.removeCallbacks(lateInitAction);
        if(videoDetailAdapter != null)
        videoDetailAdapter!!.destroy()
    }

    /**
     * The player handles back first. Next the share sheet is closed; otherwise the activity
     * default applies inside PlayActivity, or this fragment pops. Apart from the PlayActivity
     * case, it returns true.
     */
    override fun onBackPressedSupport(): Boolean {

                if (playerManager?.handleBackPressed()!=true) {
                    if (shareSheet != null && shareSheet!!.isSheetShowing()) {
                        shareSheet?.dismissSheet()
                    } else {
                        if (activity != null && activity is PlayActivity) {
                            return super.onBackPressedSupport()
                        } else {
                            pop()
                        }
                    }
                }
        return true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        Logger.debug("onSupportInvisible")
        orientationManager.resetOrientation()
        val videoController = videoController?.controller
        // Remembers whether a playing video is being paused by this call.
        mVideoPausedByInvisible = videoController != null && !videoController.isPaused()
        videoController?.pause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        Logger.debug("onSupportVisible")
        orientationManager.resetOrientation()
        val videoController = videoController?.controller
        // Resumes only when this fragment paused the video itself and the player is still paused.
        if (mVideoPausedByInvisible && videoController != null&&videoController.isPaused()) {
            mVideoPausedByInvisible = false
            videoController.resumeFromBackground()
        }
    }

    /**
     * A new bundle with an event replaces event and videoInfo and plays it through the normal
     * event path.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
                if(args?.getParcelable<NotifyVideoPlayEvent>(ARG_EVENT)!=null){
                    event = args.getParcelable<NotifyVideoPlayEvent>(ARG_EVENT)
                    videoInfo = event.video
                    onNotifyVideoPlayEvent(event)
                }
    }

    /**
     * Reports watch duration, then resets viewTime to 0 so the next report starts from zero, and
     * stores the current position in history for playWithHistory to use later.
     */
    private fun savePlayPosition() {

        if (videoController != null) {

            val videoParams = videoController!!.controller.getCurrentVideoInfo()
            val play_time = videoController!!.currentPosition

            if (videoParams != null) {
                videoParams.commonVideo.saveViewTime()
                EventTracker.trackPlayDuration(context, videoParams.commonVideo, play_time, videoParams.commonVideo.stat_ext, videoParams.from, mFragmentName, "")
                videoParams.commonVideo.viewTime = 0
                videoRepo.saveHistory(CommonVideoHistory(videoParams.commonVideo, play_time))

            }
        }

    }

    /**
     * For the one handled provider, the app link opens in a hard-coded external package when that
     * package is installed and the app URL is not empty. Otherwise a non-empty web URL opens in
     * any viewer, and if both are empty nothing happens.
     */
    @Subscribe
    fun clickToContentProviderEvent(event: ClickToContentProviderEvent) {
        when(event.getProvider()){
            "yk" ->{
                val intent = Intent(Intent.ACTION_VIEW)
                if(PackageUtils.isInstalled(context, "com.youku.phone") && event.getAppUrl().length >0)
                {
                    intent.data = Uri.parse(event.getAppUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage("com.youku.phone")
                    context.startActivity(intent)
                    return
                }else if(event.getWebUrl().length > 0){
                    intent.data = Uri.parse(event.getWebUrl())
                    context.startActivity(intent)
                    return
                }
            }
        }
    }

    companion object {
        /**
         * COMMENT_VIEW_TAG matches the literal tag used when the bottom reply view opens the
         * dialog; ARG_EVENT is the argument key holding the NotifyVideoPlayEvent.
         */
        const val COMMENT_VIEW_TAG = "videoDetailComment"
        const val ARG_EVENT = "event"
    }
}
