/*
 * Exposes ad requests for one video id as RxJava Observables, forwarding every call to an injected
 * AdRepository. Banner and test requests map the repository's raw JSONObject into model types
 * here, while the slot and all-ad requests return the repository's Observable unchanged.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context

import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.ap
import com.pritenor.video.data.models.jsondata.BannerAdvert
import com.pritenor.video.data.models.jsondata.VideoDetailAdvertInfo
import com.pritenor.video.data.models.jsondata.common.AllAd
import com.pritenor.video.data.models.jsondata.common.CommonVideoDetailAd
import com.pritenor.video.data.repositories.AdRepository

import org.json.JSONObject

import rx.Observable
import rx.functions.Func1

class AdViewModel(val context: Context) : BaseViewModel(context), KodeinInjected {

    // Injected through a Kodein type token for the repository type
    private val adRepository: AdRepository by injector.a().c(object : TypeReference<AdRepository>() {} as ap<AdRepository>, null)

    fun getVideoDetailAd(videoId: String): Observable<List<BannerAdvert>> {
        // Each emitted JSONObject is parsed by VideoDetailAdvertInfo, and only its dataList
        // reaches subscribers.
        return adRepository.getVideoDetailAd(videoId).map(Func1<JSONObject, List<BannerAdvert>> { jsonObject ->
            VideoDetailAdvertInfo(jsonObject).dataList
        })
    }

    /**
     * The four slot requests differ only in the code string passed to requestAd.
     */
    fun requestPreAd(videoId: String): Observable<CommonVideoDetailAd> {
        return adRepository.requestAd(videoId, "0")
    }

    fun requestMiddleAd(videoId: String): Observable<CommonVideoDetailAd> {
        return adRepository.requestAd(videoId, "1")
    }

    fun requestPauseAd(videoId: String): Observable<CommonVideoDetailAd> {
        return adRepository.requestAd(videoId, "2")
    }

    fun requestEndAd(videoId: String): Observable<CommonVideoDetailAd> {
        return adRepository.requestAd(videoId, "3")
    }

    /**
     * The test call yields raw JSON, so it is converted here with mapAdJsonData; an exception
     * thrown there ends the stream through onError.
     */
    fun requestTestAd(videoId: String): Observable<CommonVideoDetailAd> = adRepository.getTestAttachAd(videoId).map(object : Func1<JSONObject, CommonVideoDetailAd> {
        override fun call(json: JSONObject): CommonVideoDetailAd {
            return adRepository.mapAdJsonData(json)
        }
    })

    /**
     * Returned unchanged, like the slot requests.
     */
    fun requestAllAd(videoId: String): Observable<AllAd> = adRepository.requestAllAd(videoId)
}
