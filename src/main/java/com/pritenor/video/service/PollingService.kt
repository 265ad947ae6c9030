/*
 * Polls the server for comment and like counts while a user is logged in, starting 10 seconds
 * after the service is created and repeating every AppConfig.pollingInterval milliseconds. Each
 * response is parsed into the companion's shared counters and pushed as a NewsCountInfo through a
 * BehaviorSubject, which other code reads through observerPollingUpdate. The clear methods zero
 * one counter, recompute the total and re-emit. onDestroy cancels the timer, which ends all
 * polling.
 */
package com.pritenor.video.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.AppConfig
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.data.repositories.MainRepository
import java.util.Timer
import java.util.TimerTask
import rx.Observable
import rx.subjects.BehaviorSubject

class PollingService : Service(), KodeinInjected {

    override val injector = KodeinInjector()

    /**
     * The scheduled task runs on this Timer's own background thread, not the main thread.
     */
    private val timer: Timer by lazy { Timer() }
    private val userAccountManager : UserAccountManager by instance()
    private val mainRepository : MainRepository by instance()

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // Injection must happen before the timer is scheduled, because run() reads both injected
        // properties.
        inject(appKodein())

        // Periodically fetch the news counts while the user is logged in
        timer.schedule(object : TimerTask() {
            override fun run() {
                // If no user is logged in, this tick does nothing and the next tick checks again.
                if (userAccountManager.isLoggedIn) {
                    mainRepository.newsCount
                            .subscribe({ newsCount ->
                                TOTAL_COUNT = Integer.parseInt(newsCount.data.total_count)
                                COMMENT_COUNT = Integer.parseInt(newsCount.data.comment_count)
                                LIKE_COUNT = Integer.parseInt(newsCount.data.like_count)
                                // Emits the counts to every current subscriber and keeps them as
                                // the latest value for later subscribers.
                                newsObservable.onNext(NewsCountInfo(COMMENT_COUNT, LIKE_COUNT, TOTAL_COUNT))
                            }, { e ->
                                e.printStackTrace()
                            })
                }
            }
        }, 10000, AppConfig.pollingInterval)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    companion object {

        var TOTAL_COUNT = 0
        var COMMENT_COUNT = 0
        var LIKE_COUNT = 0

        /**
         * Created with no initial value, so subscribers receive nothing until the first poll or
         * clear call.
         */
        val newsObservable: BehaviorSubject<NewsCountInfo> = rx.lang.kotlin.BehaviorSubject()

        fun clearCommentInfo() {
            COMMENT_COUNT = 0
            // Example: comment 3, like 5, total 8 becomes 0, 5, 5.
            TOTAL_COUNT = LIKE_COUNT
            newsObservable.onNext(NewsCountInfo(COMMENT_COUNT, LIKE_COUNT, TOTAL_COUNT))
        }

        fun clearLikeInfo() {
            LIKE_COUNT = 0
            // Example: comment 3, like 5, total 8 becomes 3, 0, 3.
            TOTAL_COUNT = COMMENT_COUNT
            newsObservable.onNext(NewsCountInfo(COMMENT_COUNT, LIKE_COUNT, TOTAL_COUNT))
        }

        fun observerPollingUpdate() : Observable<NewsCountInfo> {
            return newsObservable
        }
    }
}
