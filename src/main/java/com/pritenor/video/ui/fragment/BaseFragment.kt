/*
 * Base fragment that wires each screen into dependency injection, the RxBus event bus, analytics
 * and leak watching at fixed lifecycle points. onAttach injects and then registers on the bus, and
 * onDetach unregisters. onResume and onPause report page start and end, and onDestroy hands the
 * fragment to refWatcher. Navigation through start, pop and back presses posts
 * TabHostVisibilityEvent so the tab host can show or hide. The remaining helpers show toasts or
 * forward to the optional loadTip view.
 */
package com.pritenor.video.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.RxBus
import com.pritenor.video.R
import com.pritenor.video.SupportFragment
import com.pritenor.video.events.FragmentNameEvent
import com.pritenor.video.events.TabHostVisibilityEvent
import com.pritenor.video.manager.KPlayerManager
import com.pritenor.video.manager.PreferenceSettings
import com.pritenor.video.ui.widget.LoadTipView
import com.pritenor.video.util.ActivityAnalytics
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.app.EventBus
import com.squareup.leakcanary.RefWatcher

open class BaseFragment : RxSupportFragment(), KodeinInjected {
    override val injector = KodeinInjector()
    /**
     * Defaults to the runtime class's simple name, so each subclass reports its own name to
     * analytics and FragmentNameEvent unless it overrides this.
     */
    open var mFragmentName = javaClass.simpleName
    open var mFragmentTitle = ""
    protected var mInteractionListener: InteractionListener? = null
    private var mLifecycleListener: FragmentLifecycleListener? = null
    /**
     * Resolved through Kodein delegates, so this field and appContext are only usable after inject
     * runs in onAttach.
     */
    private val refWatcher: RefWatcher  by instance()
    private val appContext: Context  by instance("appContext")
    abstract class InteractionListener {
        open fun onHandleBack(): Boolean {
            return false
        }
    }

    abstract class FragmentLifecycleListener {
        open fun onViewCreated() {
        }
    }

    fun setLifecycleListener(listener: FragmentLifecycleListener) {
        mLifecycleListener = listener
    }

    /**
     * Falls back to the injected application context while detached, so callers always get a
     * non-null Context once injection has happened.
     */
    override fun getContext(): Context {
        return super.getContext() ?: appContext
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Injection comes before bus registration so injected fields are ready when any subscriber
        // method runs.
        inject(appKodein())
        RxBus.get().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLifecycleListener?.onViewCreated()
    }

    override fun onDetach() {
        super.onDetach()
        // Mirrors the registration in onAttach so a detached fragment stops receiving bus events.
        RxBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        refWatcher.watch(this)
    }

    override fun onResume() {
        super.onResume()
        EventTracker.onPageStart(context, mFragmentName, mFragmentTitle)
        activity?.let { ActivityAnalytics.onResume(it, mFragmentName) }
        com.hmt.analytics.a.i(context)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageStart in onResume with the same name and title, so each visible period
        // is reported as one page view.
        EventTracker.onPageEnd(context, mFragmentName, mFragmentTitle)
        activity?.let { ActivityAnalytics.onPause(it, mFragmentName) }
    }

    fun postFragmentCreateEvent() {
        EventBus.post(FragmentNameEvent(mFragmentName))
    }

    override fun start(toFragment: SupportFragment?) {
        // The tab host stays visible only when the new fragment lives inside a TabHostFragment; a
        // null toFragment falls into the hide branch.
        if (toFragment?.parentFragment !is TabHostFragment) {
            RxBus.get().post(TabHostVisibilityEvent(false))
        } else RxBus.get().post(TabHostVisibilityEvent(true))
        super.start(toFragment)
    }

    override fun pop() {
        // Visibility follows the fragment that will be revealed after popping, not the one being
        // removed.
        if (getPreFragment() is TabHostFragment) {
            RxBus.get().post(TabHostVisibilityEvent(true))
        } else RxBus.get().post(TabHostVisibilityEvent(false))
        super.pop()
    }

    override fun onBackPressedSupport(): Boolean {
        // The player gets the back press first
        if (!KPlayerManager.getInstance(context.applicationContext).onBackPressed()) {
            if (getPreFragment() is TabHostFragment) {
                RxBus.get().post(TabHostVisibilityEvent(true))
            }
            return super.onBackPressedSupport()
        }
        return true
    }

    open fun onNewIntent(intent: Intent?) {

    }

    // Shows the no-network toast at most once every 900 ms
    private fun checkNetwork() {
        // The timestamp is updated even when the network is fine, so any call restarts the window.
        // For example, with last 1000 ms, a call at 1800 does nothing and a call at 1900 checks.
        if (SystemClock.elapsedRealtime() - ClickTimeTracker.getLastTipTime() >= 900) {
            ClickTimeTracker.setLastTipTime(SystemClock.elapsedRealtime())
            if (PreferenceSettings.isNetworkUnavailable()) {
                Toast.makeText(context, "当前设备没有网络!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    open fun showLoadError() {
        if (context != null) Toast.makeText(context, context.resources.getString(R.string.load_data_error), Toast.LENGTH_SHORT).show()
    }

    open fun showLoadComplete() {
        if (context != null) Toast.makeText(context, context.resources.getString(R.string.load_data_complete), Toast.LENGTH_SHORT).show()
    }

    /**
     * Stays null unless a subclass assigns it, and every tip helper below does nothing in that
     * case.
     */
    var loadTip: LoadTipView? = null

    fun setInteractionListener(listener: InteractionListener?) {
        this.mInteractionListener = listener
    }

    fun showProgress() {
        loadTip?.showProgress()
    }

    fun showEmpty() {
        loadTip?.showEmpty()
    }

    open fun showNetUnconnected() {
        loadTip?.showNetUnconnected()
    }

    fun hideTipView() {
        loadTip?.hide()
    }

    open fun showLoadFail() {
        loadTip?.showLoadFail()
    }

    fun tipShowing(): Boolean {
        // A null loadTip yields -1, which never equals View.VISIBLE, so this returns false.
        return loadTip?.visibility ?: -1 == View.VISIBLE
    }

}
