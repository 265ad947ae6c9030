/*
 * Runs the home screen: a ViewPager of video-list pages, with tabs supplied by TabListViewModel,
 * plus a search entry, a share sheet and a new-user guide dialog. It also routes bus events into
 * detail, community and mine fragments, which it starts on the host or parent fragment.
 * onViewCreated binds the views, resets the video repository and subscribes to tab and
 * search-keyword streams until DESTROY_VIEW. It may then prepare the guide dialog without showing
 * it. The prepared dialog appears later, when a HomeVideoListLoadCompleteEvent arrives or the
 * fragment becomes unhidden. guideDialog, hasShowGuideDialog and the persisted show count together
 * decide whether that happens at most once per prepared dialog.
 */
package com.pritenor.video.ui.fragment.home

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.AppConfig
import com.pritenor.video.R
import com.pritenor.video.SupportFragment
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.repositories.SearchRepository
import com.pritenor.video.data.repositories.VideoRepository
import com.pritenor.video.data.viewmodel.TabListViewModel
import com.pritenor.video.data.viewmodel.TaskViewModel
import com.pritenor.video.events.ClickDragHomeViewEvent
import com.pritenor.video.events.ClickSignEvent
import com.pritenor.video.events.ClickToCommunityEvent
import com.pritenor.video.events.DetailOpenEvent
import com.pritenor.video.events.DragViewStateEvent
import com.pritenor.video.events.HomeVideoListLoadCompleteEvent
import com.pritenor.video.events.MiniPlayerCloseEvent
import com.pritenor.video.events.NotifyVideoPlayEvent
import com.pritenor.video.events.OpenMinePageEvent
import com.pritenor.video.events.PushToSmallVideoDetailEvent
import com.pritenor.video.events.PushToVideoDetailEvent
import com.pritenor.video.events.RefreshVideoListEvent
import com.pritenor.video.events.SubscribeAuthorClickEvent
import com.pritenor.video.events.TabChangeEvent
import com.pritenor.video.events.ToastEvent
import com.pritenor.video.events.VideoItemClickEvent
import com.pritenor.video.events.VideoItemShareEvent
import com.pritenor.video.manager.OrientationManager
import com.pritenor.video.manager.SpManager
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.small.ui.SmallVideoDetailContainerFragment
import com.pritenor.video.small.ui.SmallVideoDetailFragment
import com.pritenor.video.ui.dialog.NewUserGuideDialog
import com.pritenor.video.ui.dialog.ShareSheetDialog
import com.pritenor.video.ui.fragment.MineFragmentFactory
import com.pritenor.video.ui.fragment.TabFragment
import com.pritenor.video.ui.fragment.TabHostFragment
import com.pritenor.video.ui.fragment.community.CommunityFragment
import com.pritenor.video.ui.fragment.community.CommunityFragmentFactory
import com.pritenor.video.ui.fragment.draggablevideo.VideoDetailFragment
import com.pritenor.video.ui.fragment.draggablevideo.VideoDetailFragmentFactory
import com.pritenor.video.ui.fragment.searchvideo.SearchVideoFragmentFactory
import com.pritenor.video.ui.widget.TabLayout2
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.app.EventBus
import com.trello.rxlifecycle.FragmentEvent

import logging.core.Logger

import me.yokeyword.fragmentation.anim.FragmentAnimator

class HomeFragment : TabFragment() {
    private lateinit var standardHomeLayout: FrameLayout
    private lateinit var homeBackImage: ImageView
    private lateinit var categoryTab: TabLayout2
    private lateinit var viewPager: ViewPager
    private lateinit var homeHeaderContainer: View
    private lateinit var searchLayout: LinearLayout
    private lateinit var shareSheet: ShareSheetDialog
    /**
     * A non-null value means a dialog has been built and is waiting for showGuideDialog. It is
     * cleared after showing, when the fragment is ineligible and in onDestroyView.
     */
    private var guideDialog: NewUserGuideDialog? = null
    private var mDragViewShowing = false
    /**
     * Latched to true once the dialog is shown by this instance, or once the persisted count has
     * reached SHOW_GUIDE_DIALOG_MAX_COUNT; it is never reset here.
     */
    private var hasShowGuideDialog = false
    /**
     * Holds the latest keyword emitted by searchRepository and is passed to the search page on
     * click; it stays empty until the first emission.
     */
    private var keyWordStr = ""

    private lateinit var tabListViewModel: TabListViewModel
    private lateinit var taskViewModel: TaskViewModel

    private val searchRepository: SearchRepository by instance()
    private val videoRepository: VideoRepository by instance()
    private val orientationManager: OrientationManager by instance()
    private val accountManager: UserAccountManager by instance()
    private val spManager: SpManager by instance()

    companion object {
        // Upper limit on the persisted "guide_dialog_show_count"; once the stored count reaches 3,
        // no further dialog is prepared.
        const val SHOW_GUIDE_DIALOG_MAX_COUNT = 3
        const val SHOW_GUIDE_DIALOG_DELAY_TIME = 1000L
        val HOME_FRAGMENT = "homeFragment"
        // Fallback returned by getCurrentTabId when the pager index has no matching tab.
        val DEFAULT_TAB_ID = "recom"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        standardHomeLayout = view.findViewById(R.id.standardHomeLayout) as FrameLayout
        standardHomeLayout.visibility = View.VISIBLE
        categoryTab = view.findViewById(R.id.categoryListTab) as TabLayout2
        homeHeaderContainer = view.findViewById(R.id.homeHeaderContainer) as View
        viewPager = view.findViewById(R.id.home_view_pager) as ViewPager
        searchLayout = view.findViewById(R.id.searchLayout) as LinearLayout
        searchLayout.setOnClickListener {
            AnalyticsTracker.analyticsEventCustom(
                context, "search_btn_click", "search"
            )

            EventBus.post(ToastEvent(""))
            start(SearchVideoFragmentFactory.search(keyWordStr), AppConfig.launchMode())
        }
        // Runs on every view creation, so repository state is reset and prepared again whenever
        // the view is recreated, before the pager adapter is attached.
        videoRepository.reset()
        videoRepository.prepare()
        taskViewModel = TaskViewModel(context)
        tabListViewModel = TabListViewModel(context)
        // Registering as a lifecycle observer lets the view model react to this fragment's
        // lifecycle without extra calls from here.
        lifecycle.addObserver(tabListViewModel)
        // The non-null assertion throws if the fragment is not attached to an activity at this
        // point.
        shareSheet = ShareSheetDialog(activity!!)
        // The page listener receives a Glide request manager tied to this fragment's lifecycle,
        // together with the same view model the adapter reads.
        viewPager.addOnPageChangeListener(
            HomeFragmentPageListener(
                Glide.with(this),
                tabListViewModel
            )
        )
        categoryTab.setupWithViewPager(viewPager)
        categoryTab.addOnTabSelectedListener(HomeFragmentTabSelectedListener())
        viewPager.adapter = VideoListPageAdapter2(tabListViewModel, childFragmentManager)
        // Bound to DESTROY_VIEW so the callback never touches views of a destroyed layout. On each
        // emission it rebuilds the pager pages and replaces the tab titles from the current model.
        // An error is only printed, and it also ends this subscription.
        tabListViewModel.tabChanges()
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(
                { t ->
                    Logger.debug({ "tab list changed: $t" }())
                    (viewPager.adapter as VideoListPageAdapter2).refreshPages()
                    categoryTab.fullScroll(0)
                    // Titles come from changeTabListData, which skips null tab items, so the strip
                    // can have fewer titles than the model reports tabs.
                    categoryTab.setTabTitles(changeTabListData(tabListViewModel))
                }, { it.printStackTrace() }
            )

        // Delivered on the main thread because keyWordStr is read by the search click listener on
        // that thread; each emitted key is stored through toString.
        searchRepository.searchKeyWord()
            .observeOn(RxSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe({ key -> keyWordStr = key.toString() }, { it.printStackTrace() })
        handleDocumentVisible()
        // With showNow false, this only prepares the dialog; it is actually shown when the list
        // load-complete event arrives.
        showGuideDialogIfNeeded(false)
    }

    /**
     * Eligibility requires the fragment to be visible, the dialog not yet shown, and the stored
     * count below 3. For example, a stored count of 3 sets hasShowGuideDialog and drops any
     * prepared dialog. Logged-in users get the dialog only if the async novice check reports a
     * novice; logged-out users always get it prepared.
     */
    private fun showGuideDialogIfNeeded(showNow: Boolean = false) {
        hasShowGuideDialog =
            hasShowGuideDialog || spManager.getInt("guide_dialog_show_count", 0) >= SHOW_GUIDE_DIALOG_MAX_COUNT
        if (!isHidden && !hasShowGuideDialog) {
            if (accountManager.isLogin()) {
                taskViewModel.loadNoviceInfo()
                    .observeOn(RxSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe({ t ->
                        if (t.getData().is_novice()) {
                            initGuideDialog()
                            if (showNow) showGuideDialog()
                        }
                    }, { it.printStackTrace() })
            } else {
                initGuideDialog()
                if (showNow) showGuideDialog()
            }
        } else {
            // Dropping the prepared dialog makes a later load-complete event a no-op.
            guideDialog = null
        }
    }

    private fun initGuideDialog() {
        // The null guard lets repeated calls, from view creation and every hidden change, reuse
        // one pending dialog instead of building duplicates.
        if (guideDialog == null) {
            guideDialog = NewUserGuideDialog.Builder(context)
                .setCancelable(true)
                .setOnConfirmClickListener(object : NewUserGuideDialog.OnConfirmClickListener {
                    override fun onConfirm(dialog: NewUserGuideDialog) {
                        dialog.dismiss()
                        (parentFragment as TabHostFragment).openTaskPage(false)
                    }
                }).build()
        }
    }

    private fun showGuideDialog() {
        // guideDialog?.isShowing == false is false when no dialog is prepared, so this does
        // nothing without a prior initGuideDialog. After showing, the reference is cleared and the
        // stored count is incremented; for example, it goes from 2 to 3, and later checks then
        // refuse.
        if (!isHidden && guideDialog?.isShowing == false) {
            guideDialog?.show()
            guideDialog = null
            hasShowGuideDialog = true
            spManager.putInt(
                "guide_dialog_show_count",
                spManager.getInt("guide_dialog_show_count", 0) + 1
            )
        }
    }

    @Subscribe
    fun onVideoListLoadComplete(event: HomeVideoListLoadCompleteEvent) {
        // Shows the dialog prepared earlier, if any; otherwise showGuideDialog returns without
        // effect.
        showGuideDialog()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes hidden, isHidden is true and the pending dialog is cleared.
        // When it becomes visible again, the dialog is prepared and shown immediately, after the
        // novice response for logged-in users.
        showGuideDialogIfNeeded(true)
    }

    override fun onStop() {
        super.onStop()
        // Closing the sheet here keeps it from staying open over another screen after the fragment
        // stops.
        if (shareSheet.isSheetShowing()) shareSheet.dismissSheet()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        Logger.debug("onSupportVisible")
        // Orientation handling is enabled only while this fragment is the visible support fragment
        // and disabled again when it becomes invisible.
        orientationManager.enable()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        Logger.debug("onSupportInvisible")
        orientationManager.disable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disabled again here in case the view is destroyed without a preceding invisible
        // callback, and the pending dialog is released with the view.
        orientationManager.disable()
        guideDialog = null
    }

    @Subscribe
    fun onVideoItemShareEvent(videoItemShareEvent: VideoItemShareEvent) {
        val shareDialogItems = ShareHelper.buildShareItems(videoItemShareEvent.video)
        // Shares started from a video item show only the share targets, without the sheet's extra
        // actions.
        shareSheet.showExtraActions(false)
        shareSheet.show(shareDialogItems)
    }

    fun refreshList() {
        // Carries the current page index so that listeners can refresh only the visible list.
        EventBus.post(RefreshVideoListEvent(viewPager.currentItem))
    }

    fun getCurrentTabId(): String {
        // Bounds check on the pager index: for an empty tab list with currentItem 0, 0 > 0 is
        // false, so "recom" is returned.
        return if (tabListViewModel.tabList().size > viewPager.currentItem) {
            tabListViewModel.tabList()[viewPager.currentItem].getTab_id()
        } else {
            DEFAULT_TAB_ID
        }
    }

    /**
     * Back first closes an open share sheet, then pops child fragments. Returning false lets the
     * back press propagate to the host.
     */
    override fun onBackPressedSupport(): Boolean {
        var preventDispatch = false
        when {
            shareSheet.isSheetShowing() -> {
                shareSheet.dismissSheet()
                preventDispatch = true
            }
            // The threshold of more than one entry keeps the bottom child entry on the stack; also
            // runs the flag update after popChild returns.
            childFragmentManager.backStackEntryCount > 1 -> popChild().also {
                preventDispatch = true
            }
        }
        return preventDispatch
    }

    @Subscribe
    fun onClickSignEvent(event: ClickSignEvent) {
        openTaskPageAndAutoSign()
    }

    private fun openTaskPageAndAutoSign() {
        (parentFragment as TabHostFragment).openTaskPage(true)
    }

    @Subscribe
    fun onMainVideoListItemCommunityEvent(event: ClickToCommunityEvent) {
        // Requires a SupportFragment parent to search its stack. An existing CommunityFragment is
        // reused through updateAuthor instead of stacking a second one.
        if (parentFragment == null || !(parentFragment is SupportFragment)) return

        var frag = (parentFragment as SupportFragment).findFragment(CommunityFragment::class.java)
        if (frag == null) {
            start(
                CommunityFragmentFactory.newInstance(event.author.getId(), event.author.getAuthor_type()),
                AppConfig.launchMode()
            )
        } else {
            frag.updateAuthor(event.author)
        }
    }

    @Subscribe
    fun startMineFragment(event: OpenMinePageEvent) {
        // Opens the mine page for the event's user id, with an empty string as the second factory
        // argument.
        start(MineFragmentFactory.newInstance(event.userId, ""))
    }

    @Subscribe
    fun onVideoItemClickEvent(event: VideoItemClickEvent) {
        val videoType = event.videoInfo.getCommonVideo().getVideo_type()
        // True when senderFrom is empty or does not contain VideoListFragment's simple name. For
        // example, a sender of "VideoListFragment#recom" gives false, so even a type-1 video opens
        // the regular detail page.
        val isInFeatureFromHome =
            (!TextUtils.isEmpty(event.videoInfo.getSenderFrom()) &&
                    !event.videoInfo.getSenderFrom().contains(VideoListFragment::class.java.simpleName)) ||
                    TextUtils.isEmpty(event.videoInfo.getSenderFrom())

        // Starting a fragment after the parent saved its state would commit a transaction after
        // onSaveInstanceState, so both branches return early in that case.
        val stateSaved = parentFragment?.isStateSaved ?: false
        if (videoType == 1 && isInFeatureFromHome) {

            if (parentFragment == null || parentFragment !is SupportFragment || stateSaved) return
            if ((parentFragment as SupportFragment).findFragment(SmallVideoDetailContainerFragment::class.java) == null) {
                // Posted only when no small-video container exists yet, so it marks the first
                // detail opened rather than a replacement.
                EventBus.post(DetailOpenEvent(""))
            }
            val smallVideoDetailFragment = SmallVideoDetailContainerFragment.newInstance(event.videoInfo)
            (parentFragment as SupportFragment).start(smallVideoDetailFragment, 2)

            EventTracker.trackVideoClick(
                context, event.source, event.videoInfo.getCommonVideo(),
                event.videoInfo.getCommonVideo().getStat_ext(), false
            )
        } else {
            if (parentFragment == null || parentFragment !is SupportFragment || stateSaved) return

            if ((parentFragment as SupportFragment).findFragment(VideoDetailFragment::class.java) == null) {
                // Same rule as the small-video branch, checked against VideoDetailFragment.
                EventBus.post(DetailOpenEvent(""))
            }
            var videoDetailFragment =
                VideoDetailFragmentFactory.newInstance(NotifyVideoPlayEvent(event.videoInfo, false, -1, event.playExtra))
            // Sets custom enter and exit animations on the detail fragment before it is started on
            // the parent.
            videoDetailFragment.setFragmentAnimator(
                FragmentAnimator(
                    com.pritenor.video.R.anim.fragment_detail_enter,
                    com.pritenor.video.R.anim.fragment_detail_exit))
            (parentFragment as SupportFragment).start(videoDetailFragment, 2)

            EventTracker.trackVideoClick(
                context, event.source, event.videoInfo.getCommonVideo(),
                event.videoInfo.getCommonVideo().getStat_ext(), false
            )
        }
    }

    @Subscribe
    fun onPushToVideoDetailEvent(event: PushToVideoDetailEvent) {
        val stateSaved = parentFragment?.isStateSaved ?: false
        if (parentFragment == null || parentFragment !is SupportFragment || stateSaved) return

        if ((parentFragment as SupportFragment).findFragment(VideoDetailFragment::class.java) == null) {
            // Posts MiniPlayerCloseEvent when no VideoDetailFragment is on the parent stack yet;
            // an existing one leaves the event unposted.
            EventBus.post(MiniPlayerCloseEvent(""))
        }
        var videoDetailFragment =
            VideoDetailFragmentFactory.newInstance(NotifyVideoPlayEvent(event.videoInfo, false, -1, event.playExtra))
        videoDetailFragment.setFragmentAnimator(
            FragmentAnimator(
                com.pritenor.video.R.anim.fragment_detail_enter,
                com.pritenor.video.R.anim.fragment_detail_exit))
        (parentFragment as SupportFragment).start(videoDetailFragment, 2)

        EventTracker.trackVideoClick(
            context, event.source, event.videoInfo.getCommonVideo(),
            event.videoInfo.getCommonVideo().getStat_ext(), false
        )
    }

    @Subscribe
    fun onPushToSmallVideoDetailEvent(event: PushToSmallVideoDetailEvent) {
        val stateSaved = parentFragment?.isStateSaved ?: false
        if (parentFragment == null || parentFragment !is SupportFragment || stateSaved) return

        var videoDetailFragment =
            (parentFragment as SupportFragment).findFragment(SmallVideoDetailFragment::class.java)
        var playEvent = NotifyVideoPlayEvent(event.videoInfo, false, -1, event.playExtra)
        var smallVideoDetailFragment = SmallVideoDetailContainerFragment.newInstance(event.videoInfo)
        (parentFragment as SupportFragment).start(smallVideoDetailFragment, 2)
        // After the container is started, a tab change to "smallVideoTab" is broadcast on the bus.
        EventBus.post(TabChangeEvent("smallVideoTab"))
    }

    @Subscribe
    fun onClickDragHomeViewEvent(event: ClickDragHomeViewEvent) {
        // Without playVideo, the pager smoothly switches to the tab whose id matches and forwards
        // a SubscribeAuthorClickEvent; an unknown id changes nothing. With playVideo, the card's
        // first item is re-posted as a VideoItemClickEvent with the tab id as its source, so it
        // goes through onVideoItemClickEvent.
        if (!event.playVideo) {
            for (i in 0 until tabListViewModel.tabList().size) {
                if (tabListViewModel.tabList()[i].getTab_id() == event.tabId) {
                    viewPager.setCurrentItem(i, true)
                    EventBus.post(SubscribeAuthorClickEvent(event.tabId, event.card))
                    break
                }
            }
        } else {
            if (event.card != null) {
                val videoInfoParams = VideoInfoParams()
                // get(0) throws if the card's data list is empty.
                videoInfoParams.setCommonVideo(event.card!!.getCard_data().get(0))
                EventBus.post(VideoItemClickEvent(videoInfoParams, event.tabId))
            }
        }
    }

    @Subscribe
    fun onDragViewStateEvent(event: DragViewStateEvent) {
    }

    fun isDragViewShowing(): Boolean {
        return mDragViewShowing
    }

    /**
     * Builds the tab title list in model order, skipping null items. For example, five tabs with
     * one null item yield four titles.
     */
    private fun changeTabListData(model: TabListViewModel): java.util.ArrayList<String> {
        return java.util.ArrayList<String>().apply {
            val size = model.tabCount()
            for (i in 0 until size) {
                if (model.tabItemAt(i) != null) {
                    this.add(model.tabItemAt(i)!!.getName())
                }
            }
        }
    }
}
