/*
 * Emits one default-constructed CommonVideoCache and completes; tryToReDownload returns it when
 * its arguments are invalid.
 */
package com.pritenor.video.cache

import com.pritenor.video.data.models.CommonVideoCache
import rx.Observable
import rx.Subscriber

internal object EmptyCacheSubscribe : Observable.OnSubscribe<CommonVideoCache> {
    override fun call(subscriber: Subscriber<in CommonVideoCache>) {
        subscriber.onNext(CommonVideoCache())
        subscriber.onCompleted()
    }
}
