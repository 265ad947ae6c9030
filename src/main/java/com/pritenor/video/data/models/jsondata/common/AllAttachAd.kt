/*
 * Holds one ad together with its detail, both non-null by default.
 */
package com.pritenor.video.data.models.jsondata.common

class AllAttachAd {
    var ad: AllAd = AllAd()
    var detail: Detail = Detail()
}
