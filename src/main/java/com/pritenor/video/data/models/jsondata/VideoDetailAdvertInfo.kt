/*
 * Builds a list of positioned advert groups from a detail-page advert JSON response. The
 * constructor picks one section under "data", preferring "banner_ad" over "card_ad", and parseData
 * turns that section into BannerAdvert entries appended to dataList.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonAdvert
import com.pritenor.video.util.JsonUtil
import org.json.JSONObject

class VideoDetailAdvertInfo {
    var dataList = ArrayList<BannerAdvert>()

    constructor()

    constructor(jsonObj: JSONObject) {
        if (jsonObj.has("data")) {
            val obj = jsonObj.optJSONObject("data")
            when {
                // Only one section is parsed, so when both keys exist card_ad is ignored.
                obj.has("banner_ad") -> parseData(obj, "banner_ad")
                obj.has("card_ad") -> parseData(obj, "card_ad")
            }
        }
    }

    // "detail" maps a position to an ad key; "ad" holds the ad list for each key
    private fun parseData(obj: JSONObject, type: String) {
        val banner = obj.optJSONObject(type)
        if (banner.has("detail") && banner.has("ad")) {
            val detail = banner.optJSONObject("detail")
            val ad = banner.optJSONObject("ad")
            val keys = detail.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = detail.optString(key)
                if (ad.has(value)) {
                    val advert = BannerAdvert()
                    // Detail keys must be numeric strings, e.g. key "3" gives position 3.
                    advert.position = key.toInt()
                    val array = ad.optJSONArray(value)
                    var i = 0
                    while (i < array.length()) {
                        val item = array.optJSONObject(i)
                        val commonAdvert = JsonUtil.getInstance().fromJson(item.toString(), CommonAdvert::class.java)
                        // The tag records which ad key in the "ad" object this advert came from,
                        // e.g. the detail value for its position.
                        commonAdvert.tag = value
                        advert.ad.add(commonAdvert)
                        i++
                    }
                    // A position whose ad array is empty is left out of dataList.
                    if (i > 0) {
                        this.dataList.add(advert)
                    }
                }
            }
        }
    }
}
