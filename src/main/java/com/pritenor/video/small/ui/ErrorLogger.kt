/*
 * Shared Rx error callback that hands each Throwable to c.e.
 */
package com.pritenor.video.small.ui

import b.a.c
import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(t: Throwable?) {
        c.e(t)
    }
}
