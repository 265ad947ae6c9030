/*
 * HTTP exception for code 214; construction logs the given result string as an error, posted via
 * the UI thread.
 */
package com.pritenor.video.exception

import android.content.Context
import logging.util.Logger
import org.jetbrains.anko.runOnUiThread

class Exception214(mContext: Context, result:String): HttpException("214") {
    override fun getCode(): Int {
        return 214
    }

    init {
        mContext.runOnUiThread{Logger.error("服务接口数据错误： $result")}
    }
}
