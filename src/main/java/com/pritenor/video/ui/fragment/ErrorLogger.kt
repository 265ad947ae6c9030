/*
 * Rx error handler that prints each Throwable's stack trace, then logs one fixed message.
 */
package com.pritenor.video.ui.fragment

import rx.functions.Action1
import util.log.Logger

object ErrorLogger : Action1<Throwable> {
    override fun call(e: Throwable) {
        logError(e)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
        Logger.error("task error")
    }
}
