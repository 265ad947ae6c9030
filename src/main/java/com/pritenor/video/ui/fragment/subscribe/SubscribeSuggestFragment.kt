/*
 * Shows subscription suggestions in a refresh layout and keeps its first row in step with whether
 * the user has no data. onViewCreated builds the view model, installs a refresh listener, creates
 * the adapter and then starts a refresh. Each refresh loads suggestions through the view model
 * and, for a logged-in user, asks the repository for the no-data flag, redrawing adapter row 0.
 * Bus handlers scroll to the top and reload, or show a banner for seven seconds; clicking the
 * banner hides it and posts a tab event.
 */
package com.pritenor.video.ui.fragment.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.ap
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.data.repositories.BusinessRepository
import com.pritenor.video.data.viewmodel.SubscribeSuggestViewModel
import com.pritenor.video.events.ShowTabEvent
import com.pritenor.video.events.SubscribeChangeOther
import com.pritenor.video.events.SubscribeSuggestDoSubscribeEvents
import com.pritenor.video.ui.adapter.subscribe.SubscribeSuggestAdapter
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.ui.widget.freshrecyclerview.KRefreshLayout
import com.pritenor.video.util.app.AppEventBus
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.trello.rxlifecycle.FragmentEvent
import org.jetbrains.anko.onClick
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SubscribeSuggestFragment : BaseFragment() {

    /**
     * Subclassing TypeReference keeps the generic argument at runtime, so the injector lookup
     * below can be keyed by the full type.
     */
    private class BusinessRepositoryTypeToken: TypeReference<BusinessRepository>()
    private class UserAccountManagerTypeToken: TypeReference<UserAccountManager>()
    private val businessRepositoryDelegate = getInjector().a().c(BusinessRepositoryTypeToken() as ap<BusinessRepository>, null )
    /**
     * The value is read through the delegate on each access rather than stored in a field here.
     */
    private val businessRepository by businessRepositoryDelegate

    private val userAccountManagerDelegate = getInjector().a().c(UserAccountManagerTypeToken() as ap<UserAccountManager>, null )
    private val userAccountManager by userAccountManagerDelegate

    /**
     * Assigned in onViewCreated; the refresh listener and both bus handlers depend on it having
     * run first.
     */
    private lateinit var subscribeViewModel: SubscribeSuggestViewModel
    private lateinit var subscribeSuggestAdapter: SubscribeSuggestAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.subscribe_suggest_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onSubscribeChangeOther(events: SubscribeChangeOther){
        // requireView throws when the fragment has no view, so this handler only works while the
        // view exists.
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).recyclerView.scrollToPosition(0)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    @Subscribe
    fun onSubscribeSuggestDoSubscribeEvents(events: SubscribeSuggestDoSubscribeEvents){
        val updateView = requireView().findViewById<TextView>(R.id.subscribeSuggestUpdate)
        updateView.visibility = View.VISIBLE
        // Row 0 is cleared and redrawn only when the flag was set, which avoids a needless redraw.
        if (subscribeSuggestAdapter.haveNoData()){
            subscribeSuggestAdapter.setHaveNoData(false)
            subscribeSuggestAdapter.notifyItemChanged(0)
        }
        // Hides the banner after 7 * 1000 ms; view?. makes the call do nothing if the view is gone
        // by then.
        requireView().findViewById<TextView>(R.id.subscribeSuggestUpdate).postDelayed({
            view?.findViewById<TextView>(R.id.subscribeSuggestUpdate)?.visibility = View.GONE
        }, 7 * 1000L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeViewModel = SubscribeSuggestViewModel(context)
        lifecycle.addObserver(subscribeViewModel)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The load is bound to DESTROY_VIEW, so a late result after the view is torn down
                // is dropped.
                subscribeViewModel.loadSubscribeSuggest().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // isAdded guards requireView, which would throw on a detached fragment.
                    if (isAdded){
                        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // A null or empty list leaves the adapter's previous suggestions in place;
                        // only a non-empty list replaces them.
                        if (it.getData().getData() != null && !it.getData().getData().isEmpty()){
                            subscribeSuggestAdapter.setSuggestData(it.getData().getData())
                        }
                    }
                }, {
                    if (isAdded){
                        // The error is shown before the refresh is finished, so the spinner stops
                        // in both outcomes.
                        showLoadError()
                        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                })

                // Logged-out users always get the flag forced to false; repository errors leave
                // the current flag unchanged.
                if (userAccountManager.isLogin()){
                    businessRepository.checkHaveNoData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        subscribeSuggestAdapter.setHaveNoData(it)
                        subscribeSuggestAdapter.notifyItemChanged(0)
                    }, {
                        // errors are ignored
                    })
                }else {
                    subscribeSuggestAdapter.setHaveNoData(false)
                    subscribeSuggestAdapter.notifyItemChanged(0)
                }


            }

        })
        // The adapter is created after the listener is set, and autoRefresh runs only after the
        // adapter is attached.
        subscribeSuggestAdapter = SubscribeSuggestAdapter(context, mFragmentName)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setAdapter(subscribeSuggestAdapter)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setNeedShowAd(true)
        // Pull-down refresh and load-more are off, so refreshes start only from autoRefresh calls.
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setPullDownRefreshEnable(false)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).setLoadMoreEnable(false)
        requireView().findViewById<KRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val suggestUpdateView = requireView().findViewById<TextView>(R.id.subscribeSuggestUpdate)
        suggestUpdateView.onClick {
            suggestUpdateView.visibility = View.GONE
            // The banner hides itself before the ShowTabEvent is posted.
            AppEventBus.post(ShowTabEvent(""))
        }
    }

}
