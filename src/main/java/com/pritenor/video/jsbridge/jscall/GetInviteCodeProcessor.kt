/*
 * Answers the page's getInviteCode bridge call with the code stored under invite_code in
 * SpManager. onResponse must store a callback before a request arrives, since replies go only
 * through that field. An empty code replies null at once; otherwise the master data request
 * decides the reply asynchronously.
 */
package com.pritenor.video.jsbridge.jscall

import com.pritenor.video.invite.InviteRepository
import com.pritenor.video.jsbridge.ComponentProvider
import com.pritenor.video.manager.SpManager

import me.dradeto.jsbridge.BaseJsCallProcessor
import me.dradeto.jsbridge.BaseJsCallResponse
import me.dradeto.jsbridge.JsCallData
import me.dradeto.jsbridge.WVJBWebViewClient

class GetInviteCodeProcessor(val provider: ComponentProvider) : BaseJsCallProcessor(provider) {

    companion object {
        const val FUNC_NAME = "getInviteCode"
    }
    /**
     * Last callback given by onResponse; while it is null, no reply is sent.
     */
    private var callback: WVJBWebViewClient.WVJBResponseCallback? = null

    override fun getFuncName(): String {
        return FUNC_NAME
    }

    override fun onHandleJsQuest(data: JsCallData?): Boolean {
        // True only for getInviteCode, even though the reply may come later; other or null data
        // returns false.
        return when (data?.func) {
            FUNC_NAME -> {
                val spManager = SpManager(provider.provideActivityContext())
                val code = spManager.getString("invite_code", "")
                if (code.isEmpty()) {
                    callback?.callback(null)
                } else {
                    val userInviteCode = UserInviteCode()
                    userInviteCode.inviteCode = code
                    InviteRepository.getInstance().getMasterData()
                            .subscribe({
                                // Blanks the code when the user already has a master or inv_code
                                // contains it; a null result keeps the code.
                                if (it != null && (it.has_master || it.inv_code.contains(code))) {
                                    userInviteCode.inviteCode = ""
                                }
                                callback?.callback(userInviteCode)
                            }, {
                                // On error the failure is logged and the page receives a null
                                // reply.
                                b.a.c.e(it)
                                callback?.callback(null)
                            })

                }


                true
            }
            else -> {
                false
            }
        }
    }


    override fun onResponse(callback: WVJBWebViewClient.WVJBResponseCallback?): Boolean {
        this.callback = callback
        return true
    }

    /**
     * Inner, so each instance holds a reference to its processor.
     */
    inner class UserInviteCode : BaseJsCallResponse() {
        var inviteCode = ""
    }


}
