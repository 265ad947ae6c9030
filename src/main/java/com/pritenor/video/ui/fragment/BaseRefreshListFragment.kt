/*
 * Wires a list screen that can refresh and page. After the view is created, subclass hooks run in
 * a fixed order. The pull-to-refresh and load-more listeners then pass into the overridable
 * refreshData and loadMore. A retry tip taken from the layout's empty view calls refresh. Startup
 * ends by either showing the offline state or starting an automatic refresh.
 */
package com.pritenor.video.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.pritenor.video.R
import com.pritenor.video.manager.ManagerHub
import com.pritenor.video.ui.widget.StatusView
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * @Remark 基础的带刷新列表Fragment，只需继承此类
 * 设置了刷新监听和加载更多监听
 */
abstract class BaseRefreshListFragment : BaseFragment(), FragmentRefreshable {
    open var refreshLayout: KRefreshLayout? = null

    /**
     * 预先初始化 需要在initRefreshView方法调用前执行的操作
     */
    override fun preInitRefresh() {

    }

    /**
     * The order matters: initRefreshTip and postInitRefresh read refreshLayout, so initRefreshView
     * must assign it first. checkNetwork comes last so that any refresh starts after the listeners
     * are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.preInitRefresh()
        this.initRefreshView(view)
        this.initRefreshTip()
        this.postInitRefresh()
        this.checkNetwork()
    }

    /**
     * 设置响应监听器
     */
    override fun postInitRefresh() {
        refreshLayout?.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                refreshData()
            }
        })
        refreshLayout?.setOnLoadMoreListener(object: com.scwang.smartrefresh.layout.f.b_2 {
            override fun a(layout: RefreshLayout) {
                loadMore()
            }
        })
    }

    private fun initRefreshTip() {
        // loadTip takes the layout's empty view; if refreshLayout is still null here, loadTip is
        // null and no retry listener is set.
        loadTip = refreshLayout?.emptyView
        loadTip?.setRetryListener(object : StatusView.RetryListener {
            override fun retryLoad() {
                refresh()
            }
        })
    }

    override fun refreshData() {

    }

    override fun loadMore() {
    }

    override fun refresh() {

    }

    /**
     * noData 为 true 时显示空页面，否则提示加载失败
     */
    fun showLoadFail(noData: Boolean) {
        if (noData) {
            showEmpty()
        } else {
            // Items already shown stay in place; only a short toast reports the failure.
            Toast.makeText(context, R.string.load_data_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 检查网络，网络可用时自动刷新
     */
    open fun checkNetwork() {
        // When offline, no refresh starts; only the no-network state is shown.
        if (ManagerHub.isNetworkUnavailable()) {
            showNetUnconnected()
        } else {
            refreshLayout?.autoRefresh()
        }
    }

}
