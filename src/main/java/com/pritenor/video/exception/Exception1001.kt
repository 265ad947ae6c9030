/*
 * HTTP exception for code 1001; constructing one shows its busy message to the user as a toast.
 */
package com.pritenor.video.exception

import android.content.Context
import com.pritenor.video.util.app.ToastUtils
import org.jetbrains.anko.runOnUiThread

class Exception1001(mContext:Context): HttpException(EXCEPTION_MSG_1001) {
    companion object {
        val EXCEPTION_MSG_1001 = "当前系统繁忙，请稍后再试..."
    }
    init {
        // Posted to the UI thread, so background request threads can construct it.
        mContext.runOnUiThread{ ToastUtils.showToast(mContext,EXCEPTION_MSG_1001) }
    }
    override fun getCode(): Int {
        return 1001
    }
}
