/*
 * A HandlerThread that starts itself as soon as it is constructed.
 */
package com.pritenor.video

import android.os.HandlerThread

class StatisticsThread(name: String):HandlerThread(name) {
    init {
        start()
    }
}
