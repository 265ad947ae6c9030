package com.pritenor.video.jsbridge.jscall

import com.hwangjr.rxbus.RxBus
import com.pritenor.video.events.DailySignedTaskEvent
import com.pritenor.video.jsbridge.ComponentProvider
import me.dradeto.jsbridge.BaseJsCallProcessor
import me.dradeto.jsbridge.JsCallData

class SignResultNotifyProcessor(val provider: ComponentProvider) : BaseJsCallProcessor(provider) {

    override fun getFuncName(): String {
        return "signResultNotify"
    }

    override fun onHandleJsQuest(data: JsCallData?): Boolean {
        // Only a call whose func equals FUNC_NAME, the same string getFuncName returns, is
        // handled; a null call or any other func falls through to return false.
        if (data != null && data.func == FUNC_NAME) {
            // Only the exact string "true" counts as success, so "false", "TRUE" or a missing
            // field (left as the empty default) all give false.
            val success = convertJsonToObject(data.params, SignResultRequest::class.java).isSuccess == "true"

            // The result reaches subscribers of DailySignedTaskEvent through RxBus.
            RxBus.get().post(DailySignedTaskEvent(success))

            return true
        }

        return false
    }

    companion object {
        const val FUNC_NAME = "signResultNotify"
    }

    inner class SignResultRequest {
        /**
         * 是否签到成功，取值为true或者false
         */
        var isSuccess = ""
    }
}
