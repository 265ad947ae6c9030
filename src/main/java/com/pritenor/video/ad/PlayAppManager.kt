/*
 * Tracks, per package name, where an advertised app stands in its download, install and launch
 * flow. startDownloadApp and launchApp each insert a status entry if none exists, then hand the
 * advert to the LandingPageManager instance with a DownloadCallback whose every event overwrites
 * that entry's state. queryAppStatus reads the shared map and, when an entry is missing or claims
 * an install that the device no longer has, answers from PackageUtils.isAppInstalled instead.
 * Nothing in this class removes an entry, so a package keeps its last state for the life of the
 * manager.
 */
package com.pritenor.video.ad

import android.content.Context
import android.text.TextUtils
import log.ad.AdLogger
import com.pritenor.video.ad.solution.AppDownloadTask
import com.pritenor.video.ad.solution.DownloadCallback
import com.pritenor.video.ad.solution.LandingPageManager
import com.pritenor.video.data.models.jsondata.common.CommonAdvert
import com.pritenor.video.util.PackageUtils
import java.util.concurrent.ConcurrentHashMap

class PlayAppManager(val context: Context) {
    private val installManager = LandingPageManager.getInstance()

    /**
     * Keyed by the advert's target package name. The values are mutable and queryAppStatus hands
     * them out directly, so callers see later callback updates.
     */
    private val adRunningPool: ConcurrentHashMap<String, AppStatus> = ConcurrentHashMap()

    /**
     * Starts a download only when the package is not already mid-flow. A rerun after a failure, or
     * after the app has gone from the device, restarts the entry at APP_DOWNLOAD_START.
     */
    fun startDownloadApp(ad: CommonAdvert) {
        AdLogger.log("startDownloadApp: ${ad.title}")
        val packageName = ad.target.packageName
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        if (!adRunningPool.containsKey(packageName)) {
            adRunningPool[packageName!!] = AppStatus(State.APP_DOWNLOAD_START)
        } else {
            // 已在下载或安装流程中时不重复处理
            if (adRunningPool[packageName]!!.isAtLeast(State.APP_DOWNLOAD_START)
                    && adRunningPool[packageName]!!.isNotYet(State.APP_INSTALL_SUCCESS)
                    && adRunningPool[packageName]!!.currentState != State.APP_DOWNLOAD_FAIL
                    && adRunningPool[packageName]!!.currentState != State.APP_INSTALL_FAIL) {
                // Reached for APP_DOWNLOAD_START, APP_DOWNLOADING, APP_DOWNLOAD_SUCCESS and
                // APP_INSTALL_START: the states between the two bounds in declaration order, minus
                // the two failures.
                return
            }
            // If the app is installed, an old state such as APP_INSTALL_SUCCESS or APP_LAUNCH_FAIL
            // is kept, and only the callbacks below move it on.
            if (!PackageUtils.isAppInstalled(context, packageName!!)) { // 当成第一次下载
                adRunningPool[packageName]!!.currentState = State.APP_DOWNLOAD_START
            }
        }

        // Tracking comes after the duplicate guard, so a blocked repeat call is not tracked.
        AdTracker.track(ad)
        // Each callback writes with a safe call, so an event for a package with no entry is
        // ignored rather than creating one. The callbacks capture packageName, so they update the
        // entry this call checked.
        val tag = AppDownloadTask(context, null, ad, object : DownloadCallback() {
            override fun onDownloadStart() {
                super.onDownloadStart()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_START
            }

            override fun onDownloading(progress: Int) {
                super.onDownloading(progress)
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOADING
                adRunningPool[packageName]?.progress = progress
            }

            override fun onDownloadFail() {
                super.onDownloadFail()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_FAIL
            }

            override fun onDownloadSuccess() {
                super.onDownloadSuccess()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_SUCCESS
            }

            override fun onInstallStart() {
                super.onInstallStart()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_START
            }

            override fun onInstallSuccess() {
                super.onInstallSuccess()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_SUCCESS
            }

            override fun onInstallFail() {
                super.onInstallFail()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_FAIL
            }

            override fun onLaunchSuccess() {
                super.onLaunchSuccess()
                adRunningPool[packageName]?.currentState = State.APP_LAUNCH_SUCCESS
            }

            override fun onLaunchFail() {
                super.onLaunchFail()
                adRunningPool[packageName]?.currentState = State.APP_LAUNCH_FAIL
            }
        })
        // auto_launch defaults to false and cancelable defaults to true when the target has no
        // intenter. The last argument is passed as false.
        installManager.downloadApp(ad, tag, ad.target.intenter?.auto_launch ?: false, ad.target.intenter?.cancelable ?: true, false)
    }

    /**
     * Unlike startDownloadApp, this method has no duplicate guard: tracking always happens, and an
     * existing entry keeps its state until a callback overwrites it.
     */
    fun launchApp(advert: CommonAdvert) {
        AdLogger.log("launchApp: ${advert.title}")
        val packageName = advert.target.packageName
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        AdTracker.track(advert)
        if (!adRunningPool.containsKey(packageName)) {
            adRunningPool[packageName!!] = AppStatus(State.APP_LAUNCH_START)
        }
        // The callback maps events to states exactly as in startDownloadApp, so both entry points
        // write the same states into the pool.
        installManager.launchApp(context, advert, advert.target.intenter?.auto_launch
                ?: false, advert.target.intenter?.cancelable
                ?: true, callback = object : DownloadCallback() {
            override fun onDownloadStart() {
                super.onDownloadStart()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_START
            }

            override fun onDownloading(progress: Int) {
                super.onDownloading(progress)
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOADING
                adRunningPool[packageName]?.progress = progress
            }

            override fun onDownloadFail() {
                super.onDownloadFail()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_FAIL
            }

            override fun onDownloadSuccess() {
                super.onDownloadSuccess()
                adRunningPool[packageName]?.currentState = State.APP_DOWNLOAD_SUCCESS
            }

            override fun onInstallStart() {
                super.onInstallStart()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_START
            }

            override fun onInstallSuccess() {
                super.onInstallSuccess()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_SUCCESS
            }

            override fun onInstallFail() {
                super.onInstallFail()
                adRunningPool[packageName]?.currentState = State.APP_INSTALL_FAIL
            }

            override fun onLaunchSuccess() {
                super.onLaunchSuccess()
                adRunningPool[packageName]?.currentState = State.APP_LAUNCH_SUCCESS
            }

            override fun onLaunchFail() {
                super.onLaunchFail()
                adRunningPool[packageName]?.currentState = State.APP_LAUNCH_FAIL
            }
        })
    }

    /**
     * Without an entry, this returns a fresh status built from the installed check, and that
     * status is not stored in the map.
     */
    fun queryAppStatus(packageName: String): AppStatus {
        val status: AppStatus
        if (!adRunningPool.containsKey(packageName)) {
            if (PackageUtils.isAppInstalled(context, packageName)) {
                status = AppStatus(State.APP_INSTALLED)
            } else {
                status = AppStatus(State.APP_NOT_INSTALL)
            }
        } else {
            // Covers APP_INSTALL_SUCCESS, APP_INSTALLED, APP_LAUNCH_START and APP_LAUNCH_FAIL. If
            // the app has since been removed, the caller gets a new APP_NOT_INSTALL status while
            // the pool entry stays unchanged.
            if (adRunningPool[packageName]!!.isAtLeast(State.APP_INSTALL_SUCCESS)
                    && adRunningPool[packageName]!!.isNotYet(State.APP_LAUNCH_SUCCESS)
                    && !PackageUtils.isAppInstalled(context, packageName)) {
                status = AppStatus(State.APP_NOT_INSTALL)
            } else {
                // Returns the live map entry, not a copy.
                status = adRunningPool[packageName]!!
            }
        }
        AdLogger.log("queryAppStatus: $packageName ${status.currentState}")
        return status
    }

    /**
     * Comparisons in AppStatus use declaration order, so moving a constant changes which states
     * the guards above accept. For example, APP_DOWNLOAD_FAIL sits between APP_DOWNLOADING and
     * APP_DOWNLOAD_SUCCESS, so the download guard has to exclude it by name.
     */
    enum class State(val value: String) {
        APP_NOT_INSTALL("app_not_install"),
        APP_DOWNLOAD_START("app_download_start"),
        APP_DOWNLOADING("app_downloading"),
        APP_DOWNLOAD_FAIL("app_download_fail"),
        APP_DOWNLOAD_SUCCESS("app_download_success"),
        APP_INSTALL_START("app_install_start"),
        APP_INSTALL_FAIL("app_install_fail"),
        APP_INSTALL_SUCCESS("app_install_success"),
        APP_INSTALLED("app_installed"),
        APP_LAUNCH_START("app_launch_start"),
        APP_LAUNCH_FAIL("app_launch_fail"),
        APP_LAUNCH_SUCCESS("app_launch_success")
    }

    inner class AppStatus(var currentState: State) {
        /**
         * Set only by onDownloading. It stays 0 for statuses created elsewhere and keeps its last
         * value after the state moves on.
         */
        var progress: Int = 0

        /**
         * Compares by ordinal. With currentState APP_DOWNLOADING, isAtLeast(APP_DOWNLOAD_START) is
         * true and isNotYet(APP_INSTALL_SUCCESS) is also true.
         */
        fun isAtLeast(state: State): Boolean {
            return currentState >= state
        }

        fun isNotYet(state: State): Boolean {
            return currentState < state
        }
    }
}
