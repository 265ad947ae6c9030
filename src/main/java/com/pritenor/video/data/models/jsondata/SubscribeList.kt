/*
 * Pairs SubscribeData with CommonTimes; each starts as an empty instance rather than null.
 */
package com.pritenor.video.data.models.jsondata

import com.pritenor.video.data.models.jsondata.common.CommonTimes

class SubscribeList {
    var data: SubscribeData = SubscribeData()
    var times: CommonTimes = CommonTimes()
}
