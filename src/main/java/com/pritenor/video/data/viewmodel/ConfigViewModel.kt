/*
 * Keeps remote configuration in memory and hands it to callers either as Observables or through
 * plain getters that fall back to defaults. initConfig starts loading the CP, task and launch
 * configs. Their results land in the three nullable cache fields, and destroyConfig clears those
 * fields so that later calls reload them. The launch config result is also pushed into two
 * BehaviorSubjects that views read through observeSignCloseUpdate and observePullImageUpdate.
 * Every getter returns a default while its cache is still null, so getters can be called before
 * any load finishes.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import android.text.TextUtils
import b.a.c
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.schedulers.RxSchedulers
import com.pritenor.video.data.models.jsondata.AdConfInfo
import com.pritenor.video.data.models.jsondata.ConfigInfo
import com.pritenor.video.data.models.jsondata.CpConfInfo
import com.pritenor.video.data.models.jsondata.CpInfo
import com.pritenor.video.data.models.jsondata.InspireCache
import com.pritenor.video.data.models.jsondata.TaskConfigInfo
import com.pritenor.video.data.repositories.BonusRepository
import com.pritenor.video.data.repositories.MainRepository
import com.pritenor.video.util.ViewVisibility
import rx.Observable
import rx.lang.kotlin.l
import rx.subjects.BehaviorSubject

class ConfigViewModel(val context: Context) : BaseViewModel(context) {

    private val mainRepository: MainRepository by injector.a().c(object : TypeReference<MainRepository>() {}, null)
    private val bonusRepository: BonusRepository by injector.a().c(object : TypeReference<BonusRepository>() {}, null)
    /**
     * Cached configs. Null means the config is not loaded yet or was cleared by destroyConfig.
     */
    private var cpConfInfo: CpConfInfo? = null
    private var configInfo: ConfigInfo? = null
    private var taskConfigInfo: TaskConfigInfo? = null
    /**
     * The pull image URL and the sign close flag from the launch config. As BehaviorSubjects, they
     * replay the latest value to views that subscribe after the load.
     */
    private var pullImageSubject: BehaviorSubject<String> = l.a()
    private var signCloseSubject: BehaviorSubject<Boolean> = l.a()

    fun initConfig() {
        // New subjects are created on each init, so values from an earlier session are not
        // replayed. Views must get the subjects through the observe methods after this call,
        // because references taken earlier point at the old subjects.
        pullImageSubject = l.a()
        signCloseSubject = l.a()
        // Here the CP config result is only stored in cpConfInfo; both handlers passed are empty.
        observeCpConfig().b({ }, { })
        observeTaskConfig()
        observeLaunchConfig()
    }

    fun destroyConfig() {
        // Only the caches are cleared. The subjects keep their last values until the next
        // initConfig.
        cpConfInfo = null
        configInfo = null
        taskConfigInfo = null
    }

    fun observeAdConfig(vid: String): Observable<AdConfInfo> {
        return mainRepository.getAdConfig(vid)
    }

    fun observeCpConfig(): Observable<CpConfInfo> {
        return Observable.create { subscriber ->
            // the cached config is reused until its over_time (in seconds) has passed
            if (cpConfInfo == null || System.currentTimeMillis() / 1000 > cpConfInfo!!.data.over_time) {
                mainRepository.getCpConfig().t { it ->
                    if (it?.data != null)
                        // Stamps the expiry as now plus expire seconds. For example, a load at
                        // second 1,000,000 with expire 3600 gives over_time 1,003,600.
                        it.data.over_time = System.currentTimeMillis() / 1000 + it.data.expire
                    it
                }.a(RxSchedulers.defaultScheduler())
                        .b({ info ->
                            cpConfInfo = info
                            // enable == 0 turns the CP config off. The info is still cached, but
                            // subscribers get null, the same value the second handler emits, so
                            // every subscriber must accept null.
                            if (cpConfInfo != null && cpConfInfo!!.data.enable == 0) {
                                subscriber.onNext(null)
                                subscriber.onCompleted()
                            } else {
                                subscriber.onNext(cpConfInfo)
                                subscriber.onCompleted()
                            }
                        }, {
                            subscriber.onNext(null)
                            subscriber.onCompleted()
                        })
            } else {
                // A cache hit emits at once, without a repository call.
                subscriber.onNext(cpConfInfo)
                subscriber.onCompleted()
            }
        }
    }

    private fun observeLaunchConfig() {
        // The launch config loads only while the cache is empty. Calling initConfig again while
        // configInfo is set reloads nothing and emits nothing into the newly created subjects.
        if (configInfo == null)
            mainRepository.getLaunchConfig()
                    .a(RxSchedulers.defaultScheduler())
                    .b({ info ->
                        configInfo = info

                        if (configInfo != null) {
                            val config = configInfo!!
                            cacheRedPacketImg(config.data.inspire_config.red_packet_img)
                            // Any nonzero show_close means the close control is shown.
                            signCloseSubject.onNext(config.data.inspire_config.show_close != 0)
                            pullImageSubject.onNext(config.data.image.url)
                        } else {
                            // With no config, views get false and an empty URL, so they always
                            // receive a value.
                            signCloseSubject.onNext(false)
                            pullImageSubject.onNext("")
                        }

                        // The exposure rate is passed to ViewVisibility as soon as the config
                        // arrives, so getExposureRate and ViewVisibility agree.
                        configInfo?.let { ViewVisibility.setExposureRate(it.data.exposure_rate.value) }

                    }, {
                        signCloseSubject.onNext(false)
                        pullImageSubject.onNext("")
                    })

    }

    private fun cacheRedPacketImg(cacheUrl: String?) {
        val inspireCache = InspireCache(context)
        c.c("cacheRedPacketImg....  $cacheUrl  ${inspireCache.getSignUrl()}")
        // A null or empty URL is skipped, and the existing cached image is left as it was.
        if (!TextUtils.isEmpty(cacheUrl)) {
            c.c("cacheRedPacketImg.... cache......")
            inspireCache.cache(cacheUrl!!)
        }
    }

    private fun observeTaskConfig() {
        if (taskConfigInfo == null) {
            bonusRepository.getTaskConfig()
                    .a(RxSchedulers.defaultScheduler())
                    .b({ info ->
                        taskConfigInfo = info
                        c.c("task signTask: ${info.data.daily_sign_status}  watchTask: ${info.data.video_watch_status}  shareTask: ${info.data.video_share_status}  commentTask: ${info.data.comment_send_status}  minComment: ${info.data.min_comment_word_count}  watchRate: ${info.data.watch_time_rate}  watchDuration: ${info.data.watch_time_duration}")
                    }, {
                    })

        }
    }

    fun observeSignCloseUpdate(): Observable<Boolean> {
        return signCloseSubject
    }

    fun observePullImageUpdate(): Observable<String> {
        return pullImageSubject
    }

    fun getCpInfo(cp: String, cpConfInfo: CpConfInfo): CpInfo? {
        // Linear search that returns the first entry whose id equals cp, or null if there is none.
        for (i in 0 until cpConfInfo.data.cp_list.size) {
            if (cp == cpConfInfo.data.cp_list[i].id)
                return cpConfInfo.data.cp_list[i]
        }
        return null
    }

    fun getTopPullImage(): String? {
        return configInfo?.data?.image?.url
    }

    fun getTaskWatchTimeRate(): Int {
        // Rates outside 0 to 100 are ignored. A stored 150 yields DEFAULT_WATCH_TIME_RATE, while 0
        // is kept as 0.
        return if (taskConfigInfo != null && (taskConfigInfo!!.data.watch_time_rate in 0..100))
            taskConfigInfo!!.data.watch_time_rate
        else
            TaskConfigInfo.DEFAULT_WATCH_TIME_RATE
    }

    fun getTaskWatchTimeDuration(): Int {
        // -1 signals that no task config is loaded.
        return if (taskConfigInfo != null)
            taskConfigInfo!!.data.watch_time_duration
        else
            -1
    }

    fun getTaskMinCommentWordCount(): Int {
        // A stored 0 counts as unset and yields MIN_COMMENT_WORD_COUNT.
        return if (taskConfigInfo != null && taskConfigInfo!!.data.min_comment_word_count != 0)
            taskConfigInfo!!.data.min_comment_word_count
        else
            TaskConfigInfo.MIN_COMMENT_WORD_COUNT
    }

    fun getTaskDailySignStatus(): Observable<Int> {
        try {
            // A cached status is emitted right away. Otherwise the task config is fetched, stored
            // for later calls, and its status is emitted. If the fetch fails, 1 is emitted.
            return if (taskConfigInfo != null) {
                c.c("task getTaskDailySignStatus normal.......")
                Observable.create { subscriber ->
                    subscriber.onNext(taskConfigInfo!!.data.daily_sign_status)
                    subscriber.onCompleted()
                }
            } else {
                c.c("task getTaskDailySignStatus network.........")
                Observable.create { subscriber ->
                    bonusRepository.getTaskConfig()
                            .a(RxSchedulers.defaultScheduler())
                            .b({ info ->
                                c.c("task getTaskDailySignStatus network success......")
                                taskConfigInfo = info
                                subscriber.onNext(info.data.daily_sign_status)
                                subscriber.onCompleted()
                            }, {
                                c.c("task getTaskDailySignStatus network error......")
                                subscriber.onNext(1)
                                subscriber.onCompleted()
                            })
                }
            }
        } catch (ee: Exception) {
            c.c("task getTaskDailySignStatus network catch......")
            ee.printStackTrace()
            return Observable.create { subscriber ->
                subscriber.onNext(1)
                subscriber.onCompleted()
            }
        }
    }

    fun getTaskVideoWatchStatus(): Int {

        // Like the other status getters, this returns 1 until the task config is loaded.
        return if (taskConfigInfo != null)
            taskConfigInfo!!.data.video_watch_status
        else
            1
    }

    fun getPushTaskStatus(): Int {
        return if (taskConfigInfo != null)
            taskConfigInfo!!.data.push_read_status
        else
            1
    }

    fun getTaskVideoShareStatus(): Int {
        return if (taskConfigInfo != null)
            taskConfigInfo!!.data.video_share_status
        else
            1
    }

    fun getTaskCommentSendStatus() = if (taskConfigInfo != null)
        taskConfigInfo!!.data.comment_send_status
    else
        1

    fun getShowSignClose(): Boolean {
        // False until the launch config is loaded.
        return configInfo != null && configInfo!!.data.inspire_config.show_close != 0
    }

    fun getExposureRate(): Float {
        // 1f until the launch config is loaded, matching the value given to ViewVisibility before
        // any load.
        return if (configInfo != null)
            configInfo!!.data.exposure_rate.value
        else
            1f
    }

    fun enabledSessionReport(): Boolean {
        // Session reporting counts as enabled until the config is loaded. After loading, only a
        // value of 1 enables it.
        return configInfo == null || configInfo!!.data.session_report.value == 1
    }
}
