/*
 * A banner view that inflates the award layout, loads its background image and toggles a close
 * button from config values. Tapping it sends a tracking event, then either starts login or opens
 * the award web page. checkDailySignTask makes it visible when the daily sign status is 1, unless
 * the user closed it earlier the same day. Closing saves today's date through TaskViewModel, and
 * showDailySignTaskLayout compares against that date. A Timer fires SignRefreshTask repeatedly
 * from construction until the view is detached.
 */
package com.pritenor.video.ui.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import util.log.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.WebActivity
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.data.api.ApiConfig
import com.pritenor.video.data.models.jsondata.InspireCache
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.data.viewmodel.TaskViewModel
import com.pritenor.video.util.addTo
import com.pritenor.video.util.date.DateUtils
import java.util.Timer
import rx.Observable
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class AwardLayout @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            :LinearLayout(context, attrs, defStyleAttr), KodeinInjected{
    override val injector = KodeinInjector()
    /**
     * Resolved through injector, so it must not be read before inject(appKodein()) runs in init().
     */
    private val accountManager by injector.instance<UserAccountManager>()
    private lateinit var closeImage:ImageView
    private lateinit var backImage:ImageView
    /**
     * Properties and init blocks run in source order, so inspireCache, timer and
     * compositeSubscription are all set before init() uses them.
     */
    private val inspireCache:InspireCache
    private val timer = Timer()
    private val compositeSubscription = CompositeSubscription()
    private lateinit var taskViewModel: TaskViewModel
    private val configViewModel by injector.instance<ConfigViewModel>()

    init {
        inspireCache = InspireCache(context)
        init()
    }

    companion object {
        /**
         * 30000 ms, or 30 seconds, is used as both the first delay and the repeat period of
         * SignRefreshTask.
         */
        val SIGN_ANIM_OFFSET = 30000L
    }

    fun init(){
        // Must run first, because checkShowCloseImage below reads configViewModel and the click
        // handler reads accountManager.
        inject(appKodein())
        taskViewModel = TaskViewModel(context)
        // The layout is inflated without a parent and then added, so this view is the parent of
        // the inflated root.
        val layout = LayoutInflater.from(context).inflate(R.layout.task_award_layout,null,false)
        addView(layout)
        closeImage = layout.findViewById<ImageView>(R.id.closeImage)
        backImage = layout.findViewById<ImageView>(R.id.background)
        // Closing remembers today's date so the layout stays hidden for the rest of the day
        closeImage.setOnClickListener{
            visibility = View.GONE
            taskViewModel.saveCloseDate(DateUtils.formatDate(System.currentTimeMillis()))
        }
        // The tap handler is kept in a local lambda and invoked from the view's own click listener
        // below.
        val setOnClickListener = {
            val context = context
            AnalyticsTracker.trackEvent(context, "hongbao", "index")
            if (!accountManager.isLoggedIn()) {
                // A logged-out tap from a non-Activity context only sends the tracking event and
                // does nothing else.
                if (context is Activity) {
                    accountManager.login(context)
                }
            }else {
                val url = ApiConfig.awardPageUrl()
                val mIntent = WebActivity.newIntent(url, context)
                context.startActivity(mIntent)
            }
        }
        updateSignBackImage()
        checkShowCloseImage()
        this.setOnClickListener{
            setOnClickListener()
        }
        // The task runs on the Timer's own thread, first at 30 s and then every 30 s, until
        // timer.cancel() in onDetachedFromWindow.
        timer.schedule(SignRefreshTask(this), SIGN_ANIM_OFFSET, SIGN_ANIM_OFFSET)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A cancelled Timer cannot schedule again, so reattaching this view does not restart the
        // task.
        timer.cancel()
        compositeSubscription.a()
    }

    fun show(){
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun checkDailySignTask(){
        // Only status 1 calls showDailySignTaskLayout, and any other value leaves the current
        // visibility unchanged.
        configViewModel.taskDailySignStatus.a(RxSchedulers.toMainThread()).subscribe(Action1<Int> { status ->
            if (status == 1){
                showDailySignTaskLayout()
            }
        }, Action1<Throwable> { it.printStackTrace() })

    }

    private fun showDailySignTaskLayout() {
        Logger.log("task showDailySignTaskLayout..........")
        // With no saved close date, the layout is always shown. If both strings come from the same
        // calendar day they are equal and the layout is hidden; on a later day they differ and it
        // is shown.
        if (!TextUtils.isEmpty(taskViewModel.getCloseDate())){
            val today = DateUtils.formatDate(System.currentTimeMillis())
            if (today == taskViewModel.getCloseDate()){
                Logger.log("task showDailySignTaskLayout  today have show!!!")
                hide()
                return
            }
        }
        Logger.log("task showDailySignTaskLayout today have not show!!!")
        show()
    }


    private fun updateSignBackImage(){
        // The OnSubscribe body runs synchronously during subscribe on the calling thread, and the
        // emitted true is ignored.
        Observable.create(Observable.OnSubscribe<Boolean> { v ->
            if (!TextUtils.isEmpty(inspireCache.get())) {
                Logger.log("updateSignBackImage by cache......")
                Glide.with(context).load(inspireCache.get()).priority(Priority.HIGH).into(backImage)
            } else {
                Logger.log("updateSignBackImage by default......")
                Glide.with(context).load(R.drawable.sign_layout_back).priority(Priority.HIGH).into(backImage)
            }
            v.onNext(true)
            v.onCompleted()
        }).subscribe(Action1<Boolean> { }, Action1<Throwable> { it.printStackTrace() })
    }


    private fun checkShowCloseImage(){
        // The current flag sets the initial state, and later updates come from
        // observeSignCloseUpdate. An error hides the button. The subscription is stored in
        // compositeSubscription.
        if (configViewModel.showSignClose){
            closeImage.visibility = View.VISIBLE
        }
        else{
            closeImage.visibility = View.GONE
        }
        configViewModel.observeSignCloseUpdate().a(RxSchedulers.toMainThread()).subscribe(Action1<Boolean> { isShowClose  ->
            Logger.log("showCloseImage  " + isShowClose)
            if (isShowClose){
                closeImage.visibility = View.VISIBLE
            }
            else{
                closeImage.visibility = View.GONE
            }
        }, Action1<Throwable> {
            Logger.log("showCloseImage error")
            closeImage.visibility = View.GONE
        }).addTo(compositeSubscription)
    }
}
