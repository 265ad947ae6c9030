/*
 * Keeps page numbers for a paged list, so that a failed refresh or load-more puts the page number
 * back. refreshData and loadMoreData first move pageNo, either to 1 or up by one, and save the old
 * value in lastPageNo. They then call the subclass hook, which reads the new pageNo. If that
 * request fails, resetPageNo restores the saved value.
 */
package com.pritenor.video.data.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import rx.Observable
import rx.subscriptions.CompositeSubscription

abstract class ListViewModel<E>(context: Context) : BaseViewModel(context) {
    /**
     * Holds only the page number from before the latest move, so two failed requests in a row
     * cannot step back twice; e.g. 3 goes to 4 on load-more, and an error returns it to 3.
     */
    private var lastPageNo: Int = 1
    var pageNo: Int
    open var pageSize: Int
    val compositeSubscription: CompositeSubscription

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    init {
        this.pageNo = 1
        this.pageSize = 10
        this.compositeSubscription = CompositeSubscription()
    }


    fun updatePageNoByRefresh() {
        this.lastPageNo = this.pageNo
        this.pageNo = 1
    }

    fun updatePageNoByLoadMore() {
        this.lastPageNo = this.pageNo
        ++this.pageNo
    }

    fun resetPageNo() {
        this.pageNo = this.lastPageNo
    }

    fun refreshData(): Observable<E> {
        this.updatePageNoByRefresh()
        // Restore the previous page number if the request fails
        return this.onRefreshData().doOnError { resetPageNo() }
    }

    fun loadMoreData(): Observable<E> {
        this.updatePageNoByLoadMore()
        return this.onLoadMoreData().doOnError { resetPageNo() }
    }

    override fun release() {
        this.compositeSubscription.a()
    }

    protected abstract fun onRefreshData(): Observable<E>

    protected abstract fun onLoadMoreData(): Observable<E>
}
