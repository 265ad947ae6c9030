/*
 * Rx error handler that swallows each Throwable without logging or rethrowing it.
 */
package com.pritenor.video.ui.fragment

import rx.functions.Action1

object MineErrorIgnorer : Action1<Throwable> {
    override fun call(e: Throwable) {
        ignoreError(e)
    }

    fun ignoreError(e: Throwable) {//nothing
    }
}
