/*
 * Emits one empty string to each subscriber, then completes.
 */
package com.pritenor.video.cache

import rx.Observable
import rx.Subscriber

internal object EmptyStringSubscribe : Observable.OnSubscribe<String> {
    override fun call(subscriber: Subscriber<in String>) {
        subscriber.onNext("")
        subscriber.onCompleted()
    }
}
