/*
 * Provides one shared RxJava Action1 whose call passes any Throwable, null included, to an empty
 * handler.
 */
package com.pritenor.video.ui.widget

import rx.functions.Action1

// Error callback that deliberately ignores the error.
internal class CommentCollectViewErrorAction private constructor() : Action1<Throwable> {

    override fun call(t: Throwable?) {
        onError(t)
    }

    fun onError(e: Throwable?) {}

    companion object {
        /**
         * The only instance, since the constructor is private.
         */
        val instance = CommentCollectViewErrorAction()
    }
}
