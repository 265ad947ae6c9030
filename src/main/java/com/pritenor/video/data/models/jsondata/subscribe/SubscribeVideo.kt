/*
 * Mutable container of CommonTimes and a SubscribeVideoData payload, both default-initialized.
 */
package com.pritenor.video.data.models.jsondata.subscribe

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class SubscribeVideo {

    var times = CommonTimes()
    var data = SubscribeVideoData()

}
