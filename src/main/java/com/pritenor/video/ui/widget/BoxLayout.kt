/*
 * Shows a reward-box button in one of two looks, open or counting down, and sends each tap to
 * analytics and to a listener based on the current look. Callers set the listener, then call
 * checkBoxTask. Logged-out users get the open look directly. For logged-in users, the status
 * fetched from bonusRepository makes operateBox hide the view, open it, or start a per-second
 * countdown held in lastTime. Detaching clears the fetches and stops the timer.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.analytics.Analytics
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.schedulers.AppSchedulers
import com.pritenor.video.data.models.jsondata.BoxStatus
import com.pritenor.video.data.repositories.BonusRepository
import com.pritenor.video.util.RxUtils
import app.log.AdLogger
import org.jetbrains.anko.onClick
import org.json.JSONObject
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class BoxLayout : LinearLayout, KodeinInjected {

    override val injector = KodeinInjector()

    private var boxLayoutListener: BoxLayoutListener? = null
    /**
     * Holds the status-fetch subscriptions from checkBoxTask so onDetachedFromWindow can clear
     * them together; the countdown timer is kept apart in subscription.
     */
    private val compositeSubscription: CompositeSubscription = CompositeSubscription()

    private val accountManager: UserAccountManager by instance()

    private val bonusRepository: BonusRepository by instance()

    private lateinit var boxTextView: TextView

    /**
     * The one-second countdown interval; operateBox calls cancelTimer before replacing it, so the
     * previous interval is stopped first.
     */
    private var subscription: Subscription? = null

    /**
     * Read by the click handler to pick the analytics status and the listener callback; only
     * setBoxOpen and setBoxCountDown change it.
     */
    private var viewStatus = VIEW_STATUS_OPEN

    /**
     * Seconds left in the countdown; cancelTimer sets it to -1, and a tick that finds it no longer
     * positive switches to the open look.
     */
    private var lastTime = -1
    companion object {
        val TIMER_PERIOD_TIME = 1000L

        val VIEW_STATUS_OPEN = 0
        val VIEW_STATUS_COUNTDOWN = 1

        val TEXT_COLOR_YELLOW = "#FFFA00"
        val TEXT_COLOR_WHITE = "#FFFFFF"
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 初始化
     */
    fun init() {
        // Must run before anything reads accountManager or bonusRepository, since both are
        // delegated to the injector.
        inject(appKodein())
        // Inflated with no parent and then added, so the layout root becomes a child of this
        // LinearLayout.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.task_box_layout, null, false)
        addView(view)
        boxTextView = view.findViewById(R.id.boxTextView) as TextView

        // The map and the JSON carry the same status; if viewStatus matched neither constant, both
        // would be sent empty and no callback would fire.
        onClick {
            val eventStr: HashMap<String, String> = HashMap()
            val bossJson = JSONObject()
            if (viewStatus == VIEW_STATUS_OPEN) {
                eventStr.put("status", "open")
                bossJson.put("status", "open")
            } else if (viewStatus == VIEW_STATUS_COUNTDOWN) {
                eventStr.put("status", "countdown")
                bossJson.put("status", "countdown")
            }
            Analytics.trackEvent(context, "box", "index", eventStr)
            Analytics.trackEvent(context, "box", "index", bossJson)
            if (viewStatus == VIEW_STATUS_OPEN) {
                boxLayoutListener?.onBoxOpen()
            } else if (viewStatus == VIEW_STATUS_COUNTDOWN) {
                boxLayoutListener?.onBoxCountdown()
            }
        }
    }

    /**
     * 与window 脱离
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeSubscription.clear()
        cancelTimer()
    }

    /**
     * 设置回调
     */
    fun setBoxLayoutListener(boxLayoutListener: BoxLayoutListener) {
        this.boxLayoutListener = boxLayoutListener
    }

    /**
     * 获取对于的宝箱任务
     */
    fun checkBoxTask() {

        // Logged-out users skip the request and are shown the open look.
        if (!accountManager.isLoggedIn()) {
            AdLogger.debug("box 当前用户未登录，宝箱显示默认状态......")
            cancelTimer()
            setBoxOpen()
        } else {
            // On error the timer is stopped and the view hidden rather than left in its previous
            // look.
            val subscription = bonusRepository.getBoxStatus()
                    .compose(AppSchedulers.main())
                    .subscribe({ status ->
                        AdLogger.debug("box 获取宝箱状态成功.......")
                        operateBox(status)
                    }, { error ->
                        AdLogger.debug("box 获取宝箱状态异常......")
                        cancelTimer()
                        hide()
                    })
            RxUtils.addToComposite(subscription, compositeSubscription)
        }
    }

    /**
     * 处理宝箱
     */
    private fun operateBox(status: BoxStatus) {
        try {
            // Checked in order: box_status other than 1 hides, then status equal to 1 hides,
            // otherwise the box is shown open or counting down.
            if (status.data.box_status != 1) {
                AdLogger.debug("box 宝箱任务状态下线.....")
                cancelTimer()
                hide()
            } else if (status.data.status == 1) {
                AdLogger.debug("box 宝箱任务已完成.....")
                cancelTimer()
                hide()
            } else {
                AdLogger.debug("box 宝箱任务未完成........")
                show()
                // Example: next_time 90 sets lastTime to 90; the first tick a second later shows
                // 01:30, later ticks count to 00:01, and the next tick sees 0 and opens the box.
                if (status.data.next_time > 0) {
                    AdLogger.debug("box 宝箱设置倒计时状态......")
                    cancelTimer()
                    setBoxCountDown()

                    lastTime = status.data.next_time
                    // Ticks are observed on the main thread, so boxTextView and lastTime are
                    // touched there.
                    subscription = Observable.interval(TIMER_PERIOD_TIME, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                AdLogger.debug("#######  BoxLayout timer.......")
                                if (lastTime > 0) {
                                    boxTextView.text = parserTime2Str(lastTime)
                                    lastTime--
                                } else {
                                    cancelTimer()
                                    setBoxOpen()
                                }
                            }, { })
                } else {
                    AdLogger.debug("box 宝箱设置开启状态......")
                    setBoxOpen()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示宝箱
     */
    fun show() {
        setVisibility(VISIBLE)
    }

    /**
     * 隐藏宝箱
     */
    fun hide() {
        setVisibility(GONE)
    }

    /**
     * 取消定时器
     */
    private fun cancelTimer() {
        // Does nothing to the timer when none has been started, since subscription is then null.
        subscription?.unsubscribe()
        lastTime = -1
    }

    /**
     * 设置宝箱开启状态
     */
    private fun setBoxOpen() {
        show()
        viewStatus = VIEW_STATUS_OPEN
        boxTextView.text = context.resources.getString(R.string.task_box_open_title)
        boxTextView.setTextColor(Color.parseColor(TEXT_COLOR_YELLOW))
        boxTextView.setBackgroundResource(R.drawable.box_text_back1)
    }

    /**
     * 设置宝箱倒计时状态
     */
    private fun setBoxCountDown() {
        // Leaves the text as it was; the first timer tick writes the remaining time a second
        // later.
        show()
        viewStatus = VIEW_STATUS_COUNTDOWN
        boxTextView.setTextColor(Color.parseColor(TEXT_COLOR_WHITE))
        boxTextView.setBackgroundResource(R.drawable.box_text_back2)
    }

    /**
     * 将秒转化为mm:ss的形式
     */
    private fun parserTime2Str(time: Int): String {
        try {
            // Example: 125 seconds gives m=2, s=5 and "02:05"; minutes above 99 keep all digits,
            // so 6000 gives "100:00".
            val m = time/60
            val s = time % 60
            val sBuilder = StringBuffer()
            if (m < 10) {
                sBuilder.append("0")
                        .append(m)
            } else {
                sBuilder.append(m)
            }

            sBuilder.append(":")

            if (s < 10) {
                sBuilder.append("0")
                        .append(s)
            } else {
                sBuilder.append(s)
            }

            return sBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when formatting throws, leaving an empty label.
        return ""
    }

}
