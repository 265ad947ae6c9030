/*
 * Full-screen, vertically paged player for a list of small videos, where one player view kept on
 * playerManager is moved into whichever list item has settled and plays that item's video. Data
 * arrives as a SmallVideoList argument, or as a single VideoInfoParams that is fetched first and
 * wrapped into a one-item list. Both paths end in initForListVideos, which wires the adapter and
 * the scroll listener. A one-shot layout listener starts the first playback through startPlay and
 * initPlayerView. viewModel holds the current position and video, and every Rx subscription is
 * added to its compositeSubscription; isPlayClickEnterItem records whether a play came from
 * entering the page or from sliding, and is used only for play tracking.
 */
package com.pritenor.video.small.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.bb
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout

import b.a.c

import com.github.salomonbrys.kodein.InjectedProperty
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.VideoList
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.events.AuthorClickEvent
import com.pritenor.video.events.AuthorIdEvent
import com.pritenor.video.events.SmallVideoDetailBackEvent
import com.pritenor.video.events.SmallVideoListUpdateEvent
import com.pritenor.video.events.VideoSwitchEvent
import com.pritenor.video.manager.KPlayerManager
import com.pritenor.video.small.adapter.SmallVideoDetailAdapter
import com.pritenor.video.small.model.SmallVideoDetailModel
import com.pritenor.video.small.parcelable.SmallVideoList
import com.pritenor.video.small.widget.CommentListDialog
import com.pritenor.video.small.widget.CommentWriteDialog
import com.pritenor.video.ui.dialog.ShareSheetDialog
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.ui.widget.CollectImageView
import com.pritenor.video.ui.widget.CommentViewListener
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.addTo
import com.pritenor.video.util.app.EventBus
import com.pritenor.video.util.app.ToastUtils
import com.pritenor.video.videoplayer.KPlayerView
import com.pritenor.video.videoplayer.PlayerSizeMode
import com.pritenor.video.videoplayer.listener.PlayListener
import com.pritenor.video.videoplayer.listener.PlayerUiListener
import com.pritenor.video.videoplayer.util.ScreenHelper
import com.pritenor.video.videoplayer.controller.VideoController
import com.scwang.smartrefresh.layout.a.h

import kotlinx.android.synthetic.main.fragment_small_video_detail.*

import rx.functions.Action1
import rx.l

/**
 * 小视频详情
 */
class SmallVideoDetailFragment : BaseFragment() {
    /**
     * 小视频数据
     */
    private lateinit var viewModel: SmallVideoDetailModel
    /**
     * 播放器
     */
    private var playerManager: KPlayerManager? = null
    /**
     * Taken from the shared player view in initPlayerView; onDestroy releases it and sets it back
     * to null.
     */
    private var playerController: VideoController? = null
    /**
     * 小视频列表数据adapter
     */
    private var adapter: SmallVideoDetailAdapter? = null
    /**
     * 分享对话框
     */
    private var shareDialog: ShareSheetDialog? = null
    /**
     * 写评论对话框
     */
    private var commentWriteDialog: CommentWriteDialog? = null

    /**
     * Created up front when an activity is attached; clickCommentList creates it again if it is
     * still null.
     */
    private var commentListDialog: CommentListDialog? = null

    /**
     * Only set in initForListVideos, so the scroll, layout and loadMore callbacks that use !! rely
     * on that method having run.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Also only set in initForListVideos; refresh dereferences it with !!, so refresh must not be
     * called before the list was initialised.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 是否是通过单个视频信息启动的
     */
    private var isPushEnterIn: Boolean = false
    /**
     * 是否刷新过视频列表
     */
    private var isRefreshedVideoList: Boolean = false

    /**
     * True only when the SmallVideoList argument has from == "gridClick", and false when there is
     * no list; handleBack needs this to post SmallVideoListUpdateEvent.
     */
    private var isSmallVideoGridClickStart: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_small_video_detail, container, false)
    }

    /**
     * Two entry paths: a SmallVideoList argument is used directly, otherwise a VideoInfoParams
     * argument is fetched from the network first; with neither argument nothing is initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = SmallVideoDetailModel(context.applicationContext)
        playerManager = KPlayerManager.getInstance(context.applicationContext)
        if (playerManager?.playerView == null) {
            playerManager?.playerView = KPlayerView(context)
        }
        // Registered here so onPlayStart tracking works; playListener is already initialised
        // because property initialisers run at construction, before this callback.
        playerManager?.playerView?.controller?.addPlayListener(playListener)
        lifecycle.a(viewModel)
        refresh_small_video.f(false)
        refresh_small_video.k(true)
        refresh_small_video.n(true)
        refresh_small_video.o(true)
        val videoList = arguments?.getParcelable<SmallVideoList>(ARG_VIDEO_LIST)
        isSmallVideoGridClickStart = videoList?.from == "gridClick"
        val videoInfoParams = arguments?.getParcelable<VideoInfoParams>(ARG_VIDEO_INFO)
        commentListDialog = activity?.let { CommentListDialog(it) }
        // The let block ends in an if without else and so yields Unit, never null; the ?: branch
        // therefore runs only when there is no SmallVideoList argument.
        videoList?.let {
            viewModel.init(it)
            // If init leaves no current video, the list is never wired and nothing plays.
            if (viewModel.currentVideoInfo != null) {
                initForListVideos()
            }
        } ?: let {
            if (videoInfoParams != null) {
                isPushEnterIn = true
                // The response is treated as a one-page list: the author of its first card is
                // broadcast, then the list is wrapped as SmallVideoList(it, 0, 0, 0) and follows
                // the same path as a passed-in list.
                val disposable = viewModel.getVideoInfo(videoInfoParams.commonVideo.video_id).subscribe ({
                    val author = (it[0].card_data[0] as CommonVideo).author
                    val authorId = author.id
                    EventBus.post(AuthorIdEvent(authorId))

                    refresh_small_video.k(false)
                    refresh_small_video.f(false)
                    refresh_small_video.e(false)

                    viewModel.init(SmallVideoList(it, 0, 0, 0))
                    if (viewModel.currentVideoInfo != null) {
                        initForListVideos()
                    }
                }, {
                    // On failure the list stays unwired; the user only sees the parse-error toast.
                    c.e(it)
                    ToastUtils.show(context, getString(R.string.data_parse_err))
                })
                // Tied to the view model's composite subscription like the other requests here.
                disposable.addTo(viewModel.compositeSubscription)
            }
        }
    }

    /**
     * 刷新
     */
    fun refresh(smallVideoList: SmallVideoList) {
        // Marking the list as replaced stops handleBack from sending this list back to the grid,
        // and further pages now come from the AUTHOR_VIDEO source.
        isRefreshedVideoList = true
        viewModel.init(smallVideoList)
        viewModel.setLoadMoreSource(SmallVideoDetailModel.VideoListSource.AUTHOR_VIDEO)
        adapter?.clear()
        adapter?.setData(viewModel.dataList)
        recyclerView!!.layoutManager.e(viewModel.currentPlayPosition)
        layoutManager?.let { startPlay(it) }
    }

    /**
     * Wires the adapter, the listeners and the load-more callback; it is reached once per view
     * from onViewCreated.
     */
    private fun initForListVideos() {
        iv_back_btn.setOnClickListener {
            handleBack()
        }
        adapter = SmallVideoDetailAdapter(context)
        recyclerView = refresh_small_video.recyclerView
        refresh_small_video.k(true)
        layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
        recyclerView!!.adapter = adapter
        recyclerView!!.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                c.c("recyclerView onScrollStateChanged: $newState")
                val firstVisiblePosition = layoutManager!!.s()
                val lastVisibleItemPosition = layoutManager!!.u()
                c.c("recyclerView onScrollStateChanged: firstVisible:$firstVisiblePosition lastVisible:$lastVisibleItemPosition")

                // State 0 is RecyclerView.SCROLL_STATE_IDLE. A switch only counts when one item
                // fills the screen: first 4 and last 5 returns early here, and that return also
                // skips the preload check below.
                if (newState == 0) {
                    if (firstVisiblePosition != lastVisibleItemPosition) return
                    // The settled item becomes current: its CommonVideo is wrapped into a new
                    // VideoInfoParams and the switch is broadcast. isPlayClickEnterItem is cleared
                    // so the next play start is tracked as STATISTICS_TAG_DETAIL_SLIDE.
                    if(viewModel.currentPlayPosition != firstVisiblePosition) {
                        viewModel.setCurrentPlayPosition(firstVisiblePosition)
                        val videoInfo: VideoInfoParams = VideoInfoParams()
                        val commonVideo: CommonVideo = adapter!!.data[firstVisiblePosition].card_data[0] as CommonVideo
                        videoInfo.commonVideo = commonVideo
                        EventBus.post(AuthorIdEvent(commonVideo.author.id))
                        EventBus.post(VideoSwitchEvent())
                        viewModel.setCurrentVideoInfo(videoInfo)
                        isPlayClickEnterItem = false
                        startPlay(layoutManager!!)
                    }
                }

                // 距列表末尾还剩3项时预加载
                if (newState == 0 && lastVisibleItemPosition + 3 == adapter?.itemCount) {
                    // Equality, not >=: with 10 items it fires only when settling exactly on index
                    // 7, and never while the adapter is null, because null compared with an Int is
                    // false.
                    loadMore()
                }
            }
        })
        // Starts the first playback once the list has laid out and item views exist, and tracks it
        // as entering the page. On API 16+ the listener removes itself; on older versions it stays
        // and runs on every layout.
        recyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        isPlayClickEnterItem = true
                        startPlay(layoutManager!!)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
        )

        val snapHelper = bb()
        snapHelper.a(recyclerView)
        // Data is set before the jump to currentPlayPosition below, so that position exists in the
        // adapter.
        adapter?.setData(viewModel.dataList)

        adapter?.setOnItemEventListener(object : SmallVideoDetailAdapter.OnItemEventListener {
            override fun onItemEvent(position: Int, view: View, event: String) {
                // Event names not listed here are ignored.
                when (event) {
                    "click_subscribe" -> clickSubscribeBtn(position)
                    "click_share" -> clickShareBtn(position)
                    "click_write_comment" -> clickWriteComment(position)
                    "click_comment_list" -> clickCommentList(position)
                    "click_author" -> clickAuthor(position)
                }
            }
        })

        recyclerView!!.layoutManager.e(viewModel.currentPlayPosition)

        // Second loadMore trigger, next to the scroll-idle preload above.
        refresh_small_video.a (object : com.scwang.smartrefresh.layout.f.b {
            override fun a(refreshLayout: h) {
                loadMore()
            }
        })
    }

    private fun clickAuthor(position: Int) {
        EventBus.post(AuthorClickEvent())
    }

    /**
     * Built when the fragment is constructed, from getInjector() and UserAccountTypeToken;
     * userAccountManager below delegates to it.
     */
    private val userAccountManagerDelegate: InjectedProperty = getInjector().a().c(UserAccountTypeToken(), null)

    private val userAccountManager: UserAccountManager by userAccountManagerDelegate

    /**
     * Logged-out users are sent to login instead. Otherwise the subscription is toggled on
     * viewModel.isAuthorSubscribed and, on success, the item is rebound with payload 0; errors go
     * to ErrorLogger.
     */
    private fun clickSubscribeBtn(position: Int) {
        if (!userAccountManager.isLoggedIn) {
            userAccountManager.login(context as Activity)
        } else {
            val observable = if (viewModel.isAuthorSubscribed) {
                viewModel.unSubscribeAuthor()
            } else {
                viewModel.subscribeAuthor()
            }

            val disposable = observable.subscribe(
                    Action1<Boolean> {
                        adapter?.notifyItemChanged(position, 0)
                    },
                    ErrorLogger
            )
            disposable.addTo(viewModel.compositeSubscription)
        }

    }

    /**
     * The share dialog is created once and reused. Each call sets no dimming, a full-screen window
     * and no cancel by outside touch or back, then passes share data built from the item at
     * position.
     */
    private fun clickShareBtn(position: Int) {
        if (activity == null) return
        if (adapter?.data == null) return
        if (shareDialog == null) {
            shareDialog = activity?.let { ShareSheetDialog(it) }
        }
        val commonPageVideo = adapter?.data!![position]
        val shareData = ShareHelper.createShareData(commonPageVideo.card_data[0] as CommonVideo)
        val dialog = shareDialog!!.dialog
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        shareDialog!!.setCanceledOnTouchOutside(false)
        shareDialog!!.setCancelable(false)
        shareDialog!!.setShareData(shareData)
    }

    /**
     * Reuses one comment list dialog and points it at the video_id of the tapped item.
     */
    private fun clickCommentList(position: Int) {
        activity?.let {
            if(commentListDialog == null) {
                commentListDialog = CommentListDialog(it)
            }
            val videoId = (adapter?.data!![position].card_data[0] as CommonVideo).video_id
            commentListDialog?.setVideoId(videoId)
        }
    }

    /**
     * Requires login. A new write dialog is built for each tap, and handleBack checks that same
     * instance.
     */
    private fun clickWriteComment(position: Int) {
        if (!userAccountManager.isLoggedIn) {
            userAccountManager.login(context as Activity)
        } else {
            activity?.let {
                val videoId = (adapter?.data!![position].card_data[0] as CommonVideo).video_id
                commentWriteDialog = CommentWriteDialog.newInstance(videoId)
                commentWriteDialog?.addCommentViewListener(object : CommentViewListener() {
                    override fun onCommentSubmitted(isReply: Boolean, success: Boolean, data: CommentReplyData?) {
                        super.onCommentSubmitted(isReply, success, data)
                        // position is captured when the dialog was opened; on success the count is
                        // raised locally by one, and the item is rebound.
                        val commonVideo = (adapter!!.data[position].card_data[0] as CommonVideo)
                        val commentCount = commonVideo.comment_count
                        // On failure the count stays as it is, e.g. 12; on success 12 becomes 13.
                        // In both cases the dialog is dismissed and the item rebound.
                        if (success) commonVideo.comment_count = commentCount + 1
                        commentWriteDialog?.dismiss()
                        adapter?.notifyItemChanged(position, 0)
                    }
                })
                commentWriteDialog?.show(fragmentManager, "commentWrite")
            }
        }
    }

    /**
     * currentPlayPosition is overwritten with the layout manager's position, but currentVideoInfo
     * is not; callers must set it first, as the scroll path does. If the item view or the video
     * info is null, nothing plays.
     */
    private fun startPlay(layoutManager: LinearLayoutManager) {
        val videoInfo: VideoInfoParams? = viewModel.currentVideoInfo
        val lastVisibleItemPosition = layoutManager.u()
        viewModel.setCurrentPlayPosition(lastVisibleItemPosition)
        val itemView = layoutManager.c(lastVisibleItemPosition)
        itemView?.let {
            val playerContainer = it.findViewById<ViewGroup>(R.id.fl_player_container)
            if (videoInfo != null) {
                initPlayerView(videoInfo, playerContainer)
            }
        }
    }

    /**
     * A first back press only closes an open comment-write dialog. Otherwise the current list and
     * position are sent back only for a grid-click entry that was never refreshed. Then j() is
     * called on the SmallVideoDetailContainerFragment parent if there is one, else on this
     * fragment, and immersive mode is left.
     */
    private fun handleBack() {
        if (commentWriteDialog?.dialog?.isShowing == true) {
            commentWriteDialog?.dismiss()
        } else {
            if (adapter != null && !isPushEnterIn && !isRefreshedVideoList && isSmallVideoGridClickStart) {
                EventBus.post(SmallVideoListUpdateEvent(viewModel.currentPlayPosition, adapter!!.data))
            }
            EventBus.post(SmallVideoDetailBackEvent())
            val parentFragment = this.parentFragment
            if (parentFragment is SmallVideoDetailContainerFragment) {
                parentFragment.j()
            } else {
                j()
            }
            ScreenHelper.exitImmersive(context)
        }
    }

    /**
     * The player is reset at once, but moving and playing are delayed by 500 ms. Any runnable
     * still pending is removed first, so with two switches within 500 ms only the second plays.
     */
    private fun initPlayerView(videoInfoParams: VideoInfoParams, containerView: ViewGroup) {
        if (playerManager?.playerView == null) {
            playerManager?.playerView = KPlayerView(context)
        }
        val playerView = playerManager?.playerView!!
        playerView.controllerView.reset()
        playerView.setPlayerViewUIListener(playerUiListener)
        playerController = playerView.controller
        playerController?.reset()
        playerController?.setSizeMode(PlayerSizeMode.PLAYER_SIZE_SMALL_VIDEO)
        playerController?.setSmallScreen(true)

        lastRunnable?.let { view?.removeCallbacks(it) }
        lastRunnable = Runnable {
            // A view may have only one parent, so it is detached from the previous item before
            // being added at index 0, beneath the item's other children.
            if (playerView.parent != null) {
                (playerView.parent as ViewGroup).removeView(playerView)
            }
            containerView.removeView(playerView)
            containerView.addView(playerView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            c.c("playerContainer height: ${containerView.height} width: ${containerView.width}")
            c.c("playerView height: ${playerView.height} width: ${playerView.width}")
            playerView.requestLayout()
            // Play history is saved only once playback has actually been started here.
            playerController?.play(videoInfoParams)
            viewModel.savePlayHistory()
            c.c("playerView height: ${playerView.height} width: ${playerView.width}")
        }
        // If the fragment has no view, nothing is posted and no playback starts.
        view?.postDelayed(lastRunnable, 500)
    }

    /**
     * The one pending player-attach runnable; initPlayerView and onDestroyView cancel it.
     */
    private var lastRunnable: Runnable? = null

    /**
     * Posted by loadMore to scroll one item past the current one.
     */
    private inner class SmoothScrollRunnable constructor(private val view: RecyclerView, private val position: Int) : Runnable {

        override fun run() {
            view.smoothScrollToPosition(position)
        }
    }

    private val playerUiListener = object : PlayerUiListener {

        // Runs the collect animation on the current item's CollectImageView, if that view is
        // present.
        override fun onCollectAnimation(): Boolean {
            val itemView: View? = layoutManager?.c(viewModel.currentPlayPosition)
            itemView?.let {
                val collectImageView: CollectImageView? = it.findViewById<CollectImageView>(R.id.videoDetailCollectImage)
                collectImageView?.startCollectAnimation()
            }
            return false
        }
    }

    /**
     * An empty page or a null result resets the page counter and shows load-complete; otherwise
     * the page is appended. When y() holds, the list scrolls to currentPlayPosition + 1 after 500
     * ms, e.g. 7 becomes 8. On error the list scrolls back to the current item.
     */
    private fun loadMore() {
        viewModel.loadMoreData()
                .a(RxSchedulers.scheduler())
                .subscribe(object : l<VideoList>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        c.e(e)
                        refresh_small_video?.b()
                        recyclerView?.smoothScrollToPosition(viewModel.currentPlayPosition)
                    }

                    override fun onNext(videoList: VideoList?) {
                        if (videoList != null) {
                            if (videoList.data!!.page_data.size == 0) {
                                viewModel.resetPageNo2()
                                showLoadComplete()
                            } else {
                                adapter?.appendData(videoList.data!!.page_data)
                            }
                        } else {
                            viewModel.resetPageNo2()
                            showLoadComplete()
                        }

                        c.c("loadMore: lastVisiblePosition: " + layoutManager?.u())
                        c.c("loadMore: currentPlayPosition: " + viewModel.currentPlayPosition)

                        val layout = refresh_small_video
                        if (layout.y()) {
                            refresh_small_video.b()
                            val position = viewModel.currentPlayPosition + 1
                            recyclerView?.postDelayed(SmoothScrollRunnable(recyclerView!!, position), 500)
                        }
                        refresh_small_video?.b()
                    }

                }).addTo(viewModel.compositeSubscription)
    }

    /**
     * Pauses only a playing video, so onSupportVisible can tell a pause made here apart from
     * completion.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (playerController?.isPlaying() == true) {
            playerController?.pause()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // isCompleted() == false also excludes a null controller, so nothing is resumed after
        // release.
        if (playerController?.isPaused() == true && playerController?.isCompleted() == false) {
            playerController?.resume()
        }
    }

    /**
     * Always returns true: back is fully handled by handleBack.
     */
    override fun onBackPressedSupport(): Boolean {
        handleBack()
        return true
    }

    /**
     * The play listener is removed because the player view is kept on playerManager and can
     * outlive this fragment.
     */
    override fun onDestroy() {
        adapter?.setOnItemEventListener(null)
        playerManager?.playerView?.controller?.removePlayListener(playListener)
        playerController?.setSmallScreen(false)
        playerController?.release()
        playerController = null
        super.onDestroy()
    }

    /**
     * A pending attach is cancelled so that it cannot add the player to a torn-down item, and the
     * player view is detached so that a later screen can take it.
     */
    override fun onDestroyView() {
        lastRunnable?.let { view?.removeCallbacks(it) }
        val playerView: KPlayerView? = playerManager?.playerView
        playerView?.setPlayerViewUIListener(null)
        if (playerView != null && playerView.parent != null) {
            val parent = playerView.parent as ViewGroup
            c.c("onDestroyView remove playerView")
            parent.removeView(playerView)
        }
        super.onDestroyView()
    }

    /**
     * Tracks every play start of the current video, with the source tag chosen from
     * isPlayClickEnterItem.
     */
    private val playListener = object : PlayListener() {
        override fun onPlayStart() {
            super.onPlayStart()
            val videoInfo = viewModel.currentVideoInfo
            if (videoInfo != null) {
                val source = if (isPlayClickEnterItem) {
                    STATISTICS_TAG_GRID_CLICK
                } else {
                    STATISTICS_TAG_DETAIL_SLIDE
                }
                EventTracker.trackPlay(context, source, videoInfo.commonVideo, videoInfo.commonVideo.stat_ext, false)
            }
        }
    }

    /**
     * 当前播放是否为进入页面后的首个视频（否则为滑动切换），用于播放统计
     */
    private var isPlayClickEnterItem = true

    /**
     * Each factory sets exactly one argument key; onViewCreated checks ARG_VIDEO_LIST first.
     */
    companion object {
        const val ARG_VIDEO_LIST = "videoList"
        const val ARG_VIDEO_INFO = "videoInfo"

        /**
         * Play-tracking sources: entering the page versus sliding within it.
         */
        const val STATISTICS_TAG_GRID_CLICK = "smallVideoGrid"
        const val STATISTICS_TAG_DETAIL_SLIDE = "smallVideoDetail"

        fun createFragment(videoData: SmallVideoList): SmallVideoDetailFragment {
            val bundle = Bundle()
            bundle.putParcelable(ARG_VIDEO_LIST, videoData)
            val fragment = SmallVideoDetailFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun createFragment(videoInfo: VideoInfoParams): SmallVideoDetailFragment {
            val bundle = Bundle()
            bundle.putParcelable(ARG_VIDEO_INFO, videoInfo)
            val fragment = SmallVideoDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
