/*
 * Receives analytics events through ContentProvider.call and hands them to the Analytics library
 * on a background thread. The query, insert, update, delete and getType entry points are stubs
 * that return null or 0. Each call parses the "adaction" JSON extra on the caller's thread and
 * fetches the Analytics instance once. It then posts the tracking to a single HandlerThread, so
 * events are tracked in the order they were posted.
 */
package com.pritenor.video

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.pritenor.video.util.JsonParser
import com.xiaomi.analytics.AdAction
import com.xiaomi.analytics.Analytics

class StatisticsProvider : ContentProvider() {


    private val TAG = "STP"
    /**
     * StatisticsThread starts itself in its constructor, so its looper is ready here and every
     * posted tracking task runs serially on that one thread.
     */
    private val mHandler = Handler(StatisticsThread("statistics-provider-single-thread").looper)

    private var mAnalytics: Analytics? = null

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        handleAll(method, arg, extras)
        // The base ContentProvider.call returns null, so callers get no result back.
        return super.call(method, arg, extras)
    }


    // Parses the "adaction" extra and tracks it on the tracker named by method, off the calling thread.
    private fun handleAll(method: String, arg: String?, extras: Bundle?) {
        var adAction: AdAction? = null
        val actionJson = extras?.getString("adaction") ?: ""
        try {
            adAction = JsonParser.getInstance().fromJson(actionJson, AdAction::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (mAnalytics == null) {
            // context!! throws if the provider has no context yet.
            mAnalytics = Analytics.getInstance(context!!.applicationContext)
        }

        mHandler.post {
            // These checks run on the handler thread, so an empty method name also drops the event
            // silently.
            if (mAnalytics!= null && !TextUtils.isEmpty(method) && adAction != null) {
                val tracker = mAnalytics?.getTracker(method)
                tracker?.track(adAction)
            }
        }
    }
}
