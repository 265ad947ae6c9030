/*
 * Application entry point that builds the Kodein dependency graph and runs the app's startup
 * sequence. onCreate applies environment overrides, then sets up routing, debug logging, push, the
 * local database, analytics, user tokens, downloads and crash reporting, stamping StartupTracer
 * around several steps. Several steps are wrapped in Observable.create and subscribed on
 * RxSchedulers.io(), so they run on a background thread while onCreate carries on.
 * attachBaseContext and getBaseContext hand the context through CppPlugin, and the nested account
 * classes keep TokenStore in step with the signed-in user.
 */
package com.pritenor.video

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.pritenor.video.account.AccountInfo
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.account.UserAccountUpdateListener
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.base.Subscribers.DefaultSubscriber
import com.pritenor.video.cpplugin.CppPlugin
import com.pritenor.video.data.api.ApiConfig
import com.pritenor.video.data.db.DbCache
import com.pritenor.video.data.db.DbHistory
import com.pritenor.video.data.db.DbIsCommentLike
import com.pritenor.video.data.db.DbTabList
import com.pritenor.video.data.db.DbVideoList
import com.pritenor.video.di.DataModule
import com.pritenor.video.di.ManagerModule
import com.pritenor.video.di.RepositoryModule
import com.pritenor.video.di.SchedulerModule
import com.pritenor.video.di.ServiceModule
import com.pritenor.video.download.support.DownloadManager
import com.pritenor.video.invite.InviteRepository
import com.pritenor.video.manager.ConnectionManager
import com.pritenor.video.manager.StartupTracer
import com.pritenor.video.network.auth.TokenStore
import com.pritenor.video.push.PushManager
import com.pritenor.video.recommend.SessionRecord
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.ui.fragment.EnvConfigModel
import com.pritenor.video.upload.LogUploader
import com.pritenor.video.upload.Uploader
import com.pritenor.video.util.ActivityAnalytics
import com.pritenor.video.util.StatisticsUtils
import com.meituan.android.walle.WalleChannelReader
import com.sabres.ah
import com.sabres.aj
import com.squareup.leakcanary.LeakCanary
import io.fabric.sdk.android.Fabric
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.OkUrlFactory
import rx.Observable
import rx.Subscriber
import timber.log.Timber

class MainApp : Application(), KodeinAware {

    /**
     * Built lazily, so the graph only exists once something first reads kodein. The application
     * itself is bound both as Application and as a Context tagged "appContext", and the five
     * provider modules are then imported into the same graph.
     */
    override val kodein: Kodein by Kodein.lazy {
        bind<Application>() with instance(this@MainApp)
        bind<Context>("appContext") with instance(this@MainApp)
        import(DataModule.provide())
        import(SchedulerModule.provide())
        import(ServiceModule.provide())
        import(RepositoryModule.provide())
        import(ManagerModule.provide())
    }

    override fun onCreate() {
        super.onCreate()
        StartupTracer.instance().recordTimeStamp("Application onCreate start")
        // In the LeakCanary analyzer process, or when CppPlugin reports its channel open, onCreate
        // stops here. Only the start timestamp is recorded, and none of the setup below runs.
        if (LeakCanary.isInAnalyzerProcess(this) || CppPlugin.isChannelOpen(this)) {
            return
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Runs before every other setup step in onCreate, so any domain or flow-control override
        // is already applied when the later steps start.
        initConfig()
        ConnectionManager.startProbe(applicationContext)
        initARouter()
        initDebugTool()

        //初始化推送服务
        initPush()

        //初始化数据库
        initDBObject()

        //初始化统计
        initStatistics()

        //初始化用户数据
        initUserData()
        initFragmentation()
        initDownloader()
        InviteRepository.sync(this)
        initCrashlytics()
        StartupTracer.instance().recordTimeStamp("Application onCreate end")
    }

    private fun initARouter() {
        ARouter.init(this)
    }

    /**
     * Every caller of getBaseContext receives whatever CppPlugin.wrapContext returns for the real
     * base context, not the base context itself.
     */
    override fun getBaseContext(): Context? {
        return CppPlugin.wrapContext(this, super.getBaseContext())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install must run this early, before code that lives in secondary dex files is
        // loaded. It also comes before the CppPlugin hook.
        MultiDex.install(this)
        CppPlugin.attachBaseContext(this, base)
    }

    private fun initConfig() {
        // A domain read from EnvConfigModel only replaces the ApiConfig or SessionRecord value
        // when it is neither null nor empty. An empty string keeps the existing value. Flow
        // control is always set, whatever its value.
        val envConfig = EnvConfigModel(applicationContext)
        val baseDomain = envConfig.baseDomain
        if (!TextUtils.isEmpty(baseDomain)) {
            ApiConfig.setBaseDomain(baseDomain)
        }
        val userDomain = envConfig.userDomain
        if (!TextUtils.isEmpty(userDomain)) {
            ApiConfig.setUserDomain(userDomain)
        }
        AppConfig.setFlowControl(envConfig.flowControlStatus)
        val sessionDomain = envConfig.sessionDomain
        if (!TextUtils.isEmpty(sessionDomain)) {
            SessionRecord.setDomain(sessionDomain)
        }
    }

    private fun initFragmentation() {
    }

    /**
     * 初始化所有和 debug 相关的工作
     */
    private fun initDebugTool() {
        // The body runs only when subscribed, and then on an IO thread, so LeakCanary, both Timber
        // trees and the Uploader start after onCreate may already have moved on.
        Observable.create<Any> {
            LeakCanary.install(this@MainApp)
            // Two trees are planted, so each Timber call reaches both the upload tree and the
            // filtered debug tree.
            Timber.plant(LogToFileTree())
            Timber.plant(LogTree())
            Uploader(this@MainApp).start()
        }
                .subscribeOn(RxSchedulers.io())
                .subscribe(DefaultSubscriber())
    }

    /**
     * 初始化Crash捕捉工具
     */
    private fun initCrashlytics() {
        // Crashlytics is built with its core enabled and Fabric set to debuggable. This is the
        // last step of onCreate and runs on an IO thread.
        Observable.create<Any> {
            val crashlyticsKit = Crashlytics.Builder()
                    .core(CrashlyticsCore.Builder().disabled(false).build())
                    .build()
            Fabric.with(Fabric.Builder(this@MainApp)
                    .kits(crashlyticsKit)
                    .debuggable(true) // Enables Crashlytics debugger
                    .build())
        }
                .subscribeOn(RxSchedulers.io())
                .subscribe(DefaultSubscriber())
    }

    /**
     * 使用此方法提供一些告警信息，来避免一些适配问题
     */
    private fun enabledStrictMode() {
        StartupTracer.instance().recordTimeStamp("enableStrictMode start")
        // Both the thread and VM policies detect all checks and only log violations. They are
        // applied only on API level HONEYCOMB or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val builder = StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
            Timber.d("DEBUG: " + BuildConfig.DEBUG)
            Timber.d("DEBUG: " + BuildConfig.DEBUG)
            StrictMode.setThreadPolicy(builder.build())
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build())
        }
        StartupTracer.instance().recordTimeStamp("enableStrictMode end")
    }

    /**
     * 初始化Push服务
     */
    private fun initPush() {
        // The closing timestamp is taken right after subscribing, so this pair measures only
        // scheduling. The push init and token request themselves run later on an IO thread.
        StartupTracer.instance().recordTimeStamp("initPush start")
        val init = Observable.create<Any> {
            val client = PushManager.getInstance()
            client.init(applicationContext)
            PushManager.getInstance().getPushToken()
        }
        init.subscribeOn(RxSchedulers.io())
                .subscribe(DefaultSubscriber())
        StartupTracer.instance().recordTimeStamp("initPush end")
    }

    private fun initStatistics() {
        StartupTracer.instance().recordTimeStamp("initStatistics start")
        // 旧版本系统上让 URLConnection 走 OkHttp
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            val client = OkHttpClient()
            URL.setURLStreamHandlerFactory(OkUrlFactory(client))
        }
        // If Walle finds no channel in the APK, "standard" is used. The same channel string is
        // then passed to every analytics init below.
        val channel = WalleChannelReader.getChannel(applicationContext) ?: "standard"
        com.hmt.analytics.a.h(this, channel)
        com.hmt.analytics.a.l(this)
        StatisticsUtils.init(this@MainApp, channel)
        ActivityAnalytics.init(this@MainApp, channel)
        AnalyticsTracker.init(applicationContext)
        StartupTracer.instance().recordTimeStamp("initStatistics end")
    }

    private fun initDownloader() {
        val instance = DownloadManager.getInstance()
        instance.init(applicationContext)
    }

    private fun initDBObject() {
        StartupTracer.instance().recordTimeStamp("initDBObject start")
        //设置数据库模型
        aj.registerSubclass(DbTabList::class.java)
        aj.registerSubclass(DbVideoList::class.java)
        aj.registerSubclass(DbIsCommentLike::class.java)
        aj.registerSubclass(DbHistory::class.java)
        aj.registerSubclass(DbCache::class.java)
        ah.a(applicationContext)
        StartupTracer.instance().recordTimeStamp("initDBObject end")
    }

    private fun initUserData() {
        // This runs on the main thread and may trigger the lazy Kodein graph build. The token
        // loading itself runs on an IO thread through AccountLoader.
        val account = kodein.instance<UserAccountManager>()
        val observable = Observable.create<Boolean>(AccountLoader(account))
        observable.subscribeOn(RxSchedulers.io())
                .subscribe(DefaultSubscriber())
    }

    //我们自定义的一个crash上报错误日志工具
    inner class LogToFileTree : Timber.DebugTree() {
        /**
         * Each log call fetches LogUploader from Kodein and forwards the priority, tag and message
         * to it.
         */
        override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) {
            val logUploader = kodein.instance<LogUploader>()
            logUploader.upload(priority, tag!!, message!!)
        }
    }

    class LogTree : Timber.DebugTree() {
        /**
         * Every priority goes through the same AppConfig.isLoggable() switch, so this tree logs
         * either everything or nothing.
         */
        override fun isLoggable(priority: Int): Boolean {
            return AppConfig.isLoggable()
        }
    }

    private inner class AccountLoader internal constructor(private val accountManager: UserAccountManager) : Observable.OnSubscribe<Boolean> {

        /**
         * If an account is already signed in, its userId and access token are written to
         * TokenStore first. A listener is then registered so later account changes also reach
         * TokenStore. No value is emitted to the subscriber.
         */
        override fun call(subscriber: Subscriber<in Boolean>) {
            if (accountManager.accountInfo != null) {
                TokenStore.update(accountManager.accountInfo!!.userId, accountManager.accountInfo!!.accessToken)
            }
            val accountListener = AccountUpdateListener()
            accountManager.addAccountObserver(accountListener)
        }
    }

    private inner class AccountUpdateListener : UserAccountUpdateListener {

        /**
         * A non-null info writes its userId and token. A null info, such as after sign-out, clears
         * TokenStore by writing empty strings for both.
         */
        override fun onUserAccountUpdated(info: AccountInfo?) {
            if (info != null) {
                TokenStore.update(info.userId, info.accessToken)
            } else {
                TokenStore.update("", "")
            }
        }
    }
}
