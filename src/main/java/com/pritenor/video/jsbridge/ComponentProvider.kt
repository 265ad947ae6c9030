/*
 * Extends the bridge library's native component provider so bridge handlers can also get a social
 * manager, an API client and a share helper.
 */
package com.pritenor.video.jsbridge

import com.pritenor.video.network.ApiClient
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.socialize.SocializeManager

import me.dradeto.jsbridge.NativeComponentProvider

interface ComponentProvider : NativeComponentProvider {
    fun provideSocialManager(): SocializeManager
    fun provideHttpClient(): ApiClient
    fun provideShareHelper(): ShareHelper
}
