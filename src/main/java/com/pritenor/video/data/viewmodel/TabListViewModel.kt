/*
 * Holds the tab list for a tab UI and loads it on demand. getCount and getItem read the cached
 * tabs list, while getItem (when the list is empty) and observeUpdate start triggerLoad. That load
 * asks the repository for a remote list, a saved list and a bundled asset file in turn. A usable
 * result replaces tabs and pushes its count into subject, which observeUpdate hands to callers.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.data.models.TabItemModel
import com.pritenor.video.data.models.jsondata.TabList
import com.pritenor.video.data.models.jsondata.Tabs
import com.pritenor.video.data.repositories.MainRepository
import com.pritenor.video.rx.RxSchedulers
import rx.Observable
import rx.lang.kotlin.addTo
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

class TabListViewModel(val context: Context) : BaseViewModel(context), KodeinInjected {

    private val mainRepository: MainRepository by instance()

    /**
     * Stays empty until a load delivers non-null data, so getCount returns 0 before that.
     */
    var tabs: List<Tabs> = emptyList()
    var subscription = CompositeSubscription()
    /**
     * As a BehaviorSubject it replays the latest count to each new subscriber.
     */
    var subject: BehaviorSubject<Int> = rx.lang.kotlin.BehaviorSubject()

    companion object {

        // Asset file name read as the last source when the remote and saved lists give no data.
        val DEFAULT_TAB_DATA = "top_tabs.json"
    }

    fun getCount(): Int {
        return tabs.size
    }

    /**
     * Returns null and starts a load while no tabs exist; position must lie in 0 until getCount().
     */
    fun getItem(position: Int): TabItemModel? {

        if (tabs.isEmpty()) {
            triggerLoad()
            return null
        }

        return TabItemModel().apply {
            id = tabs[position].tab_id
            name = tabs[position].tab_name
            icon = tabs[position].tab_icon
        }
    }

    private fun triggerLoad() {

        // No new load starts when subscription.b() returns true.
        if (!subscription.b()) {

            // Each step falls back to the next source when the previous one yields no data
            val m = Observable.create<Boolean> {
                it.onNext(true)
                it.onCompleted()
            }
                .n { mainRepository.fetchTabList() }
                .a(RxSchedulers.scheduler())
                .u { mainRepository.toObservable(TabList()) }
                .n {
                    // Only a result with non-null data is saved.
                    if (it != null && it.data != null) {
                        mainRepository.saveTabList(it)
                        mainRepository.toObservable(it)
                    } else
                        mainRepository.loadSavedTabList()


                }
                .a(RxSchedulers.scheduler())
                .u { mainRepository.toObservable(TabList()) }
                .n {
                    if (it != null && it.data != null)
                        mainRepository.toObservable(it)
                    else {
                        mainRepository.loadTabListFromAsset(DEFAULT_TAB_DATA, context)
                    }
                }.a(RxSchedulers.scheduler())
                .subscribe({
                       // A null result or null data leaves tabs unchanged and emits nothing.
                       if (it != null && it.data != null) {
                           tabs = it.data.tabs
                           subject.onNext(it.data.tabs.count())
                      }
                }, {
                    b.a.c.c("ERROR: $it")
                })

            m.addTo(subscription)
        }
    }

    /**
     * Triggers a load, then returns subject itself, not a copy.
     */
    fun observeUpdate(): Observable<Int> {
        triggerLoad()
        return subject
    }

    /**
     * Does nothing, so subscription is never cleared here.
     */
    override fun release() {

    }
}
