/*
 * MainActivity hosts the main screen: onCreate sets the layout and posts a Runnable on the content
 * view that does the rest of the setup, and onDestroy removes that Runnable if the activity dies
 * first. That setup registers on RxBus, loads a MainFragment root on a fresh start, reads the
 * launching intent, starts PollingService, attaches EngineManager and fetches config. A videoId in
 * the first intent is stored in pushPlayVideoParams and replayed once HomeFragment reports its
 * creation over the bus, while a videoId in a later intent from onNewIntent opens the detail page
 * at once. A router intent (data host "main") with no videoId is handed to MainFragment in
 * onPostResume after the content stack is reset, and needReleasePlayer decides whether onDestroy
 * releases the shared KPlayerManager player.
 */
package com.pritenor.video

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import app.log.Logger
import com.d.a.d
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.hmt.analytics.a_2
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.account.AccountInfo
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.concurrent.AppSchedulers
import com.pritenor.video.core.registry.ContextRegistry
import com.pritenor.video.data.models.jsondata.common.CommonVideo
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.repositories.MainRepository
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.download.support.DownloadManager
import com.pritenor.video.engine.EngineManager
import com.pritenor.video.events.ChangeStatusColorEvent
import com.pritenor.video.events.CloseMainActivityEvent
import com.pritenor.video.events.FragmentCreatedEvents
import com.pritenor.video.events.NotifyVideoPlayEvent
import com.pritenor.video.events.OpenSmallVideoDetailEvent
import com.pritenor.video.events.OpenVideoDetailEvent
import com.pritenor.video.events.PushPlayEvent
import com.pritenor.video.invite.InviteRepository
import com.pritenor.video.manager.KPlayerManager
import com.pritenor.video.manager.LaunchTimeTracker
import com.pritenor.video.manager.LocationTracker
import com.pritenor.video.manager.ManagerHub
import com.pritenor.video.manager.OrientationManager
import com.pritenor.video.manager.VideoListCacheManager
import com.pritenor.video.push.PushPlayVideoParams
import com.pritenor.video.service.PollingService
import com.pritenor.video.socialize.SocializeManager
import com.pritenor.video.ui.fragment.ContentFragment
import com.pritenor.video.ui.fragment.MainFragment
import com.pritenor.video.ui.fragment.TabHostFragment
import com.pritenor.video.ui.fragment.home.HomeFragment
import com.pritenor.video.ui.fragment.newMainFragment
import com.pritenor.video.util.ActivityAnalytics
import com.pritenor.video.util.DeviceUtil
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.app.DensityUtil
import org.jetbrains.anko.contentView
import rx.Observer
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * 主界面 载体
 */
class MainActivity : BaseActivity(), KodeinInjected {
    /**
     * Backs the `by instance()` fields below, which resolve only after inject(appKodein()) in
     * onCreate, so they must not be read before that call.
     */
    override val injector: KodeinInjector = KodeinInjector()

    private val accountManager: UserAccountManager by instance()

    private val configViewModel: ConfigViewModel by instance()

    private val orientationManager: OrientationManager by instance()

    private val mainRepository: MainRepository by instance()

    /**
     * Created on first use; it receives forwarded onNewIntent and onActivityResult calls and is
     * released in onDestroy.
     */
    private val socialManager by lazy {
        SocializeManager.getInstance(this)
    }

    private val mainBackContainer by lazy {
        findViewById<FrameLayout>(R.id.mainBackContainer)
    }

    /**
     * Set only when the delayed init builds a fresh root fragment; after recreation from saved
     * state it stays null, so onPostResume falls back to findFragment.
     */
    var mainFragment: MainFragment? = null

    private var isFontColorDark = false

    /**
     * Set by autoLogin; onDestroy unsubscribes it, and a null value is skipped there.
     */
    private var loginSubscription: Subscription? = null

    /**
     * Kept so onDestroy can remove it from the content view's queue if the activity is destroyed
     * before the post runs.
     */
    private var delayInitAction: Runnable? = null

    /**
     * Holds the video request from the launching intent until onFragmentCreatedEvent sees
     * HomeFragment created, instead of posting the open event during launch.
     */
    private var pushPlayVideoParams: PushPlayVideoParams? = null

    /**
     * Defaults to true; CloseMainActivityEvent clears it so the following onDestroy skips
     * KPlayerManager.release, and onDestroy then sets it back to true.
     */
    private var needReleasePlayer = true

    /**
     * Set by onNewIntent when the new intent had no videoId; onPostResume consumes and resets it
     * only for router intents, so for other intents it stays set.
     */
    private var mHandleOnNewIntent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Launch timing checkpoints bracket onCreate; onResume records one more and reports them.
        LaunchTimeTracker.instance.record("MainActivity onCreate start")

        super.onCreate(savedInstanceState)
        // Must follow super.onCreate and come before any use of the injected fields.
        inject(appKodein())

        // The translucent status flag is set only below Lollipop, and only where DeviceUtil
        // reports support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && DeviceUtil.supportTranslucentStatus()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        setContentView(R.layout.main_activity)

        showVideoBackView()

        // The setup is posted on the content view, so it runs on a later main-thread turn after
        // onCreate has returned.
        delayInit(savedInstanceState)
        DownloadManager.getInstance().downloadAutoStartVideos(applicationContext)

        LaunchTimeTracker.instance.record("MainActivity onCreate end")
    }

    private fun delayInit(savedInstanceState: Bundle?) {
        delayInitAction = Runnable {
            // Registration happens only when the Runnable runs, so bus events posted earlier do
            // not reach this activity, and onDestroy may find nothing registered.
            RxBus.get().register(this)

            requestPermission()

            // With saved state the fragment manager restores the existing fragments, so a new root
            // is created and loaded only on a fresh start.
            if (savedInstanceState == null) {
                mainFragment = newMainFragment()
                if (mainFragment?.arguments == null) {
                    mainFragment?.arguments = Bundle()
                }
                // The launching intent is passed to the fragment as a Parcelable argument under
                // the key "intent".
                mainFragment?.arguments?.putParcelable("intent", intent)

                loadRootFragment(R.id.mainActivityContainer, mainFragment!!)

            }

            ContextRegistry.getInstance().register(this)

            // With restart false, a videoId is only stored in pushPlayVideoParams here, not
            // opened.
            handleIntent(intent, false)

            startPollingService()

            EngineManager.getInstance(this).attach(this)
            configViewModel.fetchConfig()
        }
        contentView?.post(delayInitAction)
    }

    private fun showVideoBackView() {
        findViewById<View>(R.id.mainBackView).visibility = View.INVISIBLE
        DensityUtil.setStatusBarStyle(this, true)
    }

    /**
     * A true value from the location callback starts a LocationTracker and stops it 10 * 1000 ms =
     * 10 s later; false only logs, and exceptions from the phone-state call are printed and
     * swallowed so the setup keeps going.
     */
    private fun requestPermission() {

        d(this).c(Manifest.permission.ACCESS_FINE_LOCATION)
            .b(object : Observer<Boolean?> {
                override fun onCompleted() {}

                override fun onError(e: Throwable?) {
                    Logger.error(e)
                }

                override fun onNext(granted: Boolean?) {
                    // A null emission is treated the same as false.
                    if (granted ?: false) {
                        val locationManager = LocationTracker(applicationContext)
                        locationManager.start()

                        Handler().postDelayed({ locationManager.stop() }, 10 * 1000L)
                    } else {
                        Logger.info("location permission denied")
                    }
                }
            })


        try {
            d(this).c(Manifest.permission.READ_PHONE_STATE)
                .g { }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The repository result is ignored; only errors are logged.
     */
    private fun postFrom(from: String) {
        mainRepository.postFrom(from)
            .a(AppSchedulers.ui())
            .b({ }, { Logger.error(it) })
    }

    /**
     * The launch source falls back to "home" when the intent is null or its "from" extra is
     * missing or empty, e.g. a plain launcher start records "home"; the same value then goes to
     * four recorders.
     */
    private fun recordLaunchFrom(intent: Intent?) {

        var from = intent?.getStringExtra("from")
        if (TextUtils.isEmpty(from)) {
            from = "home"
        }
        // At this point from cannot be null, because a null or empty value was replaced by "home"
        // above.
        EventTracker.trackFrom(this, from!!)
        postFrom(from)
        ActivityAnalytics.record("from", from)
        a_2.e(this, from)
    }

     override fun onNewIntent(intent: Intent?) {
         super.onNewIntent(intent)
         Logger.debug("onNewIntent:" + intent)
         // setIntent makes later getIntent reads, such as the one in onPostResume, see this new
         // intent.
         this.setIntent(intent)
         // With restart true a videoId opens its detail page immediately; without one the intent
         // is left for onPostResume.
         if(!handleIntent(intent, true)) {
             mHandleOnNewIntent = true
         }
         if(socialManager != null) {
             socialManager!!.onNewIntent(intent)
         }
    }
    override fun onPostResume() {
        super.onPostResume()
        // Runs on the resume after onNewIntent; only intents whose data host is "main" are routed
        // here.
        if(mHandleOnNewIntent && isIntentFromRouter(intent)) {
            // Brings the content area back to TabHostFragment before MainFragment handles the
            // intent.
            clearContentChildFragment()
            (mainFragment ?: findFragment(MainFragment::class.java))?.handleIntent(intent)
            mHandleOnNewIntent = false
        }
    }

    /**
     * An intent whose data URI has host "main" gives true; a null intent, null data or any other
     * host gives false.
     */
    private fun isIntentFromRouter(intent: Intent?): Boolean {
        var result = false
        if(intent != null && intent.data != null) {
            result = (intent.data.host == "main")
        }
        return result
    }

    /**
     * Returns true only when the "videoId" extra is non-empty; with restart, playMode "smallVideo"
     * picks the small-video detail and any other value, null included, the normal detail, e.g.
     * videoId "v1" with no playMode posts OpenVideoDetailEvent. The launch source is recorded on
     * every call.
     */
    private fun handleIntent(intent: Intent?, restart: Boolean): Boolean {
        Logger.info("handleIntent: restart:" + restart)
        var result = false
        val videoId = intent?.getStringExtra("videoId")
        var from = intent?.getStringExtra("from")
        val playMode = intent?.getStringExtra("playMode")
        if (!videoId.isNullOrEmpty()) {
            if(restart) {
                if (!TextUtils.isEmpty(playMode) && playMode == "smallVideo") {
                    gotoSmallVideoDetailFragment(videoId!!, from)
                } else {
                    gotoVideoDetailFragment(videoId!!, from)
                }
            } else {
                pushPlayVideoParams = PushPlayVideoParams(videoId, from, playMode)
            }
            result = true
        }

        recordLaunchFrom(intent)
        return result
    }

    /**
     * Without a TabHostFragment child, ContentFragment's children are reset and its whole back
     * stack popped synchronously, then popTo(TabHostFragment) is posted to the decor view to run
     * on a later turn; with one that is not on top (compared by simple class name) it pops
     * straight back to it.
     */
    private fun clearContentChildFragment() {
        // This local shadows the mainFragment field and is always looked up through the fragment
        // manager.
        var mainFragment =  findFragment(MainFragment::class.java);
        if (mainFragment != null) {
            var contentFragment = mainFragment.findChildFragment(ContentFragment::class.java)
            if(contentFragment != null) {
                if(contentFragment.findChildFragment(TabHostFragment::class.java) == null) {
                    contentFragment.resetChildFragments()
                    while (contentFragment.childFragmentManager.backStackEntryCount > 0) {
                        contentFragment.childFragmentManager.popBackStackImmediate()
                    }
                    window.decorView.post {
                        contentFragment.getTopChildFragment().popTo(TabHostFragment::class.java, false)
                    }
                } else if(contentFragment.getTopChildFragment().javaClass.simpleName != TabHostFragment::class.java.simpleName){
                    contentFragment.getTopChildFragment().popTo(TabHostFragment::class.java, false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(socialManager != null) {
            socialManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

     /**
      * A status bar height of 0 is treated as not yet measured, so it is initialized once the
      * window has focus.
      */
     override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (DensityUtil.getStatusBarHeight() == 0) {
            DensityUtil.initStatusBarHeight(this)
        }
    }

     override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the background.
        VideoListCacheManager.getInstance(applicationContext).refresh()
    }

     override fun onResume() {
        super.onResume()
         LaunchTimeTracker.instance.record("MainActivity onResume")
         LaunchTimeTracker.instance.report()
        a_2.h(this)

        // Enabled here and disabled in onPause, so orientation tracking is active only while
        // resumed.
        orientationManager.enable(this)
      // Started on every resume but stopped only in onDestroy, so start may run several times per
      // instance.
      ManagerHub.start(applicationContext)

        inviteCheck()
        EventTracker.onPageStart(this, "main", "main")

    }

    private fun inviteCheck() {
        // Posted on the content view, so the check runs on a later main-thread turn rather than
        // inside onResume.
        contentView?.post { InviteRepository.getInstance().check(this) }
    }

    private fun autoLogin() {
        if (!accountManager.isLogin()) {
            Logger.info("autoLogin start")

            loginSubscription = accountManager.autoLogin(this@MainActivity)
                .d(1, TimeUnit.SECONDS)
                .a(AppSchedulers.ui())
                .b(object : Observer<AccountInfo?> {
                    override fun onCompleted() {
                        InviteRepository.getInstance().check(this@MainActivity)
                    }

                    override fun onError(e: Throwable?) {
                        Logger.info("autoLogin fail")
                        Logger.error("autoLogin fail msg:$e")
                        InviteRepository.getInstance().check(this@MainActivity)
                    }

                    override fun onNext(it: AccountInfo?) {
                        Logger.info("autoLogin success")
                    }
                })
        }
    }

     override fun onPause() {
        super.onPause()
        a_2.e(this)

        orientationManager.disable(this)
        EventTracker.onPageEnd(this, "main", "main")

    }

    /**
     * Teardown mirrors the delayed init: queued Runnable, polling service, bus registration,
     * config, context registry, social and account managers, login subscription and engine
     * attachment.
     */
    override fun onDestroy() {
        super.onDestroy()

        // If the delayed init never ran, removing it here keeps it from running on a destroyed
        // activity.
        contentView?.removeCallbacks(delayInitAction)

      ManagerHub.stop()

        stopPollingService()

        try {
            // Unregistering throws IllegalArgumentException when the delayed init never
            // registered, so it is caught and logged.
            RxBus.get().unregister(this)
        } catch (e: IllegalArgumentException) {
            //未注册时 unregister 会抛出 IllegalArgumentException
            Logger.error(e)
        }
        configViewModel.release()

        ContextRegistry.getInstance().unregister(this)

        socialManager?.release()

        accountManager.release()

        loginSubscription?.unsubscribe()

        EngineManager.getInstance(this).detach(this)

        // The shared player is released unless CloseMainActivityEvent asked to keep it; in that
        // case only the flag is reset.
        if (needReleasePlayer) {
            KPlayerManager.getInstance(applicationContext).release()
        } else {
            needReleasePlayer = true
        }
    }

    private fun startPollingService() {
        this.startService(Intent(this, PollingService::class.java))
    }

    private fun stopPollingService() {
        this.stopService(Intent(this, PollingService::class.java))
    }

    /**
     * Reacts only to HomeFragment, matched by simple class name; pushPlayVideoParams is left set
     * after posting, so each later HomeFragment creation posts the same request again.
     */
    @Subscribe
    fun onFragmentCreatedEvent(event: FragmentCreatedEvents) {
        if (event.fragmentName == HomeFragment::class.java.simpleName) {
            if(!TextUtils.isEmpty(pushPlayVideoParams?.videoId)) {
                if (pushPlayVideoParams?.playMode == "smallVideo") {
                    gotoSmallVideoDetailFragment(pushPlayVideoParams?.videoId!!, pushPlayVideoParams?.from)
                } else {
                    gotoVideoDetailFragment(pushPlayVideoParams?.videoId!!, pushPlayVideoParams?.from)
                }
            }
        }
    }

    private fun playVideo(videoId: String, from: String?) {
        var params = VideoInfoParams()
        params.setSenderFrom("push")
        params.setFrom(from)
        var commonVideo = CommonVideo()
        commonVideo.setVideo_id(videoId)
        params.setCommonVideo(commonVideo)
        params.setVideoIdOpen(true)
        RxBus.get().post(PushPlayEvent(true))
       RxBus.get().post(NotifyVideoPlayEvent(params, false, -1))
    }

    /**
     * Builds VideoInfoParams with sender "push", the given from, a CommonVideo holding only the id
     * and videoIdOpen true, then posts OpenSmallVideoDetailEvent with an empty second argument.
     */
    private fun gotoSmallVideoDetailFragment(videoId: String, from: String?) {
        var params = VideoInfoParams()
        params.setSenderFrom("push")
        params.setFrom(from)
        var commonVideo = CommonVideo()
        commonVideo.setVideo_id(videoId)
        params.setCommonVideo(commonVideo)
        params.setVideoIdOpen(true)
        RxBus.get().post(OpenSmallVideoDetailEvent(params, ""))
    }

    /**
     * Same params as gotoSmallVideoDetailFragment; only the posted event differs, here
     * OpenVideoDetailEvent.
     */
    private fun gotoVideoDetailFragment(videoId: String, from: String?) {
        var params = VideoInfoParams()
        params.setSenderFrom("push")
        params.setFrom(from)
        var commonVideo = CommonVideo()
        commonVideo.setVideo_id(videoId)
        params.setCommonVideo(commonVideo)
        params.setVideoIdOpen(true)
        RxBus.get().post(OpenVideoDetailEvent(params, ""))
    }

    private fun changeStatusColor(event: ChangeStatusColorEvent) {
    }

    @Subscribe
    fun onChangeStatusColorEvent(event: ChangeStatusColorEvent) {
        changeStatusColor(event)
    }

    /**
     * Clearing needReleasePlayer before finish() keeps the shared KPlayerManager player alive
     * through the onDestroy this triggers.
     */
    @Subscribe
    fun onCloseMainActivityEvent(event: CloseMainActivityEvent) {
        needReleasePlayer = false
        finish()
    }

    /**
     * Permission results are also forwarded to the account manager with this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        accountManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
