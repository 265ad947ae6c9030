/*
 * Pairs ad data with timing values; both fields start non-null.
 */
package com.pritenor.video.data.models.jsondata.common

class CommonVideoAllAd {

    var data: CommonVideoAllAdData = CommonVideoAllAdData();
    var times: CommonTimes = CommonTimes();
}
