/*
 * Shows the cached videos in a refreshable list that CacheListViewModel fills, keeps each row
 * current from download events, and deletes selected entries in a manage mode. refresh() replaces
 * the adapter's rows, and the load-more listener appends further batches; both subscriptions end
 * at DESTROY_VIEW and touch views only while isAdded. Event-bus handlers pass each event to
 * CacheAdapter by key, and call autoRefresh when the adapter returns false.
 * mManageDeleteViewHolder ties the title bar and delete bar to the adapter's selection, and
 * deleteCaches calls startDelete and finishDelete around the view model's delete.
 */
package com.pritenor.video.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pritenor.video.R
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.data.models.CommonVideoCache
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.viewmodel.CacheListViewModel
import com.pritenor.video.download.support.DownloadError
import com.pritenor.video.events.VideoCheckBoxClickedEvent
import com.pritenor.video.events.VideoDownloadClickedEvent
import com.pritenor.video.events.VideoDownloadCompleteEvent
import com.pritenor.video.events.VideoDownloadProgressEvent
import com.pritenor.video.events.VideoDownloadStartEvent
import com.pritenor.video.events.VideoDownloadWaitingEvent
import com.pritenor.video.events.VideoRequestDeleteEvent
import com.pritenor.video.events.VideoRequestPlayEvent
import com.pritenor.video.small.ui.SmallVideoDetailContainerFragment
import com.pritenor.video.ui.adapter.cache.CacheAdapter
import com.pritenor.video.ui.fragment.draggablevideo.FullScreenPlayeFragment
import com.pritenor.video.ui.widget.CardTextView
import com.pritenor.video.ui.widget.SimpleTitleBar
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.util.app.ToastUtils
import com.trello.rxlifecycle.FragmentEvent
import logging.util.Logger
import java.util.ArrayList

class CacheFragment : BaseFragment() {

    /**
     * Assigned in initLayoutView before the first refresh(); the load-more lambda reads it only
     * when it fires, after that assignment.
     */
    private lateinit var cacheListViewModel: CacheListViewModel
    /**
     * Kept as a field so deleteCaches can call onItemsDeleted without a view lookup; it stays null
     * until initLayoutView runs.
     */
    private var mRefreshLayout: KRefreshLayout? = null
    /**
     * Set to true by the holder's enterManage and back to false by its exitManage.
     */
    private var management = false
    /**
     * Created in initLayoutView; onResume, the event handlers and the holder all call it, so they
     * rely on the view having been created.
     */
    private lateinit var cacheAdapter: CacheAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cache_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All wiring and the first load happen here because initLayoutView reads views through
        // requireView().
        initLayoutView()
    }


    private fun initLayoutView() {
        requireView().findViewById<SimpleTitleBar>(R.id.simpleTitleBar)?.setLeftClickListener { goBack() }
        //设置管理相关 View
        mManageDeleteViewHolder.initViews(
            requireView().findViewById<SimpleTitleBar>(R.id.simpleTitleBar),
            requireView().findViewById<LinearLayout>(R.id.manageTitleBar),
            requireView().findViewById<LinearLayout>(R.id.cacheDeleteView),
            requireView().findViewById<CardTextView>(R.id.cacheManageCancel),
            requireView().findViewById<TextView>(R.id.cacheWillBeDelete),
            requireView().findViewById<CardTextView>(R.id.cacheSelectAll),
            requireView().findViewById<CardTextView>(R.id.cacheDeselectAll),
            requireView().findViewById<TextView>(R.id.cacheDelete)
        )
        mRefreshLayout = requireView().findViewById<KRefreshLayout>(R.id.refreshLayout) as KRefreshLayout
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(com.scwang.smartrefresh.layout.f.d { refresh() })
        // Asks the view model for the next batch and appends it, then calls I() if the batch is
        // empty or H() otherwise; c() runs after either.
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout)
            .setOnLoadmoreListener(com.scwang.smartrefresh.layout.f.b_2 { layout ->
                cacheListViewModel.loadMoreCaches()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe({ list ->
                        if (isAdded) {
                            // addData appends to the current rows, unlike setData in refresh().
                            cacheAdapter.addData(list as ArrayList<CommonVideoCache>)
                            if (list.isEmpty()) {
                                layout.I()
                            } else {
                                layout.H()
                            }
                            layout.c()
                        }
                    }, {
                        if (isAdded) {
                            // On error the rows are left unchanged and only c() is called.
                            layout.c()
                        }
                    })
            })
        // Given the application context rather than the Activity; addObserver registers it for
        // this fragment's lifecycle callbacks.
        cacheListViewModel = CacheListViewModel(requireContext().applicationContext)
        lifecycle.addObserver(cacheListViewModel)
        // Inflated with a null parent, so it is detached until it is passed to setEView below.
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.cache_black_item, null, false)
        // Built with the literal "history" and this fragment's mFragmentName.
        cacheAdapter = CacheAdapter("history", mFragmentName)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setAdapter(cacheAdapter)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setEView(emptyView)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setNeedShowAd(true)
        // Loads at once, so the list fills without the user pulling to refresh.
        refresh()
    }

    /**
     * finishRefresh is called on both success and error, so the refresh indicator stops either
     * way, as long as the fragment is still added.
     */
    private fun refresh() {
        cacheListViewModel.loadCaches()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .compose(RxSchedulers.applySchedulers())
            .subscribe({ list ->
                if (isAdded) {
                    // setData replaces every row with the first batch.
                    cacheAdapter.setData(list as ArrayList<CommonVideoCache>)
                    requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }, {
                if (isAdded) {
                    requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on return, so changes made while paused are redrawn.
        cacheAdapter.notifyDataSetChanged()
    }


    @Subscribe
    fun onVideoDownloadWaitingEvent(event: VideoDownloadWaitingEvent) {
        Log.d("CACHE", "onVideoDownloadWaitingEvent ---> ${event.key}")
        // When onDownloadWaiting returns false, autoRefresh reloads the whole list from the view
        // model.
        val add = cacheAdapter.onDownloadWaiting(activity, event.key)
        if (!add) {
            requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    @Subscribe
    fun onVideoDownloadStartEvent(event: VideoDownloadStartEvent) {
        Log.d("CACHE", "onVideoDownloadStartEvent ---> ${event.key}")
        // Same fallback as the waiting handler: a false result triggers a full reload.
        val 缓存等待已存在状态视频 = cacheAdapter.onDownloadStart(activity, event.key)
        if (!缓存等待已存在状态视频) {
            requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    @Subscribe
    fun onVideoDownloadProgressEvent(event: VideoDownloadProgressEvent) {
        Log.d("CACHE", "onVideoDownloadProgressEvent ---> ${event.key}|${event.progress}")
        // Progress goes straight to the adapter; unlike waiting and start, there is no reload
        // fallback.
        cacheAdapter.onDownloadProgress(
            activity,
            event.key,
            event.progress,
            event.downloadedSize,
            event.totalSize,
            event.speed
        )
    }

    @Subscribe
    fun onVideoDownloadCompleteEvent(event: VideoDownloadCompleteEvent) {
        // DownloadError.parse is used here only to format the error code for the log.
        Log.d(
            "CACHE",
            "onVideoDownloadCompleteEvent ---> ${event.key}|${event.state}|${event.path}|${DownloadError.parse(event.errorCode)}"
        )
        cacheAdapter.onDownloadComplete(activity, event.key, event.state, event.path, event.errorCode)
    }

    @Subscribe
    fun onVideoDownloadClickedEvent(event: VideoDownloadClickedEvent) {
        Log.d("CACHE", "onVideoDownloadClickedEvent ---> ${event.key}")
        cacheAdapter.onDownloadClicked(activity, event.key)
    }

    @Subscribe
    fun onVideoCheckBoxClickedEvent(event: VideoCheckBoxClickedEvent) {
        Log.d("CACHE", "onVideoCheckBoxClickedEvent ---> ${event.key}|${event.checked}")
        // The adapter returns a check state, which the holder uses with the key and flag to update
        // its selection display.
        val checkState = cacheAdapter.onCheckBoxClicked(activity, event.key, event.checked)
        mManageDeleteViewHolder.onCheckChanged(event.key, event.checked, checkState)
    }

    @Subscribe
    fun onVideoRequestDeleteEvent(event: VideoRequestDeleteEvent) {
        Log.d("CACHE", "onVideoRequestDeleteEvent ---> ${event.key}")
        // A blank key leaves the list empty, so deleteCaches shows the video_cache_select_no_video
        // toast instead of deleting.
        val list = mutableListOf<String>()
        if (!TextUtils.isEmpty(event.key)) {
            list.add(event.key)
        }
        deleteCaches(activity, list)
    }

    @Subscribe
    fun onVideoRequestPlayEvent(event: VideoRequestPlayEvent) {
        Log.d("CACHE", "onVideoRequestPlayEvent ---> ${event.key}")
        val commonVideo = event.videoCache.getCommonVideo()
        // Any type other than 1 opens the full-screen player with the whole cache entry; type 1
        // passes only its CommonVideo, wrapped in VideoInfoParams.
        if (commonVideo.getVideo_type() == 1){
            //小视频 跳到小视频详情页面
            val infoParams = VideoInfoParams().apply {
                this.setCommonVideo(commonVideo)
            }
            navigate(SmallVideoDetailContainerFragment.newInstance(infoParams))
        }else {
            navigate(FullScreenPlayeFragment.newInstance(event.videoCache))
        }

    }

    /**
     * An empty key list gets a toast and finishDelete, with no view-model call. Otherwise
     * startDelete runs first, and finishDelete runs on both success and error. The holder leaves
     * manage mode only when the returned list is as long as the request: 3 of 3 exits, while 2 of
     * 3 stays in manage mode.
     */
    fun deleteCaches(context: Context?, keysToBeDelete: List<String>) {
        if (keysToBeDelete.isEmpty()) {
            // context may be null, in which case the toast is skipped but finishDelete still runs.
            context?.apply {
                ToastUtils.show(applicationContext, applicationContext.getString(R.string.video_cache_select_no_video))
            }
            mManageDeleteViewHolder.finishDelete()
            return
        }
        for (name in keysToBeDelete) {
            Log.d("CACHE", "deleteCaches|list|$name")
        }
        // Taken before the async call so it can be compared with the size of the returned list.
        val total = keysToBeDelete.size
        mManageDeleteViewHolder.startDelete()
        cacheListViewModel
            .deleteCaches(keysToBeDelete)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(
                {
                    val size = it.size
                    Logger.debug("delete caches success")
                    Log.d("CACHE", "deleteCaches|in|$total|out|$size")
                    // onItemsDeleted and a full notify happen only when removeCaches returns true.
                    if (cacheAdapter.removeCaches(context, it)) {
                        mRefreshLayout?.onItemsDeleted()
                        cacheAdapter.notifyDataSetChanged()
                    }
                    if (total == size) {
                        mManageDeleteViewHolder.exitManage()
                        mManageDeleteViewHolder.onAllDeleted()
                    }
                    mManageDeleteViewHolder.finishDelete()
                },
                {
                    mManageDeleteViewHolder.finishDelete()
                    Logger.debug("delete caches failure")
                }
            )
    }

    /**
     * The selection queries delegate to cacheAdapter, and enter/exit also flip management. The
     * object is built with the fragment, but its methods reach cacheAdapter only when called, so
     * they must not run before initLayoutView.
     */
    var mManageDeleteViewHolder = object : ManageDeleteViewHolder() {
        override fun isSelectAll(): Boolean {
            return cacheAdapter.isSelectAll()
        }

        override fun getAllKeys(): MutableList<String> {
            return cacheAdapter.getAllKeys()
        }

        override fun getSelectedKeys(): MutableList<String> {
            return cacheAdapter.getSelectedKeys()
        }

        override fun enterManage() {
            management = true
            cacheAdapter.enterManage()
        }

        override fun exitManage() {
            management = false
            cacheAdapter.exitManage()
        }

        override fun deleteCaches(context: Context?, keysToBeDelete: MutableList<String>) {
            // The this@CacheFragment qualifier makes this call the fragment's method; without it,
            // the holder's own deleteCaches would call itself forever.
            this@CacheFragment.deleteCaches(context, keysToBeDelete)
        }

    }
}
