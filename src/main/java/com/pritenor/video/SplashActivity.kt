/*
 * Shows a launch screen that opens MainActivity after at most five seconds unless an opening
 * advert takes over. onCreate posts that fallback on mHandler, then loadSplash asks AdRepository
 * for the advert JSON. handleOpeningAdInfo either hands a "none" advert to handleAdvert, which
 * loads its image with Glide and runs a countdown, or passes a "splash" advert to the system ad
 * SDK through WeakListener. Leaving goes through startActivityAndFinish, which clears mHandler's
 * pending runnables and the countdown before finishing. A tap on the advert image can instead open
 * a target built from the advert's targetStr.
 */
package com.pritenor.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.cpplugin.PluginManager
import com.pritenor.video.data.models.jsondata.common.CommonAdvert
import com.pritenor.video.data.models.jsondata.common.getParameter
import com.pritenor.video.data.repositories.AdRepository
import com.pritenor.video.events.SwitchTabEvent
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.util.ActivityAnalytics
import com.pritenor.video.util.AdClickListeners
import com.pritenor.video.util.EventTracker
import com.pritenor.video.util.JsonUtil
import com.pritenor.video.util.app.EventBus
import com.miui.ads.splash.MioPubManager
import com.miui.systemAdSolution.splashAd.IAdListener
import logging.core.Logger
import org.json.JSONObject
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity(), KodeinInjected {

    /**
     * Views are looked up once in initView, which onCreate calls before anything reads them.
     */
    private lateinit var mPreGroupView: View
    private lateinit var mSplashImageView: ImageView
    private lateinit var splashBgImageView: ImageView
    private lateinit var mMineContainer: FrameLayout
    private lateinit var mPreCountDownView: TextView
    private lateinit var mPreCloseView: TextView
    /**
     * Posts every delayed exit on the main thread; removeCallbacksAndMessages(null) on it drops
     * all pending exits at once.
     */
    private lateinit var mHandler: Handler

    /**
     * Stays null until handleAdvert runs, so a skip tracked before that reports a null advert.
     */
    private var mCurrentAd: CommonAdvert? = null
    /**
     * Created only when an advert image is ready; cancelled before leaving and in onDestroy so
     * onFinish cannot fire afterwards.
     */
    private var mAdCountDownTimer: CountDownTimer? = null

    override val injector = KodeinInjector()
    /**
     * Resolved lazily from injector, so it can be used only after inject(appKodein()) in onCreate.
     */
    private val adRepository: AdRepository by instance()
    val pluginManager: PluginManager by instance()

    private companion object {
        // Upper bound in milliseconds on how long the splash waits for an advert before moving on.
        val DEFAULT_SPLASH_LOAD_TIME = 5000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)

        initView()

        // Must run before loadSplash and pluginManager.init, because both lazily resolved
        // properties read from this injector.
        inject(appKodein())

        // Created on the main thread, so it runs posted work on the main looper; it must exist
        // before loadSplash, whose error path and WeakListener both use it.
        mHandler = Handler()
        // Fallback exit: if no advert path removes this runnable within 5000 ms, MainActivity
        // opens anyway.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                startMainActivity()
            }
        }, DEFAULT_SPLASH_LOAD_TIME)
        loadSplash()
        pluginManager.init(applicationContext, false)

    }

    private fun initView() {
        mMineContainer = findViewById(R.id.mineContainer) as FrameLayout
        mSplashImageView = findViewById(R.id.splashImageView) as ImageView
        mPreCountDownView = findViewById(R.id.adPreCountDownView) as TextView
        mPreGroupView = findViewById(R.id.adPreGroupView) as View
        // Hidden until an advert image is ready; onResourceReady makes it visible.
        mPreGroupView.visibility = View.INVISIBLE
        mPreCloseView = findViewById(R.id.adPreCloseView) as TextView
        splashBgImageView = findViewById(R.id.splashBgImageView) as ImageView
        splashBgImageView.setImageResource(R.drawable.splash_bg1)

        // Skip button: records the skip for the current advert, then leaves at once.
        mPreCloseView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsTracker.trackAdSkip(mCurrentAd)
                startMainActivity()
            }
        })
    }

    private fun startMainActivity() {
        // Takes the window out of forced fullscreen before the next screen shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivityAndFinish(intent)
    }

    // Holds the activity weakly so the ad callback does not keep it alive.
    class WeakListener(activity: SplashActivity, val advert: CommonAdvert) : IAdListener.Stub() {
        /**
         * Only a weak reference is kept; each callback checks get() for null and isFinishing()
         * before touching the activity.
         */
        val weakRef: WeakReference<SplashActivity>

        init {
            weakRef = WeakReference(activity)
        }

        /**
         * The thread name is logged because the SDK may call back off the main thread; the exit is
         * posted to mHandler so it runs on the main looper.
         */
        override fun onAdLoaded() {
            val thread = Thread.currentThread()
            Log.d("SplashActivity", "onAdLoaded " + thread.name)
            val activity = weakRef.get()
            if (activity != null) {
                if (!activity.isFinishing()) {
                    // Drops the 5000 ms fallback so it does not race the exit posted next.
                    activity.mHandler.removeCallbacksAndMessages(null)
                    activity.mHandler.post(object : Runnable {
                        override fun run() {
                            activity.startMainActivity()
                        }
                    })
                }
            }
        }

        /**
         * Does nothing with the activity, so the 5000 ms fallback posted in onCreate still decides
         * when the splash closes.
         */
        override fun onAdError() {
            val thread = Thread.currentThread()
            Log.d("SplashActivity", "onAdError " + thread.name)
            val activity = weakRef.get()
            if (activity != null) {
                if (!activity.isFinishing()) {

                }
            }
        }
    }

    private fun loadSplash() {

        // Runs on the schedulers from RxSchedulers; on success the JSON goes to
        // handleOpeningAdInfo, on error the splash waits one more second and then opens
        // MainActivity.
        adRepository.getOpeningAd()
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ t -> handleOpeningAdInfo(t) }, { t ->
                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            startMainActivity()
                        }
                    }, 1000L)
                })
    }

    /**
     * A null reply exits at once; so does any reply without data.open_ad.ad or whose first advert
     * has an emc_type other than "none" or "splash".
     */
    private fun handleOpeningAdInfo(jsonObject: JSONObject?) {
        if (null == jsonObject) {
            startMainActivity()
        } else {
            if (jsonObject!!.has("data") && jsonObject.optJSONObject("data").has("open_ad")) {
                val data = jsonObject.optJSONObject("data")
                val advObject = data.optJSONObject("open_ad")
                if (advObject.has("ad")) {
                    val arr = advObject.optJSONArray("ad")
                    // Only the first entry of the "ad" array is used.
                    val advert = JsonUtil.getInstance().fromJson(arr.get(0).toString(), CommonAdvert::class.java)
                    if (advert.emc_type == "none") {
                        handleAdvert(advert)
                        return
                    }
                    if (advert.emc_type == "splash") {
                        // The SDK now owns the flow; the 5000 ms fallback stays posted until
                        // onAdLoaded removes it.
                        MioPubManager.requestAd(applicationContext, WeakListener(this, advert))
                        return
                    }
                }
            }
            startMainActivity()
        }

    }

    /**
     * Stores the advert, starts loading its image, and sets the tap target right away, before the
     * image is ready.
     */
    private fun handleAdvert(ad: CommonAdvert) {
        mCurrentAd = ad
        val request = Glide.with(this)
                .load(ad.image_url)
                .crossFade(600)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?,
                                             isFirstResource: Boolean): Boolean {
                        // Returning false lets Glide do its default failure handling after the
                        // exit has begun.
                        startMainActivity()
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: String?,
                                                 target: Target<GlideDrawable>?,
                                                 isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        // Once the image shows, the advert's own duration replaces the 5000 ms
                        // fallback.
                        mHandler.removeCallbacksAndMessages(null)

                        AnalyticsTracker.trackAdShow(ad)

                        val vid = getVid(ad)
                        if (!TextUtils.isEmpty(vid)) {
                            val jsonObject = JSONObject().put("vid", vid) as JSONObject
                            AnalyticsTracker.trackEvent(this@SplashActivity, "show", "splash", jsonObject)
                        }

                        mPreGroupView.visibility = View.VISIBLE
                        if (ad.show_ignore) {
                            mPreCloseView.visibility = View.VISIBLE
                        } else {
                            mPreCloseView.visibility = View.GONE
                        }

                        if (ad.show_timer) {
                            mPreCountDownView.visibility = View.VISIBLE
                            mPreCountDownView.setText(getString(R.string.advertisment, ad.duration))
                        } else {
                            mPreCountDownView.visibility = View.GONE
                        }
                        // The countdown runs whether or not the timer text is visible; its
                        // onFinish is what leaves the splash.
                        startAdsCountDown(ad.duration)
                        return false
                    }
                })
        request.into(mSplashImageView)

        showMineAd(ad)
    }

    /*--------- 自有类型广告  begin ---------*/

    private fun showMineAd(ad: CommonAdvert) {
        val u = Uri.parse(ad.targetStr)
        val scheme = u.getScheme()
        val host = u.getHost()
        if (scheme == "mv" && host == "Video") {
            val vid = getParameter(u, "vid")
            if (!TextUtils.isEmpty(vid)) {
                mSplashImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val jsonObject = JSONObject().put("vid", vid) as JSONObject
                        AnalyticsTracker.trackEvent(this@SplashActivity, "click", "splash", jsonObject)

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        // The intent is limited to this app's package, so only this app's own
                        // activities can handle the play URI.
                        intent.setData(Uri.parse("videoapp://play?videoId=" + vid))
                        intent.setPackage(getPackageName())
                        startActivityAndFinish(intent)
                    }
                })
            }
        } else if (scheme == "videoapp") {
            if (host == "Launch") {
                mSplashImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        val page = getParameter(u, "page")
                        val from = getParameter(u, "from")
                        val sub = getParameter(u, "sub")
                        val intent = Intent()
                        val targetTabPre = "videoapp://main/view/tabHost?from="
                        val targetTabSub = "&targetTab=mineTab&sub="
                        if ("mine" == page) {
                            val key = targetTabPre + from + targetTabSub + sub
                            val data = if (sub == "task")
                                (targetTabPre + from + "&targetTab=taskTab")
                            else key
                            intent.data = Uri.parse(data)

                            EventBus.post(SwitchTabEvent(""))
                        } else {
                            // Any page other than "mine" opens MainActivity directly; from and
                            // page still travel as extras below.
                            intent.setClass(this@SplashActivity, MainActivity::class.java)

                            EventBus.post(SwitchTabEvent(""))
                        }
                        intent.putExtra("from", from)
                        intent.putExtra("page", page)
                        startActivityAndFinish(intent)
                    }
                })
            }
        } else {
            mSplashImageView.setOnClickListener(AdClickListeners.create(this, ad))
        }
    }

    /**
     * Clears every pending exit and the countdown first, so a queued runnable or onFinish cannot
     * start a second activity after this one.
     */
    private fun startActivityAndFinish(intent: Intent) {
        mHandler.removeCallbacksAndMessages(null)
        if (null != mAdCountDownTimer) {
            mAdCountDownTimer!!.cancel()
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun getVid(ad: CommonAdvert): String? {
        val u = Uri.parse(ad.targetStr)
        val scheme = u.getScheme()
        val host = u.getHost()
        if (scheme == "mv" && host == "Video") {
            return getParameter(u, "vid")
        }
        return null
    }

    private fun startAdsCountDown(adPlaySeconds: Int) {
        // Example: duration 5 gives a 5100 ms timer; 100 ms are added so the first tick still
        // shows the full seconds count.
        mAdCountDownTimer = object : CountDownTimer((adPlaySeconds * 1000 + 100).toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {
                Log.d("SplashActivity", "广告倒计时时间" + millisUntilFinished)
                // A tick with 3100 ms left shows 3100 / 1000 - 1 = 2; with integer division the
                // display counts down toward 0, and negative values are skipped.
                val i = (millisUntilFinished / 1000 - 1).toInt()
                if (i >= 0) {
                    mPreCountDownView.setText(getString(R.string.advertisment, i))
                }
            }

            override fun onFinish() {
                startMainActivity()
            }
        }
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer!!.start()
        }
    }

    /*--------- 自有类型广告  end ---------*/

    override fun onResume() {
        // Page start and end are reported to three trackers under the name "splash", paired with
        // onPause.
        super.onResume()
        com.hmt.analytics.AnalyticsAgent.onResume(this)
        ActivityAnalytics.onPageStart(this, "splash")
        EventTracker.onPageStart(this, "splash", "splash")
    }

    override fun onPause() {
        super.onPause()
        com.hmt.analytics.AnalyticsAgent.onPause(this)
        ActivityAnalytics.onPageEnd(this, "splash")
        EventTracker.onPageEnd(this, "splash", "splash")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and any posted exit so nothing touches this activity after it is
        // destroyed.
        if (null != mAdCountDownTimer) {
            mAdCountDownTimer!!.cancel()
        }
        mHandler.removeCallbacksAndMessages(null)
    }

}
