/*
 * Rx error handler that discards each Throwable, so failures sent here produce no output.
 */
package com.pritenor.video.ui.fragment

import rx.functions.Action1

object MineSecondErrorIgnorer : Action1<Throwable> {
    override fun call(e: Throwable) {
        ignoreError(e)
    }

    fun ignoreError(e: Throwable) {//nothing
    }
}
