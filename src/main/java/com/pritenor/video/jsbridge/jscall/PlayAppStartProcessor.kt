/*
 * Handles the "playAppStart" call from the JS bridge. The call's params are parsed into a
 * PlayAppStartRequest, and its target and targetAddition become a CommonAdvert. The action then
 * picks what happens to that advert: PlayAppManager downloads or launches it, or AppViewHelper
 * opens it. The manager is fetched from the provider once, when the processor is constructed.
 */
package com.pritenor.video.jsbridge.jscall

import com.pritenor.video.ad.AppViewHelper
import com.pritenor.video.ad.PlayAppManager
import com.pritenor.video.data.models.jsondata.common.CommonAdvert
import com.pritenor.video.jsbridge.ComponentProvider
import me.dradeto.jsbridge.BaseJsCallProcessor
import me.dradeto.jsbridge.JsCallData

class PlayAppStartProcessor(provider: ComponentProvider) : BaseJsCallProcessor(provider) {
    private val mPlayAppManager: PlayAppManager

    override fun getFuncName(): String {
        return "playAppStart"
    }

    override fun onHandleJsQuest(data: JsCallData?): Boolean {
        val request = convertJsonToObject(data?.getParams(), PlayAppStartRequest::class.java)
        val advert = buildAdEntity(request)
        // An action matching none of the three constants does nothing, but the call is still
        // reported as handled by returning true.
        if (request.action == ACTION_DOWNLOAD_APP) {
            mPlayAppManager.startDownloadApp(advert)
        } else if (request.action == ACTION_LAUNCH_APP) {
            mPlayAppManager.launchApp(advert)
        } else if (request.action == ACTION_VIEW_APP) {
            AppViewHelper.open(advert, true)
        }
        return true
    }

    private fun buildAdEntity(request: PlayAppStartRequest): CommonAdvert {
        val advert = CommonAdvert(request.target)
        // The targetAddition list is handed over as-is, not copied, so the advert and the request
        // share it.
        advert.target_addition = request.targetAddition
        return advert
    }

    private inner class PlayAppStartRequest() {
        /**
         * downloadApp : 下载app
         * launchApp ： 启动已安装的app
         */
        var action = ""
        /**
         * 跳转地址
         */
        var target = ""
        /**
         * Created empty with zero capacity, so the request starts with an empty list rather than
         * null.
         */
        var targetAddition = ArrayList<String>(0)
    }

    companion object {
        const val ACTION_DOWNLOAD_APP = "downloadApp"
        const val ACTION_LAUNCH_APP = "launchApp"
        const val ACTION_VIEW_APP = "viewApp"
    }

    /**
     * mPlayAppManager has no initializer, so this block is its only assignment and runs before any
     * call can be handled.
     */
    init {
        mPlayAppManager = provider.providePlayAppManager()
    }
}
