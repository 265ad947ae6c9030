package com.pritenor.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils

import logging.log.Logger

import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.cpplugin.PluginManager
import com.pritenor.video.events.SwitchTabEvent
import com.pritenor.video.util.app.AppEventBus
import com.pritenor.video.util.ActivityAnalytics
import com.pritenor.video.util.EventTracker

import rx.schedulers.Schedulers

class EntryActivity : BaseActivity(), KodeinInjected {

    override val injector = KodeinInjector()
    val pluginManager: PluginManager by injector.instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.info("EntryActivity.onCreate: %s", savedInstanceState)
        // Must run before pluginManager is read, because that property is resolved through
        // injector.
        inject(appKodein())
        pluginManager.init(applicationContext, true)

        // Handled links have already called finish in their handler, so this covers a missing data
        // URI, another scheme or an unknown host.
        if (!handleIntent(intent)) {
            finish()
        }
    }

    // Only pritenor:// links with the "play" or "launch" host are handled
    private fun handleIntent(intent: Intent?): Boolean {
        // A null intent or an intent without data skips this block and reaches return false.
        intent?.data?.let {
            val scheme = it.scheme
            val host = it.host
            if (!TextUtils.equals(scheme, "pritenor")) {
                return false
            }
            // 提取mimd参数存储本地
            handleMimd(intent)

            // Any pritenor link stores mimd, even one whose host is neither "play" nor "launch" and
            // so returns false.
            if (TextUtils.equals(host, "play")) {
                return handlePlay(it)
            } else if (TextUtils.equals(host, "launch")) {
                return handleLaunch(it)
            }
        }

        return false
    }

    private fun handleMimd(intent: Intent) {
        rx.e_2.a {
            subscriber: rx.l<in Any>? ->
            val mimd = intent.getStringExtra("mimd")
            // A missing or empty mimd extra leaves any stored value in place, and the write is
            // skipped when the stored value already matches.
            if (!TextUtils.isEmpty(mimd)) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                if (mimd != preferences.getString("mimd", "")) {
                    val editor = preferences.edit()
                    editor.putString("mimd", mimd)
                    editor.apply()
                }
            }
        }.a(Schedulers.computation()).C()
    }

    private fun handleLaunch(uri: Uri): Boolean {
        var targetIntent = Intent()
        val from = uri.getQueryParameter("from")
        val page = uri.getQueryParameter("page")
        when ("mine") {
            page -> {
                targetIntent.data = Uri.parse("pritenor://main/view/mine")
                AppEventBus.post(SwitchTabEvent(""))
            }
            else -> {
                targetIntent.setClass(this, MainActivity::class.java)
                AppEventBus.post(SwitchTabEvent(""))
            }
        }
        // from and page are forwarded as given, and are null when the link lacks them.
        targetIntent.putExtra("from", from)
        targetIntent.putExtra("page", page)
        startActivity(targetIntent)
        finish()
        return true
    }

    private fun handlePlay(uri: Uri): Boolean {
        val targetIntent = Intent(this, MainActivity::class.java)
        AppEventBus.post(SwitchTabEvent(""))
        // Query parameters absent from the link are put into the intent as null extras.
        val videoId = uri.getQueryParameter("videoId")
        val playMode = uri.getQueryParameter("playMode")
        val from = uri.getQueryParameter("from")
        val isToComment = uri.getQueryParameter("is_to_comment")
        targetIntent.putExtra("videoId", videoId)
        targetIntent.putExtra("from", from)
        targetIntent.putExtra("isOpenVideo", true)
        targetIntent.putExtra("playMode", playMode)
        // Only the exact lowercase value "true" sets the extra, so "True" or "1" leave it unset.
        if (!TextUtils.isEmpty(isToComment) && "true".equals(isToComment)) {
            targetIntent.putExtra("isToComment", true)
        }
        startActivity(targetIntent)
        finish()
        return true
    }

    /**
     * Paired with onPause, which uses the same "entry" names so each start call has a matching
     * end.
     */
    override fun onResume() {
        super.onResume()
        com.hmt.analytics.a_2.h(this)
        ActivityAnalytics.onResume(this, "entry")
        EventTracker.onPageStart(this, "entry", "entry")
    }

    override fun onPause() {
        super.onPause()
        com.hmt.analytics.a_2.e(this)
        ActivityAnalytics.onPause(this, "entry")
        EventTracker.onPageEnd(this, "entry", "entry")
    }
}
