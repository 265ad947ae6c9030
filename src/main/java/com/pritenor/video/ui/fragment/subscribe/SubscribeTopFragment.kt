/*
 * Shows a list of subscription suggestions in a pull-to-refresh layout and loads them through
 * SubscribeSuggestViewModel. onViewCreated sets up the view model, the refresh listener and the
 * adapter, then calls autoRefresh, so the first load goes through the same listener as a manual
 * pull. Each refresh fetches on the IO scheduler, delivers on the main thread and is dropped once
 * the view is destroyed. Two event bus handlers react to outside changes: one scrolls to the top
 * and reloads, and the other briefly shows an update notice whose click asks the parent fragment
 * to refresh.
 */
package com.pritenor.video.ui.fragment.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.data.models.jsondata.subscribe.SubscribeSuggest
import com.pritenor.video.data.viewmodel.SubscribeSuggestViewModel
import com.pritenor.video.events.ShowTabEvent
import com.pritenor.video.events.SubscribeChangeOther
import com.pritenor.video.events.SubscribeSuggestDoSubscribeEvents
import com.pritenor.video.ui.adapter.subscribe.SubscribeTopAdapter
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.util.app.AppEventBus
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.subscribe_top_fragment.*
import org.jetbrains.anko.onClick
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SubscribeTopFragment : BaseFragment() {
  private lateinit var subscribeViewModel : SubscribeSuggestViewModel
  private lateinit var subscribeTopAdapter: SubscribeTopAdapter
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  = inflater.inflate(R.layout.subscribe_top_fragment, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  @Subscribe
  fun onSubscribeChangeOther(subscribeChangeOther: SubscribeChangeOther) {
      // Scrolling first means the reloaded list is shown from its first item.
      refreshLayout.recyclerView.scrollToPosition(0)
      refreshLayout.autoRefresh()
  }

  @Subscribe
  fun onSubscribeSuggestDoSubscribeEvents(subscribeSuggestDoSubscribeEvents: SubscribeSuggestDoSubscribeEvents) {
      subscribeSuggestUpdate.visibility = View.VISIBLE
      // Hide the update notice again after 7 seconds
      subscribeSuggestUpdate.postDelayed({
          // After seven seconds the view may already be gone, so the synthetic lookup can return
          // null and the safe call then does nothing.
          subscribeSuggestUpdate?.visibility = View.GONE
      } , 7000)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
      subscribeViewModel = SubscribeSuggestViewModel(context)
      lifecycle.addObserver(subscribeViewModel)
      refreshLayout.setOnRefreshListener(
              object : OnRefreshListener {
                  override fun onRefresh(layout: RefreshLayout) {
                          subscribeViewModel.loadSubscribeSuggest()
                                  .compose(bindUntilEvent<SubscribeSuggest>(FragmentEvent.DESTROY_VIEW))
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(
                                          { t ->
                                              if (isAdded) {
                                                  // The result can arrive after the fragment is
                                                  // detached, so the isAdded check above skips all
                                                  // view work in that case.
                                                  refreshLayout.finishRefresh()
                                                  // A null or empty list leaves whatever the adapter
                                                  // already shows, but the refresh indicator is still
                                                  // stopped.
                                                  if (t.data.data != null && !t.data.data.isEmpty()) {
                                                      subscribeTopAdapter.setData(t.data.data)
                                                  }
                                              }
                                          },
                                          { _e ->
                                              if (isAdded) {
                                                  // The refresh is finished on failure too, so the
                                                  // layout never stays stuck in the refreshing state.
                                                  showLoadError();
                                                  refreshLayout.finishRefresh()
                                              }

                                          }

                                  )
                  }

              }
      )
      subscribeTopAdapter = SubscribeTopAdapter(context, mFragmentName)
      refreshLayout.setAdapter(subscribeTopAdapter)
      refreshLayout.setNeedShowAd(true)
      // Only pull-to-refresh reloads the list, because load-more is turned off.
      refreshLayout.setEnableLoadMore(false)
      // This comes last, after the listener and adapter are set, so the first load uses both.
      refreshLayout.autoRefresh()
      // The parent fragment must be a BaseFragment; any other type makes the cast below throw.
      subscribeSuggestUpdate.onClick {
          AppEventBus.post(ShowTabEvent(""))
          ((parentFragment as BaseFragment)).refreshData()
      }
  }
}
