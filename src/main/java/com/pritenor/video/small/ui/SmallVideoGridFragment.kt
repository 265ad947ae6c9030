/*
 * Shows short videos as a two-column staggered grid with pull-to-refresh and load-more. Pages are
 * fetched through SmallVideoGridModel on RxJava and delivered into SmallVideoGridAdapter on the
 * main thread. onViewCreated runs preInitRefresh, initRefreshView, initRefreshTip and
 * postInitRefresh in that order, so the model and adapter exist before any listener or load
 * touches them. Tapping a card opens SmallVideoDetailContainerFragment with the loaded list, using
 * a shared-element transition of the cover image on newer API levels. Two bus events from the
 * detail side move the grid's selection and scroll position, or restore the cover's transition
 * name and drop the detail fragment reference.
 */
package com.pritenor.video.small.ui

import android.os.Build
import android.os.Bundle
import android.support.v4.app.SharedElementCallback
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.data.models.jsondata.VideoList
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.events.SmallVideoListUpdateEvent
import com.pritenor.video.events.SmallVideoDetailBackEvent
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.small.adapter.SmallVideoGridAdapter
import com.pritenor.video.small.model.SmallVideoGridModel
import com.pritenor.video.small.parcelable.SmallVideoList
import com.pritenor.video.ui.fragment.TabFragment
import com.pritenor.video.ui.fragment.TabHostFragment
import com.pritenor.video.ui.fragment.FragmentRefreshable
import com.pritenor.video.ui.widget.StatusView
import com.pritenor.video.util.ClickGuard
import com.pritenor.video.util.addTo

import kotlinx.android.synthetic.main.fragment_small_video_grid.*
import me.yokeyword.fragmentation.ExtraTransaction

import rx.Observer

class SmallVideoGridFragment : TabFragment(), FragmentRefreshable {


    /**
     * Created in preInitRefresh and tied to this fragment's lifecycle; it also owns the
     * subscriptions container that every load subscription is added to, along with the current
     * page and category.
     */
    private lateinit var model: SmallVideoGridModel

    private lateinit var adapter: SmallVideoGridAdapter

    /**
     * Kept as a field so the scroll listener can invalidate span assignments and the update event
     * handler can scroll to a position.
     */
    private lateinit var mLayoutManager: StaggeredGridLayoutManager

    /**
     * Cover image of the most recently tapped card; its transition name is cleared when the enter
     * transition ends and put back in onSmallDetailBack.
     */
    private var mTransitionImageView: ImageView? = null

    /**
     * Detail fragment opened by the last tap; onSmallDetailBack clears its enter callback and sets
     * this back to null.
     */
    private var mVideoDetailFragment: SmallVideoDetailContainerFragment? = null

    companion object {
        fun createFragment(): SmallVideoGridFragment = SmallVideoGridFragment()
    }

    /**
     * Assigned on the same path that sets mTransitionImageView, right after it, so whenever that
     * view is non-null this lateinit has a value for onSmallDetailBack to read.
     */
    private lateinit var mCurrentTransitionName: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_small_video_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preInitRefresh()
        initRefreshView(view)
        initRefreshTip()
        postInitRefresh()
    }

    override fun preInitRefresh() {
        // Uses the application context, so the model keeps no reference to the activity.
        model = SmallVideoGridModel(context.applicationContext)
        lifecycle.addObserver(model)
    }

    override fun initRefreshView(view: View) {
        adapter = SmallVideoGridAdapter(context.applicationContext)
        adapter.setOnItemClickListener(object : SmallVideoGridAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Taps that come in quick succession are dropped, so a double tap does not start
                // two detail fragments.
                if (!ClickGuard.isFastClick()) {
                    val videoInfoParams = VideoInfoParams()
                    // Positions at or beyond the current list size are ignored and nothing is
                    // opened.
                    if (position < adapter.dataList.size) {
                        // Takes the first card of the tapped page item as the video.
                        videoInfoParams.commonVideo=((adapter.dataList[position] ) as CommonPageVideo).card_data[0] as CommonVideo
                        // The detail screen gets the full loaded list, the tapped index, the
                        // model's current page and category, so it can continue from where the
                        // grid is.
                        var smallVideoList= SmallVideoList(adapter.dataList, position, model.getCurrentPage(), model.category, "gridClick")

                        mVideoDetailFragment = SmallVideoDetailContainerFragment.newInstance(smallVideoList)

                        // The check is strictly greater than LOLLIPOP, so API 22 and up use the
                        // shared-element path and API 21 and below use a plain start.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            mTransitionImageView = view.findViewById(R.id.iv_video_cover)


                            // The original name is saved so onSmallDetailBack can restore it after
                            // the enter callback clears it; a missing view or name falls back to
                            // an empty string.
                            mCurrentTransitionName = mTransitionImageView?.transitionName ?: ""

                            // When the enter transition finishes, the grid cover loses its
                            // transition name and the parent fragment's view is made visible
                            // again.
                            mVideoDetailFragment?.setEnterSharedElementCallback(object : SharedElementCallback() {
                                override fun onSharedElementEnd(sharedElementNames: MutableList<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                                    ViewCompat.setTransitionName(mTransitionImageView, null)
                                    parentFragment?.view?.visibility = View.VISIBLE
                                }
                            })

                            // Inside a TabHostFragment the host's transaction is used, otherwise
                            // this fragment's own.
                            var transaction = getFragmentExtraTransaction()
                            // The shared element is added only when the cover still has a
                            // transition name. For example, if a name cleared by an earlier
                            // transition was not restored, the detail opens without the shared
                            // image.
                            if (ViewCompat.getTransitionName(mTransitionImageView) != null) {
                                transaction = transaction.addSharedElement(mTransitionImageView, "videoCoverTransition")
                            }
                            transaction.start(mVideoDetailFragment)
                        } else {
                            start(mVideoDetailFragment)
                        }
                    }
                }
            }
        })
        // Both dividers use the same drawable, so gaps appear between the two columns as well as
        // between rows.
        val dividerHRecyclerViewItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        dividerHRecyclerViewItemDecoration.setDrawable(resources.getDrawable(R.drawable.shape_small_video_grid_divider))
        val dividerVRecyclerViewItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerVRecyclerViewItemDecoration.setDrawable(resources.getDrawable(R.drawable.shape_small_video_grid_divider))
        smallVideoRefreshLayout.recyclerView.addItemDecoration(dividerHRecyclerViewItemDecoration)
        smallVideoRefreshLayout.recyclerView.addItemDecoration(dividerVRecyclerViewItemDecoration)
        smallVideoRefreshLayout.recyclerView.setCheckEmptyListener(null)
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With gap handling off, the manager does not shuffle items between spans by itself; the
        // scroll listener below invalidates span assignments on each scroll-state change so spans
        // get reassigned.
        mLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        smallVideoRefreshLayout.recyclerView.layoutManager = mLayoutManager
        smallVideoRefreshLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mLayoutManager.invalidateSpanAssignments()
            }
        })

        smallVideoRefreshLayout.setAdapter(adapter)
        smallVideoRefreshLayout.setOnRefreshListener {
            refreshData()
        }
        smallVideoRefreshLayout.setOnLoadMoreListener {
            loadMore()
        }

    }

    private fun initRefreshTip() {
        // Status tips are shown in the refresh layout's empty view; retry goes through refresh,
        // which scrolls to the top and triggers an auto refresh.
        setEmptyView(smallVideoRefreshLayout?.emptyView)
        loadTip?.setRetryListener(object : StatusView.RetryListener {
            override fun retryLoad() {
                refresh()
            }
        })
    }

    /**
     * While a connection is in progress only the progress tip is shown and no load starts;
     * onSupportVisible can later trigger the refresh.
     */
    override fun postInitRefresh() {
        if (ConnectionManager.isConnecting()) {
            showProgress()
        } else {
            refreshData()
        }
    }

    /**
     * With no items loaded, the full error tip replaces the grid; otherwise a toast appears and
     * the existing items stay visible.
     */
    fun showLoadFail(noData: Boolean) {
        if (noData) {
            showErrorTip()
        } else {
            Toast.makeText(context, R.string.load_data_error, Toast.LENGTH_SHORT).show()

        }
    }

    private fun getFragmentExtraTransaction(): ExtraTransaction {
        var extraTransaction: ExtraTransaction
        if (parentFragment != null && parentFragment is TabHostFragment) {
            extraTransaction = (parentFragment as TabHostFragment).extraTransaction()
        } else {
            extraTransaction = this.extraTransaction()
        }
        return extraTransaction
    }

    /**
     * The load-more spinner is finished on every outcome. A null response or null page_data marks
     * the model as having no more pages and shows the empty state; otherwise the page is appended.
     */
    override fun loadMore() {
        var d = model.loadMoreData()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : Observer<VideoList> {
                    override fun onError(e: Throwable?) {
                        smallVideoRefreshLayout.finishLoadMore()
                    }

                    override fun onNext(rspModel: VideoList?) {
                        smallVideoRefreshLayout.finishLoadMore()

                        if (null != rspModel) {
                            if (rspModel.data!!.page_data != null) {
                                adapter.appendData(rspModel.data!!.page_data)
                            } else {
                                model.showNoMore()
                                showEmpty()
                            }
                        } else {
                            model.showNoMore()
                            showEmpty()
                        }
                        smallVideoRefreshLayout.finishLoadMore()
                    }

                    override fun onCompleted() {
                    }

                })


        // Handing the subscription to the model's container leaves its disposal to the model.
        d.addTo(model.subscriptions)
    }

    /**
     * The adapter's data is replaced only when page_data has items. For example, a response with
     * an empty page_data gives currentCount 0, which marks no more pages and shows the empty state
     * while the old items remain. showLoadComplete and finishRefresh run after every onNext
     * branch. On error, the error tip appears only if the list is empty.
     */
    override fun refreshData() {
        var d = model.refreshData()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : Observer<VideoList> {
                    override fun onError(e: Throwable?) {
                        smallVideoRefreshLayout.finishRefresh()
                        showLoadFail(adapter.dataList.isEmpty())
                    }

                    override fun onNext(rspModel: VideoList?) {
                        var currentCount = 0

                        if (rspModel?.data != null) {
                            if (rspModel.data?.page_data != null) {
                                currentCount = if (rspModel.data != null && rspModel.data?.page_data != null) rspModel.data?.page_data!!.size else 0
                                if (currentCount > 0) {
                                    adapter.setData(rspModel.data!!.page_data)
                                } else {
                                    model.showNoMore()
                                    showEmpty()
                                }
                            } else {
                                model.showNoMore()
                                showEmpty()
                            }
                        } else {
                            model.showNoMore()
                            showEmpty()
                        }

                        showLoadComplete()
                        smallVideoRefreshLayout.finishRefresh()
                    }

                    override fun onCompleted() {
                    }

                })

        d.addTo(model.subscriptions)
    }

    /**
     * Returning to this tab retries automatically when a status tip is showing and no connection
     * is in progress.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (tipShowing() && !ConnectionManager.isConnecting()) {
            smallVideoRefreshLayout.autoRefresh()
        }
    }

    /**
     * The list is scrolled back to position 0 before the auto refresh starts.
     */
    override fun refresh() {
        if (smallVideoRefreshLayout != null) {
            smallVideoRefreshLayout.recyclerView?.scrollToPosition(0)
        }
        smallVideoRefreshLayout?.autoRefresh()
    }

    @Subscribe
    fun onUpdateVideoListPostion(smallVideoListUpdateEvent: SmallVideoListUpdateEvent) {
        // Syncs the grid with the detail screen: marks the selected item, redraws the adapter and
        // scrolls to the reported position.
        adapter.setSelectedPosition(smallVideoListUpdateEvent.selectedPosition)
        adapter.notifyDataSetChanged()
        // Scrolling uses the event's position, which is a separate value from the selectedPosition
        // used for marking.
        mLayoutManager.scrollToPosition(smallVideoListUpdateEvent.position)
    }


    @Subscribe
    fun onSmallDetailBack(smallVideoDetailBackEvent: SmallVideoDetailBackEvent) {
        // Restoring the saved name lets the same cover act as a shared element on the next tap.
        // The detail fragment's callback and reference are then released.
        if (null != mTransitionImageView)
            ViewCompat.setTransitionName(mTransitionImageView, mCurrentTransitionName)
        mVideoDetailFragment?.setEnterSharedElementCallback(null)
        mVideoDetailFragment = null
    }


    /**
     * A fixed id for this tab.
     */
    fun getCurrentTabId(): String {
        return "smallVideo"
    }
}
