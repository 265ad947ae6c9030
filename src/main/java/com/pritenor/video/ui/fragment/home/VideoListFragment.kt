/*
 * The fragment shows one home tab's video feed in a pull-to-refresh list, taking its tab id, name
 * and position from its arguments. initRefreshView builds the view model, an InlineRecyclerView
 * and a delegate adapter seeded with blank placeholder items. checkNetwork then fills the list
 * either from the local cache or from the network. refreshData and loadMore fetch pages and send a
 * session string built from the page received just before. For the "recom" tab only, a sign-in
 * bonus header item is kept in the list, driven by login state and task sign info, and it is
 * carried over whenever the list items are replaced. Bus subscriptions handle outside refresh
 * requests, item removals and sign success.
 */
package com.pritenor.video.ui.fragment.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import b.a.c
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.account.AccountInfo
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.account.UserAccountUpdateListener
import com.pritenor.video.data.models.jsondata.TaskSignInfo
import com.pritenor.video.data.models.jsondata.VideoList
import com.pritenor.video.data.models.jsondata.common.CARD_TYPE_BONUS_HEADER
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.viewmodel.HomeListViewModel
import com.pritenor.video.data.viewmodel.TaskViewModel
import com.pritenor.video.events.DailySignedTaskEvent
import com.pritenor.video.events.DislikeDeleteEvent
import com.pritenor.video.events.RecomRefreshEvent
import com.pritenor.video.events.RefreshVideoList
import com.pritenor.video.events.RefreshVideoListEvent
import com.pritenor.video.events.ScrollPositionChangedEvent
import com.pritenor.video.events.VideoItemRemoveEvent
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.manager.VideoListCacheManager
import com.pritenor.video.recommend.SessionRecord
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.ui.adapter.KRefreshDelegateAdapter
import com.pritenor.video.ui.adapter.homelist.HomeListDividerDelegate
import com.pritenor.video.ui.adapter.homelist.HomeListReportDelegate
import com.pritenor.video.ui.adapter.homelist.HomeSignHeaderDelegate
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.ui.widget.ExposeRecyclerView
import com.pritenor.video.ui.widget.InlineRecyclerView
import com.pritenor.video.ui.widget.StatusView
import com.pritenor.video.util.app.EventBus
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.video_list_fragment.*
import rx.functions.Action1

/**
 * tab fragment列表
 */
class VideoListFragment : BaseRefreshListFragment() {

    /**
     * Only the tab with this id posts scroll-position and refresh-finished events and manages the
     * sign header.
     */
    companion object {
        const val TAB_ID_RECOM = "recom"
    }

    private lateinit var homeListAdapter: KRefreshDelegateAdapter<CommonPageVideo>

    private lateinit var homeListViewModel: HomeListViewModel

    /**
     * Holds the page most recently received. The next refreshData or loadMore uses it once to
     * build a session and then clears it. It is null before the first successful load.
     */
    private var mLastData: ArrayList<CommonPageVideo>? = null

    private var mSessionRecord: SessionRecord? = null

    private lateinit var taskViewModel: TaskViewModel

    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var inlineRecyclerView: InlineRecyclerView

    private var userAccountUpdateListener: UserAccountUpdateListener? = null

    /**
     * Last value read from linearLayoutManager.s(). Comparing against it on each scroll means an
     * event is posted only when that value changes.
     */
    private var firstVisibleItemPosition: Int = 0

    private val userAccountManager: UserAccountManager by instance()

    private lateinit var tabId: String

    private lateinit var tabName: String

    private lateinit var homeSignHeaderDelegate: HomeSignHeaderDelegate

    /**
     * Compared with RefreshVideoListEvent.position to decide whether that event is meant for this
     * tab.
     */
    private var tabPosition: Int = 0

    /**
     * Appending the tab id gives each tab instance a distinct name, which is also handed to
     * HomeListReportDelegate. The setter writes only to the base property.
     */
    override var mFragmentName: String
        get() = "${super.mFragmentName}/$tabId"
        set(value) {
            super.mFragmentName = value
        }

    /**
     * The getter always returns the tab id, so a value set here is stored in the base property but
     * not returned by this getter.
     */
    override var mFragmentTitle: String
        get() = tabId
        set(value) {
            super.mFragmentTitle = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_list_fragment, container, false)
    }

    override fun initRefreshView(view: View) {
        // With no arguments the id and name become empty strings and the position becomes -1. With
        // arguments but no "position" key, Bundle.getInt gives 0.
        tabId = arguments?.getString("tabId") ?: ""
        tabName = arguments?.getString("tabName") ?: ""
        tabPosition = arguments?.getInt("position") ?: -1
        mSessionRecord = SessionRecord(context)
        homeListViewModel = HomeListViewModel(context.applicationContext, tabId)
        lifecycle.addObserver(homeListViewModel)
        linearLayoutManager = LinearLayoutManager(context)
        inlineRecyclerView = InlineRecyclerView(context)
        inlineRecyclerView.layoutManager = linearLayoutManager
        inlineRecyclerView.tabId = tabId
        // Items count as on screen unless the parent is a HomeFragment whose drag view is showing.
        // Having no parent, or a different parent, counts as showing.
        inlineRecyclerView.setShowingOnScreenCallback(object : ExposeRecyclerView.ShowingOnScreenCallback {
            override fun isShowing(): Boolean {
                return if (parentFragment != null && parentFragment is HomeFragment) {
                    !(parentFragment as HomeFragment).isDragViewShowing
                } else {
                    true
                }
            }
        })
        refreshLayout = view.findViewById(R.id.videoListRefresh)
        homeListAdapter = KRefreshDelegateAdapter()
        homeSignHeaderDelegate = HomeSignHeaderDelegate(context.applicationContext)
        homeListAdapter.dataObservable()
                .addDelegate(homeSignHeaderDelegate)
                .addDelegate(HomeListReportDelegate(tabId, mFragmentName, homeListAdapter))
                .addDelegate(HomeListDividerDelegate())
        // The refresh layout hosts the custom recycler and adapter. Its empty view becomes
        // loadTip, whose retry button runs refresh().
        refreshLayout?.recyclerView = inlineRecyclerView
        refreshLayout?.adapter = homeListAdapter
        refreshLayout?.needShowAd = true
        loadTip = refreshLayout?.emptyView
        loadTip?.setRetryListener(object : StatusView.RetryListener {
            override fun retryLoad() {
                refresh()
            }
        })
        // Eight blank CommonPageVideo items fill the list until real data arrives. isDefaultData
        // recognises them by their empty card data, sub list and card type.
        homeListAdapter.setNewItems(getDefaultVideoList(8))
        // This has to run after the adapter is seeded and homeSignHeaderDelegate exists, because
        // showing the header reads the adapter's items and writes the delegate's info.
        showSignHeaderIfNeeded()
        inlineRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (firstVisibleItemPosition != linearLayoutManager.s()) {
                    firstVisibleItemPosition = linearLayoutManager.s()
                    if (tabId == TAB_ID_RECOM) {
                        EventBus.post(ScrollPositionChangedEvent(firstVisibleItemPosition))
                    }
                }
            }
        })
    }

    /**
     * Only the recom tab creates taskViewModel. getTaskSignInfo must therefore be reached only
     * from here or from this listener. The listener registered here is removed in onDestroyView.
     */
    private fun showSignHeaderIfNeeded() {
        if (tabId == TAB_ID_RECOM) {
            taskViewModel = TaskViewModel(context)
            if (userAccountManager.isLogin) {
                getTaskSignInfo()
            } else {
                showDefaultSignNotify()
            }
            userAccountUpdateListener = object : UserAccountUpdateListener {
                // A login fetches sign info without scrolling the list to the top. A logout falls
                // back to the default message.
                override fun onAccountChanged(info: AccountInfo?) {
                    if (info != null) {
                        getTaskSignInfo(false)
                    } else {
                        showDefaultSignNotify()
                    }
                }
            }
            userAccountManager.addAccountListener(userAccountUpdateListener!!)
        }
    }

    /**
     * Builds a fresh TaskSignInfo that carries only a local default message. Whether the header
     * appears then depends on that object's signed flag.
     */
    private fun showDefaultSignNotify() {
        val taskSignInfo = TaskSignInfo()
        taskSignInfo.data.msg = context.getString(R.string.home_fragment_sing_default_content)
        getTaskSingInfoSuccess(taskSignInfo)
    }

    /**
     * When offline it always reads the cache. When online it goes to the network only if the cache
     * manager reports that this tab needs a refresh.
     */
    override fun checkNetwork() {
        if (!ConnectionManager.isConnected) {
            loadDataFromCache()
        } else {
            if (VideoListCacheManager.getInstance(context.applicationContext).needRefresh(tabId)) {
                c.c("init need refresh list from network")
                refreshLayout?.refresh()
            } else {
                loadDataFromCache()
            }
        }
    }

    private fun loadDataFromCache() {
        // Load-more is switched off while database data loads. Only the success path switches it
        // back on.
        refreshLayout?.isLoadMoreEnabled = false
        c.c("init  refresh list from database")
        homeListViewModel.loadLocalData()
                .compose(this.bindUntilEvent<List<CommonPageVideo>>(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.ioToMain<List<CommonPageVideo>>())
                .subscribe(Action1<Any?> {
                    // The cast expects the local loader to emit an ArrayList.
                    val videos = it as ArrayList<CommonPageVideo>
                    c.c("init refresh get data from db size: " + videos.size)
                    // If the first item is the bonus header, it is kept and added back after the
                    // items are replaced. For example, items [header, 8 blanks] plus 20 cached
                    // videos become the 20 videos followed by the re-added header.
                    if (homeListAdapter.items.size > 0 && homeListAdapter.items[0].card_type == CARD_TYPE_BONUS_HEADER) {
                        val header = homeListAdapter.items[0]
                        homeListAdapter.items = videos
                        homeListAdapter.addItem(header)
                    } else {
                        homeListAdapter.items = videos
                    }
                    refreshLayout?.isLoadMoreEnabled = true
                    // An empty cache result shows the empty view but still counts as a finished
                    // refresh.
                    if (videos.isEmpty()) {
                        showEmptyView()
                    }
                    onRefreshFinish()
                }, Action1 {
                    c.c("init refresh get data from db error")
                    showEmptyView()
                    onRefreshFinish()
                })
    }

    override fun refresh() {
        refreshLayout?.refresh()
    }

    override fun refreshData() {
        super.refreshData()
        // The first refresh sends an empty session. Later refreshes reset the inline recycler and
        // build the session from the tab name and the previous page. mLastData is cleared even
        // when mSessionRecord is null, so a page is never used twice.
        var session = ""
        if (mLastData != null) {
            if (mSessionRecord != null) {
                inlineRecyclerView.resetData()
                session = mSessionRecord!!.buildSession(tabName, mLastData!!)
            }
            mLastData = null
        }
        homeListViewModel.refreshVideoList(session)
                .compose(this.bindUntilEvent<VideoList>(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Action1 { videoList ->
                    if (isAdded) {
                        val cacheManager = VideoListCacheManager.getInstance(context.applicationContext)
                        // The cache is cleared as soon as any response arrives. The whole response
                        // is saved again further down, even when it has no page data.
                        cacheManager.clearCache()
                        if (videoList.data != null && videoList.data!!.page_data != null) {

                            // Same header carry-over as in the cache path, so a refresh does not
                            // drop the sign header.
                            if (homeListAdapter.items.size > 0 && homeListAdapter.items[0].card_type == CARD_TYPE_BONUS_HEADER) {
                                val signHeaderItem = homeListAdapter.items[0]
                                homeListAdapter.items = videoList.data!!.page_data
                                homeListAdapter.addItem(signHeaderItem)
                            } else {
                                homeListAdapter.items = videoList.data!!.page_data
                            }

                            // Shows the count banner and keeps this page so the next request can
                            // build its session from it.
                            updateRecyclerViewStatus(videoList.data!!.page_data.size)
                            mLastData = videoList.data!!.page_data
                        } else {
                            homeListViewModel.showEmpty()
                        }
                        showLoadComplete()
                        refreshLayout?.finishRefresh()
                        homeListViewModel.saveVideoList(tabId, videoList)
                        onRefreshFinish()
                    }
                }, Action1 {
                    if (isAdded) {
                        // Passes whether the list still holds only the placeholders. For example,
                        // if the very first network load fails right after the eight blanks were
                        // shown, this is true.
                        showLoadFail(isDefaultData(homeListAdapter.items))
                        refreshLayout?.finishRefresh()
                        onRefreshFinish()
                    }
                })
    }

    /**
     * An empty list counts as default data. Otherwise only the first item is checked: it must have
     * empty card data, an empty sub list and an empty card type.
     */
    private fun isDefaultData(data: List<CommonPageVideo>): Boolean {
        if (data.isNotEmpty()) {
            val video = data[0]
            return video.card_data.isEmpty() && video.card_sub_list.isEmpty()
                    && TextUtils.isEmpty(video.card_type)
        }
        return true
    }

    /**
     * This is reached after cache loads, network successes and network failures alike, so
     * listeners on the recom tab hear about every finished refresh.
     */
    private fun onRefreshFinish() {
        if (tabId == TAB_ID_RECOM) {
            EventBus.post(RecomRefreshEvent())
        }
    }

    override fun loadMore() {
        // The session is built the same way as in refreshData, but the inline recycler is not
        // reset, so earlier rows stay in place.
        var session = ""
        if (mLastData != null) {
            if (mSessionRecord != null) {
                session = mSessionRecord!!.buildSession(tabName, mLastData!!)
            }
            mLastData = null
        }
        homeListViewModel.loadMoreVideos(session)
                .compose(this.bindUntilEvent<VideoList>(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Action1 { videoList ->
                    if (isAdded) {
                        refreshLayout?.finishLoadMore()
                        // A missing page is treated as the end of the feed: the view model shows
                        // empty and the footer shows no more data.
                        if (videoList?.data?.page_data != null) {
                            homeListAdapter.addItems(videoList.data!!.page_data)
                            mLastData = videoList.data!!.page_data
                        } else {
                            homeListViewModel.showEmpty()
                            showNoMoreData()
                        }
                    }
                }, Action1 {
                    if (isAdded) {
                        showLoadError()
                        refreshLayout?.finishLoadMore()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is only non-null on the recom tab, where showSignHeaderIfNeeded registered
        // it.
        if (userAccountUpdateListener != null) {
            userAccountManager.removeAccountListener(userAccountUpdateListener!!)
        }
    }

    /**
     * This subscription is bound to the view's lifecycle and ends when the view is destroyed.
     */
    private fun getTaskSignInfo(scrollToFirst: Boolean = true) {
        // Errors are only logged, so the header stays as it was when the request fails.
        taskViewModel.taskSignInfo()
                .compose(this.bindUntilEvent<TaskSignInfo>(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Action1 {
                    getTaskSingInfoSuccess(it, scrollToFirst)
                }, Action1 {
                    c.e(it)
                })
    }

    /**
     * The header shows only when the user has not signed and the message is non-empty. If a header
     * already sits at index 0, only its row is redrawn; otherwise a new header item is added. For
     * example, a login with unsigned info and an existing header redraws row 0 and does not
     * scroll. Signed info, or an empty message, removes the header instead.
     */
    private fun getTaskSingInfoSuccess(taskSignInfo: TaskSignInfo, scrollToFirst: Boolean = true) {
        if (!taskSignInfo.data.signed && !taskSignInfo.data.msg.isEmpty()) {
            c.c("user not sign,now show header")
            homeSignHeaderDelegate.info = taskSignInfo
            var signHeaderExist = false
            if (homeListAdapter.items.size > 0) {
                if (homeListAdapter.items[0].card_type == CARD_TYPE_BONUS_HEADER) {
                    homeListAdapter.notifyItemChanged(0)
                    signHeaderExist = true
                }
            }
            if (!signHeaderExist) {
                homeListAdapter.addItem(CommonPageVideo().also { it.card_type = CARD_TYPE_BONUS_HEADER })
            }
            if (scrollToFirst) {
                inlineRecyclerView.scrollToPosition(0)
            }
        } else {
            c.c("user already signed,remove sign header")
            removeSignHeader()
        }
    }

    /**
     * Removes only a header at index 0. A list with no header, or an empty list, is left as it is.
     */
    private fun removeSignHeader() {
        if (homeListAdapter.items.size > 0) {
            if (homeListAdapter.items[0].card_type == CARD_TYPE_BONUS_HEADER) {
                homeListAdapter.removeItem(0)
            }
        }
    }

    @Subscribe
    fun onSignSuccessEvent(event: DailySignedTaskEvent) {
        // Only the recom tab reacts, and a failed sign leaves the header in place.
        if (tabId == TAB_ID_RECOM) {
            if (event.isSuccess()) {
                removeSignHeader()
            }
        }
    }

    @Subscribe
    fun onRefreshVideoListEvent(event: RefreshVideoListEvent) {
        // Events carry a tab position, so only the matching tab scrolls to the top and refreshes.
        if (tabPosition == event.position) {
            inlineRecyclerView.scrollToPosition(0)
            refreshLayout?.refresh()
        }
    }

    @Subscribe
    fun onRefreshVideoList(event: RefreshVideoList) {
        homeListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onVideoItemRemoveEvent(event: VideoItemRemoveEvent) {
        // Removes by adapter position, and only in the tab named by the event.
        if (tabId == event.tabId) {
            homeListAdapter.removeItem(event.position)
        }
    }

    @Subscribe
    fun onDislikeDeleteEvent(event: DislikeDeleteEvent) {
        if (tabId == event.tabId) {
            // Dislikes are removed through the RecyclerView and filtered by tabId.
            // VideoItemRemoveEvent removes from the adapter, filtered by tabId as well.
            inlineRecyclerView.removeItem(event.position)
        }
    }

    /**
     * Sets the recycler's count and scrolls to the top, then shows a banner for 1500 ms. For 12
     * videos the text is the prefix string, " 12 ", then the suffix string; a count of 0 shows the
     * no-data string instead.
     */
    private fun updateRecyclerViewStatus(videoCount: Int) {
        inlineRecyclerView.setCount(videoCount)
        inlineRecyclerView.scrollToPosition(0)

        if (videoCount != 0) {
            val stringBuffer = StringBuffer(context.resources.getString(R.string.video_suggest_video_pre))
            stringBuffer.append(" ").append(videoCount)
                    .append(" ").append(context.resources.getString(R.string.video_suggest_video_last))
            videoItemLoadShowText.text = stringBuffer.toString()

        } else {
            videoItemLoadShowText.text = context.resources.getString(R.string.video_suggest_no_data)

        }
        videoItemLoadShowText?.visibility = View.VISIBLE
        // The delayed hide uses a safe call, so it does nothing if the synthetic view lookup
        // returns null when it runs.
        videoItemLoadShowText.postDelayed({
            videoItemLoadShowText?.visibility = View.GONE
        }, 1500)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        c.c("onSupportInvisible")
        // Reports the hidden tab to the cache manager; the needRefresh check in onSupportVisible
        // reads the same manager.
        VideoListCacheManager.getInstance(context.applicationContext).onTabInvisible(tabId)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        c.c("onSupportVisible")
        // Refreshes on becoming visible only while connected, and only when the cache manager
        // flags the tab or the adapter is empty. The eight placeholders count as non-empty.
        if (ConnectionManager.isConnected && (VideoListCacheManager.getInstance(context.applicationContext).needRefresh(tabId)
                        || homeListAdapter.items.isEmpty())) {
            refresh()
        }
    }

    /**
     * Returns itemSize blank items that isDefaultData treats as placeholder data. With itemSize 0
     * the list is empty.
     */
    private fun getDefaultVideoList(itemSize: Int): ArrayList<CommonPageVideo> {
        val result = arrayListOf<CommonPageVideo>()
        repeat(itemSize) {
            result.add(CommonPageVideo())
        }
        return result
    }
}
