package com.pritenor.video.ui.widget

import rx.functions.Action1

/** Error callback used in init; errors are ignored. */
object CommentCollectView2InitAction : Action1<Throwable> {

    /**
     * Parameter is nullable, so a null error is accepted and ignored too.
     */
    override fun call(error: Throwable?) {
        ignoreError(error)
    }


    fun ignoreError(error: Throwable?) {
        // errors are deliberately ignored
    }

}
