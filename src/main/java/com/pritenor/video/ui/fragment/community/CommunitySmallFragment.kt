/*
 * Shows one author's small videos in a two-column staggered grid with pull-to-refresh and
 * load-more paging, fed by a CommunityListViewModel built for that author. initRefreshView must
 * run first: it reads the author id, creates the model and adapter and wires both into the refresh
 * list. refreshData replaces the grid and loadMore appends to it, both through
 * RxSchedulers.applySchedulers. The author object is shared with the model and changed in place by
 * updateCommunitySmall, which then reloads. Tapping a video passes the whole list and the paging
 * state to a detail container.
 */
package com.pritenor.video.ui.fragment.community

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.SupportFragment
import com.pritenor.video.data.models.jsondata.CommunityList
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonPageVideo
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.viewmodel.CommunityListViewModel
import com.pritenor.video.events.AuthorShareEvent
import com.pritenor.video.events.SmallVideoListEvent
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.small.adapter.SmallVideoGridAdapter
import com.pritenor.video.small.parcelable.SmallVideoList
import com.pritenor.video.small.ui.SmallVideoDetailContainerFragment
import com.pritenor.video.ui.fragment.BaseRefreshListFragment
import com.pritenor.video.util.app.EventBusUtils

class CommunitySmallFragment : BaseRefreshListFragment() {

    /**
     * One instance for the fragment's lifetime; its id is overwritten rather than the object
     * replaced.
     */
    private var author = CommonAuthor()
    private lateinit var model: CommunityListViewModel
    private lateinit var adapter: SmallVideoGridAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.community_small_fragment, container, false)
    }

    override fun initRefreshView(view: View) {
        // A missing argument leaves the id as an empty string.
        author.id = arguments?.getString("author_id") ?: ""
        model = CommunityListViewModel(context.applicationContext, author)
        lifecycle.addObserver(model)
        adapter = SmallVideoGridAdapter(context.applicationContext)
        adapter.setOnItemClickListener(object : SmallVideoGridAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val params = VideoInfoParams()
                if (pos < adapter.data.size) {
                    // Assumes every item is a CommonPageVideo whose first card is a CommonVideo;
                    // any other shape throws a ClassCastException.
                    val video = (adapter.data[pos] as CommonPageVideo).card_data[0] as CommonVideo
                    params.commonVideo = video
                    // Besides the items and the tapped index, the model's current page size and
                    // number go along.
                    val smallVideoList = SmallVideoList(adapter.data, pos, model.getPageSize(), model.getPageNo())
                    // Inside a detail container the list is handed over by event, otherwise a new container is opened
                    if (parentFragment?.parentFragment is SmallVideoDetailContainerFragment) {
                        EventBusUtils.post(SmallVideoListEvent(smallVideoList))
                    } else {
                        val smallVideoContainerFragment = SmallVideoDetailContainerFragment.newInstance(smallVideoList)
                        (parentFragment as SupportFragment).start(smallVideoContainerFragment)
                    }
                }
            }
        })
        // The same divider drawable is added once per orientation, so lines appear both between
        // columns and between rows.
        val gridVideoInfoHorizontalDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        gridVideoInfoHorizontalDecoration.setDrawable(resources.getDrawable(R.drawable.shape_small_video_grid_divider))
        val gridVideoInfoDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        gridVideoInfoDecoration.setDrawable(resources.getDrawable(R.drawable.shape_small_video_grid_divider))

        setRefreshLayout(view.findViewById(R.id.refresh_layout))

        refWatcher?.recyclerView?.addItemDecoration(gridVideoInfoHorizontalDecoration)
        refWatcher?.recyclerView?.addItemDecoration(gridVideoInfoDecoration)
        // Two columns that stack vertically, so items of different heights pack without gaps.
        refWatcher?.recyclerView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        refWatcher?.adapter = adapter
        refWatcher?.isNeedShowAd = true
    }

    override fun loadMore() {
        model.loadMoreData()
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    setLoadMoreResult(it)
                }, {
                    setLoadMoreError()
                })
    }

    private fun setLoadMoreResult(response: CommunityList?) {
        refWatcher?.loadMoreComplete()
        if (response != null) {
            // data is force-unwrapped, so a response without data throws inside the success
            // callback. A null page_data is treated as no further pages.
            response.data!!.page_data?.let {
                adapter.addData(it)
            } ?: showLoadComplete()
        } else {
            showLoadComplete()
        }
        refWatcher?.loadMoreComplete()
    }

    /**
     * A failed load-more only stops the loading indicator; items already shown stay.
     */
    private fun setLoadMoreError() {
        refWatcher?.loadMoreComplete()
    }

    override fun refreshData() {
        model.refreshData()
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    setRefreshResult(it)
                }, {
                    setRefreshError()
                })
    }

    private fun setRefreshError() {
        refWatcher?.refreshComplete()
        // The flag tells showLoadFail whether anything is on screen, e.g. a failed first load with
        // an empty grid passes true.
        showLoadFail(adapter.data.isEmpty())
    }

    private fun setRefreshResult(response: CommunityList) {
        response.data?.page_data?.let {
            // Refresh replaces all items rather than appending, which resets the paging shown.
            adapter.replaceData(it)
            if (it.isNotEmpty()) {
                // The first item's author and share info are posted so listeners can update before
                // the response-level author is checked.
                val video = (it[0] as CommonPageVideo).card_data[0] as CommonVideo
                EventBusUtils.post(AuthorShareEvent(video.author, video.share_info))
            }
        }
        response.data?.let {
            it.author?.let {
                // When the response has its own author, a second AuthorShareEvent follows the
                // first, so listeners end with the response-level values.
                EventBusUtils.post(AuthorShareEvent(it, response.data!!.share_info))
            }
        }
        refWatcher?.refreshComplete()
        showLoadSuccess()
    }

    override fun refresh() {
        refWatcher?.autoRefresh()
    }

    fun updateCommunitySmall(authorId: String) {
        // Calls before the fragment is attached are dropped, and the author id is left unchanged.
        if (!isAdded) return
        author.id = authorId
        // The same mutated author object is handed to the model before the reload, so the refresh
        // uses the new id.
        model.updateAuthor(author)
        refreshData()
    }
}
