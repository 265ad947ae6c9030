/*
 * An RxJava Action1 that casts each received value to Throwable and hands it to a handler that
 * does nothing.
 */
package com.pritenor.video.ui.widget

object CollectImageViewErrorAction : rx.functions.Action1<Any> {
    override fun call(t: Any?) {
        // A non-null value that is not a Throwable makes this cast throw ClassCastException.
        onError(t as Throwable?)
    }

    // Errors are deliberately ignored.
    fun onError(t: Throwable?) {
    }
}
