/*
 * HTTP exception for code 401: construction schedules, on the UI thread, injection from the app
 * Kodein, logout of the current account and a toast with an error hint.
 */
package com.pritenor.video.exception

import android.content.Context
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.util.app.ToastUtils
import org.jetbrains.anko.runOnUiThread

class Exception401(mContext:Context): HttpException("401"),KodeinInjected{

    override val injector: KodeinInjector = KodeinInjector()

    val userAccountManager: UserAccountManager by instance()
    override fun getCode(): Int {
        return 401
    }

    init {
        mContext.runOnUiThread{
            // Injection has to come before the userAccountManager read below, because that
            // delegate only resolves after inject runs.
            inject(mContext.appKodein())
            userAccountManager.logout()
            ToastUtils.showToast(mContext,getString(R.string.user_info_error_hint))
        }
    }

}
