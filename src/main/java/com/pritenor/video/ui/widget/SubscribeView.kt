/*
 * A TextView that works as a follow/unfollow toggle for one author. The caller passes the author
 * and a tab URL to setAuthorValue, which draws the starting state. A click either starts login or
 * asks AuthorRepository to subscribe or unsubscribe. The request runs through RxSchedulers.ioMain,
 * and its Boolean result updates the shared CommonAuthor's subscribed flag and sub_count and
 * redraws the view. On success it also records analytics and posts an AuthorSubscribeEvent, then
 * emits the author on one of two subjects that callers observe.
 */
package com.pritenor.video.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.repositories.AuthorRepository
import com.pritenor.video.events.AuthorSubscribeEvent
import com.pritenor.video.manager.SpManager
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.util.app.DensityUtil
import com.pritenor.video.util.app.EventBus
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import rx.Observable
import rx.functions.Action1
import rx.subjects.BehaviorSubject

/**
 * 描述: 自定义关注 View
 */
class SubscribeView : TextView, KodeinInjected {

    /**
     * The delegated properties below resolve from this injector, so they only work after inject
     * runs in init.
     */
    override val injector: KodeinInjector = KodeinInjector()

    private val userAccountManager: UserAccountManager by instance()
    private val authorRepo: AuthorRepository by instance()
    private val spManager: SpManager by instance()

    /**
     * BehaviorSubjects replay their latest author to late observers; this one carries unsubscribe
     * results and subjectSubscribe carries subscribe results.
     */
    private val subjectCancel: BehaviorSubject<CommonAuthor> = BehaviorSubject.create<CommonAuthor>()
    private val subjectSubscribe: BehaviorSubject<CommonAuthor> = BehaviorSubject.create<CommonAuthor>()

    /**
     * The result callbacks change this object in place, so whoever holds the same instance sees
     * the new subscribed and sub_count values.
     */
    var author: CommonAuthor? = null
    var tabUrl = ""

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        // Every constructor calls init, so injection finishes before the click handler can read
        // userAccountManager.
        inject(appKodein())
        onClick {
            if (!userAccountManager.isLoggedIn()) {
                // Login needs the view's context to be an Activity.
                userAccountManager.login(context as Activity)
            } else {
                if (author != null) {
                    // Only subscribed == 0 counts as not followed; any other value sends the click
                    // to unsubscribe.
                    if (author?.subscribed == 0) {
                        subscribeAuthor(author!!)
                    } else {
                        subscribeCancelAuthor(author!!)
                    }
                }
            }
        }
    }

    /**
     * 设置是否订阅了而该作者
     */
    fun setAuthorValue(author: CommonAuthor, tabUrl: String) {
        this.author = author
        this.tabUrl = tabUrl
        // This applies the same 0-means-unfollowed rule as the click handler, so the label matches
        // the action a click will take.
        if (author.subscribed == 0) {
            setTintImageResource(R.drawable.icon_subscribe)
        } else {
            setTintImageResource(R.drawable.icon_subscribe_already)
        }
    }

    /**
     * 观察取消订阅
     */
    fun observeSubscribeCancel(): Observable<CommonAuthor> = subjectCancel

    /**
     * 观察订阅
     */
    fun observeSubscribe(): Observable<CommonAuthor> = subjectSubscribe

    /**
     * 订阅作者
     */
    private fun subscribeAuthor(commonAuthor: CommonAuthor) {
        authorRepo.subscribe(commonAuthor)
                .compose(RxSchedulers.ioMain())
                .subscribe(Action1 { isSubscribed: Boolean ->
                    if (context != null) {
                        // On true the author becomes followed and the count rises, for example
                        // from 5 to 6; on false the flag goes back to 0.
                        if (isSubscribed) {
                            commonAuthor.subscribed = 1
                            commonAuthor.sub_count = commonAuthor.sub_count + 1
                            setTintImageResource(R.drawable.icon_subscribe_already)
                            AnalyticsTracker.trackSubscribe(context, tabUrl, commonAuthor.id, true)
                            EventBus.post(AuthorSubscribeEvent(commonAuthor))
                        } else {
                            commonAuthor.subscribed = 0
                            setTintImageResource(R.drawable.icon_subscribe)
                        }

                        // This emits after either branch, so observers get the author in its final
                        // state whether or not the request succeeded.
                        subjectSubscribe.onNext(commonAuthor)
                    }

                }, NoOpErrorAction)
    }

    /**
     * 取消订阅作者
     */
    private fun subscribeCancelAuthor(commonAuthor: CommonAuthor) {
        authorRepo.unsubscribe(commonAuthor)
                .compose(RxSchedulers.ioMain())
                .subscribe(Action1 { isSubscribed: Boolean ->
                    if (context != null) {
                        // For unsubscribe, a true result means the follow was removed.
                        if (isSubscribed) {
                            author?.subscribed=0
                            commonAuthor.subscribed = 0
                            // The guard keeps the count from going negative: 3 becomes 2, but 0
                            // stays 0.
                            if (commonAuthor.sub_count >= 1) {
                                commonAuthor.sub_count = commonAuthor.sub_count - 1
                            }
                            setTintImageResource(R.drawable.icon_subscribe)

                            AnalyticsTracker.trackSubscribe(context, tabUrl, commonAuthor.id, false)
                            EventBus.post(AuthorSubscribeEvent(commonAuthor))
                        } else {
                            // A false result keeps the author marked as followed.
                            commonAuthor.subscribed = 1
                            setTintImageResource(R.drawable.icon_subscribe_already)
                        }

                        // Like the subscribe path, this emits on both outcomes.
                        subjectCancel.onNext(commonAuthor)
                    }

                }, NoOpErrorAction2)
    }

    private fun setTintImageResource(resourceId: Int) {

        // Only icon_subscribe gives the unfollowed look; any other id gives the followed text and
        // color, with that id as the background.
        if(resourceId == R.drawable.icon_subscribe) {
            backgroundDrawable = context.resources.getDrawable(R.drawable.icon_subscribe)
            text = "关注"
            textSize = 13f
            textColor = context.resources.getColor(R.color.subscribeTextColor)
        } else {
            backgroundDrawable = context.resources.getDrawable(resourceId)
            text = "已关注"
            textSize = 13f
            textColor = context.resources.getColor(R.color.subscribeAlreadyTextColor)
        }

        // Padding is added only when the left padding is 0, so padding set in the layout is kept.
        // The default is 12dp horizontal and 4dp vertical.
        if (paddingLeft == 0) {
            val left = DensityUtil.dp2px(context, 12f)
            val top = DensityUtil.dp2px(context, 4f)
            val right = DensityUtil.dp2px(context, 12f)
            val bottom = DensityUtil.dp2px(context, 4f)

            setPadding(left, top, right, bottom)
        }
    }


    /**
     * This ignores the error, so a failed request changes neither the view nor the subjects.
     */
    private object NoOpErrorAction : Action1<Throwable> {
        override fun call(t: Throwable?) {
            // ignore
        }
    }

    /**
     * This is the same no-op handler, used for the unsubscribe request.
     */
    private object NoOpErrorAction2 : Action1<Throwable> {
        override fun call(t: Throwable?) {
            // ignore
        }
    }

}
